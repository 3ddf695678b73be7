package visualizer.misclib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred and minimum size wrap the components onto as many rows as the
 * container's current width needs, so a panel using it grows downwards instead of sideways.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout(int align) {
        super(align);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    /**
     * As wide as the widest component, as high as the rows at the current width.
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    /**
     * When the container was given less height than its rows need at its new width, it is laid
     * out again with the height that width needs.
     */
    @Override
    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        if (target instanceof JComponent && target.getHeight() < layoutSize(target, false).height) {
            SwingUtilities.invokeLater(((JComponent) target)::revalidate);
        }
    }

    private Dimension layoutSize(Container target, boolean minimum) {
        synchronized (target.getTreeLock()) {
            int width = target.getWidth();
            if (width == 0 && target.getParent() != null) {
                width = target.getParent().getWidth();
            }
            Insets insets = target.getInsets();
            int extraWidth = insets.left + insets.right + 2 * getHgap();
            int maxWidth = width == 0 ? Integer.MAX_VALUE : width - extraWidth;
            int rowWidth = 0;
            int rowHeight = 0;
            int widestRow = 0;
            int widestComponent = 0;
            int height = 0;
            for (Component component : target.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                Dimension size = component.getPreferredSize();
                widestComponent = Math.max(widestComponent, size.width);
                if (rowWidth > 0 && rowWidth + getHgap() + size.width > maxWidth) {
                    widestRow = Math.max(widestRow, rowWidth);
                    height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + size.width;
                rowHeight = Math.max(rowHeight, size.height);
            }
            widestRow = Math.max(widestRow, rowWidth);
            height += rowHeight;
            return new Dimension((minimum ? widestComponent : widestRow) + extraWidth,
                    height + insets.top + insets.bottom + 2 * getVgap());
        }
    }
}
