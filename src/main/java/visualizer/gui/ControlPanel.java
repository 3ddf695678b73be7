/*
 * Builds the tabbed control area for one window layout: the stepping tab always comes first, the
 * View and Edit tabs are added unless disabled, and the Layouts tab comes last. graphChanged later
 * re-reads the layout's graph and passes it to each child panel that keeps its own graph
 * reference.
 */
package visualizer.gui;

import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import visualizer.gui.controlcomponents.GraphModPanel;
import visualizer.gui.controlcomponents.LayoutPanel;
import visualizer.gui.controlcomponents.StepPanel;
import visualizer.gui.controlcomponents.ViewOptions;
import visualizer.gui.windowlayouts.WindowLayout;

/**
 * A panel that contains an animation / stepping panel and the 'auto layout' panel,
 * and possibly a logging panel (created in the window layout).
 */
public class ControlPanel extends JTabbedPane {
    private LayoutPanel layoutPanel;
    private WindowLayout windowLayout;
    /**
     * This stays null when the View tab is disabled, which is why graphChanged checks it before
     * use.
     */
    private ViewOptions viewOptions = null;
    private StepPanel stepPanel;

    /**
     * Tabs appear in the order they are added. The event-stepping and log flags only go to
     * StepPanel, and the layout options only go to LayoutPanel.
     */
    public ControlPanel(@NotNull WindowLayout windowLayout, boolean addDefaultLayouts, @Nullable List<LayoutPanel.LayoutSetter> addedLayouts,
                        boolean disableEventStepping, boolean disableGraphModPanel, boolean disableViewOptions, boolean disableLog) {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        this.windowLayout = windowLayout;
        stepPanel = new StepPanel(windowLayout, disableEventStepping, disableLog);
        addTab("Stepping and Animation", stepPanel);

        // The 'View' tab contains modality options for the graph.
        if (!disableViewOptions) {
            viewOptions = new ViewOptions(windowLayout.getGraph(), windowLayout.getGraphPanel());
            addTab("View", viewOptions);
        }
        if (!disableGraphModPanel) {
            addTab("Edit", new GraphModPanel(windowLayout));
        }
        layoutPanel = new LayoutPanel(windowLayout, addDefaultLayouts, addedLayouts);
        addTab("Layouts", layoutPanel);
    }

    public LayoutPanel getLayoutPanel() {
        return layoutPanel;
    }

    /**
     * Reads the graph from windowLayout, so call this only after the window layout already holds
     * the new graph. The Edit tab is not told here, because it was given the window layout rather
     * than a graph.
     */
    public void graphChanged() {
        if (viewOptions != null) {
            viewOptions.setGraph(windowLayout.getGraph());
        }
        stepPanel.setGraph(windowLayout.getGraph());
        layoutPanel.setGraph(windowLayout.getGraph());
    }
}
