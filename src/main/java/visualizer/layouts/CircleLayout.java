/*
 * Places the graph's nodes on a circle whose radius grows with the node count, with nodes labelled
 * "2" moved to the origin. placeNodes sets the shared radius and angle step, then placeByThread
 * groups nodes by thread and steps each non-centre node one angle further round the circle. rotate
 * turns every current position by 90 degrees, and the other hooks are empty or return fixed
 * values.
 */
package visualizer.layouts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class CircleLayout implements Layout
{

    /**
     * Read together with the label test in inMiddle; if this were false, no node would be centred
     * and all nodes would go on the circle.
     */
    private static final boolean FIRST_IN_MIDDLE = true;
    private VisGraph graph;
    /**
     * Circle radius, set by placeNodes and read by the placement helpers.
     */
    private int rad;
    /**
     * Angle step in radians between consecutive nodes on the circle, set by placeNodes before any
     * placement helper runs.
     */
    private double incr;

    /**
     * Package-private, so instances are created from within visualizer.layouts.
     */
    CircleLayout(VisGraph graph) {
        this.graph = graph;
    }

    /**
     * Whether the node goes to the centre instead of onto the circle.
     */
    private static boolean inMiddle(VisNode n) {
        return n.getLabel().equals("2") && FIRST_IN_MIDDLE;
    }

    @Override
    public boolean placeNodes() {
        int size = graph.getNodeIDs().size();

        // At least 150, growing by 15 per node beyond 10 nodes: 20 nodes give a radius of 300.
        rad = Math.max(150, 15 * size);

        // The nodes labelled "2" sit at the centre and the others share the circle: 5 nodes, one
        // of them at the centre, give steps of π/2. With none on the circle this is 2π/0, which is
        // Infinity in double arithmetic and is never used.
        long centred = graph.getNodeIDs().stream().filter(nid -> inMiddle(graph.getNode(nid))).count();
        incr = 2 * Math.PI / (size - centred);
        // placeByThread reads rad and incr, so both must be assigned before this call.
        placeByThread();
        return true;
    }

    private void placeByThread() {
        // Groups node IDs by thread; HashMap iteration order decides which thread's nodes come
        // first around the circle.
        Map<String, List<String>> nodesInThread = new HashMap<>();
        for (String nid : graph.getNodeIDs()) {
            String thread = graph.getNode(nid).getThread();
            nodesInThread.computeIfAbsent(thread, t -> new LinkedList<>());
            nodesInThread.get(thread).add(nid);
        }
        // The angle is raised before each placement, so the first node on the circle lands at incr
        // rather than at angle 0.
        double angle = 0d;
        for (Map.Entry<String, List<String>> entry : nodesInThread.entrySet()) {
            for (String nid : entry.getValue()) {
                VisNode n = graph.getNode(nid);
                // Every node labelled "2" goes to (0, 0) and uses no angle step.
                if (inMiddle(n)) {
                    n.setPosition(0, 0);
                } else {
                    // rotate the point (rad, 0) by the current angle
                    int x = rad;
                    int y = 0;
                    angle += incr;
                    double sin = Math.sin(angle);
                    double cos = Math.cos(angle);
                    // With y at 0 this reduces to (rad·cos, rad·sin); the casts truncate toward
                    // zero, so with rad 150 and angle π/4 the point becomes (106, 106).
                    double xr = cos * x - sin * y;
                    double yr = sin * x + cos * y;
                    n.setPosition((int) xr, (int) yr);
                }
            }
        }
    }

    /**
     * Puts every node on the circle in getNodeIDs order, with no centre node and no thread
     * grouping, using the same angle step.
     */
    private void placeInCircle() {
        double angle = 0d;
        for (String nid : graph.getNodeIDs()) {
            VisNode n = graph.getNode(nid);
            // rotate the point (rad, 0) by the current angle
            int x = rad;
            int y = 0;
            angle += incr;
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            double xr = cos * x - sin * y;
            double yr = sin * x + cos * y;
            n.setPosition((int) xr, (int) yr);
        }
    }

    /**
     * Orders nodes breadth-first from those with the fewest incoming edges and places each on the
     * circle as it leaves the queue.
     */
    private void placeBreadthFirst() {
        List<String> unQueuedNodes = new LinkedList<>(graph.getNodeIDs());
        Queue<String> nodeQueue = new LinkedList<>();
        // Start value for the search for the smallest incoming-edge count.
        int lowest = 100000;
        for (String nid : graph.getNodeIDs()) {
            if (graph.incomingEdges(nid).size() < lowest) {
                lowest = graph.incomingEdges(nid).size();
            }
        }
        // Every node sharing the smallest count seeds the queue, so several roots are walked
        // together.
        for (String nid : graph.getNodeIDs()) {
            if (graph.incomingEdges(nid).size() == lowest) {
                nodeQueue.add(nid);
                unQueuedNodes.remove(nid);
            }
        }

        double angle = 0d;
        while (!nodeQueue.isEmpty()) {
            String first = nodeQueue.remove();
            for (String nid : graph.outgoingNodes(first)) {
                // Removing a node from unQueuedNodes when it is queued stops it being queued
                // twice; nodes not reachable from a seed are not placed by this method.
                if (unQueuedNodes.contains(nid)) {
                    unQueuedNodes.remove(nid);
                    nodeQueue.add(nid);
                }
            }
            VisNode n = graph.getNode(first);
            int x = rad;
            int y = 0;
            angle += incr;
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            double xr = cos * x - sin * y;
            double yr = sin * x + cos * y;
            n.setPosition((int) xr, (int) yr);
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

    /**
     * This layout reacts to no graph or edge-mode change; it moves nodes only in placeNodes and
     * rotate.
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
    /**
     * Placement happens in a single pass inside placeNodes.
     */
    @Override
    public boolean doesIncrementalAnimation() {
        return false;
    }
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
