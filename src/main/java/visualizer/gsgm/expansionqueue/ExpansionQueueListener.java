package visualizer.gsgm.expansionqueue;

/**
 * Listens for an expansion queue that is used to choose a next node and then
 * expand it.
 */
public interface ExpansionQueueListener {
    /**
     * Called when the queue has been updated meaning that the entries have changed,
     * values have changed, etc.
     *
     * @param queue the queue.
     */
    void queueUpdated(ExpansionQueue queue);
}
