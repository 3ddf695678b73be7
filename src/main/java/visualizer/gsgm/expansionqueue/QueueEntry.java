package visualizer.gsgm.expansionqueue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Represents an entry in the queue and can store the action that led to this
 * queue entry, the parent of this queue entry, and a list of other values
 * that could be used to choose this entry.
 */
public class QueueEntry {
    /**
     * Values may be null; see containsKey.
     */
    private Map<String, Integer> metrics = new LinkedHashMap<>();
    @Nullable
    private String action = null;
    @Nullable
    private String parent = null;

    /**
     * Creates an entry in the queue.
     */
    public QueueEntry() { }

    /**
     * Put a value in the queue.
     *
     * @param key the key of the value.
     * @param value the value to put.
     */
    public void put(String key, Integer value) {
        metrics.put(key, value);
    }

    /**
     * Checks whether or not the queue contains a certain metric.
     *
     * @param key the metric.
     * @return if the queue contains the key.
     */
    public boolean containsKey(String key) {
        // A key mapped to null counts as absent.
        return metrics.containsKey(key) && metrics.get(key) != null;
    }

    /**
     * Retrieves the value for the key.
     *
     * @param key the key to look up.
     * @return the value for the key.
     */
    public int get(String key) {
        // Unboxes the value, so an absent or null key throws NullPointerException. Callers check
        // containsKey first.
        return metrics.get(key);
    }

    /**
     * Removes a value from the queue.
     *
     * @param key the key.
     * @return the value that was associated with the key.
     */
    public int remove(String key) {
        return metrics.remove(key);
    }

    Map<String, Integer> getEntries() {
        // Returns a copy in insertion order; changing it does not affect this entry.
        return new LinkedHashMap<>(metrics);
    }

    /**
     * Sets the previous action taken to get to this entry in the queue.
     *
     * @param action the previous action.
     */
    public void setAction(@Nullable String action) {
        this.action = action;
    }

    /**
     * Checks whether or not this entry can prioritize an entry.
     *
     * @return if the entry is empty.
     */
    public boolean isEmpty() {
        // Only the metrics count. An entry that still holds an action or parent is empty if it has
        // no metrics.
        return metrics.isEmpty();
    }

    /**
     * Sets the parent so that if two entries have the same action, the parent can
     * be reported.
     *
     * @param parent the parent.
     */
    public void setParent(@Nullable String parent) {
        this.parent = parent;
    }

    /**
     * Gets the action that takes to this entry in the queue.
     * @return the action.
     */
    @Nullable
    public String getAction() {
        return action;
    }

    /**
     * Gets the parent before this entry.
     * @return the parent or null.
     */
    @Nullable
    public String getParent() {
        return parent;
    }
}
