/*
 * Builds a scrollable Swing control panel that moves a VisGraph through its timeline and shows the
 * current position against the total in text fields. The graph can be moved by whole time steps or
 * by events, through buttons, keyboard shortcuts or two repeating timers. The panel registers
 * itself on the graph, so changes flow back into it. Graph changes refresh the position fields,
 * and layout changes add or remove the rotate and force-animation buttons to match what the new
 * layout supports. Construction order matters: actions and timers come first, then the
 * window-level key bindings, then the components that wrap those actions. A nested non-modal
 * dialog shows the graph's log and can write it to a text file.
 */
package visualizer.gui.controlcomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

import visualizer.gui.Constants;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.visGraph.LayoutChangeListener;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisGraphListener;

/**
 * The panel used to create buttons and text fields to step through the states of the graph.
 * Also allows for the creation of layout-specific additional buttons.
 */
public class StepPanel extends JScrollPane implements VisGraphListener, LayoutChangeListener {

    private WindowLayout windowLayout;
    private VisGraph graph;
    private Action forwardAction;
    private Action backwardAction;
    private Action partialForwardAction;
    private Action partialBackwardAction;
    private Action ctrlRightAction;
    private Action ctrlLeftAction;
    private Action shiftRightAction;
    private Action shiftLeftAction;
    private Action ctrlShiftRightAction;
    private Action ctrlShiftLeftAction;
    private Action enterAction;
    private Action beginningAction;
    private Action endAction;

    // Opens the log dialog.
    private Action openLogAction;

    private JButton forwardButton;
    private JButton backwardButton;
    private JButton partialForwardButton;
    private JButton partialBackwardButton;
    private JButton beginningButton;
    private JButton endButton;
    private JToggleButton startStopAnimationButton;

    /**
     * Both are kept as fields even when not shown, so onChangedLayout can put them back when a
     * later layout supports their feature.
     */
    private JComponent revalidatePositionComponent;
    private JComponent rotateComponent;

    private JTextField timeProgressField;
    private JLabel maxTimeLabel;
    private JTextField eventProgressField;
    private JLabel maxEventLabel;
    private JSpinner animationSpeedField;

    /**
     * Milliseconds between auto-steps, recomputed from the speed spinner and shared by both
     * timers; 1000 matches the spinner's starting value of one step per second.
     */
    private int stepAnimatorDelay = 1000;
    private Timer timeStepAnimator;
    private Timer eventStepAnimator;
    /**
     * Every timer made by createAnimator is collected here, so stopAllAnimations can halt both
     * auto-steppers with one call.
     */
    private final Set<Timer> animators = new HashSet<>();

    /**
     * A single row of layout-specific buttons whose members onChangedLayout changes at runtime.
     */
    private JPanel layoutOptions;

    /**
     * The only constructor. Calls setup.
     *
     * @param windowLayout the window layout to attach everything to.
     */
    public StepPanel(@NotNull WindowLayout windowLayout, boolean disableEventStepping, boolean disableLog) {
        super();
        // With disableEventStepping the event row is never built, so its fields and buttons stay
        // null and later code checks for that; disableLog leaves out the Log button.
        setup(windowLayout, disableEventStepping, disableLog);
    }

    @Override
    public void reactToGraphChange() {
        // The graph calls this on every change; the non-forced update skips any field whose
        // current value has not moved.
        updateTextFields();
    }

    /**
     * These hold the values last written to the fields. Starting at -10000 makes the first
     * non-forced update rewrite the fields, unless the graph reports exactly that value.
     */
    private int lastCurrentTime = -10000;
    private int lastCurrentEvent = -10000;

    /**
     * Sets the graph that this step panel is attached to.
     * Assures the graph knows of its existence.
     * @param graph the graph
     */
    public void setGraph(VisGraph graph) {
        // Unregisters from the previous graph first, so a replaced graph no longer calls back into
        // this panel.
        if (this.graph != null) {
            this.graph.removeGraphListener(this);
            this.graph.removeLayoutChangeListener(this);
        }
        this.graph = graph;
        this.graph.addGraphListener(this);
        this.graph.addLayoutChangeListener(this);
    }

