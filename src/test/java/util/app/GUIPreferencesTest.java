package util.app;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

import org.junit.Test;

public class GUIPreferencesTest {

    @Test
    public void preferencesWithAnObserverSaveAndLoadBack() throws Exception {
        GUIPreferences preferences = new GUIPreferences();
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        preferences.setDefaultFont("text", "Text", font, "help");
        PreferenceObserver observer = new PreferenceObserver(new JPanel(), preferences);

        // As the frame's save actions write them.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(preferences);
        }
        // As its load action reads them.
        GUIPreferences loaded = new GUIPreferences();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            GUIPreferences.copySettings((GUIPreferences) in.readObject(), loaded);
        }
        assertEquals(font, loaded.getFont("text"));
        observer.dispose();
    }
}
