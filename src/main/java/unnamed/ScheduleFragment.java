package unnamed;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import javax.inject.Inject;

/**
 * {@link Fragment} for the Light's Schedule Events
 */
public class ScheduleFragment extends ToolControlFragment implements HomeActivity.OnNavigateUpListener {

    /** Class TAG */
    public final String TAG = "TC-ScheduleFragment";

    /** The list showing the schedule events */
    public SwipeMenuListView scheduleList;

    /** Adapter fore the ListView */
    public ScheduleAdapter adapter;

    /** The {@link com.telsatix.toolconnect.home.HomeActivity} hosting this fragment */
    public FragmentActivity homeActivity;

    /** Service for connecting to Bluetooth */
    @Inject
    public ServiceConnector serviceConnector5;

    /** The Buttons */
    public View addButton, saveButton;

    /** The Progress Dialog for the Schedule Initialization */
    public MaterialDialog loadingDialog;

    /** The data regarding the schedule */
    public ScheduleModel scheduleModel = new ScheduleModel();
    /**
     * False while a read is outstanding or returned nothing.
     */
    public boolean scheduleReadable = true;
    public CountDownTimer refreshTimer;
    /**
     * Both are set together whenever the schedule is changed locally.
     */
    public boolean pendingSave = false, pendingUpload = false;

    /**
     * The {@link TextView} shown when the ListView is empty.
     */
    public TextView emptyText;

    /**
     * Receives the schedule read from the light
     */
    private class ScheduleReadCallback implements ServiceCallback<LightVariables> {
        @Override
        public void onSuccess(LightVariables v) {
            // Cancel first so the timeout cannot later show a read failure over a schedule that
            // arrived in time.
            refreshTimer.cancel();

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // An empty payload leaves the list untouched, and scheduleReadable stays false as set
            // by startCountdown.
            if (v.getLightSchedule().length > 0) {
                updateSchedule(v.getLightSchedule());

                scheduleReadable = true;
            }

        }

