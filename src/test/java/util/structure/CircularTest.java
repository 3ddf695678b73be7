/*
 * Checks that a plain queue and a concurrent queue keep first-in, first-out order after being
 * cleared.
 */
package util.structure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CircularTest {

    @Test
    public void aQueueClearedAfterItGrewPopsInOrder() {
        Circular<Integer> queue = new Circular.QUEUE<>();
        ConcurrentCircular<Integer> concurrent = new ConcurrentCircular.QUEUE<>();
        for (int i = 0; i < 200; i++) {
            queue.add(i);
            concurrent.add(i);
        }
        for (int i = 0; i < 150; i++) {
            queue.pop();
            concurrent.pop();
        }
        // The clear happens after 200 additions and 150 pops, with 50 items still held; the next
        // pop must then return 1, the first item added after the clear.
        queue.clear();
        concurrent.clear();
        queue.add(1);
        queue.add(2);
        concurrent.add(1);
        concurrent.add(2);
        assertEquals(Integer.valueOf(1), queue.pop());
        assertEquals(Integer.valueOf(1), concurrent.pop());
    }
}
