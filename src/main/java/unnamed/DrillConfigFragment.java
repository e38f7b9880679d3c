/*
 * A screen that edits a Bluetooth drill's stored configuration tables: speed, LED brightness, LED
 * off delay, and, depending on the model, either a precision delay or a bind-up switch. When the
 * connect dialog succeeds, the tool is put into configuration mode and the current on-screen
 * values are pushed to it. The tool's tables later arrive in onConfigDataReceived and are parsed
 * into ConfigUtil objects. The table radio group picks which table fills the panels, and the tab
 * radio group swaps panels in one frame. Each edit posts a payload built from every control, and
 * editingConfig makes table switches and Back ask whether to save the mode byte. exitPending makes
 * sure the exit-config command is sent when the screen stops.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.inject.Inject;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Passes itself to ConnectDialog.create in connectTool() as the ConnectListener. Almost all state
 * is in public fields shared between the view listeners, the BLE callbacks and the inner timers,
 * so they all run on the main thread's callbacks and read each other's flags.
 */
public class DrillConfigFragment extends ToolControlFragment implements ConnectDialog.ConnectListener {

    /**
     * Length of the PendingTimer started by startSaveTimer right after a successful connection.
     */
    private static final int MAX_SAVE_TIMEOUT_MS = 30000;
    /**
     * Delay before SaveDoneTimer pushes the on-screen values once the tool's tables have been
     * loaded.
     */
    private static final int DELAY_BEFORE_LOAD_MS = 800;
    /**
     * Length of saveTimeout; if a write is still unacknowledged when it runs out, the progress
     * dialog is dismissed.
     */
    private static final int CONFIG_SAVE_TIMEOUT_MS = 8000;
    /**
     * Both the length and the tick interval of each ReadPollTimer started by restartReadTimer.
     */
    private static final int POLL_INTERVAL_MS = 500;

    public ConnectDialog connectDialog;

    //Tabs and Containers
    public HorizontalScrollView tabScroll;
    public FrameLayout contentFrame;

    //Config Data Values
    public ToggleSwitch bindUpToggle;
    /**
     * All four bars report a step index, not a physical value; ConfigUtil converts indices into
     * bytes in buildConfigPayload. precisionSeekBar is created only for Impact PTI models, so it
     * stays null on every other model.
     */
    public DiscreteSeekBar brightnessSeekBar, ledDelaySeekBar, speedSeekBar, precisionSeekBar;
    /**
     * Created only for Impact PTI models; bindUpToggle is created only for 3-gear drills, so at
     * most one of the two is non-null.
     */
    public ToggleSwitch precisionToggle;

    //Tab Headers
    public TextView brightnessLabel;
    public TextView ledDelayLabel;
    public TextView ledValueLabel;
    public TextView precisionLabel;

    //Tabs Control Buttons
    public Button saveButton;
    public Button resetButton;
    public RelativeLayout resetRow;

    /**
     * -1 means "use the table's stored brightness"; any other value takes priority in
     * applyBrightness. clearFlags and resetToDefaults set it back to -1.
     */
    public int brightnessOverride = -1;

    public View brightnessPanel;
    public View precisionPanel;
    public View ledDelayPanel;
    public View toolSpeedPanel;
    public View bindUpPanel;

    /**
     * Set only around tableGroup.clearCheck() in GearStepTimer, so clearing the selection does not
     * run the table listener.
     */
    public boolean suppressListener = false;
    /**
     * While true, the table listener returns early and sendConfigData posts nothing. The save
     * prompt's Yes button sets it and the save-failure path clears it.
     */
    public boolean ignoreChanges = false;


    /**
     * Kept as a constant, but no code in this class reads it.
     */
    public final int defaultSelection = 0;

    /**
     * Mode ids passed to applyLedDelayMode and SeekBarValueProvider; secondsModeId is also the
     * fallback when a table has no LED delay.
     */
    public int minutesModeId = 1;
    public int secondsModeId = 0;

    public ProgressDialog updatingDialog;

    public final String logTag = "TC-LiveConfig";

    public final int maxRetries = 10;

    @Inject
    public ServiceConnector serviceConnector4;

    //Modes
    public boolean configBusy = false;
    /**
     * Set as soon as a value is posted with isModeUpdate false. While it is set, a table change or
     * Back shows the save prompt instead of switching tables or leaving.
     */
    public boolean editingConfig = false;
    /**
     * Set when the user flips the bind-up switch; like editingConfig, it sends table changes
     * through the save prompt.
     */
    public boolean bindUpMode = false;

    /**
     * Same -1 convention as brightnessOverride, used by applyLedDelay and applyPrecisionState
     * respectively.
     */
    public int ledDelayOverride = -1;
    public int precisionOverride = -1;

    public TextView gearOneLabel;
    public TextView gearOneValue, gearTwoValue, gearThreeValue;

    /**
     * Both follow the toggles' checked state; while either is true, applySpeed refuses speed
     * changes and shows an explanation instead.
     */
    public boolean bindUpActive = false;
    public boolean precisionActive = false;
    /**
     * userTouched separates user flips from programmatic setChecked calls. precisionChanged and
     * precisionChecked keep the user's choice so that reapplying a table does not overwrite it,
     * and both toggles share them.
     */
    public boolean userTouched = false;
    public boolean precisionChanged = false;
    public boolean precisionChecked = false;

    /**
     * Table number of the table last loaded through the table listener; saveMode sends it as one
     * byte when called with -1.
     */
    public int savedMode = -1;
    /**
     * Holds a radio button view id, not a 0–3 index, so it can be passed back to onTableSelected.
     */
    public int selectedTable = -1;

    /**
     * Text of the toast shown after a successful save; the reset and undo actions change it before
     * saving.
     */
    public String statusText = "";
    public FragmentActivity hostActivity;
    public long lastChangeTime = System.currentTimeMillis();
    /**
     * Marked false, with lastChangeTime refreshed, after each acknowledged post and after a tab or
     * table change once saveCount is above zero.
     */
    public boolean changesSaved = true;
    /**
     * Armed by a successful connection; onStop and exitConfigMode clear it, so the exit command is
     * sent at most once per arming.
     */
    public boolean exitPending = false;
    /**
     * Increased once per onConfigDataReceived; a value above zero means the first load has
     * finished, and table taps after that post the new table immediately.
     */
    public int saveCount = 0;
    public int toolModel;
    public RadioGroup tabGroup;
    public RadioGroup ledModeGroup;
    public RadioGroup tableGroup;
    public View gearOneRow;
    public View gearTwoRow;
    public View gearThreeRow;

    /**
     * One ConfigUtil per table slot, filled by table number (1–3, anything else goes to the
     * default slot). currentTableData refers to whichever one the panels show.
     */
    public ConfigUtil defaultTableData, tableOneData,
            tableTwoData, tableThreeData, currentTableData;

    public MessageDialog ackDialog;

    /**
     * readTimer is a ReadPollTimer, pendingTimer a PendingTimer, and loadTimer the SaveDoneTimer
     * started after loading; restartReadTimer and startSaveTimer cancel the earlier instance
     * before replacing it.
     */
    public CountDownTimer readTimer;
    public CountDownTimer pendingTimer;
    private CountDownTimer loadTimer;

    /**
     * One instance created in onCreate and reused: each post starts it and each post
     * acknowledgement cancels it.
     */
    public SaveTimeoutTimer saveTimeout;

    /**
     * Set by showSavePrompt when it is opened from Back. Afterwards both a successful save and a
     * No answer pop the back stack instead of staying on the screen.
     */
    public boolean exitAfterSave;

    public DrillConfigFragment() {

    }

