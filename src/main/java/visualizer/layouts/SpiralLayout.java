/*
 * Places nodes along a single spiral from the origin outward, each node 15 units further out than
 * the one before and all nodes together covering five turns. placeNodes resets the radius and sets
 * the angle step, then placeNodesByThread walks the nodes thread by thread, so each thread's nodes
 * sit consecutively on the same spiral. The breadth-first and ID-order walks use the same step and
 * rad field, so they too depend on placeNodes having run first. rotate turns every position a
 * quarter turn.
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

public class SpiralLayout implements Layout {
    private VisGraph graph;
    
    private int rad;
    private double radIncr;
    /**
     * Turns of the spiral across the whole node set; placeNodes divides them among the nodes.
     */
    private int noOfLoops;

    private double incr;

    SpiralLayout(VisGraph graph) {
        this.graph = graph;
        noOfLoops = 5;
    }


    @Override
    public boolean placeNodes() {
        rad = 0;
        radIncr = 15;
        // Example: 20 nodes give a step of π/2, so the first node sits at (0, 0), the second at
        // (-15, 0), and each later one a quarter turn on and 15 further out.
        incr = 2*noOfLoops*Math.PI / graph.getNodeIDs().size();
        
        placeNodesByThread();
        return true;
    }

    private void placeNodesByThread(){
        Map<String,List<String>> nodesInThread = new HashMap<>();

        for(String nid : graph.getNodeIDs()){
            //group the node ids by their thread
            String thread = graph.getNode(nid).getThread();
            nodesInThread.putIfAbsent(thread,new LinkedList<>());
            nodesInThread.get(thread).add(nid);
        }

        // Unlike the octopus arms, neither the angle nor rad restarts per thread, so each thread
        // continues where the previous one ended.
        double angle = 0;

        //for every thread
        for(String thread : nodesInThread.keySet()) {
            //for every node
            for (String nid : nodesInThread.get(thread)) {

                VisNode n = graph.getNode(nid);
                int x = rad;
                int y = 0;
                rad += radIncr;
                angle += incr;

                double sin = Math.sin(angle);
                double cos = Math.cos(angle);

                double xr = cos*x - sin*y;
                double yr = sin*x + cos*y;
                n.setPosition((int)xr,(int)yr);
            }
        }
    }

    private void placeNodesBreadthFirst() {
        //Place the nodes along the spiral in breadth-first order.

        List<String> unQueuedNodes = new LinkedList<>(graph.getNodeIDs());
        Queue<String> nodeQueue = new LinkedList<>();

        //Start with the nodes that have the fewest incoming edges
        int lowest = 100000;
        // Seeds are all nodes sharing the smallest incoming-edge count; the starting value of
        // 100000 only serves as an upper bound for that search.
        for(String nid : graph.getNodeIDs()){
            if(graph.incomingEdges(nid).size() < lowest){
                lowest = graph.incomingEdges(nid).size();
            }
        }

        for(String nid : graph.getNodeIDs()){
            if(graph.incomingEdges(nid).size() == lowest){
                nodeQueue.add(nid);
                unQueuedNodes.remove(nid);
            }
        }

        double angle = 0;

        while(!nodeQueue.isEmpty()){
            String first = nodeQueue.remove();

            //queue all its children that were not queued yet
            for (String nid : graph.outgoingNodes(first)) {
                // Removing a node from unQueuedNodes as it is queued keeps any node from being
                // queued twice, even in cycles; nodes that no seed reaches through outgoing edges
                // are never placed.
                if(unQueuedNodes.contains(nid)){
                    unQueuedNodes.remove(nid);
                    nodeQueue.add(nid);
                }
            }

            // A node is placed when it is dequeued, so the order along the spiral follows
            // breadth-first order from the seeds.
            VisNode n = graph.getNode(first);
            int x = rad;
            int y = 0;
            rad += radIncr;
            angle += incr;

            double sin = Math.sin(angle);
            double cos = Math.cos(angle);

            double xr = cos*x - sin*y;
            double yr = sin*x + cos*y;
            n.setPosition((int)xr,(int)yr);

        }

    }

    private void placeNodesInOrder() {
        double angle = 0;
        // Nodes follow the spiral in the order getNodeIDs returns them.
        for (String nid : graph.getNodeIDs()) {
            VisNode n = graph.getNode(nid);
            int x = rad;
            int y = 0;
            rad += radIncr;
            angle += incr;

            double sin = Math.sin(angle);
            double cos = Math.cos(angle);

            double xr = cos*x - sin*y;
            double yr = sin*x + cos*y;
            n.setPosition((int)xr,(int)yr);
        }
    }

    @Override
    public void onNodeAdded(VisNode node) {

    }

    @Override
    public void onEdgeAdded(VisEdge edge) {

    }

    @Override
    public void onNodeRemoved(VisNode node) {

    }

    @Override
    public void onEdgeRemoved(VisEdge edge) {

    }

    @Override
    public void onEdgeInvisible(VisEdge edge) {

    }

    @Override
    public void onEdgeDashed(VisEdge edge) {

    }

    @Override
    public void onEdgeFilled(VisEdge edge) {

    }

    @Override
    public void onEdgeInvisibleMode() {

    }

    @Override
    public void onEdgeDashedMode() {

    }

    @Override
    public void onEdgeFilledMode() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setCurrentlyDragging(@Nullable Set<String> nodes) {

    }

    @Override
    public void externallyMoved(Set<VisNode> nodes) {

    }

    @Override
    public boolean canRotate() {
        return true;
    }

    @Override
    public void revalidatePositions() {

    }

    @Override
    public void rotate() {
        for (String nid : graph.getNodeIDs()) {

            VisNode n = graph.getNode(nid);
            // cos 0 and sin -1 send (x, y) exactly to (y, -x), so four calls restore every
            // position.
            double cos = 0;
            double sin = -1;

            int x = n.getX();
            int y = n.getY();

            double xr = cos*x - sin*y;
            double yr = sin*x + cos*y;
            n.setPosition((int)xr,(int)yr);
        }
    }

    @Override
    public boolean doesIncrementalAnimation() {
        return false;
    }

    @Override
    public void deselectLayout() {

    }

    @Override
    public void selectLayout() {

    }

    @Override
    public boolean listenWhenNotSelected(){
        return false;
    }

}
