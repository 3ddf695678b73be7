/*
 * Maps non-negative int keys to values by storing each value at that index of an object array,
 * where null means absent. put doubles the array until the index fits. upperBound holds the
 * highest index written with a non-null value, so the scans in isEmpty, forEach, forEachIndex,
 * anyMatch and count stop there. Reads past the array end return null or the fallback instead of
 * throwing.
 */
package util.container;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntArrayMap<T> {
	private static final int DEFAULT_SIZE = 16;
	private Object[] arr;
	private int allocsize;
	/**
	 * Starts at -1, so the loops running from 0 to upperBound inclusive do nothing until a value
	 * is stored.
	 */
	private int upperBound = -1;
	
	public interface IndexedConsumer<T> {
		void accept(int index, T val);
	}
	
	public IntArrayMap() {
		this(DEFAULT_SIZE);
	}
	
	public IntArrayMap(int size) {
		this.arr = new Object[size];
		this.allocsize = size;
	}
	
	public void put(int index, @Nullable T val) {
		if (index >= allocsize) {
			int oldsize = allocsize;
			// Doubling zero would never reach the index, so growth starts from 1; for example,
			// put(5, v) on a size-0 map grows 1 to 2, 4 and then 8.
			if (allocsize == 0) allocsize = 1;
			while (allocsize <= index) {
				allocsize <<= 1;
			}
			
			Object[] newarr = new Object[allocsize];
			
			System.arraycopy(arr, 0, newarr, 0, oldsize);
			
			arr = newarr;
		}
		
		arr[index] = val;
		
		if (val == null) {
			// Clearing the top index lowers the bound by one only; slots below it may also be
			// null, and the scans skip those.
			if (upperBound == index) {
				upperBound--;
			}
		} else if (upperBound < index) {
			upperBound = index;
		}
	}
	
	@SuppressWarnings("unchecked")
	public @Nullable T get(int index) {
		if (index < allocsize) {
			return (T) arr[index];
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public @Nullable T getUnchecked(int index) {
		// With no bounds check, an index at or past allocsize throws
		// ArrayIndexOutOfBoundsException.
		return (T) arr[index];
	}
	
	@SuppressWarnings("unchecked")
	public @NotNull T getOrComplain(int index) {
		// The two exceptions tell an empty slot inside the array apart from an index beyond it.
		if (index < allocsize) {
			T val = (T) arr[index];
			if (val != null) {
				return val;
			} else {
				throw new NoSuchElementException("No element stored at index: " + index);
			}
		} else {
			throw new NoSuchElementException("No such element index: " + index);
		}
	}
	
	@SuppressWarnings("unchecked")
	public @NotNull T getOrDefault(int index, @NotNull T def) {
		if (index < allocsize) {
			T val = (T) arr[index];
			return val == null? def : val;
		} else {
			return def;
		}
	}
	
	@SuppressWarnings("unchecked")
	public @NotNull T getOrCompute(int index, @NotNull Supplier<T> def) {
		if (index < allocsize) {
			T val = (T) arr[index];
			return val == null? def.get() : val;
		} else {
			return def.get();
		}
	}
	
	@SuppressWarnings("unchecked")
	public @NotNull T getOrComputeAndPut(int index, @NotNull Supplier<T> def) {
		// The computed value goes through put, so the array grows and upperBound rises as needed;
		// a null from the supplier leaves the slot empty.
		if (index < allocsize) {
			T val = (T) arr[index];
			if (val == null) {
				T t = def.get();
				this.put(index, t);
				return t;
			} else {
				return val;
			}
		} else {
			T t = def.get();
			this.put(index, t);
			return t;
		}
	}
	
	@Override
	public @NotNull String toString() {
		return "ArrayMap{"
			+ "allocsize=" + allocsize
			+ ", upperBound=" + upperBound
			+ "}";
	}
	
	public boolean isEmpty() {
		// Slots are checked rather than upperBound alone, since remove and a put of null can leave
		// the bound above the last non-null entry.
		for (int i = 0; i <= upperBound; i++) {
			if (arr[i] != null) return false;
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public void forEachIndex(@NotNull IndexedConsumer<? super T> action) {
		// Keys are visited in ascending order, and empty slots are skipped.
		for (int i = 0; i <= upperBound; i++) {
			if (arr[i] != null) {
				action.accept(i, (T) arr[i]);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void forEach(@NotNull Consumer<? super T> action) {
		for (int i = 0; i <= upperBound; i++) {
			if (arr[i] != null) {
				action.accept((T) arr[i]);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean anyMatch(@NotNull Predicate<? super T> predicate) {
		for (int i = 0; i <= upperBound; i++) {
			if (arr[i] != null && predicate.test((T) arr[i])) {
				return true;
			}
		}
		return false;
	}
	
	public boolean containsKey(int index) {
		return  index < allocsize && (arr[index] != null);
	}
	
	@SuppressWarnings("unchecked")
	public @NotNull List<T> getAsList() {
		List<T> list = new ArrayList<>();
		// Scans the whole array rather than stopping at upperBound, and returns values in index
		// order.
		for (Object o : arr) {
			if (o != null) {
				list.add((T) o);
			}
		}
		return list;
	}
	
	public void remove(int index) {
		// Indices past the array are ignored, and upperBound is not changed here.
		if (index < allocsize)
			arr[index] = null;
	}
	
	public int count() {
		int count = 0;
		for (int i = 0; i <= upperBound; i++) {
			Object o = arr[i];
			if (o != null) {
				count++;
			}
		}
		return count;
	}
	
	public int getAllocsize() {
		return allocsize;
	}
	
	public int getUpperBound() {
		return upperBound;
	}

}