        @Override
        public void onFailure() {
            refreshTimer.cancel();

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // A read failure shows the message and then leaves this screen, the same as the back path.
            showMessageDialog(getString(R.string.failed_to_read_title), getString(R.string.failed_to_read_text));

            // notify activity
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * The {@link android.app.Activity} will notify the fragment about back presses
     */
    private class ActivityListener implements HomeCallback {
        @Override
        public void handleBack() {
            onBackPressed();
        }

        public boolean onBackPressed() {
            // Returning true consumes the back press while edits are unsaved. False lets the
            // activity handle it.
            if (pendingSave) {
                showSavePrompt();

                return true;
            }

            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            return false;
        }
    }

    private class ScheduleMenuCreator implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu) {
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(getActivity());
            // The edit item is added first, which makes it index 0 in MenuItemClickListener.
            editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.blue)));
            editItem.setWidth(dpToPx(62));
            editItem.setIcon(R.drawable.ic_edit);
            menu.addMenuItem(editItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            // Literal ARGB colour with full alpha, unlike the edit item which uses a colour
            // resource.
            deleteItem.setBackground(new ColorDrawable(0xFFDC2C2C));
            deleteItem.setWidth(dpToPx(62));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    }

    private class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (pendingSave) {
                showSavePrompt();
            } else if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    private class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Create new event
            showLightEventDialog(null, 604800);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Open the selected event
            showLightEventDialog(scheduleModel.getEvent(position), 604800);
        }
    }

    private class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is edit and 1 is delete, matching the order ScheduleMenuCreator adds the
            // items.
            switch (index) {
                case 0:
                    // Edit event
                    showLightEventDialog(scheduleModel.getEvent(position), 604800);

                    break;
                case 1:
                    // Delete event
                    deleteEvent(position);

                    break;
            }

            // Returning false lets the swipe menu close after either action.
            return false;
        }
    }

    /**
     * Countdown for read attempts
     */
    private class LightReadTimer extends CountDownTimer {
        public LightReadTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long l) {
            // nothing to do until the read times out
        }

        @Override
        public void onFinish() {
            // If don't get response for 25 sec, sync timed out
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The timeout shows the same message as a read failure, so the two cases look alike to
            // the user.
            showMessageDialog(getString(R.string.failed_to_read_title), getString(R.string.failed_to_read_text));
        }
    }

    /**
     * Callback for receiving results from editing a light event
     */
    private class LightEventCallback implements LightEventFragment.Callback {
        @Override
        public void onFinished() {
            // Any finished edit marks the schedule as changed. onCanceled leaves the flags
            // untouched.
            pendingSave = true;
            pendingUpload = true;
            adapter.notifyDataSetChanged();

            // The empty text is only hidden here, never shown, because finishing an edit cannot
            // reduce the event count.
            if (scheduleModel.getEventCount() > 0) {
                emptyText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCanceled() {
        }
    }

    /**
     * Callback for saving data on the Light
     */
    private class LightOperationCallback implements ServiceCallback<LightVariables> {
        private MaterialDialog progressDialog;

        public LightOperationCallback(MaterialDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void onSuccess(LightVariables result) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only a successful write clears pendingSave. After a failure, back and save still
            // prompt again.
            pendingSave = false;
        }

        @Override
        public void onFailure() {
            // The error is shown before the progress dialog is dismissed.
            showMessageDialog(getString(R.string.write_error_title), getString(R.string.write_error_text));

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Creates a new instance of this fragment with a macAddress passed in.
     *
     * @param macAddress The macAddress of the current device.
     */
    public static ScheduleFragment newInstance(String macAddress) {
        ScheduleFragment fragment = new ScheduleFragment();

        // The MAC address travels in the arguments bundle.
        Bundle args = new Bundle();
        ToolControlFragment.putMacAddressExtra(args, macAddress);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Helper method for converting dp to px
     */
    public int dpToPx(int dp) {
        // The result is truncated to int, e.g. 62 dp at density 2.0 gives 124 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, requireContext().getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_view, container, false);

        emptyText = v.findViewById(R.id.empty);
        inflateRootView(inflater, container);

        // Find the views
        scheduleList = (SwipeMenuListView) v.findViewById(R.id.scheduleList);

        // Setup swipe functionality
        scheduleList.setMenuCreator(createMenuCreator());
        // Menus open only on a left swipe.
        scheduleList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // Setup save button
        saveButton = v.findViewById(R.id.buttonReset);
        saveButton.setBackgroundColor(getResources().getColor(R.color.bg_orange));

        TextView resetText = (TextView) saveButton.findViewById(R.id.text);
        resetText.setText(getString(R.string.button_save));
        resetText.setTextColor(getResources().getColor(R.color.white));

        ImageView resetIcon = (ImageView) saveButton.findViewById(R.id.icon);
        // The shared button layout includes an icon, which is cleared here so the save button
        // shows text only.
        resetIcon.setImageDrawable(null);

        // Setup add button
        addButton = v.findViewById(R.id.buttonAdd);
        addButton.setBackgroundColor(getResources().getColor(R.color.add_button_background));

        TextView addText = (TextView) addButton.findViewById(R.id.text);
        addText.setText(getString(R.string.add));

        adapter = new ScheduleAdapter(this.scheduleModel, getActivity());
        scheduleList.setAdapter(adapter);

        // Clicking an item opens the event
        scheduleList.setOnItemClickListener(new ItemClickListener());

        // Adjust Adapter callbacks
        scheduleList.setOnMenuItemClickListener(new MenuItemClickListener());

        // Set the appropriate click listeners
        setClickListeners();

        trackScreenView(getActivity(), "schedule_events");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the activity so ua can clear the back handler on the same object it was set on.
        homeActivity = getActivity();
        ((HomeActivity) homeActivity).setBackHandler(new ActivityListener());
        ((HomeActivity) getActivity()).setBackListener(this);
    }

    @Override
    public void onPause() {
        // Clears both listeners so the activity stops routing back and up presses to this fragment
        // once it is gone.
        super.onPause();

        if (homeActivity != null) {
            ((HomeActivity) homeActivity).setBackHandler(null);
        }

        ((HomeActivity) getActivity()).setBackListener(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // inject the dependencies
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);

        // Injection must come before initSchedule, which calls serviceConnector5 straight away.
        super.onCreate(savedInstanceState);

        initSchedule();
    }

    /**
     * Asks the user whether the pending changes should be saved.
     */
    public final void showSavePrompt() {
        // Without internet no prompt is shown at all.
        if (hasInternet()) {
            String text = getString(R.string.cancel);

            ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.changes_not_saved), getString(R.string.save_changes), getString(R.string.save),
                    text, getResources().getColor(R.color.blue), Color.BLACK);

            android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

            Fragment prev = getActivity().getFragmentManager().findFragmentByTag("LIGHT_LIVE_CONFIG");
            // The transaction is committed only when a previous fragment was found to remove.
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }

            // Choosing save writes the whole schedule to the light, repeating weekly.
            dialog.setPositiveListener(v -> {
                dialog.dismiss();
                sendOperationAndShowDialog(scheduleModel.getSchedule(), 604800);
            });

            dialog.setNegativeListener(v -> {
                dialog.dismiss();
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            });

            dialog.show(getActivity().getFragmentManager(), "SAVE_PROMT");
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Sets the appropriate click listeners
     */
    public final void setClickListeners() {
        addButton.setOnClickListener(new AddClickListener());

        saveButton.setOnClickListener(new ResetClickListener());
    }

    /**
     * Setups the default connected state
     */
    public final void initSchedule() {
        // The dialog is built before the read starts so both the read callback and the timer can
        // dismiss it.
        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(getActivity());
        builder1.title(getString(R.string.loading_offline_mode));
        builder1.content(getString(R.string.pleaseWait));
        builder1.progress(true, 0);
        builder1.cancelable(false);
        loadingDialog = builder1.show();

        // Read the schedule
        serviceConnector5.readScheduleLight(getDeviceInfo().getMacAddress(), LightVariables.listener(new ScheduleReadCallback()));

        // Start countdown
        startCountdown();
    }

    /***
     * Shows the Menu creator for the {@link SwipeMenuListView}
     * @return A {@link SwipeMenuCreator} displaying the Edit and Delete buttons.
     */
    public final SwipeMenuCreator createMenuCreator() {
        return new ScheduleMenuCreator();
    }

    /**
     * Starts the timer for the reading
     */
    public final void startCountdown() {
        // Cancel any running timer so only one timeout can ever fire.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        // Stays false until a read returns a non-empty schedule.
        scheduleReadable = false;

        // 5000 * 5 = 25000 ms total and 1200 * 5 = 6000 ms per tick, so onTick runs a few times
        // and only onFinish acts, after 25 seconds.
        refreshTimer = new LightReadTimer(5000 * 5, 1200 * 5);
        refreshTimer.start();
    }

    public void updateSchedule(byte[] payload) {
        if (payload.length > 0 && adapter != null) {
            scheduleModel.setSchedule(payload);
            adapter.notifyDataSetChanged();
        } else if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }

        // When the model still has no events, one default event is added, so the list never stays
        // empty after an update. The empty text is hidden in that branch as well.
        if (scheduleModel.getEventCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            boolean[] days = {true, true, true, true, true, true, true};
            scheduleModel.addEvent(8, 0, days, true, 100, true);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Removes a specific schedule event
     *
     * @param position - The position of the schedule event
     */
    public final void deleteEvent(int position) {
        // Removing an event still marked new needs no save, so the pending flags are set only for
        // events that came from the light.
        if (!scheduleModel.getEvent(position).isNew()) {
            pendingSave = true;
            pendingUpload = true;
        }

        scheduleModel.removeEvent(position);
        adapter.notifyDataSetChanged();

        if (scheduleModel.getEventCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNavigateUp() {
        showHelpScreen(3, (HomeActivity) getActivity());
    }

    /**
     * Prepares and sends the operation to the Light
     */
    public final void sendOperationAndShowDialog(byte[] operation, int PROGRESS_MESSAGE) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.writingChanges));
        builder.content(getString(R.string.writingChangesMessage));
        builder.progress(true, 0);
        builder.cancelable(false);
        MaterialDialog progressDialog = builder.show();

        serviceConnector5.executeLightOperation(getDeviceInfo().getMacAddress(), operation, PROGRESS_MESSAGE,
                0, LightVariables.listener(new LightOperationCallback(progressDialog)));
    }

    /**
     * Shows the editor for a schedule event
     *
     * @param event The schedule event to edit, or null for a new one.
     */
    public final void showLightEventDialog(ScheduleModel.ScheduleEvent event, int mode) {
        LightEventFragment fragment;
        // A null event opens an empty editor; otherwise the editor is prefilled with the event's
        // times, days, brightness and repeat.
        if (event != null) {
            fragment = LightEventFragment.newInstance(mode, event.getStartTime(), event.getEndTime(), event.getDays(), event.getBrightness(), event.getRepeat());
        } else {
            fragment = LightEventFragment.newEmptyInstance();
        }

        // The callback is attached before the transaction so finishing the editor reaches this
        // fragment.
        fragment.setCallback(new LightEventCallback());

        androidx.fragment.app.Fragment prev = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment, "createLightEvent").hide(prev)
                .addToBackStack("LIGHT_LIVE_CONFIG").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Displays a message dialog
     */
    public final void showMessageDialog(String title, String message) {
        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(getActivity());
        builder1.title(title);
        builder1.content(message);
        builder1.positiveText(getString(R.string.ok));

        builder1.show();
    }
}
