/*
 * Drives a VisWindow and standalone VisGraph objects through Swing tests. The tests save a graph
 * and load it into a second panel, cycle the choices of combo boxes whose first item starts with
 * "Filled", and switch layouts while nodes and edges change. They also compare a graph panel
 * painted alone with the same region of the whole window, and check that control S in the Log
 * dialog runs the Save button's action. Graph and component work runs on the event dispatch thread
 * through invokeAndWait. Each test that opens a window ends by disposing of it, and collect walks
 * the component tree to find combo boxes, panels and buttons by type.
 */
package visualizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import visualizer.layouts.CircleLayout;
import visualizer.layouts.ForceDirectedLayout;
import visualizer.layouts.LayoutCache;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class VisWindowTest {

    /**
     * The window comes back through a one-element array because the lambda cannot assign a local
     * variable. Inside it, a window with two graph panels is built on the event thread and both
     * graphs are returned.
     */
    private static VisGraph[] openWindow(VisWindow[] window) throws Exception {
        VisGraph[] graphs = new VisGraph[2];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new VisWindow();
            graphs[0] = window[0].addVis();
            graphs[1] = window[0].addVis();
        });
        // The empty task returns only after events queued while the window was built have run, so
        // callers see a settled window.
        SwingUtilities.invokeAndWait(() -> { });
        return graphs;
    }

    /**
     * Opens a window whose first graph holds the nodes 1 and 2 and the edge 1-2.
     */
    private static void openWindowWithAnEdge(VisWindow[] window) throws Exception {
        VisGraph graph = openWindow(window)[0];
        SwingUtilities.invokeAndWait(() -> {
            graph.addNode("1");
            graph.addNode("2");
            graph.addEdge("1-2", "1", "2");
        });
    }

    /**
     * Builds a graph, saves it and loads it into a second panel, which must then write the same.
     */
    private static void roundTrip(Consumer<VisGraph> build, Consumer<VisGraph> check) throws Exception {
        VisWindow[] window = new VisWindow[1];
        VisGraph[] graphs = openWindow(window);
        File file = File.createTempFile("graph", ".txt");
        SwingUtilities.invokeAndWait(() -> {
            build.accept(graphs[0]);
            graphs[0].save(file);
            graphs[1].load(file);
        });
        // Comparing the write output of both graphs checks the loaded copy as a whole, and the
        // check consumer then tests finer details on the loaded graph.
        assertEquals(graphs[0].write(), graphs[1].write());
        check.accept(graphs[1]);
        file.delete();
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    @Test
    public void savedGraphLoadsBackTheSame() throws Exception {
        roundTrip(graph -> {
            graph.addNode("1").addNote("first note");
            graph.addNode("2");
            graph.addNode("3");
            graph.addEdge("1-2", "1", "2", true).setLabel("go");
            graph.addEdge("2-3", "2", "3");
        }, loaded -> {
            // The note on node 1 and the label on edge 1-2, both set in build, must come back from
            // the file.
            assertEquals(List.of("first note"), loaded.getNode("1").getNotes());
            assertEquals("go", loaded.getEdge("1-2").getLabel());
        });
    }

    @Test
    public void graphOfNodesOnlyLoadsBack() throws Exception {
        // This graph has no edges, so loading must accept a file that holds nodes alone.
        roundTrip(graph -> {
            graph.addNode("a");
            graph.addNode("b");
        }, loaded -> { });
    }

    @Test
    public void everyObsoleteEdgesChoiceWorksWithoutComparator() throws Exception {
        VisWindow[] window = new VisWindow[1];
        openWindowWithAnEdge(window);
        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox<?>> boxes = new ArrayList<>();
            collect(window[0], JComboBox.class, boxes);
            for (JComboBox<?> box : boxes) {
                // Only combo boxes whose first item's text starts with "Filled" are cycled.
                // Selecting each index in turn fires every choice on a graph with an edge, and the
                // test passes if nothing throws.
                if (String.valueOf(box.getItemAt(0)).startsWith("Filled")) {
                    for (int i = 0; i < box.getItemCount(); i++) box.setSelectedIndex(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    /**
     * Builds a graph with nodes "1" up to nodes, each with an index equal to its id. Zero gives an
     * empty graph.
     */
    private static VisGraph graphOf(int nodes) {
        VisGraph graph = new VisGraph();
        for (int i = 1; i <= nodes; i++) {
            addNode(graph, i);
        }
        return graph;
    }

    /**
     * Adds a node whose index is its id, as the program's handler does, before layouts hear of it.
     */
    private static void addNode(VisGraph graph, int id) {
        VisNode node = new VisNode();
        node.setID(Integer.toString(id));
        node.setIndex(id);
        graph.addNode(node);
    }

    /**
     * The timeout fails the test if any of these layout switches or edits never returns.
     */
    @Test(timeout = 10000)
    public void forceDirectedLayoutTakesEdgesAndMovesAfterChanges() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            VisGraph graph = graphOf(1);
            // The force-directed layout is attached while the graph has one node, so nodes 2 and 3
            // and all three edges reach a layout that is already set.
            graph.setLayout(LayoutCache.getLayout(graph, ForceDirectedLayout.class), false);
            addNode(graph, 2);
            addNode(graph, 3);
            graph.addEdge("2-3", "2", "3");
            graph.addEdge("1-2", "1", "2");

            graph.addEdge("3-1", "3", "1");
            // Swapping to the circle layout and back through LayoutCache, then removing node 1 and
            // calling moveNodes on node 3, exercises a layout that was detached and reattached.
            graph.setLayout(LayoutCache.getLayout(graph, CircleLayout.class), false);
            graph.setLayout(LayoutCache.getLayout(graph, ForceDirectedLayout.class), false);
            graph.removeNode("1");
            graph.moveNodes(Set.of("3"), 5, 5);
        });
    }

    @Test
    public void aLayoutWithoutAnimationIsNotMovedByTheOldOne() throws Exception {
        VisGraph graph = graphOf(4);
        String[] placed = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            graph.addEdge("1-2", "1", "2");
            graph.setLayout(LayoutCache.getLayout(graph, ForceDirectedLayout.class), false);
            graph.setLayout(LayoutCache.getLayout(graph, CircleLayout.class), false);
            // The circle layout was set last, so the animation started here belongs to it. placed
            // records the text written after a fifth node joins.
            graph.startLayoutAnimation();
            addNode(graph, 5);
            placed[0] = graph.write();
        });
        // The half-second pause gives any force-directed work time to move nodes. An unchanged
        // write afterwards shows that nothing moved them.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> assertEquals(placed[0], graph.write()));
    }

    @Test
    public void graphPanelDrawsTheSameInsideItsWindow() throws Exception {
        VisWindow[] window = new VisWindow[1];
        openWindowWithAnEdge(window);
        SwingUtilities.invokeAndWait(() -> {
            List<GraphPanel> panels = new ArrayList<>();
            collect(window[0], GraphPanel.class, panels);
            GraphPanel panel = panels.get(0);
            // The panel is painted on its own at its own size, and the root pane at the window's
            // size. convertPoint gives the panel's origin inside the root pane, so pixel x, y of
            // the panel matches at.x + x, at.y + y of the whole.
            BufferedImage alone = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(alone.getGraphics());
            BufferedImage whole = new BufferedImage(window[0].getWidth(), window[0].getHeight(), BufferedImage.TYPE_INT_RGB);
            window[0].getRootPane().paint(whole.getGraphics());
            Point at = SwingUtilities.convertPoint(panel, 0, 0, window[0].getRootPane());
            for (int x = 0; x < alone.getWidth(); x++) {
                for (int y = 0; y < alone.getHeight(); y++) {
                    // The message names the first differing pixel as "x,y".
                    assertEquals(x + "," + y, alone.getRGB(x, y), whole.getRGB(at.x + x, at.y + y));
                }
            }
        });
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    @Test
    public void ctrlSInTheLogDialogSaves() throws Exception {
        VisWindow[] window = new VisWindow[1];
        VisGraph[] graphs = openWindow(window);
        // The log handler supplies the dialog's text, and the Log button opens a dialog titled
        // "Log".
        graphs[0].setLogHandler(() -> "a line of log");
        SwingUtilities.invokeAndWait(() -> button(window[0], "Log").doClick());
        JDialog dialog = null;
        // Every open window is scanned for a showing JDialog titled "Log". If several match, the
        // last one found is kept.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "Log".equals(((JDialog) w).getTitle())) {
                dialog = (JDialog) w;
            }
        }
        assertNotNull(dialog);
        // Looks up the key bound to control S while the dialog has focus. assertSame then demands
        // the very Action object of the Save button, not an equal one.
        Object key = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("control S"));
        assertSame(button(dialog, "Save").getAction(), dialog.getRootPane().getActionMap().get(key));
        dialog.dispose();
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    /**
     * Returns the first button in tree order whose text equals text exactly. It throws
     * IndexOutOfBoundsException if none matches.
     */
    private static AbstractButton button(Container container, String text) {
        List<AbstractButton> found = new ArrayList<>();
        collect(container, AbstractButton.class, found);
        found.removeIf(b -> !text.equals(b.getText()));
        return found.get(0);
    }

    /**
     * Depth-first, parent before children, adds every component that is an instance of type. The
     * cast is unchecked, so type must fit T.
     */
    private static <T> void collect(Component c, Class<? super T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add((T) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }
}
