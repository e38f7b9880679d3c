/*
 * Static date and time helpers. They format Date values and Unix-second timestamps into US-style
 * strings, parse a date and time pair, compare timestamps against a day count or the current time,
 * and check an ISO UTC expiry string. Most formatters return an empty string on null or bad input
 * instead of throwing. Most methods build a fresh SimpleDateFormat per call, while
 * isSessionExpired parses with the shared static isoFormat.
 */
package unnamed;

import android.text.format.DateUtils;

import com.telsatix.ble.log.AndroidLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    /**
     * Shared parser for ISO timestamps with millisecond precision and literal T and Z. The static
     * block fixes it to UTC, so expiry strings are read as UTC whatever the device zone is.
     */
    public static final SimpleDateFormat isoFormat;

    static {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat = simpleDateFormat;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("MM/dd/yy", Locale.US).format(date);
    }

    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        // Uses a 12-hour clock with an AM/PM marker in the device's default zone, so an instant at
        // 14:05 local time gives "2:05 PM".
        return new SimpleDateFormat("h:mm a", Locale.US).format(date);
    }

    /**
     * Both strings are Unix seconds. The gap in whole days is (today - previous) / 86400 with
     * integer division, and the result is true only when that gap is strictly greater than days.
     * For example, previous 0 and today 259200 give 3 days, so days 3 returns false and days 2
     * returns true. Null or non-numeric input makes Long.valueOf throw, and the method returns
     * false.
     */
    public static boolean isOlderThanDays(String previous, String today, int days) {
        try {
            AndroidLog.d("DATE_RANGE", " PREVIOUS DATE >> " + new Date(Long.valueOf(previous).longValue() * 1000) + "  >  " + previous + "  Td >> " + today);
            AndroidLog.d("DATE_RANGE", " TODAYS DATE >> " + ((Long.valueOf(previous).longValue() - Long.valueOf(today).longValue()) / 86400));
            return (Long.valueOf(today).longValue() - Long.valueOf(previous).longValue()) / 86400 > ((long) days);
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * DateUtils.isToday compares against the current day in the device's local zone. A null date
     * returns false.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        return DateUtils.isToday(date.getTime());
    }

    /**
     * True only when the value is strictly below the current time in whole seconds. A value equal
     * to the current second returns false.
     */
    public static boolean isBeforeNow(long unixSeconds) {
        try {
            if (unixSeconds < new GregorianCalendar().getTimeInMillis() / 1000) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String currentDateTime() {
        Calendar instance = Calendar.getInstance();
        return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(instance.getTime());
    }

    /**
     * Parses with the source pattern in the default locale, then joins the outputs of the caller's
     * date and time formatters with one space. On a parse failure it returns the input string
     * unchanged.
     */
    public static String reformatDate(String dateTimeString, String source, DateFormat sdfDate, DateFormat sdfTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(source);
        try {
            Date date = sdf.parse(dateTimeString);
            return sdfDate.format(date) + " " + sdfTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTimeString;
        }
    }

    /**
     * Parses the string as Unix seconds and multiplies by 1000 to get milliseconds. Null or
     * non-numeric input returns an empty string. It formats with the default locale, unlike the
     * Locale.US variants.
     */
    public static String formatUnixSecondsShort(String unixSeconds) {
        try {
            return new SimpleDateFormat("MM/dd/yy").format(new Date(Long.parseLong(unixSeconds) * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatUnixSecondsLong(long unixSeconds) {
        try {
            return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(new Date(unixSeconds * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same four-digit-year pattern as formatUnixSecondsFull, but it takes a string and uses the
     * default locale, so month and AM/PM text can vary by device.
     */
    public static String formatUnixSecondsString(String unixSeconds) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy h:mm a").format(new Date(Long.parseLong(unixSeconds) * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatUnixSecondsFull(long unixSeconds) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(new Date(unixSeconds * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins the parts with one space and parses them as a two-digit-year date followed by a
     * 12-hour time such as "2:05 PM". The ParsePosition overload returns null instead of throwing
     * when the text does not match, so callers must handle null.
     */
    public static Date parseDateTime(String date, String time) {
        String dateTime = date + " " + time;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:mm a", Locale.US);
        return sdf.parse(dateTime, new ParsePosition(0));
    }

    /**
     * Formats one instant with the caller's date and time formats joined by a space. Any exception
     * from them yields an empty string.
     */
    public static String formatTimestamp(long unixSeconds, DateFormat dateFormat, DateFormat timeFormat) {
        try {
            Date date = new Date(unixSeconds * 1000);
            return dateFormat.format(date) + " " + timeFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The session counts as expired when fewer than 120 seconds remain before the UTC expiry,
     * including expiry times already past. For example, an expiry 100 seconds ahead returns true
     * and one 300 seconds ahead returns false. An unparsable string or null input also returns
     * true.
     */
    public static boolean isSessionExpired(String expireTime) {
        try {
            Date sessionExpireTime = isoFormat.parse(expireTime);
            AndroidLog.e("**THING**", "Session Expire Time in Seconds  >>>> " + (sessionExpireTime.getTime() / 1000) + ",  Current Time >> " + (System.currentTimeMillis() / 1000));
            // Both times are truncated to whole seconds before subtracting, so the 120-second
            // margin is compared in seconds.
            if ((sessionExpireTime.getTime() / 1000) - (System.currentTimeMillis() / 1000) < 120) {
                AndroidLog.e("**THING**", "Session is getting expire/ already expired  >>>> " + ((sessionExpireTime.getTime() / 1000) - (System.currentTimeMillis() / 1000)));
                return true;
            }
            AndroidLog.e("**THING**", "Session is Still Valid  >>>> " + ((sessionExpireTime.getTime() / 1000) - (System.currentTimeMillis() / 1000)));
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        } catch (NullPointerException e) {
            return true;
        }
    }
}
