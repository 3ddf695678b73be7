package visualizer.handlers;

import java.util.ArrayList;
import java.util.List;

import visualizer.gsgm.expansionqueue.ExpansionQueue;
import visualizer.gsgm.expansionqueue.ExpansionQueueListener;

/**
 * Listeners can be registered before any queue exists. They wait in a pending list and are
 * attached once a queue is set.
 */
public class DefaultExpansionQueueHandler implements ExpansionQueueHandler
{
    private List<ExpansionQueueListener> unregisteredListeners = new ArrayList<>();

    private ExpansionQueue expansionQueue = null;

    /**
     * Registers a listener for changes to the expansion queue
     * @param eql a listener for changes to the expansion queue
     */
    @Override
    public void registerExpansionQueueListener(ExpansionQueueListener eql) {
        if (expansionQueue == null) {
            unregisteredListeners.add(eql);
        } else {
            expansionQueue.addListener(eql);
        }
    }

    /**
     * Unregisters a listener for changes to the expansion queue
     * @param eql a listener that no longer wishes to hear about expansion queue changes
     */
    @Override
    public void unregisterExpansionQueueListener(ExpansionQueueListener eql) {
        if (expansionQueue == null) {
            // Before a queue exists, removal only affects the pending list.
            unregisteredListeners.remove(eql);
        } else {
            expansionQueue.removeListener(eql);
        }
    }

    /**
     * Retrieves the current expansion queue
     * @return the current expansion queue
     */
    public ExpansionQueue getExpansionQueue() {
        return expansionQueue;
    }

    /**
     * Switches out the current expansion queue with a new expansion queue
     * @param expansionQueue the new expansion queue to be the current expansion queue
     */
    public void setExpansionQueue(ExpansionQueue expansionQueue) {
        if (this.expansionQueue != null) {
            // moveListenerTo is called on the old queue before the field is overwritten, because
            // afterwards that queue can no longer be reached.
            this.expansionQueue.moveListenerTo(expansionQueue);
        }
        this.expansionQueue = expansionQueue;
        // Pending listeners go to the new queue and the list is then cleared, so a later switch
        // cannot add them a second time.
        unregisteredListeners.forEach(this.expansionQueue::addListener);
        unregisteredListeners.clear();
    }
}