    private void updateTextFields(boolean forced) {
        // The total labels are refreshed only together with the current value, so a changed
        // timeline length with an unchanged current time needs forced set to true. Example: at
        // time 3 of a 10-step timeline the field shows "3" and the label "/10".
        if (forced || graph.getCurrentTime() != lastCurrentTime) {
            lastCurrentTime = graph.getCurrentTime();
            timeProgressField.setText(Integer.toString(lastCurrentTime));
            maxTimeLabel.setText("/" + graph.getTimelineLength());
        }
        // the event fields only exist when event stepping is enabled
        if (eventProgressField != null && (forced || graph.getCurrentEventIndex() != lastCurrentEvent)) {
            lastCurrentEvent = graph.getCurrentEventIndex();
            eventProgressField.setText(Integer.toString(lastCurrentEvent));
            maxEventLabel.setText("/" + graph.getNumberOfTimelineEvents());
        }
    }

    private void updateTextFields() {
        updateTextFields(false);
    }

    private Timer createAnimator(int delay, ActionListener l) {
        // javax.swing.Timer fires on the event dispatch thread, so the step callbacks may touch
        // the graph and Swing components directly; the timer repeats until stopped.
        Timer t = new Timer(delay, l);
        t.setRepeats(true);
        animators.add(t);
        return t;
    }

