/*
 * Builds the main Swing window around a FastDownwardWindowLayout and loads a log file into it,
 * giving each load a reset graph and a new color creator and handler. After parsing, the
 * registered listeners are told of the file. The time handler the parser created is then stepped
 * forward once.
 */
package velmedex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import visualizer.gui.VisWindow;
import visualizer.gui.windowlayouts.LayoutSet;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.misclib.ColorMapColorCreator;
import visualizer.visGraph.VisGraph;

public class VelmeDexController {

    private VisWindow visWindow;
    private WindowLayout windowLayout = null;
    /**
     * Kept in a set, so adding the same listener twice registers it once, and the order of
     * notification is not fixed.
     */
    private Collection<FileLoadListener> fileLoadListeners = new HashSet<>();

    /**
     * Starts the program, loading the log given as the first argument, if any.
     */
    public static void main(String[] args) {
        // The window is built on the Swing event thread; a first argument is taken as the path of
        // the file to load.
        SwingUtilities.invokeLater(() -> {
            if (args.length > 0) {
                new VelmeDexController(new File(args[0]));
            } else {
                new VelmeDexController();
            }
        });
    }

    VelmeDexController() {
        setUp();
    }

    VelmeDexController(File file) {
        setUp();
        loadFile(file);
    }

    private void setUp() {
        visWindow = new VisWindow("", false);
        // The program ends with its window; the graphs' animation timers would keep it running.
        visWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            // The layout is created reflectively from its (VisWindow, LayoutSet) constructor; if
            // that constructor is absent the error is printed and the program exits with status 1.
            visWindow.addVis("", FastDownwardWindowLayout.class.getConstructor(VisWindow.class, LayoutSet.class), LayoutSet.DEFAULT);
            windowLayout = visWindow.getLastAdded();
            ((FastDownwardWindowLayout) windowLayout).injectVelmeDexController(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private String getTitle(File file) {
        // Strips the directory and extension, e.g. "/data/run.log" gives "run"; a name without a
        // dot is kept whole.
        String title = file.getAbsolutePath()
                .substring(file.getAbsolutePath().lastIndexOf(System.getProperty("file.separator")) + 1);
        if (title.lastIndexOf(".") != -1)
            title = title.substring(0, title.lastIndexOf("."));
        // Prefixed with the user.name property, so /data/run.log gives "<user name>: run".
        return System.getProperty("user.name") + ": " + title;
    }

    void loadFile(File file) {
        visWindow.setTitle(getTitle(file));

        // Each load starts from a reset graph, with a color creator and handler made new for it.
        windowLayout.resetGraph();
        VisGraph g = windowLayout.getGraph();
        ColorMapColorCreator colorCreator = new ColorMapColorCreator(g);
        visWindow.setColorCreator(colorCreator);
        FastDownwardHandler handler = new FastDownwardHandler(g, colorCreator);
        FDParser parser = new FDParser();
        try {
            // parse returns a count of lines that failed; an IOException is only printed, and the
            // listener calls and the first time step below still run.
            System.out.println("lines failed: " + parser.parse(file, handler));
        } catch (IOException e) {
            e.printStackTrace();
        }

        fileLoadListeners.forEach(l -> l.onFileLoaded(file));

        // One forward step from the handler the parser created, so the view opens after the first
        // time step rather than before it.
        parser.getLastCreatedTimeHandler().incrementTime();
    }

    void addFileLoadListener(FileLoadListener fll) {
        this.fileLoadListeners.add(fll);
    }
}
