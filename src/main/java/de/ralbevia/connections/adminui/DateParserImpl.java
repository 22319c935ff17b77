package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between epoch milliseconds and the two string layouts below. Neither format sets a time
 * zone, so both parse and format in the JVM default zone.
 */
public class DateParserImpl implements DateParser.IDateParser {

    private final static SimpleDateFormat hoursMinutesSeconds = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    private final static SimpleDateFormat date = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static DateParser.IDateParser INSTANCE = null;

    private DateParserImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DateParser.IDateParser getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DateParserImpl();
        }
        return INSTANCE;
    }

    /**
     *
     * @param longDate the date, formatted as yyyy-MM-dd
     * @return the date as milliseconds since the epoch
     * @throws java.lang.Exception
     */
    @Override
    public long dateToLongTime(String longDate) throws Exception {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over: "2021-02-30"
        // parses as 2 March 2021.
        return date.parse(longDate).getTime();
    }

    /**
     *
     * @param timestamp the timestamp, formatted as yyyy/MM/dd HH:mm:ss
     * @return a long number, that is the time.
     * @throws java.lang.Exception
     */
    @Override
    public long timestampToLongTime(String timestamp) throws Exception {
        return hoursMinutesSeconds.parse(timestamp).getTime();
    }

    /**
     *
     * @param theTime time a long
     * @return the date, formatted as yyyy-MM-dd
     */
    @Override
    public String longTimeToDate(long theTime) {
        // The time of day is dropped, so feeding the result back into dateToLongTime gives
        // midnight of that day.
        return date.format(new Date(theTime));
    }

    /**
     *
     * @param theTime
     * @return a string representation of the timestamp.
     */
    @Override
    public String longTimeToTimestamp(long theTime) {
        return hoursMinutesSeconds.format(new Date(theTime));
    }
}
