/*
 * Leaves node positions where they are: placeNodes moves nothing and returns false, rotate turns
 * all positions by 90 degrees about the origin, and the graph-change, drag, selection and
 * lifecycle hooks are empty.
 */
package visualizer.layouts;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class FreeLayout implements Layout
{
    private VisGraph graph;

    FreeLayout(VisGraph graph) {
        this.graph = graph;
    }

    /**
     * Nothing is placed; the false result differs from the true that the circle and hierarchical
     * layouts return after setting positions.
     */
    @Override
    public boolean placeNodes() {
        return false;
    }

    @Override
    public void rotate() {
        // Rotating 90 degrees clockwise
        double cos = 0d;
        double sin = -1d;
        for (String nid : graph.getNodeIDs()) {
            VisNode n = graph.getNode(nid);
            int x = n.getX();
            int y = n.getY();
            double xr = cos * x - sin * y;
            double yr = sin * x + cos * y;
            n.setPosition((int) xr, (int) yr);
        }
    }

    @Override
    public boolean canRotate() {
        return true;
    }

    @Override
    public boolean doesIncrementalAnimation() {
        return false;
    }

    /**
     * Graph changes are ignored, so an added node keeps whatever position it already has.
     */
    @Override
    public void onNodeAdded(VisNode node) {}
    @Override
    public void onEdgeAdded(VisEdge edge) {}
    @Override
    public void onNodeRemoved(VisNode node) {}
    @Override
    public void onEdgeRemoved(VisEdge edge) {}
    @Override
    public void onEdgeInvisible(VisEdge edge) {}
    @Override
    public void onEdgeDashed(VisEdge edge) {}
    @Override
    public void onEdgeFilled(VisEdge edge) {}
    @Override
    public void start() {}
    @Override
    public void stop() {}
    @Override
    public void setCurrentlyDragging(@Nullable Set<String> nodes) {}
    @Override
    public void externallyMoved(Set<VisNode> nodes) {}
    @Override
    public void revalidatePositions() {}
    @Override
    public void deselectLayout() {}
    @Override
    public void selectLayout() {}
    @Override
    public boolean listenWhenNotSelected() {
        return false;
    }
    @Override
    public void onEdgeInvisibleMode() {}
    @Override
    public void onEdgeDashedMode() {}
    @Override
    public void onEdgeFilledMode() {}
}
