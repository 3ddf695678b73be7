package visualizer.gsgm.expansionqueue;

import java.util.Comparator;
import java.util.Map;

/**
 * Adds methods to add comparators to an expansion queue.
 */
public interface ComparatorContaining {
    /**
     * Adds a comparator to be used by the queue.
     *
     * @param c the comparator to add.
     */
    void addComparator(Comparator<Map<String, Integer>> c);

    /**
     * Adds a metric that the queue tracks values of.
     *
     * @param key the metric to add.
     */
    void addDataKey(String key);
}
