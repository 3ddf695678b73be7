/*
 * Opens sample logs through Replay and checks what the program printed, the window title and menu,
 * and the graph and global information once the timeline is run to its end. The cases are a clean
 * log, a copy of it with no file extension, a log with a broken line and an unknown action, and a
 * gzipped log.
 */
package velmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import visualizer.visGraph.VisGraph;

public class LoadLogTest {

    @Test
    public void loadsAndReplaysToTheEnd() throws Exception {
        try (Replay r = new Replay("single.txt")) {
            assertTrue(r.output.contains("lines failed: 0"));
            // The window title is the user name followed by the log's file name without its
            // extension.
            assertEquals(System.getProperty("user.name") + ": single", r.window.getTitle());
            assertEquals("File", r.window.getJMenuBar().getMenu(0).getText());
            // Right after loading, only node 0 exists; going to the end adds the other four nodes.
            assertEquals("[0]", r.nodes());
            r.step(VisGraph::goToEnd);
            assertEquals("[0, 1, 2, 3, 4]", r.nodes());
            assertEquals("[0-1, 0-2, 2-3, 3-4]", r.edges());
            assertEquals("3", r.info("Plan cost", 0));
            assertEquals("0->2:b\n2->3:c\n3->4:d\n", r.info("Best plan", 1));
            assertEquals("4", r.info("Visited states", 2));
            assertEquals("5", r.info("Evaluated states", 2));
        }
    }

    @Test
    public void aLogWithoutAnExtensionLoadsUnderItsWholeName() throws Exception {
        // The copy is named "single" with no extension, and the title must still show that whole
        // name.
        File file = new File(Files.createTempDirectory("log").toFile(), "single");
        Files.copy(new File(Replay.class.getResource("/single.txt").toURI()).toPath(), file.toPath());
        try (Replay r = new Replay(file)) {
            assertEquals(System.getProperty("user.name") + ": single", r.window.getTitle());
            assertEquals("[0]", r.nodes());
        }
    }

    @Test
    public void brokenLineAndUnknownActionAreCountedAndTheRestLoads() throws Exception {
        try (Replay r = new Replay("bad.txt")) {
            assertTrue(r.output.contains("Got unknown action: pruned_states"));
            // Both bad lines are counted as failures, and the rest of the log still builds the
            // same graph and best plan as the clean log.
            assertTrue(r.output.contains("lines failed: 2"));
            r.step(VisGraph::goToEnd);
            assertEquals("[0, 1, 2, 3, 4]", r.nodes());
            assertEquals("0->2:b\n2->3:c\n3->4:d\n", r.info("Best plan", 1));
        }
    }

    @Test
    public void gzippedLogLoads() throws Exception {
        try (Replay r = new Replay("single.txt.gz")) {
            // The printed size is reported as compressed data, which shows the gzip path was
            // taken.
            assertTrue(r.output.contains("405B (compressed data) parsed"));
            r.step(VisGraph::goToEnd);
            assertEquals("[0, 1, 2, 3, 4]", r.nodes());
        }
    }
}
