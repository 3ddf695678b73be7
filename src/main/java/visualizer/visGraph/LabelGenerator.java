package visualizer.visGraph;

/**
 * To generate label for the nodes
 */
public interface LabelGenerator {
    /**
     * Implementations derive the text shown for the given node.
     */
    String createLabel(VisNode node);
}
