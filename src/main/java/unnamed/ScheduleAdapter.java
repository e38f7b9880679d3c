/*
 * Adapts a ScheduleModel's event list to list rows: each row shows the event's time or time span,
 * its selected weekdays, and its brightness or an off label. Rows are reused through convertView
 * when one is passed in, and item ids are simply positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsatix.toolconnect.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Rows of the light schedule list: times, days and brightness of each event. Reads the events
 * without making one the model's current event.
 */
public class ScheduleAdapter extends BaseAdapter {
    public final ScheduleModel model;
    public final Context context;

    public ScheduleAdapter(ScheduleModel model, Context context) {
        this.model = model;
        this.context = context;
    }

    @Override
    public int getCount() {
        return model.getEventCount();
    }

    @Override
    public Object getItem(int position) {
        return model.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_schedule_event, parent, false);
        ScheduleModel.ScheduleEvent event = model.events.get(position);
        String times = formatTime(event.getStartTime());
        // An event whose end equals its start shows only the start time; otherwise both times are
        // joined through the schedule_event_times string.
        if (event.getEndTime() != event.getStartTime()) {
            times = context.getString(R.string.schedule_event_times, times, formatTime(event.getEndTime()));
        }
        ((TextView) row.findViewById(R.id.schedule_event_time)).setText(times);
        ((TextView) row.findViewById(R.id.schedule_event_days)).setText(formatDays(event.getDays()));
        ((TextView) row.findViewById(R.id.schedule_event_level)).setText(event.getBrightness() > 0
                ? context.getString(R.string.schedule_event_brightness, event.getBrightness())
                : context.getString(R.string.schedule_event_off));
        return row;
    }

    public static String formatTime(int minutes) {
        // Turns minutes since midnight into hours and minutes; for example, 545 gives 545 / 60 = 9
        // and 545 % 60 = 5, so "09:05". Values of 1440 or more give hours past 23.
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Short weekday names from Sunday on, joined by spaces.
     */
    public static String formatDays(boolean[] days) {
        // getShortWeekdays is indexed from 1 for Sunday with an unused entry at 0, hence names[day
        // + 1] and days[0] meaning Sunday.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < days.length; day++) {
            if (days[day]) {
                // The separator is added only once text is non-empty; for example, Monday and
                // Wednesday in an English locale give "Mon Wed" with no leading space.
                text.append(text.length() > 0 ? " " : "").append(names[day + 1]);
            }
        }
        return text.toString();
    }
}
