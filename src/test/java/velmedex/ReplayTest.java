/*
 * Replays sample logs and checks how the timeline moves: jumps to the start, the end and events
 * out of range, steps back and forth one event at a time, and that jumping and stepping give the
 * same expansion queue and counters. Other tests check that Enter on a step field without a number
 * does nothing, that event-based colourings have a usable scale, that reopened states and repeated
 * parents keep the queue, edges and best paths right, and that clicking a queue row selects its
 * node. Helper methods walk the component tree to find the step panel's fields and the queue
 * table.
 */
package velmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import visualizer.gui.ExpansionQueuePanel;
import visualizer.gui.controlcomponents.StepPanel;
import visualizer.misclib.ColorMapColorCreator;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisGraphListener;

public class ReplayTest {

    @Test
    public void timelineStaysConsistentOverEmptyStampsAndPastItsEnds() throws Exception {
        try (Replay r = new Replay("gap.txt")) {
            // After going to the end and back to the beginning, the index is 0 and no node exists
            // yet.
            r.step(VisGraph::goToEnd).step(VisGraph::goToBeginning);
            assertEquals(0, r.graph.getCurrentEventIndex());
            assertEquals("[]", r.nodes());
            r.step(VisGraph::goToEnd);
            assertEquals(4, r.graph.getCurrentEventIndex());
            assertEquals("2", r.info("Visited states", 2));
            // Each partial decrement moves back exactly one event, so two steps from 4 land on 2,
            // where only node 0 exists.
            r.step(VisGraph::partiallyDecrementTime).step(VisGraph::partiallyDecrementTime);
            assertEquals(2, r.graph.getCurrentEventIndex());
            assertEquals("[0]", r.nodes());
            // goToEvent clamps its argument: 99 gives the last event, 4, and -5 gives 0.
            r.step(g -> g.goToEvent(99));
            assertEquals(4, r.graph.getCurrentEventIndex());
            r.step(g -> g.goToEvent(-5));
            assertEquals(0, r.graph.getCurrentEventIndex());
        }
    }

    @Test
    public void eachEventsStepBackUndoesOneEventAndTheStartHasNoSubQueue() throws Exception {
        try (Replay r = new Replay("gap.txt")) {
            r.step(VisGraph::goToEnd);
            // Steps back from event 4 to event 0, checking that each step lowers the index by
            // exactly one, even over the log's empty timestamps.
            for (int event = 3; event >= 0; event--) {
                r.step(VisGraph::partiallyDecrementTime);
                assertEquals(event, r.graph.getCurrentEventIndex());
            }
        }
        try (Replay r = new Replay("small.txt")) {
            r.step(VisGraph::goToEnd).step(VisGraph::goToBeginning);
            // At the beginning the queue shows only its title, with index -1 and no entries.
            assertEquals("Alternating@index=-1", r.queue());
        }
    }

    @Test
    public void enterOnAFieldWithoutANumberDoesNothing() throws Exception {
        try (Replay r = new Replay("single.txt")) {
            int loaded = r.graph.getCurrentEventIndex();
            List<JTextField> fields = new ArrayList<>();
            // The search runs on the event thread through step, because it reads Swing components.
            r.step(g -> collectFields(r.window, fields, false));
            for (String text : new String[]{"", "-"}) {
                // Only the first two fields are tried, each with "" and "-", and neither of those
                // parses as a number.
                for (JTextField field : fields.subList(0, 2)) {
                    r.step(g -> {
                        field.setText(text);
                        field.requestFocusInWindow();
                    });
                    // Focus moves asynchronously, so the test waits before triggering Enter.
                    Thread.sleep(200);
                    // Calls the visualization's "enter" action directly with a null event; the
                    // index must stay at the event the log opened at.
                    r.step(g -> r.window.getLastAdded().getActionMap().get("enter").actionPerformed(null));
                    assertEquals(loaded, r.graph.getCurrentEventIndex());
                }
            }
        }
    }

    private static void collectFields(Component c, List<JTextField> fields, boolean inStepPanel) {
        // The exact-class check skips subclasses of JTextField, and only fields below a StepPanel
        // are collected.
        if (inStepPanel && c.getClass() == JTextField.class) {
            fields.add((JTextField) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                // Once c is a StepPanel, the flag stays true for everything below it.
                collectFields(child, fields, inStepPanel || c instanceof StepPanel);
            }
        }
    }

