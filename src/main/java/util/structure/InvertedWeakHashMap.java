package util.structure;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** A key-value map where the keys are hard (strong) references,
 * but the values are weakly referenced. Entries whose values were
 * garbage collected are removed on update.
 */
public final class InvertedWeakHashMap<Key, Value> {

	private final @NotNull Map<Key, Item<Key,Value>> map;
	private final @NotNull ReferenceQueue<Value> queue;

	private InvertedWeakHashMap() {
		this.map = new HashMap<>();
		this.queue = new ReferenceQueue<>();
	}

	/**
	 * Drops entries whose values were collected. The referent is already cleared by then, so each
	 * Item carries its key for the removal.
	 */
	private void update() {
		Item<Key,Value> v = (Item<Key,Value>) queue.poll();
		while (v != null) {
			map.remove(v.key);
			v = (Item<Key,Value>) queue.poll();
		}
	}

	private static final class Item<ItemKey,ItemValue> extends WeakReference<ItemValue> {

		private final ItemKey key;

		private Item(ItemKey key, ItemValue val, ReferenceQueue<ItemValue> queue) {
			super(val, queue);
			this.key = key;
		}

	}
}
