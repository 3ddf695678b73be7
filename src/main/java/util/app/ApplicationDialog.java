/*
 * Registers the dialog with the parent frame's Application when constructed, notifies that
 * Application's window observers on each title change, and unregisters on dispose; with autokill
 * set, disposing the last remaining window ends the program.
 */
package util.app;

import javax.swing.JDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog that keeps track of the Application stored in the parent.
 */
public class ApplicationDialog extends JDialog implements ApplicationWindow {

  private static final long serialVersionUID = 1L;

  @NotNull
  protected final Application app;

  public ApplicationDialog(@NotNull ApplicationFrame parent, String title, boolean modal) {
    super(parent, title, modal);
    this.app = parent.getApplication();
    app.addWindow(this);
  }

  @Override
  public void setTitle(String title) {
    super.setTitle(title);
    app.notifyWindowObservers();
  }

  @Override
  public void dispose() {
    super.dispose();
    app.removeWindow(this);
  }

  @Override
  public boolean isSaved(@NotNull StringBuilder msg) {
    return true;
  }
}