    @Test
    public void goToEndAndSteppingGiveTheSameQueue() throws Exception {
        try (Replay stepped = new Replay("small.txt"); Replay jumped = new Replay("small.txt")) {
            // Advances one event at a time until event 19.
            while (stepped.graph.getCurrentEventIndex() < 19) {
                stepped.step(VisGraph::partiallyIncrementTime);
            }
            jumped.step(g -> g.goToEvent(19));
            // The whole queue string, title and entry order included, must be the same whether
            // event 19 was reached by stepping or by jumping.
            assertEquals(stepped.queue(), jumped.queue());
            jumped.step(VisGraph::goToEnd);
            assertEquals("[0, 1, 2, 3, 4, 5]", jumped.nodes());
            assertEquals("[0-1, 0-2, 1-3, 1-4, 2-4, 4-5]", jumped.edges());
            assertEquals("0->2:b\n2->4:e\n4->5:f\n", jumped.info("Best plan", 1));
            String[][] counters = {{"Visited states", "6"}, {"Evaluated states", "6"}, {"Reopened states", "1"},
                    {"Dead ends", "1"}, {"Heuristics calculated", "18"}, {"Calculated (not unique) states", "7"}};
            for (String[] counter : counters) {
                assertEquals(counter[0], counter[1], jumped.info(counter[0], 2));
            }
            assertEquals("7", jumped.info("Operators generated", 3));
            assertEquals("1", jumped.info("Trivial Evaluations", Integer.MAX_VALUE));
        }
    }

    @Test
    public void steppingBackGivesTheQueueAndCurrentNodeSteppingForwardGave() throws Exception {
        try (Replay r = new Replay("small.txt")) {
            String[] current = new String[1];
            // The listener records as the current node each node highlighted with clearOld set.
            r.graph.addGraphListener(new VisGraphListener() {
                public void reactToGraphChange() { }
                public void reactToNodeHighlight(String id, boolean clearOld) { if (clearOld) current[0] = id; }
                public void reactToPathHighlight(List<String> ids, boolean mouse) { }
                public void reactToNodeSelected(String id) { }
            });
            // The queue and the highlighted node at each event after the one the program opens at.
            Map<Integer, String> forward = new HashMap<>();
            int opened = r.graph.getCurrentEventIndex();
            // Runs until the index equals the number of timeline events, recording the queue rows
            // and current node at every event it reaches.
            while (r.graph.getCurrentEventIndex() < r.graph.getNumberOfTimelineEvents()) {
                r.step(VisGraph::partiallyIncrementTime);
                forward.put(r.graph.getCurrentEventIndex(), rows(r) + " current " + current[0]);
            }
            // Stops at opened + 1, because the forward map has no entry for the event the log
            // opened at.
            while (r.graph.getCurrentEventIndex() > opened + 1) {
                r.step(VisGraph::partiallyDecrementTime);
                assertEquals("event " + r.graph.getCurrentEventIndex(), forward.get(r.graph.getCurrentEventIndex()), rows(r) + " current " + current[0]);
            }
            // goToTime takes a time and not an event index; at time 4 the queue shows alternating
            // index 1 holding only state 4, with parent 2.
            r.step(g -> g.goToTime(4));
            assertEquals("Alternating@index=1:Single Heuristics Boosted 4:e<2", r.queue());
        }
    }

    private static String rows(Replay r) {
        StringBuilder rows = new StringBuilder(r.queue());
        // Appends each entry's value for every data key, or null where a key is missing, so whole
        // rows are compared and not just ids.
        r.queue.forEachInQueue((id, e) -> r.queue.forEachDataKey(k -> rows.append(' ').append(e.containsKey(k) ? e.get(k) : null)));
        return rows.toString();
    }

