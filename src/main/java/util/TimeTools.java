/*
 * Static time helpers: a sleep that swallows interruption, and a formatter that builds a
 * "YYYY-MM-DD hh:mm:ss" string from the current epoch time by plain arithmetic. getTimeString adds
 * a one hour offset for three named zones, splits the seconds into time of day and whole days,
 * then peels off whole years from 1970 and whole months using isLeap. The private overload then
 * zero-pads and joins the fields.
 */
package util;

import org.jetbrains.annotations.NotNull;

/**
 * some static helper methods related to time
 */
public final class TimeTools {
    private static final int SECONDS_PER_DAY = 86400;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int MAGIC_FIRST_UNIX_YEAR = 1970;
    private static final int HOURS_PER_DAY = 24;

    /**
     * never instanciate
     */
    private TimeTools() {
        super();
    }

    /**
     * An interruption ends the sleep early and is caught without being rethrown or reported.
     */
    public static void mysleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch(InterruptedException e) {
        }
    }

    /**
     * Each field below 10 gets a leading zero; tzname is appended as given, so it carries its own
     * leading space.
     */
    private static @NotNull String getTimeString(String tzname, int secs, int mins, int hours, int days, int month, int year) {
        StringBuilder buf = new StringBuilder();

        buf.append(year).append((month < 10) ? "-0" : "-").append(month).append((days < 10) ? "-0" : "-").append(days);

        buf.append((hours < 10) ? " 0" : " ").append(hours).append((mins < 10) ? ":0" : ":").append(mins).append((secs < 10) ? ":0" : ":").append(secs);

        buf.append(tzname);

        return buf.toString();
    }

    /**
     * quickhack function without dependancies
     */
    private static boolean isLeap(int year) {
        // Gregorian rule: 2004 and 2000 are leap years, 1900 is not.
        return (((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0)));
    }


    /**
     * another quickhack function w/o dependancies, FIXME!
     * <p>
     * return something like "2004-05-22 13:13:31 UTC"
     */
    //TODO this is quick and dirty string concat based
    //maybe have a look at the java.text.DateFormat class
    public static @NotNull String getTimeString() {
        String tzprop	    = System.getProperty("user.timezone");
        boolean plus1	    = (tzprop != null)
                                && (tzprop.equals("Europe/Paris") || tzprop.equals("Europe/Stockholm")
                                    || tzprop.equals("Europe/Berlin"));
        // Only the three listed zones get a fixed one hour offset; any other zone, or an unset
        // property, is reported as UTC.
        int timezone		= plus1 ? SECONDS_PER_HOUR : 0;
        String tzname	    = plus1 ? " CET" : " UTC";
        long seconds		= timezone + (System.currentTimeMillis() / 1000L);
        int secs		    = (int) seconds % SECONDS_PER_MINUTE;
        int mins		    = (int) (seconds / SECONDS_PER_MINUTE) % MINUTES_PER_HOUR;
        int hours		    = (int) (seconds / SECONDS_PER_HOUR) % HOURS_PER_DAY;
        // Whole days since the epoch, zero-based; the years and months are subtracted from it
        // below.
        int days		    = (int) (seconds / SECONDS_PER_DAY);
        int year		    = MAGIC_FIRST_UNIX_YEAR;

        while(true) {
            boolean leapyear = isLeap(year);

            int daysthisyear = leapyear ? 366 : 365;

            // days is zero-based, so a value equal to the year length belongs to the next year
            if(days < daysthisyear)
                break;

            year++;
            days -= daysthisyear;
        }

        boolean leapyear = isLeap(year);

        int[] dayspermonth   = { 31, leapyear ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int month	     = 1;

        // After the year loop days is below the year length, so this stops in December at the
        // latest. Example: 31536000 seconds gives days 365, the year loop moves to 1971 with days
        // 0, month stays 1, and the date becomes 1971-01-01.
        for(int i = 0; i < 12; i++) {
            if(days < dayspermonth[i])
                break;

            days -= dayspermonth[i];
            month++;
        }

        // Turns the zero-based day of month into the usual one-based day.
        days++;

        return getTimeString(tzname, secs, mins, hours, days, month, year);
    }

}
