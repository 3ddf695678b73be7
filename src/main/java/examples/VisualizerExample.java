package examples;

import javax.swing.SwingUtilities;

import visualizer.gui.VisWindow;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

/**
 * How a program uses the graph-visualisation library: it opens a window, adds one visualization
 * with a small graph, and hands the graph a log of what it did.
 */
public final class VisualizerExample {

    private VisualizerExample() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            StringBuilder log = new StringBuilder();
            VisGraph graph = new VisWindow().addVis("Example");
            graph.setLogHandler(log::toString);
            for (String node : new String[]{"1", "2", "3", "4", "5"}) {
                VisNode n = new VisNode(node);
                n.setIndex(Integer.parseInt(node));
                graph.addNode(n);
                log.append("Added node ").append(node).append('\n');
            }
            for (String[] edge : new String[][]{{"2", "1"}, {"2", "3"}, {"2", "4"}, {"3", "5"}, {"4", "5"}}) {
                graph.addEdge(edge[0] + "-" + edge[1], edge[0], edge[1], true);
                log.append("Added edge ").append(edge[0]).append(" -> ").append(edge[1]).append('\n');
            }
        });
    }
}
