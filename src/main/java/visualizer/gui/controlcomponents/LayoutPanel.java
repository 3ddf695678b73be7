/*
 * Scroll pane that shows one radio button per LayoutSetter action; choosing a button asks
 * LayoutCache for a layout of that setter's class and applies it to the graph. Six built-in
 * setters are always created, but they become buttons only when addDefaultLayouts is true; setters
 * passed in by the caller are added after them. setGraph hands a new graph to the setter behind
 * every button, so later choices act on that graph.
 */
package visualizer.gui.controlcomponents;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

import visualizer.gui.Constants;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.layouts.CircleLayout;
import visualizer.layouts.ForceDirectedLayout;
import visualizer.layouts.FreeLayout;
import visualizer.layouts.HierarchicalLayout;
import visualizer.layouts.Layout;
import visualizer.layouts.LayoutCache;
import visualizer.layouts.OctopusLayout;
import visualizer.layouts.SpiralLayout;
import visualizer.visGraph.VisGraph;

/**
 * This JScrollPane represents a side bar in which to change the layouts. Default Layouts can be added with `addDefaultLayouts` in the constructor.
 * New layouts can be added with using `addedLayouts` in the constructor.
 */
public class LayoutPanel extends JScrollPane {
    /**
     * actionPerformed uses whatever graph was last given through setGraph; createAndAddOption sets
     * it before the button is shown.
     */
    public static class LayoutSetter extends AbstractAction {
        private final Class<? extends Layout> clazz;
        private VisGraph graph;

        public LayoutSetter(String name, Class<? extends Layout> clazz) {
            super(name);
            this.clazz = clazz;
        }

        public void setGraph(VisGraph graph) {
            this.graph = graph;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            graph.setLayout(LayoutCache.getLayout(graph, clazz), false);
        }
    }

    private List<LayoutSetter> layoutEntries = new ArrayList<>();

    private VisGraph graph;
    private JPanel layoutOptions;
    private ButtonGroup btnGroup;

    public LayoutPanel(WindowLayout windowLayout, boolean addDefaultLayouts, @Nullable List<LayoutSetter> addedLayouts) {
        layoutEntries.add(new LayoutSetter("Hierarchical", HierarchicalLayout.class));
        layoutEntries.add(new LayoutSetter("Circle", CircleLayout.class));
        layoutEntries.add(new LayoutSetter("Spiral", SpiralLayout.class));
        layoutEntries.add(new LayoutSetter("Octopus", OctopusLayout.class));
        layoutEntries.add(new LayoutSetter("Free", FreeLayout.class));
        layoutEntries.add(new LayoutSetter("Force Directed", ForceDirectedLayout.class));


        // With btnGroup null, the setGraph call below only stores the graph and skips the loop
        // over buttons, since no buttons exist yet. The group is created afterwards and then
        // filled.
        btnGroup = null;
        this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        getVerticalScrollBar().setUnitIncrement(Constants.SCROLL_UNIT_INCREMENT);
        setGraph(windowLayout.getGraph());
        this.setBorder(new EmptyBorder(10, 0, 0, 0));
        layoutOptions = new JPanel();
        btnGroup = new ButtonGroup();
        layoutOptions.setLayout(new BoxLayout(layoutOptions, BoxLayout.Y_AXIS));

        if(addDefaultLayouts) {
            layoutEntries.forEach(this::createAndAddOption);
        }
        if (addedLayouts != null){
            addedLayouts.forEach(this::createAndAddOption);
        }
        this.setOpaque(false);
        this.setViewportView(layoutOptions);
    }
    public void setGraph(VisGraph graph){
        this.graph = graph;
        if (btnGroup != null){
            // Each button's action is cast to LayoutSetter. This holds because createAndAddOption
            // is the only place that adds buttons to the group.
            Enumeration<AbstractButton> btns = btnGroup.getElements();
            while(btns.hasMoreElements()){
                AbstractButton btn = btns.nextElement();
                ((LayoutSetter) btn.getAction()).setGraph(graph);
            }
        }
    }
    private void createAndAddOption(LayoutSetter action){
        action.setGraph(graph);
        JRadioButton btn = new JRadioButton(action);
        btnGroup.add(btn);
        layoutOptions.add(btn);
    }
    /**
     * Finds the first button whose text equals layoutName (the setter's name). If no button
     * matches, the selection is left unchanged. Setting the selection this way does not fire an
     * ActionEvent, so no layout is applied.
     */
    public void setSelected(String layoutName){
        Enumeration<AbstractButton> btns = btnGroup.getElements();
        while(btns.hasMoreElements()){
            AbstractButton btn = btns.nextElement();
            if(btn.getText().equals(layoutName)){
                btn.setSelected(true);
                break;
            }
        }
    }
}
