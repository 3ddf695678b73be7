package util.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A general <code>WeakList</code> keeps elements together, as long them are referenced.
 * As soon an element is not longer referenced, it is also removed from the collection.
 */
public final class WeakList<E> implements Serializable, Iterable<E> {
  private static final long serialVersionUID = 1L;

  /**
   * Both fields are transient; writeObject and readObject store the live referents by hand and
   * build a new queue.
   */
  private transient @NotNull List<Reference<E>> list = new LinkedList<>();
  private transient @NotNull ReferenceQueue<E> queue = new ReferenceQueue<>();

  /** retrieves element at index <code>index</code> */
  @SuppressWarnings("unchecked")
  private @NotNull E get(int index) {
    // The referent may have been collected since the last update.
    return list.get(index).get();
  }

  /** adds an element to the list */
  public boolean add(@NotNull E obj) {
    // Only a weak reference is stored, so the caller must keep obj referenced for it to stay in
    // the list.
    return list.add(new WeakReference<>(obj, queue));
  }

  /** update list of cached weak references */
  private void update() {
    Reference<? extends E> item = queue.poll();
    while (item != null) {
      // Reference does not override equals, so this removes exactly the polled reference.
      list.remove(item);
      item = queue.poll();
    }
  }

  /** removes first identical element from the list */
  public void remove(E item) {
    // Compares by identity, not equals, and stops after the first match. A null argument matches
    // the first cleared reference.
    for (Iterator<Reference<E>> iterator = list.iterator(); iterator.hasNext();) {
      Reference<E> ref = iterator.next();
      E elem = ref.get();
      if (elem == item) {
        iterator.remove();
        break;
      }
    }
  }

  /** retrieves list size */
  private int size() {
    // Elements that are collected but not yet enqueued are still counted.
    update();
    return list.size();
  }

  // liefert Iterator uber zur Zeit gultige Elemente
  public @NotNull Iterator<E> iterator() {
    update();
    return new ListIterator();
  }

  /** a <code>ListIterator</code> iterates over an <code>WeakList</code> */
  final private class ListIterator implements Iterator<E> {
    private final @NotNull Iterator<Reference<E>> iter;

    private ListIterator() {
      update();
      iter = list.iterator();
    }
    @Override
    public boolean hasNext() {
      return iter.hasNext();
    }
    @Override
    public @Nullable E next() {
      // Returns null for an element collected after the iterator was created.
      return iter.next().get();
    }
    @Override
    public void remove() throws UnsupportedOperationException, IllegalStateException {
      iter.remove();
    }
  }

/*---------------------------------------- serialisieren ------------------------------------------*/

  private synchronized void writeObject(@NotNull ObjectOutputStream stream) throws IOException {
    // Cleared references are written as null and skipped by readObject, so the restored list can
    // be shorter.
    int size = list.size();
    stream.writeInt(size);
    for(int i = 0; i < size; i++) {
      Reference<E> reference = list.get(i);
      stream.writeObject(reference.get());
    }
  }

  @SuppressWarnings("unchecked")
  private synchronized void readObject(@NotNull ObjectInputStream stream) throws IOException, ClassNotFoundException {
    queue = new ReferenceQueue<>();
    int size = stream.readInt();
    list  = new LinkedList<>();
    for(int i = 0; i < size; i++) {
      E element = (E)stream.readObject();
      if (element != null)
        list.add(new WeakReference<>(element, queue));
    }
  }

}
