/*
 * Checks that ColorMapColorCreator colors nodes by their "h" info, green at the low bound and red
 * at the high one. The first pass uses static values 2 and 10. The second turns static values off
 * and feeds values in mixed order, including one cleared to null.
 */
package visualizer.misclib;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

import visualizer.visGraph.VisGraph;

public class ColorMapColorCreatorTest {

    private static final Color GREEN = new Color(0, 255, 0);
    private static final Color RED = new Color(255, 0, 0);

    /**
     * Sets the info and also tells the color creator, since nothing else calls onInfoChanged here.
     */
    private static void setInfo(VisGraph graph, ColorMapColorCreator colors, String node, String value) {
        graph.getNode(node).setInfo("h", value);
        colors.onInfoChanged(node, "h", value);
    }

    @Test
    public void boundsHoldWhateverOrderValuesComeIn() {
        VisGraph graph = new VisGraph();
        ColorMapColorCreator colors = new ColorMapColorCreator(graph);
        colors.addStaticValue("h", 2);
        colors.addStaticValue("h", 10);
        colors.addSelector("h");
        colors.setSelector("h");
        colors.setUseStaticValues(true);
        graph.addNode("a");
        graph.addNode("b");
        graph.addNode("c");
        setInfo(graph, colors, "a", "2");
        setInfo(graph, colors, "b", "12");
        // With static bounds 2 and 10, the value 2 maps to green and 12, above the upper bound,
        // maps to red.
        assertEquals(GREEN, colors.getColor(graph.getNode("a")));
        assertEquals(RED, colors.getColor(graph.getNode("b")));

        colors.setUseStaticValues(false);
        setInfo(graph, colors, "a", "3");
        setInfo(graph, colors, "b", "8");
        setInfo(graph, colors, "c", "5");
        setInfo(graph, colors, "c", null);
        // After a=3, b=8 and c is set to 5 then cleared, a holds the lowest value and stays green.
        assertEquals(GREEN, colors.getColor(graph.getNode("a")));
    }
}
