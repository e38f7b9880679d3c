/*
 * Checks two DateHelper predicates: isSessionExpired on ISO UTC timestamps relative to now, and
 * isOlderThanDays on unix-second strings.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

    /** The cloud client signs in again before each call whose session ends within two minutes. */
    @Test
    public void sessionExpiresTwoMinutesEarlyAndWhenItsEndCannotBeRead() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();

        // 119 s left is under the two-minute margin, so the session counts as expired; 300 s left
        // does not.
        assertTrue(DateHelper.isSessionExpired(iso.format(new Date(now + 119_000))));
        assertFalse(DateHelper.isSessionExpired(iso.format(new Date(now + 300_000))));
        // An unreadable or null end time counts as expired, so the client signs in again instead
        // of failing.
        assertTrue(DateHelper.isSessionExpired("not a date"));
        assertTrue(DateHelper.isSessionExpired(null));
    }

    /** The feedback reminder compares whole days between two unix-second stamps. */
    @Test
    public void olderThanDaysCountsWholeDaysAndRefusesUnreadableStamps() {
        String previous = "1700000000";
        // 3 * 86400 = 259200 s, exactly three days after the first stamp.
        String threeDaysLater = Long.toString(1700000000L + 3 * 86400);

        // The gap must exceed the limit: three days is older than 2 days but not older than 3.
        assertTrue(DateHelper.isOlderThanDays(previous, threeDaysLater, 2));
        assertFalse(DateHelper.isOlderThanDays(previous, threeDaysLater, 3));
        // A null stamp gives false, even with a limit of 0.
        assertFalse(DateHelper.isOlderThanDays(null, threeDaysLater, 0));
    }
}
