/*
 * Mirrors search-node events into a VisGraph, keeping one lazily created VisNode per node id and
 * one directed VisEdge per parent/child pair in maps. Callbacks from each SearchNode color its
 * view, add it to the graph and replay its parent links once it is visited or expanded, and
 * forward info changes to both the view and the color map creator. Every new edge triggers a
 * breadth-first recomputation of the "Best path" info, which spreads to children already shown.
 * Visits are kept on a stack and turned into highlight requests for the registered listeners, and
 * node "0" is unhighlighted on each one.
 */
package velmedex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import visualizer.gsgm.SearchNode;
import visualizer.gsgm.SearchNodeContainer;
import visualizer.gsgm.SearchNodeListener;
import visualizer.handlers.HighlightRequestListener;
import visualizer.handlers.HighlightRequester;
import visualizer.misclib.ColorMapColorCreator;
import visualizer.visGraph.CheapestEdgeComparator;
import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class FastDownwardHandler implements SearchNodeListener, SearchNodeContainer, HighlightRequester {

    /**
     * Color names set by onVisit, onExpanded (also used for reopened nodes) and onDeadEnd; the
     * latest event overwrites the earlier color.
     */
    private static class DefaultColoring {
        static String VISITED = "green";
        static String EXPANDED = "yellow";
        static String DEAD_END = "red";
    }

    @NotNull
    private final VisGraph graph;
    /**
     * Search nodes by integer id; getNode fills it on demand and registers this handler as
     * listener, and removeNode unregisters it.
     */
    private Map<Integer, SearchNode> nodeMap;
    /**
     * Views by id, created by getNodeView and never removed here, so a node shown again after
     * onRevertCreation reuses the same view with its color and info.
     */
    private Map<Integer, VisNode> nodeViews;
    /**
     * Edge cache keyed from-id, then to-id; getEdge fills it and popEdge removes entries.
     */
    private Map<Integer, Map<Integer,VisEdge>> edges;
    private ColorMapColorCreator colorMapCreator;
    /**
     * Ids of visited nodes, newest on top; backtracking re-highlights the new top.
     */
    private Stack<String> visitStack;
    private List<HighlightRequestListener> listeners;
    // Passed to the graph when adding edges; true while more changes are expected within the same event.
    private boolean willAddMore;


    // Cheapest-edge comparator, used to compare two (connected) node/edge pairs.
    // Prefers the pair whose g value plus edge cost is known and smaller;
    // on equal costs the node visited earlier wins.
    private CheapestEdgeComparator cheapestEdgeComparator = new CheapestEdgeComparator() {
        @Override
        public boolean compare(Map<String, String> lNodeInfo, Map<String, String> lEdgeInfo, Map<String, String> rNodeInfo, Map<String, String> rEdgeInfo) {
            // Calculate the path cost through each alternative (-1 if unknown).
            int l,r;
            // Integer.parseInt throws NumberFormatException on a non-numeric "g" or "Cost" value;
            // both keys must be present for a cost, otherwise the side counts as unknown (-1).
            if (lNodeInfo.containsKey("g") && lNodeInfo.get("g") != null){
                l = Integer.parseInt(lNodeInfo.get("g"));
                if (lEdgeInfo.containsKey("Cost") && lEdgeInfo.get("Cost") != null)
                    l += Integer.parseInt(lEdgeInfo.get("Cost"));
                else
                    l = -1;
            }
            else
                l = -1;

            if (rNodeInfo.containsKey("g") && rNodeInfo.get("g")!= null){
                r = Integer.parseInt(rNodeInfo.get("g"));
                if (rEdgeInfo.containsKey("Cost") && rEdgeInfo.get("Cost") != null)
                    r += Integer.parseInt(rEdgeInfo.get("Cost"));
                else
                    r = -1;
            }
            else
                r = -1;

            int lVisited, rVisited;
            if (lNodeInfo.containsKey("Visited-at-event") && lNodeInfo.get("Visited-at-event") != null)
                lVisited = Integer.parseInt(lNodeInfo.get("Visited-at-event"));
            else
                lVisited = -1;
            if (rNodeInfo.containsKey("Visited-at-event") && rNodeInfo.get("Visited-at-event") != null)
                rVisited = Integer.parseInt(rNodeInfo.get("Visited-at-event"));
            else
                rVisited = -1;


            // Left wins if only it has a known cost, if its known cost is lower, or on equal costs
            // if it was visited earlier; e.g. g=3 plus Cost=2 gives 5 against 7 on the right, so
            // left wins, while 5 against 5 with visits at events 3 and 7 also picks left.
            return (r == -1 && l != -1) ||
                    (l != -1 && l < r) ||
                    (l == r && lVisited < rVisited);
        }

        @Override
        public boolean isNullCheapest(String toNodeId) {
            // Only node "0" counts as cheapest when there is no incoming edge.
            return toNodeId.equals("0");
        }
    };

    /**
     * The comparator is installed on the graph and this handler registered as its highlight
     * requester, so the graph asks here for cheapest edges and highlights.
     */
    FastDownwardHandler(@NotNull VisGraph graph, @NotNull ColorMapColorCreator colorMapCreator) {
        this.nodeMap = new HashMap<>();
        this.nodeViews = new HashMap<>();
        this.edges = new HashMap<>();
        this.visitStack = new Stack<>();
        this.listeners = new ArrayList<>();
        this.willAddMore = false;

        this.colorMapCreator = colorMapCreator;
        this.colorMapCreator.addSelector("Evaluated-at-event");
        this.colorMapCreator.addSelector("Evaluated-at-ts");
        this.colorMapCreator.addSelector("Visited-at-event");
        this.colorMapCreator.addSelector("Visited-at-ts");
        colorMapCreator.addSelector("g");
        graph.setCheapestEdgeComparator(cheapestEdgeComparator);

        this.graph = graph;
        this.graph.addHighlightRequester(this);
    }

    @Override
    public void addHighlightRequestListener(HighlightRequestListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Highlights the given node, then clears the highlight on node "0" if it is in the graph;
     * backtracking passes null when the stack runs empty.
     */
    private void notifyVisitNode(String nodeID) {
        listeners.forEach(listener -> listener.handleHighlightNodeRequest(nodeID, true));
        if (graph.hasNode("0")) {
            listeners.forEach(listener -> listener.handleHighlightNodeRequest("0", false));
        }
    }

    private void visitNode(String nodeID) {
        this.visitStack.push(nodeID);
        notifyVisitNode(nodeID);
    }

    /**
     * Pops the current visit and re-highlights the previous one; does nothing when no visit is
     * recorded.
     */
    void backtrackVisitingNode() {
        if (!this.visitStack.empty()) {
            this.visitStack.pop();
            if (!this.visitStack.empty()) {
                notifyVisitNode(this.visitStack.peek());
            } else {
                notifyVisitNode(null);
            }
        }
    }

    void requestPathHighlight(List<String> nodeIDs) {
        listeners.forEach(listener -> listener.handlePathHighlightRequest(nodeIDs, true));
    }

    void addColorMapSelector(String selector) {
        this.colorMapCreator.addSelector(selector);
    }

    void addColorMapStaticValue(String key, int value) {
        this.colorMapCreator.addStaticValue(key, value);
    }

    void setColorSelector(String selector) {
        this.colorMapCreator.setSelector(selector);
    }

    @NotNull
    VisGraph getGraph() {
        return this.graph;
    }

    /**
     * The flag reaches only addEdge in onAddedParent; node additions and removals always pass
     * true.
     */
    void preventGraphRepositionNotifications(boolean prevent) {
        this.willAddMore = prevent;
    }

    boolean hasNode(int id) {
        return this.nodeMap.containsKey(id);
    }

    /**
     * A node created here gets this handler as listener, so its later events are mirrored into the
     * graph.
     */
    @NotNull
    SearchNode getNode(int id) {
        if (this.nodeMap.containsKey(id)) {
            return this.nodeMap.get(id);
        }

        SearchNode node = new SearchNode(id);
        node.addListener(this);
        this.nodeMap.put(id, node);

        return node;
    }

    @Override
    public SearchNode getNode(String id) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id.
        return getNode(Integer.parseInt(id));
    }

    /**
     * Only the search node is dropped; its cached view and edges stay.
     */
    void removeNode(int id) {
        if (this.nodeMap.containsKey(id)) {
            this.nodeMap.get(id).removeListener(this);
            this.nodeMap.remove(id);
        }
    }

    /**
     * Orders info keys "state", "g", "real_g" first, then the rest alphabetically.
     */
    private static final Comparator<String> INFO_COMPARATOR = (first, second) -> {
        // Equal keys return 0 first, so "g" against "g" does not yield -1.
        if (first.equals(second)) return 0;
        if (first.equals("state")) return -1;
        if (second.equals("state")) return 1;
        if (first.equals("g")) return -1;
        if (second.equals("g")) return 1;
        if (first.equals("real_g")) return -1;
        if (second.equals("real_g")) return 1;
        return first.compareTo(second);
    };

    @NotNull
    private VisNode getNodeView(int id) {
        if (this.nodeViews.containsKey(id)) {
            return this.nodeViews.get(id);
        }

        // A node 5 with g "7" is labeled "#5 [g=7]"; with g missing or "-1" it is just "#5".
        VisNode nodeView = new VisNode(Integer.toString(id)).setInfoComparator(INFO_COMPARATOR).setLabelGenerator(n -> {
            String g = n.getInfo().get("g");
            if (g != null && !g.equals("-1")) {
                return "#" + n.getID() + " [g=" + g + "]";
            } else {
                return "#" + n.getID();
            }
        });
        nodeView.setIndex(id);
        this.nodeViews.put(id, nodeView);

        return nodeView;
    }

    @NotNull
    VisEdge getEdge(int from, int to) {
        Map<Integer,VisEdge> subMap;
        if (!this.edges.containsKey(from)){
            subMap = new HashMap<>();
            this.edges.put(from,subMap);
        }
        else
            subMap = this.edges.get(from);

        if (subMap.containsKey(to))
            return subMap.get(to);

        // The edge id joins both ends, e.g. "3-8"; building it also creates views for both ends if
        // they are missing.
        VisEdge edge = new VisEdge(Integer.toString(from) + "-" + Integer.toString(to), getNodeView(from), getNodeView(to)).setDirected(true);
        subMap.put(to, edge);

        return edge;
    }

    @NotNull
    Collection<SearchNode> getChildrenNodes(int from) {
        // Children are all cached edge targets of from, whether or not the edge is in the graph;
        // getNode creates nodes for ids it has not seen.
        Set<SearchNode> nodes = new HashSet<>();
        if (this.edges.containsKey(from))
            this.edges.get(from).forEach((t,edge) -> {
                nodes.add(this.getNode(t));
            });

        return nodes;
    }

    @Nullable
    private VisEdge popEdge(int from, int to) {
        // Returns null when no edge from that node is cached or the target has none, and drops the
        // entry otherwise.
        if (!this.edges.containsKey(from)) return null;
        Map<Integer,VisEdge> subMap = this.edges.get(from);
        return subMap.remove(to);
    }

    @Override
    public void onVisit(SearchNode node) {
        VisNode nodeView = getNodeView(node.getId());
        nodeView.setColor(DefaultColoring.VISITED);

        // On first display the node is added and its existing parent links are replayed, since
        // onAddedParent adds edges only when both ends are shown.
        if (!this.graph.hasNode(nodeView)) {
            this.graph.addNode(nodeView, true);
            node.getParents().forEach((p,opDesc)-> onAddedParent(node,p,opDesc));
        }

        visitNode(nodeView.getID());
    }

    @Override
    public void onDeadEnd(SearchNode node) {
        // Only recolors; a dead end not yet shown is not added to the graph.
        getNodeView(node.getId()).setColor(DefaultColoring.DEAD_END);
    }

    @Override
    public void onExpanded(SearchNode node) {
        VisNode nodeView = getNodeView(node.getId());
        nodeView.setColor(DefaultColoring.EXPANDED);

        if (!this.graph.hasNode(nodeView)) {
            this.graph.addNode(nodeView, true);
            node.getParents().forEach((p,opDesc)-> onAddedParent(node,p,opDesc));
        }
    }

    @Override
    public void onReopened(SearchNode node) {
        onExpanded(node);
    }

    @Override
    public void onRevertCreation(SearchNode node) {
        VisNode nodeView = getNodeView(node.getId());
        // Removes the view from the graph only; the cached view and edges are kept for reuse.
        if (this.graph.hasNode(nodeView))
            this.graph.removeNode(nodeView, true);
    }

    // Recomputes the "Best path" info of the node and propagates changes to its children shown in the graph.
    private void updateBestPath(final SearchNode node) {
        // Node 0 gets no "Best path"; a child of it starts its path with "#0".
        if (node.getId() == 0) return;

        Queue<SearchNode> updateQueue = new ArrayDeque<>();
        updateQueue.add(node);
        while (!updateQueue.isEmpty()){
            SearchNode current = updateQueue.remove();
            String currentBestPath = current.getInfo("Best path");
            int currentNid = current.getId();

            Map<Integer,String> parents = current.getParents();
            // Requires at least one parent, since keys.get(0) throws on an empty map; the first
            // key in HashMap order is the starting candidate and is replaced only when the
            // comparator prefers another parent.
            List<Integer> keys = new ArrayList<>(parents.keySet());
            VisEdge bestEdge = getEdge(keys.get(0),currentNid);
            SearchNode bestNode = getNode(keys.get(0));
            for(int i=1;i<keys.size();i++) {
                VisEdge parEdge = getEdge(keys.get(i),currentNid);
                SearchNode parNode = getNode(keys.get(i));
                if (cheapestEdgeComparator.compare(parNode.getAllInfo(),parEdge.getAllInfo(),bestNode.getAllInfo(),bestEdge.getAllInfo())) {
                    bestEdge = parEdge;
                    bestNode = parNode;
                }
            }

            // Update the best path of current node
            String bestPath;
            // With parent 3 holding "#0 --a-> #3" and operator "b" to node 5 the path becomes "#0
            // --a-> #3 --b-> #5"; without a stored path it is "#3 --b-> #5".
            if (bestNode.hasInfo("Best path"))
                bestPath =  bestNode.getInfo("Best path") + " --"
                        + parents.get(bestNode.getId()) + "-> #" + currentNid;
            else
                bestPath = "#" + Integer.toString(bestNode.getId()) + " --"
                        + parents.get(bestNode.getId()) + "-> #" + currentNid;
            // An unchanged path is not stored again and its children are not queued, which ends
            // propagation along that branch.
            if (currentBestPath != null && currentBestPath.equals(bestPath))
                continue;

            current.setInfo("Best path", bestPath);

            // Only children that are shown and whose edge from this node is in the graph are
            // updated.
            getChildrenNodes(currentNid).stream()
                    .filter(n -> this.graph.hasNode(Integer.toString(n.getId())) && this.graph.hasEdge(getEdge(currentNid,n.getId())))
                    .forEach(updateQueue::add);
        }
    }

    @Override
    public void onAddedParent(SearchNode node, int parentId, String opDesc) {
        VisNode nodeView = getNodeView(node.getId());
        // The edge is labeled e.g. "3->5:op"; if either end is not shown yet, onVisit or
        // onExpanded adds it later by replaying the parents.
        if (this.graph.hasNode(nodeView) && this.graph.hasNode(Integer.toString(parentId))) {
            this.graph.addEdge(getEdge(parentId, node.getId()).setLabel(parentId + "->" + node.getId() + ":" + opDesc), this.willAddMore);

            updateBestPath(node);
        }
    }

    @Override
    public void onRemovedParent(SearchNode node, int parentId) {
        // Taking the edge out of the cache means a parent that is added again gets a new VisEdge.
        VisEdge edge = popEdge(parentId, node.getId());
        if (edge != null)
            this.graph.removeEdge(edge, true);
        // The best path is recomputed from the parents that remain, as onAddedParent does.
        if (this.graph.hasNode(getNodeView(node.getId())) && !node.getParents().isEmpty())
            updateBestPath(node);
    }

    @Override
    public void onNoteAdded(SearchNode node, String note) {
        getNodeView(node.getId()).addNote(note);
    }

    @Override
    public void onNoteRemoved(SearchNode node, String note) {
        getNodeView(node.getId()).removeNote(note);
    }

    @Override
    public void onInfoChanged(SearchNode node, String key, String value) {
        // The color map creator gets the same change keyed by the string id, so coloring by a
        // selector such as "g" follows it.
        getNodeView(node.getId()).setInfo(key, value);

        this.colorMapCreator.onInfoChanged(Integer.toString(node.getId()), key, value);
    }

    @Override
    public void onInfoRemoved(SearchNode node, String key) {
        getNodeView(node.getId()).removeInfo(key);

        this.colorMapCreator.onInfoRemoved(Integer.toString(node.getId()), key);
    }

    @Override
    public void onStateChanged(SearchNode node) {
        // A state {b=1, a=0} is shown as "a=0, b=1"; INFO_COMPARATOR lists the "state" key first.
        getNodeView(node.getId()).setInfo("state", node.getState().entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", ")));
    }

}
