package visualizer.visGraph;

import java.util.List;

/**
 * Any class that wishes to receive live information about a visible graph must implement this interface.
 */

public interface VisGraphListener {
    public void reactToGraphChange();

    public void reactToNodeHighlight(String id, boolean clearOld);

    public void reactToPathHighlight(List<String> ids, boolean clearOld);

    public void reactToNodeSelected(String id);

    /**
     * By default, edge additions and node moves are treated as general graph changes. Override
     * these for finer handling.
     */
    default void edgeAdded( VisEdge edge) {
        reactToGraphChange();
    }

    default void nodesRepositioned() {
        reactToGraphChange();
    }
}
