/*
 * Picks one clock at class load and serves it through the static cpuTimeMillis, so callers read
 * milliseconds without knowing the source. The static initializer tries, in order, a forced
 * wall-clock mode, a UNIX native library, a Windows native library, the JVM's per-thread CPU
 * timer, and finally wall-clock time, then stores the first that works in the shared instance.
 * Each source is a private subclass whose getCpuTimeMillis gives elapsed milliseconds as an int.
 * The chosen source is printed once on standard output.
 */
package util.debug;

import com.vladium.utils.SystemInformation;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public abstract class CPUTime {

    /**
     * Setting the nocputime system property to any value forces wall-clock timing, even when a CPU
     * timer is available.
     */
    private static final boolean USE_WALL_CLOCK = System.getProperty( "nocputime" ) != null;
    private static final ThreadMXBean MX = ManagementFactory.getThreadMXBean();

    /**
     * Set once by the static initializer and never replaced afterwards, so every call to
     * cpuTimeMillis uses the same source.
     */
    private static CPUTime instance;

    static {
        // The first branch that succeeds wins, so a loaded UNIX library is preferred over the
        // Windows one and both over the ThreadMXBean.
        if ( USE_WALL_CLOCK ) {
            System.out.println( ";; Request:  Measuring wall clock time in benchmark tests (not CPU time)." );
            instance = new UsingCurrentTime();
        }
        else if ( loadUNIX() ) {
            System.out.println( ";; CPU time:  UNIX" );
            instance = new UsingUNIX();
        }
        else if ( loadWindows() ) {
            System.out.println( ";; CPU time:  Windows" );
            instance = new UsingWindows();
        }
        else if ( MX.isCurrentThreadCpuTimeSupported() ) {
            System.out.println( ";; CPU time:  ThreadMXBean" );
            instance = new UsingMX();
        }
        else {
            System.out.println( ";; Warning:  Measuring wall clock time in benchmark tests (not CPU time)." );
            System.out.println( ";; Can't find silib.dll or cputime-jonkv.so in " + System.getProperty( "java.library.path" ) );
            instance = new UsingCurrentTime();
        }
    }

    //----------------------------------------------------------------------------------------------

    private static boolean loadUNIX() {

        // Load failures are caught and reported as false so the static initializer can fall
        // through to the next candidate.
        try {
            System.loadLibrary( "cputime-jonkv" );
            return true;
        }
        catch ( SecurityException | UnsatisfiedLinkError ignore ) {
            return false;
        }
    }

    private static boolean loadWindows() {

        try {
            System.loadLibrary( "silib" );
            instance = new UsingWindows();
            return true;
        }
        catch ( SecurityException | UnsatisfiedLinkError ignore ) {
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------

    public static int cpuTimeMillis() {

        // Delegates to whichever subclass the static initializer chose; the meaning of the value
        // (process CPU, thread CPU or wall clock) depends on that choice.
        return instance.getCpuTimeMillis();
    }

    //----------------------------------------------------------------------------------------------

    public abstract int getCpuTimeMillis();

    static private int iterations;

    //----------------------------------------------------------------------------------------------
    // A main method for testing:
    //----------------------------------------------------------------------------------------------

    public static void main( final String[] args ) {

        long start, end;
        int sum = 0;

        // ThreadMXBean reports nanoseconds, so the printed times and the per-call figure are in
        // nanoseconds.
        start = MX.getCurrentThreadCpuTime();
        iterations = 10000000;

        for ( int i = 0; i < iterations; i++ )
            sum += cpuTimeMillis();

        end = MX.getCurrentThreadCpuTime();

        System.out.println( "sum = " + sum );
        System.out.println( "start = " + start );
        System.out.println( "end = " + end );
        System.out.println( "Time: " + (end - start) );
        // Integer division gives whole nanoseconds per call, for example 2,000,000,000 ns over
        // 10,000,000 calls prints 200.
        System.out.println( "Time: " + (end - start) / iterations + " ns per call" );
    }

    //----------------------------------------------------------------------------------------------
    // Using Windows native code (com.vladium.utils.SystemInformation, silib.dll)
    //----------------------------------------------------------------------------------------------

    private static final class UsingWindows extends CPUTime {

        @Override
        public int getCpuTimeMillis() {

            // The cast binds tighter than the shift, so the long is first narrowed to int and then
            // doubled by shifting left one bit.
            return ( int ) SystemInformation.getProcessCPUTime() << 1;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Using UNIX native code (cputime-jonkv.so)
    //----------------------------------------------------------------------------------------------

    private static final class UsingUNIX extends CPUTime {

        @Override
        public native int getCpuTimeMillis();
    }

    //----------------------------------------------------------------------------------------------
    // Using System.currentTimeMillis as a fallback (wall clock time, not CPU time).
    //----------------------------------------------------------------------------------------------

    private static final class UsingCurrentTime extends CPUTime {

        /**
         * Fixed when this class initializes, so results count milliseconds from then; the int cast
         * wraps after about 24.8 days.
         */
        private static final long start = System.currentTimeMillis();

        @Override
        public int getCpuTimeMillis() {

            return ( int ) (System.currentTimeMillis() - start);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Not used:  wall clock time based on System.nanoTime.
    //----------------------------------------------------------------------------------------------

    private static final class UsingNano extends CPUTime {

        private static final long start = System.nanoTime();

        @Override
        public int getCpuTimeMillis() {

            return ( int ) ( ( System.nanoTime() - start ) / 1000000L );
        }
    }

    //----------------------------------------------------------------------------------------------
    // Using the ThreadMXBean (current thread CPU time).
    //---------------------------------------------------------------------------------------------

    private static class UsingMX extends CPUTime {

        @Override
        public int getCpuTimeMillis() {

            // Converts nanoseconds to milliseconds by truncating division, so 2,500,000 ns gives
            // 2; this counts only the calling thread's CPU time.
            return ( int ) ( MX.getCurrentThreadCpuTime() / 1000000L );
        }
    }

}
