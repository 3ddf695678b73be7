package util.structure;

import org.jetbrains.annotations.NotNull;

/** An implementation of priority queues.
 * 
 * This is a heap-based priority queue.
 */
public final class PriorityQueue<T extends Comparable<T>> {

	/**
	 * One-based heap: slot 0 is unused, the parent of i is i>>1, its children are 2i and 2i+1, and
	 * no parent compares greater than its children.
	 */
	@NotNull
	private T[] elements;
	private int size;

	public PriorityQueue(int preinit) {
		// One extra slot for the unused index 0.
		elements = (T[]) new Comparable[preinit+1];
		size = 0;
	}

	/** call after decreasing the i'th element */
	public void decreaseKey(int i) {
		siftup(i);
	}

	private void siftup(int i) {
		if (i == 1) return;
		T data;
		while ((i != 1) && (elements[i>>1].compareTo(elements[i]) > 0)) {
			data = elements[i>>1];
			elements[i>>1] = elements[i];
			elements[i] = data;
			i = i>>1;
		}
	}

	/**
	 * Insert new element into PQueue. */
	public void insert(@NotNull T data) {
		size++;
		if (size == elements.length) {
			// The +1 floor makes a one-slot array grow, since 1*3/2 is 1.
			T[] newelements = (T[]) new Comparable[Math.max(elements.length * 3 / 2, elements.length + 1)];
			System.arraycopy(elements, 0, newelements, 0, elements.length);
			elements = newelements;
		}
		elements[size] = data;

		siftup(size);
	}

	private void siftdown(int i) {
		int p;
		T data;
		// While p < size a right sibling p+1 exists, and the smaller child is chosen.
		for (p = i << 1; p < size; p = p << 1) {
			if (elements[p].compareTo(elements[p + 1]) > 0)
				p++;
			if (elements[i].compareTo(elements[p]) > 0) {
				data = elements[i];
				elements[i] = elements[p];
				elements[p] = data;
				i = p;
			} else 
				return;
		}
		// Leaving the loop with p == size means i has only a left child, still to be compared.
		if ((p == size)
				&& (elements[i].compareTo(elements[p]) > 0)) {
			data = elements[i];
			elements[i] = elements[p];
			elements[p] = data;
		}
		
	}
	
	/**
	 * Remove the top (smallest) element of the PQueue. */
	public void pop() {
		elements[1] = elements[size];
		elements[size] = null;
		size--;

		siftdown(1);
	}

	public int size() {
		return size;
	}

	/**
	 * Get top (smallest) element. */
	public T peek() {
		return elements[1];
	}

	private void clear() {
		elements = (T[]) new Comparable[1];
		size = 0;
	}

	/** for-test: get i'th object */
	public T getInternal(int i) {
		return elements[i];
	}

}
