package visualizer.handlers;

import visualizer.gsgm.expansionqueue.ExpansionQueueListener;

/**
 * Lets callers subscribe to expansion queue changes without holding the queue itself.
 */
public interface ExpansionQueueHandler
{
    /**
     * Registers a listener for changes to the expansion queue
     * @param eql a listener for changes to the expansion queue
     */
    void registerExpansionQueueListener(ExpansionQueueListener eql);

    /**
     * Unregisters a listener for changes to the expansion queue
     * @param eql a listener that no longer wishes to hear about expansion queue changes
     */
    void unregisterExpansionQueueListener(ExpansionQueueListener eql);

}
