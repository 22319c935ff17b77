/*
 * Static front for date formatting and parsing. It delegates to one shared IDateParser set through
 * setDateParserImplementation, while handling non-positive times and time comparison itself.
 */
package de.ralbevia.connections.adminui.shared.utils;

public class DateParser {

    public interface IDateParser {
        String longTimeToTimestamp(long time);

        String longTimeToDate(long time);

        long timestampToLongTime(String longDate) throws Exception;

        long dateToLongTime(String longDate) throws Exception;
    }

    /**
     * Null until setDateParserImplementation is called, so a delegating call made earlier throws
     * NullPointerException; formatting a time at or below zero returns "-" and does not touch it.
     */
    private static IDateParser IMPLEMENTATION;

    public static void setDateParserImplementation(IDateParser parser) {
        IMPLEMENTATION = parser;
    }

    public static String longTimeToTimestamp(final long time) {
        if (time <= 0) {
            return "-";
        } else {
            return IMPLEMENTATION.longTimeToTimestamp(time);
        }
    }

    public static String longTimeToDate(final long time) {
        if (time <= 0) {
            return "-";
        } else {
            return IMPLEMENTATION.longTimeToDate(time);
        }
    }

    /**
     * Clamps the long difference to the int range; e.g. a difference of 3,000,000,000 returns
     * Integer.MAX_VALUE, and only the sign shows which time is later.
     */
    public static int compareDates(final long t1, final long t2) {
        final long diff = t1 - t2;
        if (diff > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (diff < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            return (int) diff;
        }
    }

    public static long timestampToLongTime(final String longDate) throws Exception {
        return IMPLEMENTATION.timestampToLongTime(longDate);
    }
}
