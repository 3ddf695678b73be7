/*
 * Shows a tabbed window for editing the application's GUI preferences: checkboxes, sliders, colour
 * buttons and font buttons, built from a table of string rows. All controls edit a private copy,
 * testpreferences, through their listeners. Test and Set copy that copy into the live
 * obs.preferences and notify its observers. Cancel restores a snapshot taken when the window
 * opened. Menu actions reset or revert a single tab or every tab, and save or load the live
 * preferences through Java object serialization, accepting only an allowed set of class names when
 * loading.
 */
package util.app;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

import util.ProgramError;
import util.gui.Act;
import util.gui.Line3D;
import util.gui.SizedLabel;
import util.io.FileInfo;

/**
 * Frame for setting GUIPreferences.
 */
public class GUIPreferencesFrame extends GridBagFrame {

  private static final long serialVersionUID = 1L;

  /**
   * The font families are read once, when the class loads. askFont indexes this array directly, so
   * a combo-box index equals an array index here.
   */
  private final static String[] FONTNAMES =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
  /**
   * Sizes offered in the font dialog, in ascending order. askFont relies on index 0 when it checks
   * whether the current size is in this list.
   */
  @NotNull
  private final static int[] FONT_SIZES =
          new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 24, 28, 32};
  /**
   * Indexed by Font style values: PLAIN=0, BOLD=1, ITALIC=2, BOLD|ITALIC=3.
   */
  @NotNull
  private final static String[] STYLES =
          new String[]{"Plain", "Bold", "Italic", "Bold Italic"};

  /**
   * The working copy that every control writes into. Nothing reaches obs.preferences until Test or
   * Set.
   */
  @NotNull
  private final GUIPreferences testpreferences;  // used for testing the settings
  /**
   * A snapshot of obs.preferences taken at construction. Revert and Cancel copy from it.
   */
  @NotNull
  private final GUIPreferences backupPreferences;  // old values saved for restoring (cancel)
  /**
   * Keyed by the preference name from prefitems. Reset and copy look up a control by the info's
   * identifier, so that identifier must equal the key createUI stored the control under.
   */
  @NotNull
  private final Map<String, JComponent> compmap =
          new HashMap<>();  // map identifiers -> components
  /**
   * The tab order matches the row order of prefitems, so a selected tab index can be used as a
   * prefitems index.
   */
  @NotNull
  private final JTabbedPane tabpane;
  /**
   * Starts at ".vital" and is the file the save and load dialogs work on.
   */
  @NotNull
  private final FileInfo fileinfo;
  /**
   * Each row is one tab: [0] identifies it, [1] is its title, then kind/name pairs follow.
   */
  private final String[][] prefitems;

  @NotNull
  private final Action actSaveToDefault = new Act("Save preferences as .vital") {

    // Writes obs.preferences, the settings currently applied, to ".vital" in the working
    // directory, so edits not yet tested or set are not saved. The try-with-resources block closes
    // the stream, and any I/O error is shown in a dialog.
    public void perform() {
      try (ObjectOutputStream outstream = new ObjectOutputStream(new FileOutputStream(".vital"))) {
        outstream.writeObject(obs.preferences);
        outstream.flush();
      } catch (IOException e) {
        AppDialog.showException(GUIPreferencesFrame.this, "", e);
      }
    }
  };
  @NotNull
  private final Action actSaveToFile = new Act("Save preferences as") {
    public void perform() {
      // Returns without writing when the dialog returns false.
      if (!FileGUI.savedialog(fileinfo, GUIPreferencesFrame.this, "Save preferences as", null)) {
        return;
      }
      try (ObjectOutputStream outstream = new ObjectOutputStream(fileinfo.getOutputStream())) {
        outstream.writeObject(obs.preferences);
        outstream.flush();
      } catch (IOException e) {
        AppDialog.showException(GUIPreferencesFrame.this, "", e);
      }
    }
  };
  @NotNull
  private final Action actReadFromFile = new Act("Load saved preferences") {

    public void perform() {
      if (!FileGUI.loaddialog(fileinfo, GUIPreferencesFrame.this, "Read preferences from", null)) {
        return;
      }
      // The anonymous subclass checks every class named in the stream with isPreferenceClassName
      // before it is resolved. A rejected class raises InvalidClassException, which the
      // compatibility message below reports.
      try (ObjectInputStream instream = new ObjectInputStream(fileinfo.getInputStream()) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isPreferenceClassName(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
          }
          return super.resolveClass(desc);
        }
      }) {
        Object obj = instream.readObject();
        // The instanceof test also rejects a null object read from the stream.
        if (!(obj instanceof GUIPreferences)) {
          AppDialog.showError(GUIPreferencesFrame.this,
                  "Error reading preferences:  Didn't get a GUIPreferences object.  Got:\n" + obj);
          return;
        }
        // copy into the infos the controls edit, and update the GUI
        for (int tabindex = 0; tabindex < prefitems.length; tabindex++) {
          // Loaded values go only into testpreferences and the controls; they take effect after
          // Test or Set.
          copyTab(tabindex, (GUIPreferences) obj);
        }
      } catch (FileNotFoundException ignore) {
        AppDialog.showError(GUIPreferencesFrame.this, "No preferences file found");
      } catch (InvalidClassException ignore) {
        // Reached both for a class the filter rejects and for a serialization version mismatch of
        // an allowed class.
        AppDialog.showError(GUIPreferencesFrame.this,
                "The saved preferences in file '" + fileinfo.getFile().getAbsolutePath() +
                        "' are not compatible with the current application version.");
      } catch (IOException | ClassNotFoundException e) {
        AppDialog.showException(GUIPreferencesFrame.this, "", e);
      }
    }
  };

  // restore default settings

  @NotNull
  private final Action actDefaultsHere = new Act("Use default settings for this page") {
    public void perform() {
      // Works because createUI adds one tab for each prefitems row, in order.
      resetTab(tabpane.getSelectedIndex());
    }
  };
  @NotNull
  private final Action actDefaultsEverywhere = new Act("Use default settings for all pages") {
    public void perform() {
      for (int tabindex = 0; tabindex < prefitems.length; tabindex++) {
        resetTab(tabindex);
      }
    }
  };

  // restore saved settings

  @NotNull
  private final Action actSavedHere = new Act("Revert to saved values for this page") {
    public void perform() {
      // Because backupPreferences holds the values from when the window opened, this reverts even
      // settings already applied with Test.
      copyTab(tabpane.getSelectedIndex(), backupPreferences);
    }
  };
  @NotNull
  private final Action actSavedEverywhere = new Act("Revert to saved values for all pages") {
    public void perform() {
      for (int i = 0; i < prefitems.length; i++) {
        copyTab(i, backupPreferences);
      }
    }
  };

  // activating or cancelling settings

  private boolean tested = false;
  @NotNull
  private final Action actTestPrefs = new Act("Test the current settings") {
    public void perform() {
      sleepcursor();
      // Copies the edited settings into the live preferences and notifies observers so they pick
      // them up. The tested flag records that the live settings may now differ from the backup.
      GUIPreferences.copySettings(testpreferences, obs.preferences);
      obs.preferences.notifyObservers();
      tested = true;
      restorecursor();
    }
  };
  @NotNull
  private final Action actSetPrefs = new Act("Use the current settings") {
    public void perform() {
      sleepcursor();
      GUIPreferences.copySettings(testpreferences, obs.preferences);
      obs.preferences.notifyObservers();
      // Applies the settings and closes the window without restoring anything.
      dispose();
    }
  };
  @NotNull
  private final Action actCancelPrefs = new Act("Cancel (undo all changes and close window)") {

    public void perform() {
      sleepcursor();
      // The live preferences have changed only if Test ran, so only then are they restored from
      // the snapshot and observers notified.
      if (tested) {
        GUIPreferences.copySettings(backupPreferences, obs.preferences);
        obs.preferences.notifyObservers();
      }
      dispose();
    }
  };

  /**
   * @param prefitems  The whole set of items this frame shows.
   */
  public GUIPreferencesFrame(@NotNull Application app, String[][] prefitems, @NotNull String title) {
    super(app, title, new JMenu("Windows"));

    addDefaultWindowListener();

    // Two independent copies of the live preferences: one to edit, one to restore from. Both must
    // exist before createUI, which reads testpreferences to fill the controls.
    this.testpreferences = new GUIPreferences(obs.preferences);
    this.backupPreferences = new GUIPreferences(obs.preferences);
    this.fileinfo = new FileInfo(app, new File(".vital"));
    this.prefitems = prefitems;

    // The menu actions read tabpane only when they are performed, so building the menus before
    // tabpane is assigned is fine.
    createMenus();
    tabpane = createUI();
    pack();
    resizemax(getSize().width, getSize().height);
    setVisible(true);
  }

  protected void createMenus() {
    JMenuBar menubar = obs.makeMenuBar();

    JMenu filemenu = obs.addMenu(menubar, "File");
    obs.addItem(filemenu, actSaveToDefault);
    obs.addItem(filemenu, actSaveToFile, 'S');
    obs.addItem(filemenu, actReadFromFile, 'O');
    obs.addLine(filemenu);
    obs.addItem(filemenu, actTestPrefs, 'T');
    obs.addItem(filemenu, actSetPrefs);
    obs.addLine(filemenu);
    obs.addItem(filemenu, actDefaultsHere);
    obs.addItem(filemenu, actDefaultsEverywhere);
    obs.addItem(filemenu, actSavedHere);
    obs.addItem(filemenu, actSavedEverywhere);
    obs.addLine(filemenu);
    obs.addItem(filemenu, actCancelPrefs);
    obs.addItem(filemenu, actCloseIfConfirmed, 'W');
    obs.addItem(filemenu, actExitIfConfirmed, 'Q');
    menubar.add(getWindowMenu());

    setJMenuBar(menubar);
  }

  /**
   * @param tabindex the index in the 'prefitems' array, i.e. the top level index!
   */
  private boolean resetTab(int tabindex) {
    // j starts at 2 to skip the identifier and title, then steps over kind/name pairs. strings[j +
    // 1] is read for every j, so the row needs an even length.
    String[] strings = prefitems[tabindex];
    boolean changed = false;
    for (int j = 2; j < strings.length; j += 2) {
      // Every item is visited; changed becomes true if at least one of them changed.
      if (resetItem(tabindex, strings[j], strings[j + 1])) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * @param tabindex the index in the 'prefitems' array, i.e. the top level index!
   * @param act      "BOOL" or "COLOR" or ...
   * @param name     The prefitems item name (= name passed in the GUIPreferences getter functions)
   */
  private boolean resetItem(int tabindex, @NotNull String act, @NotNull String name) {
    boolean changed = false;
    GUIPreferences.BooleanInfo boolinfo;
    GUIPreferences.ColorInfo colorinfo;
    GUIPreferences.FontInfo fontinfo;
    GUIPreferences.IntegerInfo intinfo;
    // "LABEL" and any other kind match no case, so they leave changed false.
    switch (act) {
      case "BOOL":
        boolinfo = testpreferences.getBooleanInfo(name);
        // reset() returns whether the value changed, and only then is the control updated.
        // setSelected fires the checkbox's item listener, which writes the same value back into
        // the info.
        if (boolinfo.reset()) {
          changed = true;
          ((JCheckBox) compmap.get(boolinfo.identifier)).setSelected(boolinfo.current);
        }
        break;
      case "COLOR":
        colorinfo = testpreferences.getColorInfo(name);
        if (colorinfo.reset()) {
          changed = true;
          // A colour is shown only as the button's background, so updating that background is the
          // whole refresh.
          compmap.get(colorinfo.identifier).setBackground(colorinfo.current);
        }
        break;
      case "FONT":
        fontinfo = testpreferences.getFontInfo(name);
        if (fontinfo.reset()) {
          changed = true;
          ((JButton) compmap.get(fontinfo.identifier)).setText(getReadableFontName(fontinfo.current));
        }
        break;
      case "INT":
        intinfo = testpreferences.getIntegerInfo(name);
        if (intinfo.reset()) {
          changed = true;
          ((JSlider) compmap.get(intinfo.identifier)).setValue(intinfo.current);
        }
        break;
    }
    return changed;
  }

  /**
   * Walks the same kind/name pairs as resetTab, but takes each value from copyfrom instead of the
   * default.
   */
  private boolean copyTab(int tabindex, @NotNull GUIPreferences copyfrom) {
    String[] strings = prefitems[tabindex];
    boolean changed = false;
    for (int j = 2; j < strings.length; j += 2) {
      if (copyItem(tabindex, strings[j], strings[j + 1], copyfrom)) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Update the specified item with a value from the specified GUIPreferences object. Used to revert
   * to the saved values.
   *
   * @param tabindex the index in the 'prefitems' array, i.e. the top level index!
   * @param act      "BOOL" or "COLOR" or ...
   * @param name     The prefitems item name (= name passed in the GUIPreferences getter functions)
   * @param copyfrom The GUIPreferences object to copy the data from
   * @return if the state of this GUIPreferenceFrame was changed at all
   */
  private boolean copyItem(int tabindex, @NotNull String act, @NotNull String name, @NotNull GUIPreferences copyfrom) {
    boolean changed = false;
    switch (act) {
      case "BOOL":
        GUIPreferences.BooleanInfo boolinfo = testpreferences.getBooleanInfo(name);
        // copyfrom returns whether the value changed. The control is refreshed only in that case,
        // as in resetItem.
        if (boolinfo.copyfrom(copyfrom)) {
          changed = true;
          ((JCheckBox) compmap.get(boolinfo.identifier)).setSelected(boolinfo.current);
        }
        break;
      case "COLOR":
        GUIPreferences.ColorInfo colorinfo = testpreferences.getColorInfo(name);
        if (colorinfo.copyfrom(copyfrom)) {
          changed = true;
          compmap.get(colorinfo.identifier).setBackground(colorinfo.current);
        }
        break;
      case "FONT":
        GUIPreferences.FontInfo fontinfo = testpreferences.getFontInfo(name);
        if (fontinfo.copyfrom(copyfrom)) {
          changed = true;
          ((JButton) compmap.get(fontinfo.identifier)).setText(getReadableFontName(fontinfo.current));
        }
        break;
      case "INT":
        GUIPreferences.IntegerInfo intinfo = testpreferences.getIntegerInfo(name);
        if (intinfo.copyfrom(copyfrom)) {
          changed = true;
          ((JSlider) compmap.get(intinfo.identifier)).setValue(intinfo.current);
        }
        break;
    }
    return changed;
  }

  /**
   * Classes that may occur in a saved preferences file: the application's own classes,
   * the platform classes (colors, fonts, collections) and the Swing UI resource variants.
   */
  private static boolean isPreferenceClassName(@NotNull String name) {
    // Leading '[' marks array dimensions and is stripped. For example, "[[I" becomes "I" and
    // "[Ljava.awt.Color;" becomes "Ljava.awt.Color;".
    String n = name;
    while (n.startsWith("[")) {
      n = n.substring(1);
    }
    // A single character left after the brackets is a primitive type code such as "I".
    if (n.length() == 1) {
      return true;  // array of a primitive type
    }
    // Removes the object-array wrapper, so "Ljava.awt.Color;" becomes "java.awt.Color" and the
    // prefix test below applies.
    if (n.startsWith("L") && n.endsWith(";")) {
      n = n.substring(1, n.length() - 1);
    }
    return n.startsWith("java.") || n.startsWith("util.") || n.startsWith("javax.swing.plaf.");
  }

  @NotNull
  private String getReadableFontName(@NotNull Font current) {
    // Relies on STYLES being indexed by style value. For example, Font("Serif", Font.BOLD, 12)
    // gives "Serif / Bold / 12".
    return current.getName() + " / " + STYLES[current.getStyle()] + " / " + current.getSize();
  }

  /**
   * Create the UI and set the GUI values from the testpreferences.
   */
  @NotNull
  private JTabbedPane createUI() {

    // Create the buttons needed on the bottom
    JButton test = obs.makeButton("Test");
    // These buttons are laid out and wired at the end of this method, after all tabs exist.
    JButton set = obs.makeButton("Set");
    JButton cancel = obs.makeButton("Cancel");

    JTabbedPane pane = new JTabbedPane();
    pane.setFont(app.getPreferences().getFont("text"));
    obs.associate(pane, "text");

    /* Each prefitems[.] is one tab. The first string identifies the tab,
     * the second string is the title of the tab.
     * The remaining strings come in pairs: the kind of GUI element
     * ("LABEL", "BOOL", "INT", "COLOR" or "FONT") and the identifier of the
     * preference item for which this GUI element stands (for "LABEL", the label text).
     */
    for (String[] strings : prefitems) {

      GridBagPanel panel = new GridBagPanel();

      // these vary for every page
      String act, name;
      // y is the next grid row on this tab. INDENT is the left inset for item labels, so they sit
      // further in than the section headings.
      int y = 0, INDENT = 16;  // Have to keep current y value in variable.
      for (int j = 2; j < strings.length; j += 2) {

        act = strings[j];
        name = strings[j + 1];

        switch (act) {
          case "LABEL": {

            // A separator goes above every heading except one in the first row. Both the separator
            // and the heading use up a row, so y grows twice for such a heading.
            if (y != 0) {
              panel.add(new Line3D(), 0, y, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0, 4, 4, 0, 4);
              y++;
            }

            // Add the section label text
            JLabel label = obs.makeLabel(name);
            // Section headings are bold and 1.2 times the label's size; for example, 12 pt becomes
            // 14.4 pt.
            label.setFont(label.getFont().deriveFont(Font.BOLD, 1.2f * label.getFont().getSize()));
            label.setHorizontalAlignment(SwingConstants.LEFT);

            panel.add(label, 0, y, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0, 4, 4, 0, 4);
            break;
          }
          case "BOOL": {

            GUIPreferences.BooleanInfo info = testpreferences.getBooleanInfo(name);
            JLabel label = obs.makeLabel(info.readableName);
            // The checkbox shows only blank text; what it means comes from the label to its left.
            JCheckBox comp = new JCheckBox("          ");
            comp.setSelected(info.current);
            label.addMouseListener(new ClickFocus(comp));
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setLabelFor(comp);
            // Writes straight into the BooleanInfo held by testpreferences, so a reset or copy
            // that sets the box flows back through here.
            ItemListener listener = e -> info.current = comp.isSelected();
            comp.addItemListener(listener);

            panel.add(label, 0, y, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 4, INDENT, 0, 4);
            panel.add(comp, 2, y, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0, 4, 4, 0, 4);

            compmap.put(name, comp);
            break;
          }
          case "INT": {

            GUIPreferences.IntegerInfo info = testpreferences.getIntegerInfo(name);
            JLabel label = obs.makeLabel(info.readableName);
            // Shows the slider's current value as a number. The change listener below keeps it up
            // to date.
            JLabel ilabel = new SizedLabel(Integer.toString(info.current), app.getPreferences().getFont("text"));
            // The slider's range comes from the preference's min and max, so values outside that
            // range cannot be chosen.
            JSlider slider = new JSlider(SwingConstants.HORIZONTAL, info.min, info.max, info.current);
            label.addMouseListener(new ClickFocus(slider));
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setLabelFor(slider);
            ChangeListener al = e -> {
              info.current = slider.getValue();
              ilabel.setText(Integer.toString(info.current));
            };
            slider.addChangeListener(al);

            // The label has weightx 0.1 and the slider 9.9, so the slider takes nearly all the
            // spare width.
            panel.add(label, 0, y, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.1, 0, 4, INDENT, 0, 4);
            panel.add(ilabel, 1, y, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 4, 4, 0, 4);
            panel.add(slider, 2, y, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 9.9, 0, 4, 4, 0, 4);

            compmap.put(name, slider);
            break;
          }
          case "COLOR": {

            GUIPreferences.ColorInfo info = testpreferences.getColorInfo(name);
            JLabel label = obs.makeLabel(info.readableName);
            JButton button = obs.makeButton("Press to change color");
            button.setBackground(info.current);
            label.addMouseListener(new ClickFocus(button));
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setLabelFor(button);
            ActionListener al = e -> {
              // showDialog returns null when the chooser is cancelled. That, like picking the same
              // colour again, leaves the preference and the button alone.
              Color newColor = JColorChooser.showDialog(GUIPreferencesFrame.this, info.readableName, info.current);
              if (newColor != null && !info.current.equals(newColor)) {
                info.current = newColor;
                button.setBackground(info.current);
              }
            };
            button.addActionListener(al);

            panel.add(label, 0, y, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 4, INDENT, 0, 4);
            panel.add(button, 2, y, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0, 4, 4, 0, 4);

            compmap.put(name, button);
            break;
          }
          case "FONT": {

            GUIPreferences.FontInfo info = testpreferences.getFontInfo(name);
            JLabel label = obs.makeLabel(info.readableName);
            JButton button = obs.makeButton(getReadableFontName(info.current));
            label.addMouseListener(new ClickFocus(button));
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setLabelFor(button);
            ActionListener al = e -> {
              // askFont returns the same current font on Cancel, so the equals test then leaves
              // the button text unchanged.
              Font newFont = askFont(info.readableName, info.current);
              if (!info.current.equals(newFont)) {
                info.current = newFont;
                button.setText(getReadableFontName(info.current));
              }
            };
            button.addActionListener(al);

            panel.add(label, 0, y, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 4, INDENT, 0, 4);
            panel.add(button, 2, y, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0, 4, 4, 0, 4);

            compmap.put(name, button);
            break;
          }
        }
        y++;
      }

      final JComponent colorcomp = new JPanel();
      colorcomp.setBackground(Color.BLACK);

      // A filler cell in the last row with weights 1,1 takes up the leftover space, which keeps
      // the rows above packed at the top.
      panel.add(colorcomp, 0, y, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 1, 0, 0, 0, 0);

      JScrollPane scroll = obs.makeScrollable(panel, false);
      // strings[1] is the tab title. Adding the tabs in row order keeps tab indexes equal to
      // prefitems indexes.
      pane.addTab(strings[1], scroll);
    }

    // The frame is three columns wide: the tab pane across all three, a separator line, then Test,
    // Set and Cancel, one per column.
    add(pane, 0, 0, 3, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 0, 0, 0, 0);
    add(new Line3D(), 0, 1, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
    add(test, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 0, 8, 8, 8, 8);
    add(set, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 0, 8, 8, 8, 8);
    add(cancel, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 0, 8, 8, 8, 8);

    // The buttons run the same Act objects as the File menu items, so both paths behave the same.
    test.addActionListener(actTestPrefs);
    set.addActionListener(actSetPrefs);
    cancel.addActionListener(actCancelPrefs);

    return pane;
  }

  @NotNull
  private Font askFont(String title, @NotNull Font current) {
    String chosenFont = current.getName();
    int chosenSize = current.getSize();
    int chosenstyle = current.getStyle();

    // Create objects
    JComboBox<String> fontchoice = obs.makeChoice(), sizechoice = obs.makeChoice(), stylechoice = obs.makeChoice();
    // Turns off lightweight popups for all three combo boxes, so their lists open as heavyweight
    // popups.
    fontchoice.setLightWeightPopupEnabled(false);
    sizechoice.setLightWeightPopupEnabled(false);
    stylechoice.setLightWeightPopupEnabled(false);
    fontchoice.setMaximumRowCount(24);
    sizechoice.setMaximumRowCount(24);
    stylechoice.setMaximumRowCount(24);
    // Items are added in FONTNAMES order, so an index maps back to a name later. If no name
    // matches, the first font stays selected, because a combo box selects the first item added.
    for (int nameindex = 0; nameindex < FONTNAMES.length; nameindex++) {
      fontchoice.addItem(FONTNAMES[nameindex]);
      if (FONTNAMES[nameindex].equalsIgnoreCase(chosenFont)) {
        fontchoice.setSelectedIndex(nameindex);
      }
    }
    for (int sizeindex = 0; sizeindex < FONT_SIZES.length; sizeindex++) {
      sizechoice.addItem(Integer.toString(FONT_SIZES[sizeindex]));
      if (FONT_SIZES[sizeindex] == chosenSize) {
        sizechoice.setSelectedIndex(sizeindex);
      }
    }
    // A size outside the list is added to it, so OK keeps it.
    if (sizechoice.getSelectedIndex() == 0 && FONT_SIZES[0] != chosenSize) {
      sizechoice.addItem(Integer.toString(chosenSize));
      sizechoice.setSelectedIndex(FONT_SIZES.length);
    }
    stylechoice.addItem("Plain");
    stylechoice.addItem("Bold");
    stylechoice.addItem("Italic");
    stylechoice.addItem("BoldItalic");
    // Maps the style value to the order of the items above: PLAIN 0, BOLD 1, ITALIC 2, BOLD+ITALIC
    // 3.
    switch (chosenstyle) {
      case Font.BOLD:
        stylechoice.setSelectedIndex(1);
        break;
      case Font.ITALIC:
        stylechoice.setSelectedIndex(2);
        break;
      case Font.BOLD + Font.ITALIC:
        stylechoice.setSelectedIndex(3);
        break;
      case Font.PLAIN:
        stylechoice.setSelectedIndex(0);
        break;
      default:
        throw new ProgramError("Unknown style: " + chosenstyle);
    }

    GridBagPanel panel = new GridBagPanel();
    panel.add(obs.makeLabel("Font:"), 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 4, 4, 0, 4);
    panel.add(fontchoice, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 4, 4, 0, 4);
    panel.add(obs.makeLabel("Size:"), 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 4, 4, 0, 4);
    panel.add(sizechoice, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 4, 4, 0, 4);
    panel.add(obs.makeLabel("Style:"), 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 4, 4, 4, 4);
    panel.add(stylechoice, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 4, 4, 4, 4);

    // showOptionDialog returns the index of the chosen option, so OK is 0. Cancel gives 1 and
    // closing the dialog gives -1, and both return the font unchanged.
    int retval = JOptionPane.showOptionDialog(this, panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
    if (retval != 0) {
      return current;
    }
    String font = FONTNAMES[fontchoice.getSelectedIndex()];
    // Parses the selected item's text, which also covers a size that was added to the list above.
    int size = Integer.parseInt((String) sizechoice.getSelectedItem());
    int style;
    // Reverses the mapping used when the dialog was filled, turning a list position back into a
    // style value.
    switch (stylechoice.getSelectedIndex()) {
      case 0:
        style = Font.PLAIN;
        break;
      case 1:
        style = Font.BOLD;
        break;
      case 2:
        style = Font.ITALIC;
        break;
      case 3:
        style = Font.BOLD + Font.ITALIC;
        break;
      default:
        throw new ProgramError("Unknown style : " + stylechoice.getSelectedIndex());
    }
    return new Font(font, style, size);
  }

  /**
   * Attached to each item label, so that clicking the label moves keyboard focus to the control it
   * describes.
   */
  protected static final class ClickFocus extends MouseAdapter {

    private final JComponent focusComponent;

    ClickFocus(JComponent focusComponent) {
      this.focusComponent = focusComponent;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      focusComponent.requestFocus();
    }
  }
}
