package examples;

import java.awt.Font;
import java.io.File;

import javax.swing.SwingUtilities;

import util.app.Application;
import util.app.GUIPreferences;
import util.app.GUIPreferencesFrame;
import util.debug.CPUTime;
import util.debug.Debug;

/**
 * How a program uses the utility library: it registers the fonts that the frames read, opens the
 * preferences frame, and writes debug messages (in a window with -Ddebuggui).
 */
public final class UtilExample {

    private UtilExample() {
    }

    public static void main(String[] args) {
        Application app = new Application("Utility example", new File("."), true);
        GUIPreferences preferences = app.getPreferences();
        preferences.setDefaultFont("text", "Text", new Font(Font.SANS_SERIF, Font.PLAIN, 12), "Font of texts and lists");
        preferences.setDefaultFont("menu", "Menus", new Font(Font.SANS_SERIF, Font.BOLD, 12), "Font of menus and buttons");

        int level = Debug.header("Utility example");
        Debug.message("Registered the fonts text and menu");
        Debug.message("CPU time so far: ", CPUTime.cpuTimeMillis(), " ms");
        Debug.footer(level);

        SwingUtilities.invokeLater(() -> new GUIPreferencesFrame(app,
                new String[][]{{"fonts", "Fonts", "FONT", "text", "FONT", "menu"}}, "Preferences"));
    }
}
