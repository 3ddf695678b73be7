package visualizer.gsgm.expansionqueue;

import java.util.Comparator;
import java.util.Map;

/**
 * Generates comparison methods that are common for expansion queues to use.
 */
public class ExpansionQueueComparatorFactory {
    /**
     * Generates a key comparison for comparing one numeric metric of states.
     *
     * @param key       the key of the metric.
     * @param increasing sort increasing or decreasing, key 'x' has values 4, 5, 6.
     *                  Increasing sorts by values increasing (e.g. 4, 5, 6).
     *                  Decreasing sorts by values decreasing (e.g. 6, 5, 4).
     * @return the comparator.
     */
    public static Comparator<Map<String, Integer>> keyComparer(final String key,
                                                               final boolean increasing) {
        // A negative result puts o1 first once the entries are sorted. A key present but mapped to
        // null counts as present here, because Map.containsKey is true for null values.
        return (o1, o2) -> {
            if (o1.containsKey(key) && o2.containsKey(key)) {
                // Implementor has not defined this key yet.
                if (o1.get(key) == null && o2.get(key) == null) {
                    return 0;
                }

                // Implementor has not defined this key on the first entry yet.
                if (o1.get(key) == null) {
                    // An entry whose value is still null sorts ahead of one that has a value.
                    return -1;
                }

                // Implementor has not defined this key on the second entry yet.
                if (o2.get(key) == null) {
                    return 1;
                }

                // Classic comparison.
                return (increasing ? 1 : -1) * o1.get(key).compareTo(o2.get(key));
            } else if (o1.containsKey(key)) {
                // Only which ever entry has the key will be returned as the better option.
                return -1;
            } else if (o2.containsKey(key)) {
                return 1;
            } else {
                // When all entries do not have the key, does not change anything.
                return 0;
            }
        };
    }

    /**
     * Generates a comparison method that will always yield the order that the
     * entries were added into the queue.
     *
     * @return the comparator.
     */
    public static Comparator<Map<String, Integer>> insertionOrderComparer() {
        // Always ties, so List.sort, which is stable, keeps the order the states were first added
        // to the queue's LinkedHashMap.
        return (o1, o2) -> 0;
    }
}
