/*
 * Defines what each visualization pane offers its window: a settable title, its graph, graph panel
 * and owning window, color creator injection, and a graph reset.
 */
package visualizer.gui.windowlayouts;

import javax.swing.JPanel;

import visualizer.gui.GraphPanel;
import visualizer.gui.VisWindow;
import visualizer.misclib.ColorCreator;
import visualizer.visGraph.VisGraph;

public abstract class WindowLayout extends JPanel {

    public abstract void setTitle(String title);
    public abstract VisGraph getGraph();
    public abstract GraphPanel getGraphPanel();
    public abstract VisWindow getVisWindow();
    public abstract void setColorCreator(ColorCreator colorCreator);
    public abstract void resetGraph();
}
