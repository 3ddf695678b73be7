package visualizer.gsgm.expansionqueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import util.structure.Pair;

import visualizer.gsgm.SearchNode;
import visualizer.gsgm.SearchNodeContainer;

/**
 * Chooses between various sub queues in a round-robin style.
 */
public class AlternatingExpansionQueue extends ExpansionQueue implements ExpansionContaining {

    // Variables to note which subqueue being used to choose the next entry to use.
    private int index = -1;
    /**
     * Positions in this list are the keys of priorities and the values of index and of the pairs
     * on visitStack, so queues are only ever appended.
     */
    private List<ExpansionQueue> queues = new ArrayList<>();

    // Keeps track of priorities of each queue and a stack of which queues
    // previously increased the priority of.
    private Map<Integer, Integer> priorities = new HashMap<>();
    /**
     * One frame per visit call. Its first pair is the visit itself, or (-1, "") when that visit
     * went to every sub queue. Any later pairs are already-visited tops skipped while choosing the
     * next sub queue.
     */
    private Stack<List<Pair<Integer, String>>> visitStack = new Stack<>();
    private final SearchNodeContainer nodes;

    // Tracks if the selected sub queue has to be found again.
    private boolean dirty;

    /**
     * Builds the alternating queue.
     *
     * @param nodes the container of nodes.
     * @param isBoosted if this queue is the preferred queue to be used to break
     *        ties on.
     */
    public AlternatingExpansionQueue(SearchNodeContainer nodes, boolean isBoosted) {
        super(isBoosted);
        this.nodes = nodes;
    }

    /**
     * Add an expansion queue that could be used in the round robin style ordering.
     *
     * @param q the queue to add.
     */
    @Override
    public void addSubQueue(ExpansionQueue q) {
        queues.add(q);

        // A new sub queue starts at priority 0. A lower number wins in selectNextQueue.
        priorities.put(queues.size() - 1, 0);
    }

    /**
     * Gets the value of a metric of a state via the index of the sub queue being
     * used.
     *
     * @param s the node.
     * @param metric the metric.
     * @return the value of the metric.
     */
    @Override
    public Integer get(String s, String metric) {
        // No sub queue is selected until a second visit has been recorded, so nothing can be
        // answered before then.
        if (index == -1) {
            return null;
        }

        return queues.get(index).get(s, metric);
    }

    /**
     * Gets the action leading to the state.
     *
     * @param s the state.
     * @return the action leading to that state or null.
     */
    @Override
    public String getAction(String s) {
        if (index == -1) {
            return null;
        }

        return queues.get(index).getAction(s);
    }

    @Override
    public String getParent(String s) {
        if (index == -1) {
            return null;
        }

        return queues.get(index).getParent(s);
    }

    /**
     * Boost this queue's value for the sub queue that is boosted. Marks the choice
     * as dirty for rollback.
     *
     * @param boost the amount of boost to put in.
     */
    @Override
    public void boostPreferred(int boost) {
        for (int i = 0; i < queues.size(); i++) {
            if (queues.get(i).isBoosted()) {
                // Subtracting makes the boosted queue win selection sooner. For example,
                // priorities 3 and 1 with boost 5 on the first give -2 and 1, so the first is
                // picked.
                priorities.put(i, priorities.get(i) - boost);
            }
            dirty = true;
        }
    }

    /**
     * Selects the next sub queue.
     */
    private void selectNextQueue() {
        // Picks the first queue that has the smallest priority.
        int min = -1;
        for (int i = 0; i < queues.size(); i++) {
            // "-" is a sub queue's empty marker, so empty queues are never chosen. The strict <
            // gives ties to the lowest position.
            if (!queues.get(i).getTopID().equals("-") &&
                    (min == -1 || priorities.get(i) < priorities.get(min))) {
                min = i;
            }
        }

        // When every sub queue is empty, position 0 is used so index stays valid; its getTopID
        // then gives "-".
        if (min == -1) {
            index = 0;
        } else {
            index = min;
        }
    }

    /**
     * Skips entries that was already visited.
     */
    private void skipAlreadyVisited() {
        selectNextQueue();

        // Pops the top of the chosen queue until the top entry is no longer visited.
        String id = queues.get(index).getTopID();
        // A state visited through another sub queue still sits in this one. It is visited here too
        // and charged to this queue, and it is recorded on the current frame so backtracking can
        // undo it. peek needs a non-empty stack, which refindBestSelection checks.
        while (!id.equals("-") && nodes.getNode(id).getStatus() == SearchNode.Status.VISITED) {
            queues.get(index).visit(id);
            priorities.put(index, priorities.get(index) + 1);
            // Increases the priority of that queue and adds it to the stack.
            visitStack.peek().add(new Pair<>(index, id));

            selectNextQueue();
            id = queues.get(index).getTopID();
        }
    }

    /**
     * This method is called when the first non-visited node needs to be found.
     */
    private void refindBestSelection() {
        if (dirty) {
            if (!visitStack.empty()) {
                // Rolls back the skipped visits of the last entry, keeping only its first visit.
                List<Pair<Integer, String>> top = visitStack.peek();
                // Stops above position 0 so the frame keeps only its own visit. Undoing in reverse
                // restores priorities before skipAlreadyVisited recomputes the skips against the
                // current node states.
                for (int i = top.size() - 1; i > 0; i--) {
                    queues.get(top.get(i).first).backtrackVisit(top.get(i).second);
                    priorities.put(top.get(i).first, priorities.get(top.get(i).first) - 1);
                    top.remove(i);
                }

                // Only active with assertions enabled.
                assert (visitStack.peek().size() == 1);
                skipAlreadyVisited();
            }

            dirty = false;
        }
    }

