package visualizer.handlers;

import visualizer.gsgm.GlobalInfoListener;

/**
 * Lets callers subscribe to GlobalInfo updates without holding the GlobalInfo itself.
 */
public interface GlobalInfoHandler
{
    /**
     * Registers a listener which will receive up-to-date Read/Write locks for all Bodies currently
     * @param gil listener for new Lock information
     */
    void addGlobalInfoListener(GlobalInfoListener gil);

    /**
     * Unregisters a listener from receiving further Lock information
     * @param gil listener for Lock information to be removed
     */
    void removeGlobalInfoListener(GlobalInfoListener gil);
}
