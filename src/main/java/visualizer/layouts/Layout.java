/*
 * Contract for the circle, free and hierarchical layouts: placing and rotating node positions,
 * callbacks for node, edge and edge-mode changes, and start, stop, drag and selection hooks.
 */
package visualizer.layouts;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisNode;

public interface Layout
{
    /**
     * The shown layouts return true after setting positions and false when they leave them
     * unchanged.
     */
    boolean placeNodes();
    boolean canRotate();
    void rotate();
    boolean doesIncrementalAnimation();
    void revalidatePositions();

    void onNodeAdded(VisNode node);
    void onEdgeAdded(VisEdge edge);
    void onNodeRemoved(VisNode node);
    void onEdgeRemoved(VisEdge edge);
    void onEdgeInvisible(VisEdge edge);
    void onEdgeDashed(VisEdge edge);
    void onEdgeFilled(VisEdge edge);
    void onEdgeInvisibleMode();
    void onEdgeDashedMode();
    void onEdgeFilledMode();

    void start();
    void stop();
    void setCurrentlyDragging(@Nullable Set<String> nodeIds);
    void externallyMoved(Set<VisNode> nodes);

    void deselectLayout();
    void selectLayout();
    boolean listenWhenNotSelected();
}
