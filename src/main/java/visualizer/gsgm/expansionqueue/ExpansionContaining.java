package visualizer.gsgm.expansionqueue;

/**
 * Interface so that queues can be used in an alternating fashion and take in
 * other entries that should be looked at for the queues. These could have their
 * own comparison rules.
 */
public interface ExpansionContaining {
    /**
     * Add an expansion queue that could be used in the round robin style ordering.
     *
     * @param q the queue to add.
     */
    void addSubQueue(ExpansionQueue q);
}
