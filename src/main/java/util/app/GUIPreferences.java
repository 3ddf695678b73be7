/*
 * Holds named GUI settings (fonts, colors, integers and booleans), each type in its own map from a
 * string key to an info record. Each record carries the current value, the default, a readable
 * name and help text. Callers register each key through the setDefault methods, which never
 * replace an existing record, then read values through the getters, which throw
 * IllegalArgumentException for any key not yet registered. The records can reset themselves to
 * their default or pull the current value for their key from another instance, and copySettings
 * duplicates records from one instance into another. Listeners are told of changes only when
 * notifyObservers is called; nothing in this class calls it.
 */
package util.app;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import util.structure.WeakList;

/**
 * Serializable: the four maps and their info records are written out, while the transient listener
 * list is not.
 */
public final class GUIPreferences implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Keys are looked up per map, so the same string may name a font and a color without clashing;
   * records made by setDefault store their own key as identifier.
   */
  @NotNull private final Map<String, FontInfo> fontmap;
  @NotNull private final Map<String, ColorInfo> colormap;
  @NotNull private final Map<String, IntegerInfo> integermap;
  @NotNull private final Map<String, BooleanInfo> booleanmap;

  /**
   * Kept out of copies made by copySettings, so a copied instance starts with no listeners. Not
   * serialized: listeners are windows, and loading only copies the settings.
   */
  @NotNull private final transient WeakList<Listener> listeners;

  /**
   * All four maps start empty, so every getter throws until the matching setDefault call has
   * registered the key.
   */
  public GUIPreferences() {
    fontmap = new HashMap<>();
    colormap = new HashMap<>();
    integermap = new HashMap<>();
    booleanmap = new HashMap<>();
    listeners = new WeakList<>();
  }

  /**
   * Builds fresh empty maps and then fills them through copySettings, so the new instance shares
   * no info record with other. Changing a current value in one instance does not show in the
   * other.
   */
  GUIPreferences(final @NotNull GUIPreferences other) {
    fontmap = new HashMap<>();
    colormap = new HashMap<>();
    integermap = new HashMap<>();
    booleanmap = new HashMap<>();
    listeners = new WeakList<>();
    copySettings(other, this);
  }

  /**
   * Puts a fresh record, made by each type's copy constructor, into to for every entry of from.
   * Records under the same key are overwritten, and keys present only in to are left alone. For
   * example, if from holds font key a and to holds a and b, then to ends with a copied from from
   * and keeps its own b. Listeners of to are neither changed nor notified.
   */
  public static void copySettings(final @NotNull GUIPreferences from,
      final @NotNull GUIPreferences to) {
    for (final Map.Entry<String, FontInfo> entry : from.fontmap.entrySet()) {
      to.fontmap.put(entry.getKey(), new FontInfo(entry.getValue()));
    }
    for (final Map.Entry<String, ColorInfo> entry : from.colormap.entrySet()) {
      to.colormap.put(entry.getKey(), new ColorInfo(entry.getValue()));
    }
    for (final Map.Entry<String, IntegerInfo> entry : from.integermap.entrySet()) {
      to.integermap.put(entry.getKey(), new IntegerInfo(entry.getValue()));
    }
    for (final Map.Entry<String, BooleanInfo> entry : from.booleanmap.entrySet()) {
      to.booleanmap.put(entry.getKey(), new BooleanInfo(entry.getValue()));
    }
  }

  /**
   * Returns current, which may differ from the registered default after reset, copyfrom or a
   * change. An unregistered key throws rather than returning null.
   */
  public @NotNull Font getFont(final @NotNull String identifier) {
    final FontInfo info = fontmap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Font key " + identifier + " is undefined.");
    }
    return info.current;
  }

  public @NotNull Color getColor(final @NotNull String identifier) {
    final ColorInfo info = colormap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Color key " + identifier + " is undefined.");
    }
    return info.current;
  }

  public int getInteger(final @NotNull String identifier) {
    final IntegerInfo info = integermap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Integer key " + identifier + " is undefined.");
    }
    return info.current;
  }

  public boolean getBoolean(final @NotNull String identifier) {
    final BooleanInfo info = booleanmap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Boolean key " + identifier + " is undefined.");
    }
    return info.current;
  }

  /**
   * Returns the live record rather than its value, so package code can call reset or copyfrom on
   * it or read its default and help text. Changes made through it show in this instance at once.
   */
  @NotNull FontInfo getFontInfo(final @NotNull String identifier) {
    final FontInfo info = fontmap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Font key " + identifier + " is undefined.");
    }
    return info;
  }

  @NotNull ColorInfo getColorInfo(final @NotNull String identifier) {
    final ColorInfo info = colormap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Color key " + identifier + " is undefined.");
    }
    return info;
  }

  @NotNull IntegerInfo getIntegerInfo(final @NotNull String identifier) {
    final IntegerInfo info = integermap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Integer key " + identifier + " is undefined.");
    }
    return info;
  }

  @NotNull BooleanInfo getBooleanInfo(final @NotNull String identifier) {
    final BooleanInfo info = booleanmap.get(identifier);
    if (info == null) {
      throw new IllegalArgumentException("Boolean key " + identifier + " is undefined.");
    }
    return info;
  }

  /**
   * Writes straight into the stored record, so every later getFont sees the new value; listeners
   * are not notified here.
   */
  private void changeFont(final @NotNull String identifier, final @NotNull Font font) {
    final FontInfo inf = fontmap.get(identifier);
    if (inf == null) {
      throw new IllegalArgumentException("Font key " + identifier + " is undefined.");
    }
    inf.current = font;
  }

  private void changeColor(final @NotNull String identifier, final @NotNull Color color) {
    final ColorInfo inf = colormap.get(identifier);
    if (inf == null) {
      throw new IllegalArgumentException("Color key " + identifier + " is undefined.");
    }
    inf.current = color;
  }

  @SuppressWarnings("unused")
  private void changeInteger(final String identifier, final int integer) {
    final IntegerInfo inf = integermap.get(identifier);
    if (inf == null) {
      throw new IllegalArgumentException("Integer key " + identifier + " is undefined.");
    }
    inf.current = integer;
  }

  private void changeBoolean(final @NotNull String identifier, final boolean bool) {
    final BooleanInfo inf = booleanmap.get(identifier);
    if (inf == null) {
      throw new IllegalArgumentException("Boolean key " + identifier + " is undefined.");
    }
    inf.current = bool;
  }

  /**
   * computeIfAbsent keeps an existing record, so a second registration with a different default is
   * ignored. A value already copied in under this key is not overwritten either. A new record
   * starts with current equal to def.
   */
  public synchronized void setDefaultFont(final @NotNull String identifier,
      final @NotNull String readableName, final @NotNull Font def, final @NotNull String help) {
    fontmap.computeIfAbsent(identifier, id -> new FontInfo(identifier, readableName, def, def, help));
  }

  /**
   * Same first-registration-wins rule as setDefaultFont, done as a get followed by a put while
   * holding the instance lock.
   */
  public synchronized void setDefaultColor(final @NotNull String identifier, final @NotNull String readableName,
      final @NotNull Color def, final @NotNull String help) {
    if (colormap.get(identifier) == null) {
      colormap.put(identifier, new ColorInfo(identifier, readableName, def, def, help));
    }
  }

  /**
   * setDefaultInteger("x", "X", 0, 5, 10, h) yields min 0, current 5, max 10 and def 5, because
   * the record constructor takes min, current, max, def in that order.
   */
  public synchronized void setDefaultInteger(final @NotNull String identifier, final @NotNull String readableName, final int min, final int def, final int max,  final @NotNull String help) {
    if (integermap.get(identifier) == null) {
      integermap.put(identifier, new IntegerInfo(identifier, readableName, min, def, max, def, help));
    }
  }

  public synchronized void setDefaultBoolean(final @NotNull String identifier, final @NotNull String readableName,
      boolean def, final @NotNull String help) {
    if (booleanmap.get(identifier) == null) {
      booleanmap.put(identifier, new BooleanInfo(identifier, readableName, def, def, help));
    }
  }

  /**
   * Runs each listener's guiPreferencesChanged while holding the list's lock. Other threads
   * calling addListener or removeListener wait until every listener has run.
   */
  public void notifyObservers() {
    synchronized (listeners) {
      for (final Listener listener : listeners) {
        listener.guiPreferencesChanged();
      }
    }
  }

  /**
   * Locks the list object, not this, so registering a listener does not wait on the synchronized
   * setDefault methods.
   */
  public void addListener(final @NotNull Listener obs) {
    synchronized (listeners) {
      this.listeners.add(obs);
    }
  }

  public void removeListener(final @NotNull Listener listener) {
    synchronized (listeners) {
      this.listeners.remove(listener);
    }
  }

  /**
   * Callback run by notifyObservers, once per registered listener on each call.
   */
  public interface Listener {
    void guiPreferencesChanged();
  }

  /**
   * Base of the four record types. Identifier, readable name and help text are fixed at
   * construction, while each subclass adds a mutable current value and a fixed default.
   */
  public static abstract class PrefInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    final @NotNull String identifier;
    final @NotNull String readableName;
    final @NotNull String help;

    protected PrefInfo(final @NotNull String identifier, final @NotNull String readableName, final @NotNull String help) {
      this.identifier = identifier;
      this.readableName = readableName;
      this.help = help;
    }

    /**
     * Subclasses set current back to def and return true only when current differed beforehand.
     */
    public abstract boolean reset();

    /**
     * Subclasses look up this record's identifier in other with the getter for their own type. A
     * missing key is caught and yields false, as does an equal value, so true means current was
     * changed.
     */
    public abstract boolean copyfrom(final GUIPreferences other);
  }

  public static final class FontInfo extends PrefInfo {

    private static final long serialVersionUID = 1L;

    @NotNull Font current;
    @NotNull final Font def;

    FontInfo(
        final @NotNull String identifier, final @NotNull String readableName, final @NotNull Font current, final @NotNull Font def, final @NotNull String help) {
      super(identifier, readableName, help);
      this.current = current;
      this.def = def;
    }

    FontInfo(
        final @NotNull FontInfo other) {
      super(other.identifier, other.readableName, other.help);
      this.current = other.current;
      this.def = other.def;
    }

    /**
     * Compares with equals rather than identity, so a distinct but equal Font counts as no change
     * and returns false.
     */
    @Override
    public boolean reset() {
      if (!current.equals(def)) {
        current = def;
        return true;
      }
      return false;
    }

    @Override
    public boolean copyfrom(final @NotNull GUIPreferences other) {
      // The IllegalArgumentException thrown for a key that other never registered is swallowed,
      // leaving current as it was.
      try {
        final Font changeto = other.getFont(identifier);
        if (current.equals(changeto)) {
          return false;
        }
        current = changeto;
        return true;
      } catch (final IllegalArgumentException ignore) {
        return false;
      }
    }

    @Override
    public @NotNull String toString() {
      return "FontInfo[" + identifier + "," + current + "," + def + "]";
    }
  }

  public static final class ColorInfo extends PrefInfo {

    private static final long serialVersionUID = 1L;

    @NotNull Color current;
    @NotNull final Color def;

    ColorInfo(
        @NotNull final String identifier, @NotNull final String readableName, @NotNull final Color current, @NotNull final Color def, @NotNull final String help) {
      super(identifier, readableName, help);
      this.current = current;
      this.def = def;
    }

    ColorInfo(
        @NotNull final ColorInfo other) {
      super(other.identifier, other.readableName, other.help);
      this.current = other.current;
      this.def = other.def;
    }

    /**
     * Same rule as FontInfo.reset, using Color.equals.
     */
    @Override
    public boolean reset() {
      if (!current.equals(def)) {
        current = def;
        return true;
      }
      return false;
    }

    @Override
    public boolean copyfrom(final @NotNull GUIPreferences other) {
      try {
        final Color changeto = other.getColor(identifier);
        if (current.equals(changeto)) {
          return false;
        }
        current = changeto;
        return true;
      } catch (final IllegalArgumentException ignore) {
        return false;
      }
    }

    @Override
    public @NotNull String toString() {
      return "ColorInfo[" + identifier + "," + current + "," + def + "]";
    }
  }

  public static final class BooleanInfo extends PrefInfo {

    private static final long serialVersionUID = 1L;

    boolean current;
    final boolean def;

    BooleanInfo( @NotNull final String identifier, @NotNull final String readableName, final boolean current,
        final boolean def, @NotNull String help) {
      super(identifier, readableName, help);
      this.current = current;
      this.def = def;
    }

    BooleanInfo( @NotNull final BooleanInfo other) {
      super(other.identifier, other.readableName, other.help);
      this.current = other.current;
      this.def = other.def;
    }

    @Override
    public boolean reset() {
      // Primitive comparison, so resetting an already-default flag returns false without writing.
      if (current != def) {
        current = def;
        return true;
      }
      return false;
    }

    @Override
    public boolean copyfrom(final @NotNull GUIPreferences other) {
      try {
        final boolean changeto = other.getBoolean(identifier);
        if (current == changeto) {
          return false;
        }
        current = changeto;
        return true;
      } catch (final IllegalArgumentException ignore) {
        return false;
      }
    }

    @Override
    public @NotNull String toString() {
      return "BooleanInfo[" + identifier + "," + current + "," + def + "]";
    }
  }


  public static final class IntegerInfo extends PrefInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Bounds stored with the record and carried over by the copy constructor; reset and copyfrom
     * assign current without consulting them.
     */
    final int min, max;
    int current;
    final int def;

    /**
     * Argument order is min, current, max, def, so the default comes after max; setDefaultInteger
     * passes its default in both the current and def slots.
     */
    IntegerInfo( @NotNull final String identifier, final @NotNull String readableName, final int min,
                 final int current, int max, final int def, @NotNull String help) {
      super(identifier, readableName, help);
      this.min = min;
      this.current = current;
      this.max = max;
      this.def = def;
    }

    IntegerInfo( @NotNull final IntegerInfo other) {
      super(other.identifier, other.readableName, other.help);
      this.min = other.min;
      this.current = other.current;
      this.max = other.max;
      this.def = other.def;
    }

    @Override
    public boolean reset() {
      if (current != def) {
        current = def;
        return true;
      }
      return false;
    }

    @Override
    public boolean copyfrom(final @NotNull GUIPreferences other) {
      // If current is 5, a 5 in other returns false, while a 7 sets current to 7 and returns true.
      try {
        final int changeto = other.getInteger(identifier);
        if (current == changeto) {
          return false;
        }
        current = changeto;
        return true;
      } catch (final IllegalArgumentException ignore) {
        return false;
      }
    }

    @Override
    public @NotNull String toString() {
      return "IntegerInfo[" + identifier + "," + current + "," + def + "]";
    }
  }
}
