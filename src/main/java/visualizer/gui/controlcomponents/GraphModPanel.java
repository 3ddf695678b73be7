/*
 * Swing panel whose four buttons add nodes and edges to the window's graph or remove the ones
 * currently marked, with the DELETE key bound on the window layout. The remove actions read the
 * marked lists from the graph panel each time they run and pass them to the graph. The add actions
 * open a modal dialog and pass its result to graph.addNode or graph.addEdge, unless the dialog
 * returned null. Each dialog re-checks its input on every edit, shows a red border on invalid
 * fields and a white one on valid fields, and enables OK only when every check passes.
 */
package visualizer.gui.controlcomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import visualizer.gui.GraphPanel;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.visGraph.VisGraph;

/**
 * A panel that allows the user to modify the VisGraph by adding nodes and edges, or removing any that are marked.
 *
 */
public class GraphModPanel extends JPanel {
    private WindowLayout windowLayout;
    private VisGraph graph;
    private GraphPanel graphPanel;

    /**
     * These hold a first snapshot of the marked lists; every action reads the lists again before
     * using them, so nothing is ever removed based on this snapshot.
     */
    private List<String> markedNodes;
    private List<String> markedEdges;

    private @Nullable Action addNodeAction;
    private Action removeNodesAction;
    private @Nullable Action addEdgeAction;
    private Action removeEdgesAction;

    // bound to the DELETE key; delegates to the remove buttons
    private Action deleteAction;

    private JButton removeNodesButton;
    private JButton removeEdgesButton;

    public GraphModPanel(@NotNull WindowLayout windowLayout){
        super();
        this.windowLayout = windowLayout;
        graph = windowLayout.getGraph();
        graphPanel = this.windowLayout.getGraphPanel();
        this.setLayout(new BorderLayout());
        this.setBorder(new TitledBorder("E/N"));
        markedNodes = graphPanel.getMarkedNodes();
        markedEdges = graphPanel.getMarkedEdges();

        // setupActions must run first: the buttons below receive the action fields, and
        // setupKeyBindings puts deleteAction into the action map.
        setupActions();
        setupKeyBindings();

        JPanel content = new JPanel();
        content.setLayout(new GridLayout(0,1));
        this.add(content, BorderLayout.NORTH);

        JButton addNodeButton = new JButton();
        addNodeButton.setAction(addNodeAction);
        // The text is set after setAction because setAction copies the action's name onto the
        // button, and these actions have no name.
        addNodeButton.setText("N+");
        content.add(addNodeButton);

        removeNodesButton = new JButton();
        removeNodesButton.setAction(removeNodesAction);
        removeNodesButton.setText("N-");
        content.add(removeNodesButton);

        JButton addEdgeButton = new JButton();
        addEdgeButton.setAction(addEdgeAction);
        addEdgeButton.setText("E+");
        content.add(addEdgeButton);

        removeEdgesButton = new JButton();
        removeEdgesButton.setAction(removeEdgesAction);
        removeEdgesButton.setText("E-");
        content.add(removeEdgesButton);
    }

