/*
 * Registers the frame with its Application when constructed, notifies window observers on title
 * changes, and unregisters on dispose; closeIfConfirmed disposes at once when isSaved returns
 * true, otherwise it asks the user first.
 */
package util.app;

import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

/**
 * Window that keeps track of its Application.
 */
public class ApplicationFrame extends JFrame implements ApplicationWindow {

  private static final long serialVersionUID = 1L;

  @NotNull
  protected final Application app;

  public ApplicationFrame(@NotNull Application app, @NotNull String title) {
    super(title);
    this.app = app;
    app.addWindow(this);
  }

  @Override
  public void setTitle(@NotNull String title) {
    super.setTitle(title);
    app.notifyWindowObservers();
  }

  public void closeIfConfirmed() {
    StringBuilder quitMsg = new StringBuilder();
    if (isSaved(quitMsg)) {
      dispose();
    } else {
      // Shows the frame before the modal question is asked over it.
      setVisible(true);
      boolean confirmed =
        AppDialog.ask(this, app.getName(), "Do you really want to close this window?\n" + quitMsg,
                      "Yes, close now", "No, don't close");
      if (confirmed) {
        dispose();
      }
    }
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

  @NotNull
  public Application getApplication() {
    return app;
  }

}
