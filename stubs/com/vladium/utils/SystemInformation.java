package com.vladium.utils;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the Windows native library (silib.dll) that util.debug.CPUTime calls. No registry
 * serves it, so this replacement reads the process's CPU time from the JVM instead.
 */
public final class SystemInformation {

    private SystemInformation() {
    }

    /**
     * The CPU time used by this process so far, in units of 2 ms (CPUTime.UsingWindows doubles it
     * to get milliseconds).
     */
    public static long getProcessCPUTime() {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return os.getProcessCpuTime() / 2000000L;
    }
}
