package visualizer.handlers;

import visualizer.gsgm.GlobalInfoListener;

/**
 * Lets callers subscribe to GlobalInfo updates without holding the GlobalInfo itself.
 */
public interface GlobalInfoHandler
{
    /**
     * Registers a listener for changes to the global information
     * @param gil listener for changes to the global information
     */
    void addGlobalInfoListener(GlobalInfoListener gil);

    /**
     * Unregisters a listener from receiving further changes to the global information
     * @param gil listener to be removed
     */
    void removeGlobalInfoListener(GlobalInfoListener gil);
}
