/*
 * A growable list of boolean values backed by a primitive array, where size counts the stored
 * elements and allocsize the length of arr. add and put2 replace arr with a larger copy when an
 * element would not fit. Reads, equality, hashing and printing look only at the first size slots.
 */
package util.container;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class ArrayBoolean implements Serializable, Cloneable {
	private static final long serialVersionUID = 7619505353638879500L;
	private boolean[] arr;
	/**
	 * Kept equal to arr.length, because each growth path updates it first and then allocates an
	 * array of exactly that length.
	 */
	private int allocsize;
	private int size;
	
	public ArrayBoolean(boolean val) {
		super();
		arr = new boolean[1];
		allocsize = 1;
		size = 1;
		arr[0] = val;
	}
	
	/**
	 * Copies the first other.size values into an array with plus spare slots, so the next plus
	 * calls to add need no regrowth; for example, size 3 with plus 2 gives allocsize 5.
	 */
	public ArrayBoolean(@NotNull ArrayBoolean other, int plus) {
		super();
		arr = new boolean[other.size + plus];
		allocsize = other.size + plus;
		size = other.size;
		System.arraycopy(other.arr, 0, arr, 0, size);
	}
	
	public void add(boolean val) {
		if (size == allocsize) {
			// Below 200 slots the array grows by 10; from 200 it grows by half, for example 200
			// becomes 300, and the compound assignment truncates the product back to int.
			if (allocsize < 200) {
				allocsize += 10;
			} else {
				allocsize *= 1.5;
			}
			boolean[] newarr = new boolean[allocsize];
			System.arraycopy(arr, 0, newarr, 0, size);
			arr = newarr;
		}
		arr[size] = val;
		size ++;
	}
	
	public boolean get(int index) {
		// An index at or past size reads as false rather than throwing, but a negative index still
		// reaches the array and throws.
		return index < size && arr[index];
	}
	
	public boolean contains(boolean val) {
		for (int i = 0; i < size; i++) {
			if (arr[i] == val) {
				return true;
			}
		}
		return false;
	}
	
	public void clear() {
		// Sets every stored value to false while size stays as it is, so count afterwards returns
		// 0.
		Arrays.fill(arr, 0, size, false);
	}
	
	/**
	 * Returns the element count, which is one past the highest valid index.
	 */
	public int maxindex() {
		return size;
	}
	
	public void put(int index, boolean val) {
		if (index < size) {
			arr[index] = val;
		} else {
			throw new IndexOutOfBoundsException("Attempt to access index " + index + " when valid range is 0.." + (size - 1));
		}
	}
	
	// Grows the backing array as needed and extends the size to cover the index
	public void put2(int index, boolean val) {
		if (index >= allocsize) {
			while (index >= allocsize) {
				// A one-slot array from the single-value constructor jumps straight to 10; for
				// example, put2(25, v) grows 1 to 10, 20 and then 30.
				if (allocsize == 1) {
					allocsize = 10;
				} else if (allocsize < 200) {
					allocsize += 10;
				} else {
					allocsize += allocsize >> 1;
				}
			}
			boolean[] newarr = new boolean[allocsize];
			System.arraycopy(arr, 0, newarr, 0, size);
			arr = newarr;
		}
		// Slots between the old size and index read false, since a freshly grown array starts that
		// way and remove clears its freed slot.
		if (index >= size) {
			size = index + 1;
		}
		arr[index] = val;
	}
	
	public int count() {
		int count = 0;
		for (int i = 0; i < size; i++) {
			if (arr[i]) {
				count ++;
			}
		}
		return count;
	}
	
	public boolean remove(int index) {
		// The index is not checked against size; the elements after it shift left by one.
		boolean retval = arr[index];
		size--;
		if (index != size) 
			System.arraycopy(arr, index + 1, arr, index, size - index);
		// The freed slot reads false again, should put2 take it back into the list.
		arr[size] = false;
		return retval;
	}
	
	public boolean equals(@NotNull ArrayBoolean other) {
		boolean[] otherarr = other.arr;
		if (size != other.size) return false;
		for (int i = 0; i < size; i++) {
			if (arr[i] != otherarr[i]) return false;
		}
		return true;
	}
	
	@Override
	public boolean equals(@NotNull Object obj) {
		return (obj instanceof ArrayBoolean) && equals((ArrayBoolean) obj);
	}
	
	@Override
	public int hashCode() {
		// Over the first size elements, as equals compares them.
		int hash = 1;
		for (int i = 0; i < size; i++) {
			hash = 31 * hash + (arr[i] ? 1 : 0);
		}
		return hash;
	}
	
	@Override
	public @NotNull String toString() {
		StringBuilder buf = new StringBuilder().append("Array<");
		for (int i = 0; i < size; i++) {
			if (i != 0) buf.append(", ");
			buf.append(arr[i]);
		}
		buf.append(">");
		return buf.toString(); 
	}
	
}
