/*
 * The editor's only input is its arguments bundle, written once by the two factories and read back
 * in onCreateView and save. onCreateView fills the time pickers, seven day boxes, on switch,
 * brightness bar and repeat box from those values. save reads the widgets back, finds the schedule
 * screen by its tag in the parent fragment manager, changes that screen's model, tells the
 * callback and then sends the schedule. cancel tells the callback and pops the parent's back
 * stack.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.support.LightConstants;
import com.telsatix.toolconnect.R;

import java.text.DateFormatSymbols;

/**
 * Adds or edits one event of a light's schedule: start and end time, days, on or off with its
 * brightness, and whether it repeats. Saving changes the schedule screen's model (the event it
 * opened, or a new one) and has that screen write the whole schedule to the light, with the
 * repetition period this editor was opened with.
 */
public class LightEventFragment extends Fragment {

    /**
     * Told when the edit is saved into the schedule, or given up.
     */
    public interface Callback {
        /**
         * Called by save after the model has changed and before the schedule is sent.
         */
        void onFinished();

        /**
         * Called by cancel, which save also uses when the schedule screen is gone, before the back
         * stack is popped.
         */
        void onCanceled();
    }

    /**
     * 7 × 24 × 60 × 60 = 604800 seconds; the period a new event is sent with.
     */
    public static final int WEEK_SECONDS = 7 * 24 * 60 * 60;
    /**
     * Bundle keys written by create and read in onCreateView and save.
     */
    private static final String EXTRA_MODE = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_MODE";
    private static final String EXTRA_NEW = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_NEW";
    private static final String EXTRA_START = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_START";
    private static final String EXTRA_END = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_END";
    private static final String EXTRA_DAYS = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_DAYS";
    private static final String EXTRA_BRIGHTNESS = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_BRIGHTNESS";
    private static final String EXTRA_REPEAT = "com.telsatix.toolconnect.EXTRA_LIGHT_EVENT_REPEAT";

    /**
     * May stay null; save and cancel both check it.
     */
    public Callback callback;
    public TimePicker startPicker, endPicker;
    /**
     * Index 0 is Sunday; the boxes are made in onCreateView, so save needs the view to exist.
     */
    public CheckBox[] dayBoxes = new CheckBox[7];
    public CompoundButton onSwitch, repeatBox;
    public SeekBar brightnessBar;
    public TextView brightnessText;

    /**
     * mode is the light's repetition period in seconds; times are minutes after midnight, days run
     * from Sunday, and brightness 0 is an off event.
     */
    public static LightEventFragment newInstance(int mode, int startTime, int endTime, boolean[] days, int brightness, boolean repeat) {
        // Opens with isNew false, so save edits the model's current event instead of adding one.
        return create(mode, false, startTime, endTime, days, brightness, repeat);
    }

    /**
     * A new event, prefilled as the schedule's default: 08:00 every day, on at full brightness,
     * repeating weekly.
     */
    public static LightEventFragment newEmptyInstance() {
        // Start and end are both 480 minutes, that is 08:00.
        return create(WEEK_SECONDS, true, 8 * 60, 8 * 60, new boolean[]{true, true, true, true, true, true, true}, 100, true);
    }

    /**
     * Keeps every value in the arguments bundle, which the fragment keeps when it is recreated.
     */
    private static LightEventFragment create(int mode, boolean isNew, int startTime, int endTime, boolean[] days, int brightness, boolean repeat) {
        LightEventFragment fragment = new LightEventFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putBoolean(EXTRA_NEW, isNew);
        args.putInt(EXTRA_START, startTime);
        args.putInt(EXTRA_END, endTime);
        args.putBooleanArray(EXTRA_DAYS, days);
        args.putInt(EXTRA_BRIGHTNESS, brightness);
        args.putBoolean(EXTRA_REPEAT, repeat);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_event, container, false);
        Bundle args = requireArguments();
        startPicker = view.findViewById(R.id.light_event_start);
        endPicker = view.findViewById(R.id.light_event_end);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        // Minutes after midnight split into hour and minute, e.g. 495 gives 8 and 15.
        startPicker.setHour(args.getInt(EXTRA_START) / 60);
        startPicker.setMinute(args.getInt(EXTRA_START) % 60);
        endPicker.setHour(args.getInt(EXTRA_END) / 60);
        endPicker.setMinute(args.getInt(EXTRA_END) % 60);

