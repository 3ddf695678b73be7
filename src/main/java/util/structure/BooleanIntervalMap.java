package util.structure;

import java.io.Serializable;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

import util.ProgramError;
import util.debug.CPUTime;
import util.debug.Debug;

/**
 * This class represents a map from the indexes [0..{@code to}] to {true,false},
 * thereby describing the set of all indexes which are mapped to {@code true}.
 * 
 * <p>The map is stored as the list of half open intervals on which the value
 * is constant. The index [to+1] is unavailable, and the map has no way of
 * resizing itself.</p>
 * 
 * <p>{@link #set(int, boolean)} and {@link #setRange(int, int, boolean)} use
 * binary search over the intervals; {@link #contains(int)} remembers the
 * interval of the last lookup, so that lookups close to the previous one
 * are fast.</p> 
 */
public final class BooleanIntervalMap implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every mutator keeps these rules: start[0] is 0, start[intervals] is to+1, entries strictly
	 * increase, and interval i covers [start[i]..start[i+1]-1] with value true exactly when
	 * ((i&1)==0)==firstIsTrue. set and setRange merge neighbours that have equal values, so equals
	 * can compare the arrays directly.
	 */
	final int to;
	
	/**
	 * An array containing the indexes at which the value changes. Intervals
	 * are half open [x..y(.
	 */
	int[] start;
	/*
	 * The size of start[]
	 */
	int allocsize;
	/*
	 * The number of intervals
	 */
	int intervals;
	/*
	 * Interval of the last lookup, stored in case the next contains() is close to it
	 */
	int lastindex;
	/*
	 * End of interval containing last returned value
	 */
	int lastend;
	/*
	 * true if the first bit is set
	 */
	boolean firstIsTrue;
	
	
	/**
	 * Copies the boundaries up to and including the terminator, leaves two spare slots, and keeps
	 * the lookup cache.
	 */
	public BooleanIntervalMap(@NotNull BooleanIntervalMap other) {
		this.to= other.to;
		this.start= new int[other.intervals+3];
		this.intervals= other.intervals;
		this.allocsize= other.intervals+3;
		this.lastindex= other.lastindex;
		this.lastend= other.lastend;
		this.firstIsTrue= other.firstIsTrue;
		System.arraycopy(other.start, 0, this.start, 0, this.intervals+1);
	}
	
	
	/**
	 * Builds the shifted copy from an all-false map by setting each true interval of other, moved
	 * by increase. Bounds are checked before each setRange, so a shift out of [0..to] throws
	 * IllegalArgumentException.
	 */
	private BooleanIntervalMap(@NotNull BooleanIntervalMap other, int increase) {
		this.to= other.to;
		this.start= new int[other.intervals+3];
		this.intervals= 1;
		this.allocsize= other.intervals+3;
		this.lastindex= 0;
		this.lastend= 0;
		this.firstIsTrue= false;
		this.start[0]= 0;
		this.start[1]= this.to+1;
		// holds is the value of interval i of other.
		boolean holds= other.firstIsTrue;
		for (int i= 0; i<other.intervals; i++) {
			if (holds) {
				final int currstart= other.start[i];
				final int currend= other.start[i+1]-1;
				if (increase>0) {
					if (currend+increase>to)
							throw new IllegalArgumentException(
								"Increasing by "+increase+" yields overflow in "+other);
					setRange(currstart+increase, currend+increase, true);
				} else {
					if (currstart+increase<0)
						throw new IllegalArgumentException(
							"Increasing by "+increase+" yields underflow in "+other);
					setRange(currstart+increase, currend+increase, true);
				}
			}
			holds= !holds;
		}
	}
	
	
	/**
	 * Creates an {@link BooleanIntervalMap} over the inclusive range [0...{@code to}].
	 * All values are set to {@code def}.
	 */
	public BooleanIntervalMap(int to, boolean def) {
		this.to= to;
		start= new int[8];
		allocsize= 8;
		intervals=1;
		start[0]= 0;
		start[1]= to+1;
		firstIsTrue= def;
		// The value to+1 is stored as the terminating boundary, so Integer.MAX_VALUE would
		// overflow to a negative number.
		if (to==Integer.MAX_VALUE)
			throw new IllegalArgumentException("Can't handle to = Integer.MAX_VALUE");
	}
	
	
	/**
	 * Creates an {@link BooleanIntervalMap} over the inclusive range [0...{@code to}]
	 * with all values set to {@code def}, except the value at index {@code exception},
	 * which is set to {@code !def}.
	 */
	public BooleanIntervalMap(int to, boolean def, int exception) {
		this.to= to;
		start= new int[4];
		allocsize= 4;
		intervals=1;
		start[0]= 0;
		start[1]= to+1;
		if (exception==0) {
			firstIsTrue= !def;
			start[0]= 0;
			start[1]= 1;
			start[2]= to+1;
			intervals= 2;
		}
		else if (exception==to) {
			firstIsTrue= def;
			start[0]= 0;
			start[1]= to;
			start[2]= to+1;
			intervals= 2;
		}
		else {
			firstIsTrue= def;
			start[0]= 0;
			start[1]= exception;
			start[2]= exception+1;
			start[3]= to+1;
			intervals= 3;
		}
	}

	/**
	 * Returns the BooleanIntervalMap obtained by offsetting every true value of this
	 * {@link BooleanIntervalMap} by {@code increase}; e.g., on a BooleanIntervalMap on 0..10
	 * containing true only for 3 up to 6, {@code bim.plus(4)} would be a set containing
	 * true only for 7 up to 10.
	 *  
	 * @param increase The amount to increase every value with
	 * @throws IllegalArgumentException If increase would move a value stored in the set
	 * outside the range [0..to].
	 */
	@NotNull 
	public BooleanIntervalMap plus(int increase) {
		return new BooleanIntervalMap(this, increase);
	}
	
	/**
	 * Returns a true clone of this {@link BooleanIntervalMap}, which is so clever
	 * that it may be assigned, changed, and used without effecting the original
	 * {@link BooleanIntervalMap}.
	 */
	@Override
	public @NotNull BooleanIntervalMap clone() {
		return new BooleanIntervalMap(this);
	}
	
	
	/**
	 * Sets all values in this {@link BooleanIntervalMap} to {@code true}.
	 */
	public void setAll() {
		start[0]= 0;
		start[1]= to+1;
		firstIsTrue= true;
		intervals= 1;
	}
	

	
	/**
	 * Clears this {@link BooleanIntervalMap}, that is, sets all values to {@code false}.
	 */
	public void clear() {
		start[0]= 0;
		start[1]= to+1;
		firstIsTrue= false;
		intervals= 1;
	}
	
	
	/**
	 * Intersects (intersection) this {@link BooleanIntervalMap} with another {@link BooleanIntervalMap}.
	 */
	public void intersect(@NotNull BooleanIntervalMap other) {
		// Clears every index where other is false, so only indexes true in both maps stay true.
		// otherindex starts at other's first false interval.
		int otherindex;
		if (other.firstIsTrue) otherindex= 1;
		else otherindex= 0;
		for (; otherindex<other.intervals; otherindex+=2)
			setRange(other.start[otherindex], other.start[otherindex+1]-1, false);
	}
	
	
	/**
	 * Returns true if {@link BooleanIntervalMap} intersects with {@code other}.
	 */
	private boolean intersects(@NotNull BooleanIntervalMap other) {
		int thisindex, otherindex;
		if (firstIsTrue) thisindex= 0;
		else thisindex= 1;
		if (other.firstIsTrue) otherindex= 0;
		else otherindex=1;
		// Two-pointer walk over the true intervals of both maps. It returns on the first overlap
		// and otherwise advances the interval lying wholly below the other.
		while (thisindex<intervals && otherindex<other.intervals) {
			if (other.start[otherindex]<=start[thisindex] && 
				start[thisindex]<other.start[otherindex+1])
				return true;
			if (start[thisindex]<=other.start[otherindex] && 
				other.start[otherindex]<start[thisindex+1])
				return true;
			if (other.start[otherindex+1]<=start[thisindex]) 
					// other below this
				otherindex+=2;
			else	// this below other
				thisindex+=2;
		}
		return false;
	}
	
	
	/**
	 * Adds (union) the given {@link BooleanIntervalMap} to this {@link BooleanIntervalMap}.
	 */
	public void add(@NotNull BooleanIntervalMap other) {
		int otherindex;
		if (other.firstIsTrue) otherindex= 0;
		else otherindex= 1;
		for (; otherindex<other.intervals; otherindex+=2)
			setRange(other.start[otherindex], other.start[otherindex+1]-1, true);
	}
	
	/**
	 * Adds from the given {@link BooleanIntervalMap} all values up to {@code max} to this
	 * {@link BooleanIntervalMap}.
	 */
	public void addUpTo(@NotNull BooleanIntervalMap other, int max) {
		int otherindex;
		if (other.firstIsTrue) otherindex= 0;
		else otherindex= 1;
		for (; otherindex<other.intervals; otherindex+=2) {
			final int otherstart= other.start[otherindex];
			final int otherend= other.start[otherindex+1]-1;
			// Intervals are sorted, so no later interval can start at or below max.
			if (otherstart>max) break;
			if (otherend>=max) { setRange(otherstart, max, true); break; }
			setRange(otherstart, otherend, true);
		}
	}
	
	/**
	 * Adds from the given {@link BooleanIntervalMap} all values that are at least as big as
	 * {@code min} to this {@link BooleanIntervalMap}.
	 */
	public void addFrom(@NotNull BooleanIntervalMap other, int min) {
		int otherindex;
		// The last interval, intervals-1, is true when its parity matches firstIsTrue; otherwise
		// the true one is just before it. The loop walks downwards over true intervals only.
		final int othercount= other.intervals;
		// start at the last true interval of other
		if ((othercount&1)==0) {
			if (other.firstIsTrue) otherindex= othercount-2;
			else otherindex= othercount-1;
		}
		else {
			if (other.firstIsTrue) otherindex= othercount-1;
			else otherindex= othercount-2;
		}
		for (; otherindex>=0; otherindex-=2) {
			final int otherstart= other.start[otherindex];
			final int otherend= other.start[otherindex+1]-1;
			// All remaining true intervals lie entirely below min.
			if (otherend<min) break;
			if (otherstart<=min) { setRange(min, otherend, true); break; }
			setRange(otherstart, otherend, true);
		}
	}
	
	/**
	 * Removes (difference) the given {@link BooleanIntervalMap} from this {@link BooleanIntervalMap}.
	 */
	public void remove(@NotNull BooleanIntervalMap other) {
		// Clears each true interval of other.
		int otherindex;
		if (other.firstIsTrue) otherindex= 0;
		else otherindex= 1;
		for (; otherindex<other.intervals; otherindex+=2)
			setRange(other.start[otherindex], other.start[otherindex+1]-1, false);
	}
	
	
	/**
	 * Returns true if the given {@link BooleanIntervalMap} is disjoint from this {@link BooleanIntervalMap}.
	 */
	public boolean isDisjoint(@NotNull BooleanIntervalMap other) {
		int thisindex, otherindex;
		if (firstIsTrue) thisindex= 0;
		else thisindex= 1;
		if (other.firstIsTrue) otherindex= 0;
		else otherindex= 1;
		while (thisindex<intervals && otherindex<other.intervals) {
			if (start[thisindex]>=other.start[otherindex+1]) 
					// other below this
				otherindex+=2;
			else {
				if (other.start[otherindex]<start[thisindex+1])
					return false;
				thisindex+=2;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns true if no index in the inclusive range [min..max] is true. The first true interval
	 * starting past max ends the walk.
	 */
	public boolean isDisjoint(int min, int max) {
		int thisindex;
		if (firstIsTrue) thisindex= 0;
		else thisindex= 1;
		while (thisindex<intervals) {
			if (start[thisindex]>max) return true;
			if (min<start[thisindex+1])
				return false;
			thisindex+=2;
		}
		return true;
	}
	
	
	/**
	 * Negates this {@link BooleanIntervalMap}, that is, every 
	 * {@code true} value is set to {@code false} and vice
	 * versa.
	 */
	public void negate() {
		// Flipping the parity flag inverts every interval while the boundaries stay.
		firstIsTrue= !firstIsTrue;
	}
	
	
	/**
	 * Returns true if this {@link BooleanIntervalMap} is a 
	 * subset of the given {@link BooleanIntervalMap}.
	 */
	public boolean isSubsetOf(@NotNull BooleanIntervalMap other) {
		// Neighbouring intervals of other differ in value, so each true interval of this must fit
		// inside a single true interval of other. otherindex advances to the interval of other
		// that contains the end of this interval, and othertrue tracks that interval's value.
		int thisindex, otherindex;
		if (firstIsTrue) thisindex= 0;
		else thisindex= 1;
		otherindex= 0;
		final int thiscount= intervals;
		boolean othertrue= other.firstIsTrue;
		while (thisindex<thiscount) {
			while (start[thisindex+1]>other.start[otherindex+1]) {
				otherindex++;
				othertrue= !othertrue;
			}
			if (!othertrue || start[thisindex]<other.start[otherindex])
				return false;
			thisindex+=2;
		}
		return true;
	}
	
	
	/**
	 * Returns the index of the n-th true value, counting from 0, or -1 when there are fewer than
	 * n+1 true values. maxindexfound is the rank of the last true value seen so far. Example: with
	 * true only on [3..6] (start 0,3,7,11, firstIsTrue false), maxindexfound is 3 after interval
	 * 1, so nth(2) is 7-1+2-3 = 5 and nth(4) is -1.
	 */
	public int nth(int n) {
		final int startindex;
		if (firstIsTrue) startindex= 0;
		else startindex= 1;
		int maxindexfound= -1;
		for (int i= startindex; i<intervals; i+=2) {
			maxindexfound+= start[i+1]-start[i];
			if (n<=maxindexfound) 
				return start[i+1]-1+ n-maxindexfound;
		}
		return -1;
	}
	
	
	/**
	 * Returns the value mapped to {@code index}
	 * @param index an integer in the range [0..{@code to}]
	 */
	public boolean contains(int index) throws IndexOutOfBoundsException {
		// The range check runs only at high debug assert levels. Otherwise an out-of-range index
		// is answered from the first or last interval without error.
		if (Debug.ASSERT && Debug.assertlevel>=Debug.ASSERT_MIN) {
			if (index<0 || index>to)
				throw new IndexOutOfBoundsException("Attempt to get object at "+
						"index "+index+"; range is [0.."+to+"].");
		}
		final int[] start= this.start;
		// Maps with up to four intervals are decided by direct comparisons. Cases 2 to 4 update
		// lastend but leave lastindex unchanged.
		switch (intervals) {
		case 1: lastindex= 0;
				lastend= to;
				return firstIsTrue;

		case 2: if (index<start[1]) {
					lastend= start[1]-1;
					return firstIsTrue;
				}
				else {
					lastend= to;
					return !firstIsTrue;
				}
		case 3: if (index<start[2]) {
					if (index<start[1]) {
						lastend= start[1]-1;
						return firstIsTrue;
					}
					else {
						lastend= start[2]-1;
						return !firstIsTrue;
					}
				}
				else {
					lastend= to;
					return firstIsTrue;
				}
		case 4: if (index<start[2]) {
					if (index<start[1]) {
						lastend= start[1]-1;
						return firstIsTrue;
					}
					else {
						lastend= start[2]-1;
						return !firstIsTrue;
					}
				}
				else {
					if (index<start[3]) {
						lastend= start[3]-1;
						return firstIsTrue;
					}
					else {
						lastend= to;
						return !firstIsTrue;
					}
				}
		default:
			if (index<start[1]) {
				lastindex= 0;
				lastend= start[1]-1;
				return firstIsTrue;
			}
			else if (index>=start[intervals-1]) {
				lastindex= intervals-1;
				lastend= to;
				// The last interval has index intervals-1. For example, with 5 intervals that
				// index is even, so the last interval is true exactly when firstIsTrue.
				return (((intervals&1)==1)==firstIsTrue);
			}
			else {
				final int intervals= this.intervals;
				// lastindex may be stale after the map shrank, so the search restarts from the
				// middle.
				if (lastindex>=intervals) lastindex= intervals/2;
				// Value of interval lastindex by the parity rule. It flips once per step while
				// walking to neighbouring intervals.
				boolean trueindex= (((lastindex&1)==0)==firstIsTrue);
				if (start[lastindex]<=index) {
					int endindex= start[lastindex+1]-1;
					if (index<=endindex) {
						lastend= endindex;
						return trueindex;
					}
					// search upwards
					for (int i= lastindex+1; i<intervals; i++) {
						trueindex= !trueindex;
						if (index<=(endindex= start[i+1]-1)) {
							lastindex= i;
							lastend= endindex;
							return trueindex;
						}
					}
				}
				else {
					for (int i= lastindex-1; i>=0; i--) {
						trueindex= !trueindex;
						if (index>=start[i]) {
							lastindex= i;
							lastend= start[i+1]-1;
							return trueindex;
						}
					}
				}
				throw new ProgramError("IntervalMap.get at unknown index"+
						" "+index+" (can't happen!)");
			}
		}
	}
	
	public void add(int i) {
		set(i, true);
	}
	
	
	/**
	 * Sets [setFromInclusive..setToInclusive] to value. When clearing, a range reaching past to is
	 * clipped; when setting true, it is rejected. A range that is empty after clipping does
	 * nothing. The range is first widened over neighbours that already hold value, so the result
	 * stays merged, and then boundaries are moved, removed or inserted in place.
	 */
	public void setRange(int setFromInclusive, int setToInclusive, boolean value) {
		if (setToInclusive>to) {
			if (value) throw new IndexOutOfBoundsException("Attempt to set object "+
											"at indexes ["+setFromInclusive+".."+setToInclusive+"]; "+
											"range is [0.."+to+"].");
			else setToInclusive= to;
		}
		if (setFromInclusive>setToInclusive) return;
		if (setFromInclusive<0) throw new IndexOutOfBoundsException("Attempt to set object "+
											"at indexes ["+setFromInclusive+".."+setToInclusive+"]; "+
											"range is [0.."+to+"].");
		int[] start= this.start;
		int first= 0;
		int last= intervals-1;
		do {
			// Binary search for the interval containing setFromInclusive. toindex then walks
			// linearly to the interval containing setToInclusive.
			int fromindex= (first+last)>>1;
			if (setFromInclusive<start[fromindex]) 
				last= fromindex-1;
			else if (setFromInclusive<start[fromindex+1]) {
				int toindex= fromindex;
				while (setToInclusive>=start[toindex+1]) toindex++;
				// The whole range already lies in one interval holding value.
				if (((fromindex==toindex) && ((((fromindex&1)==0)==firstIsTrue)==value)))  // nothing to set
						return;
				// The range begins exactly at an interval start and the left neighbour already
				// holds value, so the range is widened to cover that neighbour.
				if (setFromInclusive==start[fromindex]) {
					if (fromindex>0)
						if (((((fromindex&1)==1)==firstIsTrue))==value) {
							fromindex--;
							setFromInclusive= start[fromindex];
						}
				}
				else 
					if (
						(((fromindex&1)==0)==firstIsTrue)==value)
							setFromInclusive= start[fromindex];
				// The same widening on the right, when the range ends exactly at an interval end.
				if (setToInclusive==start[toindex+1]-1) {
					if (toindex<intervals-1)
						if (((((toindex&1)==1)==firstIsTrue))==value) {
							toindex++;
							setToInclusive= start[toindex+1]-1;
						}
				}
				else
					if (((((toindex&1)==0)==firstIsTrue))==value)
						setToInclusive= start[toindex+1]-1;
				// After widening, the cases below differ by whether each end coincides with an
				// interval boundary and by how many intervals lie between fromindex and toindex.
				if (start[fromindex]==setFromInclusive) {
					if (start[toindex+1]-1==setToInclusive) {	
							// this set is equal to given set 
							// || this set extended by given set to one side
						if (fromindex<toindex) {
							// alert: ugliness at indexes!
							start[fromindex+1]= start[toindex+1];
							toindex++;
							fromindex++;
							final int loccount= intervals-toindex;
							System.arraycopy(start, toindex, start, fromindex, loccount+1);
							if (fromindex==1) firstIsTrue= value;
							intervals= loccount+fromindex;
						}
						else
							firstIsTrue= value;
					}
					else {	// this set is to the left of given range
						if (fromindex<toindex-1) {
							fromindex++;
							final int loccount= intervals-toindex;
							System.arraycopy(start, toindex, start, fromindex, loccount+1);
							intervals= loccount+fromindex;
							if (fromindex==1) firstIsTrue= value;
							start[fromindex]= setToInclusive+1;
						}
						else if (fromindex==toindex) {
							if (fromindex==0) firstIsTrue= value;
							// Inserting one boundary writes up to start[intervals+1].
							if (intervals+1==allocsize) {
								increase();
								start= this.start;
							}
							System.arraycopy(start, fromindex, start, fromindex+1, intervals-fromindex+1);
							intervals++;
							start[fromindex+1]= setToInclusive+1;
						}
						else {		// fromindex==toindex-1
							if (fromindex==0) firstIsTrue= value;
							start[fromindex+1]= setToInclusive+1;
						}
					}
				}
				else {
					if (start[toindex+1]-1==setToInclusive) {	// this set is to the right of given range
						if (fromindex<toindex-1) {
							fromindex++;
							final int loccount= intervals-toindex;
							System.arraycopy(start, toindex, start, fromindex, loccount+1);
							intervals= loccount+fromindex;
							start[fromindex]= setFromInclusive;
						}
						else if (fromindex==toindex) {
							if (intervals+1==allocsize) {
								increase();
								start= this.start;
							}
							System.arraycopy(start, fromindex, start, fromindex+1, intervals-fromindex+1);
							intervals++;
							start[fromindex+1]= setFromInclusive;
						}
						else { // fromindex==toindex-1
							start[fromindex+1]= setFromInclusive;
						}
					}
					else {		// for all other cases, we assume a "[a .. b )" must be introduced
						if (fromindex<toindex-2) {
							// not changing firstIsTrue
							fromindex+=2;
							final int loccount= intervals-toindex;
							System.arraycopy(start, toindex, start, fromindex, loccount+1);
							intervals= loccount+fromindex;
							start[fromindex-1]= setFromInclusive;
							start[fromindex]= setToInclusive+1;
						}
						else if (fromindex==toindex-1) {
							// not changing firstIsTrue
							if (intervals+1==allocsize) {
								increase();
								start= this.start;
							}
							System.arraycopy(start, fromindex, start, fromindex+1, intervals-fromindex+1);
							intervals++;
							start[fromindex+1]= setFromInclusive;
							start[fromindex+2]= setToInclusive+1;
						}
						else if (fromindex==toindex) {
							// The split adds two boundaries and writes up to start[intervals+2],
							// so two free slots past the terminator are needed.
							if (intervals+2>=allocsize){
								increase();
								start= this.start;
							}
							System.arraycopy(start, fromindex, start, fromindex+2, intervals-fromindex+1);
							intervals+=2;
							start[fromindex+1]= setFromInclusive;
							start[fromindex+2]= setToInclusive+1;
						}
						else { // fromindex==toindex-2
							start[fromindex+1]= setFromInclusive;
							start[fromindex+2]= setToInclusive+1;
						}
					}
				}
				return;
			}
			else
				first= fromindex+1;
		}while (first<=last);
		throw new ProgramError("Can't happen: "+setFromInclusive+"/"+setToInclusive);
	}
	
	
	/**
	 * Sets the value at index {@code setme} in this {@link BooleanIntervalMap} to {@code value}
	 * @param setme an integer in the range [0..to]
	 * @param value the new value
	 */
	public void set(int setme, boolean value) {
		if (setme<0 || setme>to) throw new IndexOutOfBoundsException("Attempt to set object "+
										"at index "+setme+"; "+
										"range is [0.."+to+"].");
		int[] start= this.start;
		int first= 0;
		int last= intervals-1;
		do {
			int fromindex= (first+last)>>1;
			if (setme<start[fromindex]) 
				last= fromindex-1;
			else if (setme<start[fromindex+1]) {
				if ((((fromindex&1)==0)==firstIsTrue)==value)
					return;
				int toindex= fromindex;
				final boolean leftjoin;
				// setme is the first index of its interval, so the left neighbour, which holds the
				// opposite and hence the requested value, absorbs it.
				if (fromindex>0 && setme==start[fromindex]) {
						fromindex--;
						leftjoin=true;
				}
				else
					leftjoin= false;
				// setme is the last index of its interval, so the right neighbour absorbs it.
				if (toindex<intervals-1 && setme==start[toindex+1]-1) 
						toindex++;
				// The span shows how many neighbours join. 0 splits the interval, 1 moves a single
				// boundary, and 2 lets a one-index interval vanish between its neighbours.
				switch (toindex-fromindex) {
				case 0:
					if (setme==0) {
						// With to==0 the map has a single index, so flipping the parity is the
						// whole change.
						if (to==0) {	// map with a single element
							firstIsTrue= !firstIsTrue;
							break;
						}
						if (intervals+1>=allocsize) {
							increase();
							start= this.start;
						}
						// Index 0 becomes its own interval. Boundary 1 is inserted, and the old
						// first interval now starts at 1 and keeps its value.
						System.arraycopy(start, 1, start, 2, intervals);
						intervals++;
						start[1]= 1;
						firstIsTrue= !firstIsTrue;
					}
					else if (setme==to) {
						if (intervals+1>=allocsize) {
							increase();
							start= this.start;
						}
						// Overwrites the terminator to+1 with to and appends a new terminator,
						// which cuts off the last index.
						start[intervals]= setme;
						start[intervals+1]= setme+1;
						intervals++;
					}
					else {
						if (intervals>=allocsize-2) {
							increase();
							start= this.start;
						}
						// An interior split turns [a..b] into [a..setme-1], [setme] and
						// [setme+1..b].
						System.arraycopy(start, fromindex+1, start, fromindex+3, intervals-fromindex);
						start[fromindex+1]= setme;
						start[fromindex+2]= setme+1;
						intervals+= 2;
					}
					break;
				case 1:
					if (leftjoin) {
						// The last interval consists of index to alone. Moving its start to to+1
						// and dropping one interval turns that boundary into the terminator.
						if (setme==to) {	// both joins
							start[fromindex+1]++;
							intervals--;
						}
						else
							start[toindex]++;
					}
					else {
						if (setme==0) {
							// Index 0 alone formed the first interval and joins the second, so
							// boundary 1 is dropped and the parity flips.
							System.arraycopy(start, 2, start, 1, intervals-1);
							firstIsTrue= !firstIsTrue;
							intervals--;
						}
						else 
							start[toindex]--;
					}
					break;
				case 2:
					// setme was a one-index interval between two neighbours of the other value.
					// Both of its boundaries are removed, and the three intervals merge.
					System.arraycopy(start, toindex+1, start, fromindex+1, intervals-toindex);
					intervals-=2;
					break;
				default:
					throw new ProgramError("Can't happen: "+toindex+"/"+fromindex);
				}
				return;
			}
			else
				first= fromindex+1;
		}while (first<=last);
		throw new ProgramError("Can't happen: "+setme+"/"+start[0]+"/"+(start[intervals]-1)+"/"+value);
	}

	private void increase() {
		allocsize+=10;
		int[] newstart= new int[allocsize];
		System.arraycopy(start, 0, newstart, 0, intervals+1);
		start= newstart;
	}
	
	
	/**
	 * Timing loop: 20 rounds of ten million random set calls over 0..999. The fixed seed makes
	 * every run replay the same sequence.
	 */
	public static void main(String[] args) {
		BooleanIntervalMap iv= new BooleanIntervalMap(1000, false);
		Random rnd= new Random(0);
		long ms;
		for (int j=0; j<20; j++) {
			ms= -CPUTime.cpuTimeMillis();
			for (int i= 0; i<10000000; i++) {
				iv.set(rnd.nextInt(1000), rnd.nextBoolean());
			}	
			ms+= CPUTime.cpuTimeMillis();
			System.out.println("millis = "+ms);
		}
	}


	/**
	 * End of the interval holding the index of the most recent contains(). It is meaningful only
	 * after such a call.
	 */
	public int getEnd() {
		return lastend;
	}

	/**
	 * Get the first index in this BooleanintervalMap that contains a true value,
	 * or -1 iff such an index does not exist.
	 */
	public int getFirstTrueIndex() {
		// When the first interval is false, the first true one is interval 1.
		return (!firstIsTrue && intervals==1)? -1 : start[firstIsTrue?0:1];
	}

	public int getLastMapIndex() {
		return to;
	}
	
	public int getLastTrueIndex() {
		if (firstIsTrue) {
			// When firstIsTrue, the last true interval is the highest even index below intervals.
			// For example, with intervals=4, (3&~1)+1 = 3, so the end is start[3]-1.
			return start[((intervals-1)&~1)+1]-1;
		}
		else if (intervals==1) return -1;
		else {
			// Otherwise the last true interval is the highest odd index, and intervals&~1 is the
			// boundary just after it. For example, 3 intervals gives start[2]-1.
			return start[intervals&~1]-1;
		}
	}
	
	public int getNumberOfTrue() {
		int elements= 0;
		int i;
		if (firstIsTrue) i=0; else i=1; 
		for (; i<intervals; i+=2) 
			elements+= start[i+1]-start[i];
		return elements;
	}
	
	
	/**
	 * Returns the index of the array that is set to {@code true}
	 * or -1 if the number of true values is not 1.
	 */
	public int getOnlyIndex() {
		// A single true index means one interval of length one. That is the whole map when to is
		// 0, the first or last index when there are two intervals, or the middle interval when
		// there are three.
		switch (intervals) {
			case 0: throw new ProgramError("Empty array");
			case 1: return (to==0 && firstIsTrue)? 0 : -1;
			case 2: if (start[1]==1 && firstIsTrue) return 0;
					else if (start[1]==to && !firstIsTrue) return to;
					else return -1;
			case 3: if (start[1]==start[2]-1 && !firstIsTrue) return start[1];
					else return -1;
			default: return -1;
		}
	}

	public boolean isEmpty() {
		return !firstIsTrue && intervals==1;
	}

	/**
	 * Determines if this set contains all values [0..].
	 */
	public boolean isFull() {
		return intervals==1 && firstIsTrue;
	}
	
	public boolean isSingleRange() {
		// With two intervals, exactly one of them is true, so there is always a single true run.
		switch (intervals) {
			case 0: throw new ProgramError("Empty array");
			case 1: return firstIsTrue;
			case 2: return true;
			case 3: return !firstIsTrue;
			default: return false;
		}
	}
	
	
	/**
	 * Returns true if this BooleanIntervalMap contains only one value that is true.
	 */
	public boolean isSingleton() {
		switch (intervals) {
			case 0: throw new ProgramError("Empty array");
			case 1: return (to==0 && firstIsTrue);
			case 2: if (start[1]==1 && firstIsTrue) return true;
					else if (start[1]==to && !firstIsTrue) return true;
					else return false;
			case 3: if (start[1]==start[2]-1 && !firstIsTrue) return true;
					else return false;
			default: return false;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// start[0] is always 0, so the comparison starts at 1. Comparing start[intervals], which
		// is to+1, separates maps over different ranges. The lookup cache is not compared.
		if (obj instanceof BooleanIntervalMap) {
			final BooleanIntervalMap other= (BooleanIntervalMap) obj;
			if (intervals!=other.intervals || firstIsTrue!=other.firstIsTrue)
				return false;
			for (int i=1; i<=intervals; i++) {
				if (start[i]!=other.start[i])
					return false;
			}
			return true;
		}
		else 
			return false;
	}
	
	@Override
	public int hashCode() {
		// Built from what equals compares.
		int hash = firstIsTrue ? 1 : 0;
		for (int i=1; i<=intervals; i++)
			hash = 31*hash + start[i];
		return hash;
	}
	
	
	@Override
	public @NotNull String toString() {
		return toString(0);
	}
	
	/**
	 * Returns a string representation of this {@link BooleanIntervalMap} in 
	 * standard notation.
	 * @param offset adds this value to all elements displayed
	 */
	public @NotNull String toString(int offset) {
		// For example, true only on [3..6] with offset 0 gives "{ [3..6] }".
		final StringBuilder buf= new StringBuilder();
		buf.append("{ ");
		boolean istrue= firstIsTrue;
		boolean appended= false;
		for (int i=0; i<intervals; i++) {
			if (istrue) {
				if (i>1) buf.append(", ");
				buf.append("[").append(start[i]+offset);
				if (start[i]!=start[i+1]-1)
					buf.append("..").append(start[i+1]-1+offset);
				buf.append("]");
				appended= true;
			}
			istrue= !istrue;
		}
		buf.append(appended?" }":"}");
		return buf.toString();
	}

}
