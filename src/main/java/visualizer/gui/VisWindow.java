/*
 * Opens a frame on the last screen device and shows one component in a vertical box container.
 * That component is either a single window layout or a chain of horizontal JSplitPanes, with the
 * newest layout on the left. addVis builds a layout through a reflective (VisWindow, LayoutSet)
 * constructor, records it, returns its graph right away and attaches it on the event thread.
 * removeVis unlinks a layout from the chain on the event thread and drops it from the recorded
 * set. setColorCreator forwards a colour creator to every recorded layout.
 */
package visualizer.gui;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

import util.ProgramError;

import visualizer.gui.windowlayouts.HorizontalSplitWindowLayout;
import visualizer.gui.windowlayouts.LayoutSet;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.misclib.ColorCreator;
import visualizer.visGraph.VisGraph;

/**
 * This is the topmost level of visualization, in the sense that it represents
 * an application window that can contain multiple Visualizations (each in a WindowLayout).
 */
public class VisWindow extends JFrame {
    /**
     * Null when empty, the layout itself for one visualization, otherwise nested splits. Adding A,
     * then B, then C gives A, then split(B, A), then split(C, split(B, A)).
     */
    @Nullable
    private JComponent panel;
    private JPanel container;
    private Action addVisAction;
    /**
     * setupMenu reads this during setUp, so the second constructor sets it before calling setUp.
     */
    private boolean useMenuBar = true;
    /**
     * The layouts that setColorCreator reaches; addVis adds to this set and removeVis removes from
     * it.
     */
    private Set<WindowLayout> windowLayouts = new HashSet<>();
    /**
     * Set by every addVis; removeVis does not clear it.
     */
    private WindowLayout lastAdded = null;

    public VisWindow() {
        // getDesiredScreen has to be static because it runs as an argument to the superclass
        // constructor, before any instance field exists.
        super("Visualization", getDesiredScreen());
        setUp();
    }

    public VisWindow(String title, boolean withMenu) {
        super(title, getDesiredScreen());
        this.useMenuBar = withMenu;
        setUp();
    }

    private void setUp() {
        // The action must exist before setupMenu, because the menu item is bound to addVisAction.
        setupActions();
        setupMenu();
        container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        setLayout(new BorderLayout());
        add(container, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The frame is sized before it becomes visible, so it first appears at 1600 by 960.
        setSize(1600, 960);
        setVisible(true);
    }


    public VisGraph addVis() {
        return addVis("");
    }

    public VisGraph addVis(LayoutSet layouts) {
        try {
            // Uses the default layout class, whose constructor takes (VisWindow, LayoutSet).
            return addVis("", HorizontalSplitWindowLayout.class.getConstructor(VisWindow.class, LayoutSet.class), layouts);
        } catch (NoSuchMethodException e) {
            // Cannot happen
            throw new ProgramError(e);
        }
    }

    public VisGraph addVis(String title) {
        try {
            // Falls back to a LayoutSet built with true and no added layouts.
            return addVis(title, HorizontalSplitWindowLayout.class.getConstructor(VisWindow.class, LayoutSet.class), new LayoutSet(true, null));
        } catch (NoSuchMethodException e) {
            throw new ProgramError(e);
        }
    }

    public VisGraph addVis(String title, Constructor<? extends WindowLayout> layoutConstructor, LayoutSet layouts) {
        WindowLayout newPanel;
        try {
            // The constructor gets exactly this window and the layout set, so any class passed in
            // must declare that parameter order. Reflection failures are rethrown as ProgramError.
            newPanel = layoutConstructor.newInstance(this, layouts);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new ProgramError(e);
        }
        // The layout is recorded and its graph returned at once, but it only appears in the frame
        // when the queued task below runs on the event thread.
        windowLayouts.add(newPanel);
        lastAdded = newPanel;
        SwingUtilities.invokeLater(() -> {
            if (panel == null) {
                panel = newPanel;
            } else {
                if (panel instanceof HorizontalSplitWindowLayout || panel instanceof JSplitPane) {
                    // The new layout goes on the left and the existing panel or chain on the
                    // right. A divider at 0.5 and a resize weight of 0.5 share the space evenly
                    // between them.
                    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, newPanel, panel);
                    panel = split;
                    split.setDividerLocation(0.5);
                    split.setResizeWeight(0.5);
                    split.setDividerSize(5);
                }
            }
            container.add(panel); // containers are not reset (which would delete the panels inside). setting "panel" to another one should cause the change.
            revalidate();
            repaint();
        });
        // This runs right away, before the queued task has placed the panel in the container.
        newPanel.setTitle(title);
        return newPanel.getGraph();
    }

