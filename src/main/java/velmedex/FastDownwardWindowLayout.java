/*
 * Builds the Swing content for showing a search graph: the graph panel beside a global info and
 * expansion queue column, above a control panel next to a selection info panel, all in nested
 * split panes. One current VisGraph is held; resetGraph swaps in a new one and hands it to every
 * panel that shows it. The layout listens to its own and the window's component events to repaint
 * the graph panel, and can install a menu bar wired to a controller.
 */
package velmedex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import visualizer.gui.ControlPanel;
import visualizer.gui.ExpansionQueuePanel;
import visualizer.gui.GlobalInfoPanel;
import visualizer.gui.GraphPanel;
import visualizer.gui.GridSelectionInfoPanel;
import visualizer.gui.VisWindow;
import visualizer.gui.controlcomponents.LayoutPanel;
import visualizer.gui.windowlayouts.LayoutSet;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.layouts.ForceDirectedLayout;
import visualizer.layouts.FreeLayout;
import visualizer.layouts.LayoutCache;
import visualizer.misclib.ColorCreator;
import visualizer.visGraph.VisGraph;

/**
 * A subclass of {@link WindowLayout} for the FastDownward window layout.
 */
public class FastDownwardWindowLayout extends WindowLayout implements ComponentListener {

    /** Reference to the {@link VisWindow} owning {@link this} layout.  */
    private VisWindow visWindow;


    /** The displayed {@link VisGraph}.
     */
    private VisGraph graph;

    /** The {@link GraphPanel} for {@link this}.
     */
    private GraphPanel graphPanel;

    /** The control panel
     */
    private ControlPanel controlPanel;

    /**
     * Both panels are kept as fields so resetGraph can give them the new graph.
     */
    private GlobalInfoPanel globalInfoPanel;
    private ExpansionQueuePanel expansionQueuePanel;

    /**
     * Listeners are registered before graphPanel is assigned, hence the null checks in the resize
     * and move handlers.
     */
    public FastDownwardWindowLayout(VisWindow vw, LayoutSet layoutSet) {

        visWindow = vw;
        visWindow.addComponentListener(this);
        this.addComponentListener(this);

        setFocusable(true);

        // Must come before the panels are built, because the info and queue panels take the graph
        // in their constructors.
        setGraph(new VisGraph());

        // Set the allowed layouts
        final List<LayoutPanel.LayoutSetter> allowedLayouts = new ArrayList<>(2);
        allowedLayouts.add(new LayoutPanel.LayoutSetter("Force Directed", ForceDirectedLayout.class));
        allowedLayouts.add(new LayoutPanel.LayoutSetter("Free", FreeLayout.class));

        // Initialize the GraphPanel and ControlPanel
        graphPanel = new GraphPanel(this);
        controlPanel = new ControlPanel(this, false, allowedLayouts, false, true,false, true);
        controlPanel.getLayoutPanel().setSelected("Force Directed");

        GridSelectionInfoPanel gridSelectionInfoPanel = new GridSelectionInfoPanel(this);
        JSplitPane controlPanelSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        controlPanelSplit.setLeftComponent(controlPanel);
        controlPanelSplit.setRightComponent(gridSelectionInfoPanel);
        controlPanelSplit.setDividerSize(5);
        // Run later through invokeLater so the width is read after construction; the divider lands
        // 350 pixels left of the window's right edge, e.g. 850 for a 1200-pixel-wide window.
        SwingUtilities.invokeLater(() -> controlPanelSplit.setDividerLocation(getVisWindow().getWidth() - 350));

        JSplitPane globalInfoSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        globalInfoPanel = new GlobalInfoPanel(graph);
        globalInfoSplit.setTopComponent(globalInfoPanel);
        expansionQueuePanel = new ExpansionQueuePanel(graph);
        globalInfoSplit.setBottomComponent(expansionQueuePanel);
        globalInfoSplit.setDividerSize(5);
        globalInfoSplit.setDividerLocation(150);
        // Extra height is shared evenly between the info panel, starting 150 pixels tall, and the
        // expansion queue.
        globalInfoSplit.setResizeWeight(.5);

        final JSplitPane visSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        visSplit.setLeftComponent(graphPanel);
        visSplit.setBorder(null);
        visSplit.setRightComponent(globalInfoSplit);
        visSplit.setDividerSize(5);
        // A weight of 1 gives all extra width to the graph panel.
        visSplit.setResizeWeight(1);

        final JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setLeftComponent(visSplit);
        mainSplit.setRightComponent(controlPanelSplit);
        mainSplit.setDividerSize(5);
        // The graph area takes 80 percent of extra height, the controls the rest.
        mainSplit.setResizeWeight(.8);

        setLayout(new BorderLayout());
        setBorder(new LineBorder(Color.WHITE));

        add(mainSplit, BorderLayout.CENTER);
    }

    /** This method does nothing. */
    public void setTitle(String title){}

    /** Instructs the {@link GraphPanel} to repaint. */
    public void componentResized(ComponentEvent e) {
        if (graphPanel != null) graphPanel.repaint();
    }

    /** Instructs the {@link GraphPanel} to repaint. */
    public void componentShown(ComponentEvent e) {
        graphPanel.repaint();
    }

    /** Instructs the {@link GraphPanel} to repaint. */
    public void componentHidden(ComponentEvent e) {
        graphPanel.repaint();
    }

    /** Instructs the {@link GraphPanel} to repaint.  */
    public void componentMoved(ComponentEvent e) {
        if (graphPanel != null) graphPanel.repaint();
    }

    public VisGraph getGraph() {
        return graph;
    }

    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    public VisWindow getVisWindow() {
        return visWindow;
    }

    public void setColorCreator(ColorCreator cc) {
        graphPanel.setColorCreator(cc);
    }

    /**
     * The new graph is set first so every panel notified afterwards sees it.
     */
    public void resetGraph() {
        setGraph(new VisGraph());
        graphPanel.graphChanged();
        controlPanel.graphChanged();
        globalInfoPanel.setGraph(graph);
        expansionQueuePanel.setGraph(graph);
    }

    private void setGraph(VisGraph graph) {
        this.graph = graph;
        this.graph.setLayout(LayoutCache.getLayout(graph, ForceDirectedLayout.class), false);
    }

    void injectVelmeDexController(VelmeDexController controller) {
        // A new menu bar is built on each call and replaces the window's current one.
        FDMenuBar menuBar = new FDMenuBar();
        menuBar.injectVelmeDexController(controller);
        visWindow.setJMenuBar(menuBar);
    }
}
