/*
 * Two tests check that saved preferences load back. The first writes preferences to a byte stream
 * while an observer is still attached, reads them back, and copies them into a fresh instance. The
 * second goes through the preferences frame: it loads a saved file through the frame's menu and
 * file chooser, edits the menu font in a dialog, and checks the result on the application's own
 * preferences object. A helper thread answers each dialog while the test thread is blocked in the
 * click that opened it. Components are found by searching the window tree by type or by the end of
 * their text.
 */
package util.app;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GUIPreferencesTest {

    @Test
    public void preferencesWithAnObserverSaveAndLoadBack() throws Exception {
        GUIPreferences preferences = new GUIPreferences();
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        preferences.setDefaultFont("text", "Text", font, "help");
        // The observer stays registered while the preferences are written, and it is disposed only
        // after the check.
        PreferenceObserver observer = new PreferenceObserver(new JPanel(), preferences);

        // As the frame's save actions write them.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(preferences);
        }
        // As its load action reads them.
        GUIPreferences loaded = new GUIPreferences();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            // The object that was read is copied into an existing instance and not used itself,
            // which is how the frame's load action is described above.
            GUIPreferences.copySettings((GUIPreferences) in.readObject(), loaded);
        }
        assertEquals(font, loaded.getFont("text"));
        observer.dispose();
    }

    @Test
    public void editsAfterALoadReachTheApplication() throws Exception {
        Application app = new Application("Utility example", new File("."), false);
        GUIPreferences preferences = app.getPreferences();
        preferences.setDefaultFont("text", "Text", new Font(Font.SANS_SERIF, Font.PLAIN, 12), "Font of texts and lists");
        preferences.setDefaultFont("menu", "Menus", new Font(Font.SANS_SERIF, Font.BOLD, 12), "Font of menus and buttons");
        File saved = File.createTempFile("preferences", ".vital");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
            out.writeObject(preferences);
        }
        // A one-element array lets the lambda that runs on the event thread hand the frame back to
        // the test thread.
        GUIPreferencesFrame[] frame = new GUIPreferencesFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new GUIPreferencesFrame(app,
                new String[][]{{"fonts", "Fonts", "FONT", "text", "FONT", "menu"}}, "Preferences"));

        // The helper must be started before the click, because the click does not return until the
        // file chooser it opens is closed.
        answer(dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> button(frame[0], "Load saved preferences").doClick());
        answer(dialog -> {
            List<JComboBox> choices = find(dialog, JComboBox.class);
            // The second and third combo boxes get 14 and Italic, which the assertions below
            // expect as the menu font's size and style.
            choices.get(1).setSelectedItem("14");
            choices.get(2).setSelectedItem("Italic");
            button(dialog, "OK").doClick();
        });
        // Clicking the menu font's button opens the font dialog that the helper started just above
        // is waiting for.
        SwingUtilities.invokeAndWait(() -> button(frame[0], "Bold / 12").doClick());
        SwingUtilities.invokeAndWait(() -> button(frame[0], "Test").doClick());

        // preferences is the object taken from the application before the load, so these checks
        // show that the edit reached that same instance after the settings were loaded.
        assertEquals(Font.ITALIC, preferences.getFont("menu").getStyle());
        assertEquals(14, preferences.getFont("menu").getSize());
        saved.delete();
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    // Acts in the next dialog that shows, while the caller waits in it.
    private static void answer(Consumer<JDialog> action) {
        // The polling runs on its own thread because the caller is blocked until the dialog
        // closes, while the action itself is handed to the event thread.
        new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            SwingUtilities.invokeAndWait(() -> action.accept((JDialog) w));
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                // An exception here ends only this helper thread and does not reach the test.
                throw new RuntimeException(e);
            }
        }).start();
    }

    private static AbstractButton button(Container container, String text) {
        List<AbstractButton> buttons = find(container, AbstractButton.class);
        // Keeps the buttons whose text ends with the given text and returns the first one in
        // search order; if none match, get(0) throws.
        buttons.removeIf(b -> !b.getText().endsWith(text));
        return buttons.get(0);
    }

    /**
     * Depth-first search that includes c itself, so the results follow the order of the component
     * tree.
     */
    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            // A JMenu's items are not among its child components, so they are read through
            // getMenuComponents.
            for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
