/*
 * Holds a graph of VisNode and VisEdge objects keyed by string ids, with one shared id space for
 * nodes and edges, and keeps four maps in step: nodes, edges, each node's list of touching edge
 * ids, and each edge's endpoint ids. Every add, remove or move informs the active layout and each
 * sleeping layout. Unless a batch flag is set, it then places nodes and notifies graph listeners;
 * the list-taking methods set the flag per item and place and notify once at the end. Switching
 * layouts replays the whole graph into the new layout and, for animating layouts, starts a Swing
 * timer that keeps calling placeNodes. It also forwards timeline steps to a TimeEventHandler and
 * relays highlight requests, expansion-queue listeners and global-info listeners between handlers
 * and the UI.
 */
package visualizer.visGraph;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import visualizer.gsgm.GlobalInfoListener;
import visualizer.gsgm.expansionqueue.ExpansionQueueListener;
import visualizer.handlers.ExpansionQueueHandler;
import visualizer.handlers.FileHandler;
import visualizer.handlers.GlobalInfoHandler;
import visualizer.handlers.HighlightRequestListener;
import visualizer.handlers.HighlightRequester;
import visualizer.handlers.TimeEventHandler;
import visualizer.layouts.CircleLayout;
import visualizer.layouts.FreeLayout;
import visualizer.layouts.Layout;
import visualizer.layouts.LayoutCache;

/**
 * Implements HighlightRequestListener so any HighlightRequester passed to addHighlightRequester
 * routes its requests through this graph to the graph listeners.
 */
public class VisGraph implements HighlightRequestListener {
    /**
     * LinkedHashMap keeps insertion order, which getNodeIDs, getNodes and the layout replay in
     * setLayout all follow.
     */
    private Map<String, VisNode> nodes;
    private Map<String, VisEdge> edges;
    /**
     * Maps each node id to the ids of every edge touching it, incoming and outgoing alike; an edge
     * whose two ends are the same node is listed twice, once per add call.
     */
    private Map<String, List<String>> nodeConnections;
    /**
     * Maps each edge id to {from, to}; removeEdge reads the endpoints from here rather than from
     * the edge object.
     */
    private Map<String, String[]> edgeConnections;

    private Layout layout;
    /**
     * Former layouts whose listenWhenNotSelected returned true; they keep receiving node, edge and
     * move events so they are current if selected again.
     */
    private Set<Layout> sleepingLayouts = new HashSet<>();

    @NotNull private List<VisGraphListener> graphListeners = new LinkedList<>();
    @NotNull private List<LayoutChangeListener> layoutChangeListeners = new ArrayList<>();
    /**
     * Filled only for the length of one notifyGraphChanged call in markNode or
     * markAllNodesInThread, then cleared again, so listeners must read it inside that callback.
     */
    @NotNull private List<String> nodesToBeMarked = new LinkedList<>();
    /**
     * Null means there is no timeline: the time methods do nothing and the index and length
     * getters return -1.
     */
    @Nullable private TimeEventHandler timeEventHandler = null;
    @Nullable private LogHandler logHandler = null;

    @Nullable private ExpansionQueueHandler expansionQueueHandler = null;
    /**
     * Kept even while no handler is set, so setExpansionQueueHandler can register them all on a
     * handler that arrives later.
     */
    private List<ExpansionQueueListener> expansionQueueListeners = new ArrayList<>();

    @Nullable private GlobalInfoHandler globalInfoHandler = null;
    /**
     * Same role as expansionQueueListeners, for the global info handler.
     */
    private List<GlobalInfoListener> globalInfoListeners = new ArrayList<>();

    /**
     * Non-null only while the current layout reports doesIncrementalAnimation.
     */
    private Timer layoutAnimationTimer = null;
    public static final int LAYOUT_ANIMATION_UPDATE_DELAY_MS = 100;

    /**
     * While null, no cheapest-edge styling is done and edge types are left as they are.
     */
    private CheapestEdgeComparator cheapestEdgeComparator = null;
    /**
     * Edge type given to every incoming edge of a node that is not its cheapest one.
     */
    private VisEdge.EdgeType cheaperEdgeMode = VisEdge.EdgeType.INVISIBLE;

