/*
 * Checks the session-expiry rule with timestamps made by DateHelper's shared isoFormat, and checks
 * AlertItem's equality and ordering. Alerts on the same calendar day are equal, yet sorting orders
 * them by their full time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Date rules the cloud session and the alert list rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    private static String inSeconds(long seconds) {
        // Built with DateHelper.isoFormat, so the string has exactly the format isSessionExpired
        // parses; the seconds are converted to milliseconds from now.
        return DateHelper.isoFormat.format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    @Test
    public void sessionCountsAsExpiredWithLessThanTwoMinutesLeftOrAnUnreadableTime() {
        assertFalse(DateHelper.isSessionExpired(inSeconds(600)));
        // 100 s left is under the two-minute margin, and -60 s is already past, so both count as
        // expired.
        assertTrue(DateHelper.isSessionExpired(inSeconds(100)));
        assertTrue(DateHelper.isSessionExpired(inSeconds(-60)));
        assertTrue(DateHelper.isSessionExpired("not a time"));
        assertTrue(DateHelper.isSessionExpired(null));
    }

    private static AlertItem alertAt(int day, int hour, String name) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of the current time in place, which the same-day
        // equality and the hour-based order do not depend on.
        calendar.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return new AlertItem(1, "user", name, "message", calendar.getTime(), "AA:BB", "tool", false);
    }

    @Test
    public void alertsOfOneDayAreEqualAndSortByTime() {
        AlertItem morning = alertAt(5, 8, "morning");
        AlertItem evening = alertAt(5, 20, "evening");
        AlertItem nextDay = alertAt(6, 7, "next day");
        // Twelve hours apart but on the same day, so they are equal, while sorting still puts the
        // 08:00 alert before the 20:00 one.
        assertEquals(morning, evening);
        assertNotEquals(evening, nextDay);

        List<AlertItem> alerts = new ArrayList<>(Arrays.asList(nextDay, evening, morning));
        Collections.sort(alerts);
        assertEquals(Arrays.asList("morning", "evening", "next day"),
                Arrays.asList(alerts.get(0).getName(), alerts.get(1).getName(), alerts.get(2).getName()));
    }
}
