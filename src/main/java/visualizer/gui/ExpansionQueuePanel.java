/*
 * Shows a graph's expansion queue as a read-only table with the columns NodeID, Action and
 * ParentID, plus one column for each data key the queue reports. The panel listens to its
 * VisGraph, and bursts of queue updates are merged through the dirty flag into one refresh on the
 * event thread. That refresh rebuilds the row and key snapshots that the table model reads.
 * Clicking a row asks the graph to select that node. setGraph moves the listener to another graph
 * and empties the table.
 */
package visualizer.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import util.structure.Pair;

import visualizer.gsgm.expansionqueue.ExpansionQueue;
import visualizer.gsgm.expansionqueue.ExpansionQueueListener;
import visualizer.gsgm.expansionqueue.QueueEntry;
import visualizer.visGraph.VisGraph;

public class ExpansionQueuePanel extends JScrollPane implements ExpansionQueueListener {
    /**
     * Names of the data-key columns, kept in the order the queue reported them; column 3 + i shows
     * keys.get(i).
     */
    private List<String> keys = new ArrayList<>();
    /**
     * One row per queued node, as (node ID, entry) pairs in the order forEachInQueue visits them.
     * The whole list is replaced on each refresh rather than edited in place.
     */
    private List<Pair<String, QueueEntry>> content = new ArrayList<>();
    private TableModel tableModel = new TableModel() {
        @Override
        public int getRowCount() {
            return content.size();
        }

        @Override
        public int getColumnCount() {
            // With no data keys there are 3 columns; with keys ["cost", "depth"] there are 5.
            return keys.size() + 3; //'nodeID', action, parentID, as well as all relevant keys
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return "NodeID";
            }
            if (columnIndex == 1) {
                return "Action";
            }
            if (columnIndex == 2) {
                return "ParentID";
            }
            // Data columns are offset by the three fixed ones, so with keys ["cost", "depth"],
            // column 4 gives "depth".
            return keys.get(columnIndex - 3);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex >= 0 && columnIndex <= 2) {
                return String.class;
            }
            return Integer.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return content.get(rowIndex).first;
            }
            if (columnIndex == 1) {
                String action = content.get(rowIndex).second.getAction();
                if (action == null) {
                    return "-";
                }
                return action;
            }
            if (columnIndex == 2) {
                String parent = content.get(rowIndex).second.getParent();
                if (parent == null) {
                    return "-";
                }
                return parent;
            }
            // An entry that lacks a key shows "-" in that column instead of a value.
            if (content.get(rowIndex).second.containsKey(keys.get(columnIndex - 3))) {
                return content.get(rowIndex).second.get(keys.get(columnIndex - 3));
            }
            return "-";
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        }

        // Listener registration is ignored, so the table hears about changes only through the
        // tableChanged calls this panel makes itself.
        @Override
        public void addTableModelListener(TableModelListener l) {

        }

        @Override
        public void removeTableModelListener(TableModelListener l) {

        }
    };
    private JTable table;
    private TitledBorder titledBorder; //We'll want to change the label if the queue-name changes
    /**
     * True from the moment a refresh is queued until it runs; setGraph clears it so that a refresh
     * already queued does nothing.
     */
    private boolean dirty = false;
    /**
     * The queue of the latest update, which the queued refresh shows.
     */
    private ExpansionQueue latestQueue;
    /**
     * Source of queue updates and the target of selection requests from row clicks.
     */
    private VisGraph graph;

    public ExpansionQueuePanel(VisGraph graph) {
        getVerticalScrollBar().setUnitIncrement(Constants.SCROLL_UNIT_INCREMENT);
        this.graph = graph;
        graph.addExpansionQueueListener(this);
        titledBorder = new TitledBorder("Expansion Queue");
        setBorder(titledBorder);
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                //noinspection AssertWithSideEffects
                assert tableModel.getColumnClass(0) == String.class;
                // The cast depends on column 0 always holding the node ID string, which the assert
                // above checks.
                String nodeID = (String) tableModel.getValueAt(row, 0);
                ExpansionQueuePanel.this.graph.handleToNodeSelectionRequest(nodeID);
            }
        });
        setViewportView(table);
    }

    @Override
    public void queueUpdated(ExpansionQueue queue) {
        // Coalesces bursts of updates. Only one refresh is queued on the event thread, and no
        // other is queued until that one runs and clears dirty. It shows the latest queue, which
        // after setGraph is the new graph's.
        latestQueue = queue;
        if (!dirty) {
            dirty = true;
            SwingUtilities.invokeLater(() -> reallyUpdateQueue(latestQueue));
        }
    }

    private void reallyUpdateQueue(ExpansionQueue queue) {
        if (!dirty) {
            return; //If the graph is set to something else, we do nothing.
        }
        // The rows are rebuilt from scratch, so entries that have left the queue disappear.
        content = new ArrayList<>();
        queue.forEachInQueue((name, queueEntry) -> content.add(new Pair<>(name, queueEntry)));

        List<String> newKeys = new ArrayList<>();
        queue.forEachDataKey(newKeys::add);

        // The first event repaints the rows. The HEADER_ROW event below is needed only when the
        // key list changes, because it makes the table rebuild its columns from the model.
        table.tableChanged(new TableModelEvent(tableModel));
        if (!newKeys.equals(keys)) {
            keys = newKeys;
            table.tableChanged(new TableModelEvent(tableModel, TableModelEvent.HEADER_ROW));
        }
        String queueTitle = "Expansion Queue: " + queue.getTitle();
        if (!titledBorder.getTitle().equals(queueTitle)) {
            titledBorder.setTitle(queueTitle);
            repaint();
        }
        dirty = false;
    }

    public void setGraph(VisGraph graph) {
        // The listener is removed from the old graph before the switch, so late updates from it no
        // longer reach this panel.
        this.graph.removeExpansionQueueListener(this);
        content = new ArrayList<>();
        keys = new ArrayList<>();
        // Both events are needed: one drops the old rows and the other drops the old data-key
        // columns.
        table.tableChanged(new TableModelEvent(tableModel));
        table.tableChanged(new TableModelEvent(tableModel, TableModelEvent.HEADER_ROW));
        titledBorder.setTitle("Expansion Queue: ");
        repaint();
        dirty = false;
        this.graph = graph;
        this.graph.addExpansionQueueListener(this);
    }
}