    @Test
    public void eventColouringHasAScaleThatFitsEveryNode() throws Exception {
        try (Replay r = new Replay("small.txt")) {
            r.step(VisGraph::goToEnd);
            // The layout is cast to reach the graph panel's colour creator.
            ColorMapColorCreator colors = (ColorMapColorCreator) ((FastDownwardWindowLayout) r.window.getLastAdded()).getGraphPanel().getColorCreator();
            colors.setUseStaticValues(true);
            for (String selector : new String[]{"Evaluated-at-event", "Evaluated-at-ts", "Visited-at-event"}) {
                colors.setSelector(selector);
                // Every node is coloured once first, so the static scale has seen each node's
                // value before nodes 0 and 5 are compared.
                for (String node : r.graph.getNodeIDSet()) {
                    colors.getColor(r.graph.getNode(node));
                }
                Color first = colors.getColor(r.graph.getNode("0"));
                // Node 0 must not get 200,200,200 and must differ from node 5, for each selector.
                assertNotEquals(selector, new Color(200, 200, 200), first);
                assertNotEquals(selector, first, colors.getColor(r.graph.getNode("5")));
            }
        }
    }

    @Test
    public void reopenedStateTakesItsNewParentInTheQueue() throws Exception {
        try (Replay r = new Replay("reopen.txt")) {
            r.step(VisGraph::goToEnd);
            // After the reopen, state 1 waits in the queue under its new parent, 2.
            assertEquals("Tie Breaking Multiple Heuristics 1:c<2", r.queue());
            assertTrue(r.graph.getNode("1").getNotes().stream().anyMatch(n -> n.endsWith("REOPENED")));
        }
    }

    @Test
    public void steppingBackOverAKnownParentKeepsItsEdge() throws Exception {
        try (Replay r = new Replay("dupparent.txt")) {
            r.step(VisGraph::goToEnd);
            assertTrue(r.edges().contains("0-1"));
            // Back over the expansion, then over the second new_parent.
            r.step(VisGraph::partiallyDecrementTime).step(VisGraph::partiallyDecrementTime);
            // Stepping back over the expansion and the second new_parent must not remove edge 0-1,
            // which the first parent entry already added.
            assertTrue(r.edges().contains("0-1"));
        }
    }

    @Test
    public void bestPathFollowsAReopenedParentToTheChildren() throws Exception {
        try (Replay r = new Replay("small.txt")) {
            r.step(VisGraph::goToEnd);
            // Node 5's best path runs through 2 and 4, following the reopened parent 2 of state 4.
            assertEquals("#0 --b-> #2 --e-> #4 --f-> #5", r.graph.getNode("5").getInfo().get("Best path"));
        }
    }

    @Test
    public void bestPathGoesBackWhenAParentIsTakenAway() throws Exception {
        try (Replay r = new Replay("small.txt")) {
            // At time 3, before 4's parent changes, the best path goes back through node 1 with
            // action d.
            r.step(VisGraph::goToEnd).step(g -> g.goToTime(3));
            assertEquals("#0 --a-> #1 --d-> #4", r.graph.getNode("4").getInfo().get("Best path"));
        }
    }

    @Test
    public void gSortsTheQueueRealGFollowsGAndARowClickSelectsItsNode() throws Exception {
        try (Replay r = new Replay("single.txt")) {
            r.step(g -> g.goToTime(1));
            // Entries are listed as 2 then 1, ordered by g.
            assertEquals("Single Heuristics 2:b<0 1:a<0", r.queue());
            // A click on the second row selects that node in the loaded graph.
            String[] selected = new String[1];
            r.graph.addGraphListener(new VisGraphListener() {
                public void reactToGraphChange() { }
                public void reactToNodeHighlight(String id, boolean clearOld) { }
                public void reactToPathHighlight(List<String> ids, boolean mouse) { }
                public void reactToNodeSelected(String id) { selected[0] = id; }
            });
            r.step(g -> {
                JTable table = queueTable(r.window);
                Rectangle cell = table.getCellRect(1, 0, true);
                // A synthetic click one pixel inside the first cell of row 1, dispatched on the
                // event thread.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false));
            });
            assertEquals("1", selected[0]);
        }
        try (Replay r = new Replay("small.txt")) {
            // Node info keys must start with state and g, then real_g right after g.
            assertEquals("[state, g, real_g, Evaluated-at-event]",
                    new ArrayList<>(r.graph.getNode("0").getInfo().keySet()).subList(0, 4).toString());
        }
    }

    /**
     * Depth-first search; the ternary keeps the first ExpansionQueuePanel found and returns its
     * viewport's view as the table.
     */
    private static JTable queueTable(Component c) {
        if (c instanceof ExpansionQueuePanel) {
            return (JTable) ((ExpansionQueuePanel) c).getViewport().getView();
        }
        JTable table = null;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                table = table != null ? table : queueTable(child);
            }
        }
        return table;
    }
}
