package visualizer.visGraph;

import org.jetbrains.annotations.NotNull;

/**
 * A simple interface that defines an object from which a log of processor instructions can be received.
 *
 * At implementation of the VisGraphListener and QueryHandler interface it can make sense to implement this
 * interface on the same object for ease of info access.
 */
public interface LogHandler {
    /**
     * Must not return null; return an empty string when there is no log.
     */
    @NotNull String getLog();
}
