/*
 * Two checks. Interval maps built by different calls are equal and act as the same key in a set.
 * The canonical map also hands out a newer value once the older, weakly held one has been cleared.
 */
package util.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class IntervalAndCanonicalMapsTest {

    @Test
    public void equalIntervalMapsAreOneKey() {
        BooleanIntervalMap first = new BooleanIntervalMap(10, false);
        first.set(3, true);
        BooleanIntervalMap second = new BooleanIntervalMap(10, false);
        second.setRange(3, 3, true);
        Set<BooleanIntervalMap> set = new HashSet<>();
        set.add(first);
        assertEquals(first, second);
        // contains only finds the second map if its hashCode matches the first's as well as
        // equals.
        assertTrue(set.contains(second));
    }

    @Test
    public void aNewerCanonicalValueOutlivesTheCollectedOne() throws Exception {
        WeakCanonicalHashMap<String, String> map = new WeakCanonicalHashMap<>();
        map.getCanonical("key", new String("value"));
        // The private field "map" is read through reflection to get the Reference that holds the
        // first value.
        Field items = WeakCanonicalHashMap.class.getDeclaredField("map");
        items.setAccessible(true);
        Reference<?> old = (Reference<?>) ((Map<?, ?>) items.get(map)).get("key");
        // As the collector does: the value is cleared, and its entry is enqueued only later.
        old.clear();
        String second = new String("value");
        assertSame(second, map.getCanonical("key", second));
        // After the stale reference is queued, lookup must still return the newer value, so
        // handling the queue must not remove the entry that replaced it under the same key.
        old.enqueue();
        assertSame(second, map.getCanonical("key"));
    }
}