    /**
     * LinkedHashMaps keep insertion order for nodes and edges; the adjacency maps only need
     * lookup.
     */
    public VisGraph() {
        nodes = new LinkedHashMap<>();
        edges = new LinkedHashMap<>();
        nodeConnections = new HashMap<>();
        edgeConnections = new HashMap<>();
        // Starts with the cached circle layout; no listeners can be registered yet, so the change
        // notification reaches nobody.
        this.setLayout(LayoutCache.getLayout(this, CircleLayout.class), false);

    }

    /**
     * Tells every layout about each node and edge before the maps are emptied, so layouts can drop
     * their own state; the log, time and expansion-queue handlers are dropped, but the global info
     * handler and all listener lists remain. With more set, no change notification is sent.
     */
    public void clear(boolean more) {
        nodes.forEach((id, n) -> {
            if (layout != null) layout.onNodeRemoved(n);
            sleepingLayouts.forEach(l -> l.onNodeRemoved(n));
        });
        nodes.clear();
        edges.forEach((id, e) -> {
            if (layout != null) layout.onEdgeRemoved(e);
            sleepingLayouts.forEach(l -> l.onEdgeRemoved(e));
        });
        edges.clear();
        nodeConnections.clear();
        edgeConnections.clear();
        logHandler = null;
        timeEventHandler = null;
        expansionQueueHandler = null;
        if (!more) {
            notifyGraphChanged();
        }
    }

    public boolean idTaken(String id) {
        return nodes.containsKey(id) || edges.containsKey(id);
    }

    public boolean idTakenByNode(String id) {
        return nodes.containsKey(id);
    }

    public boolean idTakenByEdge(String id) {
        return edges.containsKey(id);
    }

    /**
     * Ids are checked against nodes and edges together. An empty id becomes "unnamed", a free id
     * is returned as is, otherwise the smallest unused suffix " (i)" from 1 upward is appended:
     * with "a" and "a (1)" taken, "a" yields "a (2)".
     */
    @NotNull
    public String getValidId(@NotNull String id) {
        if (id.equals("")) return getValidId("unnamed");
        if (!idTaken(id)) return id;
        int i = 1;
        while (idTaken(id + " (" + i + ")")) {
            i++;
        }
        return id + " (" + i + ")";
    }

    /**
     * The node is renamed to a free id before being stored, so the caller's object may come back
     * with a changed id. On rejection a new VisNode that is not in the graph is returned instead
     * of null, so check hasNode to tell. With more set, placement and notification are left to the
     * caller.
     */
    public VisNode addNode(@NotNull VisNode n, boolean more) {
        n.setID(getValidId(n.getID()));
        String id = n.getID();
        VisNode ret;
        if (!idIsEmpty(id) && !idTaken(id)) {
            ret = n;
            nodes.put(id, n);
            nodeConnections.putIfAbsent(id, new LinkedList<>());
            // The active layout learns of the node before placeNodes runs, so the new node takes
            // part in that placement.
            layout.onNodeAdded(n);
            sleepingLayouts.forEach(l -> l.onNodeAdded(n));
            if (!more) {
                layout.placeNodes();
                notifyGraphChanged();
            }
        } else {
            ret = new VisNode();
        }
        return ret;
    }

    /**
     * Sends nodesRepositioned, not reactToGraphChange, because only positions change.
     */
    public void revalidateNodePositions() {
        layout.placeNodes();
        notifyNodesRepositioned();
    }

    public VisNode addNode(@NotNull VisNode n) {
        return addNode(n, false);
    }

    public VisNode addNode(@NotNull String id) {
        VisNode n = new VisNode(id);
        return addNode(n);
    }

    /**
     * Each node is added in batch mode; one placement and one notification follow for the whole
     * list.
     */
    public void addNodes(@NotNull List<VisNode> ns) {
        for (VisNode n : ns) {
            addNode(n, true);
        }
        layout.placeNodes();
        notifyGraphChanged();
    }