        LinearLayout dayRow = view.findViewById(R.id.light_event_days);
        // The array is indexed by Calendar day constants with Sunday at 1 and index 0 unused,
        // hence day + 1 below.
        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        boolean[] days = args.getBooleanArray(EXTRA_DAYS);
        for (int day = 0; day < 7; day++) {
            dayBoxes[day] = new CheckBox(requireContext());
            dayBoxes[day].setText(dayNames[day + 1]);
            // Without a days array every box starts unchecked.
            dayBoxes[day].setChecked(days != null && days[day]);
            dayRow.addView(dayBoxes[day]);
        }

        int brightness = args.getInt(EXTRA_BRIGHTNESS);
        onSwitch = view.findViewById(R.id.light_event_on);
        brightnessBar = view.findViewById(R.id.light_event_brightness);
        brightnessText = view.findViewById(R.id.light_event_brightness_value);
        brightnessBar.setMin(10);
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessText.setText(getString(R.string.schedule_event_brightness, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // An off event (brightness 0) shows 100, so turning it on starts at full; the bar clamps
        // values under 10 up to 10.
        brightnessBar.setProgress(brightness > 0 ? brightness : 100);
        // Sets the label directly instead of relying on the change listener having run.
        brightnessText.setText(getString(R.string.schedule_event_brightness, brightnessBar.getProgress()));
        // Set before setChecked so the bar follows the switch from here on.
        onSwitch.setOnCheckedChangeListener((button, on) -> brightnessBar.setEnabled(on));
        onSwitch.setChecked(brightness > 0);
        // setChecked(false) on a switch that is already off fires no listener, so the bar's state
        // is set explicitly.
        brightnessBar.setEnabled(brightness > 0);
        repeatBox = view.findViewById(R.id.light_event_repeat);
        repeatBox.setChecked(args.getBoolean(EXTRA_REPEAT));

        view.findViewById(R.id.light_event_save).setOnClickListener(v -> save());
        view.findViewById(R.id.light_event_cancel).setOnClickListener(v -> cancel());
        return view;
    }

    /**
     * An event without a day would never run, so it is not saved.
     */
    public final void save() {
        // Copies the boxes and notes whether at least one day is checked.
        boolean[] days = new boolean[7];
        boolean anyDay = false;
        for (int day = 0; day < 7; day++) {
            days[day] = dayBoxes[day].isChecked();
            anyDay |= days[day];
        }
        if (!anyDay) {
            Toast.makeText(requireContext(), R.string.schedule_event_no_day, Toast.LENGTH_LONG).show();
            return;
        }
        // Looked up by tag in the same manager that holds this editor; without it there is no
        // model to change, so the edit ends as a cancel.
        ScheduleFragment schedule = (ScheduleFragment) getParentFragmentManager()
                .findFragmentByTag(LightConstants.AREA_LIGHT_SCHEDULE_FRAGMENT);
        if (schedule == null) {
            cancel();
            return;
        }
        // Back to minutes after midnight, e.g. 17:45 gives 1065.
        int start = startPicker.getHour() * 60 + startPicker.getMinute();
        int end = endPicker.getHour() * 60 + endPicker.getMinute();
        boolean on = onSwitch.isChecked();
        ScheduleModel model = schedule.scheduleModel;
        // A new event never touches the model's current event.
        ScheduleModel.ScheduleEvent event = requireArguments().getBoolean(EXTRA_NEW) ? null : model.getCurrentEvent();
        if (event == null) {
            // addEvent takes hour and minute (1065 gives 17 and 45) plus the bar's brightness and
            // on flag; the end time is set on the returned event afterwards.
            model.addEvent(start / 60, start % 60, days, on, brightnessBar.getProgress(), repeatBox.isChecked()).endTime = end;
        } else {
            // An off event is stored with brightness 0, otherwise with the bar's value.
            event.set(start, end, days, on ? brightnessBar.getProgress() : 0, repeatBox.isChecked());
        }
        if (callback != null) {
            callback.onFinished();
        }
        // Sends the whole schedule with the period from the arguments, WEEK_SECONDS for a new
        // event.
        schedule.sendOperationAndShowDialog(model.getSchedule(), requireArguments().getInt(EXTRA_MODE));
    }

    public final void cancel() {
        if (callback != null) {
            callback.onCanceled();
        }
        getParentFragmentManager().popBackStack();
    }
}
