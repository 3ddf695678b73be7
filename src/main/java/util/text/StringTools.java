package util.text;

import java.awt.Font;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A <code class=""><b>StringTools</b></code> provides useful auxiliary tools such as:
 *   generation of standard strings and
 *   append to strings with Stringified Objects
 */
@SuppressWarnings("UnnecessaryFinalOnLocalVariableOrParameter")
public class StringTools {

  public static final class FontCharApprover implements CharApprover {
    private final Font font;
    public FontCharApprover(Font font) {
      this.font = font;
    }
    @Override
    public boolean canHandle(char ch) {
      // Delegates to Font.canDisplay, so the answer depends on the glyphs of this font.
      return font.canDisplay(ch);
    }
  }

  public static final class Latin1CharApprover implements CharApprover {
    @Override
    public boolean canHandle(char ch) {
      // Accepts codes 32 to 255 only, so control characters below 32 are rejected.
      return (ch > 31 && ch < 256);
    }
  }

  public static interface CharApprover {
    public boolean canHandle(char ch);
  }

  /** returns an array in stringform */
  public static @NotNull String getString(@Nullable Object[] arr) {
    // A null array prints as the word null, without brackets; {1, "a"} prints as <1, a>.
    if (arr == null) return "null";
    StringBuilder buf = new StringBuilder();
    buf.append("<");
    StringTools.appendWithCommas(buf, Stringified.STRKIND_NORMAL, arr);
    buf.append(">");
    return buf.toString();
  }

/*--------------------------------- Anhaengen von Array-Elementen ---------------------------------*/

  /** appends an array of objects to StringBuilder */
  public static void appendWithCommas(@NotNull StringBuilder buf, int strkind, final @NotNull Object[] array) {
    Object obj;
    int i;
    for(i=0; i<array.length; i++) {
      // The separator goes before every element except the first. strkind must be a valid index of
      // STR_COMMASPACE.
      if (i!=0) buf.append(Stringified.STR_COMMASPACE[strkind]);
      obj = array[i];
      // Other objects go through StringBuilder.append, so a null element prints as null.
      if (obj instanceof Stringified)
        ((Stringified)obj).appendstring(buf,strkind);
      else
        buf.append(obj);
    }
  }

  /** appends an array of Stringified to StringBuilder */
  public static void appendWithCommasStringified(@NotNull StringBuilder buf, int strkind, final @NotNull Stringified[] array) {
    for(int i=0; i<array.length; i++) {
      if (i!=0) buf.append(Stringified.STR_COMMASPACE[strkind]);
      array[i].appendstring(buf,strkind);
    }
  }

  /** appends the Stringified elements of an iterator to StringBuilder */
  public static <T extends Stringified> void appendWithCommasStringified(@NotNull StringBuilder buf, int strkind, final @NotNull Iterator<T> iter) {
    // Uses a flag instead of an index, so an empty iterator appends nothing.
    boolean written = false;
    while (iter.hasNext()) {
      if (written)
        buf.append(Stringified.STR_COMMASPACE[strkind]);
      written = true;
      iter.next().appendstring(buf,strkind);
    }
  }

}
