package util.app;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * An interface that extends Swing containers where we would like to use a GridBagLayout.
 */
public interface GridBagEnhanced {

      /** Synonyms for GridBagConstraint anchor fields */
      public static final int NW = GridBagConstraints.NORTHWEST;

      /**
       * Each alias has the same value as its GridBagConstraints constant, so callers may pass
       * either form to add.
       */
      public static final int WEST = GridBagConstraints.WEST;

      public static final int EAST = GridBagConstraints.EAST;

      /**
       * CENTER is the GridBagConstraints default anchor, but the shorter add overloads in the
       * implementing classes use NW instead.
       */
      public static final int CENTER = GridBagConstraints.CENTER;

      /** Synonyms for GridBagConstraint fill fields */
      public static final int NONE = GridBagConstraints.NONE;

      /**
       * Fill has a visible effect only when the cell is larger than the component, which usually
       * needs a nonzero weight on that row or column.
       */
      public static final int BOTH = GridBagConstraints.BOTH;

      public static final int HORIZ = GridBagConstraints.HORIZONTAL;

      public static final int VERT = GridBagConstraints.VERTICAL;

      /**
       * The add method for a container implementing GridBagEnhanced.
       * 
       * @param component JComponent to add as a child
       * @param gridx int horizontal position, counting from 0
       * @param gridy int vertical position, counting from 0
       * @param gridw int number of horizontal cells occupied
       * @param gridh int number of vertical cells occupied
       * @param fill int the GridBagConstraint fill field (NONE, BOTH, HORIZ, VERT)
       * @param anchor int the GridBagConstraint anchor field (NW, WEST, CENTER etc)
       * @param weightx double, share of horizontal extra space (default 0; 1 = takes all extra space)
       * @param weighty double, share of vertical extra space (default 0; 1 = takes all extra space)
       * @param top int pixels between top of component and child above it
       * @param left int pixels between left of component and child to its left
       * @param bottom int pixels between bottom of component and child below it
       * @param right int pixels between right of component and child to its right
       */
      public
      void add(final @NotNull JComponent component, int gridx, int gridy, int gridw, int gridh, int fill,
        int anchor, double weightx, double weighty, int top, int left, int bottom, int right);

    } // end interface GridBagEnhanced
