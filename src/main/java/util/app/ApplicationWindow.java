package util.app;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for a window in a GUI application.
 */
public interface ApplicationWindow extends Serializable {

  public void dispose();

  public void show();

  /**
   * Returns true if nothing is unsaved; otherwise appends a note to msg for the quit or close
   * question.
   */
  public boolean isSaved(@NotNull StringBuilder msg);

  @NotNull
  public String getTitle();
}