    // Marks the cheapest incoming edge of the node as filled and styles the others by the cheaper-edge mode.
    private void redoCheapestEdge(String to) {
        Set<VisEdge> potentialEdges = new HashSet<>();
        VisEdge cheapest = null;
        // Candidates are the edges whose target is this node, whether or not they are directed;
        // nodeConnections must already hold an entry for the node.
        for (String eid : nodeConnections.get(to)) {
            if (edges.get(eid).getTo().getID().equals(to)) {
                VisEdge edge = edges.get(eid);
                potentialEdges.add(edge);
                // The first candidate becomes cheapest unless isNullCheapest(to) is true, in which
                // case cheapest stays null for the whole loop and every candidate gets
                // cheaperEdgeMode. After that, an edge replaces the current one when compare
                // returns true. Example: with e1 then e2 into t, e1 is taken first, and e2
                // replaces it only if compare(e2, e1) is true.
                if ((cheapest == null && !cheapestEdgeComparator.isNullCheapest(to))
                        || (cheapest != null &&
                            cheapestEdgeComparator.compare(edge.getFrom().getInfo(), edge.getAllInfo(),
                                                           cheapest.getFrom().getInfo(), cheapest.getAllInfo())))
                    cheapest = edge;
            }
        }
        for (VisEdge potentialEdge : potentialEdges) {
            VisEdge.EdgeType oldType = potentialEdge.getEdgeType();
            VisEdge.EdgeType newType;
            if (potentialEdge != cheapest) {
                newType = cheaperEdgeMode;
            } else {
                newType = VisEdge.EdgeType.FILLED;
            }
            potentialEdge.setEdgeType(newType);
            // Only the active layout is told, and only when the type actually changes, so
            // re-running this for an unchanged node sends no events.
            if (oldType != newType) {
                if (newType == VisEdge.EdgeType.INVISIBLE)
                    layout.onEdgeInvisible(potentialEdge);
                else if (newType == VisEdge.EdgeType.DASHED)
                    layout.onEdgeDashed(potentialEdge);
                else if (newType == VisEdge.EdgeType.FILLED)
                    layout.onEdgeFilled(potentialEdge);
            }
        }
    }

    /**
     * Both endpoints must already be nodes here, checked by the ids of e's from and to nodes;
     * otherwise a new VisEdge that is not in the graph is returned. Like addNode, the edge id may
     * be renamed. Without many set, listeners get edgeAdded rather than reactToGraphChange.
     */
    public VisEdge addEdge(@NotNull VisEdge e, boolean many) {
        e.setID(getValidId(e.getID()));
        String id = e.getID();
        String from = e.getFrom().getID();
        String to = e.getTo().getID();
        VisEdge ret;

        if (!idIsEmpty(id) && !idTaken(id)
                && !idIsEmpty(from) && idTakenByNode(from)
                && !idIsEmpty(to) && idTakenByNode(to)) {
            ret = e;
            nodeConnections.putIfAbsent(from, new LinkedList<>());
            nodeConnections.putIfAbsent(to, new LinkedList<>());
            edges.put(id, e);
            edgeConnections.put(id, new String[] {from, to});
            nodeConnections.get(from).add(id);
            nodeConnections.get(to).add(id);
            // Runs after the edge is in both adjacency lists and the edge map, so the new edge is
            // one of the candidates.
            if (cheapestEdgeComparator != null) redoCheapestEdge(to);
            layout.onEdgeAdded(e);
            sleepingLayouts.forEach(l -> l.onEdgeAdded(e));
            if (!many) {
                layout.placeNodes();
                notifyEdgeAdded(e);
            }
        } else {
            ret = new VisEdge();
        }
        return ret;
    }

    public VisEdge addEdge(@NotNull VisEdge e) {
        return addEdge(e, false);
    }

    /**
     * Endpoints are looked up by id. For an unknown id getNode gives a node that is not in the
     * graph, and the endpoint check in addEdge then decides.
     */
    public VisEdge addEdge(@NotNull String id, String from, String to, boolean directed, @NotNull VisEdge.ArrowType at, boolean dashed) {
        VisEdge e = new VisEdge(id, getNode(from), getNode(to), directed, at, dashed);
        return addEdge(e);
    }

    public VisEdge addEdge(@NotNull String id, String from, String to, boolean directed) {
        return addEdge(id, from, to, directed, VisEdge.ArrowType.FILLED, false);
    }

