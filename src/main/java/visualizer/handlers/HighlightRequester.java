/*
 * Lets a HighlightRequestListener subscribe to a source of highlight requests.
 */
package visualizer.handlers;

public interface HighlightRequester {
    void addHighlightRequestListener(HighlightRequestListener listener);
}
