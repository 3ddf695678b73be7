package util.structure;

import gnu.trove.iterator.TIntObjectIterator;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A soft-referencing hash map from integers to canonical objects.
 * 
 * getCanonical(key, el) returns the object already stored under key if it is
 * still reachable; otherwise el is stored and returned. Entries whose objects
 * were garbage collected are purged periodically.
 */
public final class SoftCanonicalIntegerHashMap<El> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as a bit mask: purging runs when the low 8 bits of calls are zero, i.e. on every 256th
	 * call.
	 */
	private static final int CALLS_BETWEEN_UPDATE = 255;

	private transient TIntObjectHashMap<Item<El>> map;
	private transient ReferenceQueue<El> queue;
	
	private int calls;
	
	 public SoftCanonicalIntegerHashMap() {
		 this.map = new TIntObjectHashMap<Item<El>>();
		 this.queue = new ReferenceQueue<El>();
		 this.calls = 0;
	 }
	 
	private static final class Item<El> extends SoftReference<El> {
		
		/**
		 * Kept because the referent is already cleared when the Item comes off the queue.
		 */
		private final int key;
		
		private Item(int key, El obj, @NotNull ReferenceQueue<El> queue) {
			super(obj, queue);
			this.key = key;
		}
		
		@Override
		public @NotNull String toString() {
			return "Item<"+key+","+get()+">";
		}
	} // Item
	
	
	//////////////////////////  Map-interface: ////////////////////////////////
	
	public @Nullable El getCanonical(int key) {
		// calls may overflow and wrap; the mask test still fires every 256 calls.
		calls++;
		if ((calls & CALLS_BETWEEN_UPDATE) == 0) {
			update();
		}
		Item<El> canonical = map.get(key);
		if (canonical != null) {
			return canonical.get();
		}
		return null;
	}

	/**
	 * Returns the stored object if it is still reachable. Otherwise el replaces the entry,
	 * including one whose object was collected but not yet purged.
	 */
	@SuppressWarnings("unchecked") // danger
	public @NotNull El getCanonical(int key, @NotNull El el) {
		calls++;
		if ((calls & CALLS_BETWEEN_UPDATE) == 0) {
			update();
		}
		Item<El> canonical = map.get(key);
		if (canonical != null) {
			El obj;
			if (((obj = canonical.get()) != null))
				return obj;
		}
		Item<El> it = new Item(key, el, queue);
		map.put(key, it);
		return el;
	}

	
	 private void update() {
		 Item<El> v = (Item<El>) queue.poll();
		 while (v != null) {
			 map.remove(v.key);
			 v = (Item<El>) queue.poll();
		 }
	 }
	 
	 
	//////////////////  Serialization methods /////////////////////////
	
	// the map is transient, so entries are written as key/value pairs
	@SuppressWarnings("unchecked")
	private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
		synchronized (this) {
			// No defaultWriteObject call, so only this count and the key/value pairs are written,
			// and readObject must read the same layout. The count includes entries whose objects
			// were already collected; their values are written as null.
			out.writeInt(map.size());
			TIntObjectIterator<Item<El>> it = map.iterator(); 
			while (it.hasNext()) {
				it.advance();
				Item<El> v = it.value();
				out.writeInt(v.key);
				out.writeObject(v.get());
			}
		}
	}


	// rebuilds the transient map; collected (null) values are skipped
	private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
		synchronized (this) {
			map = new TIntObjectHashMap<Item<El>>();
			queue = new ReferenceQueue<El>();
			calls = 0;
			int N = in.readInt();
			for (int i = 0; i < N; i++) {
				int key = in.readInt();
				@SuppressWarnings("unchecked")
				El el = (El) in.readObject();
				if (el != null)
					map.put(key, new Item<El>(key, el, queue));
			}
		}
	}

					 
} // SoftCanonicalIntegerHashMap
