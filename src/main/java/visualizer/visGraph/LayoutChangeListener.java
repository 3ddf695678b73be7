/*
 * Callback contract notified when the layout or time event handler changes.
 */
package visualizer.visGraph;

public interface LayoutChangeListener {
    void onChangedLayout();
    void onTimeEventHandlerChanged();
}