    public VisEdge addEdge(@NotNull String id, String from, String to) {
        return addEdge(id, from, to, false, VisEdge.ArrowType.FILLED, false);
    }

    /**
     * Each edge is added in batch mode, then one placement and a general change notification
     * follow instead of per-edge edgeAdded events.
     */
    public void addEdges(@NotNull List<VisEdge> es) {
        for (VisEdge e : es) {
            addEdge(e, true);
        }
        layout.placeNodes();
        notifyGraphChanged();
    }

    /**
     * Edges touching the node are removed first with the same many flag, so without it each edge
     * removal also places nodes and notifies listeners before the node goes.
     */
    public void removeNode(String nid, boolean many) {
        if (idIsEmpty(nid) || !idTakenByNode(nid)) return;

        // The list is copied because removeEdge deletes from nodeConnections.get(nid) while this
        // loop runs.
        List<String> connectedEdges = new LinkedList<>(nodeConnections.get(nid));
        for (String eid : connectedEdges) {
            removeEdge(eid, many);
        }

        VisNode node = nodes.get(nid);
        nodeConnections.remove(nid);
        nodes.remove(nid);
        layout.onNodeRemoved(node);
        sleepingLayouts.forEach(l -> l.onNodeRemoved(node));
        if (!many) {
            layout.placeNodes();
            notifyGraphChanged();
        }
    }

    public void removeNode(String nid) {
        this.removeNode(nid, false);
    }

    public void removeNode(@NotNull VisNode n, boolean more) {
        removeNode(n.getID(), more);
    }

    public void removeNodes(@NotNull List<String> nids) {
        for (String nid : nids) {
            removeNode(nid, true);
        }
        layout.placeNodes();
        notifyGraphChanged();
    }

    /**
     * The edge leaves both adjacency lists and both maps before the cheapest edge of its target is
     * recomputed, so it is no longer a candidate.
     */
    private void removeEdge(String eid, boolean many) {
        if (idIsEmpty(eid) || !idTakenByEdge(eid)) return;

        // A self-loop has from equal to to, so the two remove calls below each drop one of its two
        // entries.
        String[] ends = edgeConnections.get(eid);
        String from = ends[0];
        String to = ends[1];
        VisEdge edge = edges.get(eid);
        nodeConnections.get(from).remove(eid);
        nodeConnections.get(to).remove(eid);
        edgeConnections.remove(eid);
        edges.remove(eid);
        // Only the target is recomputed, since cheapest-edge choice is made per target node.
        if (cheapestEdgeComparator != null) redoCheapestEdge(to);
        layout.onEdgeRemoved(edge);
        sleepingLayouts.forEach(l -> l.onEdgeRemoved(edge));
        if (!many) {
            layout.placeNodes();
            notifyGraphChanged();
        }
    }

    public void removeEdge(String eid) {
        removeEdge(eid, false);
    }

    public void removeEdge(@NotNull VisEdge e, boolean more) {
        removeEdge(e.getID(), more);
    }

    public void removeEdges(@NotNull List<String> eids) {
        for (String eid : eids) {
            removeEdge(eid, true);
        }
        layout.placeNodes();
        notifyGraphChanged();
    }

    /**
     * Unknown or empty ids are skipped. Layouts receive the set of nodes that did move, which may
     * be empty. No placeNodes call is made, and listeners are notified in every case.
     */
    public void moveNodes(@NotNull Set<String> nids, int dx, int dy) {
        Set<VisNode> movedNodes = new HashSet<>();
        for (String nid : nids) {
            if (idIsEmpty(nid) || !idTakenByNode(nid)) continue;
            VisNode n = getNode(nid);
            n.setPosition(n.getX() + dx, n.getY() + dy);
            movedNodes.add(n);
        }
        layout.externallyMoved(movedNodes);
        sleepingLayouts.forEach(l -> l.externallyMoved(movedNodes));
        notifyGraphChanged();
    }

    /**
     * Never returns null: an unknown or empty id yields a new VisNode that is not stored in the
     * graph.
     */
    public VisNode getNode(String nid) {
        if (idIsEmpty(nid) || !idTakenByNode(nid)) return new VisNode();

        return nodes.get(nid);
    }

