package visualizer.gui;

/**
 * A GridSelectionInfoPanel is a control component of a specific VisGraph, and does/knows
 * nothing with other visualizer. There may be a need for a component (Console, ...)
 * to react to the GridPanelListener thought.
 *
 * To this end, an observer pattern is employed. An object wanting to be notified
 * of state changes in a GridPanel can register here.
 */
public interface GridPanelListener {
    /**
     * Being called when the state (selection) of the panel changes
     */
    void reactToGridPanelChange();
}
