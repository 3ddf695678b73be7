package util.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
    Circular queue and stack implementations.
*/
public class Circular<E> {

    private static final int DEFAULT_SIZE = 128;
    private static final int MAX_MULT_SIZE = 1024*10;

    private @NotNull E[] arr = (E[]) new Object[DEFAULT_SIZE];
    private int allocsize = DEFAULT_SIZE;
    private int size = 0;
    /**
     * pointer is the queue's oldest slot; stack mode never moves it, so a stack always fills
     * arr[0..size-1].
     */
    private int pointer = 0;
    private final boolean queue;



    private Circular(boolean queue) {
        this.queue = queue;
    }



    public void add(@NotNull E val) {
        if (size==allocsize) { //need more room
            //expand and copy without calling anything like add() or addAll
            E[] newarr;

            //grow by a factor below the threshold, by a fixed amount above it
            if (size<MAX_MULT_SIZE) {
                // The cast truncates: 128 slots grow to 204, then 326.
                newarr = (E[]) new Object[(int) (allocsize*1.6)];
            } else {
                // At 10240 slots and beyond, each expansion adds a flat 5120.
                newarr = (E[]) new Object[allocsize + MAX_MULT_SIZE/2]; //unbounded
            }

            if (pointer==0) {
                System.arraycopy(arr, 0, newarr, 0, allocsize);
            } else {
                // Unwraps the ring: slots from pointer to the end move to index 0, the wrapped
                // part follows, so the ring is contiguous from 0 and modulo indexing by the new
                // allocsize stays correct.
                System.arraycopy(arr, pointer, newarr, 0, allocsize-pointer);
                System.arraycopy(arr, 0, newarr, allocsize-pointer, pointer);
                pointer = 0;
            }

            arr = newarr;
            allocsize = newarr.length;
        }

        // Next free slot after the newest element, wrapping past the end; for a stack pointer is
        // 0, so this is arr[size].
        arr[(pointer + size) % allocsize] = val;
        size++;
    }


    public void clear() {
        size = 0;
        pointer = 0;

        //prevent useless pinning of w/e things are in positions not currently used
        if (arr.length>DEFAULT_SIZE) {
            arr = (E[]) new Object[DEFAULT_SIZE];
            allocsize = DEFAULT_SIZE;
        } else {
            //prevent pinning (very small array)
            for (int i=0; i<arr.length; i++) {
                arr[i] = null;
            }
        }
    }


    public int size() {
        return size;
    }



    /** Get first item (queue) or last added item (stack) and remove it. No concurrency. */
    public @Nullable E pop() {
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


    /**
        Peek at either the first item on a queue or the last added item on a stack.
    */
    public @Nullable E peek() {
        if (queue) {
            return arr[pointer];
        }

        return arr[size-1];
    }


    public boolean isEmpty() {
        return size == 0;
    }


    @Override
    public @NotNull String toString() {
        StringBuilder buf = new StringBuilder().append(queue ? "Queue<" : "Stack<");

        int num = Math.min(100, size);
        // Shows at most 100 elements; when they wrap it prints pointer to the end, then from 0.
        // With allocsize 128, pointer 120 and num 10: slots 120-127, then 0-1.
        if (pointer+num <= allocsize) {
            for (int i=pointer; i<pointer+num; i++) {
                if (i!=pointer) buf.append(", ");

                buf.append(arr[i]);
            }
        } else {
            for (int i=pointer; i<allocsize; i++) {
                if (i!=pointer) buf.append(", ");

                buf.append(arr[i]);
            }
            for (int i=0; i<=(pointer+num-1) % allocsize; i++) {
                if (i!=0) buf.append(", ");

                buf.append(arr[i]);
            }
        }
        if (num<size) buf.append(", ...");
        buf.append(">");

        return buf.toString();
    }


    public static final class QUEUE<T> extends Circular<T> {
        /**
         * The private constructor means only QUEUE and STACK can choose the mode.
         */
        public QUEUE() {
            super(true);
        }
    }

    public static final class STACK<T> extends Circular<T> {
        public STACK() {
            super(false);
        }
    }
}
