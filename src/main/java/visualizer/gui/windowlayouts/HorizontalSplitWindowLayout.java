/*
 * Builds one visualization pane: a graph panel stacked above a control panel and a grid-selection
 * info panel, with a title bar holding Save, Load and close buttons. The constructor runs
 * setupActions before setupButtons because the buttons are bound to those action objects. Save and
 * Load go through a file chooser to the graph's save and load methods, and close asks the owning
 * window to remove this pane. Resize, move, show and hide events from both the window and this
 * pane repaint the graph panel.
 */
package visualizer.gui.windowlayouts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

import visualizer.gui.ControlPanel;
import visualizer.gui.GraphPanel;
import visualizer.gui.GridSelectionInfoPanel;
import visualizer.gui.VisWindow;
import visualizer.misclib.ColorCreator;
import visualizer.visGraph.VisGraph;

public class HorizontalSplitWindowLayout extends WindowLayout implements ComponentListener {

    private VisWindow visWindow;
    private VisGraph graph;
    private GraphPanel graphPanel;
    private JPanel fileButtons;

    /**
     * Reassigned in setupButtons during construction; this initializer keeps the field non-null
     * before that happens.
     */
    @NotNull
    private JButton close = new JButton();
    private JLabel title;

    private Action saveAction, loadAction, closeAction;

    public HorizontalSplitWindowLayout(VisWindow visWindow, LayoutSet layoutSet) {
        this.visWindow = visWindow;
        // Registered before graphPanel is created, so events can arrive while graphPanel is still
        // null; componentResized and componentMoved check for that.
        this.visWindow.addComponentListener(this);
        this.addComponentListener(this);

        setupActions();
        setupButtons();

        this.setFocusable(true);

        graph = new VisGraph();
        graphPanel = new GraphPanel(this);
        // Passes the layout set's default-layout flag and its custom layout setters, which may be
        // null, on to the control panel.
        ControlPanel controlPanel = new ControlPanel(this, layoutSet.isAddDefaultLayouts(), layoutSet.getAddedLayouts(), false, false, false, false);
        GridSelectionInfoPanel gridSelectionInfoPanel = new GridSelectionInfoPanel(this);

        // On a horizontal split, the top component is the left one, so the control panel sits left
        // of the info panel.
        JSplitPane gridControlsSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        gridControlsSplit.setTopComponent(controlPanel);
        gridControlsSplit.setRightComponent(gridSelectionInfoPanel);
        gridControlsSplit.setDividerSize(5);
        // The left side gets 20% of any extra width: with 100 extra pixels, 20 go to the control
        // panel and 80 to the info panel.
        gridControlsSplit.setResizeWeight(0.2);

        // On a vertical split, the left component is the top one, so the graph panel sits above
        // the controls.
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setLeftComponent(graphPanel);
        mainSplit.setRightComponent(gridControlsSplit);
        mainSplit.setDividerSize(5);
        // All extra height goes to the graph panel, so the controls below keep their size when the
        // pane grows.
        mainSplit.setResizeWeight(1.0);
        // A zero minimum size lets the enclosing container shrink this pane completely.
        this.setMinimumSize(new Dimension(0,0));
        this.setLayout(new BorderLayout());
        this.setBorder(new LineBorder(Color.WHITE));
        this.add(mainSplit, BorderLayout.CENTER);

        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        title = new JLabel("");
        title.setHorizontalAlignment(JLabel.LEFT);
        topPanel.add(title, BorderLayout.CENTER);
        topPanel.add(fileButtons, BorderLayout.WEST);
        topPanel.add(close, BorderLayout.EAST);
        this.add(topPanel, BorderLayout.NORTH);
    }

    @Override
    public void setTitle(String s) {
        // The leading space pads the text away from the left edge: "Graph" is shown as " Graph".
        title.setText(" " + s);
    }
    private void closeThisPanel() {
        this.visWindow.removeVis(this);
    }

    private void loadGraphFromFile() {
        JFileChooser chooser = new JFileChooser();

        int choice = chooser.showOpenDialog(visWindow);

        // If the dialog is cancelled or fails, the graph is not loaded and stays as it was.
        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            graph.load(file);
        }
    }

    private void saveGraphToFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setApproveButtonText("Save");

        int choice = chooser.showOpenDialog(visWindow);

        // Only an approved choice reaches graph.save; otherwise nothing is written.
        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            graph.save(file);
        }
    }

    private void setupActions() {
        saveAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                saveGraphToFile();
            }
        };

        loadAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                loadGraphFromFile();
            }
        };

        closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                closeThisPanel();
            }
        };

    }

    private JButton createButton(String title, Action action) {
        JButton btn = new JButton();
        btn.setAction(action);
        btn.setText(title);
        return btn;
    }

    /**
     * Needs setupActions to have run first, because it binds closeAction, saveAction and
     * loadAction to the buttons.
     */
    private void setupButtons() {
        close = new JButton();
        close.setAction(closeAction);
        close.setText("X");

        fileButtons = new JPanel();
        fileButtons.setLayout(new BoxLayout(fileButtons, BoxLayout.X_AXIS));
        fileButtons.add(createButton("Save", saveAction));
        fileButtons.add(createButton("Load", loadAction));
    }

    @Override
    public void componentResized(ComponentEvent componentEvent) {
        if (graphPanel != null) {
            graphPanel.repaint();
        }
    }

    @Override
    public void componentShown(ComponentEvent componentEvent) {
        graphPanel.repaint();
    }

    @Override
    public void componentHidden(ComponentEvent componentEvent) {
        graphPanel.repaint();
    }

    @Override
    public void componentMoved(ComponentEvent componentEvent) {
        if (graphPanel != null) {
            graphPanel.repaint();
        }
    }

    @Override
    public VisGraph getGraph() {
        return graph;
    }

    @Override
    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    @Override
    public VisWindow getVisWindow() {
        return visWindow;
    }

    @Override
    public void setColorCreator(ColorCreator colorCreator) {
        graphPanel.setColorCreator(colorCreator);
    }

    @Override
    public void resetGraph() {

    }
}
