package util.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A general <code class=""><b>WeakCanonicalHashMap</b></code> supports to keep an element as canonical instance as long as
 * it is referenced, even outside this collection.
 * As soon the element is not longer referenced, it is removed from the collection.
 */
public final class WeakCanonicalHashMap<K,V> implements Serializable, Iterable<V> {
  /**
   * Changing this id makes streams written with the previous id fail to deserialize.
   */
  private static final long serialVersionUID = 2L;

  /**
   * Keys are held strongly and values only through Item; writeObject and readObject store this map
   * by hand instead of by default serialization.
   */
  private @NotNull Map<K,Item<K,V>> map;
  /**
   * Transient, so readObject must create a new queue; cleared Items are delivered here and removed
   * from the map by update.
   */
  private transient @NotNull ReferenceQueue<V> queue = new ReferenceQueue<>();

   /** this class represents key-value Items as hashtable elements */
  private static final class Item<ItemKey,ItemValue> extends WeakReference<ItemValue> {
    /**
     * The key is kept so that update can remove the map entry once the value has been cleared.
     */
    private final ItemKey key;

    private Item(ItemKey key, ItemValue val, ReferenceQueue<ItemValue> queue) {
      super(val,queue);
      this.key = key;
    }
    @Override
    public @NotNull String toString() {
      return ("Item<"+key+","+get()+">");
    }
  }

/*------------------------------------------ Konstruktor ------------------------------------------*/

  public WeakCanonicalHashMap() {
    map = new HashMap<>();
  }

  /** liefert kanonisches Element, falls vorhanden,
    * d.h., ein 'equals' Element, solange es irgendwo (auch ausserhalb) referenziert ist.
    * ansonsten null
    */
  public @Nullable V getCanonical(@NotNull Object key) {
    // Drops entries whose values were collected. A value can still be cleared between update and
    // get, so null means either absent or collected.
    update();
    Item<K,V> canonical = map.get(key);
    if (canonical==null) return null;
    return canonical.get();
  }

  /** liefert kanonisches Element fuer key, falls vorhanden,
    * d.h., ein 'equals' Element, solange es irgendwo (auch ausserhalb) referenziert ist,
    * ansonsten wird def initialisiert, weiterhin kanonisch verwaltet und als kanonisch returniert.
    */
  public @NotNull V getCanonical(@NotNull K key, @NotNull V def) {
    update();
    V val;
    Item<K,V> canonical = map.get(key);
    if (canonical!=null) {
      val = canonical.get();
      if (val!=null)
        return val;
    }
    // nicht enthalten oder inzwischen weg, also nun initialisieren!
    Item<K,V> it = new Item<>(key,def,queue);
    map.put(key,it);
    return def;
  }

  /** returniert zurzeit kanonische Elemente */
  public @NotNull Iterator<V> iterator() {
    return new SetIterator();
  }

  /** a <code>SetIterator</code> iterates over an <code>WeakCanonicalHashMap</code> */
  final private class SetIterator implements Iterator<V> {
    private final @NotNull Iterator<Item<K,V>> iter;

    private SetIterator() {
      // next() can still return null for a value collected after this update.
      update();
      iter = map.values().iterator();
    }
    @Override
    public boolean hasNext() {
      return iter.hasNext();
    }
    @Override
    public @Nullable V next() {
      Item<K,V> it = iter.next();
      return it.get();
    }
    @Override
    public void remove() throws UnsupportedOperationException, IllegalStateException {
      // Removes the entry from the underlying map itself.
      iter.remove();
    }
  }

/*----------------------------------------- Update ------------------------------------------------*/

  /** bereinigt Liste von veralteten Referenzen */
  private void update() {
    // Every polled Item is already cleared; its entry is removed by the stored key, unless a newer
    // Item has taken the key since.
    Item<K,V> item = (Item<K,V>)queue.poll();
    while (item != null) {
      map.remove(item.key, item);
      item = (Item<K,V>)queue.poll();
    }
  }

/*---------------------------------------- serialisieren ------------------------------------------*/

  private synchronized void writeObject(@NotNull ObjectOutputStream stream) throws IOException {
    // Written as a count, then key and value pairs, which readObject reads back in the same order.
    // A collected value is written as null.
    stream.writeInt(map.size());
    for (Map.Entry<K,Item<K,V>> entry : map.entrySet()) {
      Item<K,V> item = entry.getValue();
      stream.writeObject(item.key);
      stream.writeObject(item.get());
    }
  }

  @SuppressWarnings("unchecked")
  private synchronized void readObject(@NotNull ObjectInputStream stream) throws IOException, ClassNotFoundException {
    map   = new HashMap<>();
    queue = new ReferenceQueue<>();
    int size = stream.readInt();
    for(int i = 0; i < size; i++) {
      K key = (K)stream.readObject();
      V el  = (V)stream.readObject();
      // Pairs with a null value are dropped, so the restored map can be smaller than the written
      // count. Restored values are only weakly held and vanish unless something else keeps them.
      if (el!=null) map.put(key, new Item<>(key,el,queue));
    }
  }

}
