package velmedex;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import visualizer.gsgm.GlobalInfo;
import visualizer.gsgm.expansionqueue.ExpansionQueue;
import visualizer.gui.VisWindow;
import visualizer.visGraph.VisGraph;

/**
 * A sample log opened as the program opens it, with what it printed, its graph, and the latest
 * global information and expansion queue.
 */
final class Replay implements AutoCloseable {

    final String output;
    final VisWindow window;
    final VisGraph graph;
    GlobalInfo info;
    ExpansionQueue queue;

    Replay(String sample) throws Exception {
        this(new File(Replay.class.getResource("/" + sample).toURI()));
    }

    Replay(File file) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SwingUtilities.invokeAndWait(() -> VelmeDexController.main(new String[]{file.getPath()}));
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setOut(out);
        }
        output = printed.toString();
        Frame[] frames = Frame.getFrames();
        window = (VisWindow) frames[frames.length - 1];
        graph = window.getLastAdded().getGraph();
        graph.addGlobalInfoListener(i -> info = i);
        graph.addExpansionQueueListener(q -> queue = q);
    }

    /**
     * Runs a step on the event thread, as the buttons do.
     */
    Replay step(Consumer<VisGraph> step) throws Exception {
        SwingUtilities.invokeAndWait(() -> step.accept(graph));
        // Lets the panels catch up with what the step changed.
        SwingUtilities.invokeAndWait(() -> { });
        return this;
    }

    String nodes() {
        return new TreeSet<>(graph.getNodeIDSet()).toString();
    }

    String edges() {
        return new TreeSet<>(graph.getEdgeIDs()).toString();
    }

    /**
     * The queue's title and its entries in order, as "id:action<parent".
     */
    String queue() {
        StringBuilder entries = new StringBuilder();
        queue.forEachInQueue((id, e) -> entries.append(' ').append(id).append(':').append(e.getAction()).append('<').append(e.getParent()));
        return queue.getTitle() + entries;
    }

    String info(String key, int rank) {
        return info.getContent(key, rank);
    }

    @Override
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
    }
}
