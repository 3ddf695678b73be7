package util.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ProgramError;
import util.io.FileInfo;
import util.io.TextFile;

/**
 * File Handling.
 */
public final class FileGUI {
  
  /**
   * Only static helpers, so no instances are created.
   */
  private FileGUI() { }

  /**
   * Lets the user choose a file to be loaded.
   * info is the object whose file is chosen,
   * title is the text for the file chooser box,
   * filter is an optional file filter for the box,
   * it returns true if a readable file was chosen, false if not.
   */
  public static boolean loaddialog(@NotNull FileInfo info, @NotNull ApplicationFrame parent, String title,
                             @Nullable FileFilter filter) {
    try {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(title);
      if (filter != null) {
        // Adds the filter to the list and also makes it the active one.
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
      }
      if (info.getFile() != null) {
        // Opens in the current file's directory with that file selected; otherwise in the working
        // directory.
        chooser.setCurrentDirectory(FileInfo.getDir(info.getFile()));
        chooser.setSelectedFile(info.getFile());
      } else {
        chooser.setCurrentDirectory(new File("."));
      }
      int retval = chooser.showOpenDialog(parent);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return false;
      }
      File chosen = chooser.getSelectedFile();
      // The user can type a name that does not exist, so the chooser's result is checked again
      // here.
      if (!chosen.exists()) {
        AppDialog.message(parent, info.getApplication().getName(), chosen.getPath() + " does not exist.",
                          JOptionPane.ERROR_MESSAGE, "Resume");
        return false;
      }
      if (!chosen.canRead()) {
        AppDialog.message(parent, info.getApplication().getName(), "Can't read " + chosen.getPath() + ".",
                          JOptionPane.ERROR_MESSAGE, "Resume");
        return false;
      }
      // info is changed only after every check passes; on false it keeps its old file.
      info.setFile(chosen);
      return true;
    } catch (SecurityException e) {
      AppDialog.showException(parent, "", e);
      return false;
    }
  }

  /**
   * Lets the user choose a file where an object must be saved.
   * info is the object whose file is chosen,
   * title is the text for the file chooser box,
   * filter is an optional file filter for the box,
   * it returns true if a writable file was chosen, false if not.
   */
  public static boolean savedialog(@NotNull FileInfo info, @NotNull ApplicationFrame parent, String title,
                                   @Nullable FileFilter filter) {
    try {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(title);
      if (filter != null) {
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
      }
      if (info.getFile() != null) {
        chooser.setCurrentDirectory(FileInfo.getDir(info.getFile()));
        chooser.setSelectedFile(info.getFile());
      } else {
        chooser.setCurrentDirectory(new File("."));
      }
      int retval = chooser.showSaveDialog(parent);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return false;
      }
      File chosen = chooser.getSelectedFile();
      // A new file name is accepted without any writability check; only an existing file is
      // checked and confirmed for overwrite.
      if (chosen.exists()) {
        if (!chosen.canWrite()) {
          AppDialog.message(parent, info.getApplication().getName(),
                            "Can't write to '" + chosen.getPath() + "'.\n" +
                            "File exists and is not writeable.", JOptionPane.ERROR_MESSAGE, "Resume");
          return false;
        }
        if (!AppDialog.ask(parent, info.getApplication().getName(),
                   "File '" + chosen + "' already exists.  Overwrite it?", "Overwrite", "Don't overwrite")) {
          return false;
        }
      }
      info.setFile(chosen);
      return true;
    } catch (SecurityException e) {
      AppDialog.showException(parent, "", e);
      return false;
    }
  }

  /**
   * A function that returns the file of the fileinfo-object in a
   *   print-writer structure if possible.  If this was not possible
   *   this function shows an error box and returns null.
   */
  @Nullable
  public static PrintWriter getWriter(@NotNull FileInfo info, @NotNull ApplicationFrame parent)
                                    throws IllegalStateException {
    File file = info.getFile();
    if (file == null) {
      // A missing file is a caller error, thrown rather than shown to the user.
      throw new IllegalStateException("No file has been selected.");
    }
    try {
      return new PrintWriter(new FileWriter(file));
    } catch (FileNotFoundException ignore) {
      AppDialog.message(parent, "File or directory not found", 
                        "File or directory not found: " + file.getPath(),
                        JOptionPane.ERROR_MESSAGE, "Resume");
    } catch (IOException e) {
      AppDialog.showException(parent, "", e);
    }
    // Reached only after an error box was shown; callers must check for null.
    return null;
  }

  /**
   * A function that returns the file of the fileinfo-object in a
   *   string  if possible.
   */
  @Nullable
  public static String readlines(@NotNull TextFile info, @NotNull ApplicationFrame parent) {
    if (info.getFile() == null) {
      // Precondition: a file must have been chosen before reading.
      throw new ProgramError("A file must be specified");
    }
    try {
      return info.readlines();
    } catch (IOException e) {
      AppDialog.showException(parent, "", e);
      return null;
    }
  }

  /**
   * A function that writes a string to the file of the fileinfo-object
   * if possible.
   * It returns true if the object is saved, false if not.
   */
  public static boolean writelines(@NotNull TextFile info, @NotNull ApplicationFrame parent, String str) {
    try {
      info.writelines(str);
      return true;
    } catch (IOException e) {
      AppDialog.showException(parent, "", e);
      // false means an error box was already shown and the file may be partly written.
      return false;
    }
  }
}
