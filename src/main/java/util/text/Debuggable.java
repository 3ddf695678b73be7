package util.text;

import org.jetbrains.annotations.NotNull;

import util.debug.Debug;

/**
 * A <code class=""><b>Debuggable</b></code> supports for Debugging purposes to create String output as 'toDebugString'.
 */
public interface Debuggable {

  String COL_NODEID = "E06F40";
  int DEBUG_DEFAULT_MAXWIDTH = 120;

  /** enhances element with color statement */
  default @NotNull String color(String color, @NotNull String msg) {
    // Markup is added only for the HTML kind, and every other kind returns msg unchanged. The
    // color is a hex value without a leading hash.
    if (Debug.getStrKind() == Stringified.STRKIND_HTML)
      return ("<font color=\"" + color + "\">" + msg + "</font>");
    else
      return msg;
  }

  /** enhances element with color green */
  default @NotNull String green(@NotNull String msg) {
    return color("008000", msg);
  }
  /** enhances element with color orange */
  default @NotNull String orange(@NotNull String msg) {
    return color("a09020", msg);
  }

  /** enhances element with bold font */
  default @NotNull String bold(@NotNull String msg) {
    if (Debug.getStrKind() == Stringified.STRKIND_HTML)
      return ("<b>" + msg +"</b>");
    else
      return msg;
  }

  /** generates a String suited for debugging (preferable locally)
    */
  @NotNull String toDebugString();

  /** as above with a certain maximum Width (if informative).
    * Default: without max width
    */
  default @NotNull String toDebugString(int maxwidth) {
    // Ignores maxwidth unless an implementation overrides this.
    return toDebugString();
  }

}
