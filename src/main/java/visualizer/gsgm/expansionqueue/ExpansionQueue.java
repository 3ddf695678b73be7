package visualizer.gsgm.expansionqueue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Expansion queues are the entities that search algorithms look at to choose
 * the next node to search.
 */
public abstract class ExpansionQueue {
    /**
     * Listeners are notified in the order they were added.
     */
    private List<ExpansionQueueListener> listeners = new ArrayList<>();

    /**
     * Adds a listener for the queue.
     *
     * @param listener the listener.
     */
    public void addListener(ExpansionQueueListener listener) {
        listeners.add(listener);
    }

    /**
     * Moves listeners from one expansion queue to another so that listeners are
     * independent of the individual queues associated with them.
     * @param other the other queue.
     */
    public void moveListenerTo(ExpansionQueue other) {
        // Afterwards this queue has no listeners. Later updates here reach nobody unless new
        // listeners are added.
        listeners.forEach(other::addListener);
        listeners.clear();
    }

    /**
     * Removes an individual listener from a queue.
     *
     * @param listener the listener.
     */
    public void removeListener(ExpansionQueueListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the implementers of expansion queues to tell the listeners that
     * they should update their representations of the queue.
     */
    void notifyQueueUpdated() {
        // Package-private, so only implementations in this package can trigger updates. They call
        // it after each change of state.
        listeners.forEach(l -> l.queueUpdated(this));
    }

    /**
     * Read directly by subclasses to decide whether a direct expansion is ignored.
     */
    boolean boosted = false;

    /**
     * Checks whether or not this expansion queue is preferred or boosted.
     *
     * @return if boosted.
     */
    boolean isBoosted() {
        // AlternatingExpansionQueue uses this to decide which sub queue's priority boostPreferred
        // lowers.
        return boosted;
    }

    /**
     * Constructs an expansion queue.
     *
     * @param boosted if the queue should be boosted or preferred when breaking
     *        ties.
     */
    ExpansionQueue(boolean boosted) {
        this.boosted = boosted;
    }

    /**
     * Increases the importance of this queue by boost amount so that it can easily
     * be selected when ties need to be broken.
     *
     * @param boost the amount to boost by.
     */
    public abstract void boostPreferred(int boost);

    /**
     * Gets the value of a metric of a state via the index of the queues being
     * used.
     *
     * @param s the node.
     * @param metric the metric.
     * @return the value of the metric.
     */
    public abstract Integer get(String s, String metric);

    /**
     * Gets the action leading to the state.
     *
     * @param s the state.
     * @return the action leading to that state or null.
     */
    public abstract String getAction(String s);

    /**
     * Gets the parent of the state.
     *
     * @param s the state.
     * @return the parent of the node or null.
     */
    public abstract String getParent(String s);

    /**
     * Declares that the state has been expanded where the state has been found and
     * does not expect indirect expansions.
     *
     * @param s the id of the state that is expanded.
     * @param bypass if this was an indirect expansion
     */
    public abstract void expand(String s, boolean bypass);

    /**
     * Backtracks the expand.
     *
     * @param s the id of the state.
     */
    public abstract void backtrackExpand(String s);

    /**
     * Puts a visited state back into the queue, where expand would take it.
     *
     * @param s the id of the state that is reopened.
     * @param bypass if this was an indirect expansion
     */
    public abstract void reopen(String s, boolean bypass);

    /**
     * Backtracks the reopen.
     *
     * @param s the id of the state.
     * @param bypass the value the reopen was given.
     */
    public abstract void backtrackReopen(String s, boolean bypass);

    /**
     * Declares that the state has been visited.
     *
     * @param s the id of the state visited.
     */
    public abstract void visit(String s);

    /**
     * Backtracks the visit.
     *
     * @param s the id of the state.
     */
    public abstract void backtrackVisit(String s);

    /**
     * Marks a node as a dead end so that it is not expanded.
     *
     * @param s the id of the state.
     */
    public abstract void deadEnd(String s);

    /**
     * Backtracks dead end processing.
     *
     * @param s the id of the state.
     */
    public abstract void backtrackDeadEnd(String s);

    /**
     * Checks whether or not the queue contains the state that could be explored
     * next.
     *
     * @param s the state.
     * @return if that state is in the queue.
     */
    public abstract boolean inQueue(String s);

    /**
     * Runs a function for each of the data keys of the queue.
     *
     * @param f the function to run over the data keys.
     */
    public abstract void forEachDataKey(Consumer<String> f);

    /**
     * Runs a function for each state in the backing queue. A queue entry is
     * supplied where it contains the state and its metrics that could be used to
     * make the decision.
     *
     * @param f the function for each state.
     */
    public abstract void forEachInQueue(BiConsumer<String, QueueEntry> f);

    /**
     * Sets the action of the queue for a specific node.
     *
     * @param s the node of the action.
     * @param action the action to set.
     * @param parent the state that the action originated from.
     */
    public abstract void setAction(String s, String action, String parent);

    /**
     * Sets the value for a metric of the node.
     *
     * @param s the node.
     * @param metric the metric.
     * @param value the value to set.
     */
    public abstract void set(String s, String metric, Integer value);

    /**
     * Gets the title of the expansion queue.
     *
     * @return the title.
     */
    public abstract String getTitle();

    /**
     * Gets the top id of the queue.
     *
     * @return the top id of the queue.
     */
    public abstract String getTopID();
}