    // Pass on expansion requests to the sub-queues.
    @Override
    public void expand(String s, boolean bypass) {
        passOn(bypass, q -> q.expand(s, bypass));
    }

    // A boosted queue only passes on indirect expansions, the same rule ExpansionQueueTieBreak
    // applies.
    private void passOn(boolean bypass, Consumer<ExpansionQueue> call) {
        if (!boosted || bypass) {
            queues.forEach(call);
        }

        dirty = true;
        notifyQueueUpdated();
    }

    @Override
    public void backtrackExpand(String s) {
        queues.forEach(q -> q.backtrackExpand(s));
        dirty = true;
        notifyQueueUpdated();
    }

    // Pass on reopens to the sub-queues, which take them as they take expansions.
    @Override
    public void reopen(String s, boolean bypass) {
        passOn(bypass, q -> q.reopen(s, bypass));
    }

    @Override
    public void backtrackReopen(String s, boolean bypass) {
        passOn(bypass, q -> q.backtrackReopen(s, bypass));
    }

    // This is so that the first queue gets all of the visits.
    @Override
    public void visit(String s) {
        // After the first visit, only the selected sub queue receives a visit and pays one
        // priority point for it. This is what rotates the choice between sub queues.
        if (!visitStack.empty()) {
            refindBestSelection();
            queues.get(index).visit(s);
            priorities.put(index , priorities.get(index) + 1);

            visitStack.push(new ArrayList<>());
            visitStack.peek().add(new Pair<>(index, s));
        } else {
            // The first visit reaches every sub queue so all of them start from the same state.
            // Its cost is charged to position 0.
            queues.forEach(q -> q.visit(s));
            priorities.put(0, priorities.get(0) + 1);

            visitStack.push(new ArrayList<>());
            // -1 index means all expressions.
            visitStack.peek().add(new Pair<>(-1, ""));
        }

        dirty = true;
        notifyQueueUpdated();
    }

    @Override
    public void backtrackVisit(String s) {
        if (!visitStack.empty()) {
            List<Pair<Integer, String>> incremented = visitStack.pop();
            // The queue still had more than 1 options so more choices to visit and a roll
            // back.
            if (incremented.get(0).first != -1) {
                // Undoes the visit and every skip recorded with it, each returning one priority
                // point.
                incremented.forEach(pair -> {
                    priorities.put(pair.first, priorities.get(pair.first) - 1);
                    queues.get(pair.first).backtrackVisit(pair.second);
                });
            } else {
                // Mirrors the first visit: every sub queue is undone, and position 0 gets its
                // point back.
                queues.forEach(q -> q.backtrackVisit(s));
                priorities.put(0, priorities.get(0) - 1);
            }

            // Popping the last frame returns to having no selected sub queue.
            if (visitStack.empty()) {
                index = -1;
            } else {
                selectNextQueue();
            }

            notifyQueueUpdated();
        }

    }

    // Pass on dead end processing to the sub-queues.
    @Override
    public void deadEnd(String s) {
        queues.forEach(q -> q.deadEnd(s));
        dirty = true;
        notifyQueueUpdated();
    }

    @Override
    public void backtrackDeadEnd(String s) {
        queues.forEach(q -> q.backtrackDeadEnd(s));
        dirty = true;
        notifyQueueUpdated();
    }

    // Checks if a state is in the queue with the sub-queue being used.
    @Override
    public boolean inQueue(String s) {
        // The selection is refreshed lazily here, only when something marked it dirty.
        refindBestSelection();
        return index != -1 && queues.get(index).inQueue(s);
    }

    // Passes processing to the sub-queue being used.
    @Override
    public void forEachDataKey(Consumer<String> f) {
        if (index != -1) {
            queues.get(index).forEachDataKey(f);
        }
    }

    // Passes processing to the sub-queue being used.
    @Override
    public void forEachInQueue(BiConsumer<String, QueueEntry> f) {
        // Refreshes the selection first so the entries come from the sub queue that would be
        // expanded next.
        refindBestSelection();
        if (index != -1) {
            queues.get(index).forEachInQueue(f);
        }
    }

    // Passes on the set action requests.
    @Override
    public void setAction(String s, String action, String parent) {
        queues.forEach(q -> q.setAction(s, action, parent));
        notifyQueueUpdated();
    }

    // Passes on the set requests.
    @Override
    public void set(String s, String metric, Integer value) {
        queues.forEach(q -> q.set(s, metric, value));
        dirty = true;
        notifyQueueUpdated();
    }

    @Override
    public String getTitle() {
        return "Alternating" + (boosted ? "Boosted" : "")
                + "@index=" + index + (index != -1 ? ":" +
                queues.get(index).getTitle() : "");
    }

    /**
     * Gets the top id of the queue.
     *
     * @return the top id of the queue.
     */
    @Override
    public String getTopID() {
        // Returns null when nothing is selected, unlike the "-" marker the sub queues use for
        // empty.
        if (index != -1) {
            return queues.get(index).getTopID();
        } else {
            return null;
        }
    }
}
