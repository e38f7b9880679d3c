package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The events of a light's schedule and the bytes the light keeps them as. An event sets the light
 * to its brightness (0 = off) at its start time on each of its days, and switches it off at its
 * end time; an end equal to the start leaves the light at that level.
 * <p>
 * On the light every switch is one 6-byte entry, in the order written (the schedule operation
 * sends them in 6-byte chunks after setting the light's clock to the current UNIX time, and gives
 * the light the repetition period, a week):
 * bytes 0-3 the time of the switch in UNIX seconds, little-endian like the light's clock; byte 4 the
 * brightness in percent; byte 5 the flags FLAG_START (the entry starts an event, else it ends the
 * one before it) and FLAG_REPEAT (the light repeats the entry every period). An event gives a
 * start entry, and an end entry when it has an end, for each of its days, at the next time that
 * day and time come round.
 */
public class ScheduleModel {
    public static final int ENTRY_LENGTH = 6;
    public static final int FLAG_REPEAT = 0x01;
    public static final int FLAG_START = 0x02;
    public static final int MINUTES_PER_DAY = 24 * 60;

    public final List<ScheduleEvent> events = new ArrayList<>();
    /**
     * The event last opened through getEvent or added; the editor changes this one.
     */
    public ScheduleEvent currentEvent;

    public static class ScheduleEvent {
        /**
         * Minutes after midnight.
         */
        public int startTime, endTime;
        /**
         * Indexed from Sunday (0) to Saturday (6).
         */
        public boolean[] days;
        public int brightness;
        public boolean repeat;
        /**
         * Added in the app since the schedule was read from the light.
         */
        public boolean isNew;

        public ScheduleEvent(int startTime, int endTime, boolean[] days, int brightness, boolean repeat, boolean isNew) {
            set(startTime, endTime, days, brightness, repeat);
            this.isNew = isNew;
        }

        public final void set(int startTime, int endTime, boolean[] days, int brightness, boolean repeat) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.days = days.clone();
            this.brightness = brightness;
            this.repeat = repeat;
        }

        public boolean isNew() {
            return isNew;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public boolean[] getDays() {
            return days.clone();
        }

        public int getBrightness() {
            return brightness;
        }

        public boolean getRepeat() {
            return repeat;
        }
    }

    public ScheduleEvent getEvent(int position) {
        currentEvent = events.get(position);
        return currentEvent;
    }

    public ScheduleEvent getCurrentEvent() {
        return currentEvent;
    }

    public int getEventCount() {
        return events.size();
    }

    public void removeEvent(int position) {
        if (events.remove(position) == currentEvent) {
            currentEvent = null;
        }
    }

    /**
     * A new event starting (and ending) at hour:minute; off events keep brightness 0.
     */
    public ScheduleEvent addEvent(int hour, int minute, boolean[] days, boolean on, int brightness, boolean repeat) {
        int start = hour * 60 + minute;
        currentEvent = new ScheduleEvent(start, start, days, on ? brightness : 0, repeat, true);
        events.add(currentEvent);
        return currentEvent;
    }

    /**
     * Replaces the events with those in the light's schedule bytes; a trailing partial entry is
     * ignored.
     */
    public void setSchedule(byte[] schedule) {
        events.clear();
        currentEvent = null;
        Calendar calendar = Calendar.getInstance();
        ScheduleEvent open = null;
        int openDay = 0;
        for (int i = 0; i + ENTRY_LENGTH <= schedule.length; i += ENTRY_LENGTH) {
            long seconds = ByteBuffer.wrap(schedule, i, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            calendar.setTimeInMillis(seconds * 1000);
            int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            int flags = schedule[i + 5];
            if ((flags & FLAG_START) != 0) {
                addOccurrence(open, openDay);
                boolean[] days = new boolean[7];
                openDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                open = new ScheduleEvent(minutes, minutes, days, schedule[i + 4] & 0xFF, (flags & FLAG_REPEAT) != 0, false);
            } else if (open != null) {
                open.endTime = minutes;
                addOccurrence(open, openDay);
                open = null;
            }
        }
        addOccurrence(open, openDay);
    }

    /**
     * One day of an event: joins the event written just before when only the day differs.
     */
    private void addOccurrence(ScheduleEvent occurrence, int day) {
        if (occurrence == null) {
            return;
        }
        ScheduleEvent last = events.isEmpty() ? null : events.get(events.size() - 1);
        if (last != null && last.startTime == occurrence.startTime && last.endTime == occurrence.endTime
                && last.brightness == occurrence.brightness && last.repeat == occurrence.repeat && !last.days[day]) {
            last.days[day] = true;
        } else {
            occurrence.days[day] = true;
            events.add(occurrence);
        }
    }

    /**
     * The schedule bytes for the light, with every event's days counted from now.
     */
    public byte[] getSchedule() {
        return getSchedule(System.currentTimeMillis());
    }

    public byte[] getSchedule(long now) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ScheduleEvent event : events) {
            int repeat = event.repeat ? FLAG_REPEAT : 0;
            for (int day = 0; day < 7; day++) {
                if (!event.days[day]) {
                    continue;
                }
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(now);
                time.set(Calendar.HOUR_OF_DAY, event.startTime / 60);
                time.set(Calendar.MINUTE, event.startTime % 60);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                while (time.get(Calendar.DAY_OF_WEEK) != day + Calendar.SUNDAY || time.getTimeInMillis() < now) {
                    time.add(Calendar.DAY_OF_YEAR, 1);
                }
                writeEntry(out, time, event.brightness, FLAG_START | repeat);
                if (event.endTime != event.startTime) {
                    time.add(Calendar.MINUTE, (event.endTime - event.startTime + MINUTES_PER_DAY) % MINUTES_PER_DAY);
                    writeEntry(out, time, 0, repeat);
                }
            }
        }
        return out.toByteArray();
    }

    private static void writeEntry(ByteArrayOutputStream out, Calendar time, int brightness, int flags) {
        byte[] seconds = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (time.getTimeInMillis() / 1000)).array();
        out.write(seconds, 0, seconds.length);
        out.write(brightness);
        out.write(flags);
    }
}
