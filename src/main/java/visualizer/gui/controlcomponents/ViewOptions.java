package visualizer.gui.controlcomponents;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import visualizer.gui.Constants;
import visualizer.gui.GraphPanel;
import visualizer.misclib.ColorCreator;
import visualizer.misclib.ColorCreatorListener;
import visualizer.misclib.ScrollablePanel;
import visualizer.misclib.WrapLayout;
import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;

/**
 * Initializes and controls the "Options" section in the program shown to the user.
 * This is where the user can toggle nodes or edges, change colors of nodes and edges, and so on.
 *
 */
public class ViewOptions extends JScrollPane implements ColorCreatorListener, ColorCreatorChangeListener {

    // The descriptions of the cheaper edge options shown in a combobox to the user.
    private final static String[] EXPENSIVE_EDGE_OPTIONS = {
        "Filled (and acting like 'springs')",
        "Dashed (visible but not affecting node positions)",
        "Hidden"
    };
    // The index of the default cheaper edge option.
    private final static int EXPENSIVE_EDGE_OPTIONS_DEFAULT = 2;
    private GraphPanel graphPanel;
    // Lets the user choose the coloring strategy
    private JComboBox<String> colorStrategy;
    // Toggles whether to use a static or dynamic range for node coloring.
    private JToggleButton useStaticColors;
    private ColorCreator colorCreator; // Reference to the ColorCreator in graphPanel,
    private Map<String, String> coloringDescToCMD; // Lets us compare between selected option and cmd.
    private VisGraph graph;