    public boolean hasNode(String nid) {
        return (!idIsEmpty(nid) && idTakenByNode(nid));
    }

    public boolean hasNode(VisNode node) {
        return hasNode(node.getID());
    }

    public boolean hasEdge(String eid) {
        return (!idIsEmpty(eid) && idTakenByEdge(eid));
    }

    public boolean hasEdge(VisEdge edge) {
        return hasEdge(edge.getID());
    }

    /**
     * Like getNode, an unknown or empty id yields a new VisEdge that is not stored in the graph.
     */
    public VisEdge getEdge(String eid) {
        if (idIsEmpty(eid)) return new VisEdge();
        VisEdge edge = edges.get(eid);
        if (edge != null) return edge;
        else return new VisEdge();
    }

    /**
     * Returns the stored adjacency list itself, not a copy, so changes to it alter the graph; an
     * unknown id gets a new empty list.
     */
    public List<String> getConnectedEdges(String nid) {
        if (idIsEmpty(nid) || !idTakenByNode(nid)) return new LinkedList<>();

        return nodeConnections.get(nid);
    }

    /**
     * Returns the stored {from, to} array; an unknown id gets {"", ""}.
     */
    public String[] getConnectedNodes(String eid) {
        if (idIsEmpty(eid) || !idTakenByEdge(eid)) return new String[] {"", ""};

        return edgeConnections.get(eid);
    }

    private boolean idIsEmpty(@Nullable String id) {
        return (id == null || id.isEmpty());
    }

    /**
     * Only directed edges count, matched by equals against the node found for nid, so undirected
     * edges are in neither the incoming nor the outgoing set. A self-loop listed twice in the
     * adjacency list appears once because a set is used.
     */
    @NotNull
    public Set<String> incomingEdges(String nid) {
        Set<String> set = new HashSet<>();
        VisNode n = getNode(nid);
        for (String eid : getConnectedEdges(nid)) {
            VisEdge e = getEdge(eid);
            if (e.isDirected() && e.getTo().equals(n)) {
                set.add(eid);
            }
        }
        return set;
    }

    @NotNull
    public Set<String> outgoingEdges(String nid) {
        Set<String> set = new HashSet<>();
        VisNode n = getNode(nid);
        for (String eid : getConnectedEdges(nid)) {
            VisEdge e = getEdge(eid);
            if (e.isDirected() && e.getFrom().equals(n)) {
                set.add(eid);
            }
        }
        return set;
    }

    /**
     * Source ids of incomingEdges; several parallel edges from one node give one entry.
     */
    @NotNull
    public Set<String> incomingNodes(String nid) {
        Set<String> set = new HashSet<>();
        for (String eid : this.incomingEdges(nid)) {
            set.add(getEdge(eid).getFrom().getID());
        }
        return set;
    }

    @NotNull
    public Set<String> outgoingNodes(String nid) {
        Set<String> set = new HashSet<>();
        for (String eid : this.outgoingEdges(nid)) {
            set.add(getEdge(eid).getTo().getID());
        }
        return set;
    }

    public void rotate() {
        if (layout != null) {
            layout.rotate();
            notifyGraphChanged();
        }
    }

    /**
     * Stops once the current event index equals the number of events; the decrement methods leave
     * any lower bound to the handler.
     */
    public void incrementTime() {
        if (timeEventHandler != null && timeEventHandler.getCurrentEvent() != timeEventHandler.getNumberOfEvents()) {
            timeEventHandler.incrementTime();
            notifyGraphChanged();
        }
    }

    public void decrementTime() {
        if (timeEventHandler != null) {
            timeEventHandler.decrementTime();
            notifyGraphChanged();
        }
    }

    public void partiallyIncrementTime() {
        if (timeEventHandler != null && timeEventHandler.getCurrentEvent() != timeEventHandler.getNumberOfEvents()) {
            timeEventHandler.nextEvent(false);
            notifyGraphChanged();
        }
    }

    public void partiallyDecrementTime() {
        if (timeEventHandler != null) {
            timeEventHandler.previousEvent(false);
            notifyGraphChanged();
        }
    }

    public void goToEvent(int event) {
        if (timeEventHandler != null) {
            timeEventHandler.goToEvent(event);
            notifyGraphChanged();
        }
    }

