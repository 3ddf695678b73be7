package util.structure;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ProgramError;
import util.text.StringTools;
import util.text.Stringified;

// NOT thread safe.
public final class IntervalMap<T extends Serializable> implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Immutable: set() always builds new Interval objects instead of changing one, so maps and
	 * their copies can share them.
	 */
	private static final class Interval<V extends Serializable> implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		final int from;
		final int to;
		final @NotNull V value;
		
		Interval(int from, int to, @NotNull V v) {
			this.from = from;
			this.to = to;
			value = v;
		}
		
		@Override
		public @NotNull Interval<V> clone() {
			return new Interval<V>(from, to, value);
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Interval<?>)) return false;
			Interval<?> other = (Interval<?>) obj;
			return (from == other.from) && (to == other.to) && (value.equals(other.value));
		}
		
		@Override
		public int hashCode() {
			// Equal intervals have equal from, so hashing on from alone agrees with equals.
			return from;
		}
		
		@Override
		public @NotNull String toString() {
			return "I<"+from+", "+to+", "+value+">";
		}
		
	}
	
	private final int to;
	
	/**
	 * Sorted and contiguous over 0..to: intervals[0].from is 0, each from is the previous to plus
	 * 1, and the last to equals to. Slots from size on are unused.
	 */
	private Interval<T>[] intervals;
	private int allocsize;
	private int size;
	
	/* make get() faster this way */
	private int lastindex;
	private int lastend;
	
	/* value returned for indices past the end; if null, the last interval's value is used */
	private final @Nullable T afterend;
	
	@SuppressWarnings("unchecked")
	public IntervalMap(int to, @NotNull T def, @Nullable T afterend) {
		this.intervals = new Interval[8];
		this.allocsize = 8;
		this.size = 1;
		this.to = to;
		this.lastindex = 0;
		this.lastend = 0;
		this.afterend = afterend;
		this.intervals[0] = new Interval<T>(0, to, def);
	}
	
	/* clone constructor */
	@SuppressWarnings("unchecked")
	public IntervalMap(@NotNull IntervalMap<T> other) {
		this.size = other.size;
		this.intervals = new Interval[size+2];
		this.allocsize = size+2;
		this.to = other.to;
		this.lastindex = other.lastindex;
		this.lastend = other.lastend;
		this.afterend = other.afterend;
		// The copy shares Interval objects with other; this works because Interval fields are
		// final.
		System.arraycopy(other.intervals, 0, this.intervals, 0, size);
	}
	
	@Override
	public @NotNull Object clone() {
		return new IntervalMap<T>(this);
	}
	
	/* properties:
	 *  lastindex, lastend contain info from the last successful get() call.
	 *  
	 *  If q is in range 0..to, it outputs the value of the interval j
	 *     with intervals[j].from <=q<= intervals[j].to.
	 *  If q > to, it outputs afterend (or, if null, the value of the
	 *     last interval).
	 *  Collects side info lastindex, lastend.
	 */
	public @NotNull T get(int q) throws IndexOutOfBoundsException {
		if (q == 0) {
			lastindex = 0;
			Interval<T> last = intervals[0];
			lastend = last.to;
			return last.value;
		}
		
		if (q >= to) {
			lastindex = size-1;
			if (q > to) {
				// For any q > to, getend() reports to+1; e.g. to = 99, get(150) leaves getend() at
				// 100.
				lastend = to+1;
				return ((afterend == null) ?
						intervals[lastindex].value : afterend);
			}
			lastend = to;
			return intervals[lastindex].value;
		}
		
		// set() can shrink size, leaving the cached index past the end.
		if (lastindex >= size)
			lastindex = 0;
		Interval<T> last = intervals[lastindex];
		if (last.from <= q && q <= last.to) {
			lastend = last.to;
			return last.value;
		}
		if (last.to < q) {
			// Intervals are contiguous, so the first later one ending at or after q holds q.
			for (int i = lastindex+1; i < size; i++) {
				last = intervals[i];
				if (q <= last.to) {
					lastindex = i;
					lastend = last.to;
					return last.value;
				}
			}
		} else {
			// A negative q passes through this scan unmatched, because intervals[0].from is 0.
			for (int i = lastindex-1; i >= 0; i--) {
				last = intervals[i];
				if (q >= last.from) {
					lastindex = i;
					lastend = last.to;
					return last.value;
				}
			}
		}
		
		if (q < 0)
			throw new IndexOutOfBoundsException("Attempt to get object at index "+q+"; range is [0.."+to+"].");
		
		throw new ProgramError("IntervalMap.get at unknown index "+q+
				", max = "+to+", IM = "+this+" (can't happen!)");
	}
	
	/**
	 *  If get(p) is, say, o, then getend() returns the greatest p' in [0..to] such that
	 *  get(p') is o, too, also assuming no invocation of set(from, to, object) occurs
	 *  with get(p) = o at some point in [p..p'].
	 * 
	 * Only valid at between the last successful invocation of get(A) and the very next such
	 * invocation (if any).
	 */
	public int getend() {
		return lastend;
	}
	
	/**
	 * Refers to the interval cached by the last get(); for q >= to that is the last interval.
	 */
	public int getstart() {
		return intervals[lastindex].from;
	}
	
	// private method, no error checking done!
	// Binary search for the interval containing q; -1 if none.
	private int findindex(int beg, int end, int q) {
		int m;
		Interval<T> o;
		while (beg <= end) {
			m = (beg + end) >> 1;
			o = intervals[m];
			if (o.from <=q && q <=o.to)
				return m;
			else if (q < o.from)
				end = m-1;
			else
				beg = m+1;
		}
		return -1;
	}
	
	private void increase() {
		// Grows by a fixed 10 slots.
		allocsize += 10;
		@SuppressWarnings("unchecked")
		Interval<T>[] newarr = new Interval[allocsize];
		System.arraycopy(intervals, 0, newarr, 0, size);
		intervals = newarr;
	}
	
	public void set(int from, int to, @NotNull T v) {
		if (from > to) return;
		if (from < 0 || to >this.to)
			throw new IndexOutOfBoundsException("Attempt to set object at indexes "+
					"["+from+".."+to+"]; range is [0.."+this.to+"].");
		
		/* start and end indices, or, more accurately,
		 * indices of starting and ending interval */
		int starti = (from == this.to) ? (size-1) :
			findindex(0, size-1, from);
		Interval<T> start;
		int endi = starti;
		Interval<T> end = start = intervals[starti];
		
		// Walk to the interval holding to; to <= this.to guarantees one exists.
		while (to >end.to) {
			end = intervals[++endi];
		}
		
		// A neighbour or a partly covered edge interval with value v is absorbed, so adjacent
		// intervals never share a value. equals() depends on this single form.
		if (from == start.from) {
			if (starti > 0) {
				Interval<T> st = intervals[starti-1];
				if (st.value.equals(v)) {
					start = st;
					from = st.from;
					starti--;
				}
			}
		} else if (start.value.equals(v)) {
			from = start.from;
		}
		
		// Same on the right; widening to can turn a partial overlap into the to == end.to case
		// below.
		if (to == end.to) {
			if (endi < size-1) {
				Interval<T> en = intervals[endi+1];
				if (en.value.equals(v)) {
					end = en;
					to = en.to;
					endi++;
				}
			}
		} else if (end.value.equals(v)) {
			to = end.to;
		}
		
		
		if (start == end && start.value.equals(v)) // nothing changes
			return;
		
		//idea:
		/* | v1 | v2 | v3 | v4 | v5 | v6 | v7 |
		 *  .  [    .    ]    .    .    .    . */
		if (start.from == from) {
			if (end.to == to) {
				/* Case 1:
				 * | v1 | v2 | v3 | v4 | v5 | v6 | v7 |
				 *       [ v2 v3 v4 v5 v6 v7 ]
				 *       [       nv       ]
				 * or, more generally:
				 * | v1 | v2 | v3 | v4 | v5 | v6 |v7 |
				 *  .  [ v2 v3 v4 v5 v6 ]   .   .
				 *  .  [     nv     ]      .   .    */
				if (starti < endi) {
					// E.g. starti = 1, endi = 3, size = 7: slots 4..6 move to 2..4 and size
					// becomes 5.
					System.arraycopy(intervals, endi+1,
							intervals, starti+1, size-endi-1);
					size -= endi-starti;
					intervals[starti] = new Interval<T>(start.from, end.to, v);
				} else { // starti == endi
					intervals[starti] = new Interval<T>(start.from, end.to, v);
				}
			} else { // end.to > to
				/*
				 * Case 2:
				 * | v1 | v2 | v3 | v4 | v5 | v6 | v7 |
				 *       [ v2 v3 v4 v5   ]    .    .
				 *       [    nv       ][          . . ]
				 * or:
				 *        [ v2 v3 v4 v5 v6 ]   .   .
				 *		  [    nv      ][  .  .  . .] */
				if (starti < endi-1) {
					System.arraycopy(intervals, endi,
							intervals, starti+1, size-endi);
					size -= endi-starti-1;
				} else if (starti == endi) {
					if (size == allocsize)
						increase();
					System.arraycopy(intervals, starti+1,
							intervals, starti+2, size-starti-1);
					intervals[starti+1] = start; // placeholder, overwritten below
					size++;
				}
				// In the starti == endi case this is start itself, which is end, so the remainder
				// keeps end's value.
				Interval<T> oldnext = intervals[starti+1];
				intervals[starti] = new Interval<T>(start.from, to, v);
				intervals[starti+1] = new Interval<T>(to+1, oldnext.to, oldnext.value);
			}
		} else if (end.to == to) {
			// Two slots are needed: start cut before from, and the new interval.
			if (starti < endi-1) {
				// merge begin+mid in one transaction
				System.arraycopy(intervals, endi,
						intervals, starti+1, size-endi);
				size -= endi-starti-1;
			} else if (starti == endi) {
				if (size == allocsize)
					increase();
				System.arraycopy(intervals, starti+1,
						intervals, starti+2, size-starti-1);
				intervals[starti+1] = start; // placeholder, overwritten below
				size++;
			}
			Interval<T> s = intervals[starti];
			intervals[starti] = new Interval<T>(s.from, from-1, s.value);
			intervals[starti+1] = new Interval<T>(from, end.to, v);
			
		} else {
			// Three slots: start cut before from, the new interval, and end cut after to. With
			// starti == endi-2, end is already at starti+2.
			if (starti < endi-2) {
				System.arraycopy(intervals, endi,
						intervals, starti+2, size-endi);
				size -= endi-starti-2;
			} else if (starti == endi-1) {
				if (size == allocsize)
					increase();
				System.arraycopy(intervals, starti+1,
						intervals, starti+2, size-starti-1);
				intervals[starti+1] = start; // placeholder, overwritten below
				size++;
			} else if (starti == endi) {
				// One growth of 10 slots covers both insertions.
				if (size+2 > allocsize)
					increase();
				System.arraycopy(intervals, starti+1,
						intervals, starti+3, size-starti-1);
				// Here start is also end, so e below reads it back from starti+2.
				intervals[starti+1] = intervals[starti+2] = start;
				size += 2;
			}
			
			Interval<T>
			s = intervals[starti],
			e = intervals[starti+2];
			intervals[starti] = new Interval<T>(s.from, from-1, s.value);
			intervals[starti+1] = new Interval<T>(from, to, v);
			intervals[starti+2] = new Interval<T>(to+1, e.to, e.value);
		}
	}

	/** Add the start index of every interval to the specified set of integers.
	 * 
	 * @param set set where the start indices will be added
	 */
	public void addIntervalBeginnings(@NotNull IntegerSet set) {
		for (int i = 0; i < size; i++) {
			set.add(intervals[i].from);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntervalMap<?>)) return false;

		IntervalMap<?> other = (IntervalMap<?>) obj;
		// Only the interval lists are compared; to and afterend are not.
		if (this.size != other.size) return false;
		for (int i = 0; i < size; i++) {
			if (!this.intervals[i].equals(other.intervals[i]))
				return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Built from the interval lists, as equals compares them.
		int hash = size;
		for (int i = 0; i < size; i++)
			hash = 31 * hash + intervals[i].hashCode();
		return hash;
	}
	
	@Override
	public @NotNull String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("IS<").append(size).append(", ");
		StringTools.appendWithCommas(buf, Stringified.STRKIND_NORMAL, intervals);
		buf.append(">");
		return buf.toString();
	}

}
