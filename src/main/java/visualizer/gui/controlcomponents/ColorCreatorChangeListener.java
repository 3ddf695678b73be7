package visualizer.gui.controlcomponents;

/**
 * Listener that is notified when a color creator changes.
 */
public interface ColorCreatorChangeListener {
    /**
     * Carries no details about the change, so implementations re-read whatever state they need.
     */
    void onCreatorChange();
}
