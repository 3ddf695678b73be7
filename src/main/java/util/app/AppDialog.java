package util.app;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

/* this class contains useful methods to create modal dialog boxes.
 */
public final class AppDialog {
  /**
   * Only static helpers, so no instances are created.
   */
  private AppDialog() { }

  /* ask the user a question.
   * title is the title of the question box and question the text to be output.
   * choices is an array that contains the possible answers.
   * defaultIndex is an index in the array choices, denoting the default answer.
   * result is an index in the array, denoting which button has been pressed.
   */
  public static int ask(@NotNull ApplicationFrame parent, String title, String question, 
                        String[] choices, int defaultIndex) {
    // A read-only, transparent text area looks like a label but keeps line breaks and lets the
    // user select and copy the text.
    JTextArea questionText = new JTextArea();
    questionText.setText(question);
    questionText.setEditable(false);
    questionText.setOpaque(false);
    questionText.setFont(parent.getApplication().getPreferences().getFont("text"));
    questionText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    JScrollPane scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scroller.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // Client property read by some look-and-feels to draw the bars without a joined corner; others
    // ignore it.
    scroller.getHorizontalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
    scroller.getVerticalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
    scroller.getViewport().add(questionText);
    // Returns the index of the pressed button, or JOptionPane.CLOSED_OPTION (-1) if the box is
    // closed without one. defaultIndex must lie within choices, or reading the default throws.
    return JOptionPane.showOptionDialog(parent, scroller, title,
                                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                                        choices, choices[defaultIndex]);
  }

  /* ask the user a yes/no question.
   * title is the title of the question box and question the text to be output.
   * truetext and falsetext are the texts to appear on the "true" and "false" buttons
   * respectively.
   * result is 'true' iff the "true" button has been pressed.
   */
  public static boolean ask(@NotNull ApplicationFrame parent, String title, String question,
                            String truetext, String falsetext) {
    // Only the first button gives true; the second button and closing the box (-1) both give
    // false.
    return 0 == ask(parent, title, question, new String[] { truetext, falsetext }, 0);
  }

  /* output a message to the user.
   * title is the title of the message box and message the text to be output.
   */
  public static void message(@NotNull ApplicationFrame parent, String title, String message,
                             int messageType, String buttontext) {
    JTextArea messageText = new JTextArea();
    messageText.setText(message);
    messageText.setEditable(false);
    messageText.setOpaque(false);
    messageText.setFont(parent.getApplication().getPreferences().getFont("text"));
    messageText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    JScrollPane scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroller.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scroller.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scroller.getHorizontalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
    scroller.getVerticalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
    scroller.getViewport().add(messageText);
    // The single button is also the default, and the result is dropped because there is nothing to
    // choose.
    JOptionPane.showOptionDialog(parent, scroller, title, 
                                 JOptionPane.DEFAULT_OPTION, messageType, null,
                                 new String[] {buttontext}, buttontext);
  }

  /** a procedure to show an exception message to the user.
  * ex is an exception of which a message has to be shown to the user.
  */
  public static void showException(@NotNull ApplicationFrame parent, String message, @NotNull Throwable ex) {
    // The trace goes to standard error before the modal box blocks, so it is kept even if the user
    // never dismisses it.
    ex.printStackTrace();
    // The message is joined directly to the text, which starts with "Exception: "; callers passing
    // "" get only the exception text.
    message(parent, "Exception", message + getExceptionText(ex), JOptionPane.ERROR_MESSAGE, "Resume");
  }

  /** a procedure to show an error message to the user.
  * error is an error message that is to be shown to the user.
  */
  public static void showError(@NotNull ApplicationFrame parent, String error) {
    message(parent, "Error", error, JOptionPane.ERROR_MESSAGE, "Resume");
  }

  /**
   * Returns a string consisting of the exception message and all messages of the causes recursively.
   */
  @NotNull
  public static String getExceptionText(@NotNull Throwable ex) {
    StringBuilder buf = new StringBuilder();
    // Example: an IOException("a\nb") with no cause gives "Exception: java.io.IOException\n    a\n
    // b\n".
    buf.append("Exception: " + ex.getClass().getName() + "\n");
    indentMessage(ex, buf);
    appendCauses(ex, buf);
    return buf.toString();
  }

  private static void indentMessage(@NotNull Throwable ex, @NotNull StringBuilder buf) {
    String message = ex.getMessage();
    if (message != null) {
      // indent lines:
      for (String s : message.split("\n")) {
        buf.append("    " + s + "\n");
      }
    }
  }

  /**
   * Recurses once per cause, so the nesting depth equals the length of the cause chain.
   */
  public static void appendCauses(@NotNull Throwable ex, @NotNull StringBuilder buf) {
    Throwable cause = ex.getCause();
    if (cause != null) {
      buf.append("\n");
      buf.append("Indirectly caused by exception: ").append(cause.getClass().getName()).append("\n");
      indentMessage(cause, buf);
      appendCauses(cause, buf);
    }
  }

}