    // Action definition
    private void setupActions(){
        removeNodesAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reading the marks at click time makes removal act on what is marked now, not on
                // what was marked when the panel was built.
                markedNodes = graphPanel.getMarkedNodes();
                graph.removeNodes(markedNodes);
            }
        };
        removeEdgesAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                markedEdges = graphPanel.getMarkedEdges();
                graph.removeEdges(markedEdges);
            }
        };

        addEdgeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                AddEdgeDialog d = new AddEdgeDialog(windowLayout);
                String[] result = d.showDialog();
                if(result != null){
                    // The array is built by AddEdgeDialog's OK action in the order edge id, source
                    // node, target node.
                    if(result.length == 3){
                        graph.addEdge(result[0], result[1], result[2], true);
                    }
                }
            }
        };
        addNodeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                AddNodeDialog d = new AddNodeDialog(windowLayout);
                String result = d.showDialog();
                if (result != null) {
                    graph.addNode(result);
                }
            }
        };

        // If no nodes are marked, DELETE clicks E-; otherwise it clicks N-. For example, with two
        // nodes and one edge marked, one press removes only the nodes. doClick runs the button's
        // action, so the key takes the same path as a mouse click.
        deleteAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                markedNodes = graphPanel.getMarkedNodes();
                markedEdges = graphPanel.getMarkedEdges();
                if(markedNodes.isEmpty()){
                    removeEdgesButton.doClick();
                }else{
                    removeNodesButton.doClick();
                }
            }
        };
    }

    private void setupKeyBindings(){
        // WHEN_FOCUSED means DELETE works only while the window layout component itself has
        // keyboard focus.
        this.windowLayout.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        this.windowLayout.getActionMap().put("delete", deleteAction);
    }

    ///////////////////////////////////////////////////////////////// Dialogs /////////////////////////////////////////////
    private class AddNodeDialog extends JDialog {
        /**
         * Modal dialog that asks for a new node id. The id is valid when it is non-empty and the
         * graph does not already use it; the border colour and the OK state both follow this
         * check.
         */
        final Border invalidBorder = new LineBorder(Color.RED);
        final Border validBorder = new LineBorder(Color.white);

        JPanel addNodePanel;
        JPanel buttons;
        JTextField id;
        JButton ok;
        JButton cancel;

        Action okAction;
        @Nullable Action cancelAction;

        DocumentListener idListener;

        /**
         * Stays null unless OK is accepted. Cancel sets it back to null, and closing the window
         * also leaves it null, because only okAction assigns it.
         */
        @Nullable String result;

        private AddNodeDialog(@NotNull WindowLayout windowLayout) {
            // Because the dialog is modal, setVisible(true) in showDialog blocks until an action
            // hides the dialog, so showDialog returns the final result.
            super(windowLayout.getVisWindow(), "Add VisNode", true);
            // The actions and listeners refer to id and ok only when they run, so they can be
            // created before those components exist. They must exist, however, before the buttons
            // and the document below use them.
            setupActions();
            setupListeners();
            setupKeyBindings();
            addNodePanel = new JPanel();
            addNodePanel.setLayout(new BoxLayout(addNodePanel, BoxLayout.Y_AXIS));
            addNodePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            addNodePanel.setPreferredSize(new Dimension(320, 90));
            id = new JTextField();
            cancel = new JButton();
            cancel.setAction(cancelAction);
            cancel.setText("Cancel");
            ok = new JButton();
            ok.setAction(okAction);
            ok.setText("OK");
            buttons = new JPanel();
            buttons.setBorder(new EmptyBorder(5, 0, 0, 0));
            buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
            buttons.add(cancel);
            buttons.add(ok);
            addNodePanel.setAlignmentX(LEFT_ALIGNMENT);
            addNodePanel.add(new JLabel("New node ID"));
            addNodePanel.add(id);
            addNodePanel.add(buttons);
            add(addNodePanel);

            // The listener is attached once id exists. The two calls that follow set the starting
            // state: the empty field is invalid, so the border is red and OK is disabled.
            id.getDocument().addDocumentListener(idListener);
            drawIdBorder();
            lockOrUnlockOkButton();
            pack();
            setLocationRelativeTo(windowLayout);
        }

        @Nullable String showDialog() {
            setVisible(true);
            return result;
        }

        private void setupActions() {
            cancelAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    result = null;
                    AddNodeDialog.this.setVisible(false);
                    AddNodeDialog.this.dispose();
                }
            };
            okAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This check is needed because ENTER calls okAction through the root pane's
                    // bindings, which bypasses the disabled OK button.
                    if (ok.isEnabled()) {
                        result = id.getText();
                        AddNodeDialog.this.setVisible(false);
                        AddNodeDialog.this.dispose();
                    }
                }
            };
        }
        private void setupListeners(){
            idListener = new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    drawIdBorder();
                    lockOrUnlockOkButton();
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                    drawIdBorder();
                    lockOrUnlockOkButton();
                }
                @Override
                public void changedUpdate(DocumentEvent e) {
                    drawIdBorder();
                    lockOrUnlockOkButton();
                }
            };
        }
        private void setupKeyBindings(){
            getRootPane().getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            getRootPane().getActionMap().put("escape", cancelAction);
            getRootPane().getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "enter");
            getRootPane().getActionMap().put("enter", okAction);
        }

        private void drawIdBorder(){
            if(idIsValid()){
                id.setBorder(validBorder);
            }else{
                id.setBorder(invalidBorder);
            }
        }

        private boolean idIsValid(){
            // An existing id is rejected as well as an empty one; for example, typing the id of a
            // node already in the graph turns the border red and disables OK.
            return !id.getText().equals("") && !windowLayout.getGraph().idTaken(id.getText());
        }

        private void lockOrUnlockOkButton(){
            if(idIsValid()){
                ok.setEnabled(true);
            }else{
                ok.setEnabled(false);
            }
        }
    }
    /**
     * Modal dialog that asks for a new edge id plus a source and a target node chosen from combo
     * boxes. OK is enabled only when both the id check and the endpoint check pass.
     */
    private class AddEdgeDialog extends JDialog {
        final Border invalidBorder = new LineBorder(Color.RED);
        final Border validBorder = new LineBorder(Color.white);

        JPanel addEdgePanel;
        JPanel buttons;
        JTextField id;
        JButton ok;
        JButton cancel;

        JComboBox<String> from, to;

        @Nullable Action okAction;
        @Nullable Action cancelAction;

        DocumentListener idListener;
        ItemListener toFromListener;

        String[] nodes;

        @Nullable String[] result;
        private AddEdgeDialog(@NotNull WindowLayout windowLayout) {
            super(windowLayout.getVisWindow(), "Add VisEdge", true);
            setupActions();
            setupListeners();
            setupKeyBindings();
            addEdgePanel = new JPanel();
            addEdgePanel.setLayout(new BoxLayout(addEdgePanel, BoxLayout.Y_AXIS));
            addEdgePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            addEdgePanel.setPreferredSize(new Dimension(320, 160));

            id = new JTextField();
            // The node ids are read once, when the dialog opens. Both combo boxes use the same
            // array, so both start on its first entry. With nodes a and b, both show a, which is
            // invalid until one box is changed, for example setting To to b.
            nodes = windowLayout.getGraph().getNodeIDs().toArray(new String[0]);
            from = new JComboBox<>(nodes);
            to = new JComboBox<>(nodes);
            cancel = new JButton();
            cancel.setAction(cancelAction);
            cancel.setText("Cancel");
            ok = new JButton();
            ok.setAction(okAction);
            ok.setText("OK");
            buttons = new JPanel();
            buttons.setBorder(new EmptyBorder(5, 0, 0, 0));
            buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
            buttons.add(cancel);
            buttons.add(ok);
            addEdgePanel.setAlignmentX(LEFT_ALIGNMENT);
            addEdgePanel.add(new JLabel("New edge ID"));
            addEdgePanel.add(id);
            addEdgePanel.add(new JLabel("From"));
            addEdgePanel.add(from);
            addEdgePanel.add(new JLabel("To"));
            addEdgePanel.add(to);
            addEdgePanel.add(buttons);
            add(addEdgePanel);
            id.getDocument().addDocumentListener(idListener);
            // A single listener serves both boxes, because a change on either side can make the
            // pair valid or invalid.
            to.addItemListener(toFromListener);
            from.addItemListener(toFromListener);
            drawIdBorder();
            drawToFromBorders();
            lockOrUnlockOkButton();
            pack();
            setLocationRelativeTo(windowLayout);
        }

        @Nullable String[] showDialog() {
            setVisible(true);
            return result;
        }

        private void setupActions() {
            cancelAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    result = null;
                    AddEdgeDialog.this.setVisible(false);
                    AddEdgeDialog.this.dispose();
                }
            };
            okAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ok.isEnabled()) {
                        // The order id, from, to is the one addEdgeAction relies on when it
                        // unpacks the array.
                        result = new String[] {id.getText(), (String) from.getSelectedItem(), (String) to.getSelectedItem()};
                        AddEdgeDialog.this.setVisible(false);
                        AddEdgeDialog.this.dispose();
                    }
                }
            };
        }
        private void setupListeners(){
            idListener = new DocumentListener() {
                private void doUpdate(){
                    drawIdBorder();
                    lockOrUnlockOkButton();
                }
                @Override
                public void insertUpdate(DocumentEvent e) {
                    doUpdate();
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                    doUpdate();
                }
                @Override
                public void changedUpdate(DocumentEvent e) {
                    doUpdate();
                }
            };
            // Each listener redraws only its own borders but always recomputes OK from both
            // checks.
            toFromListener = e -> {
                drawToFromBorders();
                lockOrUnlockOkButton();
            };
        }
        private void setupKeyBindings(){
            getRootPane().getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            getRootPane().getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "enter");
            getRootPane().getActionMap().put("escape", cancelAction);
            getRootPane().getActionMap().put("enter", okAction);
        }

        private void drawIdBorder(){
            if(idIsValid()){
                id.setBorder(validBorder);
            }else{
                id.setBorder(invalidBorder);
            }
        }
        private void drawToFromBorders(){
            if(toFromAreValid()){
                to.setBorder(validBorder);
                from.setBorder(validBorder);
            }else{
                to.setBorder(invalidBorder);
                from.setBorder(invalidBorder);
            }
        }

        private boolean idIsValid(){
            // With an empty graph there is nothing to connect, so the id counts as invalid and OK
            // stays disabled.
            return !id.getText().equals("") && nodes.length > 0 && !windowLayout.getGraph().idTaken(id.getText());
        }
        private boolean toFromAreValid(){
            Object selected = to.getSelectedItem();
            // selected is null when the graph has no nodes. Requiring different endpoints rejects
            // edges from a node to itself.
            return nodes.length > 0 && selected != null && !selected.equals(from.getSelectedItem());
        }
        private void lockOrUnlockOkButton(){
            if(idIsValid() && toFromAreValid()){
                ok.setEnabled(true);
            }else{
                ok.setEnabled(false);
            }
        }
    }
}