    private void setup(@NotNull WindowLayout windowLayout, boolean disableEventStepping, boolean disableLog) {

        this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.getVerticalScrollBar().setUnitIncrement(Constants.SCROLL_UNIT_INCREMENT);
        this.windowLayout = windowLayout;
        this.setGraph(windowLayout.getGraph());
        this.setBorder(null);



        // setupActions must run before the buttons below are built, because they wrap its action
        // objects and the two timers it creates. Key bindings follow it so the action map receives
        // non-null actions.
        setupActions();
        setupKeyBindings();

        // Main panel. Other components should be added to this.
        JPanel content = new JPanel();
        content.setLayout(new MigLayout());

        // Steps panel
        content.add(new JLabel("Steps: "));
        content.add(backwardButton = new JButton(backwardAction));
        content.add((timeProgressField = new JTextField()), "width 50lp");
        content.add(maxTimeLabel = new JLabel());
        content.add(forwardButton = new JButton(forwardAction));
        // Time-row auto-step: it stops the event timer and starts the time timer, so at most one
        // auto-stepper is driven from these buttons.
        content.add(new JButton(createStartSteppingAction(eventStepAnimator, timeStepAnimator)), "");
        // This stops only the time timer and leaves the event timer as it is.
        content.add(new JButton(createStopSteppingAction(timeStepAnimator)), "grow x, wrap");

        if (!disableEventStepping) {
            // Partial steps panel
            content.add(new JLabel("Events: "));
            content.add(partialBackwardButton = new JButton(partialBackwardAction));
            content.add((eventProgressField = new JTextField()), "width 50lp");
            content.add((maxEventLabel = new JLabel()), "");
            content.add(partialForwardButton = new JButton(partialForwardAction));
            // Mirror of the time row: it stops the time timer and starts the event timer.
            content.add(new JButton(createStartSteppingAction(timeStepAnimator, eventStepAnimator)), "");
            content.add(new JButton(createStopSteppingAction(eventStepAnimator)), "grow x, wrap");
        }

        // Animation speed area
        content.add(new JLabel("Auto-steps per second (arrow up/down):", SwingConstants.RIGHT), "span 5, grow");
        // Steps per second range from 0.5 to 100 in increments of 1, starting at 1. Every change
        // recomputes the shared timer delay.
        animationSpeedField = new JSpinner(new SpinnerNumberModel(1.0, 0.5, 100.0, 1.0));
        animationSpeedField.addChangeListener(e -> updateAnimSpeed());

        content.add(animationSpeedField, "grow x, wrap");

        JPanel maxMinPanel = new JPanel();
        maxMinPanel.setLayout(new GridLayout(0, 2));
        beginningButton = new JButton();
        // The text is set after the action, because setAction copies the action's name, which is
        // unset here, into the button text.
        beginningButton.setAction(beginningAction);
        beginningButton.setText("|←   Go to start");
        maxMinPanel.add(beginningButton);
        endButton = new JButton();
        endButton.setAction(endAction);
        endButton.setText("Go to end   →|");
        maxMinPanel.add(endButton);
        content.add(maxMinPanel, "span 7, wrap, grow");

        // Auto zoom to graph/node things
        JPanel autoZoomPanel = new JPanel();
        autoZoomPanel.setLayout(new GridLayout(0, 2));

        JButton autoZoomButton = new JButton();
        autoZoomButton.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fits once; the toggle below switches continuous fitting instead.
                windowLayout.getGraphPanel().fitToGraph();
            }
        });
        autoZoomButton.setText("Fit graph to window (once)");

        final JToggleButton autoAutoZoomButton = new JToggleButton();
        autoAutoZoomButton.setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While continuous fitting is on, the one-shot fit button is disabled and only
                // comes back when the toggle is turned off.
                if (autoAutoZoomButton.isSelected()) {
                    windowLayout.getGraphPanel().setAutoFitToGraph(true);
                    autoZoomButton.setEnabled(false);
                } else {
                    windowLayout.getGraphPanel().setAutoFitToGraph(false);
                    autoZoomButton.setEnabled(true);
                }
                autoZoomButton.revalidate();
                autoZoomButton.repaint();
            }
        });
        // Keeps the toggle in step when auto-fit is switched from elsewhere. setSelected does not
        // fire the toggle's action, so the graph panel is not told the same value again, and the
        // isSelected checks leave the buttons alone when they already match.
        windowLayout.getGraphPanel().addAutoFitGraphListener(newValue -> {
            if (newValue && autoAutoZoomButton != null) {
                if (!autoAutoZoomButton.isSelected()) {
                    autoAutoZoomButton.setSelected(true);
                    autoZoomButton.setEnabled(false);
                }
            } else if (!newValue && autoAutoZoomButton != null) {
                if (autoAutoZoomButton.isSelected()) {
                    autoAutoZoomButton.setSelected(false);
                    autoZoomButton.setEnabled(true);
                }
            }
        });
        autoAutoZoomButton.setText("Auto fit graph (continuously)");

        // Starts both buttons in the graph panel's current auto-fit state.
        if (windowLayout.getGraphPanel().isAutoFitToGraph()) {
            autoAutoZoomButton.setSelected(true);
            autoZoomButton.setEnabled(false);
        } else {
            autoAutoZoomButton.setSelected(false);
        }

        autoZoomPanel.add(autoZoomButton);
        autoZoomPanel.add(autoAutoZoomButton);
        content.add(autoZoomPanel, "span, grow x, wrap");

        if (!disableLog) {
            JPanel logPanel = new JPanel();
            logPanel.setLayout(new BorderLayout());

            JButton openLogButton = new JButton();
            openLogButton.setAction(openLogAction);
            openLogButton.setText("Log");
            logPanel.add(openLogButton, "North");
            content.add(logPanel, "span, wrap");
        }

        graph.addLayoutChangeListener(this);

        setBorder(new EmptyBorder(10, 0, 0, 0));

        // One row with as many columns as there are buttons in it.
        layoutOptions = new JPanel(new GridLayout(1, 0));

        rotateComponent = createButton("Rotate", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                graph.rotate();
            }
        });
        // The rotate button is always built but is only shown for layouts that can rotate;
        // onChangedLayout adds or removes it later.
        if (graph.getLayout().canRotate())
            layoutOptions.add(rotateComponent);

        // button that allows for stopping and starting the layout animations
        startStopAnimationButton = new JToggleButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (startStopAnimationButton.isSelected())
                    graph.startLayoutAnimation();
                else
                    graph.stopLayoutAnimation();

            }
        });
        startStopAnimationButton.setText("Use the force");
        // Starts selected. Turning it off calls stopLayoutAnimation, and turning it back on calls
        // startLayoutAnimation.
        startStopAnimationButton.setSelected(true);

        // button that removes node positions from the layout, so they can be recalculated
        revalidatePositionComponent = createButton("Unstick nodes", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                graph.getLayout().revalidatePositions();
            }
        });
        // The force toggle and the unstick button appear only for layouts that animate
        // incrementally.
        if (graph.getLayout().doesIncrementalAnimation()) {
            layoutOptions.add(startStopAnimationButton);
            layoutOptions.add(revalidatePositionComponent);
        }

        content.add(layoutOptions, "span, growx");

        // Fills the position fields now that they exist.
        updateTextFields();

        this.setOpaque(false);
        this.setViewportView(content);
    }

    private JComponent createButton(String text, AbstractAction action) {
        JButton button = new JButton();
        button.setAction(action);
        // As with the start and end buttons, the text must follow setAction or the unnamed action
        // would overwrite it.
        button.setText(text);
        return button;
    }

    @NotNull
    private AbstractAction createStopSteppingAction(Timer stopIfRunning) {
        return new AbstractAction("■  Stop") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pressing stop on an idle timer does nothing.
                if(stopIfRunning.isRunning())
                    stopIfRunning.stop();
            }
        };
    }

    /**
     * stopIfRunning is the other row's timer and start is this row's timer. A timer that is
     * already running is not restarted, so its tick rhythm continues.
     */
    private Action createStartSteppingAction(Timer stopIfRunning, Timer start) {
        return new AbstractAction("►  Auto-step") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (stopIfRunning.isRunning())
                    stopIfRunning.stop();
                if (!start.isRunning()) {
                    start.start();
                }
            }
        };

    }

    private void stopAllAnimations() {
        // Every manual step and every jump to start or end calls this first, so any manual move
        // cancels auto-stepping in both rows.
        animators.forEach(Timer::stop);
    }

    private void setupActions() {
        forwardAction = new AbstractAction("<html><b>&gt;</b></html>") {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.incrementTime();
            }
        };

        backwardAction = new AbstractAction("<html><b>&lt;</b></html>") {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.decrementTime();
            }
        };

        partialForwardAction = new AbstractAction("<html><b>&gt;</b></html>") {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.partiallyIncrementTime();
            }
        };

        partialBackwardAction = new AbstractAction("<html><b>&lt;</b></html>") {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.partiallyDecrementTime();
            }
        };

        ctrlRightAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shortcuts go through the buttons with doClick, so the press is shown on the
                // button and its action runs, including stopping auto-stepping. Without event
                // stepping there is no such button.
                if (partialForwardButton != null) partialForwardButton.doClick();
            }
        };

        ctrlLeftAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (partialBackwardButton != null) partialBackwardButton.doClick();
            }
        };

        // Shift with an arrow steps a whole time step through the step buttons, so the same
        // stop-then-step action runs.
        shiftRightAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                forwardButton.doClick();
            }
        };

        shiftLeftAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                backwardButton.doClick();
            }
        };

        // Ctrl and Shift with an arrow jump to the end or start through those buttons.
        ctrlShiftRightAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                endButton.doClick();
            }
        };

        ctrlShiftLeftAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                beginningButton.doClick();
            }
        };

        beginningAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.goToBeginning();
            }
        };

        endAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopAllAnimations();
                graph.goToEnd();
            }
        };

        openLogAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each press opens a new dialog; because the dialog is non-modal, earlier ones can
                // stay open next to it.
                new LogDialog(windowLayout);
            }
        };

        enterAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter applies whichever of the three inputs holds keyboard focus: the time
                // field, the event field or the speed spinner.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner().equals(timeProgressField)) {
                    // Only an optional minus followed by digits is passed to the graph. The fields
                    // are rewritten from the graph either way, so any other text, or a number the
                    // jump did not reach, is discarded.
                    if (timeProgressField.getText().matches("^-?\\d+$")) {
                        // For example, "15" or "-2" reach goToTime, while "1.5" or "abc" are only
                        // overwritten with the graph's current value by the forced update.
                        graph.goToTime(Integer.parseInt(timeProgressField.getText()));
                    }
                    updateTextFields(true);
                } else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner().equals(eventProgressField)) {
                    if (eventProgressField.getText().matches("^-?\\d+$")) {
                        graph.goToEvent(Integer.parseInt(eventProgressField.getText()));
                    }
                    updateTextFields(true);
                } else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner().equals(animationSpeedField)) {
                    updateAnimSpeed();
                }
            }
        };

        // The timers exist from here on. Because they are built before the components, the start
        // and stop actions can capture them.
        timeStepAnimator = createAnimator(stepAnimatorDelay, e -> graph.incrementTime());
        eventStepAnimator = createAnimator(stepAnimatorDelay, e -> graph.partiallyIncrementTime());
    }

    private void updateAnimSpeed() {
        // The delay is 1000 divided by steps per second, truncated to int. For example, 2.0 gives
        // 500 ms, 0.5 gives 2000 ms, 3.0 gives 333 ms and 100 gives 10 ms.
        stepAnimatorDelay = (int) (1000 / ((Number) animationSpeedField.getValue()).doubleValue());

        // Both timers get the new delay whether or not they are running.
        eventStepAnimator.setDelay(stepAnimatorDelay);
        timeStepAnimator.setDelay(stepAnimatorDelay);
    }

    private void setupKeyBindings() {
        // The bindings live on the window layout with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they
        // fire while focus is anywhere inside it, not only inside this panel.
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control RIGHT"), "ctrlRight");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control LEFT"), "ctrlLeft");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control shift RIGHT"), "ctrlShiftRight");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control shift LEFT"), "ctrlShiftLeft");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift RIGHT"), "shiftRight");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift LEFT"), "shiftLeft");
        windowLayout.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "enter");

        windowLayout.getActionMap().put("ctrlRight", ctrlRightAction);
        windowLayout.getActionMap().put("ctrlLeft", ctrlLeftAction);
        windowLayout.getActionMap().put("shiftRight", shiftRightAction);
        windowLayout.getActionMap().put("shiftLeft", shiftLeftAction);
        windowLayout.getActionMap().put("ctrlShiftRight", ctrlShiftRightAction);
        windowLayout.getActionMap().put("ctrlShiftLeft", ctrlShiftLeftAction);
        windowLayout.getActionMap().put("enter", enterAction);
    }


    /**
     * A dialog showing the graph's log text, with buttons to save it to a file or close it; each
     * instance is disposed when closed.
     */
    private class LogDialog extends JDialog {

        JPanel textPanel;
        JPanel buttons;
        JTextArea textArea;
        JButton save;
        JButton close;
        Action saveAction;
        Action closeAction;

        private LogDialog(@NotNull WindowLayout windowLayout) {
            // The false argument makes the dialog non-modal, so the main window stays usable while
            // it is open.
            super(windowLayout.getVisWindow(), "Log", false);
            // The actions must exist before the key bindings and buttons, since both read
            // closeAction and saveAction.
            setupActions();
            setupKeyBindings();
            setLayout(new BorderLayout());

            // top panel containing the log
            textPanel = new JPanel();
            textPanel.setLayout(new BorderLayout());
            textPanel.setPreferredSize(new Dimension(320, 160));
            // The log is read once when the dialog opens, so entries added later do not appear
            // until a new dialog is opened.
            textArea = new JTextArea(StepPanel.this.graph.getLog());
            textArea.setEditable(false);
            JScrollPane scrollPane = new JScrollPane(textArea);
            textPanel.add(scrollPane);

            // Close button for dialog.
            close = new JButton();
            close.setAction(closeAction);
            close.setText("Close");
            // Save button for dialog.
            save = new JButton();
            save.setAction(saveAction);
            save.setText("Save");

            // Save and Close button.
            JPanel buttonsContent = new JPanel();
            buttonsContent.setLayout(new BoxLayout(buttonsContent, BoxLayout.X_AXIS));
            buttonsContent.add(save);
            buttonsContent.add(close);

            buttons = new JPanel();
            buttons.setLayout(new BorderLayout());
            buttons.add(buttonsContent, BorderLayout.CENTER);

            add(textPanel, BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);

            // Sizes the dialog to its contents, including the 320 by 160 log area, and centres it
            // on the window layout.
            pack();
            setLocationRelativeTo(windowLayout);
            setVisible(true);
        }

        private void setupActions() {
            closeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LogDialog.this.setVisible(false);
                    LogDialog.this.dispose();
                }
            };

            saveAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog closes after save in every case, even when the file chooser was
                    // cancelled or the write failed.
                    LogDialog.this.save();
                    LogDialog.this.setVisible(false);
                    LogDialog.this.dispose();
                }
            };
        }

        private void setupKeyBindings() {
            // WHEN_IN_FOCUSED_WINDOW makes Ctrl+S and Escape work whichever dialog component has
            // focus.
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control S"), "ctrlS");
            this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            this.getRootPane().getActionMap().put("escape", closeAction);
            this.getRootPane().getActionMap().put("ctrlS", saveAction);
        }

        private void save() {
            JFileChooser fc = new JFileChooser();
            fc.setApproveButtonText("Save");
            // Any chooser result other than approve, such as cancel, returns without writing
            // anything.
            int actionDialog = fc.showOpenDialog(LogDialog.this);
            if (actionDialog != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // ".txt" is always appended to the chosen path, so "notes" becomes "notes.txt" and
            // "notes.txt" becomes "notes.txt.txt".
            File fileName = new File(fc.getSelectedFile() + ".txt");
            BufferedWriter outFile = null;
            try {
                outFile = new BufferedWriter(new FileWriter(fileName));
                // Writes the whole text of the area, which is the log snapshot taken when the
                // dialog opened.
                textArea.write(outFile);
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(LogDialog.this, "Could not save " + fileName + ": " + ex.getMessage(), "Log", JOptionPane.ERROR_MESSAGE);
            } finally {
                // The writer is closed whether or not the write succeeded. An error during close
                // is swallowed and not shown.
                if (outFile !=null) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    public void reactToNodeHighlight(String nodeID, boolean clearOld) {

    }

    @Override
    public void reactToPathHighlight(List<String> nodeIDs, boolean clearOld) {

    }

    @Override
    public void reactToNodeSelected(String nodeID) {

    }

    @Override
    public void onChangedLayout() {
        // triggered when the graph changes layout, in order to change the removable components that are layout specific
        boolean changed = false;
        // The rotate button is inserted at index 0 so it stays first in the row; the parent check
        // keeps it from being added twice.
        if(this.graph.getLayout().canRotate() && this.rotateComponent.getParent() == null) {
            this.layoutOptions.add(rotateComponent, 0);
            changed = true;
        } else if(!this.graph.getLayout().canRotate() && this.rotateComponent.getParent() != null) {
            this.layoutOptions.remove(rotateComponent);
            changed = true;
        }
        if(this.graph.getLayout().doesIncrementalAnimation()) {
            if(this.startStopAnimationButton.getParent() == null) {
                // The layout options row uses a GridLayout, which ignores the "North" string, so
                // the button is appended after any existing ones.
                this.layoutOptions.add(startStopAnimationButton, "North");
                changed = true;
            }
            if(this.revalidatePositionComponent.getParent() == null) {
                this.layoutOptions.add(revalidatePositionComponent, "North");
                changed = true;
            }
        } else {
            if(this.startStopAnimationButton.getParent() == this.layoutOptions) {
                this.layoutOptions.remove(this.startStopAnimationButton);
                changed = true;
            }
            if(this.revalidatePositionComponent.getParent() == this.layoutOptions) {
                this.layoutOptions.remove(this.revalidatePositionComponent);
                changed = true;
            }
        }
        // Revalidates and repaints only when the row's membership actually changed.
        if(changed) {
            this.layoutOptions.revalidate();
            this.layoutOptions.repaint(this.layoutOptions.getBounds());
        }
    }

    @Override
    public void onTimeEventHandlerChanged() {
        // This update is forced because a new time event handler can change the totals while the
        // current indices stay the same.
        this.updateTextFields(true);
    }
}