    /**
     * goToEvent already notifies listeners, and this method notifies them a second time.
     */
    public void goToBeginning() {
        if (timeEventHandler != null) {
            goToEvent(0);
            notifyGraphChanged();
        }
    }

    /**
     * Uses the event count as the target index, the same value incrementTime treats as the end.
     */
    public void goToEnd() {
        if (timeEventHandler != null) {
            goToEvent(getNumberOfTimelineEvents());
        }
    }

    public void goToTime(int time) {
        if (timeEventHandler != null) {
            timeEventHandler.goToTime(time);
            notifyGraphChanged();
        }
    }

    public void addGraphListener(VisGraphListener l) {
        graphListeners.add(l);
    }

    public void removeGraphListener(VisGraphListener l) {
        graphListeners.remove(l);
    }

    /**
     * Listeners are called synchronously in the order they were added.
     */
    private void notifyGraphChanged() {
        for (VisGraphListener l : graphListeners) {
            l.reactToGraphChange();
        }
    }

    private void notifyNodesRepositioned() {
        for (VisGraphListener l : graphListeners) {
            l.nodesRepositioned();
        }
    }

    private void notifyEdgeAdded(VisEdge e) {
        for (VisGraphListener l : graphListeners) {
            l.edgeAdded(e);
        }
    }

    public void addLayoutChangeListener(LayoutChangeListener listener) {
        layoutChangeListeners.add(listener);
    }

    public void removeLayoutChangeListener(LayoutChangeListener listener) {
        layoutChangeListeners.remove(listener);
    }

    private void notifyLayoutChanged() {
        layoutChangeListeners.forEach(LayoutChangeListener::onChangedLayout);
    }

    private void notifyTimeEventHandlerChanged() {
        layoutChangeListeners.forEach(LayoutChangeListener::onTimeEventHandlerChanged);
    }

    private void notifyNodeHighlight(String nodeID, boolean clearOld) {
        graphListeners.forEach(listener -> listener.reactToNodeHighlight(nodeID, clearOld));
    }

    private void notifyPathHighlight(List<String> nodeIDs, boolean clearOld) {
        graphListeners.forEach(listener -> listener.reactToPathHighlight(nodeIDs, clearOld));
    }

    private void notifyNodeSelection(String nodeID) {
        graphListeners.forEach(l -> l.reactToNodeSelected(nodeID));
    }

    /**
     * Layout change listeners are told only when the handler reference actually changes.
     */
    public void setTimeEventHandler(@Nullable TimeEventHandler handler) {
        if (this.timeEventHandler != handler) {
            this.timeEventHandler = handler;
            this.notifyTimeEventHandlerChanged();
        }
    }

    @NotNull
    public String write() {
        FileHandler fh = new FileHandler(this);
        return fh.write();
    }

    /**
     * The free layout is selected before FileHandler fills the graph, so nodes and edges added
     * while reading go to that layout.
     */
    public void read(String s) {
        FileHandler fh = new FileHandler(this);
        this.setLayout(LayoutCache.getLayout(this, FreeLayout.class), false);
        fh.read(s);
    }

