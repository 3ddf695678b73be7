package util.app;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import javax.swing.JMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.EmptyObservable;

/**
 * Top-level class containing generic stuff for all GUI applications.
 */
public class Application implements Serializable {

  @NotNull
  private final String name;
  private final File installDir;
  @NotNull
  protected final List<ApplicationWindow> windows;
  private final boolean autokill;               // terminate when last window closed
  @NotNull
  protected final GUIPreferences preferences;

  @NotNull
  private final EmptyObservable windowObservable;

  /**
   * Creates a new instance.
   * name: name of the program
   * autokill: if {@code true} the whole program terminates when the last window is closed.
   * installDir: path (absolute or relative) of the directory of the application
   */
  public Application(@NotNull String name, File installDir, boolean autokill) {
    windowObservable = new EmptyObservable();
    this.name = name;
    this.installDir = installDir;
    this.windows = new ArrayList<>();
    this.autokill = autokill;
    preferences = new GUIPreferences();
  }

  /**
   * Quits the program, possibly after asking the user for confirmation.
   */
  public void quitIfConfirmed(@NotNull ApplicationFrame dialogParent) {
    if (confirmQuit(dialogParent)) {
      // Ends the process at once with status 0; windows are not disposed first.
      System.exit(0);
    }
  }

  public void addWindow(ApplicationWindow win) {
    windows.add(win);
    notifyWindowObservers();
  }

  public void addWindowObserver(@NotNull Observer obs) {
    windowObservable.addObserver(obs);
  }

  public void deleteWindowObserver(Observer obs) {
    windowObservable.deleteObserver(obs);
  }

  public void notifyWindowObservers() {
    // Keeps setChanged and notifyObservers together, since notifyObservers clears the flag and
    // another thread's call could consume it. Observers get the live windows list, not a copy.
    synchronized(windowObservable) {
      windowObservable.setChanged();
      windowObservable.notifyObservers(windows);
    }
  }

  public void removeWindow(ApplicationWindow child) {
    // Observers run while the windows lock is held.
    synchronized(windows) {
      windows.remove(child);
      notifyWindowObservers();
      // Without autokill the program keeps running with no windows.
      if (autokill && windows.isEmpty()) {
        // no more windows:
        System.exit(0);
      }
    }
  }

  /**
   * Each window appends its own unsaved note to quitMsg. The boolean from isSaved is ignored, so
   * the question is always asked.
   */
  boolean confirmQuit(@NotNull ApplicationFrame dialogParent) {
    StringBuilder quitMsg = new StringBuilder();
    synchronized(windows) {
      for (ApplicationWindow window : windows) {
        window.isSaved(quitMsg);
      }
    }
    return AppDialog.ask(dialogParent, getName(),
              "Quit " + getName() + "?\n" + quitMsg, "Yes, quit now", "No, don't quit");
  }

  /**
   * Returns the application menu for the given frame, or null if there is none.
   */
  @Nullable
  public JMenu getApplicationMenu(ApplicationFrame frame) {
    // Default has no menu; subclasses override to supply one.
    return null;
  }

  public File getInstallDir() {
    return installDir;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public GUIPreferences getPreferences() {
    return preferences;
  }

  @NotNull
  public List<ApplicationWindow> getWindows() {
    // Read-only view that reflects later additions and removals.
    return Collections.unmodifiableList(windows);
  }

}