    /**
     * The tool address is stored in the argument bundle through ToolControlFragment, and
     * getMacAddress() reads it back for each BLE call.
     */
    public static DrillConfigFragment newInstance(String address) {
        DrillConfigFragment fragment = new DrillConfigFragment();

        Bundle args = new Bundle();
        ToolControlFragment.putMacAddressExtra(args, address);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate runs.
        ToolConnectApplication.getServiceClient(requireContext()).register(this);
        super.onCreate(savedInstanceState);

        // Shared progress dialog shown while a write is in flight and dismissed by the write
        // callback, by the save dialog, or by saveTimeout.
        updatingDialog = new ProgressDialog(requireContext(), R.style.ProgressDialogTheme);
        updatingDialog.setIndeterminate(true);
        updatingDialog.setMessage("Updating...");
        // getWindow() is expected to exist here, so the background can be set before the dialog is
        // first shown; a null window throws.
        Objects.requireNonNull(updatingDialog.getWindow()).setBackgroundDrawableResource(R.drawable.transparent_grey);

        setHasOptionsMenu(false);

        // Ticks every second, but only onFinish does anything, after eight seconds.
        saveTimeout = new SaveTimeoutTimer(CONFIG_SAVE_TIMEOUT_MS, 1000);
        Analytics.trackScreen(getResources().getString(R.string.drill_tile_name)+" Configuration");
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root layout for the tab bar, table bar, buttons and content frame; the option panels
        // below are inflated on their own and swapped into contentFrame.
        View config_view = inflater.inflate(R.layout.fragment_drill_config, container, false);

        // Throws if no device is bound to this fragment. Every later model check uses this value.
        toolModel = Objects.requireNonNull(getDevice()).getToolModel();

        //Common Main Layout
        inflateRootView(inflater, container);

        //Control Buttons
        saveButton = config_view.findViewById(R.id.save_config);
        resetRow = config_view.findViewById(R.id.reset_row);
        statusText = getString(R.string.label_save);
        resetButton = config_view.findViewById(R.id.reset_config);

        //Tool Details text
        TextView toolNameTxt = config_view.findViewById(R.id.tool_name_txt);
        toolNameTxt.setText(getDevice().getName());
        TextView toolModelTxt = config_view.findViewById(R.id.model_number_txt);
        toolModelTxt.setText(getDevice().getModelNumber());

        //Tool Speed Panel Components
        toolSpeedPanel = inflater.inflate(R.layout.panel_drill_speed_config, null);
        View seekbarContainer = toolSpeedPanel.findViewById(R.id.seekbar_container);
        gearOneRow = toolSpeedPanel.findViewById(R.id.gear_1_row);
        gearTwoRow = toolSpeedPanel.findViewById(R.id.gear_2_row);
        gearThreeRow = toolSpeedPanel.findViewById(R.id.gear_3_row);
        speedSeekBar = seekbarContainer.findViewById(R.id.tool_speed_seek_bar);
        tabScroll = config_view.findViewById(R.id.tab_scrollview);
        gearOneValue = gearOneRow.findViewById(R.id.gear_value_txt);
        gearOneLabel = gearOneRow.findViewById(R.id.gear_label_txt);
        // Impact PTI models use a different label for the first gear; all other models number it
        // as gear 1.
        if (BLEParameters.isImpactPTI(getDevice().getToolModel())){
            gearOneLabel.setText(getString(R.string.gear_1_auto_txt));
        } else
            gearOneLabel.setText(getString(R.string.gear_1, 1));

        gearTwoValue = gearTwoRow.findViewById(R.id.gear_value_txt);
        TextView gearTwoLabel = gearTwoRow.findViewById(R.id.gear_label_txt);
        gearTwoLabel.setText(getString(R.string.gear_1, 2));
        gearThreeValue = gearThreeRow.findViewById(R.id.gear_value_txt);
        TextView gearThreeLabel = gearThreeRow.findViewById(R.id.gear_label_txt);
        gearThreeLabel.setText(getString(R.string.gear_1, 3));

        // The speed bar's range and its displayed number depend on the gear count. 3-gear, 2-gear
        // and other models each take the length of a different ConfigUtil table as the maximum and
        // have their own transformer.
        if (BLEParameters.is3GearDrill(toolModel)) {
            speedSeekBar.setMin(0);
            speedSeekBar.setMax(ConfigUtil.modeSpeedTableLength(toolModel));
            DiscreteSeekBar.NumericTransformer speedTransformer = new SpeedTransformer3Gear(this);
            speedSeekBar.setNumericTransformer(speedTransformer);
        } else if (BLEParameters.is2GearDrill(toolModel)) {
            speedSeekBar.setMin(0);
            speedSeekBar.setMax(ConfigUtil.modeTableLength(toolModel));
            DiscreteSeekBar.NumericTransformer speedTransformer = new SpeedTransformer2Gear(this);
            speedSeekBar.setNumericTransformer(speedTransformer);
        } else {
            speedSeekBar.setMin(0);
            speedSeekBar.setMax(ConfigUtil.speedTableLength(toolModel));
            DiscreteSeekBar.NumericTransformer speedTransformer = new SpeedTransformerOther(this);
            speedSeekBar.setNumericTransformer(speedTransformer);
        }

        // SpeedProgressListener gets this fragment, so user drags can reach applySpeed and the
        // shared flags.
        DiscreteSeekBar.OnProgressChangeListener speedChangeListner = new SpeedProgressListener(this);
        speedSeekBar.setOnProgressChangeListener(speedChangeListner);

        //LED Brightness Panel & Components
        brightnessPanel = inflater.inflate(R.layout.panel_brightness_config, null);
        brightnessSeekBar = brightnessPanel.findViewById(R.id.tool_speed_seek_bar);
        brightnessLabel = brightnessPanel.findViewById(R.id.value_txt);
        brightnessLabel.setText(R.string.percent);

        TextView brightnessTitle = brightnessPanel.findViewById(R.id.unit_txt);
        brightnessTitle.setText(R.string.brightness);
        // With view state saving off, a recreated view does not restore an old position over the
        // one applied from the table data.
        brightnessSeekBar.setSaveEnabled(false);
        // Ten steps; buildConfigPayload multiplies the step by 10, so step 7 is sent as 70.
        brightnessSeekBar.setMax(10);
        DiscreteSeekBar.NumericTransformer brightnessTransformer = new BrightnessTransformer(this);
        brightnessSeekBar.setNumericTransformer(brightnessTransformer);

        //LED DELAY Panel & Components
        ledDelayPanel = inflater.inflate(R.layout.panel_led_delay_config, null);
        ledDelaySeekBar = ledDelayPanel.findViewById(R.id.tool_speed_seek_bar);
        ledModeGroup = ledDelayPanel.findViewById(R.id.driveval_radio_group);
        ledDelayLabel = ledDelayPanel.findViewById(R.id.value_txt);
        ledValueLabel = ledDelayPanel.findViewById(R.id.unit_txt);
        ledDelaySeekBar.setMin(0);
        // State saving is off for the same reason as on the brightness bar; the range is set later
        // by applyLedDelayMode, which depends on the chosen unit.
        ledDelaySeekBar.setSaveEnabled(false);


        // Switching units changes the bar's range and transformer and then moves the bar to the
        // first entry of the table that labels the new unit's maximum. For example, choosing
        // minutes takes the label from getSpeedPercentTable() and resetLedSeconds moves the bar to
        // that table's first entry.
        ledModeGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.drill_minutes_button:
                    applyLedDelayMode(minutesModeId);
                    resetLedSeconds();
                    break;
                case R.id.drill_seconds_button:
                    AndroidLog.d("DrillConfig","tool_speed_conf");
                    applyLedDelayMode(secondsModeId);
                    resetLedMinutes();
                    break;
            }
        });

        tabGroup = config_view.findViewById(R.id.option_radio_group);
        contentFrame = config_view.findViewById(R.id.content_tabs);
        tableGroup = config_view.findViewById(R.id.button_bar_radio_group);

        // Hides tabs by model: Impact PTI loses bind-up, 2-gear drills lose both, and 3-gear
        // drills lose precision. Other models keep both tabs.
        hidePrecisionViews(tabGroup, toolModel);

        // Must run before the tab listener can be reached, because the precision and bind-up
        // branches add panels created there.
        inflateOptionPanels(inflater);

        // Each tab shows one panel and reloads it from currentTableData. The speed tab skips the
        // reload while editing or before any table is loaded, so unsaved speed edits stay. The
        // precision and bind-up tabs scroll the tab strip to their right edge so they stay in
        // view.
        tabGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (saveCount > 0)
                changesSaved = false;
            lastChangeTime = System.currentTimeMillis();
            switch (id) {
                case R.id.tool_speed_conf:
                    AndroidLog.d("DrillConfig","tool_speed_conf");
                    contentFrame.removeAllViews();
                    contentFrame.addView(toolSpeedPanel);
                    if (!editingConfig && currentTableData != null) {
                        applyTableData(currentTableData);
                    }
                    RadioButton item0 = config_view.findViewById(R.id.tool_speed_conf);
                    tabScroll.scrollTo(item0.getLeft(), item0.getTop());
                    break;
                case R.id.led_brightness_conf:
                    AndroidLog.d("DrillConfig","led_brightness_conf");
                    contentFrame.removeAllViews();
                    contentFrame.addView(brightnessPanel);
                    applyBrightness(currentTableData);
                    break;

                case R.id.led_delay_conf:
                    AndroidLog.d("DrillConfig","led_delay_conf");
                    contentFrame.removeAllViews();
                    contentFrame.addView(ledDelayPanel);
                    applyLedDelay(currentTableData);
                    break;

                case R.id.precision_delay_conf:
                    AndroidLog.d("DrillConfig","precision_delay_conf");
                    contentFrame.removeAllViews();
                    contentFrame.addView(precisionPanel);
                    applyPrecisionState(currentTableData);
                    RadioButton item3 = config_view.findViewById(R.id.precision_delay_conf);
                    tabScroll.scrollTo(item3.getRight(), item3.getTop());
                    break;

                case R.id.bind_up_conf:
                    AndroidLog.d("DrillConfig","bind_up_conf");
                    contentFrame.removeAllViews();
                    contentFrame.addView(bindUpPanel);
                    applyPrecisionToggle(currentTableData);
                    RadioButton item4 = config_view.findViewById(R.id.bind_up_conf);
                    tabScroll.scrollTo(item4.getRight(), item4.getTop());
                    break;
            }
        });

        // Opens the speed tab first. No table is loaded yet, so the speed branch's null check
        // keeps applyTableData from running.
        tabGroup.check(R.id.tool_speed_conf);

        showGearRows(toolModel);

        // Connecting starts at the end of view creation. The table data arrives later through
        // onConfigDataReceived.
        connectTool();

        //Listeners
        bindListeners();


        return config_view;
    }

    /**
     * 3-gear shows three rows, 2-gear shows two, and every other model shows only the first.
     */
    public final void showGearRows(int model) {
        if (BLEParameters.is3GearDrill(model)) {
            gearOneRow.setVisibility(View.VISIBLE);
            gearTwoRow.setVisibility(View.VISIBLE);
            gearThreeRow.setVisibility(View.VISIBLE);
        } else if (BLEParameters.is2GearDrill(model)) {
            gearOneRow.setVisibility(View.VISIBLE);
            gearTwoRow.setVisibility(View.VISIBLE);
            gearThreeRow.setVisibility(View.GONE);
        } else {
            gearOneRow.setVisibility(View.VISIBLE);
            gearTwoRow.setVisibility(View.GONE);
            gearThreeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the button, table and seek-bar listeners once all views exist; onCreateView calls
     * it last.
     */
    public final void bindListeners() {
        // Saves only if an edit is pending (see saveModeIfEditing). The argument here is
        // getSelectedTable's 0–3 index, so the -1 fallback is never used from this button.
        saveButton.setOnClickListener((view) -> {
            statusText = getString(R.string.label_save);
            saveModeIfEditing(getSelectedTable());
        });

        // Undoes unsaved edits (resetToDefaults); the reset row below instead asks before writing
        // the factory payload.
        resetButton.setOnClickListener((view -> resetToDefaults()));

        resetRow.setOnClickListener(view -> showFactoryResetDialog());

        // Central table switch. While an edit or bind-up change is pending, the tap becomes a save
        // prompt. Otherwise pending overrides are dropped, the tapped table's data goes into the
        // panels, savedMode takes its table number, and after the first load the new values are
        // posted at once.
        tableGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (suppressListener)
                return;
            if (ignoreChanges) {
                AndroidLog.d("Table_Chk", " >> Returned ...");
                return;
            }
            if (saveCount > 0)
                changesSaved = false;

            // Stored before any branch, so a later GearStepTimer or a failed save can select this
            // same radio button again.
            selectedTable = id;
            AndroidLog.d("Table_Chk", " >> "+id+"  modeUnsave >> "+savedMode);
            lastChangeTime = System.currentTimeMillis();

            if (editingConfig) {
                handleTableChange(id);
            } else if (bindUpMode) {
                handleTableChange(id);
            } else {
                // The overrides belong to the table being left, so they are cleared before the new
                // table's values are applied.
                clearFlags();
                if (id == R.id.button_bar_config1_conf) {
                    setCurrentTable(tableOneData);
                    savedMode = tableOneData.readTableNumber();
                    // The editingConfig test always passes in this branch; saveCount decides, so
                    // the first selection made by onConfigDataReceived does not post here.
                    if (saveCount > 0 && !editingConfig) {
                        sendConfigData(true);
                    }
                } else if (id == R.id.button_bar_config2_conf) {
                    AndroidLog.d(logTag, "Setting control values for configTableData2");
                    setCurrentTable(tableTwoData);
                    if (saveCount > 0 && !editingConfig) {
                        sendConfigData(true);
                    }
                    if (tableTwoData != null) {
                        savedMode = tableTwoData.readTableNumber();
                    }
                } else if (id == R.id.button_bar_config3_conf) {
                    AndroidLog.d(logTag, "Setting control values for configTableData3");
                    setCurrentTable(tableThreeData);
                    savedMode = tableThreeData.readTableNumber();
                    if (saveCount > 0 && !editingConfig) {
                        sendConfigData(true);
                    }
                } else {
                    setCurrentTable(defaultTableData);
                    savedMode = defaultTableData.readTableNumber();
                }

                // Each check targets a different tab and fires the tab listener, which reloads
                // that panel from the new table. The order goes through precision (PTI only),
                // brightness and LED delay, and ends on the speed tab, so every panel holds the
                // new table's values.
                if (BLEParameters.isImpactPTI(toolModel))
                    tabGroup.check(R.id.precision_delay_conf);
                tabGroup.check(R.id.led_brightness_conf);
                tabGroup.check(R.id.led_delay_conf);
                tabGroup.check(R.id.tool_speed_conf);
            }
        });

        brightnessSeekBar.setOnProgressChangeListener(new BrightnessProgressListener(this));

        ledDelaySeekBar.setOnProgressChangeListener(new LedDelayProgressListener(this));
    }

    /**
     * Plain one-button notice built with MaterialDialog; its window background is set the same way
     * as the progress dialog's.
     */
    public final void showErrorDialog() {
        MaterialDialog.Builder errDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.ata_ttl)
                .content(R.string.ata_body)
                .positiveText(R.string.ok);

        MaterialDialog dialog = errDialog.build();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.transparent_grey);
        dialog.show();
    }

    /**
     * Confirmation before writing the factory payload for the selected table. On Reset,
     * postConfigAndRestart sends it and then restarts polling to read the values back.
     */
    public final void showFactoryResetDialog() {
        ConfirmDialog confirmReset = ConfirmDialog.create(
                getString(R.string.sys_reset_title),
                getString(R.string.sys_reset_body),
                getString(R.string.reset),
                getString(R.string.cancel_txt),
                Color.BLACK,
                Color.BLACK);

        // A leftover dialog with the same tag is removed first, so only one confirmation is ever
        // attached. The transaction is committed only when there was something to remove.
        FragmentTransaction deleteTransaction = getActivity().getFragmentManager().beginTransaction();
        Fragment deleteDial = getActivity().getFragmentManager().findFragmentByTag("FACTORY_RESET");
        if (deleteDial != null) {
            deleteTransaction.remove(deleteDial);
            deleteTransaction.commit();
        }

        confirmReset.setPositiveListener(v -> {
            confirmReset.dismiss();
            postConfigAndRestart();
        });

        confirmReset.setNegativeListener(v -> confirmReset.dismiss());
        // Set before the dialog opens, so a later successful save shows the reset message in its
        // toast.
        statusText = getString(R.string.reset_text);
        confirmReset.show(getActivity().getFragmentManager(), "FACTORY_RESET");
    }

    /**
     * Maps a table number to its radio button: 1–3 go to the numbered tables and any other value
     * goes to the default table. The check fires the table listener, and precision state and
     * toggle are applied directly as well, so they refresh even when the listener returns early.
     */
    public final void selectTable(int mode) {
        AndroidLog.d(logTag, "Changing to Table " + mode);
        // Called before onCreateView has run, the group is still null and the call does nothing.
        if (tableGroup == null)
            return;
        if (mode == 1) {
            tableGroup.check(R.id.button_bar_config1_conf);
            applyPrecisionState(tableOneData);
            applyPrecisionToggle(tableOneData);
        } else if (mode == 2) {
            tableGroup.check(R.id.button_bar_config2_conf);
            applyPrecisionState(tableTwoData);
            applyPrecisionToggle(tableTwoData);
        } else if (mode == 3) {
            tableGroup.check(R.id.button_bar_config3_conf);
            applyPrecisionState(tableThreeData);
            applyPrecisionToggle(tableThreeData);
        } else {
            tableGroup.check(R.id.button_bar_default_conf);
            applyPrecisionState(defaultTableData);
            applyPrecisionToggle(defaultTableData);
        }
    }

    /**
     * A pending LED override wins. Otherwise a non-zero seconds index picks seconds mode, then a
     * non-zero minutes index picks minutes mode, and when both are zero the bar shows seconds at
     * step 0. For example, seconds 0 and minutes 4 select minutes mode at step 4.
     */
    public final void applyLedDelay(ConfigUtil table) {

        if (ledDelayOverride != -1) {
            ledDelaySeekBar.setProgress(ledDelayOverride);
        } else {
            int secVal = table.findDelayIndex();
            int minutesVal = table.findLedDelayIndex();
            AndroidLog.d(logTag, "Setting LED Delay: Sec " + secVal);
            AndroidLog.d(logTag, "Setting LED Delay: Min " + minutesVal);
            if (secVal != 0) {
                applyLedDelayMode(secondsModeId);
                ledModeGroup.check(R.id.drill_seconds_button);
                ledDelaySeekBar.setProgress(table.findDelayIndex());
            } else if (minutesVal != 0) {
                applyLedDelayMode(minutesModeId);
                ledModeGroup.check(R.id.drill_minutes_button);
                ledDelaySeekBar.setProgress(table.findLedDelayIndex());
            } else {
                applyLedDelayMode(secondsModeId);
                ledModeGroup.check(R.id.drill_seconds_button);
                ledDelaySeekBar.setProgress(0);
            }
        }
    }

    /**
     * The stored percentage is used directly as a bar step, while buildConfigPayload multiplies
     * the step by 10 when sending.
     */
    public final void applyBrightness(ConfigUtil table) {
        if (brightnessOverride != -1) {
            AndroidLog.d(logTag, "Setting Brightness Percentage: " + table.readBrightnessPercent());
            brightnessSeekBar.setProgress(brightnessOverride);
        } else {
            int brightnessPercent = table.readBrightnessPercent();
            AndroidLog.d(logTag, "Setting Brightness Percentage: " + brightnessPercent);
            brightnessSeekBar.setProgress(brightnessPercent);
        }
    }

    /**
     * Works on any view that contains the two tab buttons; onCreateView passes the tab group.
     */
    public final void hidePrecisionViews(View view, int deviceType) {
        if (BLEParameters.isImpactPTI(deviceType)) {
            view.findViewById(R.id.bind_up_conf).setVisibility(View.GONE);
        } else if (BLEParameters.is2GearDrill(deviceType)) {
            view.findViewById(R.id.precision_delay_conf).setVisibility(View.GONE);
            view.findViewById(R.id.bind_up_conf).setVisibility(View.GONE);
        } else if (BLEParameters.is3GearDrill(deviceType)) {
            view.findViewById(R.id.precision_delay_conf).setVisibility(View.GONE);
        }
    }

    /**
     * A null table is ignored and the current one is kept. The views are refreshed before
     * currentTableData points at the new table.
     */
    public final void setCurrentTable(ConfigUtil configData) {
        if (configData == null)
            return;
        applyTableData(configData);
        currentTableData = configData;
    }

    /**
     * Confirming reapplies currentTableData, so a control the user moved against a blocking mode
     * goes back to the stored value. The isAdded check avoids touching views after the screen has
     * gone.
     */
    public final void showAckDialog(String title, String msg) {
        ackDialog = MessageDialog.create(title, msg);
        ackDialog.setPositiveListener(v -> {
            if (isAdded()) {
                ackDialog.dismiss();

                setCurrentTable(currentTableData);
            }

        });
        ackDialog.show(getParentFragmentManager(), "ACK");
    }

    /**
     * The prompt's No answer uses this id to decide which table to show; Yes saves the table
     * recorded in savedMode.
     */
    public final void handleTableChange(int ID) {

        showSavePrompt(ID, false);

    }

    /**
     * With no connection or a detached fragment, Back does nothing while an edit is pending.
     */
    public final void retrySaveIfConnected() {
        if (hasInternet() && isAdded())
            showSavePrompt(getSelectedTable(), true);
    }

    /**
     * The Back handler is installed on each resume. With an edit pending, Back becomes a save
     * prompt that leaves the screen afterwards; otherwise it pops the back stack if the state
     * allows it.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Return Key on Tool Config
        hostActivity = getActivity();
        ((HomeActivity) hostActivity).setBackHandler(() -> {
            if (editingConfig)
                retrySaveIfConnected();
            else if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                AndroidLog.d(logTag,"Save Success!! > 4");
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Both timers can still fire after the view is gone, so they are cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingTimer != null)
            pendingTimer.cancel();
        if (loadTimer != null)
            loadTimer.cancel();
        connectDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume(), which installs the handler.
        if (hostActivity != null)
            ((HomeActivity) hostActivity).setBackHandler(null);
    }

    /**
     * Sends the exit-config command if a connection armed it and exitConfigMode did not already
     * send it.
     */
    @Override
    public void onStop() {
        super.onStop();
        AndroidLog.d("BluetoothLeService", " >>>>>Exiting Config  >>>>  3 ");
        if (exitPending) {
            exitPending = false;
            AndroidLog.d("BluetoothLeService", " >>>>>Exiting Config  >>>>  3 Proceed >>>>");
            serviceConnector4.exitConfigMode(getMacAddress(), new ExitConfigOnCloseCallback(this));
        }
    }

    /**
     * Same parsing as storeTableData, but if the table matches the selected table's number (0 for
     * default) it also becomes currentTableData. The views are not refreshed here; the next panel
     * switch or reapply shows it.
     */
    public final void storeTableFromBytes(byte[] bytes) {
        if(bytes == null)
            return;

        ConfigUtil table = new ConfigUtil(bytes);

        int tableID = table.readTableNumber();
        AndroidLog.d("**NEW>>>>> ", " Table  " + tableID + "  - > " + table.findSpeedIndexWithTable(toolModel, tableID));

        if (tableID == 1) {
            AndroidLog.d("**NEW", " Table  " + tableID + "  - > Mode " + table.honeyBadgerMode());
            tableOneData = table;
        } else if (tableID == 2) {
            AndroidLog.d("**NEW", " Table  " + tableID + "  - > Mode " + table.honeyBadgerMode());
            tableTwoData = table;
        } else if (tableID == 3) {
            AndroidLog.d("**NEW", " Table  " + tableID + "  - > Mode " + table.honeyBadgerMode());
            tableThreeData = table;
        } else {
            AndroidLog.d("**NEW", " Table  " + tableID + "  - > Mode " + table.honeyBadgerMode());
            defaultTableData = table;
        }

        if (getSelectedTable() == tableID) {
            AndroidLog.d(logTag, " >>>>> REFRESHING UI >>>>>");
            currentTableData = table;
        }
    }

    // Update Control Values for the selected table
    public final void applyTableData(ConfigUtil configData) {
        // Returns without touching any view when the screen is not added.
        if (!isAdded())
            return;
        // The speed step is looked up from the table using the model and the table's own number,
        // then turned into gear values and the bar position.
        int index = configData.findSpeedIndexWithTable(toolModel, configData.readTableNumber());
        updateGearValues(toolModel,index);

        // The bind-up toggle state decides whether the speed bar is usable; setting the toggle
        // also fires its listener, which sets bindUpActive.
        if (BLEParameters.is3GearDrill(toolModel)) {

            applyPrecisionToggle(configData);

            setSpeedColors(bindUpActive);

        }

        // An active precision delay takes the speed bar out of use. Because
        // setSeekBarColors(false, …) then moves the bar to its minimum, the bar ends there rather
        // than at the maximum set just before.
        if (BLEParameters.isImpactPTI(toolModel)) {
            applyPrecisionState(configData);

            if (precisionActive) {
                speedSeekBar.setProgress(speedSeekBar.getMax());
                setSeekBarColors(false, speedSeekBar);
            } else {
                setSeekBarColors(true, speedSeekBar);
            }
        }
    }

    /**
     * Used only on 3-gear drills, where the toggle exists. The user's unsaved choice wins over the
     * table's stored auto-off flag.
     */
    public final void applyPrecisionToggle(ConfigUtil configData) {
        if (bindUpToggle == null)
            return;

        if (precisionChanged)
            bindUpToggle.setChecked(precisionChecked);
        else
            bindUpToggle.setChecked(configData.hasAutoOffTime());
    }

    /**
     * Seconds mode gives the bar 13 steps (0–12) and takes the maximum label from the last entry
     * of getPercentTable(). Minutes mode gives 11 steps (0–10) and takes it from the last entry of
     * getSpeedPercentTable().
     */
    @SuppressLint("SetTextI18n")
    public final void applyLedDelayMode(int id) {
        if (id == secondsModeId) {
            ledValueLabel.setText(Integer.valueOf(ConfigUtil.getPercentTable()[ConfigUtil.getPercentTable().length - 1]).toString());
            ledDelaySeekBar.setMin(0);
            ledDelaySeekBar.setMax(12);

            DiscreteSeekBar.NumericTransformer speedTransformer = new SeekBarValueProvider(this,id);
            ledDelaySeekBar.setNumericTransformer(speedTransformer);
        } else {
            ledValueLabel.setText(Integer.valueOf(ConfigUtil.getSpeedPercentTable()[ConfigUtil.getSpeedPercentTable().length - 1]).toString());
            ledDelaySeekBar.setMin(0);
            ledDelaySeekBar.setMax(10);

            DiscreteSeekBar.NumericTransformer speedTransformer = new SeekBarValueProvider(this,id);
            ledDelaySeekBar.setNumericTransformer(speedTransformer);
        }

    }

    /**
     * Path for a user speed change. An active precision delay or bind-up blocks it with an
     * explanation. Otherwise the gear labels and bar move to the index and the full configuration
     * is posted as an edit, which sets editingConfig.
     */
    @SuppressLint("SetTextI18n")
    public final void applySpeed(int deviceType, int index) {

        AndroidLog.d("**PRECISION-D**", "  >> "+precisionActive);
        if (precisionActive) {
            showAckDialog(getString(R.string.err_header_MSG), getString(R.string.pti_mode_status2));
            return;
        }
        if (bindUpActive) {
            showAckDialog(getString(R.string.err_header_MSG), getString(R.string.drill_mode_status));
            return;
        }

        // Each gear row reads a different ConfigUtil table at the same index, so the rows always
        // describe one step.
        if (BLEParameters.is3GearDrill(deviceType)) {
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(deviceType)[index]).toString());
            gearTwoValue.setText(Integer.valueOf(ConfigUtil.modeTable(deviceType)[index]).toString());
            gearThreeValue.setText(Integer.valueOf(ConfigUtil.modeSpeedTable(deviceType)[index]).toString());
            speedSeekBar.setProgress(index);
        } else if (BLEParameters.is2GearDrill(deviceType)) {
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(deviceType)[index]).toString());
            gearTwoValue.setText(Integer.valueOf(ConfigUtil.modeTable(deviceType)[index]).toString());
            speedSeekBar.setProgress(index);
        } else {
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(deviceType)[index]).toString());
            speedSeekBar.setProgress(index);
        }

        reloadConfig();

    }

    /**
     * Display-only version of applySpeed: it moves the controls without the blocking checks and
     * without posting. It also decides whether the reset row shows and locks every control while
     * the default table is selected.
     */
    @SuppressLint("SetTextI18n")
    public final void updateGearValues(int model, int index) {

        if (BLEParameters.is3GearDrill(model)){
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(model)[index]).toString());
            gearTwoValue.setText(Integer.valueOf(ConfigUtil.modeTable(model)[index]).toString());
            gearThreeValue.setText(Integer.valueOf(ConfigUtil.modeSpeedTable(model)[index]).toString());
            speedSeekBar.setProgress(index);
        } else if (BLEParameters.is2GearDrill(model)){
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(model)[index]).toString());
            gearTwoValue.setText(Integer.valueOf(ConfigUtil.modeTable(model)[index]).toString());
            speedSeekBar.setProgress(index);
        } else {
            // On models that are neither 2- nor 3-gear, an active precision delay makes the first
            // gear show the value at the bar's maximum instead of the stored step.
            if (precisionActive) {
                gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(model)[speedSeekBar.getMax()]).toString());
            } else
                gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(model)[index]).toString());

            speedSeekBar.setProgress(index);

            if (BLEParameters.isImpactPTI(getDevice().getToolModel())){
                gearOneLabel.setText(getString(R.string.gear_1_auto_txt));
            } else
                gearOneLabel.setText(getString(R.string.gear_1, 1));
        }

        //Hide Reset option in the current model
        if (BLEParameters.isResetSupported(model) || tableGroup.getCheckedRadioButtonId() == R.id.button_bar_default_conf) {
            resetRow.setVisibility(View.GONE);
        } else {
            resetRow.setVisibility(View.VISIBLE);
        }

        //Default table cannot be edited
        if (tableGroup.getCheckedRadioButtonId() == R.id.button_bar_default_conf) {
            // The default table is read-only: bars, LED unit buttons, toggles and the save button
            // are disabled, and the precision toggle is also switched off.
            speedSeekBar.setEnabled(false);
            brightnessSeekBar.setEnabled(false);
            ledDelaySeekBar.setEnabled(false);
            ledModeGroup.setEnabled(false);

            for (int i = 0; i < ledModeGroup.getChildCount(); i++) {
                ledModeGroup.getChildAt(i).setEnabled(false);
            }

            ledDelayLabel.setEnabled(false);
            ledDelayLabel.setEnabled(false);

            if (bindUpToggle != null) {
                bindUpToggle.setToggleEnabled(false);
            }

            if (precisionToggle != null) {
                precisionToggle.setToggleEnabled(false);
                precisionToggle.setChecked(false);
                precisionSeekBar.setEnabled(false);
            }

            saveButton.setEnabled(false);
        } else {
            speedSeekBar.setEnabled(true);
            brightnessSeekBar.setEnabled(true);
            ledDelaySeekBar.setEnabled(true);

            ledModeGroup.setEnabled(true);
            for (int i = 0; i < ledModeGroup.getChildCount(); i++) {
                ledModeGroup.getChildAt(i).setEnabled(true);
            }

            ledDelayLabel.setEnabled(true);
            ledDelayLabel.setEnabled(true);

            if (bindUpToggle != null) {
                bindUpToggle.setToggleEnabled(true);
            }

            if (precisionToggle != null) {
                precisionToggle.setToggleEnabled(true);
                precisionSeekBar.setEnabled(true);
            }

            saveButton.setEnabled(true);
        }

    }

    /**
     * Expects at least four entries, one per table; null entries are skipped. Table 1 is then
     * shown, and SaveDoneTimer posts the on-screen values after 800 ms. saveCount goes up only
     * after selectTable, so that first selection does not post by itself.
     */
    @Override
    public void onConfigDataReceived(ArrayList<byte[]> result) {

        storeTableData(result.get(0));
        storeTableData(result.get(1));
        storeTableData(result.get(2));
        storeTableData(result.get(3));

        selectTable(1);
        loadTimer = new SaveDoneTimer(DELAY_BEFORE_LOAD_MS,DELAY_BEFORE_LOAD_MS).start();
        saveCount++;
    }

    /**
     * Puts a parsed table into its slot by the table number in the data: 1, 2 or 3, with anything
     * else going to the default slot. A second table with the same number replaces the first.
     */
    public final void storeTableData(byte[] bytes) {

        if(bytes == null)
            return;

        ConfigUtil table = new ConfigUtil(bytes);

        int tableID = table.readTableNumber();
        AndroidLog.d("**NEW", " Table  " + tableID + "  - > " + table.findSpeedIndexWithTable(toolModel, tableID));

        if (tableID == 1) {
            tableOneData = table;
        } else if (tableID == 2) {
            tableTwoData = table;
        } else if (tableID == 3) {
            tableThreeData = table;
        } else {
            defaultTableData = table;
        }

    }

    /**
     * Opens the connection dialog, replacing any dialog fragment tagged "dialog". Failure logs the
     * event, asks the service to restart scanning and leaves the screen. Success arms exitPending,
     * starts the 30-second pending timer, starts the config operation and posts the current
     * values.
     */
    public final void connectTool() {

        connectDialog = ConnectDialog.create(getMacAddress(), this);
        // The transaction is committed even when there was nothing to remove.
        androidx.fragment.app.FragmentTransaction deleteTransaction = getFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            deleteTransaction.remove(prev);
        }
        deleteTransaction.commit();

        connectDialog.setOnFailure(dialog -> {
            // The failure callback may run after the fragment has left its activity; without one,
            // nothing is done.
            if (getActivity() != null) {
                Bundle params = new Bundle();
                params.putBoolean("ble_success", false);
                logEvent("tool_configuration", params);

                serviceConnector4.requestScanStart();
                if (!getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        connectDialog.setOnSuccess(dialog -> {
            Bundle params = new Bundle();
            params.putBoolean("ble_success", true);
            logEvent("tool_configuration", params);

            // Setting exitPending makes onStop() send the exit-config command once when the fragment
            // goes away.
            exitPending = true;
            startSaveTimer(MAX_SAVE_TIMEOUT_MS);
            sendConfigOperation();
            sendConfigData(true);
        });

        connectDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Same dialog replacement as connectTool. Failure clears the service's save-in-progress flag,
     * lets table changes through again and reselects the last tapped table. Success either leaves
     * the screen or clears the edit flags and reads the tables back 800 ms later.
     */
    public final void saveConfigToTool() {
        SaveConfigDialog saveDialog = SaveConfigDialog.newInstance(getMacAddress());
        androidx.fragment.app.FragmentTransaction deleteTransaction = getFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            deleteTransaction.remove(prev);
        }
        deleteTransaction.commit();

        saveDialog.setOnFailListener(dialog -> {
            Bundle params = new Bundle();
            params.putBoolean("ble_success", false);
            logEvent("tool_configuration_save", params);
            serviceConnector4.setConfigSaveInProgress(false);
            AndroidLog.d(logTag, "Save Failed!!");
            ignoreChanges = false;
            onTableSelected(selectedTable);
            updatingDialog.dismiss();
        });

        saveDialog.setOnSuccessListener(dialog -> {
            Bundle params = new Bundle();
            params.putBoolean("ble_success", true);
            logEvent("tool_configuration_save", params);
            AndroidLog.d(logTag, "Save Success!!");
            showToast(statusText);
            if (exitAfterSave) {
                if (!getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            } else {
                editingConfig = false;
                bindUpMode = false;
                // The pause gives the tool time before ReadConfigTimer asks for the saved tables,
                // and the result goes through storeTableFromBytes.
                new ReadConfigTimer(800, 800).start();
            }
            updatingDialog.dismiss();
        });

        saveDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Drops pending overrides and the user's toggle choice, reapplies the stored values of the
     * current table, returns to the saved table and the speed tab, and then posts those values.
     * editingConfig stays set, so Save or Back will still ask to store the mode.
     */
    public final void resetToDefaults() {
        editingConfig = true;
        statusText = getString(R.string.undo_txt);
        brightnessOverride = -1;
        ledDelayOverride = -1;
        precisionChanged = false;
        setCurrentTable(currentTableData);
        applyBrightness(currentTableData);
        applyLedDelay(currentTableData);
        selectTable(savedMode);
        tabGroup.check(R.id.tool_speed_conf);
        sendConfigData(false);
    }

    /**
     * configBusy is cleared in the callback whatever the outcome, so saveTimeout does not act on
     * an operation that already answered.
     */
    public final void sendConfigOperation() {
        configBusy = true;
        serviceConnector4.configOperation(getMacAddress(), BLEParameters.DRILL_CONNECTION_TIMEOUT, (success, data) -> configBusy = false, "toolconnect.ble.action_characteristic_written_timeout");
    }

    /**
     * Turns the checked table button into the index used in payloads and lookups: default is 0,
     * the numbered tables are 1–3, and no selection also gives 0.
     */
    public final int getSelectedTable() {
        int selected;
        int id = tableGroup.getCheckedRadioButtonId();
        if (id == R.id.button_bar_default_conf) {
            selected = 0;
        } else if (id == R.id.button_bar_config1_conf) {
            selected = 1;
        } else if (id == R.id.button_bar_config2_conf) {
            selected = 2;
        } else if (id == R.id.button_bar_config3_conf) {
            selected = 3;
        } else {
            selected = 0;
        }

        return selected;
    }

    /**
     * Posts the current controls as an edit, which sets editingConfig.
     */
    public final void reloadConfig() {
        sendConfigData(false);
    }

    /**
     * Accent colours mark a usable bar and the grey line colour a disabled one. The grey branch
     * also resets the speed bar and the first gear label to the minimum step, whichever bar was
     * passed in.
     */
    @SuppressLint("SetTextI18n")
    public final void setSeekBarColors(boolean enabled, DiscreteSeekBar seekBar) {
        if (enabled) {
            seekBar.setRippleColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            seekBar.setTrackColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            seekBar.setScrubberColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            seekBar.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)), getResources().getColor(R.color.color_accent));
        } else {
            seekBar.setRippleColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            seekBar.setTrackColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            seekBar.setScrubberColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            seekBar.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)), getResources().getColor(R.color.telsatix_grey_line));
            gearOneValue.setText(Integer.valueOf(ConfigUtil.speedTableForMode2(toolModel)[speedSeekBar.getMin()]).toString());
            speedSeekBar.setProgress(speedSeekBar.getMin());
        }
    }

    /**
     * Also enables or disables the speed bar itself, which setSeekBarColors does not.
     */
    public final void setSpeedColors(Boolean bindUpActive) {
        if (bindUpActive) {
            speedSeekBar.setRippleColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            speedSeekBar.setTrackColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            speedSeekBar.setScrubberColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)));
            speedSeekBar.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.telsatix_grey_line)), getResources().getColor(R.color.telsatix_grey_line));
            speedSeekBar.setEnabled(false);
        } else {
            speedSeekBar.setRippleColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            speedSeekBar.setTrackColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            speedSeekBar.setScrubberColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)));
            speedSeekBar.setThumbColor(ColorStateList.valueOf(getResources().getColor(R.color.color_accent)), getResources().getColor(R.color.color_accent));
            speedSeekBar.setEnabled(true);
        }
    }

    /**
     * Asks whether to save before a table change or before leaving; nothing appears without a
     * connection. retry marks the Back path, so either answer leaves the screen afterwards, and
     * the No button also gets a different label.
     */
    public final void showSavePrompt(int ID, boolean retry) {
        if (hasInternet()) {
            String prompt = getString(R.string.reloading_txt);
            if (retry) {
                exitAfterSave = retry;
                prompt = getString(R.string.update_txt);
            }
            ConfirmDialog savePrompt = ConfirmDialog.create(
                    getString(R.string.save_prompt_title),
                    getString(R.string.save_prompt_body),
                    getString(R.string.yes),
                    prompt,
                    getResources().getColor(R.color.red),
                    Color.BLACK
            );

            // Removes any earlier prompt found under this tag before showing the new one.
            FragmentTransaction deleteTransaction = getActivity().getFragmentManager().beginTransaction();
            Fragment deleteDial = getActivity().getFragmentManager().findFragmentByTag("DRILL_LIVE_CONFIG");
            if (deleteDial != null) {
                deleteTransaction.remove(deleteDial);
                deleteTransaction.commit();
            }

            // Yes sets the edit flags back, blocks table changes and posts, moves the table bar
            // back to the table being saved, and sends its mode byte through saveCurrentMode.
            savePrompt.setPositiveListener(
                    v -> {
                        savePrompt.dismiss();
                        editingConfig = false;
                        bindUpMode = false;
                        ignoreChanges = true;
                        selectTable(savedMode);
                        updatingDialog.show();
                        statusText = getString(R.string.label_save);
                        saveCurrentMode();
                    }
            );
            // No: when leaving, the back stack is popped; otherwise the edit is dropped and the
            // tapped table is loaded from its stored data, selected, and shown on the speed tab.
            savePrompt.setNegativeListener(
                    v -> {
                        savePrompt.dismiss();

                        if (exitAfterSave) {
                            if (!getFragmentManager().isStateSaved()) {
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            editingConfig = false;

                            if (ID == R.id.button_bar_default_conf) {
                                setCurrentTable(defaultTableData);
                            } else if (ID == R.id.button_bar_config1_conf) {
                                setCurrentTable(tableOneData);
                            } else if (ID == R.id.button_bar_config2_conf) {
                                AndroidLog.d(logTag, "Setting control values for configTableData2");
                                setCurrentTable(tableTwoData);
                            } else if (ID == R.id.button_bar_config3_conf) {
                                AndroidLog.d(logTag, "Setting control values for configTableData3");
                                setCurrentTable(tableThreeData);
                            } else {
                                setCurrentTable(defaultTableData);
                            }
                            bindUpMode = false;
                            onTableSelected(ID);
                            tabGroup.check(R.id.tool_speed_conf);
                        }
                    });
            savePrompt.show(getActivity().getFragmentManager(), "SAVE_PROMT");
        }
    }

    /**
     * -1 tells saveMode to send the savedMode field.
     */
    public final void saveCurrentMode() {
        saveMode(-1);
    }

    /**
     * Turns a table button view id into the 0–3 number that selectTable expects; an unknown id
     * does nothing.
     */
    public final void onTableSelected(int ID) {

        AndroidLog.d("Table>>"," >>>  "+ID);
        if (ID == R.id.button_bar_default_conf) {
            AndroidLog.d("Table>>"," >>> 0");
            selectTable(0);
        }
        if (ID == R.id.button_bar_config1_conf) {
            AndroidLog.d("Table>>"," >>> 1");
            selectTable(1);
        }
        if (ID == R.id.button_bar_config2_conf) {
            AndroidLog.d("Table>>"," >>> 2");
            selectTable(2);
        }
        if (ID == R.id.button_bar_config3_conf) {
            AndroidLog.d("Table>>"," >>> 3");
            selectTable(3);
        }
    }

    /**
     * Moves the bar to the first entry of getPercentTable(), the table that gives the seconds-mode
     * maximum label.
     */
    public final void resetLedMinutes() {
        ledDelaySeekBar.setProgress(ConfigUtil.getPercentTable()[0]);
    }

    public final void resetLedSeconds() {
        ledDelaySeekBar.setProgress(ConfigUtil.getSpeedPercentTable()[0]);
    }

    /**
     * Only one poll timer runs at a time; a restart replaces the running one.
     */
    public final void restartReadTimer() {
        if (readTimer != null) {
            readTimer.cancel();
        }
        readTimer = new ReadPollTimer(this, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
        readTimer.start();
    }

    /**
     * Toggle path for posting: same payload and callback as sendConfigData(false), but without the
     * ignoreChanges check. userTouched is cleared first, so the programmatic setChecked calls that
     * follow do not post again.
     */
    public final void postConfigData() {
        configBusy = true;
        userTouched = false;
        editingConfig = true;

        updatingDialog.show();
        saveTimeout.start();
        byte[] configData = buildConfigPayload();

        AndroidLog.d("**3", " All Val: " + Arrays.toString(configData));

        // Acknowledgement handling does not depend on success: the dialog is dismissed, the busy
        // flag cleared and the timeout cancelled.
        serviceConnector4.postConfigTestData(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
                    changesSaved = false;
                    lastChangeTime = System.currentTimeMillis();
                    updatingDialog.dismiss();
                    configBusy = false;
                    saveTimeout.cancel();
                },
                configData, "toolconnect.ble.action_characteristic_written");

    }

    /**
     * This sends the factory payload from ConfigPayloads rather than the on-screen controls. Once
     * the write is acknowledged, polling restarts to pick up the new values.
     */
    public final void postConfigAndRestart() {
        // Marks an edit, so Back or a table change will ask to save after the reset.
        updatingDialog.show();
        editingConfig = true;

        serviceConnector4.postConfigTestData(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
                    changesSaved = false;
                    lastChangeTime = System.currentTimeMillis();
                    updatingDialog.dismiss();
                    configBusy = false;
                    saveTimeout.cancel();
                    restartReadTimer();
                },
                ConfigPayloads.firstResetPayload(getSelectedTable(), toolModel), "toolconnect.ble.action_characteristic_written");

    }

    /**
     * The parameter hides the field: -1 means the last loaded table's number. The value is cast to
     * a single byte, so table number 2 goes out as {2}.
     */
    public final void saveMode(int savedMode) {
        if (savedMode == -1) {
            savedMode = this.savedMode;
        }
        serviceConnector4.saveConfigMode(getMacAddress(), new byte[]{(byte) savedMode}, new SaveModeCallback(this), "toolconnect.ble.action_characteristic_written");
    }

    /**
     * Sends the exit-config command now instead of waiting for onStop.
     */
    public final void exitConfigMode() {
        // Clearing exitPending stops onStop() from sending a second exit command.
        exitPending = false;
        serviceConnector4.exitConfigMode(getMacAddress(), new ExitConfigModeCallback(this));
    }

    /**
     * Brings every panel back to its table's stored values and forgets the user's toggle choice.
     */
    public final void clearFlags() {
        precisionOverride = -1;
        ledDelayOverride = -1;
        brightnessOverride = -1;
        precisionChanged = false;
        precisionChecked = false;
    }

    // Inflate option panels for the tab layout.
    public final void inflateOptionPanels(LayoutInflater inflater) {
        // Only one of the two optional panels is built, depending on the model. The Impact PTI
        // precision panel has a 0–10 bar and a toggle; 3-gear drills get the bind-up toggle.
        if (BLEParameters.isImpactPTI(toolModel)) {
            precisionPanel = inflater.inflate(R.layout.panel_precision_config, null);
            precisionSeekBar = precisionPanel.findViewById(R.id.tool_speed_seek_bar);
            TextView precisionToggleLabel = precisionPanel.findViewById(R.id.label_txt);
            precisionLabel = precisionPanel.findViewById(R.id.value_txt);

            TextView precisionUnitTxt = precisionPanel.findViewById(R.id.unit_txt);
            precisionUnitTxt.setText(R.string.ms);
            precisionLabel.setText(R.string.ms_default);
            precisionToggleLabel.setText(getString(R.string.precision_title));

            precisionSeekBar.setMax(10);
            precisionSeekBar.setMin(0);

            precisionToggle = ToggleSwitch.find(precisionPanel, R.id.precision_delay_value);
            // The touch listener returns false so the toggle still handles the touch, and its
            // flags are set before the change listener runs.
            precisionToggle.setOnTouchListener((v, event) -> {
                userTouched = true;
                precisionChanged = true;
                return false;
            });

            // Only user flips post: turning off hides the bar and shows the off label, turning on
            // shows the bar at step 0. Every flip, user or programmatic, updates precisionActive
            // and greys out the speed bar while the delay is active.
            precisionToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (userTouched) {
                    precisionChecked = isChecked;
                    if (!isChecked) {
                        precisionSeekBar.setVisibility(View.GONE);
                        precisionLabel.setText(R.string.msoff);
                    } else {
                        precisionSeekBar.setVisibility(View.VISIBLE);
                        precisionSeekBar.setProgress(0);
                    }
                    postConfigData();
                }

                precisionActive = isChecked;
                setSeekBarColors(!precisionActive, speedSeekBar);
            });

            // The precision value is shown in precisionLabel instead of the bar's popup.
            precisionSeekBar.setIndicatorPopupEnabled(false);

            DiscreteSeekBar.OnProgressChangeListener precisionChangeListener = new PrecisionProgressListener(this);
            precisionSeekBar.setOnProgressChangeListener(precisionChangeListener);
        } else if (BLEParameters.is3GearDrill(toolModel)) {
            bindUpPanel = inflater.inflate(R.layout.panel_bindup_config, null);
            TextView bindUpTitle = bindUpPanel.findViewById(R.id.label_txt);
            bindUpTitle.setTextSize(15);
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) bindUpTitle.getLayoutParams());
            // Converts a 10 dp left margin into pixels using the screen density; at density 2.0
            // this gives 20 px.
            float scale = requireContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (10 * scale);
            params.setMargins(pixels, 0, 0, 0);
            bindUpTitle.setText(R.string.bindup);

            bindUpToggle = ToggleSwitch.find(bindUpPanel, R.id.precision_delay_value);

            bindUpToggle.setOnTouchListener((v, event) -> {
                userTouched = true;
                precisionChanged = true;
                return false;
            });

            // A user flip sets bindUpMode, so the next table change goes through the save prompt,
            // and posts the new state. Any flip updates bindUpActive, which locks or unlocks the
            // speed bar.
            bindUpToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (userTouched) {
                    bindUpMode = true;
                    precisionChecked = isChecked;
                    postConfigData();
                }

                AndroidLog.d("**BD**", " >> Setting BindUp >>");
                bindUpActive = isChecked;
                setSpeedColors(bindUpActive);
            });
        }
    }

    /**
     * Impact PTI only. The user's unsaved toggle choice and any bar override win; otherwise the
     * stored index decides. Below 11 the toggle is on and the label reads ten times the
     * tapping-table entry; 11 and above mean off.
     */
    @SuppressLint("SetTextI18n")
    public final void applyPrecisionState(ConfigUtil configData) {

        //Set Precision Delay Mode
        if (BLEParameters.isImpactPTI(toolModel)) {
            AndroidLog.d("isModified_temp", "  " + precisionChanged);
            AndroidLog.d("isModified_BoolVal", "  " + precisionChecked);
            AndroidLog.d("isModified_TEMP_PRECISION_DELAY", "  " + precisionOverride);
            AndroidLog.d("isModified_ configTableData.getPrecisionDriveValue_New()", "  " + configData.findHoneyBadgerIndex());
            if (precisionChanged) {

                precisionToggle.setChecked(precisionChecked);
                if (!precisionChecked) {
                    precisionLabel.setText(R.string.msoff);
                    precisionSeekBar.setVisibility(View.GONE);
                } else {
                    if (precisionOverride != -1) {
                        precisionSeekBar.setProgress(precisionOverride);
                        updatePrecisionVisibility(precisionOverride);
                    } else {
                        updatePrecisionVisibility(configData.findHoneyBadgerIndex());
                        precisionSeekBar.setProgress(configData.findHoneyBadgerIndex());
                    }
                }
            } else {
                if (configData.findHoneyBadgerIndex() == 0) {
                    AndroidLog.d("isModified_A", "  " + configData.findHoneyBadgerIndex());
                    if (configData.findHoneyBadgerIndex() < 11) {
                        precisionToggle.setChecked(true);
                        precisionSeekBar.setVisibility(View.VISIBLE);
                        // For example, if getTappingTable()[2] were 5, index 2 would show "50 mS".
                        precisionLabel.setText(ConfigUtil.getTappingTable()[configData.findHoneyBadgerIndex()] * 10 + " mS");
                    } else {
                        precisionToggle.setChecked(false);
                        precisionLabel.setText(R.string.msoff);
                        precisionSeekBar.setVisibility(View.GONE);
                    }
                } else {
                    if (configData.findHoneyBadgerIndex() < 11) {
                        AndroidLog.d("isModified_B", "  " + configData.findHoneyBadgerIndex());
                        precisionToggle.setChecked(true);
                        precisionSeekBar.setVisibility(View.VISIBLE);
                        precisionLabel.setText(ConfigUtil.getTappingTable()[configData.findHoneyBadgerIndex()] * 10 + " mS");
                    } else {
                        precisionToggle.setChecked(false);
                        precisionLabel.setText(R.string.msoff);
                        precisionSeekBar.setVisibility(View.GONE);
                    }
                }
                precisionSeekBar.setProgress(configData.findHoneyBadgerIndex());
            }
        }
    }

    /**
     * Shows the precision bar for indices 0–10 and hides it for 11 or more.
     */
    public final void updatePrecisionVisibility(int index) {
        if (index == 0) {
            precisionSeekBar.setVisibility(View.GONE);
            if (index < 11) {
                precisionSeekBar.setVisibility(View.VISIBLE);
            } else {
                precisionSeekBar.setVisibility(View.GONE);
            }
        } else {
            if (index < 11) {
                precisionSeekBar.setVisibility(View.VISIBLE);
            } else {
                precisionSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the full payload from the on-screen controls, not from the stored table, so whatever
     * the views show is what gets written. The table number comes from getSelectedTable.
     */
    public final byte[] buildConfigPayload() {
        byte[] speedBytes = ConfigUtil.speedBytesForTable(speedSeekBar.getProgress(), toolModel);
        byte[] brightnessBytes = ConfigUtil.brightnessBytes(brightnessSeekBar.getProgress() * 10);
        // The LED bar's step is encoded with the seconds or minutes encoder according to the
        // checked unit button, so the same step 3 means different delays in each unit.
        byte[] ledDelayBytes = ledModeGroup.getCheckedRadioButtonId() == R.id.drill_seconds_button
                ? ConfigUtil.delaySecondsBytes(ledDelaySeekBar.getProgress())
                : ConfigUtil.ledDelayBytes(ledDelaySeekBar.getProgress());
        ToggleSwitch bindUp = bindUpToggle;
        // Models without the bind-up toggle always send the unchecked encoding.
        byte bindUpByte = bindUp != null ? ConfigUtil.encodeBindUpSbs(bindUp.isChecked()) : ConfigUtil.encodeBindUpSbs(false);
        // 11 means the precision delay is switched off
        byte precisionByte = ConfigUtil.honeyBadgerByte(11);
        // The off value 11 is sent unless the precision bar exists, the toggle is on and the step
        // is below 11. A PTI tool with the toggle on and the bar at 4 sends honeyBadgerByte(4).
        if (precisionSeekBar != null) {
            AndroidLog.d("**3", " PRECISION SAVE NOT NULL --> " + precisionSeekBar.getProgress());
            if (precisionSeekBar.getProgress() < 11) {
                if (precisionToggle.isChecked()) {
                    AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> " + precisionSeekBar.getProgress());
                    precisionByte = ConfigUtil.honeyBadgerByte(precisionSeekBar.getProgress());
                } else {
                    AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> 11");
                    precisionByte = ConfigUtil.honeyBadgerByte(11);
                }
            } else {
                AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> 11");
                precisionByte = ConfigUtil.honeyBadgerByte(11);
            }
        } else {
            AndroidLog.d("**3", " PRECISION SAVE NULL --> " + null);
        }
        return ConfigUtil.buildConfigData(getSelectedTable(), speedBytes, brightnessBytes, ledDelayBytes, bindUpByte, precisionByte);
    }

    /**
     * One-shot delay (tick equals length) started by onConfigDataReceived; when it ends, the
     * on-screen values are posted as a mode update, which does not set editingConfig.
     */
    public class SaveDoneTimer extends CountDownTimer {
        public SaveDoneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            AndroidLog.d("Update&&", "   >>>>   ");
            sendConfigData(true);
        }
    }

    /**
     * One-shot delay used after a successful save before the tables are read back from the tool.
     */
    public class ReadConfigTimer extends CountDownTimer {
        public ReadConfigTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Each returned table is stored through storeTableFromBytes, so a reply for the
            // selected table also replaces currentTableData.
            serviceConnector4.readConfigModeData(getMacAddress(), new ReadConfigCallback(this), (success, trash) -> {
                        AndroidLog.d(logTag, "READ Config Success!! - > " + savedMode + "   - " + Arrays.toString(trash));
                        storeTableFromBytes(trash);
                    });
        }
    }

    /**
     * Common post for edits (false) and table or load updates (true); only edits set
     * editingConfig. While ignoreChanges is set nothing is sent, so a save in progress is not
     * overwritten.
     */
    public final void sendConfigData(boolean isModeUpdate) {
        if (ignoreChanges) return;

        if (!isModeUpdate) {
            editingConfig = true;
        }

        configBusy = true;
        // The dialog and timeout start before the write, so if the callback never arrives,
        // saveTimeout still dismisses the dialog after eight seconds.
        updatingDialog.show();
        saveTimeout.start();

        byte[] configData = buildConfigPayload();

        AndroidLog.d("Loading***", " All Val: " + Arrays.toString(configData));

        serviceConnector4.postConfigTestData(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
            changesSaved = false;
            lastChangeTime = System.currentTimeMillis();
            updatingDialog.dismiss();
            configBusy = false;
            saveTimeout.cancel();
        }, configData, "toolconnect.ble.action_characteristic_written");

    }

    /**
     * The timeout extra is added only when asked for; receivers without it see a normal exit.
     */
    public final void broadcastConfigExit(boolean isFailedUnder) {
        Intent configExitIntent = new Intent("com.telsatix.toolconnect.TAG_TOOL_CONFIG_EXIT");
        if (isFailedUnder) {
            configExitIntent.putExtra("com.telsatix.toolconnect.EXTRA_TOOL_CONFIG_TIMEOUT_EXIT", true);
        }
        requireContext().sendBroadcast(configExitIntent);
    }

    /**
     * Ticks every six seconds for the given length, 30 seconds after a connection.
     */
    public final void startSaveTimer(long duration) {
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }

        // A new timer replaces any earlier one. onDestroy() cancels it, so it does not outlive the view.
        pendingTimer = new PendingTimer(this, duration, 6000);
        pendingTimer.start();
    }

    /**
     * Save button path: nothing is sent unless an edit is pending. Otherwise the given mode, or
     * savedMode for -1, goes out as one byte through SaveModeCallback.
     */
    public final void saveModeIfEditing(int savedMode) {
        if (!editingConfig)
            return;
        if (savedMode == -1) {
            savedMode = this.savedMode;
        }
        serviceConnector4.saveConfigMode(getMacAddress(), new byte[]{(byte) savedMode}, new SaveModeCallback(this), "toolconnect.ble.action_characteristic_written");
    }

    /**
     * Fallback for writes that are never acknowledged. Once the time runs out, the service's save
     * flag is cleared and the dialog dismissed, but only while a write is still marked busy.
     */
    public class SaveTimeoutTimer extends CountDownTimer {
        public SaveTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (configBusy) {
                serviceConnector4.setConfigSaveInProgress(false);
                updatingDialog.dismiss();
            }
        }
    }

    /**
     * Briefly clears and reselects the last tapped table near the end of its count, which runs the
     * table listener again with the same table. The full configuration is then posted when it
     * finishes.
     */
    public class GearStepTimer extends CountDownTimer {
        public GearStepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AndroidLog.d("Update***", "  Time >>>>  Next   >>> "+millisUntilFinished);
            // Acts only on a tick that falls 400–500 ms before the end; ticks outside that window
            // just log.
            if (millisUntilFinished >= 400L && millisUntilFinished <= 500L) {
                AndroidLog.d("Update***", "  Moving to  >>>>  Next   "+selectedTable);
                // suppressListener surrounds only clearCheck, so clearing runs no listener while
                // the re-check in onTableSelected does.
                suppressListener = true;
                tableGroup.clearCheck();
                suppressListener = false;
                onTableSelected(selectedTable);
            }
        }

        @Override
        public void onFinish() {
            AndroidLog.d("Update***", "  Posting ");
            sendConfigData(true);
        }
    }
}
