package visualizer.gsgm.expansionqueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import util.structure.Pair;

/**
 * Expansion that handles values different heuristics. Ties, if they exist, are
 * broken by successive queue heuristics. Metrics are sent to the queue and can
 * later be used for sorting; see addComparator and addDataKey.
 */
public class ExpansionQueueTieBreak extends ExpansionQueue implements ComparatorContaining {
    /**
     * Applied in the order added; a later comparator is consulted only when all earlier ones tie.
     */
    private List<Comparator<Map<String, Integer>>> comparators = new ArrayList<>();
    private List<String> dataKeys = new ArrayList<>();
    /**
     * Insertion order is the final tie breaker because the sort is stable. Entries stay here after
     * a visit, and inQueue filters them out.
     */
    private Map<String, QueueEntry> potentialEntries = new LinkedHashMap<>();

    /**
     * A count rather than a set, so nested deadEnd and backtrackDeadEnd calls balance. A state
     * stays out of the queue while its count is above 0.
     */
    private Map<String, Integer> deadEndCount = new HashMap<>();
    private Set<String> expanded = new HashSet<>();
    private Set<String> visited = new HashSet<>();
    /**
     * One pair per reopen this queue took, latest on top: whether it removed the state from
     * visited and whether it added it to expanded.
     */
    private Stack<Pair<Boolean, Boolean>> reopens = new Stack<>();

    /**
     * Builds the expansion queue which does not have a selected comparator and does
     * not have any metrics.
     *
     * @param boosted if the queue should be boosted.
     */
    public ExpansionQueueTieBreak(boolean boosted) {
        super(boosted);
    }

    /**
     * Adds a comparator to be used by the queue.
     *
     * @param c the comparator to add.
     */
    @Override
    public void addComparator(Comparator<Map<String, Integer>> c) {
        comparators.add(c);
    }

    /**
     * Adds a metric that the queue tracks values of.
     *
     * @param key the metric to add.
     */
    @Override
    public void addDataKey(String key) {
        dataKeys.add(key);
    }

    /**
     * Ordering comes only from the comparators, so a boost has no effect here.
     */
    @Override
    public void boostPreferred(int boost) {
        // Nothing to do as there is a defined comparator.
    }

    /**
     * Sets the value for a metric of the node.
     *
     * @param s the node.
     * @param metric the metric.
     * @param value the value to set.
     */
    @Override
    public void set(String s, String metric, Integer value) {
        // A null value is stored as a key with no value. get then reports null for it, and
        // keyComparer sorts it ahead of set values.
        if (potentialEntries.containsKey(s)) {
            potentialEntries.get(s).put(metric, value);
        } else {
            QueueEntry entry = new QueueEntry();
            entry.put(metric, value);
            potentialEntries.put(s, entry);
        }

        notifyQueueUpdated();
    }

    /**
     * Sets the action of the queue for a specific node.
     *
     * @param s the node of the action.
     * @param action the action to set.
     * @param parent the state that the action originated from.
     */
    @Override
    public void setAction(String s, String action, String parent) {
        QueueEntry entry;
        if (potentialEntries.containsKey(s)) {
            entry = potentialEntries.get(s);
        } else {
            entry = new QueueEntry();
            potentialEntries.put(s, entry);
        }

        entry.setAction(action);
        entry.setParent(parent);

        notifyQueueUpdated();
    }

    /**
     * Removes values out of the queue.
     *
     * @param s the node.
     * @param metric the metric.
     */
    public void remove(String s, String metric) {
        if (potentialEntries.containsKey(s)) {
            potentialEntries.get(s).remove(metric);
            // Dropping the entry also drops its action and parent, because they live on the same
            // object.
            if (potentialEntries.get(s).isEmpty()) {
                potentialEntries.remove(s);
            }
            notifyQueueUpdated();
        }
    }

    /**
     * Gets the value of a metric of a state.
     *
     * @param s the node.
     * @param metric the metric.
     * @return the value of the metric.
     */
    @Override
    @Nullable
    public Integer get(String s, String metric) {
        // QueueEntry.containsKey is false for a null value, which keeps the unboxing
        // QueueEntry.get away from it.
        if (potentialEntries.containsKey(s) && potentialEntries.get(s).containsKey(metric)) {
            return potentialEntries.get(s).get(metric);
        }
        return null;
    }

    /**
     * Gets the action leading to the state.
     *
     * @param s the state.
     * @return the action leading to that state or null.
     */
    @Override
    public String getAction(String s) {
            if (potentialEntries.containsKey(s)) {
                return potentialEntries.get(s).getAction();
            }

            return null;
    }

    @Override
    public String getParent(String s) {
        if (potentialEntries.containsKey(s)) {
            return potentialEntries.get(s).getParent();
        }

        return null;
    }

    /**
     * Declares that the state has been visited.
     *
     * @param id the id of the state.
     */
    @Override
    public void visit(String id) {
        visited.add(id);
        notifyQueueUpdated();
    }

