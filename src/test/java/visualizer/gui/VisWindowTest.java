package visualizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import visualizer.visGraph.VisGraph;

public class VisWindowTest {

    private static VisGraph[] openWindow(VisWindow[] window) throws Exception {
        VisGraph[] graphs = new VisGraph[2];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new VisWindow();
            graphs[0] = window[0].addVis();
            graphs[1] = window[0].addVis();
        });
        SwingUtilities.invokeAndWait(() -> { });
        return graphs;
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
            assertEquals(List.of("first note"), loaded.getNode("1").getNotes());
            assertEquals("go", loaded.getEdge("1-2").getLabel());
        });
    }

    @Test
    public void graphOfNodesOnlyLoadsBack() throws Exception {
        roundTrip(graph -> {
            graph.addNode("a");
            graph.addNode("b");
        }, loaded -> { });
    }

    @Test
    public void everyObsoleteEdgesChoiceWorksWithoutComparator() throws Exception {
        VisWindow[] window = new VisWindow[1];
        VisGraph[] graphs = openWindow(window);
        SwingUtilities.invokeAndWait(() -> {
            graphs[0].addNode("1");
            graphs[0].addNode("2");
            graphs[0].addEdge("1-2", "1", "2");
            List<JComboBox<?>> boxes = new ArrayList<>();
            collect(window[0], JComboBox.class, boxes);
            for (JComboBox<?> box : boxes) {
                if (String.valueOf(box.getItemAt(0)).startsWith("Filled")) {
                    for (int i = 0; i < box.getItemCount(); i++) box.setSelectedIndex(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    @Test
    public void ctrlSInTheLogDialogSaves() throws Exception {
        VisWindow[] window = new VisWindow[1];
        VisGraph[] graphs = openWindow(window);
        graphs[0].setLogHandler(() -> "a line of log");
        SwingUtilities.invokeAndWait(() -> button(window[0], "Log").doClick());
        JDialog dialog = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "Log".equals(((JDialog) w).getTitle())) {
                dialog = (JDialog) w;
            }
        }
        assertNotNull(dialog);
        Object key = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("control S"));
        assertSame(button(dialog, "Save").getAction(), dialog.getRootPane().getActionMap().get(key));
        dialog.dispose();
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    private static AbstractButton button(Container container, String text) {
        List<AbstractButton> found = new ArrayList<>();
        collect(container, AbstractButton.class, found);
        found.removeIf(b -> !text.equals(b.getText()));
        return found.get(0);
    }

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
