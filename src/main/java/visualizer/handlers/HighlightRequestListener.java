/*
 * Receives requests to set or clear highlighting on one named node or a path.
 */
package visualizer.handlers;

import java.util.List;

public interface HighlightRequestListener {
    void handleHighlightNodeRequest(String nodeName, boolean highlight);
    void handlePathHighlightRequest(List<String> nodeNames, boolean highlight);
}
