/*
 * Arranges nodes in horizontal rows by how many incoming edges each has. basedOnIncoming buckets
 * node IDs by that count into the shared layer map, bridgeLargeGaps shortens jumps between row
 * numbers, and assignCoordinates turns each row number into a y value and spreads that row's nodes
 * left and right of zero. placeNodes must run the three in that order, since each reads the map
 * the one before wrote. rotate turns all positions by 90 degrees.
 */
package visualizer.layouts;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class HierarchicalLayout implements Layout
{

    private VisGraph graph;
    /**
     * Row number mapped to the IDs of the nodes in that row; rebuilt on each placeNodes call.
     */
    private Map<Integer, Set<String>> layer;
    private int deltaX;
    private int deltaY;

    HierarchicalLayout(VisGraph graph) {
        this.graph = graph;
        // Horizontal spacing between nodes in a row and vertical spacing between rows.
        deltaX = 60;
        deltaY = 70;
    }

    @Override
    public boolean placeNodes() {
        basedOnIncoming();
        bridgeLargeGaps();
        assignCoordinates();
        return true;
    }

    private void basedOnIncoming() {
        layer = new HashMap<>();
        for (String nid : graph.getNodeIDs()) {
            int inc = graph.incomingEdges(nid).size();
            // Rows are keyed by incoming-edge count, so a node with no incoming edges sits in row
            // 0.
            layer.putIfAbsent(inc, new HashSet<>());
            layer.get(inc).add(nid);
        }
    }

    private void assignCoordinates() {
        for (int level: layer.keySet()) {
            // c runs 0, 1, −1, 2, −2, … so nodes alternate sides of x = 0: with deltaX 60 the
            // first five nodes of a row get x 0, 60, −60, 120, −120, in HashSet iteration order.
            boolean isNeg = false;
            int c = 0;
            for (String nid : layer.get(level)) {
                VisNode n = graph.getNode(nid);
                c = isNeg ? -c + 1 : -c;
                isNeg = !isNeg;
                int x = c * deltaX;
                // y grows by deltaY per row, so row 2 sits at y 140.
                int y = deltaY * level;
                n.setPosition(x, y);
            }
        }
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

    private void bridgeLargeGaps() {
        // Walking row numbers upward, a jump of more than maxDist from the previous row is cut to
        // maxDist: rows 0, 1, 9 become 0, 1, 4.
        Map<Integer, Set<String>> layerCopy = new HashMap<>();
        List<Integer> sorted = new LinkedList<>( layer.keySet() );
        Collections.sort(sorted);
        int maxDist = 3;
        // Starting at 0 also pulls a high lowest row down: a lone row 7 becomes row 3.
        int previous = 0;
        for (Integer i : sorted) {
            if (i - previous > maxDist) {
                layerCopy.put(previous + maxDist, layer.get(i));
                previous += maxDist;
            } else {
                layerCopy.put(i, layer.get(i));
                previous = i;
            }
        }
        layer = layerCopy;
    }

    @Override
    public boolean doesIncrementalAnimation() {
        return false;
    }

    /**
     * Graph changes are not tracked; added or removed nodes change the rows only on the next
     * placeNodes call.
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
