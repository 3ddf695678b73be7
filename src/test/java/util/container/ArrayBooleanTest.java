/*
 * Checks that index 1, which remove emptied, reads false after put2 writes at index 2.
 */
package util.container;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ArrayBooleanTest {

    @Test
    public void aSlotFreedByRemoveReadsFalseWhenPut2TakesItBack() {
        ArrayBoolean list = new ArrayBoolean(false);
        list.add(true);
        list.remove(1);
        list.put2(2, false);
        assertFalse(list.get(1));
    }
}
