package visualizer.gui;

/**
 * Shared GUI tuning values. Every member is a static constant.
 */
public class Constants {
    /**
     * The amount of mouse wheel movement after which a JScrollPane is scrolled by one 'notch' on the scroll bar.
     */
    public static final int SCROLL_UNIT_INCREMENT = 10;
}