    /**
     * Backtracks the visit.
     *
     * @param id the id of the state.
     */
    @Override
    public void backtrackVisit(String id) {
        visited.remove(id);
        notifyQueueUpdated();
    }

    /**
     * Expands the node.
     *
     * @param id the id of the state.
     * @param bypass if this was an indirect expansion.
     */
    @Override
    public void expand(String id, boolean bypass) {
        // A boosted queue ignores direct expansions. Only indirect ones, flagged by bypass, put a
        // state in the queue.
        if (!boosted || bypass) {
            expanded.add(id);
            notifyQueueUpdated();
        }
    }

    /**
     * Backtracks the expand.
     *
     * @param id the id of the state.
     */
    @Override
    public void backtrackExpand(String id) {
        // Listeners are notified only when the state was actually expanded.
        if (expanded.remove(id)) {
            notifyQueueUpdated();
        }
    }

    /**
     * Reopens the state: a queue that would take it in expand holds it unvisited again.
     *
     * @param id the id of the state.
     * @param bypass if this was an indirect expansion.
     */
    @Override
    public void reopen(String id, boolean bypass) {
        if (!boosted || bypass) {
            reopens.push(new Pair<>(visited.remove(id), expanded.add(id)));
            notifyQueueUpdated();
        }
    }

    /**
     * Backtracks the reopen, undoing only what it changed.
     *
     * @param id the id of the state.
     * @param bypass the value the reopen was given.
     */
    @Override
    public void backtrackReopen(String id, boolean bypass) {
        if (!boosted || bypass) {
            Pair<Boolean, Boolean> changed = reopens.pop();
            if (changed.first) {
                visited.add(id);
            }
            if (changed.second) {
                expanded.remove(id);
            }
            notifyQueueUpdated();
        }
    }

    /**
     * Marks a node as a dead end so that it is not in the queue.
     *
     * @param id the id of the state.
     */
    @Override
    public void deadEnd(String id) {
        deadEndCount.put(id, deadEndCount.getOrDefault(id, 0) + 1);
        notifyQueueUpdated();
    }

    /**
     * Backtracks dead end processing.
     *
     * @param id the id of the state.
     */
    @Override
    public void backtrackDeadEnd(String id) {
        int current = deadEndCount.getOrDefault(id, 0);

        // Each backtrack has to match an earlier deadEnd; the check runs only with assertions
        // enabled.
        assert(current != 0);

        if (current == 1) {
            deadEndCount.remove(id);
        } else {
            deadEndCount.put(id, current - 1);
        }
        notifyQueueUpdated();
    }

    /**
     * Gets the top id of the queue.
     *
     * @return the top id of the queue.
     */
    @Override
    public String getTopID() {
        // Filters and sorts the whole map on every call.
        var sorted = getSortedInQueue();
        if (sorted.isEmpty()) {
            // "-" is the empty marker that AlternatingExpansionQueue checks for.
            return "-";
        }

        return sorted.get(0).first;
    }

    /**
     * Checks whether or not the queue contains the state that could be explored
     * next.
     *
     * @param s the state.
     * @return if that state is in the queue.
     */
    @Override
    public boolean inQueue(String s) {
        // A state is eligible only once it has been expanded, while it is unvisited and has no
        // outstanding dead end.
        return expanded.contains(s) && !visited.contains(s) && !deadEndCount.containsKey(s);
    }

    /**
     * Runs a function for each of the data keys of the queue.
     *
     * @param f the function to run the queue.
     */
    @Override
    public void forEachDataKey(Consumer<String> f) {
        dataKeys.forEach(f);
    }

    private List<Pair<String, QueueEntry>> getSortedInQueue() {
        List<Pair<String, QueueEntry>> entries = new ArrayList<>();
        potentialEntries.forEach((s, qEntry) -> {
            if (inQueue(s)) {
                entries.add(new Pair<>(s, qEntry));
            }
        });

        entries.sort((o1, o2) -> {
            // Compares with each comparator in turn until one breaks the tie.
            for (Comparator<Map<String, Integer>> c : comparators) {
                // getEntries hands each comparator a copy, so a comparator cannot change stored
                // metrics.
                int res = c.compare(o1.second.getEntries(), o2.second.getEntries());

                if (res != 0) {
                    return res;
                }
            }

            return 0;
        });
        return entries;
    }

    /**
     * Runs a function for each state in the backing queue. A queue entry is
     * supplied where it contains the state and its metrics that could be used to
     * make the decision.
     * @param f the function for each state.
     */
    @Override
    public void forEachInQueue(BiConsumer<String, QueueEntry> f) {
        getSortedInQueue().forEach(e -> {
            f.accept(e.first, e.second);
        });
    }

    @Override
    public String getTitle() {
        StringBuilder sb = new StringBuilder();
        if (comparators.size() == 2) {
            sb.append("Single Heuristics");
        } else {
            sb.append("Tie Breaking Multiple Heuristics");
        }

        if (boosted) {
            sb.append(" Boosted");
        }

        return sb.toString();
    }
}