    public void removeVis(@Nullable WindowLayout windowLayout) {
        SwingUtilities.invokeLater(() -> {
            // Single component
            if (windowLayout != null && panel != null && panel instanceof HorizontalSplitWindowLayout) {
                if (panel.equals(windowLayout)) {
                    panel = null;
                }
            } else if (panel instanceof JSplitPane) { // Multiple split panes
                // JSplits are orientated to the left. Orientate into the multisplit.
                JSplitPane split = (JSplitPane) panel;
                JSplitPane previous = null;
                // Walks down the right-hand children until a split has the target on either side,
                // or its right child is a single layout. In C | (B | A), removing A moves from the
                // top split to B | A, which has A on its right, and stops there with previous set
                // to the top split.
                while (!split.getLeftComponent().equals(windowLayout) && (!split.getRightComponent().equals(windowLayout) && !(split.getRightComponent() instanceof HorizontalSplitWindowLayout))) {
                    previous = split;
                    split = (JSplitPane) split.getRightComponent();
                }
                // The target sits in the outermost split, so the shown panel becomes the other
                // side of that split.
                if (previous == null) {
                    // No previous element to connect to. Must be first element
                    if (split.getRightComponent().equals(windowLayout)) {
                        panel = (JComponent) split.getLeftComponent();
                    } else if (split.getLeftComponent().equals(windowLayout)) {
                        panel = (JComponent) split.getRightComponent();
                    }
                } else {
                    // The target's sibling is moved up into the parent split's right slot. For C |
                    // (B | A) without A, this gives C | B.
                    if (split.getRightComponent().equals(windowLayout)) {
                        previous.setRightComponent(split.getLeftComponent());
                    } else if (split.getLeftComponent().equals(windowLayout)) {
                        previous.setRightComponent(split.getRightComponent());
                    }
                }
            }
            // The container is cleared and refilled because panel may now be a different
            // component.
            container.removeAll();
            if (panel != null) {
                container.add(panel);
            }
            revalidate();
            repaint();
        });
        // Collect and hope that we have released all used memory up to this point.
        System.gc();

        // The layout leaves the set at once, while its removal from the display waits on the event
        // thread.
        windowLayouts.remove(windowLayout);
    }

    private void setupActions() {
        addVisAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A menu click adds a visualization with an empty title and the default layout
                // set.
                addVis();
            }
        };
    }

    private void setupMenu() {
        if (useMenuBar) {
            JMenuBar menuBar = new JMenuBar();
            setJMenuBar(menuBar);
            JMenu startMenu = new JMenu("Start");
            menuBar.add(startMenu);
            JMenuItem newVis = new JMenuItem();
            startMenu.add(newVis);
            newVis.setAction(addVisAction);
            newVis.setText("New visualization");
        }
    }

    /**
     * @return The graphics configuration for the desired display.
     */
    private static GraphicsConfiguration getDesiredScreen() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Every screen device is asked for, and the last one in the array is the one used.
        GraphicsDevice[] screens = ge.getScreenDevices();

        // Select the last screen.
        GraphicsDevice last =
                screens[screens.length - 1];

        return last.getDefaultConfiguration();
    }

    /**
     * Some stuff needs to know which is the last added WindowLayout,
     * to access it and be able to add stuff / work with it internally.
     *
     * @return the last WindowLayout's that was added
     */
    public WindowLayout getLastAdded() {
        return lastAdded;
    }

    public void setColorCreator(ColorCreator colorCreator) {
        // Only layouts already recorded get the colour creator; layouts added later do not.
        windowLayouts.forEach(wl -> wl.setColorCreator(colorCreator));
    }
}
