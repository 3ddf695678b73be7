package visualizer.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import visualizer.gsgm.GlobalInfo;
import visualizer.gsgm.GlobalInfoListener;
import visualizer.visGraph.VisGraph;

/**
 * A panel to show the Global Information Box in 2 columns. See .gsgm.GlobalInfo for more information.
 */
public class GlobalInfoPanel extends JScrollPane implements GlobalInfoListener {
    private JPanel container;
    private GridBagConstraints keyConstraint;
    private GridBagConstraints valueConstraint;
    private boolean dirty = false;
    /**
     * The info of the latest update, which the queued rebuild shows.
     */
    private GlobalInfo latestInfo;
    private VisGraph graph;

    public GlobalInfoPanel(VisGraph graph) {
        getVerticalScrollBar().setUnitIncrement(Constants.SCROLL_UNIT_INCREMENT);
        this.graph = graph;
        graph.addGlobalInfoListener(this);
        setBorder(new TitledBorder("Global information"));

        container = new JPanel();
        container.setLayout(new GridBagLayout());
        setViewportView(container);

        // Keys go in column 0 and values in column 1. Extra width is split 80/20 between them.
        keyConstraint = new GridBagConstraints();
        keyConstraint.fill = GridBagConstraints.HORIZONTAL;
        keyConstraint.weightx = 0.8;
        keyConstraint.gridx = 0;
        // Anchoring to the top keeps rows from spreading out when the panel is taller than its
        // content.
        keyConstraint.anchor = GridBagConstraints.NORTH; //Stick to the top.

        valueConstraint = new GridBagConstraints();
        valueConstraint.fill = GridBagConstraints.HORIZONTAL;
        valueConstraint.weightx = 0.2;
        valueConstraint.gridx = 1;
        valueConstraint.anchor = GridBagConstraints.NORTH;
    }

    /**
     * Outsources some of the configuration of text panes, to avoid unneeded duplicates.
     */
    private JTextPane createTextPane(String text) {
        JTextPane pane = new JTextPane();
        pane.setEditable(false);
        // A fully transparent background plus setOpaque(false) lets the panel's own background
        // show through.
        pane.setBackground(new Color(0, 0, 0, 0));
        pane.setBorder(null);
        pane.setOpaque(false);
        pane.setText(text);
        return pane;
    }

    private void redo(GlobalInfo info) {
        if (!dirty) {
            return; //If the graph is set to something else, we do nothing.
        }
        // Rebuilds every row. Groups appear sorted by name, and the entries within a group follow
        // their map's iteration order.
        container.removeAll();
        //Remember, the 'content' is a map group to (string)map.
        info.getContent()
                .entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .forEach(e -> e.getValue().forEach((k, v) -> {
                    container.add(createTextPane(k), keyConstraint);
                    container.add(createTextPane(v), valueConstraint);
                }));

        revalidate();
        repaint();
        dirty = false;
    }

    @Override
    public void onGlobalInfoUpdated(GlobalInfo info) {
        // At most one rebuild is queued at a time, and it uses the info object passed with the
        // latest update.
        latestInfo = info;
        if (!dirty) {
            dirty = true;
            SwingUtilities.invokeLater(() -> redo(latestInfo));
        }
    }

    /**
     * The listener moves to the new graph. The panel stays empty until that graph reports new
     * info.
     */
    public void setGraph(VisGraph graph) {
        this.graph.removeGlobalInfoListener(this);
        // A rebuild still queued for the old graph is dropped.
        dirty = false;
        container.removeAll();
        repaint();
        this.graph = graph;
        graph.addGlobalInfoListener(this);
    }

}
