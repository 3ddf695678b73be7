package visualizer.handlers;

import visualizer.gsgm.GlobalInfo;
import visualizer.gsgm.GlobalInfoListener;

/**
 * The GlobalInfo exists from construction, so listeners go straight to it and no pending list is
 * needed, unlike in DefaultExpansionQueueHandler.
 */
public class DefaultGlobalInfoHandler implements GlobalInfoHandler
{
    private GlobalInfo globalInfo = new GlobalInfo();
    /**
     * Registers a listener for changes to the global information
     * @param gil listener for changes to the global information
     */
    @Override
    public void addGlobalInfoListener(GlobalInfoListener gil) {
        globalInfo.addListener(gil);
    }

    /**
     * Unregisters a listener from receiving further changes to the global information
     * @param gil listener to be removed
     */
    @Override
    public void removeGlobalInfoListener(GlobalInfoListener gil) {
        globalInfo.removeListener(gil);
    }

    /**
     * Get the GlobalInfo, containing information about all objects in the system
     * @return an object containing information about the entire system
     */
    public GlobalInfo getGlobalInfo() {
        return globalInfo;
    }
}
