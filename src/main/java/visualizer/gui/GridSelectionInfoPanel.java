package visualizer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;

/**
 * Displays information about marked nodes in the given WindowLayout.
 * If the total number of nodes and edges marked is lower than a certain number,
 * information about the marked nodes is displayed. Otherwise, if there are many marked nodes,
 * a hint is shown that only a lower number of marked nodes will show more information.
 */
public class GridSelectionInfoPanel extends JPanel implements GridPanelListener {
    /**
     * HTML line break followed by the platform newline, so the generated HTML source stays
     * readable.
     */
    private final String htmlNewLine = "<br>" + System.getProperty("line.separator");
    private WindowLayout windowLayout;
    private GraphPanel graphPanel;
    private List<String> markedNodes;
    private List<String> markedEdges;
    private JTextPane textArea;

    /**
     * The selection that was last rendered. It is null at first, so the constructor's first update
     * always renders.
     */
    private List<String> oldMarkedNodes;
    private List<String> oldMarkedEdges;

    public GridSelectionInfoPanel(@NotNull WindowLayout windowLayout) {
        graphPanel = windowLayout.getGraphPanel();
        this.windowLayout = windowLayout;
        markedNodes = graphPanel.getMarkedNodes();
        markedEdges = graphPanel.getMarkedEdges();
        graphPanel.addListener(this);

        textArea = new JTextPane();
        textArea.setContentType("text/html");
        JScrollPane scrollPane = new JScrollPane(textArea);

        // Let the scroll pane fill the whole panel
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

        // Width 100 is only a preferred size. The height follows the window layout's preferred
        // height.
        scrollPane.setPreferredSize(new Dimension(100, (int) windowLayout.getPreferredSize().getHeight()));

        // Write current information
        update();
    }


    @Override
    public void reactToGridPanelChange() {
        // Selection changes can be reported from any thread, so the text pane is rebuilt on the
        // event thread.
        SwingUtilities.invokeLater(this::update);
    }

    public void update() {
        StringBuilder builder = new StringBuilder();
        markedNodes = graphPanel.getMarkedNodes();
        markedEdges = graphPanel.getMarkedEdges();

        // Skips rendering when the selection is unchanged. This also keeps the scroll position,
        // which a rebuild would reset.
        if (markedNodes.equals(oldMarkedNodes) && markedEdges.equals(oldMarkedEdges)) {
            return;
        }
        oldMarkedNodes = markedNodes;
        oldMarkedEdges = markedEdges;

        // <html> is added for automatic line breaks
        builder.append("<html>");
        builder.append("Marked ").append(markedNodes.size()).append(" nodes, ").append(markedEdges.size()).append(" edges").append(htmlNewLine);

        int total = markedNodes.size() + markedEdges.size();
        VisGraph graph = windowLayout.getGraph();

        // Above 100 marked nodes plus edges, only the counts are shown. For example, 60 nodes and
        // 41 edges total 101, so the details are skipped.
        if (total > 100) {
            builder.append("If you select at most 100 nodes+edges, more details will be shown here.");
        } else {
            for (String nid : markedNodes) {
                if (!graph.hasNode(nid)) {
                    // For instance when selecting multiple nodes and then another layer, fetching the old select nodes will fail
                    continue;
                }
                builder.append("<hr>\n");
                builder.append("Node ").append(nid).append(", label '").append(graph.getNode(nid).getLabel()).append("'").append(htmlNewLine);
                graph.getNode(nid).getInfo().forEach((k, v) -> {
                    if (v != null) {
                        // Only info values get < and > escaped, so they render as text instead of
                        // markup.
                        builder.append("&emsp;").append("<b>").append(k).append("</b>").append(": ").append(v.replace("<", "&lt;").replace(">", "&gt;")).append(htmlNewLine);
                    }
                });
                for (String note : graph.getNode(nid).getNotes()) {
                    builder.append("&emsp;").append(note).append(htmlNewLine);
                }
                builder.append("&emsp;Connected edges (").append(graph.getConnectedEdges(nid).size()).append("):").append(htmlNewLine);
                for (String eid : graph.getConnectedEdges(nid)) {
                    VisEdge e = graph.getEdge(eid);
                    builder.append("&emsp;Edge: ID '").append(eid).append("', label ").append(e.getLabel());
                    if (e.isHidden()) {
                        builder.append(" (Hidden)");
                    }
                    builder.append(htmlNewLine);
                }
            }
            // Add each marked edge
            for (String eid : markedEdges) {
                if (!graph.hasEdge(eid)) {
                    // For instance when selecting multiple edges and then another layer, fetching the old selected edges will fail
                    continue;
                }
                builder.append("<hr>\n");
                builder.append("Edge: ").append(eid).append(htmlNewLine);
                builder.append("&emsp;Label: ").append(graph.getEdge(eid).getLabel()).append(htmlNewLine);
                if (graph.getEdge(eid).isHidden()) {
                    builder.append("&emsp;Hidden. ").append(graph.getEdge(eid).getLabel()).append(htmlNewLine);
                }
                graph.getEdge(eid).getAllInfo().forEach((key, value) -> builder.append("&emsp;").append(key).append(":").append(value).append(htmlNewLine));
                for (String note : graph.getEdge(eid).getNotes()) {
                    builder.append("&emsp;Note: ").append(note).append(htmlNewLine);
                }
                for (String nid : graph.getConnectedNodes(eid)) {
                    builder.append("&emsp;Node: ").append(nid).append(htmlNewLine);
                }
            }
        }

        builder.append("</html>");
        textArea.setText(builder.toString());
        // Scrolls the pane back to the top after the text is replaced.
        textArea.setCaretPosition(0);
    }
}
