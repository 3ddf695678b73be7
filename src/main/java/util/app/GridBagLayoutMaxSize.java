package util.app;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import org.jetbrains.annotations.NotNull;

/**
 * A class that extends GridBagLayout but limits the preferred and minimum sizes to a maximum size, so
 * that components will not exceed the size of the display.
 */
public final class GridBagLayoutMaxSize extends GridBagLayout {
      private static final long serialVersionUID = 1L;

      private final @NotNull Dimension maxsize;

      /**
       * These objects are reused on every call. A returned clamped size is overwritten by the next
       * call, so callers must copy it rather than keep it.
       */
      private final @NotNull Dimension cachePreferredSize = new Dimension();
      private final @NotNull Dimension cacheMinimumSize = new Dimension();

      /**
       * The Constructor
       * 
       * @param maxsize Dimension defining the maximum values for layout coordinates
       */
      public GridBagLayoutMaxSize(final @NotNull Dimension maxsize) {
        super();
        this.maxsize = maxsize;
      }

      @Override
      public @NotNull Dimension preferredLayoutSize(final @NotNull Container parent) {
        final Dimension dim1 = GetMinSize(parent, GetLayoutInfo(parent, PREFERREDSIZE));
        // A size within both limits is returned as computed, without using the cache.
        if (dim1.height > maxsize.height || dim1.width > maxsize.width) {
          // Each axis is clamped separately. With a maximum of 1920x1040, 800x1500 becomes
          // 800x1040.
          cachePreferredSize.setSize((dim1.width <= maxsize.width ? dim1.width : maxsize.width),
            (dim1.height <= maxsize.height ? dim1.height : maxsize.height));
          return cachePreferredSize;
        }
        return dim1;
      }

      @Override
      public @NotNull Dimension minimumLayoutSize(final @NotNull Container parent) {
        final Dimension dim1 = GetMinSize(parent, GetLayoutInfo(parent, MINSIZE));
        if (dim1.height > maxsize.height || dim1.width > maxsize.width) {
          cacheMinimumSize.setSize((dim1.width <= maxsize.width ? dim1.width : maxsize.width),
            (dim1.height <= maxsize.height ? dim1.height : maxsize.height));
          return cacheMinimumSize;
        }
        return dim1;
      }

    } // end class GridBagLayoutMaxSize