    /**
     * An IOException is printed and not rethrown, so the caller cannot tell that saving failed.
     */
    public void save(@NotNull File file) {
        try (FileWriter fr = new FileWriter(file); BufferedWriter out = new BufferedWriter(fr)) {
            String text = this.write();
            out.write(text);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lines are joined with the platform line separator, one after each line including the last;
     * read errors are printed and not rethrown.
     */
    public void load(@NotNull File file) {
        try (FileReader fr = new FileReader(file); BufferedReader in = new BufferedReader(fr)) {
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                builder.append(line).append(System.getProperty("line.separator"));
            }
            this.read(builder.toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is filled only while listeners run, so they must call getNodesToBeMarked inside
     * reactToGraphChange.
     */
    public void markAllNodesInThread(String thread) {
        nodesToBeMarked.clear();
        for (String nid : getNodeIDs()) {
            if (getNode(nid).getThread().equals(thread))
                nodesToBeMarked.add(nid);
        }
        notifyGraphChanged();
        nodesToBeMarked.clear();
    }

    /**
     * An unknown id leaves the list empty, but listeners are still notified.
     */
    public void markNode(String nid) {
        nodesToBeMarked.clear();
        if (idTakenByNode(nid))
            nodesToBeMarked.add(nid);
        notifyGraphChanged();
        nodesToBeMarked.clear();
    }

    /**
     * Order matters: the old timer and layout stop first, the old layout is parked if it keeps
     * listening, and the new layout is taken out of the sleeping set so it does not get every
     * event twice. All nodes, then all edges, are replayed into it before start and placeNodes.
     */
    public void setLayout(Layout layout, boolean more) {
        if (layoutAnimationTimer != null) layoutAnimationTimer.stop();
        // Only an animating new layout gets a timer again, so startLayoutAnimation cannot restart
        // the old one.
        layoutAnimationTimer = null;
        if (this.layout != null) this.layout.stop();
        if (this.layout != null && this.layout.listenWhenNotSelected()) sleepingLayouts.add(this.layout);
        sleepingLayouts.remove(layout);
        this.layout = layout;
        nodes.forEach((name, node) -> layout.onNodeAdded(node));
        edges.forEach((name, edge) -> layout.onEdgeAdded(edge));
        this.layout.start();
        this.layout.placeNodes();

        if (layout.doesIncrementalAnimation()) {
            // Fires about every 100 ms on the Swing event thread and notifies listeners only when
            // placeNodes returns true.
            layoutAnimationTimer = new Timer(LAYOUT_ANIMATION_UPDATE_DELAY_MS, e -> {
                if (layout.placeNodes()) notifyGraphChanged();
            });
            layoutAnimationTimer.setRepeats(true);
            // Coalescing merges queued ticks into one when the event thread falls behind.
            layoutAnimationTimer.setCoalesce(true);
            layoutAnimationTimer.start();
        }

        notifyLayoutChanged();
        if (!more) notifyGraphChanged();
    }

    /**
     * Does nothing for layouts without incremental animation, since they have no timer.
     */
    public void stopLayoutAnimation() {
        if (layoutAnimationTimer != null) {
            layoutAnimationTimer.stop();
            layout.stop();
        }
    }

    /**
     * Restarts only a timer that exists and is stopped, so repeated calls do not start the layout
     * twice.
     */
    public void startLayoutAnimation() {
        if (layoutAnimationTimer != null && !layoutAnimationTimer.isRunning()) {
            layoutAnimationTimer.start();
            layout.start();
        }
    }

    public int getCurrentEventIndex() {
        if (timeEventHandler != null) return timeEventHandler.getCurrentEvent();
        return -1;
    }

    public int getCurrentTime() {
        if (timeEventHandler != null) return timeEventHandler.getCurrentTime();
        return -1;
    }

    /**
     * A live view of the edge map keys, unlike getNodeIDs, which returns a copy.
     */
    @NotNull
    public Set<String> getEdgeIDs() {
        return edges.keySet();
    }

    @NotNull
    public Set<Map.Entry<String, VisEdge>> getEdges() {
        return edges.entrySet();
    }

    public Layout getLayout() {
        return layout;
    }

    @NotNull
    public String getLog() {
        if (logHandler != null) {
            return logHandler.getLog();
        }
        return "";
    }

    @NotNull
    public List<String> getNodeIDs() {
        return new LinkedList<>(nodes.keySet());
    }

    @NotNull
    public Set<String> getNodeIDSet() {
        // A live view of the node map keys, while getNodeIDs returns a copy.
        return nodes.keySet();
    }

    public List<VisNode> getNodes() {
        return new ArrayList<>(nodes.values());
    }

    /**
     * The same list object each time; it is empty outside a markNode or markAllNodesInThread
     * notification.
     */
    @NotNull
    public List<String> getNodesToBeMarked() {
        return nodesToBeMarked;
    }

    public int getNumberOfTimelineEvents() {
        if (timeEventHandler != null) {
            return timeEventHandler.getNumberOfEvents();
        }
        return -1;
    }

    public int getTimelineLength() {
        if (timeEventHandler != null) {
            return timeEventHandler.getLength();
        }
        return -1;
    }

    @Override
    public void handleHighlightNodeRequest(String nodeID, boolean clearOld) {
        this.notifyNodeHighlight(nodeID, clearOld);
    }

    @Override
    public void handlePathHighlightRequest(List<String> path, boolean clearOld) {
        this.notifyPathHighlight(path, clearOld);
    }


    public void handleToNodeSelectionRequest(String nodeID) {

        this.notifyNodeSelection(nodeID);
    }

    /**
     * Every stored listener is registered on the new handler, so listeners added before any
     * handler existed still reach it.
     */
    public void setExpansionQueueHandler(@Nullable ExpansionQueueHandler handler) {
        this.expansionQueueHandler = handler;
        if (this.expansionQueueHandler != null) {
            this.expansionQueueListeners.forEach(expansionQueueHandler::registerExpansionQueueListener);
        }
    }

    /**
     * Registers this graph with the requester; its requests then arrive at
     * handleHighlightNodeRequest and handlePathHighlightRequest.
     */
    public void addHighlightRequester(@NotNull HighlightRequester requester) {
        requester.addHighlightRequestListener(this);
    }

    /**
     * Stored for later handlers and registered on the current one, if there is one.
     */
    public void addExpansionQueueListener(ExpansionQueueListener listener) {
        this.expansionQueueListeners.add(listener);
        if (this.expansionQueueHandler != null) {
            this.expansionQueueHandler.registerExpansionQueueListener(listener);
        }
    }

    public void removeExpansionQueueListener(ExpansionQueueListener l) {
        this.expansionQueueListeners.remove(l);
        if (this.expansionQueueHandler != null) {
            this.expansionQueueHandler.unregisterExpansionQueueListener(l);
        }
    }

    public void setGlobalInformationHandler(@Nullable GlobalInfoHandler handler) {
        this.globalInfoHandler = handler;
        if (this.globalInfoHandler != null) {
            this.globalInfoListeners.forEach(handler::addGlobalInfoListener);
        }
    }

    public void addGlobalInfoListener(GlobalInfoListener gil) {
        this.globalInfoListeners.add(gil);
        if (this.globalInfoHandler != null) {
            this.globalInfoHandler.addGlobalInfoListener(gil);
        }
    }

    public void removeGlobalInfoListener(GlobalInfoListener gil) {
        this.globalInfoListeners.remove(gil);
        if (this.globalInfoHandler != null) {
            this.globalInfoHandler.removeGlobalInfoListener(gil);
        }
    }

    /**
     * Existing edges are not restyled here; that waits for the next addEdge, removeEdge or a
     * change of setCheaperEdgeMode.
     */
    public void setCheapestEdgeComparator(CheapestEdgeComparator cheapestEdgeComparator) {
        this.cheapestEdgeComparator = cheapestEdgeComparator;
    }

    /**
     * Acts only when the mode really changes: every node's incoming edges are restyled if a
     * comparator is set, then the active layout and each sleeping layout hear the new mode, then
     * listeners are notified.
     */
    public void setCheaperEdgeMode(VisEdge.EdgeType cheaperEdgeMode) {
        if (this.cheaperEdgeMode != cheaperEdgeMode) {
            this.cheaperEdgeMode = cheaperEdgeMode;
            if (cheapestEdgeComparator != null) this.nodes.forEach((nid, node) -> this.redoCheapestEdge(nid));
            switch (cheaperEdgeMode) {
                case FILLED -> {
                    this.layout.onEdgeFilledMode();
                    this.sleepingLayouts.forEach(Layout::onEdgeFilledMode);
                }
                case INVISIBLE -> {
                    this.layout.onEdgeInvisibleMode();
                    this.sleepingLayouts.forEach(Layout::onEdgeInvisibleMode);
                }
                case DASHED -> {
                    this.layout.onEdgeDashedMode();
                    this.sleepingLayouts.forEach(Layout::onEdgeDashedMode);
                }
            }
            this.notifyGraphChanged();
        }
    }

    public void setLogHandler(@Nullable LogHandler logHandler) {
        this.logHandler = logHandler;
    }

    /**
     * Lets outside code trigger the same reactToGraphChange notification that the mutating methods
     * send.
     */
    public void triggerGraphChanged() {
        this.notifyGraphChanged();
    }

}
