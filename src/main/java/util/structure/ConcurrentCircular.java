package util.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
    Thread-safe circular queue and stack implementations.
*/
public class ConcurrentCircular<E> {

    private static final int DEFAULT_SIZE = 128;
    private static final int MAX_MULT_SIZE = 1024*10;

    private @NotNull E[] arr = (E[]) new Object[DEFAULT_SIZE];
    private int allocsize = DEFAULT_SIZE;
    private int size = 0;
    private int pointer = 0;
    private final boolean queue;

    /**
     * A private monitor, so outside code cannot hold it; every member touches state only while
     * holding it, size() included.
     */
    private @NotNull final Object lock = new Object();



    private ConcurrentCircular(boolean queue) {
        this.queue = queue;
    }



    public void add(@NotNull E val) {
        synchronized (lock) {
            if (size==allocsize) { //need more room
                //expand and copy without calling anything like add() or addAll
                E[] newarr;

                //grow by a factor below the threshold, by a fixed amount above it
                if (size<MAX_MULT_SIZE) {
                    // Same growth as Circular: 128 slots become 204, then 326; at 10240 and beyond
                    // the step is 5120.
                    newarr = (E[]) new Object[(int) (allocsize*1.6)];
                } else {
                    newarr = (E[]) new Object[allocsize + MAX_MULT_SIZE/2]; //unbounded
                }

                if (pointer==0) {
                    System.arraycopy(arr, 0, newarr, 0, allocsize);
                } else {
                    // Unwraps so the oldest element lands at index 0; only then does (pointer +
                    // size) % allocsize address the new array correctly.
                    System.arraycopy(arr, pointer, newarr, 0, allocsize-pointer);
                    System.arraycopy(arr, 0, newarr, allocsize-pointer, pointer);
                    pointer = 0;
                }

                arr = newarr;
                allocsize = newarr.length;
            }

            arr[(pointer + size) % allocsize] = val;
            ++size;
        }
    }


    public void clear() {
        synchronized (lock) {
            size = 0;
            pointer = 0;

            //prevent useless pinning of w/e things are in positions not currently used
            if (arr.length>DEFAULT_SIZE) {
                arr = (E[]) new Object[DEFAULT_SIZE];
                allocsize = DEFAULT_SIZE;
            } else {
                //prevent pinning (very small array)
                for (int i=0; i<arr.length; ++i) {
                    arr[i] = null;
                }
            }
        }
    }


    public int size() {
        synchronized (lock) {
            return size;
        }
    }


    /**
        Get first item (queue) or last added item (stack) and remove it.
    */
    public @Nullable E pop() {
        synchronized (lock) {
            if (queue) {
                E node = arr[pointer];
                arr[pointer] = null; //(releasing memory)

                pointer = (pointer+1) % allocsize;
                --size;

                return node;
            }

            --size;

            E node = arr[size];
            arr[size] = null;//(releasing memory)

            return node;
        }
    }


    /**
        Removes the next element if it is identical to the specified element.

        @param element
                Element to possibly remove.
        @return whether the element was removed
    */
    public boolean popIfIdentical(@NotNull E element) {
        // Checking and removing under one lock hold means no other thread can pop between the two,
        // unlike peek() followed by pop().
        synchronized (lock) {
            // Empty returns false without touching pointer or size.
            if (size==0) return false;

            if (queue) {
                E node = arr[pointer];
                // Reference identity, not equals(): an equal but distinct object is not removed.
                if (node!=element) return false;

                arr[pointer] = null; //(releasing memory)

                pointer = (pointer+1) % allocsize;
                --size;

                return true;
            }

            E node = arr[size-1];
            if (node!=element) return false;

            --size;

            arr[size] = null;//(releasing memory)

            return true;
        }
    }


    /**
        Peek at either the first item on a queue or the last added item on a stack.
    */
    public @Nullable E peek() {
        synchronized (lock) {
            if (queue) {
                return arr[pointer];
            }

            return arr[size-1];
        }
    }


    /**
        Like peek(), but returns null when empty.
    */
    public @Nullable E peekIfPossible() {
        synchronized (lock) {
            // The size check and the read share one lock hold, so a concurrent pop cannot empty it
            // in between.
            if (size==0) return null;

            if (queue) {
                return arr[pointer];
            }

            return arr[size-1];
        }
    }


    public boolean isEmpty() {
        synchronized(lock) {
            return size == 0;
        }
    }


    @Override
    public @NotNull String toString() {
        synchronized (lock) {
            StringBuilder buf = new StringBuilder().append(queue ? "Queue<" : "Stack<");

            // Unlike Circular, prints every element, all under the lock, so the output is one
            // consistent snapshot.
            if (pointer+size <= allocsize) {
                for (int i=pointer; i<pointer+size; ++i) {
                    if (i!=pointer) buf.append(", ");

                    buf.append(arr[i]);
                }
            } else {
                for (int i=pointer; i<allocsize; ++i) {
                    if (i!=pointer) buf.append(", ");

                    buf.append(arr[i]);
                }
                for (int i=0; i<=(pointer+size-1) % allocsize; ++i) {
                    if (i!=0) buf.append(", ");

                    buf.append(arr[i]);
                }
            }
            buf.append(">");

            return buf.toString();
        }
    }


    public static final class QUEUE<T> extends ConcurrentCircular<T> {
        public QUEUE() {
            super(true);
        }
    }

    public static final class STACK<T> extends ConcurrentCircular<T> {
        public STACK() {
            super(false);
        }
    }
}
