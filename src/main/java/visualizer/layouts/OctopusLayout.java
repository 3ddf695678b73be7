/*
 * Lays nodes out as spiral arms from the origin, one arm per thread value the nodes report.
 * placeNodes sets the radius and angle step, then placeNodesByThread groups node IDs by thread and
 * walks each group outward, setting each node's position; rotate turns the result a quarter turn.
 * The remaining callbacks are empty.
 */
package visualizer.layouts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class OctopusLayout implements Layout {
    private VisGraph graph;

    private int rad;
    private double radIncr;

    private double incr;

    private int numberOfThreads;

    OctopusLayout(VisGraph graph) {
        this.graph = graph;
    }

    @Override
    public boolean placeNodes() {
        rad = 0;
        radIncr = 40;
        // Four full turns are spread over all nodes, so 24 nodes give π/3 per node; with no nodes
        // the step is infinite but nothing is placed.
        incr = Math.PI*8 / graph.getNodeIDs().size();
        placeNodesByThread();
        return true;
    }

    private void placeNodesByThread() {
        Map<String, List<String>> nodesInThread = new HashMap<>();

        for (String nid : graph.getNodeIDs()) {
            //group the node ids by their thread
            String thread = graph.getNode(nid).getThread();
            nodesInThread.putIfAbsent(thread, new LinkedList<>());
            nodesInThread.get(thread).add(nid);
        }

        double armStartAngle = 0;

        // The "init" thread is not counted as an arm; the division by this count runs only for a
        // non-init thread, so the count is then at least one.
        if(nodesInThread.containsKey("init")){
            this.numberOfThreads = nodesInThread.keySet().size() -1;
        } else {
            this.numberOfThreads = nodesInThread.keySet().size();
        }

        for (String thread : nodesInThread.keySet()) {
            rad = 0;
            double angle = armStartAngle;

            // Non-init arms start away from the centre, and since rad is an int the += truncates:
            // with 3 non-init threads each such arm starts at radius 18 (2π·3 ≈ 18.85), while the
            // init arm starts at 0.
            if(!thread.equals("init")){
                //non-init threads start their arm away from the center
                rad += 2*Math.PI * this.numberOfThreads;
                armStartAngle += 2*Math.PI / numberOfThreads;
            }

            for (String nid : nodesInThread.get(thread)) {
                VisNode n = graph.getNode(nid);
                // (rad, 0) is rotated by the already advanced angle, so radius 18 at π/3 gives (9,
                // 15) after int truncation; each later node on the arm lies 40 further out.
                int x = rad;
                int y = 0;
                rad += radIncr;
                angle += incr;

                double sin = Math.sin(angle);
                double cos = Math.cos(angle);

                double xr = cos * x - sin * y;
                double yr = sin * x + cos * y;
                n.setPosition((int) xr, (int) yr);
            }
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
            // cos 0 and sin -1 map (x, y) exactly to (y, -x), so four calls restore every
            // position.
            double cos = 0;
            double sin = -1;

            int x = n.getX();
            int y = n.getY();

            double xr = cos * x - sin * y;
            double yr = sin * x + cos * y;
            n.setPosition((int) xr, (int) yr);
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
