/*
 * Lays out graph nodes with a force-directed simulation that runs on its own background thread and
 * hands positions to the graph in steps. Graph events (nodes and edges added, removed, hidden or
 * shown) update the node map and the visible and invisible adjacency lists under nodeEdgeLock,
 * then release simulationSleeper to wake the thread. Each thread iteration copies the nodes and
 * visible edges under the read lock, runs two physics passes on the copies with no lock held, and
 * writes the positions back under the write lock. placeNodes copies positions to the VisNodes,
 * scaled by SCALE, and lets the thread run at most ten more iterations before the next call. Nodes
 * whose forces stay small are put to sleep and skipped. The thread blocks on the semaphore after
 * ten stable passes in a row, while stopped, or with fewer than three nodes.
 */
package visualizer.layouts;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jafama.FastMath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.container.ArrayBoolean;
import util.container.IntArrayMap;
import util.structure.Mint;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class ForceDirectedLayout implements Layout {

    /**
     * Set by starting the JVM with the fdldebug system property; turns on the timing and count
     * output the passes print to standard out.
     */
    public  static final  boolean DEBUG = System.getProperty("fdldebug") != null;

    /**
     * Radius in layout units within which close but unconnected nodes repel; with SCALE 84 that is
     * 1260 in VisNode coordinates.
     */
    public  static final int MAX_REPELLING_DISTANCE           = 15;
    private static final int MAX_REPELLING_DISTANCE_SQUARED   = MAX_REPELLING_DISTANCE * MAX_REPELLING_DISTANCE;
    /**
     * Used twice: in moveAllNodes a pass longer than this many milliseconds lets slow nodes sleep,
     * and the thread passes it to simpleUnsleep as a percentage, so 100 wakes every sleeping node.
     */
    public  static final int MAX_PASS_DURATION_BEFORE_SLEEPING = 100;
    /**
     * Milliseconds the force loop of the latest simplePass took; moveAllNodes of the same pass
     * reads it.
     */
    private              long lastPassDuration                   = 0;
    
    /**
     * Position of one node in layout units (VisNode coordinates divided by SCALE), plus the number
     * of write-backs since its passes were last reset; moveAllNodes lets a node sleep only after
     * more than MIN_PASSES of them.
     */
    public static class DrawnNode {
        private        int           index;
        private        double        x, y;
        private        int          passes;
        /**
         * Number of upcoming set calls that must zero passes instead of taking the given count;
         * raised by delayedReset so that edits made while a pass runs survive that pass's
         * write-back.
         */
        private        int  shouldResetOnNextXSet = 0;

        DrawnNode(int index, double x, double y) {
            this.index = index;
            this.x = x;
            this.y = y;
            this.passes = 0;
        }

        /**
         * Used by copy so the snapshot keeps the pass count; the pending reset count is not
         * carried over and stays on the original node.
         */
        private DrawnNode(int index, double x, double y, int passes) {
            this.index = index;
            this.x = x;
            this.y = y;
            this.passes = passes;
        }

        public DrawnNode copy() {
            return new DrawnNode(index, x, y, passes);
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        int getPasses() {
            return passes;
        }

        /**
         * Sets position and passes if not delayed reset
         * @return whether the node passes count was reset
         */
        public boolean set(double x, double y, int passes) {
            this.x = x;
            this.y = y;
            // Example: after delayedReset(1), the next set stores the position, sets passes to 0,
            // lowers the counter to 0 and returns true, and the caller then marks the node awake;
            // the following set takes passes as given.
            if (shouldResetOnNextXSet > 0) {
                this.passes = 0;
                shouldResetOnNextXSet--;
                return true;
            } else {
                this.passes = passes;
                return false;
            }
        }

        void updateCoords(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Converts VisNode coordinates to layout units, e.g. a VisNode at x=168 gives 2.0.
         */
        void updateCoords(VisNode  node) {
            this.x = (double) node.getX() / SCALE;
            this.y = (double) node.getY() / SCALE;
        }

        void resetPasses() {
            this.passes = 0;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Keeps the larger request, so repeated calls with 1 still leave only one pending reset.
         */
        void delayedReset(int nextXSet) {
            shouldResetOnNextXSet = Math.max(nextXSet, shouldResetOnNextXSet);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DrawnNode{");
            sb.append("index=").append(index);
            sb.append(", x=").append(x);
            sb.append(", y=").append(y);
            sb.append(", passes=").append(passes);
            sb.append('}');
            return sb.toString();
        }
    }

    public class IntPair {
        public int first;
        public int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("IntPair{");
            sb.append("first=").append(first);
            sb.append(", second=").append(second);
            sb.append('}');
            return sb.toString();
        }

        @Override
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IntPair intPair = (IntPair) o;

            if (first != intPair.first) return false;
            return second == intPair.second;
        }

        @Override
        public int hashCode() {
            int result = first;
            result = 31 * result + second;
            return result;
        }
    }

    /**
     * Mutable pair used as a 2D vector: a force sum built up in place in simplePass, or an offset
     * from toCartesian. equals compares with Double.compare, so NaN equals NaN and 0.0 differs
     * from -0.0.
     */
    public class DoublePair {
        public double first;
        public double second;

        public DoublePair(double first, double second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DoublePair{");
            sb.append("first=").append(first);
            sb.append(", second=").append(second);
            sb.append('}');
            return sb.toString();
        }

        @Override
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DoublePair that = (DoublePair) o;

            if (Double.compare(that.first, first) != 0) return false;
            return Double.compare(that.second, second) == 0;
        }

        @Override
        public int hashCode() {
            long temp;
            temp = Double.doubleToLongBits(first);
            int result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(second);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * Node positions the other threads see, keyed by node index and guarded by nodeEdgeLock; the
     * simulation only computes on copies and writes results back.
     */
    private final IntArrayMap<DrawnNode>           nodes                = new IntArrayMap<>();
    /**
     * Graph nodes that placeNodes writes positions to, keyed by the same index.
     */
    private final Map<Integer, VisNode>            visNodes           = new HashMap<>();
    /**
     * Indices of added nodes that got no position yet; they stay out of nodes, and so out of the
     * simulation, until onEdgeAdded connects them to a drawn node.
     */
    private final Set<Integer>                     undrawnNodes         = new HashSet<>();
    /**
     * Per-index flag for nodes the force loops skip; set and cleared by the simulation thread in
     * the passes and in the write-back.
     */
    private final ArrayBoolean                     sleeping           = new ArrayBoolean(false);
    /**
     * Visible edges as adjacency lists in both directions; only these take part in attraction, and
     * they are copied for each run.
     */
    private final IntArrayMap<TIntList>            outgoing             = new IntArrayMap<>();
    private final IntArrayMap<TIntList>            incoming             = new IntArrayMap<>();
    /**
     * Hidden or dashed edges; they exert no force, and onEdgeAdded does not put an edge in the
     * visible lists while it is listed here.
     */
    private final IntArrayMap<TIntList>            outgoingInvisible    = new IntArrayMap<>();
    private final IntArrayMap<TIntList>            incomingInvisible    = new IntArrayMap<>();
    /**
     * Indices placeNodes must not overwrite while the user drags them; setCurrentlyDragging
     * replaces the whole set.
     */
    private TIntSet                            currentlyDraggedNodes= new TIntHashSet();
    private final VisGraph                         graph;

    /**
     * A new node is placed nextInt(MAX_INIT - MIN_INIT) + MIN_INIT units from its anchor, which
     * with these values is 1 or 2 layout units.
     */
    private static final int              MAX_INIT = 3;
    private static final int              MIN_INIT = 1;
    /**
     * Write-backs a node must have had since its last reset before moveAllNodes may put it to
     * sleep.
     */
    private static final int              MIN_PASSES = 20;

    /**
     * A step of force times 0.1 above this wakes the node and its neighbours, so any force
     * magnitude above 0.5 wakes them.
     */
    private static final double           WAKE_UP_FORCE = 0.05;
    /**
     * Base force limit for a stable pass; moveAllNodes raises it by a tenth for each stable pass
     * in a row.
     */
    private static final double           STABLE_LIMIT = 0.01;
    /**
     * Cap on loop iterations the thread runs between two placeNodes calls; each iteration runs two
     * passes.
     */
    private static final int              MAX_PHYSICS_PASSES_PER_ANIMATION_UPDATE = 10;


    /**
     * Seeded from the clock, so placements differ between runs; the sleeper generator takes its
     * seed from this one.
     */
    private final Random                          initRandomiser = new Random( System.currentTimeMillis());
    private final Random                        sleeperRandomiser = new Random( initRandomiser.nextInt());

    /**
     * Factor between layout units and VisNode coordinates, 84.
     */
    public static final int SCALE                  = 6*14;

    private       ReadWriteLock   nodeEdgeLock         = new ReentrantReadWriteLock();
    /**
     * Stable passes in a row. Values 1 to 9 make the thread wake every sleeper before the next
     * run; 10 or more make it wait on simulationSleeper. Any unstable pass sets it to 0.
     */
    private       int             internalSignalSleep = 0;
    /**
     * Set by stop and cleared by start; while set, the thread waits and skips runs.
     */
    private       boolean         externalSignalSleep = false;
    private       boolean             threadHasStarted = false;
    private       boolean               signalShutDown = false;
    /**
     * Asks the thread to clear all sleep flags and restart the full-grid cycle at the end of its
     * current iteration.
     */
    private       boolean         signalNodeRevalidation = false;
    /**
     * Starts with no permits; every graph event, start and revalidatePositions releases one so a
     * waiting thread wakes.
     */
    private Semaphore             simulationSleeper    = new Semaphore(0);
    private Thread        simulatingThread     = null;
    /**
     * When false, new nodes take their VisNode position instead of one near their neighbours.
     */
    private boolean                 isSelected     = true;
    /**
     * Set when positions changed; placeNodes copies them out only then, and clears it.
     */
    private boolean                 isDirty        = false;

    /**
     * Loop iterations since the last placeNodes, guarded by nodePlacementLock; the thread waits on
     * nodesPlaced once this reaches MAX_PHYSICS_PASSES_PER_ANIMATION_UPDATE.
     */
    private       int  passesSinceNodesPlaced = 0;
    private final ReentrantLock     nodePlacementLock  = new ReentrantLock();
    private final Condition         nodesPlaced = nodePlacementLock.newCondition();

    public ForceDirectedLayout(VisGraph graph) {
        this.graph = graph;
        simulatingThread = new Thread( () -> {
            // Set once a wait was caused by stop, so the sleep flags are cleared when the
            // simulation starts again.
            boolean emptySleepers = false;
            while (!signalShutDown) {
                // acquire read lock
                nodeEdgeLock.readLock().lock();
                // Read under the lock because the event methods change nodes from other threads;
                // the upper bound plus one serves as the node count.
                int nodeCount = nodes.getUpperBound()+1;
                nodeEdgeLock.readLock().unlock();
                // wait until the placed nodes have been read often enough
                nodePlacementLock.lock();
                try {
                    // The loop repeats the check after each wake-up; placeNodes sets the count to
                    // 0 and signals.
                    while (passesSinceNodesPlaced >= MAX_PHYSICS_PASSES_PER_ANIMATION_UPDATE) {
                        nodesPlaced.await();
                    }
                    passesSinceNodesPlaced++;
                } catch (InterruptedException ignored) {}
                finally { nodePlacementLock.unlock(); }
                // During a stable streak of 1 to 9 passes, every sleeper is woken (100 percent,
                // forced) and simplePasses goes to 0, so the next pass rebuilds the close lists
                // over the whole grid. This gives each node one more check before the thread may
                // wait.
                if (internalSignalSleep > 0 && internalSignalSleep < 10) {
                    nodeEdgeLock.writeLock().lock();
                    simpleUnsleep(nodes, MAX_PASS_DURATION_BEFORE_SLEEPING,true);
                        simplePasses = 0;
                    nodeEdgeLock.writeLock().unlock();
                }
                // wait for signal
                if(internalSignalSleep >= 10 || externalSignalSleep || nodeCount < 3) {
                    emptySleepers |= externalSignalSleep;
                    // A permit released since the last wake-up ends the wait at once; the others
                    // are then discarded, as one more run sees all their changes.
                    try {
                        simulationSleeper.acquire();
                        simulationSleeper.drainPermits();
                        // Restarts the streak, so after waking the thread runs until ten more
                        // stable passes pile up.
                        internalSignalSleep = 0;
                    } catch (InterruptedException ignored) {}
                    // the node count may have changed while waiting
                    nodeEdgeLock.readLock().lock();
                    nodeCount = nodes.getUpperBound()+1;
                    nodeEdgeLock.readLock().unlock();
                    // clear the sleepers only if the simulation was stopped externally
                    if (!externalSignalSleep && emptySleepers) {
                        sleeping.clear();
                            simplePasses = 0;
                        emptySleepers = false;
                    }
                }
                // simulation run
                if (nodeCount > 2 && !externalSignalSleep) {
                    // acquire read lock
                    nodeEdgeLock.readLock().lock();
                    // Working on private copies lets the event methods change the graph during the
                    // two passes, which hold no lock.
                    IntArrayMap<DrawnNode>  updatedNodes = copyNodes();
                    IntArrayMap<TIntList>  visibleOut = copyOutgoing();
                    IntArrayMap<TIntList>  visibleIn  = copyIncoming();
                    // release read lock
                    nodeEdgeLock.readLock().unlock();

                    // Two passes per iteration; each may change internalSignalSleep and the sleep
                    // flags.
                    simplePass(updatedNodes, visibleOut, visibleIn);
                    simplePass(updatedNodes, visibleOut, visibleIn);

                    // now acquire the write lock to move the changes over
                    nodeEdgeLock.writeLock().lock();
                    // Positions from the copies replace the current ones, while edges and pending
                    // resets added meanwhile are kept.
                    removeFromSleepersAndWriteBack(updatedNodes);
                    // Positions are marked for placeNodes only when the last pass was not stable.
                    if (internalSignalSleep == 0) isDirty        = true;
                    // release the write lock
                    nodeEdgeLock.writeLock().unlock();
                }
                // Handled at the end of the iteration, after any wait and run, so the next run
                // starts with every node awake and a full grid rebuild.
                if (signalNodeRevalidation) {
                    sleeping.clear();
                    simplePasses = 0;
                    signalNodeRevalidation = false;
                }
            }});
        // Nothing sets signalShutDown, so the thread must not keep the program alive once its
        // windows are closed.
        simulatingThread.setDaemon(true);
    }

    @NotNull
    private IntArrayMap<DrawnNode> copyNodes() {
        // Each DrawnNode is copied, so the passes never change the shared node objects.
        IntArrayMap<DrawnNode>  updatedNodes = new IntArrayMap<>(nodes.getUpperBound() + 1);
        nodes.forEachIndex((nodeID,  node) -> updatedNodes.put(nodeID,node.copy()));
        return updatedNodes;
    }
    @NotNull
    private IntArrayMap<TIntList> copyOutgoing() {
        IntArrayMap<TIntList>  outCopy = new IntArrayMap<>(outgoing.getAllocsize());
        // Each neighbour list is copied into a new TIntArrayList, so later edge events cannot
        // change a running pass.
        outgoing.forEachIndex((index, neighbors) -> outCopy.put(index,new TIntArrayList(neighbors)));
        return outCopy;
    }
    @NotNull
    private IntArrayMap<TIntList> copyIncoming() {
        IntArrayMap<TIntList>  inCopy  = new IntArrayMap<>(incoming.getAllocsize());
        incoming.forEachIndex((index, neighbors) -> inCopy.put(index,new TIntArrayList(neighbors)));
        return inCopy;
    }

    /**
     * Runs under the write lock. Each copied node that still exists gets the new position and
     * passes+1, unless a pending delayed reset zeroes its passes and marks it awake instead. For
     * an index removed meanwhile, only its sleep flag is cleared.
     */
    private void removeFromSleepersAndWriteBack(IntArrayMap<DrawnNode> updatedNodes) {
        updatedNodes.forEachIndex((nodeID, d) -> {
            // only update nodes that still exist in the main set
            if (nodes.containsKey(nodeID)) {
                DrawnNode drawnNode  = nodes.getOrComplain(nodeID);
                if (drawnNode.set(d.getX(), d.getY(), d.getPasses() + 1)) {
                    sleeping.put2(nodeID, false);
                }
            } else {
                sleeping.put2(nodeID, false);
            }
        });
    }

    /**
     * Resets passes of the node and of its visible neighbours in the working copy, and clears the
     * neighbours' sleep flags; the node itself is already awake because it is being moved.
     * Neighbours absent from the copy are skipped.
     */
    private void wakeNodeAndNeighbors(int nodeID, IntArrayMap<DrawnNode> nodes, IntArrayMap<TIntList> visibleOutgoing, IntArrayMap<TIntList> visibleIncoming) {
        // reset node passes
        nodes.getOrComplain(nodeID).resetPasses();
        // wake out neighbors
        TIntList   neighborsOut = visibleOutgoing.get(nodeID);
        if (neighborsOut != null) {
            for (int i = 0, neighborsOutSize = neighborsOut.size(); i < neighborsOutSize; i++) {
                int neighbor = neighborsOut.get(i);
                if (nodes.containsKey(neighbor)) {
                    nodes.getOrComplain(neighbor).resetPasses();
                    sleeping.put2(neighbor, false);
                }
            }
        }
        // wake in neighbors
        TIntList   neighborsIn = visibleIncoming.get(nodeID);
        if (neighborsIn != null) {
            for (int i = 0, neighborsInSize = neighborsIn.size(); i < neighborsInSize; i++) {
                int neighbor = neighborsIn.get(i);
                if (nodes.containsKey(neighbor)) {
                    nodes.getOrComplain(neighbor).resetPasses();
                    sleeping.put2(neighbor, false);
                }
            }
        }
    }

    /**
     * Wakes p percent of the sleeping nodes at random, if forced or if most nodes are sleeping
     */
    private void simpleUnsleep(IntArrayMap<DrawnNode> nodes, int p, boolean forced) {
        DrawnNode   drawnNode;
        int markedAsSleeping = sleeping.count();
         // Example: with 50 nodes and 40 asleep, 40 exceeds 37.5, so the call wakes max(1,
         // 1*40/100) = 1 node; with 30 asleep an unforced call does nothing.
         if (forced || markedAsSleeping > (nodes.getUpperBound() + 1) * 0.75) {

            int toWake    = Math.max(1, (p * markedAsSleeping) / 100);
            int awakened = 0;

            while (awakened < toWake && markedAsSleeping > 0) {
                // Probes random indices up to the highest flag index. The loop ends once toWake
                // present nodes woke or its own count of sleepers reaches zero. Flags of indices
                // missing from nodes are cleared without counting toward toWake.
                int index = sleeperRandomiser.nextInt(sleeping.maxindex() + 1);
                if (sleeping.get(index)) {
                    drawnNode = nodes.get(index);
                    if (drawnNode == null) {
                        sleeping.put2(index, false);
                        markedAsSleeping--;
                        continue;
                    }
                    awakened++;
                    sleeping.put2(index, false);
                    markedAsSleeping--;
                }
            }
        }
    }

    /**
     * Unforced form used after an unstable pass: wakes 1 percent of sleepers, at least one, and
     * only when over three quarters of the nodes sleep.
     */
    private void simpleUnsleep(IntArrayMap<DrawnNode> nodes) {
        simpleUnsleep(nodes,1,false);
    }


    /**
     * Turns a length and an angle in radians into an x, y offset.
     */
    private DoublePair toCartesian(double length, double angle) {
        double x = Math.cos(angle) * length;
        double y = Math.sin(angle) * length;
        return new DoublePair(x,y);
    }

    /**
     * Per-node list of nodes closer than sqrt(380), about 19.5 units, that are not visible
     * neighbours. It is rebuilt every 16th pass, extended between rebuilds, and used only on the
     * simulation thread.
     */
    private final IntArrayMap<TIntArrayList> closeButDisconnected = new IntArrayMap<>(1000);
    /**
     * Passes since the last reset. Pass numbers divisible by 16, including 0, do the full grid
     * rebuild, so setting this to 0 forces a rebuild on the next pass.
     */
    private int simplePasses  = 0;

    private void simplePass(IntArrayMap<DrawnNode> nodes, IntArrayMap<TIntList> visibleOutgoing, IntArrayMap<TIntList> visibleIncoming) {
        // Force per awake node from this pass; nodes without an entry are not moved.
        IntArrayMap<DoublePair>            forces = new IntArrayMap<>(nodes.getUpperBound() +1);
        long start = System.currentTimeMillis();
        if (simplePasses%16 == 0) {
            updateAllGrid(nodes, visibleOutgoing, visibleIncoming, start);
        } else {
            updateSome(nodes, visibleOutgoing, visibleIncoming, start);
        }
        simplePasses++;


        start = System.currentTimeMillis();

        Mint  iterated = new Mint(0);
        // Only awake nodes are summed, but their partners are read whether asleep or not. The
        // asserts rely on onNodeAdded having created lists for every node.
        nodes.forEachIndex((nodeID, node) -> {
            if (!sleeping.get(nodeID)) {
                iterated.inc();
                double nodeX  = node.getX();
                double nodeY = node.getY();
                TIntList myOutgoing = visibleOutgoing.get(nodeID);
                TIntList myIncoming = visibleIncoming.get(nodeID);
                assert myOutgoing != null;
                assert myIncoming != null;
                DoublePair   forceSum = new DoublePair(0,0);

                // Null for a node that neither updateAllGrid nor updateSome has given a list yet.
                TIntList close = closeButDisconnected.get(nodeID);
                if (close != null)
                    handleClose(nodes, nodeX, nodeY, forceSum, close);
                // An edge from a to b counts once for a through outgoing and once for b through
                // incoming, so each end feels it once; edges in both directions double the pull.
                handleNeighbors(nodes, nodeX, nodeY, forceSum, myOutgoing);
                handleNeighbors(nodes, nodeX, nodeY, forceSum, myIncoming);

                forces.put(nodeID,forceSum);
            }
        });
        long end = System.currentTimeMillis();
        lastPassDuration = end-start;

        if (DEBUG) {
            int  nodecount = nodes.getUpperBound() + 1;
            System.out.print("," + lastPassDuration);
            if (simplePasses%64 == 0)
                System.out.println(" -- sl="+sleeping.count()+"/"+nodecount+"");
        }
        start = end;
        // move loop
        boolean  isStable = moveAllNodes(nodes, visibleOutgoing, visibleIncoming, forces);
        end = System.currentTimeMillis();
        if (DEBUG)
            System.out.print("," + (end-start));
        // A stable pass extends the streak that lets the thread sleep; an unstable one may wake a
        // random sleeper and ends the streak.
        if (isStable) {
            internalSignalSleep++;
        }
        else {
            simpleUnsleep(nodes);
            internalSignalSleep = 0;
        }
    }

    /**
     * Pushes away from each listed node closer than MAX_REPELLING_DISTANCE with magnitude 1/d².
     * Example: a node 3 units to the right gives dist2 9 and a push of 1/9 to the left. The
     * squared distance is at least 1, so coincident nodes give a finite value, and with zero
     * deltas the direction terms are 0. Listed nodes between 15 and about 19.5 units away exert
     * nothing.
     */
    private void handleClose(IntArrayMap<DrawnNode> nodes, double nodeX, double nodeY, DoublePair forceSum, @NotNull TIntList close) {
        DrawnNode                             otherNode;
        int closeSize = close.size();
        for (int i = 0; i < closeSize; ++i) {
            int otherID = close.get(i);
            otherNode  = nodes.get(otherID);
            if (otherNode != null) {
                double  xdelta     = otherNode.getX() - nodeX;
                double  ydelta     = otherNode.getY() - nodeY;
                double dist2 = FastMath.max(1,xdelta * xdelta + ydelta * ydelta);
                if (dist2 < MAX_REPELLING_DISTANCE_SQUARED) {
                    double repelMag = 1 / dist2;
                    // REPEL >>>
                    double distance = FastMath.sqrtQuick(dist2);
                    double cos = xdelta / distance;
                    double sin = ydelta / distance;
                    forceSum.first -= cos * repelMag;
                    forceSum.second -= sin * repelMag;
                    // <<< REPEL
                }
            }
        }
    }

    /**
     * Pulls toward each visible neighbour with sqrt(d) and pushes away with 1/d²; the two cancel
     * at d = 1. Example: at d = 4, attraction 2 minus repulsion 1/16 gives 1.9375 toward the
     * neighbour. Closer than 1 unit, the clamp makes the distance 1 and the net force 0.
     */
    private void handleNeighbors(IntArrayMap<DrawnNode> nodes, double nodeX, double nodeY, DoublePair forceSum, TIntList neighbors) {
        DrawnNode                             otherNode;

        int neighborSize = neighbors.size();
        for (int i = 0; i < neighborSize; ++i) {
            int otherID = neighbors.get(i);
            otherNode  = nodes.get(otherID);
            if (otherNode != null) {
                double  xdelta     = otherNode.getX() - nodeX;
                double  ydelta     = otherNode.getY() - nodeY;
                double dist2 = FastMath.max(1,xdelta * xdelta + ydelta * ydelta);
                // Adjacent, will exert a force
                // >>> ATTRACT_REPEL
                double repelMag = 1 / dist2;
                // sqrtQuick is the approximate root from jafama; the attraction uses the regular
                // FastMath.sqrt.
                double distance = FastMath.sqrtQuick(dist2);
                double cos = xdelta / distance;
                double sin = ydelta / distance;
                double attractMag = 1. * FastMath.sqrt(distance / 1.);
                double sumMag = (attractMag - repelMag);
                forceSum.first += cos * sumMag;
                forceSum.second += sin * sumMag;
                // <<< ATTRACT_REPEL
            }
        }
    }

    /**
     * Counts full rebuilds; used only to break debug output lines.
     */
    private int fullupdates = 0;

    /**
     * Rebuilds the close list of every awake node by bucketing all nodes into square cells and
     * comparing each awake node only with the nodes in its own cell and the eight around it, then
     * dropping visible neighbours.
     */
    private void updateAllGrid(IntArrayMap<DrawnNode> nodes, IntArrayMap<TIntList> visibleOutgoing, IntArrayMap<TIntList> visibleIncoming, long start) {
        // Empties each list but keeps it, so afterwards every node that had a list still has one,
        // and updateSome skips it.
        closeButDisconnected.forEach(TIntArrayList::resetQuick);
        if (nodes.isEmpty()) return;

        IntArrayMap<IntArrayMap<List<DrawnNode>>>   grid = new IntArrayMap<>();

        // sort the nodes into grid cells whose side is the close distance
        int d2limit = 380;

        // Offsetting by the minimum keeps every cell index at zero or above, which checkCell
        // relies on when it rejects negative indices.
        double   minx=Double.POSITIVE_INFINITY, miny=Double.POSITIVE_INFINITY;

        int stop = nodes.getUpperBound();
        for (int i = 0; i <= stop; i++) {
            DrawnNode node  = nodes.get(i);
            if (node != null) {
                if (node.x < minx) minx = node.x;
                if (node.y < miny) miny = node.y;
            }
        }

        // The cell side is sqrt(380), about 19.49, equal to the close distance, so any node in
        // range of another lies in its cell or one of the eight around it. Example: with minx -10,
        // x = 30 gives column (30+10)/19.49 = 2.
        double d1limit = Math.sqrt(d2limit);
        double mx = minx; double my = miny;

        // Two-level map from column, then row, to the nodes in that cell. All nodes go in,
        // sleeping or not, so awake nodes still see sleeping ones.
        nodes.forEach(node -> grid
                        .getOrComputeAndPut((int) ((node.x - mx) / d1limit), IntArrayMap::new)
                        .getOrComputeAndPut((int) ((node.y - my) / d1limit), ArrayList::new)
                        .add(node));

        Mint                                  iterated = new Mint(0);
        Mint                           added  = new Mint(0);
        Mint                           numclose = new Mint(0);

        grid.forEachIndex((xg,ymap) ->
            ymap.forEachIndex((yg, cellnodes) ->
                cellnodes.forEach(node -> {
                    int nodeID = node.index;
                    // Only awake nodes get fresh lists; a sleeping node keeps the emptied list
                    // from above.
                    if (!sleeping.get(nodeID)) {
                        iterated.inc();
                        double nodeX = node.getX();
                        double nodeY = node.getY();
                        TIntList close = closeButDisconnected.getOrComputeAndPut(nodeID, TIntArrayList::new);
                        // fill up the list with close nodes from this and the neighboring cells
                        added.add(checkCell(grid, xg - 1, yg - 1, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg - 1, yg, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg - 1, yg + 1, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg, yg - 1, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg, yg, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg, yg + 1, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg + 1, yg - 1, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg + 1, yg, d2limit, nodeID, nodeX, nodeY, close));
                        added.add(checkCell(grid, xg + 1, yg + 1, d2limit, nodeID, nodeX, nodeY, close));
                        // connected nodes are not disconnected
                        TIntList myOutgoing = visibleOutgoing.get(nodeID);
                        assert myOutgoing != null;
                        // checkCell added every nearby node, linked or not; removing visible
                        // neighbours of either direction leaves only unconnected ones and keeps
                        // the added count in step.
                        removeAll(close, myOutgoing, added);
                        TIntList myIncoming = visibleIncoming.get(nodeID);
                        assert myIncoming != null;
                        removeAll(close, myIncoming, added);
                        numclose.add(close.size());
                    }
                }))
            );
        if (DEBUG)
            System.out.print("g"+grid.getUpperBound()+" ");
        fullupdates++;
        if (DEBUG) if (fullupdates%64 == 0)
            System.out.println();
        long end = System.currentTimeMillis();
        if (DEBUG) {
            System.out.println();
            System.out.print(iterated+" * "+nodes.count()+" added "+added+" => "+(end-start));
            System.out.print(", "+numclose+" close, "+numclose.value()/iterated.value()+" avg");
        }
    }

    /**
     * Removes from close the first occurrence of each id found in the second list and lowers added
     * to match; it is called with both outgoing and incoming lists.
     */
    private void removeAll(TIntList close, TIntList myOutgoing, Mint added) {
        for (int i = 0; i < myOutgoing.size(); i++) {
            int id = myOutgoing.get(i);
            if (close.contains(id)) {
                close.remove(id);
                added.dec();
            }
        }
    }

    /**
     * Appends to close every node of cell (xg, yg) that is strictly closer than sqrt(limit),
     * except the node itself, and returns how many. Negative, missing or empty cells add nothing.
     */
    private int checkCell(IntArrayMap<IntArrayMap<List<DrawnNode>>> grid, int xg, int yg, int limit, int nodeID, double nodeX, double nodeY, TIntList close) {
        if (xg < 0 || yg < 0) return 0;

        IntArrayMap<List<DrawnNode>>  ymap = grid.get(xg);
        if (ymap == null) return 0;

        List<DrawnNode> cellnodes  = ymap.get(yg);
        if (cellnodes == null) return 0;

        int added = 0;
        int cellnodesSize = cellnodes.size();
        for (int i = 0; i < cellnodesSize; ++i) {
            DrawnNode otherNode   = cellnodes.get(i);
            int       otherID = otherNode.index;
            final double xdelta = otherNode.getX() - nodeX;
            final double ydelta = otherNode.getY() - nodeY;
            final double dist2  = xdelta * xdelta + ydelta * ydelta;
            if (dist2 < limit && nodeID != otherID) {
                added++;
                close.add(otherID);
            }
        }
        return added;
    }

    /**
     * Builds close lists only for awake nodes that never had one, such as nodes added since the
     * last rebuild. Each such node is compared with every node, leaving out visible neighbours in
     * either direction, so the cost grows with the node count for each node handled.
     */
    private void updateSome(IntArrayMap<DrawnNode> nodes, IntArrayMap<TIntList> visibleOutgoing, IntArrayMap<TIntList> visibleIncoming, long start) {
        // find additional close but unconnected pairs
        int[]      iterated = {0};
        int[]      added    = {0};
        int limit    = 380;

        // Uses the same limit of 380 as the grid rebuild, so lists built here match a full
        // rebuild.
        nodes.forEachIndex((nodeID, node) -> {
            if (!sleeping.get(nodeID) && closeButDisconnected.get(nodeID) == null) {
                iterated[0]++;
                double nodeX = node.getX();
                double nodeY = node.getY();
                TIntList   myOutgoing = visibleOutgoing.get(nodeID);
                TIntList   myIncoming = visibleIncoming.get(nodeID);
                assert myOutgoing != null;
                assert myIncoming != null;
                TIntList   close = closeButDisconnected.getOrComputeAndPut(nodeID, TIntArrayList::new);
                nodes.forEachIndex((otherID, otherNode) -> {
                    if (nodeID != otherID) {
                        final double xdelta = otherNode.getX() - nodeX;
                        final double ydelta = otherNode.getY() - nodeY;
                        final double dist2 = xdelta * xdelta + ydelta * ydelta;
                        if (dist2 < limit && !myOutgoing.contains(otherID) && !myIncoming.contains(otherID)) {
                            added[0]++;
                            close.add(otherID);
                        }
                    }
                });
            }
        });
        long end = System.currentTimeMillis();
        if (DEBUG) System.out.print("; +"+added[0]+"=>"+(end-start));
    }

    /**
     * Moves each node with a force entry and returns whether every force stayed within the limit.
     * It also wakes the neighbours of strongly pushed nodes and puts quiet nodes to sleep.
     */
    private boolean moveAllNodes(IntArrayMap<DrawnNode> nodes, IntArrayMap<TIntList>  visibleOutgoing, IntArrayMap<TIntList>  visibleIncoming, IntArrayMap<DoublePair> forces) {
        boolean[] isStable  = { true };
        // the limit grows with the number of stable passes in a row
        double stabilityLimit = STABLE_LIMIT + internalSignalSleep / 10.;
         // Example of the limit: after 5 stable passes in a row it is 0.01 + 0.5 = 0.51.
         forces.forEachIndex((nodeID, force) -> {
             DrawnNode  node = nodes.get(nodeID);
             double forceX   = force.first;
             double forceY   = force.second;
            double forceMag = FastMath.sqrt(forceX * forceX + forceY * forceY);

            if (node != null) {
                // Each node moves a tenth of its force; a force of (3, 4) moves it by (0.3, 0.4).
                double x = forceX * 0.1;
                double y = forceY * 0.1;
                node.updateCoords(node.getX() + x, node.getY() + y);

                double forceScaled = forceMag*0.1;
                // A scaled force over 0.05 gives the node and its visible neighbours passes 0, so
                // none of them may sleep until their passes exceed MIN_PASSES again.
                if (forceScaled > WAKE_UP_FORCE) {
                    wakeNodeAndNeighbors(nodeID, nodes, visibleOutgoing, visibleIncoming);
                }
            }
            // if something still moves far we have no stability
            if (forceMag > stabilityLimit) {
                isStable[0] = false;
            }
            // put the node to sleep if it moves slowly or passes take too long, after enough passes
            else {
                // A node sleeps only when its force is at most the limit, and either the pass was
                // slow or the force is under a tenth of the limit, and it has more than MIN_PASSES
                // write-backs. Example: with limit 0.01, a force of 0.0005 on a node with 25
                // passes puts it to sleep.
                if ( (lastPassDuration > MAX_PASS_DURATION_BEFORE_SLEEPING || forceMag < stabilityLimit / 10.) && nodes.getOrComplain(nodeID).passes > MIN_PASSES) {
                    sleeping.put2(nodeID, true);
                }
            }
        });
        return isStable[0];
    }

    /**
     * Copies positions to the graph when the thread marked them dirty and returns whether it did.
     * Either way it sets passesSinceNodesPlaced to 0 and signals, letting the thread run up to ten
     * more iterations.
     */
    @Override
    public boolean placeNodes() {
        // first decide if new nodes shall be placed down
        nodeEdgeLock.readLock().lock();
        // The flag is read under the read lock, because the thread writes it under the write lock.
        boolean isDirty = this.isDirty;
        nodeEdgeLock.readLock().unlock();
        if (isDirty) {
            nodeEdgeLock.writeLock().lock();
            nodes.forEachIndex((nodeID, node) -> {
                if (!currentlyDraggedNodes.contains(nodeID)) {
                    double x = node.getX();
                    double y = node.getY();
                    // Positions are scaled by SCALE and cut to int, e.g. x 1.5 becomes 126.
                    // Dragged nodes keep the position the user gives them.
                    visNodes.get(nodeID).setPosition((int) (x*SCALE), (int) (y*SCALE));
                }
            });
            this.isDirty = false;
            nodeEdgeLock.writeLock().unlock();
            // signal the simulating thread that the next read can happen
            nodePlacementLock.lock();
            try {
                passesSinceNodesPlaced = 0;
                nodesPlaced.signal();}
            finally { nodePlacementLock.unlock();}
            return true;
        } else { // signal the simulating thread even if nothing changed
            nodePlacementLock.lock();
            try { passesSinceNodesPlaced = 0; nodesPlaced.signal();}
            finally {nodePlacementLock.unlock();}
        }
        return false;
    }

    @Override
    public void rotate() {
    }

    @Override
    public boolean canRotate() {
        return false;
    }


    @Override
    public void start() {
        // The thread is started on the first call only; every call clears the stop flag and
        // releases a permit so a waiting thread runs again.
        if (!threadHasStarted) {
            simulatingThread.start();
            threadHasStarted = true;
        }
        externalSignalSleep = false;
        simulationSleeper.release();
    }

    @Override
    public void stop() {
        // Only sets the flag; the thread sees it at its next check and then waits on the semaphore
        // until start.
        externalSignalSleep = true;
    }

    @Override
    public void onNodeAdded(VisNode node) {
        nodeEdgeLock.writeLock().lock();
        int index = node.getIndex();
        // A node already placed is ignored; the lock must be released on this early return.
        if (nodes.containsKey(index)) {
            nodeEdgeLock.writeLock().unlock();
            return;
        }
        visNodes.put(index,node);
        // Lists are created for every added node, drawn or not, because the edge events and passes
        // look them up and expect them to exist.
        outgoing.put(index, new TIntArrayList(4));
        incoming.put(index, new TIntArrayList(1));
        outgoingInvisible.put(index,new TIntArrayList(2));
        incomingInvisible.put(index,new TIntArrayList(2));
        // place the node near its drawn neighbors
        if (nodes.count() == 0) { // place first at the origin
            nodes.put(index, new DrawnNode(index, 0, 0));
        }
        else {
            if (!isSelected) {
                // if not displaying take node position
                nodes.put(index, new DrawnNode(index, (double) node.getX() / SCALE, (double) node.getY() / SCALE));
            } else {
                double x = 0, y = 0;
                int count = 0; boolean found = false;

                // These lists were created empty just above, so no neighbour is found here. A node
                // added while selected, other than the first, therefore goes to undrawnNodes until
                // an edge ties it to a drawn node.
                TIntList neighbors = outgoing.getOrComplain(index);
                int neighborsSize = neighbors.size();
                for (int i = 0; i < neighborsSize; i++) {
                    int n = neighbors.get(i);
                    if (nodes.containsKey(n)) {
                        found = true;
                        DrawnNode  oldNode = nodes.getOrComplain(n);
                        x += oldNode.getX();
                        y += oldNode.getY();
                        count++;
                    }
                }
                neighbors = incoming.getOrComplain(index);
                for (int i = 0, neighborsSize1 = neighbors.size(); i < neighborsSize1; i++) {
                    int n = neighbors.get(i);
                    if (nodes.containsKey(index)) {
                        found = true;
                        DrawnNode  oldNode = nodes.getOrComplain(n);
                        x += oldNode.getX();
                        y += oldNode.getY();
                        count++;
                    }
                }
                if (found) {
                    DoublePair randomDiff = toCartesian((initRandomiser.nextInt(MAX_INIT - MIN_INIT) + MIN_INIT),
                            initRandomiser.nextFloat() * Math.PI);
                    nodes.put(index, new DrawnNode(index, x / count + randomDiff.first, y / count + randomDiff.second));
                } else {
                    undrawnNodes.add(index);
                }
            }
        }
        // Set even when the node was only parked as undrawn.
        isDirty = true;
        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    @Override
    public void onEdgeAdded(VisEdge edge) {
        nodeEdgeLock.writeLock().lock();
        int to   = edge.getTo().getIndex();
        int from = edge.getFrom().getIndex();
        // An edge already hidden or dashed stays out of the visible lists. Both ends must have
        // been added first, since their lists are looked up.
        if (!outgoingInvisible.getOrComplain(from).contains(to)) {
            outgoing.getOrComplain(from).add(to);
            incoming.getOrComplain(to).add(from);
        }
        // place undrawn nodes next to the drawn other end of the new edge
        List<Integer>  toRemove = new ArrayList<>();
        // Only an undrawn node at one end of this edge, with the other end drawn, is placed: 1 or
        // 2 units from that end in a random direction, or at its graph position when the layout is
        // not selected. Removal from the set waits until after forEach, because changing a HashSet
        // while iterating it throws.
        undrawnNodes.forEach(node -> {
            if (from == node && nodes.containsKey(to)) {
                if (!isSelected) {
                    nodes.put(node, new DrawnNode(node, ((double) graph.getNode(Integer.toString(node)).getX()) / SCALE,
                            ((double) graph.getNode(Integer.toString(node)).getY()) / SCALE));
                } else {
                    DrawnNode  other = nodes.getOrComplain(to);
                    DoublePair randomDiff = toCartesian((initRandomiser.nextInt(MAX_INIT - MIN_INIT) + MIN_INIT),
                            initRandomiser.nextFloat() * Math.PI * 2);
                    nodes.put(node, new DrawnNode(node, other.getX() + randomDiff.first, other.getY() + randomDiff.second));
                }
                isDirty = true;
                toRemove.add(node);
            } else if (to == node && nodes.containsKey(from)) {
                if (!isSelected) {
                    nodes.put(node, new DrawnNode(node, ((double) graph.getNode(Integer.toString(node)).getX()) / SCALE,
                            ((double) graph.getNode(Integer.toString(node)).getY()) / SCALE));
                } else {
                    DrawnNode  other = nodes.getOrComplain(from);
                    DoublePair randomDiff = toCartesian((initRandomiser.nextInt(MAX_INIT - MIN_INIT) + MIN_INIT),
                            initRandomiser.nextFloat() * Math.PI * 2);
                    nodes.put(node, new DrawnNode(node, other.getX() + randomDiff.first, other.getY() + randomDiff.second));
                }
                isDirty = true;
                toRemove.add(node);
            }
        });
        undrawnNodes.removeAll(toRemove);
        // Both drawn ends reset and wake on the next write-back so the new edge force takes effect.
        if (nodes.containsKey(to)) nodes.getOrComplain(to).delayedReset(1);
        if (nodes.containsKey(from)) nodes.getOrComplain(from).delayedReset(1);

        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    @Override
    public void onNodeRemoved(VisNode node) {
        // Drops the node and its VisNode but leaves its lists and any ids of it in neighbours'
        // lists; the passes and externallyMoved skip ids missing from nodes. With no node left,
        // the thread is asked to clear the sleep flags.
        nodeEdgeLock.writeLock().lock();
        int id = node.getIndex();
        nodes.remove(id);
        visNodes.remove(id);
        if (nodes.isEmpty()) {
            signalNodeRevalidation = true;
        }
        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    @Override
    public void onEdgeRemoved(VisEdge edge) {
        nodeEdgeLock.writeLock().lock();
        int from = edge.getFrom().getIndex();
        int to   = edge.getTo().getIndex();
        // Removes one occurrence from the visible lists or, when the edge was not visible, from
        // the invisible lists.
        if ( outgoing.getOrComplain(from).remove(to)) {
            incoming.getOrComplain(to).remove(from);
        } else {
            outgoingInvisible.getOrComplain(from).remove(to);
            incomingInvisible.getOrComplain(to).remove(from);
        }
        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    @Override
    public void onEdgeInvisible(VisEdge edge) {
        // Takes the edge out of the force calculation. The invisible lists get no duplicates, so a
        // second call changes nothing.
        nodeEdgeLock.writeLock().lock();
        int from = edge.getFrom().getIndex();
        int to   = edge.getTo().getIndex();

        outgoing.getOrComplain(from).remove(to);
        incoming.getOrComplain(to).remove(from);
        // add the edge to the invisible lists if not already there
        TIntList invisFrom = outgoingInvisible.getOrComplain(from);
        if (!invisFrom.contains(to)) {
            invisFrom.add(to);
        }
        TIntList invisTo = incomingInvisible.getOrComplain(to);
        if (!invisTo.contains(from)) {
            invisTo.add(from);
        }
        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    @Override
    public void onEdgeDashed(VisEdge edge) {
        // Dashed edges are treated like hidden ones and exert no force.
        onEdgeInvisible(edge);
    }

    @Override
    public void onEdgeFilled(VisEdge edge) {
        // Moves the edge back to the visible lists and schedules a reset of both drawn ends so
        // they wake on the next write-back. The visible add does not check for an existing entry.
        nodeEdgeLock.writeLock().lock();
        int fromIndex = edge.getFrom().getIndex();
        int toIndex = edge.getTo().getIndex();

        TIntList  outFrom = outgoingInvisible.getOrComplain(fromIndex);
        outFrom.remove(toIndex);

        TIntList  inTo = incomingInvisible.getOrComplain(toIndex);
        inTo.remove(fromIndex);

        outgoing.getOrComplain(fromIndex).add(toIndex);
        incoming.getOrComplain(toIndex).add(fromIndex);

        if (nodes.containsKey(fromIndex)) nodes.getOrComplain(fromIndex).delayedReset(1);
        if (nodes.containsKey(toIndex)) nodes.getOrComplain(toIndex).delayedReset(1);

        nodeEdgeLock.writeLock().unlock();
        simulationSleeper.release();
    }

    /**
     * Remembers which kind of mode was last applied, so only a change of mode triggers
     * revalidatePositions and a repeated mode call does nothing.
     */
    private boolean cheaperCurrentlyExertForce = false;

    @Override
    public void onEdgeInvisibleMode() {
        if (cheaperCurrentlyExertForce) {
            revalidatePositions();
            cheaperCurrentlyExertForce = false;
        }
    }

    @Override
    public void onEdgeDashedMode() {
        onEdgeInvisibleMode();
    }

    @Override
    public void onEdgeFilledMode() {
        if (! cheaperCurrentlyExertForce) {
            revalidatePositions();
            cheaperCurrentlyExertForce = true;
        }
    }

    @Override
    public boolean doesIncrementalAnimation() {
        return true;
    }

    @Override
    public void setCurrentlyDragging(@Nullable Set<String> nodes) {
        // A non-null set stops the simulation and shields the named nodes from placeNodes; null
        // empties the set and restarts. Names are turned into indices through the graph.
        nodeEdgeLock.writeLock().lock();
        if (nodes == null) {
            currentlyDraggedNodes = new TIntHashSet();
            start();
        } else {
            currentlyDraggedNodes = new TIntHashSet();
            for(String node : nodes) {
                currentlyDraggedNodes.add(graph.getNode(node).getIndex());
            }
            stop();
        }
        nodeEdgeLock.writeLock().unlock();
    }

    @Override
    public void externallyMoved(Set<VisNode> nodes) {
        // Takes new positions from the moved VisNodes and resets the passes of each moved node and
        // its visible neighbours, so they settle again. Each moved VisNode must be in nodes, since
        // its DrawnNode is used without a check.
        nodeEdgeLock.writeLock().lock();
        // movement changes the forces on the moved nodes and on their neighbors
        TIntSet     connectedNodes = new TIntHashSet();

        nodes.forEach(visNode -> {
            DrawnNode  n = this.nodes.get(visNode.getIndex());
            n.updateCoords(visNode);
            connectedNodes.add(visNode.getIndex());
            // collect the nodes connected by an edge
            outgoing.forEachIndex((index, neighbors) -> {
                int neighborsSize = neighbors.size();
                for (int i = 0; i < neighborsSize; i++) {
                    int neighbor = neighbors.get(i);
                    if (index == visNode.getIndex()) connectedNodes.add(neighbor);
                    else if (neighbor == visNode.getIndex()) connectedNodes.add(index);
                }});});

            connectedNodes.forEach(nodeID -> {
                                // The immediate reset covers the current state; the delayed one
                                // also resets and wakes the node on the next write-back, which
                                // would otherwise restore the passes of an older snapshot.
                                // Neighbours removed since keep their id in the lists and are skipped.
                                if (this.nodes.containsKey(nodeID)) {
                                    this.nodes.getOrComplain(nodeID).resetPasses();
                                    this.nodes.getOrComplain(nodeID).delayedReset(1);
                                }
                                return true;
                            });
        nodeEdgeLock.writeLock().unlock();
    }

    @Override
    public void revalidatePositions() {
        // Only signals, because the sleep flags belong to the simulation thread; the release wakes
        // a waiting thread so the request is handled.
        signalNodeRevalidation = true;
        simulationSleeper.release();
    }

    @Override
    public void deselectLayout() {
        // Deselected, new nodes take their graph positions, and the simulation waits.
        isSelected = false;
        stop();
    }

    @Override
    public void selectLayout() {
        isSelected = true;

        nodeEdgeLock.writeLock().lock();
        nodes.forEachIndex((id, node) -> {
            if (graph.hasNode(Integer.toString(id))) {
                node.updateCoords(graph.getNode(Integer.toString(id)));
            } else {
                nodes.remove(id);
            }
        });
        nodeEdgeLock.writeLock().unlock();

        start();
    }

    /**
     * Returning true keeps graph events coming while another layout is shown, so the lists and
     * nodes stay current.
     */
    @Override
    public boolean listenWhenNotSelected() {
        return true;
    }
}