    /**
     * Initializes the UI components in ViewOptions.
     * This includes setting up the UI, populating components,
     * and adding the appropriate listeners.
     *
     * @param graphPanel The GraphPanel that this ViewOptions will control.
     */
    public ViewOptions(VisGraph _graph, GraphPanel graphPanel) {

        this.graphPanel = graphPanel;
        graph = _graph;

        // With no horizontal scrollbar, the WrapLayout row of toggles wraps to the visible width
        // instead of scrolling sideways.
        this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        getVerticalScrollBar().setUnitIncrement(Constants.SCROLL_UNIT_INCREMENT);

        this.setBorder(null);

        JPanel container = new ScrollablePanel();
        container.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // Two columns: headings go in the first, and controls go in the second, which takes the
        // extra width.
        container.setLayout(new MigLayout("","[][grow]"));
        this.setOpaque(false);

        // Revalidating on resize and show lets the WrapLayout recompute how many toggle rows fit
        // the new width.
        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                container.revalidate();
                container.repaint();
            }
            @Override
            public void componentMoved(ComponentEvent e) {
            }
            @Override
            public void componentShown(ComponentEvent e) {
                container.revalidate();
                container.repaint();
            }
            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });

        container.add(createHeading("Show:"), "gap right");
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new WrapLayout(WrapLayout.LEFT));
        filterPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        container.add(filterPanel, "growx, wrap");


        // Create 'nodes' toggle
        {
            // Each toggle pushes its initial state to graphPanel here, so button and panel agree
            // before any click. The item listener then follows every later change.
            JToggleButton toggleShowNodes = new JToggleButton("Nodes", true);
            graphPanel.setShowNodes(true);
            toggleShowNodes.addItemListener(e -> {
                graphPanel.setShowNodes(toggleShowNodes.isSelected());
            });
            filterPanel.add(toggleShowNodes);
        }

        // Create 'edges' toggle
        {
            JToggleButton toggleShowEdges = new JToggleButton("Edges", true);
            graphPanel.setShowEdges(true);
            toggleShowEdges.addItemListener(e -> {
                graphPanel.setShowEdges(toggleShowEdges.isSelected());
            });
            filterPanel.add(toggleShowEdges);
        }

        // Create 'node labels' toggle
        {
            JToggleButton toggleShowNodeLabels = new JToggleButton("Node labels", true);
            graphPanel.setShowNodeLabels(true);
            toggleShowNodeLabels.addItemListener(e -> {
                graphPanel.setShowNodeLabels(toggleShowNodeLabels.isSelected());
            });
            filterPanel.add(toggleShowNodeLabels);
        }

        // Create 'edge labels' toggle
        {
            JToggleButton toggleShowEdgeLabels = new JToggleButton("Edge labels", true);
            graphPanel.setShowEdgeLabels(true);
            toggleShowEdgeLabels.addItemListener(e -> {
                graphPanel.setShowEdgeLabels(toggleShowEdgeLabels.isSelected());
            });
            filterPanel.add(toggleShowEdgeLabels);
        }

        // Create 'hidden edges' toggle
        {
            JToggleButton toggleShowHiddenEdges = new JToggleButton("Hidden edges", false);
            graphPanel.setShowHiddenEdges(false);
            toggleShowHiddenEdges.addItemListener(e -> {
                graphPanel.setShowHiddenEdges(toggleShowHiddenEdges.isSelected());
            });
            filterPanel.add(toggleShowHiddenEdges);
        }

        // Create 'colors' toggle
        {
            JToggleButton toggleShowColors = new JToggleButton("Colors", true);
            graphPanel.setShowColors(true);
            toggleShowColors.addItemListener(e -> {
                graphPanel.setShowColors(toggleShowColors.isSelected());
            });
            filterPanel.add(toggleShowColors);
        }

        // Create 'Zoom cross' toggle
        {
            JToggleButton toggleShowZoomCross = new JToggleButton("Zoom cross", true);
            graphPanel.setShowZoomCross(true);
            toggleShowZoomCross.addItemListener(e -> {
                graphPanel.setShowZoomCross(toggleShowZoomCross.isSelected());
            });
            filterPanel.add(toggleShowZoomCross);
        }

        // Create 'highlighting' toggle
        {
            JToggleButton toggleShowHighlighting = new JToggleButton("Highlighting", true);
            graphPanel.setShowHighlighting(true);
            toggleShowHighlighting.addItemListener(e -> {
                graphPanel.setShowHighlighting(toggleShowHighlighting.isSelected());
            });
            filterPanel.add(toggleShowHighlighting);
        }

        ActionListener edgeOptionAction = e -> {
            String option = ((JComboBox) e.getSource()).getSelectedItem().toString();
            // Matches on the first six characters of the chosen description, so every
            // EXPENSIVE_EDGE_OPTIONS entry must start with "Filled", "Dashed" or "Hidden". An
            // entry shorter than six characters throws, and any other prefix leaves the mode
            // unchanged.
            switch (option.substring(0, 6)) {
                case "Filled":
                    graph.setCheaperEdgeMode(VisEdge.EdgeType.FILLED);
                    break;
                case "Dashed":
                    graph.setCheaperEdgeMode(VisEdge.EdgeType.DASHED);
                    break;
                case "Hidden":
                    graph.setCheaperEdgeMode(VisEdge.EdgeType.INVISIBLE);
                    break;
            }
        };

        {
            // Create edge option selection, based on the EXPENSIVE_EDGE_OPTION constant.
            container.add(createHeading("Obsolete edges: "), "gap right");

            JComboBox<String> expensiveEdgeOptions = new JComboBox<>(EXPENSIVE_EDGE_OPTIONS);
            // Registered before the default is selected, so selecting index 2 ("Hidden") already
            // runs the listener and sets INVISIBLE.
            expensiveEdgeOptions.addActionListener(edgeOptionAction);
            expensiveEdgeOptions.setSelectedIndex(EXPENSIVE_EDGE_OPTIONS_DEFAULT);

            container.add(expensiveEdgeOptions, "growx, wrap");

            // Applies the default cheaper edge mode on program start.
            graph.setCheaperEdgeMode(VisEdge.EdgeType.INVISIBLE);
        }

        // Create node color option selection:
        {
            container.add(createHeading("Node coloring:"), "gap right");

            graphPanel.addColorCreatorChangeListener(this);

            colorStrategy = new JComboBox<>();
            colorStrategy.addActionListener(e -> {
                Object selected = ((JComboBox) e.getSource()).getSelectedItem();
                // This is null while redoColoringOptions empties the box with removeAllItems,
                // which also fires this listener.
                if (selected != null) {
                    colorCreator.setSelector(coloringDescToCMD.get(selected.toString()));
                }
            });

            colorCreator = graphPanel.getColorCreator();
            colorCreator.addOptionListener(this);

            container.add(colorStrategy, "growx, wrap");

            // Create "use static range" toggle:
            useStaticColors = new JToggleButton("Use precomputed min-/max-values", colorCreator.hasStaticValues());
            // Without precomputed values the toggle starts unselected and stays disabled, so the
            // dynamic range is used.
            if (colorCreator.hasStaticValues()) {
                colorCreator.setUseStaticValues(true);
            } else {
                useStaticColors.setEnabled(false);
            }

            // setAction replaces the button text with the action's name, so the same label is
            // passed again here.
            useStaticColors.setAction(new AbstractAction("Use precomputed min-/max-values") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    colorCreator.setUseStaticValues(useStaticColors.isSelected());
                    graphPanel.repaint();
                }

            });
            // The empty box fills the heading column, so the toggle lands in the second column
            // under the coloring combobox.
            container.add(Box.createHorizontalBox(), "gap left");
            container.add(useStaticColors, "wrap");
        }

        // Strings must equal the HIGHLIGHT_SIZE_OPTIONS entries exactly. Each step doubles the
        // multiplier (1, 2, 4, 8), and an unknown string changes nothing.
        ActionListener highlightSizeAction = e -> {
            String option = ((JComboBox) e.getSource()).getSelectedItem().toString();
            switch (option) {
                case "Small":
                    graphPanel.setHighlightNodeSizeMultiplier(1);
                    break;
                case "Medium":
                    graphPanel.setHighlightNodeSizeMultiplier(2);
                    break;
                case "Large":
                    graphPanel.setHighlightNodeSizeMultiplier(4);
                    break;
                case "Super-size":
                    graphPanel.setHighlightNodeSizeMultiplier(8);
                    break;
            }
        };


        container.add(createHeading("Highlighted node sizing:"), "gap right");

        JComboBox<String> highlightBox = new JComboBox<>(HIGHLIGHT_SIZE_OPTIONS);
        highlightBox.setSelectedIndex(HIGHLIGHT_SIZE_OPTIONS_DEFAULT);
        // Registered after the default selection, so the default ("Medium") is only displayed.
        // graphPanel gets no multiplier from this box until the user changes it.
        highlightBox.addActionListener(highlightSizeAction);

        container.add(highlightBox, "growx, wrap");


        this.setViewportView(container);

        // The scroll pane is non-opaque, so the viewport is given the standard panel background.
        this.getViewport().setBackground(UIManager.getColor("Panel.background"));

    }

    // The descriptions of the highlighted node sizes shown in a combobox to the user.
    private final static String[] HIGHLIGHT_SIZE_OPTIONS = {
        "Small", "Medium", "Large", "Super-size"
    };
    // The index of the default highlighted node size.
    private final static int HIGHLIGHT_SIZE_OPTIONS_DEFAULT = 1;

    /**
     * Creates a left-aligned label for the heading column.
     */
    private JComponent createHeading(String title) {
        JLabel heading = new JLabel(title);
        heading.setAlignmentX(Component.LEFT_ALIGNMENT);
        return heading;
    }

    /**
     * Updates the combobox showing the coloring strategy options, probably because the
     * selected GraphPanel has changed, and it shows different options.
     */
    private void redoColoringOptions() {
        if (colorStrategy == null) return; // This method may get called before ViewOptions has been completely initialized.
        colorStrategy.removeAllItems();

        // Create relation from the option desc. to the cmd (they're complicated), so
        // that we can compare user selection with cmd:
        List<String> options = colorCreator.getColorOptionDesc();
        List<String> cmds = colorCreator.getColorOptionCmd();
        coloringDescToCMD = new HashMap<>();
        // Read before the loop: adding the first item selects it and fires colorStrategy's
        // listener, which calls setSelector with the first command and would overwrite the current
        // selector.
        String selector = colorCreator.getSelector();

        for (int i = 0; i < options.size(); i++) {
            // The map entry must exist before addItem, because the listener fired by adding an
            // item looks the description up in this map.
            coloringDescToCMD.put(options.get(i), cmds.get(i));

            colorStrategy.addItem(options.get(i));
            if (cmds.get(i).equals(selector)) colorStrategy.setSelectedIndex(i);
        }
        // These shouldn't be different.
        assert options.size() == cmds.size();
    }

    @Override
    public void onColorOptionChange() {
        redoColoringOptions();
    }

    @Override
    public void onColorChanged() {
        String selector = colorCreator.getSelector();
        // Selects the first item whose command equals the current selector. If none match, the
        // selection is left as is.
        for (int i = 0; i < colorStrategy.getItemCount(); i++) {
            if (coloringDescToCMD.get(colorStrategy.getItemAt(i)).equals(selector)) {
                colorStrategy.setSelectedIndex(i);
                break;
            }
        }
    }

    @Override
    public void onCreatorChange() {
        // Moves this listener from the old creator to the new one, so option changes arrive only
        // from the creator graphPanel now uses.
        colorCreator.removeOptionListener(this);
        colorCreator = graphPanel.getColorCreator();
        colorCreator.addOptionListener(this);
        // The static-range toggle is reset to what the new creator offers, and the creator is told
        // the result.
        useStaticColors.setEnabled(colorCreator.hasStaticValues());
        useStaticColors.setSelected(colorCreator.hasStaticValues());
        colorCreator.setUseStaticValues(useStaticColors.isSelected());

        // The new creator may offer different options, so the combobox is rebuilt.
        onColorOptionChange();
    }

    public void setGraph(VisGraph graph) {
        // edgeOptionAction reads this field each time it fires, so later edge-mode choices apply
        // to the new graph.
        this.graph = graph;
    }
}
