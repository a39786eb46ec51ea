/*
 * Shared SimpleDateFormat instances for fixed patterns, all in Locale.US so month names, weekday
 * names and AM/PM stay English on any device. The static block puts three of them in fixed zones;
 * the others keep the zone that was default when this class loaded.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    public static final SimpleDateFormat utcDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Z writes a numeric offset, so after the static block this always ends in +0000.
     */
    public static final SimpleDateFormat isoUtcDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * Same pattern as utcDateTime but rendered in America/New_York, including its daylight-saving
     * shifts.
     */
    public static final SimpleDateFormat newYorkDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * No zone is assigned, so this and the following formatters use the zone that was default at
     * class load.
     */
    public static final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat isoDateTimeLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat isoTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat isoDateTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public static final SimpleDateFormat mediumDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    public static final SimpleDateFormat shortTime = new SimpleDateFormat("h:mm a", Locale.US);

    public static SimpleDateFormat longDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);

    public static SimpleDateFormat shortDateTime = new SimpleDateFormat("MM/dd/yy, h:mm a", Locale.US);
    public static SimpleDateFormat usDate = new SimpleDateFormat("MM/dd/yy", Locale.US);
    public static SimpleDateFormat time12h = new SimpleDateFormat("h:mm a", Locale.US);
    public static SimpleDateFormat longDateTime = new SimpleDateFormat("EEEE, MMMM dd, yyyy - h:mm a", Locale.US);


    static {
        utcDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        isoUtcDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        newYorkDateTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    }
}
