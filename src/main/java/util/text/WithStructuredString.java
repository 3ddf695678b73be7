package util.text;

import org.jetbrains.annotations.NotNull;

/** help interface for predefined structured string of Objects.
  * An object can serve by addStructured String as an Stringbuffer.
  */

public interface WithStructuredString {
  /**
   * Appends this object to sb, formatted for the string kind strkind.
   */
  void addStructuredString(@NotNull StringBuilder sb, int strkind, final int maxLen, final int indent);
}
