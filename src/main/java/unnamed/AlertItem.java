/*
 * Holds one alert record (id, user, device, message, date, read state, extra text) or, through the
 * two-argument constructor, a header row that carries only a message. Equality and hashing look
 * only at the calendar day of the date in the default time zone, so two different alerts from the
 * same day are equal and collapse to one entry in a HashSet. compareTo instead orders by the exact
 * timestamp. The fields are public and mutable alongside the getters and setters.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AlertItem implements Comparable<AlertItem> {
    public int mId;
    public String mUserName;
    public String mName;
    public Date mDate;
    public String mDeviceMac;
    public String mDeviceName;
    public boolean mRead;
    public String mExtraText;
    public String mAlertMessage;
    public boolean mHeader;

    @Override
    public boolean equals(final Object obj) {
        // Year, month and day of month are compared through Calendar in the default zone; id,
        // message and time of day are ignored, so alerts at 09:00 and 23:59 on one day are equal.
        if (obj instanceof AlertItem) {
            AlertItem alert = (AlertItem) obj;
            Date otherDate = alert.getDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(otherDate);

            Calendar thisCal = Calendar.getInstance();
            thisCal.setTime(this.getDate());

            return cal.get(Calendar.YEAR) == thisCal.get(Calendar.YEAR) &&
                    cal.get(Calendar.MONTH) == thisCal.get(Calendar.MONTH) &&
                    cal.get(Calendar.DAY_OF_MONTH) == thisCal.get(Calendar.DAY_OF_MONTH);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: items on the same calendar day share a hash. Items without a date keep
        // identity hashing.
        final Date date = getDate();
        if (date == null) {
            return super.hashCode();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // MONTH is zero-based, so within one year each month starts 31 after the previous one: day
        // 31 of month 0 adds 31, while day 1 of month 1 adds 32. Because days run 1 to 31, no two
        // calendar days share a hash.
        return (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)) * 31 + cal.get(Calendar.DAY_OF_MONTH);
    }


    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getUserName() {
        return mUserName;
    }


    public String getName() {
        return mName;
    }


    public boolean isRead() {
        return mRead;
    }

    public void setRead(final boolean read) {
        mRead = read;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(final String extraText) {
        mExtraText = extraText;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Shows a numeric date including the year, formatted for the device locale, with no time of
     * day.
     */
    public String formatDate(final Context context) {
        return DateUtils.formatDateTime(context, mDate.getTime(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getAlertMessage() {
        return mAlertMessage;
    }

    public boolean isHeader() {
        return mHeader;
    }

    /**
     * Header items keep a null date, id 0 and read false, so hashCode falls back to identity
     * hashing for them.
     */
    public AlertItem(final String alertMessage, final boolean header) {
        mAlertMessage = alertMessage;
        mHeader = header;
    }

    /**
     * alertMessage comes before date in the argument list; mHeader stays false and mExtraText is
     * set only through setExtraText.
     */
    public AlertItem(final int id, final String userName, final String name, final String alertMessage, final Date date,
                     final String deviceMac, final String deviceName, final boolean read) {
        mId = id;
        mUserName = userName;
        mName = name;
        mDate = date;
        mDeviceMac = deviceMac;
        mDeviceName = deviceName;
        mRead = read;
        mAlertMessage = alertMessage;
    }


    @Override
    public String toString() {
        return "Alert{" +
                "mId=" + mId +
                ", mUserName='" + mUserName + '\'' +
                ", mName='" + mName + '\'' +
                ", mDate=" + mDate +
                ", mDeviceMac='" + mDeviceMac + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mRead=" + mRead +
                ", mAlertMessage='" + mAlertMessage + '\'' +
                ", mHeader=" + mHeader +
                '}';
    }

    /**
     * Sorts ascending by millisecond timestamp, so two alerts that are equal by day can still
     * compare as unequal.
     */
    @Override
    public int compareTo(AlertItem another) {
        final Date myDate = this.getDate();
        final Date otherDate = another.getDate();
        final int result = myDate.compareTo(otherDate);
        return result;
    }

}
