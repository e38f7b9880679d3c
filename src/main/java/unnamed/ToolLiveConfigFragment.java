package unnamed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Nearly all state is kept in public fields that the view listeners, timers and dialog callbacks
 * below read and write, so a change to one flag usually affects several of the methods further
 * down.
 */
public class ToolLiveConfigFragment extends ToolControlFragment implements ConnectDialog.ConnectListener, NetworkStateListener.RotaryCallback {

    public final int[] mWhat = new int[]{0};
    public final String TAG = "TC-LiveConfig";
    /**
     * Copied from the exit argument of showSavePrompt. After a successful save or a declined
     * prompt, true pops the screen and false stays on it.
     */
    public boolean leaveAfterSave;
    @Inject
    public ServiceConnector connector;
    /**
     * Set when a drag starts on either tap slider or when the advance toggle is clicked. While it
     * is true, applyAdvanceData, loadSliders and the mode-18 branch of loadTable return early, so
     * reloads from tool data do not overwrite values the user is editing. The honey and run-off
     * buttons and clearPendingChanges reset it.
     */
    public boolean runOffModified;
    public View brightnessPanel;
    public View delayPanel;
    public FragmentActivity mActivity;
    public View speedPanel;
    public DiscreteSeekBar pauseSlider;
    /**
     * Chooses the payload in the mode-18 branch of sendConfig: true sends buildTableBytes plus the
     * advSlider4/5 block, false sends buildAdvanceBytes plus the default block.
     */
    public boolean advanceActive;
    public DiscreteSeekBar ratioSlider;
    public View precisionPanel;
    public DiscreteSeekBar percentSlider;
    public TextView precisionLabel;
    public ImageView honeyIcon;
    public DiscreteSeekBar tapHighSlider;
    public ImageView runOffIcon;
    public DiscreteSeekBar tapLowSlider;
    public View honeyButton;
    public DiscreteSeekBar brightnessSlider;
    public View runOffButton;
    public DiscreteSeekBar delaySlider;
    public TextView honeyLabel;
    public DiscreteSeekBar precisionSlider;
    public TextView runOffLabel;
    public DiscreteSeekBar tappingModeSlider;
    public ImageView infoButton;
    public ToggleSwitch precisionToggle;
    public LinearLayout tappingStatus;
    public Button saveButton;
    public LinearLayout honeyStatus;
    public Button revertButton;
    public RelativeLayout resetLayout;
    public boolean precisionChecked;
    public LinearLayout statusPanel;
    public TextView brightnessLabel;
    public View pausePanel;
    public TextView delayLabel;
    public View ratioPanel;
    public TextView delayValueLabel;
    public View percentPanel;
    public RadioGroup tableRadioGroup;
    public View tappingPage;
    public RadioGroup delayModeRadioGroup;
    public View tappingModePanel;
    /**
     * configTable0 to configTable3 hold the latest parsed copy of each table, written by
     * storeTable, parseAndStore and storeTableData. storedTables keeps the copies taken at connect
     * time.
     */
    public ConfigUtil configTable0;
    public View honeyPage;
    public ConfigUtil configTable1;
    public ToggleButton tappingToggle;
    public ConfigUtil configTable2;
    public ToggleButton advanceToggle;
    public ConfigUtil configTable3;
    public TextView advanceLabel;
    public View advancePanel;
    /**
     * Created in onCreate, which runs before onCreateView, so the button listeners set up there
     * can rely on it being present.
     */
    public ModeState modeState;
    /**
     * Parsed data for the table now shown. It stays null until the first read, and the tab and
     * table listeners skip reloading and posting while it is null.
     */
    public ConfigUtil activeData;
    public DiscreteSeekBar advSlider1;
    public CountDownTimer autoExitTimer;
    public DiscreteSeekBar advSlider2;
    public CountDownTimer timeoutTimer;
    public DiscreteSeekBar advSlider3;
    public CountDownTimer retryTimer;
    public DiscreteSeekBar advSlider4;
    /**
     * Read once in onCreateView. It decides which panels are inflated and which payload builder
     * sendConfig uses.
     */
    public int productType;
    public DiscreteSeekBar advSlider5;
    /**
     * Safety timer started with each post and cancelled in the write callback. If it runs out, it
     * dismisses the progress dialog instead.
     */
    public SaveTimeoutTimer progressTimer;
    public ConnectDialog connectDialog;
    public ProgressDialog updateDialog;
    public CheckBox disablePauseCheck;
    public RadioGroup tabRadioGroup;
    public boolean tableSelectionDirty;
    public RadioGroup mainRadioGroup;
    public FrameLayout tableContainer;
    /**
     * Attached to tableRadioGroup in bindClickListeners. It also fires when code checks a button
     * through selectTable or tableSwitchTimer, not only on user taps.
     */
    public RadioGroup.OnCheckedChangeListener tableCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // tabAllowed is raised while the selection is cleared programmatically
            if (tabAllowed)
                return;
            // Holds the checked radio button id, not a table number. updateTableSelection later
            // maps it back to a table. A clearCheck would report -1 here, which is why tabAllowed
            // guards that call.
            selectedTable = i;
            // Unsaved edits prompt to save before the new table takes over; otherwise the new
            // table is posted as a full config, once the tool's tables have been read.
            if (configModified) {
                promptSaveNoUpdate();
            } else if (activeData != null) {
                sendFullConfig();
            }
        }
    };
    public int tabIndex = 0;
    /**
     * Registered by registerHelpReceiver each time the help screen is opened. The close broadcast
     * ends the keep-alive and hands control back to the auto-exit countdown.
     */
    public BroadcastReceiver helpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            feedbackPending = false;
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            // Unregistering on the first close event pairs each registration with one help visit,
            // so the next help click can register the same receiver again.
            context.unregisterReceiver(this);
            // A fresh 30 s auto-exit countdown starts when help closes. The info button cancelled
            // the previous countdown when help opened.
            startAutoExitTimer(30000L);
        }
    };
    /**
     * setDelayMode compares its argument only against speedModeIndex. Any other value, such as
     * this 1, selects the LED delay table with a 0 to 10 range.
     */
    public int delayModeIndex = 1;
    public int speedModeIndex = 0;
    /**
     * -1 means the user has not dragged this slider. Any other value is the dragged position,
     * which setBrightnessProgress prefers over the table value until revertToTable or
     * clearPendingChanges resets it.
     */
    public int savedBrightness = -1;
    public int savedDelay = -1;
    /**
     * Indexed by table number 0 to 3 and filled only by storeTable from the connect-time read.
     * revertToTable restores from here, because later rereads through parseAndStore do not touch
     * this array.
     */
    public ConfigUtil[] storedTables = new ConfigUtil[4];
    /**
     * True from the moment a write is posted until its write callback runs. SaveTimeoutTimer reads
     * it to decide whether to clear the connector's save flag.
     */
    public boolean configInFlight = false;
    /**
     * Set by every non-full post, by a reset and by a revert. While true, the back handler and
     * tableCheckListener ask to save instead of leaving or switching tables.
     */
    public boolean configModified = false;
    public boolean revertingTable = false;
    public boolean tableChangePending = false;
    /**
     * Raised by the precision switch's touch listener, so that only a check change the user caused
     * posts a config. sendScratchPadConfig clears it again.
     */
    public boolean precisionTouched = false;
    /**
     * While true, sendConfig returns at once. This stops the table re-check done during a save
     * from posting over the table being saved.
     */
    public boolean saveInProgress = false;
    public boolean tabAllowed = false;
    public boolean tableOverride = false;
    /**
     * activeTable and lastTable are both set to currentTable() at every sendConfig, so they name
     * the table most recently posted to the tool.
     */
    public int activeTable = -1;
    public int lastTable = -1;
    public CountDownTimer loadTimer;
    public int selectedTable = -1;
    /**
     * Set when setTappingMode(true) runs. While it is set, applyAdvanceData leaves
     * tappingModeSlider alone instead of reloading it from data.
     */
    public boolean advanceDirty = false;
    public boolean tappingChanged = false;
    /**
     * Passed to showHelpScreenAt, so help opens on the page for the tab now shown.
     */
    public int currentTabId = NetworkStateListener.TAB_TOOL_SPEED;
    /**
     * True while the help screen is open. It keeps the 28 s keep-alive timer restarting itself,
     * and helpReceiver clears it.
     */
    public boolean feedbackPending = false;
    /**
     * True when the tapping page tab was last chosen. applyMode(17) uses it to re-check the same
     * tab.
     */
    public boolean honeyChecked = false;
    /**
     * Slot 0 holds the tap high slider position and slot 1 the tap low position.
     * setTappingMode(true) saves them and setTappingMode(false) puts them back; for example, {5,
     * 3} saved on leaving tapping returns both sliders to 5 and 3.
     */
    public int[] sliderCache = new int[2];
    /**
     * Shown as a toast when TableSwitchTimer finishes. Save, revert and reset each set it to their
     * own message first.
     */
    public String statusText = "";
    /**
     * A value of 0 makes applyAdvanceData disable both tap sliders after all its other enabling.
     */
    public int enabledLevel = 1;
    /**
     * honeyToggled and runOffToggled together decide the mode set by the buttons: both on gives
     * 51, only honey gives 49, only run-off gives 19, and neither gives 17.
     */
    public boolean honeyToggled = false;
    public boolean runOffToggled = false;
    /**
     * Page id passed to showHelpScreenAt along with currentTabId.
     */
    public int helpScreenId = 4;
    /**
     * tabMode is the mode last applied by applyMode (3, 17 or 18). previousTabMode saves tabMode
     * before a change so that applyMode(-1) can return to it.
     */
    public int previousTabMode = -1;
    public int tabMode = -1;
    public long lastUpdateTime = System.currentTimeMillis();
    /**
     * Starts true and is cleared by the first write callback or by a tab change made after a read.
     */
    public boolean initialRead = true;
    /**
     * Set only when the connect dialog succeeds. onStop needs it to end config mode and clears it
     * once it has done so.
     */
    public boolean connectSucceeded = false;
    /**
     * Set by onStop while connected. The next onResume then either pops back or clears it.
     */
    public boolean exitPending = false;
    /**
     * Counts onConfigsRead calls. Once it is above 0, a tab change clears initialRead.
     */
    public int readCount = 0;
    /**
     * Milliseconds left on the auto-exit countdown. A value under 5 lets onStop end config mode.
     */
    public long remainingConnTime = 0L;

    /**
     * The MAC address is kept in the arguments bundle, so a fragment the system recreates still
     * finds it through the same arguments.
     */
    public static ToolLiveConfigFragment newInstance(String macAddress) {
        ToolLiveConfigFragment fragment = new ToolLiveConfigFragment();

        Bundle extras = new Bundle();
        putMacAddressExtra(extras, macAddress);

        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Injection comes first so that connector is set before super.onCreate runs any base-class
     * code. The progress dialog, save timeout timer and modeState are then built before
     * onCreateView needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection precedes super.onCreate so connector is set before any base-class code in
        // super.onCreate runs.
        ToolConnectApplication.getServiceClient(requireContext()).inject(this);

        super.onCreate(savedInstanceState);

        // One indeterminate dialog is reused by every post, reset and save. It is shown before
        // each write and dismissed by the write callback or by progressTimer.
        updateDialog = new ProgressDialog(requireContext(), 2131886088);
        updateDialog.setIndeterminate(true);

        updateDialog.setMessage(getString(2131821896));
        // getWindow can return null on a dialog that has not been set up, so the background is set
        // only when a window exists.
        if (updateDialog.getWindow() != null) {
            updateDialog.getWindow().setBackgroundDrawableResource(2131231252);
        }
        setHasOptionsMenu(false);

        // Runs 8000 ms with 1000 ms ticks. The ticks do nothing; only onFinish has an effect.
        progressTimer = new SaveTimeoutTimer(8000, 1000);

        Analytics.trackScreen(getResources().getString(2131821841) + " Configuration");

        modeState = new ModeState();
    }

    @Override
    public void onDestroy() {
        // Cancelling both timers stops a late onFinish from calling exitConfigMode or
        // sendFullConfig on a destroyed fragment, where requireContext and view access would fail.
        super.onDestroy();
        CountDownTimer timer = autoExitTimer;
        if (timer != null) {
            timer.cancel();
        }
        if (loadTimer != null) loadTimer.cancel();
        // Drops the dialog reference so the destroyed fragment no longer holds the dialog that was
        // given this fragment as its listener.
        connectDialog = null;
    }

    /**
     * Enables infoButton, the help button. The null check covers calls that arrive before
     * onCreateView has assigned it.
     */
    @Override
    public void onEnableSave() {
        ImageView button = infoButton;
        if (button != null) {
            button.setEnabled(true);
        }
    }

    @Override
    public void onDisableSave() {
        ImageView button = infoButton;
        if (button != null) {
            button.setEnabled(false);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into a local view that is returned at the end; inflateRootView is
        // a separate base-class call made with the same inflater.
        View view = inflater.inflate(2131493016, container, false);

        // The product type must be known before any panel is built, because every branch below
        // tests it.
        productType = getDevice().getProductType();
        inflateRootView(inflater, container);

        saveButton = (Button) view.findViewById(2131296612);
        revertButton = (Button) view.findViewById(2131296611);
        TextView drill_name = (TextView) view.findViewById(2131296617);
        drill_name.setText(getDevice().getName());
        TextView drill_model = (TextView) view.findViewById(2131296616);
        drill_model.setText(getDevice().getModelNumber());

        // Panels are inflated with no parent. They are kept in fields and swapped into
        // tableContainer when their tab is checked.
        speedPanel = inflater.inflate(2131492997, null);
        // Each slider row uses the same inner id for its seek bar, so lookups are scoped first to
        // a row container: tapHighSlider comes from this row and tapLowSlider from a different
        // one.
        View slider = speedPanel.findViewById(2131296833);

        statusText = getString(2131820925);

        infoButton = (ImageButton) view.findViewById(2131296773);
        infoButton.setVisibility(View.VISIBLE);

        // Opening help pauses the auto-exit countdown and starts the 28 s keep-alive, which writes
        // the connection timeout every 5 s. helpReceiver reverses this when help closes.
        infoButton.setOnClickListener(v -> {
            showHelpScreenAt(helpScreenId, this, currentTabId);

            feedbackPending = true;

            autoExitTimer.cancel();

            registerHelpReceiver();
            startTimeoutTimer();
        });

        resetLayout = (RelativeLayout) view.findViewById(2131296675);

        // Only products for which BLEParameters.isHoneyBadger is true get the two tap sliders; one
        // row is hidden and two are shown in its place.
        if (BLEParameters.isHoneyBadger(productType)) {
            speedPanel.findViewById(2131297354).setVisibility(View.GONE);

            speedPanel.findViewById(2131297540).setVisibility(View.VISIBLE);
            speedPanel.findViewById(2131297356).setVisibility(View.VISIBLE);
            tapHighSlider = (DiscreteSeekBar) slider.findViewById(2131297347);
            tapLowSlider = (DiscreteSeekBar) speedPanel.findViewById(2131296834).findViewById(2131297347);
            ((TextView) speedPanel.findViewById(2131297537)).setText(2131821736);
            ((TextView) speedPanel.findViewById(2131297538)).setText(2131821742);

            statusPanel = (LinearLayout) speedPanel.findViewById(2131297435);

            tapHighSlider.setMin(0);
            // Slider positions are indexes into ConfigUtil's speed table for this product.
            // speedBytesForTable turns a position back into bytes when a payload is built.
            tapHighSlider.setMax(ConfigUtil.speedTableLength(productType));

            // The identity transformer shows the raw index, so the bubble text equals the position
            // that is sent.
            tapHighSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    mWhat[0] = value;
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            });

            tapHighSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                // Marking the edit when a drag starts stops any reload during the drag from
                // replacing the value under the user's finger.
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    runOffModified = true;
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // Posting only on release sends one write per drag, not one per step.
                    requestUpdate();
                }
            });

            // setupSeekBar also sets a range, transformer and release listener, but the setters
            // below replace all three for this slider.
            setupSeekBar(tapLowSlider);

            tapLowSlider.setMin(0);
            // The low slider's range comes from the mode table length, while the high slider's
            // comes from the speed table length.
            tapLowSlider.setMax(ConfigUtil.modeTableLength(productType));
            tapLowSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    mWhat[0] = value;
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            });

            tapLowSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    runOffModified = true;
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    requestUpdate();
                }
            });
        }

        brightnessPanel = inflater.inflate(2131492992, null);
        brightnessSlider = (DiscreteSeekBar) brightnessPanel.findViewById(2131297347);
        brightnessLabel = (TextView) brightnessPanel.findViewById(2131297351);
        brightnessLabel.setText(2131821935);

        ((TextView) brightnessPanel.findViewById(2131297348)).setText(2131821214);

        // With state saving off, the slider does not restore its own position after recreation;
        // its value comes from tool data or savedBrightness.
        brightnessSlider.setSaveEnabled(false);

        // Positions run from 0 to 10. The builders send position times 10, so position 7 is passed
        // to brightnessBytes as 70.
        brightnessSlider.setMax(10);
        brightnessSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                // Position 0 is labelled OFF; every other position shows its number.
                if (value == 0) {
                    return "OFF";
                }
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });

        delayPanel = inflater.inflate(2131492993, null);
        delaySlider = (DiscreteSeekBar) delayPanel.findViewById(2131297347);
        delayModeRadioGroup = (RadioGroup) delayPanel.findViewById(2131296891);
        delayLabel = (TextView) delayPanel.findViewById(2131297351);

        delayValueLabel = (TextView) delayPanel.findViewById(2131297348);

        delaySlider.setMin(0);
        // The maximum is set by setDelayMode, which runs when a delay mode radio is checked.
        delaySlider.setSaveEnabled(false);

        // The two buttons pick the table behind the slider. The button that calls
        // setDelayMode(speedModeIndex) is also the one the builders test to choose
        // delaySecondsBytes over ledDelayBytes.
        delayModeRadioGroup.setOnCheckedChangeListener((p, i) -> {
            switch (i) {
                case 2131297076:
                    setDelayMode(delayModeIndex);
                    resetDelayMin();
                    break;
                case 2131297315:
                    AndroidLog.d("DrillConfig", "tool_speed_conf");
                    setDelayMode(speedModeIndex);
                    resetDelayMax();
                    break;
            }
        });

        // Top-level tabs. Each check swaps one panel into tableContainer and may reload it from
        // activeData.
        mainRadioGroup = (RadioGroup) view.findViewById(2131296610);

        tableContainer = (FrameLayout) view.findViewById(2131296512);
        tableRadioGroup = (RadioGroup) view.findViewById(2131296940);

        // Two of the group's buttons are hidden, leaving the speed, brightness, delay and, for
        // some products, precision tabs.
        hideExtraViews(mainRadioGroup);

        // This must run before the tab listener exists. For products that are PTI but not
        // honey-badger it builds the precision switch and slider.
        setupPrecisionPanel(inflater);

        mainRadioGroup.setOnCheckedChangeListener((p, i) -> {

            // A tab change after at least one read counts as user activity and ends the
            // initial-read state.
            if (readCount > 0) {
                initialRead = false;
            }

            lastUpdateTime = System.currentTimeMillis();

            switch (i) {
                case 2131296886:
                    AndroidLog.d("DrillConfig", "led_brightness_conf");
                    // Clearing first keeps exactly one panel inside the container.
                    tableContainer.removeAllViews();
                    tableContainer.addView(brightnessPanel);
                    // activeData is null until onConfigsRead, so switching tabs before the first
                    // read shows the panel without loading values.
                    if (activeData != null) setBrightnessProgress(activeData);

                    currentTabId = NetworkStateListener.TAB_LED_BRIGHTNESS;
                    break;

                case 2131296889:
                    AndroidLog.d("DrillConfig", "led_delay_conf");
                    tableContainer.removeAllViews();
                    tableContainer.addView(delayPanel);
                    if (activeData != null) setDelayProgress(activeData);

                    currentTabId = NetworkStateListener.TAB_LED_DELAY;
                    break;

                case 2131297536:
                    AndroidLog.d("DrillConfig", "tool_speed_conf");
                    tableContainer.removeAllViews();
                    tableContainer.addView(speedPanel);

                    // Without unsaved edits the speed sliders are reloaded from data. Honey-badger
                    // products always reload once data has arrived, and applyAdvanceData itself
                    // keeps dragged values.
                    if (!configModified && activeData != null) {
                        applyAdvanceData(activeData);
                    } else {
                        if (BLEParameters.isHoneyBadger(productType) && activeData != null) {
                            applyAdvanceData(activeData);
                        }
                    }

                    currentTabId = NetworkStateListener.TAB_TOOL_SPEED;
                    break;

                case 2131297185:
                    AndroidLog.d("DrillConfig", "precision_wrench_conf");
                    tableContainer.removeAllViews();
                    tableContainer.addView(precisionPanel);
                    // loadTable only logs when activeData is null, so checking this tab before the
                    // first read changes no widget.
                    loadTable(activeData);

                    break;
            }
        });

        // Only honey-badger products show the precision tab and build its tapping and honey pages.
        if (BLEParameters.isHoneyBadger(productType)) {
            view.findViewById(2131297185).setVisibility(View.VISIBLE);
            precisionPanel = inflater.inflate(2131492995, null);

            tappingPage = precisionPanel.findViewById(2131297434);
            honeyPage = precisionPanel.findViewById(2131297617);

            String text = getString(2131821621) + " " + getString(2131821132);
            ((TextView) honeyPage.findViewById(2131297187)).setText(text);
            tabRadioGroup = (RadioGroup) precisionPanel.findViewById(2131296398);
            // The two tabs show one page and hide the other, and record which tab the help screen
            // should open on.
            tabRadioGroup.setOnCheckedChangeListener((p, i) -> {
                switch (i) {
                    case 2131296399:

                        tappingPage.setVisibility(View.VISIBLE);
                        honeyPage.setVisibility(View.GONE);
                        setCurrentTab(NetworkStateListener.TAB_TAPPING);
                        // Records that the tapping page is chosen, so applyMode(17) can re-check
                        // it later.
                        honeyChecked = true;

                        break;

                    case 2131296400:
                        tappingPage.setVisibility(View.GONE);
                        honeyPage.setVisibility(View.VISIBLE);
                        setCurrentTab(NetworkStateListener.TAB_HONEY);

                        honeyChecked = false;

                        break;

                    default:
                        setCurrentTab(NetworkStateListener.TAB_HONEY);

                        break;
                }
            });

            View tappingTab = tappingPage.findViewById(2131297496);
            TextView tappingLabel = (TextView) tappingTab.findViewById(2131296871);
            tappingLabel.setText(getString(2131821783) + " " + getString(2131821132));

            tappingLabel.setTextColor(-1);
            tappingLabel.setTypeface(Typeface.DEFAULT_BOLD);

            tappingModePanel = tappingPage.findViewById(2131297436);
            ((TextView) tappingModePanel.findViewById(2131297353)).setText(getString(2131821746));
            tappingModeSlider = (DiscreteSeekBar) tappingModePanel.findViewById(2131297347);
            tappingModeSlider.setMin(0);
            // Shares the tap high slider's speed-table range, because its value is copied into
            // both tap sliders.
            tappingModeSlider.setMax(ConfigUtil.speedTableLength(productType));
            ((TextView) tappingModePanel.findViewById(2131297352)).setText(getString(2131821675));
            ((TextView) tappingModePanel.findViewById(2131297349)).setText(getString(2131821673));
            tappingModeSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    mWhat[0] = value;
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            });
            // Every change, whether dragged or set by code, copies this position into both tap
            // sliders, so a mode-18 post without advance sends equal high and low speeds.
            tappingModeSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    tapHighSlider.setProgress(progress);
                    tapLowSlider.setProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    requestUpdate();
                }
            });

            tappingToggle = (ToggleButton) tappingTab.findViewById(2131297492);
            // ToggleButton flips its checked state before onClick runs, so isChecked here already
            // shows the state after the click.
            tappingToggle.setOnClickListener(v -> {
                advanceActive = false;
                tappingChanged = true;
                // In modes 3, 19, 49 and 51 the run-off or honey setup is active, so turning
                // tapping on first asks for confirmation.
                if (modeState.getMode() != 3 && modeState.getMode() != 19 && modeState.getMode() != 51 && modeState.getMode() != 49) {
                    if (tappingToggle.isChecked()) {
                        // Turning tapping on saves the current tab mode so that applyMode(-1) can
                        // return to it.
                        modeState.setMode(18);
                        previousTabMode = tabMode;
                        applyMode(18);
                        requestUpdate();
                    } else {
                        // Turning tapping off applies mode 17 to the widgets and records 17 as the
                        // mode, then posts.
                        applyMode(17);
                        modeState.setMode(17);
                        requestUpdate();
                    }
                } else {
                    showConfirmPrompt(getString(2131821778), proceed -> {
                        if (proceed) {
                            modeState.setMode(18);
                            previousTabMode = tabMode;
                            applyMode(18);
                            requestUpdate();
                        } else {
                            // Declining unchecks the toggle, which the click had already checked,
                            // so the widget matches the unchanged mode.
                            tappingToggle.setChecked(false);
                        }
                    });
                }
            });
            // initTappingPanel reads tappingPage and tappingModeSlider, so it must run after both
            // are assigned just above.
            initTappingPanel();

            pausePanel = precisionPanel.findViewById(2131296716);
            View pauseContainer = pausePanel.findViewById(2131296715);

            pauseSlider = (DiscreteSeekBar) pauseContainer.findViewById(2131297347);
            ((TextView) pausePanel.findViewById(2131297353)).setText(getString(2131821740));

            ((TextView) pauseContainer.findViewById(2131297352)).setText(getString(2131821674));
            ((TextView) pauseContainer.findViewById(2131297349)).setText(getString(2131821931));
            pauseSlider.setMin(0);
            // The pause slider's position is sent as a separate second payload through
            // ConfigUtil.speedBytes when sendConfig handles modes 19, 49 and 51.
            pauseSlider.setMax(ConfigUtil.pauseTableLength(productType));
            pauseSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    mWhat[0] = value;
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            });
            pauseSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    requestUpdate();
                }
            });

            // The ratio position is used twice by buildTappingBytes: once encoded through
            // pauseBytes and once passed as the raw position.
            ratioPanel = honeyPage.findViewById(2131296717);

            ratioSlider = (DiscreteSeekBar) ratioPanel.findViewById(2131297347);
            ((TextView) ratioPanel.findViewById(2131297353)).setText(getString(2131821741));
            ((TextView) ratioPanel.findViewById(2131297352)).setText(getString(2131821674));
            ((TextView) ratioPanel.findViewById(2131297349)).setText(getString(2131821631));
            ratioSlider.setMin(0);
            ratioSlider.setMax(ConfigUtil.ratioTableLength(productType));
            ratioSlider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    mWhat[0] = value;
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            });
            ratioSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    requestUpdate();
                }
            });

            percentPanel = honeyPage.findViewById(2131297271);
            percentSlider = (DiscreteSeekBar) percentPanel.findViewById(2131297347);
            ((TextView) percentPanel.findViewById(2131297353)).setText(getString(2131821649));
            ((TextView) percentPanel.findViewById(2131297352)).setText(getString(2131821675));
            ((TextView) percentPanel.findViewById(2131297349)).setText(getString(2131821673));

            // percentSlider keeps setupSeekBar's range and its post-on-release listener.
            setupSeekBar(percentSlider);

            honeyLabel = (TextView) honeyPage.findViewById(2131297238);
            runOffLabel = (TextView) honeyPage.findViewById(2131296723);
            honeyIcon = (ImageView) honeyPage.findViewById(2131297237);
            honeyButton = honeyPage.findViewById(2131297239);

            // The honey button leaves tapping mode and switches honey on or off. For example, with
            // run-off already on (mode 19), a press sets mode 51, and a second press turns 51 back
            // into 19.
            honeyButton.setOnClickListener(v -> {
                runOffModified = false;

                advanceActive = false;
                if (tappingToggle.isChecked()) {
                    // While tapping is on, honey needs confirmation. Either way,
                    // setPrecisionValues re-posts the current tap positions, so declining still
                    // writes once.
                    showConfirmPrompt(getString(2131821933), new ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean proceed) {
                            if (proceed) {
                                setHoneyIcon(true);
                                modeState.setMode(49);
                                previousTabMode = tabMode;
                                applyMode(3);
                                honeyToggled = true;
                            }
                            setPrecisionValues(tapHighSlider.getProgress(), tapLowSlider.getProgress());
                        }
                    });

                } else {
                    // Without tapping, each press flips honeyToggled. The new mode depends on
                    // whether run-off is also on.
                    honeyToggled = !honeyToggled;
                    if (honeyToggled) {
                        setHoneyIcon(true);
                        previousTabMode = tabMode;

                        if (runOffToggled) {
                            modeState.setMode(51);
                        } else if (honeyToggled) {
                            runOffToggled = false;
                            modeState.setMode(49);
                        }
                        // Any mode with honey on goes through applyMode(3), which then reads
                        // modeState to decide which panels to show, so setMode must come first.
                        applyMode(3);

                    } else {
                        setHoneyIcon(false);
                        // Turning honey off while both were on keeps run-off (19). Otherwise the
                        // state falls back to 17.
                        if (modeState.getMode() == 51) {
                            modeState.setMode(19);
                            applyMode(3);
                        } else {
                            modeState.setMode(17);
                            applyMode(17);
                        }
                    }
                    setPrecisionValues(tapHighSlider.getProgress(), tapLowSlider.getProgress());
                }
            });

            runOffIcon = (ImageView) honeyPage.findViewById(2131296722);
            runOffButton = honeyPage.findViewById(2131296724);

            // This mirrors the honey button for run-off. With tapping on, confirmation sets mode
            // 19 whatever honey's state is.
            runOffButton.setOnClickListener(v -> {
                runOffModified = false;
                advanceActive = false;

                if (tappingToggle.isChecked()) {
                    showConfirmPrompt(getString(2131821933), new ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean proceed) {
                            if (proceed) {
                                setPrecisionIcon(true);
                                runOffToggled = true;

                                modeState.setMode(19);
                                previousTabMode = tabMode;
                                applyMode(3);
                            }
                            setPrecisionValues(tapHighSlider.getProgress(), tapLowSlider.getProgress());
                        }
                    });
                } else {

                    // Each press flips runOffToggled. Turning it on gives 51 if honey is on and 19
                    // if not; turning it off from 51 leaves 49, and otherwise gives 17.
                    runOffToggled = !runOffToggled;

                    if (runOffToggled) {
                        if (honeyToggled) {
                            modeState.setMode(51);
                        } else {
                            modeState.setMode(19);
                        }

                        setPrecisionIcon(true);
                        previousTabMode = tabMode;
                        applyMode(3);
                    } else {

                        if (modeState.getMode() == 51) {
                            modeState.setMode(49);
                            applyMode(3);
                        } else {
                            modeState.setMode(17);
                            applyMode(17);
                        }

                        setPrecisionIcon(false);
                    }
                    setPrecisionValues(tapHighSlider.getProgress(), tapLowSlider.getProgress());
                }
            });

            tappingStatus = (LinearLayout) tappingPage.findViewById(2131297433);
            honeyStatus = (LinearLayout) honeyPage.findViewById(2131297433);

            // The check only enables or disables pauseSlider. sendConfig still reads pauseSlider's
            // position when it builds the second payload.
            disablePauseCheck = (CheckBox) honeyPage.findViewById(2131296810);

            disablePauseCheck.setOnClickListener(v -> {

                if (disablePauseCheck.isChecked()) {
                    pauseSlider.setEnabled(false);
                } else {
                    pauseSlider.setEnabled(true);
                }
                requestUpdate();
            });

            // Sets the starting honey-badger state before any data arrives: mode-17 widgets, honey
            // page shown, and the precision tab checked. That check fires the tab listener, which
            // adds precisionPanel and calls loadTable(null), which only logs.
            applyMode(17);
            tappingPage.setVisibility(View.GONE);
            honeyPage.setVisibility(View.VISIBLE);
            mainRadioGroup.check(2131297185);
        }

        // The connect dialog opens as soon as the view is built. bindClickListeners must run after
        // saveButton, revertButton, resetLayout and the sliders are assigned above.
        showConnectDialog();
        bindClickListeners();

        return view;
    }

    /**
     * Any dialog fragment tagged "dialog" is removed first. Failure logs the event, restarts
     * scanning and pops back, but only while the activity is there. Success starts the 30 s
     * auto-exit countdown, refreshes the connection timeout and posts the full config, which does
     * not mark it modified.
     */
    public final void showConnectDialog() {
        connectDialog = ConnectDialog.newInstance(getMacAddress(), this);
        // Any earlier fragment tagged "dialog" is removed in its own committed transaction before
        // show adds the new one under the same tag.
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment previous = getFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.commit();
        connectDialog.setOnFailListener(dialog -> {
            AndroidLog.d("BluetoothLeService", " >>>>> Failed connecting");
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ble_success", false);
                logEvent("tool_configuration", bundle);
                // After a failed connect, scanning is restarted before leaving the screen.
                connector.requestScanStart();
                // popBackStack after state has been saved throws IllegalStateException, so the pop
                // is skipped then.
                if (!getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        connectDialog.setOnSuccessListener(dialog -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ble_success", true);
            logEvent("tool_configuration", bundle);
            connectSucceeded = true;
            AndroidLog.d("BluetoothLeService", " >>>>>  Success connecting");
            // On success the steps run in order: start the 30 s exit countdown, write the
            // connection timeout, then post the full config from the current widgets.
            startAutoExitTimer(30000L);
            sendConnectionTimeout();
            sendFullConfig();
        });
        connectDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Failure clears the connector's save flag and saveInProgress, re-applies selectedTable and
     * hides the progress dialog. Success either leaves, when leaveAfterSave is set, or clears the
     * modified flags and saveInProgress and rereads the config 800 ms later through parseAndStore.
     */
    public final void showSaveResultDialog() {
        SaveConfigDialog saveDialog = SaveConfigDialog.newInstance(getMacAddress());
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment previous = getFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.commit();
        saveDialog.setOnFailListener(dialog -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ble_success", false);
            logEvent("tool_configuration_save", bundle);
            connector.setConfigSaveInProgress(false);
            AndroidLog.d("Config**", "Save Failed!!");
            showToast(getString(2131820926));
            saveInProgress = false;
            // selectedTable holds a radio id. Mapping it back through updateTableSelection
            // re-checks the table the user last picked.
            updateTableSelection(selectedTable);
            updateDialog.dismiss();
        });
        saveDialog.setOnSuccessListener(dialog -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ble_success", true);
            logEvent("tool_configuration_save", bundle);
            AndroidLog.d("Config**", "Save Success!!");
            if (leaveAfterSave) {
                remainingConnTime = 0L;
                autoExitTimer.cancel();
                if (!getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            } else {
                configModified = false;
                tableChangePending = false;
                saveInProgress = false;
                // A single 800 ms delay before the reread; ReadConfigTimer's ticks do nothing.
                new ReadConfigTimer(800L, 800L).start();
            }
            updateDialog.dismiss();
        });
        saveDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * A one-button error dialog built from string resources; it changes no state.
     */
    public final void showErrorDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(2131821813);
        builder.content(2131821094);
        builder.positiveText(2131821565);
        builder.build().show();
    }

    public final void showFactoryResetPrompt() {
        // Uses the framework fragment manager, unlike the connect and save dialogs, which use the
        // androidx one.
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(2131821180), getString(2131821179), getString(2131820557), getString(2131820552), -16777216, -16777216);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("FACTORY_RESET");
        // The remove transaction is committed only when an earlier reset dialog exists.
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        confirmDialog.setOnPositiveClickListener(v -> {
            confirmDialog.dismiss();
            sendConfigReset();
        });
        confirmDialog.setOnNegativeClickListener(v -> confirmDialog.dismiss());
        // The reset message is set when the prompt opens, so it stays in statusText even if the
        // user declines.
        statusText = getString(2131821178);
        confirmDialog.show(getActivity().getFragmentManager(), "FACTORY_RESET");
    }

    /**
     * Writes two reset payloads for the current table and marks the config modified, so leaving
     * afterwards prompts to save. After the write, the retry timer clears all drag overrides 500
     * ms later.
     */
    public final void sendConfigReset() {
        updateDialog.show();
        configModified = true;

        connector.postConfigTestData_2(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, data) -> {
            initialRead = false;
            lastUpdateTime = System.currentTimeMillis();
            updateDialog.dismiss();
            configInFlight = false;
            progressTimer.cancel();
            startRetryTimer();
        }, ConfigPayloads.firstResetPayload(currentTable(), productType), ConfigPayloads.secondResetPayload(currentTable(), productType), "toolconnect.ble.action_characteristic_written");
    }

    public final void bindClickListeners() {
        saveButton.setOnClickListener(view -> {
            statusText = getString(2131820925);

            // saveModifiedTable saves only while configModified is true; otherwise it just shows
            // the toast.
            saveModifiedTable(currentTable());
        });
        // revertButton puts back the connect-time copy of the current table, and resetLayout asks
        // before writing the reset payloads.
        revertButton.setOnClickListener(view -> revertToTable());
        resetLayout.setOnClickListener((view) -> showFactoryResetPrompt());
        tableRadioGroup.setOnCheckedChangeListener(tableCheckListener);

        brightnessSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean b) {
                // Only drags by the user are remembered. Positions set by code during loading
                // leave savedBrightness unchanged, so the tool's value is not pinned.
                if (b) {
                    savedBrightness = i;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });
        // Works like the brightness slider: user drags are kept in savedDelay, and releasing the
        // slider posts.
        delaySlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean b) {
                if (b) {
                    savedDelay = i;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });
    }

    /**
     * Timer used to refresh stored table data
     */
    private class RefreshTimer extends CountDownTimer {

        /**
         * A one-shot timer: onConfigsRead uses 1000 ms and revertToTable uses 8000 ms. Its ticks
         * do nothing.
         */
        public RefreshTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            AndroidLog.d("Update&&", "   >>>>   ");

            // A full post leaves configModified as it was, so this refresh does not by itself make
            // leaving ask to save.
            sendFullConfig();
        }
    }

    /**
     * mode starts at Java's default of 0. Until the first setMode, loadTable's mode branches all
     * miss and it falls through to the check on the table's own mode.
     */
    class ModeState {
        public int mode;
        /**
         * savedMode and requestedMode are only ever reset to -1 here, by clearPendingChanges and
         * revertToTable.
         */
        public int savedMode = -1;
        public int requestedMode = -1;

        public ModeState() {
        }

        public final void setSavedMode(int mode) {
            savedMode = mode;
        }

        public final void setRequestedMode(int mode) {
            requestedMode = mode;
        }

        public final int getMode() {
            return mode;
        }

        /**
         * The fallback matters when the tool reports 0 or 2: revertToTable passes the table's mode
         * straight in, and setMode(0) stores 17.
         */
        public final void setMode(int mode) {
            AndroidLog.d("SETTING MODE >>", " >>> " + mode);

            // 0 and 2 are not valid modes and fall back to 17
            if (mode != 0 && mode != 2) {
                this.mode = mode;
            } else this.mode = 17;
        }
    }

    /**
     * Timer control to refresh configs
     */
    class ReadConfigTimer extends CountDownTimer {

        /**
         * Started only after a successful save, with 800 ms for both the duration and the
         * interval, so it reads once.
         */
        public ReadConfigTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The first callback ignores the outcome of the read request. The data callback sends
            // the bytes to parseAndStore, which updates activeData only when the returned table is
            // the one selected.
            connector.readConfigModeData(getMacAddress(), success -> {
            }, (success, data) -> {
                AndroidLog.d(TAG, "READ Config Success!! - > " + activeTable + "   - " + Arrays.toString(data));

                parseAndStore(data);
            });
        }
    }

    /**
     * Gives up waiting on a write. If the write never answered, the connector's save flag is
     * cleared, and the dialog is dismissed either way.
     */
    private class SaveTimeoutTimer extends CountDownTimer {

        public SaveTimeoutTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (configInFlight)
                connector.setConfigSaveInProgress(false);

            updateDialog.dismiss();
        }
    }

    /**
     * Timer used to handle table switching
     */
    class TableSwitchTimer extends CountDownTimer {

        /**
         * showSavePrompt starts it for 1000 ms with 500 ms ticks. The tick near 500 ms left falls
         * in the 400 to 500 window; the first tick, near 1000 ms, does not.
         */
        public TableSwitchTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            AndroidLog.d("Update***", "  Time >>>>  Next   >>> " + millisUntilFinished);
            if (millisUntilFinished >= 400 && millisUntilFinished <= 500) {

                AndroidLog.d("Update***", "  Moving to  >>>>  Next   " + selectedTable);
                // clearCheck reports -1 to tableCheckListener. Raising tabAllowed around it makes
                // the listener ignore that, so selectedTable is not overwritten with -1.
                tabAllowed = true;

                tableRadioGroup.clearCheck();
                tabAllowed = false;

                // Re-checking the stored table fires tableCheckListener. configModified is clear
                // at this point, so the listener posts a full config for that table.
                updateTableSelection(selectedTable);
            }
        }

        @Override
        public void onFinish() {
            AndroidLog.d("Update***", "  Posting ");
            // A third full post after the switch, followed by the toast message left in
            // statusText.
            sendFullConfig();
            showToast(statusText);
        }
    }

    /**
     * Moves the delay slider to the position given by the first entry of ConfigUtil's
     * speed-percent table.
     */
    public final void resetDelayMin() {
        delaySlider.setProgress(ConfigUtil.getSpeedPercentTable()[0]);
    }

    /**
     * Moves the delay slider to the position given by the first entry of ConfigUtil's percent
     * table.
     */
    public final void resetDelayMax() {
        delaySlider.setProgress(ConfigUtil.getPercentTable()[0]);
    }

    /**
     * Used by the back handler. Without internet, or when isDialogAllowed is false, no prompt
     * appears and a back press with unsaved edits does nothing.
     */
    public final void promptSaveIfChanged() {
        if (hasInternet() && isDialogAllowed()) {
            showSavePrompt(true);
        }
    }

    /**
     * exit is false, so declining returns to the previous table rather than leaving.
     */
    public final void promptSaveNoUpdate() {
        showSavePrompt(false);
    }

    /**
     * Builds the advance toggle and its five sliders. It runs only on the honey-badger path of
     * onCreateView, after tappingModeSlider and tappingToggle exist.
     */
    public final void initTappingPanel() {
        View toggleBar = tappingPage.findViewById(2131296351);
        advancePanel = tappingPage.findViewById(2131296352);
        advanceLabel = (TextView) toggleBar.findViewById(2131296871);
        advanceLabel.setText(getText(2131820788));

        advanceLabel.setTextColor(-1);
        advanceLabel.setTypeface(Typeface.DEFAULT_BOLD);

        advanceToggle = (ToggleButton) toggleBar.findViewById(2131297492);
        advanceToggle.setOnClickListener(v -> {
            runOffModified = true;
            tappingChanged = true;
            // setAdvanceVisible swaps the advance and tapping-mode panels. The branches below then
            // set advanceActive again explicitly.
            setAdvanceVisible(advanceToggle.isChecked());
            if (!advanceToggle.isChecked()) {

                // Turning advance off zeroes both tap sliders. setTappingMode(true) then caches
                // those zeros and resets tappingModeSlider before the post.
                tapHighSlider.setProgress(0);
                tapLowSlider.setProgress(0);

                advanceActive = false;
                if (tappingToggle.isChecked()) {
                    modeState.setMode(18);
                }
                showSavingStatus();
                setTappingMode(true);
                requestUpdate();

            } else {
                // Turning advance on keeps mode 18. The advance sliders start from the
                // tapping-mode position, with 3, 0 and 1 for sliders three to five.
                modeState.setMode(18);
                showSavingStatus();
                AndroidLog.d("Adv****1", " Setting isAdvanceTapping to TRUE");

                advanceActive = true;

                // Called before the tap sliders are set below, so its restore from sliderCache is
                // replaced by the tapping-mode position.
                setTappingMode(false);

                advSlider1.setProgress(tappingModeSlider.getProgress());
                advSlider2.setProgress(tappingModeSlider.getProgress());
                advSlider3.setProgress(3);
                advSlider4.setProgress(0);
                advSlider5.setProgress(1);

                // This path posts nothing itself. The next release of an advance slider sends the
                // advance payload, because advanceActive is now true.
                tapHighSlider.setProgress(tappingModeSlider.getProgress());
                tapLowSlider.setProgress(tappingModeSlider.getProgress());
            }
        });

        // Each advance row has its own container, because the rows share the inner seek-bar and
        // label ids.
        View advSlider1Panel = advancePanel.findViewById(2131296718);
        View advSlider2Panel = advancePanel.findViewById(2131297233);
        View advSlider3Panel = advancePanel.findViewById(2131296720);
        View advSlider4Panel = advancePanel.findViewById(2131297235);
        View advSlider5Panel = advancePanel.findViewById(2131297163);

        ((TextView) advSlider1Panel.findViewById(2131297353)).setText(2131821736);
        ((TextView) advSlider2Panel.findViewById(2131297353)).setText(2131821742);
        ((TextView) advSlider3Panel.findViewById(2131297353)).setText(2131821737);
        ((TextView) advSlider4Panel.findViewById(2131297353)).setText(2131821743);
        ((TextView) advSlider5Panel.findViewById(2131297353)).setText(2131821747);

        advSlider1 = (DiscreteSeekBar) advSlider1Panel.findViewById(2131297347);
        ((TextView) advSlider1Panel.findViewById(2131297352)).setText(2131821675);
        ((TextView) advSlider1Panel.findViewById(2131297349)).setText(2131821673);

        advSlider2 = (DiscreteSeekBar) advSlider2Panel.findViewById(2131297347);
        ((TextView) advSlider2Panel.findViewById(2131297352)).setText(2131821675);
        ((TextView) advSlider2Panel.findViewById(2131297349)).setText(2131821673);

        advSlider3 = (DiscreteSeekBar) advSlider3Panel.findViewById(2131297347);
        ((TextView) advSlider3Panel.findViewById(2131297352)).setText(2131821205);
        ((TextView) advSlider3Panel.findViewById(2131297349)).setText(2131821204);

        advSlider4 = (DiscreteSeekBar) advSlider4Panel.findViewById(2131297347);
        ((TextView) advSlider4Panel.findViewById(2131297352)).setText(2131821648);
        ((TextView) advSlider4Panel.findViewById(2131297349)).setText(2131821647);

        advSlider5 = (DiscreteSeekBar) advSlider5Panel.findViewById(2131297347);
        ((TextView) advSlider5Panel.findViewById(2131297352)).setText(2131821593);
        ((TextView) advSlider5Panel.findViewById(2131297349)).setText(2131821592);

        advSlider1.setMin(0);
        // Sliders one and two index the speed table. Three, four and five use the B-alt, C and D
        // ratio table lengths and feed the impact and pause bytes in sendConfig.
        advSlider1.setMax(ConfigUtil.speedTableLength(productType));

        advSlider1.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
        // Mirroring into tapHighSlider keeps the regular payload in step, so turning advance off
        // and posting through buildAdvanceBytes sends the same high speed.
        advSlider1.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                tapHighSlider.setProgress(value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });

        advSlider2.setMin(0);
        advSlider2.setMax(ConfigUtil.speedTableLength(productType));
        advSlider2.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });

        // Mirrors into tapLowSlider, the low-speed counterpart of advSlider1.
        advSlider2.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                tapLowSlider.setProgress(value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });

        advSlider3.setMin(0);
        advSlider3.setMax(ConfigUtil.ratioTableBAltLength(productType));
        advSlider3.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
        advSlider3.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });

        advSlider4.setMin(0);
        advSlider4.setMax(ConfigUtil.ratioTableCLength(productType));
        advSlider4.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });
        advSlider4.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });

        advSlider5.setMin(0);
        advSlider5.setMax(ConfigUtil.ratioTableDLength(productType));
        advSlider5.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                mWhat[0] = value;
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });

        advSlider5.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                requestUpdate();
            }
        });
    }

    /**
     * A non-full post with no retry, which marks configModified. Almost every widget calls this
     * when a drag ends or a mode is picked.
     */
    public final void requestUpdate() {
        sendConfig(false, false);
    }

    /**
     * The precision path for products that are PTI but not honey-badger. It always sends
     * buildConfigBytes, does not check saveInProgress, and clears precisionTouched so that only
     * the next user touch posts again.
     */
    public final void sendScratchPadConfig() {
        configInFlight = true;

        precisionTouched = false;

        configModified = true;

        AndroidLog.d("Loading**", " Updating Config 1 ..... Post Scratch pad...  ");

        updateDialog.show();
        progressTimer.start();

        byte[] allVals = buildConfigBytes();

        AndroidLog.d("**3", " All Val: " + Arrays.toString(allVals));

        connector.postConfigTestData(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, data) -> {
            initialRead = false;
            lastUpdateTime = System.currentTimeMillis();
            updateDialog.dismiss();
            configInFlight = false;
            progressTimer.cancel();
        }, allVals, "toolconnect.ble.action_characteristic_written");
    }

    /**
     * show prompt if configs for tool have been modified
     */
    public final void showSavePrompt(boolean exit) {
        // Without internet the method returns before setting leaveAfterSave or showing anything.
        if (!hasInternet())
            return;
        // The negative-button text defaults to one string and switches to the exit string when
        // exit is true.
        String text = getString(2131820877);

        // Set on every prompt. When true, a successful save leaves the screen instead of rereading
        // the config.
        leaveAfterSave = exit;
        if (exit) {
            text = getString(2131821091);
        }

        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(2131821890), getString(2131821889), getString(2131821677), text, getResources().getColor(2131099778), -16777216);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("DRILL_LIVE_CONFIG");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        // Saves the table most recently posted.
        confirmDialog.setOnPositiveClickListener(view -> {
            confirmDialog.dismiss();

            configModified = false;
            tableChangePending = false;

            saveInProgress = true;

            // saveInProgress is set before this check so that the tableCheckListener call it
            // triggers reaches sendConfig and stops there, instead of posting over the save.
            // Clearing configModified first stops the listener from prompting again.
            selectTable(activeTable);

            updateDialog.show();
            statusText = getString(2131820925);

            // saveCurrentTable passes -1, which saveConfigMode resolves to activeTable.
            saveCurrentTable();
        });
        confirmDialog.setOnNegativeClickListener(view -> {
            confirmDialog.dismiss();
            saveInProgress = false;

            if (leaveAfterSave) {
                // A zero remaining time lets onStop end config mode when the fragment goes.
                remainingConnTime = 0;
                autoExitTimer.cancel();

                if (!getFragmentManager().isStateSaved())
                    getFragmentManager().popBackStack();
            } else {
                configModified = false;
                tableChangePending = false;
                // tableOverride is only set here.
                tableOverride = true;

                // Clearing configModified first means this check makes tableCheckListener post a
                // full config for the previous table, not prompt again, and it also stores that
                // table's radio id in selectedTable. For example, after a switch from table 1 to
                // table 2 is declined, table 1 is checked and posted, and TableSwitchTimer
                // re-selects table 1 half a second later.
                tableRadioGroup.check(tableToRadioId(lastTable));
                TableSwitchTimer tableSwitchTimer = new TableSwitchTimer(1000, 500);
                tableSwitchTimer.start();
            }
        });
        confirmDialog.show(getActivity().getFragmentManager(), "SAVE_PROMPT");
    }

    /**
     * Process tapping data
     */
    public final void applyAdvanceData(ConfigUtil configUtil) {

        // Only honey-badger products have tap sliders, so other products skip the whole method.
        if (BLEParameters.isHoneyBadger(productType)) {

            // advanceActive is recomputed from the data before the runOffModified check, so it
            // stays current even when slider updates are skipped.
            advanceActive = isAdvanceModeActive(configUtil);

            if (runOffModified) {
                AndroidLog.d(" Returning", " isRunOffModified >>>> true");
                return;
            }

            // With unsaved edits the tap sliders keep their values; otherwise they are loaded from
            // the byte pairs at 14/15 and 16/17.
            if (!configModified) {
                tapHighSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 14, 15));
                tapLowSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 16, 17));
            }

            // Mode 18 shows its banner and locks the tap sliders. Without advance, both sliders
            // follow tappingModeSlider, which is loaded from data unless advanceDirty is set, and
            // percentSlider goes to its maximum.
            if (modeState.getMode() == 18) {
                ((TextView) statusPanel.findViewById(2131297619)).setText(2131821779);
                statusPanel.setVisibility(View.VISIBLE);
                setSlidersEnabled(false);
                if (tappingChanged) {
                    tapHighSlider.setProgress(tappingModeSlider.getProgress());
                    tapLowSlider.setProgress(tappingModeSlider.getProgress());
                }

                if (!advanceActive) {

                    if (!advanceDirty) {
                        tappingModeSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 14, 15));
                    }
                    tapHighSlider.setProgress(tappingModeSlider.getProgress());
                    tapLowSlider.setProgress(tappingModeSlider.getProgress());
                    percentSlider.setProgress(ConfigUtil.modeTableLength(productType));
                }
            } else if (isRunOffMode(modeState.getMode())) {
                setSlidersEnabled(true);
                statusPanel.setVisibility(View.VISIBLE);
                ((TextView) statusPanel.findViewById(2131297619)).setText(2131821934);
                percentSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 16, 17));

            } else {
                setSlidersEnabled(true);
                statusPanel.setVisibility(View.GONE);
            }

            // The low slider stays disabled in modes 49, 51 and 18 even after the enabling above.
            if (modeState.getMode() != 49
                    && modeState.getMode() != 51
                    && modeState.getMode() != 18) {
                tapLowSlider.setEnabled(true);
            } else {
                tapLowSlider.setEnabled(false);
            }

            // A zero enabledLevel overrides all the enabling above.
            if (enabledLevel == 0) {
                tapHighSlider.setEnabled(false);
                tapLowSlider.setEnabled(false);
            }
        }
    }

    /**
     * Only the two tap sliders change; the advance, pause and ratio sliders keep their state.
     */
    public final void setSlidersEnabled(boolean enabled) {
        tapHighSlider.setEnabled(enabled);
        tapLowSlider.setEnabled(enabled);
    }

    /**
     * Set data for current state
     */
    public final void applyTableData(ConfigUtil configUtil) {
        AndroidLog.d("Slider>>>>", " >>>>>>>PROG" + configUtil.findSpeedIndex(productType, currentTable(), 14, 15));

        // loadSliders returns early while runOffModified is set, but the tap sliders below are
        // overwritten either way.
        loadSliders(configUtil);
        tapHighSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 14, 15));
        tapLowSlider.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 16, 17));

        // Caches the data's high and low indexes, so leaving and re-entering tapping through
        // setTappingMode restores the tool's values.
        sliderCache[0] = configUtil.findSpeedIndex(productType, currentTable(), 14, 15);
        sliderCache[1] = configUtil.findSpeedIndex(productType, currentTable(), 16, 17);

        setBrightnessProgress(configUtil);
        setDelayProgress(configUtil);
    }

    /**
     * A dragged value wins over the table. Without a drag, readBrightnessPercent's result is used
     * directly as the slider position.
     */
    public final void setBrightnessProgress(ConfigUtil configTable) {
        if (savedBrightness != -1) {
            brightnessSlider.setProgress(savedBrightness);
        } else {
            int brightness = configTable.readBrightnessPercent();
            brightnessSlider.setProgress(brightness);
        }
    }

    /**
     * The mode comes from whichever index in the data is non-zero: a seconds delay selects the
     * seconds table, a LED delay selects the LED table, and if both are zero the seconds table is
     * used at position 0.
     */
    public final void setDelayProgress(ConfigUtil configTable) {

        if (savedDelay != -1) {
            delaySlider.setProgress(savedDelay);
        } else {
            int delayIndex = configTable.findDelayIndex();
            int ledIndex = configTable.findLedDelayIndex();

            if (delayIndex != 0) {
                setDelayMode(speedModeIndex);
                // Checking the radio fires the delay mode listener, which calls setDelayMode again
                // and resets the position. setProgress comes after the check so the loaded index
                // is what remains.
                delayModeRadioGroup.check(2131297315);

                delaySlider.setProgress(configTable.findDelayIndex());
            } else if (ledIndex != 0) {
                setDelayMode(delayModeIndex);
                delayModeRadioGroup.check(2131297076);

                delaySlider.setProgress(configTable.findLedDelayIndex());
            } else {
                setDelayMode(speedModeIndex);
                delayModeRadioGroup.check(2131297315);

                delaySlider.setProgress(0);
            }
        }
    }

    /**
     * Loads the five advance sliders from the data's offset pairs 14/15, 16/17, 18/19, 20/21 and
     * 22/23, unless the user is editing.
     */
    public final void loadSliders(ConfigUtil configUtil) {

        if (runOffModified) {
            return;
        }

        advSlider1.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 14, 15));
        advSlider2.setProgress(configUtil.findSpeedIndex(productType, currentTable(), 16, 17));
        advSlider3.setProgress(configUtil.findForwardTimeIndex(productType, currentTable(), 18, 19));
        advSlider4.setProgress(configUtil.findForwardTimeIndex(productType, currentTable(), 20, 21));
        advSlider5.setProgress(configUtil.findForwardPauseIndex(productType, currentTable(), 22, 23));
    }

    /**
     * Exactly modes 19, 49 and 51 count as run-off. sendConfig uses the same three to pick the
     * two-part tapping payload.
     */
    public final boolean isRunOffMode(int mode) {
        return mode == 19 || mode == 49 || mode == 51;
    }

    /**
     * Advance counts as active only when the tool's table is in mode 18 and its tapping values
     * differ from the default.
     */
    public final boolean isAdvanceModeActive(ConfigUtil configData) {
        return configData.honeyBadgerMode() == 18 && !configData.isTappingDefault();
    }

    /**
     * Updates the widgets for a mode and never posts. Only 3, 17, 18 and -1 change anything: -1
     * resolves to previousTabMode, and if that is also -1 it takes the mode-17 reset at the end.
     * Any other value, such as 19, returns with no change, which is why the run-off modes pass 3.
     */
    public final void applyMode(int mode) {

        // -1 restores the previously shown mode
        if (mode == -1) {
            mode = previousTabMode;
        }
        if (mode != -1) {
            // Mode 3 shows the honey page and reads modeState to pick panels: 49 shows only the
            // percent panel, 51 shows pause, ratio and percent, and other modes show pause and
            // ratio only.
            if (mode == 3) {
                resetAdvancePanel();
                tabRadioGroup.check(2131296400);
                tabMode = 3;
                tapLowSlider.setEnabled(false);
                AndroidLog.d("HONEY>>", "Current Mode >>>> " + modeState.getMode());
                if (modeState.getMode() == 49) {
                    setSpeedPanelVisibility(View.GONE);
                    setDelayPanelVisibility(View.VISIBLE);
                } else {
                    setSpeedPanelVisibility(View.VISIBLE);
                    if (modeState.getMode() == 51) {
                        setDelayPanelVisibility(View.VISIBLE);
                    } else if (modeState.getMode() == 19) {
                        setDelayPanelVisibility(View.GONE);
                    } else {
                        setDelayPanelVisibility(View.GONE);
                    }
                }
                tappingStatus.setVisibility(View.VISIBLE);

                // Leaving tapping here calls setTappingMode(true), which caches the tap positions
                // and sets advanceDirty.
                tappingToggle.setChecked(false);
                setTappingMode(true);
                tappingModePanel.setVisibility(View.GONE);
                ((TextView) tappingStatus.findViewById(2131297619)).setText(2131821934);
                honeyStatus.setVisibility(View.VISIBLE);
                ((TextView) honeyStatus.findViewById(2131297619)).setText(2131821934);
                return;
            }
            // Mode 18 shows the tapping page with the tapping-mode panel, restores cached tap
            // positions and sets both banners.
            if (mode != 17) {
                if (mode != 18) {
                    return;
                }
                tabRadioGroup.check(2131296399);
                tabMode = 18;
                setTappingMode(false);
                setModeIcons(false);
                tappingToggle.setChecked(true);
                pausePanel.setVisibility(View.GONE);
                ratioPanel.setVisibility(View.GONE);
                setDelayPanelVisibility(View.GONE);

                if (tappingToggle.isChecked()) {
                    tappingModePanel.setVisibility(View.VISIBLE);

                    tappingStatus.setVisibility(View.VISIBLE);
                    ((TextView) tappingStatus.findViewById(2131297619)).setText(2131821779);
                    honeyStatus.setVisibility(View.VISIBLE);
                    ((TextView) honeyStatus.findViewById(2131297619)).setText(2131821779);
                    return;
                }
                tappingModePanel.setVisibility(View.GONE);
                tappingStatus.setVisibility(View.GONE);
                return;
            }
        }
        // Mode 17 and unresolved -1 hide every extra panel and banner, unlock both tap sliders and
        // reset the advance panel.
        if (honeyChecked) {
            tabRadioGroup.check(2131296399);
        } else {
            tabRadioGroup.check(2131296400);
        }
        tappingToggle.setChecked(false);
        tappingModePanel.setVisibility(View.GONE);
        tapLowSlider.setEnabled(true);
        tapHighSlider.setEnabled(true);
        setModeIcons(false);
        pausePanel.setVisibility(View.GONE);
        ratioPanel.setVisibility(View.GONE);
        setDelayPanelVisibility(View.GONE);
        tappingStatus.setVisibility(View.GONE);
        tabMode = 17;
        tappingStatus.setVisibility(View.GONE);
        setTappingMode(true);
        honeyStatus.setVisibility(View.GONE);
        resetAdvancePanel();
    }

    /**
     * Hides the advance controls and clears advanceActive, so the next mode-18 post uses
     * buildAdvanceBytes.
     */
    public final void resetAdvancePanel() {
        advanceActive = false;
        advancePanel.setVisibility(View.GONE);
        tappingModePanel.setVisibility(View.GONE);
        advanceToggle.setChecked(false);
        advanceToggle.setVisibility(View.INVISIBLE);
        advanceLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Set Tapping UI
     * set/hide material toggle button
     */
    public final void setTappingMode(boolean defTable) {

        // Leaving tapping caches the tap positions, zeroes tappingModeSlider and sets
        // advanceDirty. Entering it shows the advance toggle and restores the cache.
        if (defTable) {
            advanceToggle.setChecked(false);
            sliderCache[0] = tapHighSlider.getProgress();
            sliderCache[1] = tapLowSlider.getProgress();

            tappingModeSlider.setProgress(0);

            advanceDirty = true;
        } else {
            advanceToggle.setVisibility(View.VISIBLE);
            advanceLabel.setVisibility(View.VISIBLE);
            tapHighSlider.setProgress(sliderCache[0]);
            tapLowSlider.setProgress(sliderCache[1]);
            AndroidLog.d("ADV-Config", " >>>> tappingModeSlider.getProgress ()  >>> 2 " + tappingModeSlider.getProgress());
        }
    }

    /**
     * Sets the delay slider's range and labels for one of two tables. The slider's position is an
     * index into that table, and the builders send the position itself, not the looked-up value.
     */
    @SuppressLint("SetTextI18n")
    public final void setDelayMode(final int mode) {

        // Seconds mode allows positions 0 to 12, so getPercentTable() must have at least 13
        // entries; position 3, for example, shows getPercentTable()[3]. The end label shows the
        // table's last entry.
        if (mode == speedModeIndex) {
            delayValueLabel.setText(Integer.valueOf(ConfigUtil.getPercentTable()[ConfigUtil.getPercentTable().length - 1]).toString());

            delaySlider.setMin(0);
            delaySlider.setMax(12);

            DiscreteSeekBar.NumericTransformer numericTransformer = new DiscreteSeekBar.NumericTransformer() {
                @Override
                public int transform(int value) {
                    return ConfigUtil.getPercentTable()[value];
                }

                @Override
                public String transformToString(int value) {
                    return Integer.valueOf(transform(value)).toString();
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            };

            delaySlider.setNumericTransformer(numericTransformer);

        } else {
            // LED mode allows positions 0 to 10 and indexes getSpeedPercentTable() the same way,
            // so that table needs at least 11 entries.
            delayValueLabel.setText(Integer.valueOf(ConfigUtil.getSpeedPercentTable()[ConfigUtil.getSpeedPercentTable().length - 1]).toString());

            delaySlider.setMin(0);
            delaySlider.setMax(10);
            DiscreteSeekBar.NumericTransformer numericTransformer = new DiscreteSeekBar.NumericTransformer() {
                @Override
                public int transform(int value) {
                    return ConfigUtil.getSpeedPercentTable()[value];
                }

                @Override
                public String transformToString(int value) {
                    return Integer.valueOf(transform(value)).toString();
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            };
            delaySlider.setNumericTransformer(numericTransformer);
        }
    }

    /**
     * Updates the precision tab from a table according to the current mode, then checks the page
     * tab that matches the mode. A null table only logs.
     */
    public final void loadTable(ConfigUtil configTable) {

        if (configTable != null) {

            AndroidLog.d("Config**", "  $$$ >>>>>> Setting data for Table " + currentTable() + "   " + configTable.honeyBadgerMode());

            if (configTable.readTableNumber() == 1) {
                AndroidLog.d("Config**", "  $$$ >>>>>> Setting data for Table " + currentTable() + "   " + configTable.honeyBadgerMode());
            }

            // In mode 18 both toggle flags are cleared. The advance panel is shown or hidden from
            // the data unless the user has changed tapping, and an edit in progress stops
            // everything after the flag reset.
            if (modeState.getMode() == 18) {
                runOffToggled = false;
                honeyToggled = false;

                if (runOffModified) {
                    return;
                }

                applyMode(18);

                modeState.setMode(18);

                if (!tappingChanged) {

                    if (isAdvanceModeActive(configTable)) {
                        setAdvanceVisible(true);

                        advanceToggle.setChecked(true);
                        loadSliders(configTable);
                    } else {
                        setAdvanceVisible(false);

                        advanceToggle.setChecked(false);
                    }
                }
            } else if (modeState.getMode() == 19) {

                applyMode(3);
                modeState.setMode(19);
                runOffToggled = true;
                honeyToggled = false;
                setPrecisionIcon(true);
                setHoneyIcon(false);

                // A -1 impact index at 18/19 zeroes the pause slider and leaves ratio alone.
                // Otherwise pause comes from the 20/21 pair and ratio from the 18/19 pair.
                if (configTable.findImpactTimeIndex(productType, currentTable(), 18, 19) == -1) {
                    pauseSlider.setProgress(0);
                } else {
                    pauseSlider.setProgress(configTable.findImpactTimeIndex(productType, currentTable(), 20, 21));
                    ratioSlider.setProgress(configTable.findPauseTimeIndex(productType, currentTable(), 18, 19));
                }

            } else if (modeState.getMode() == 49) {
                honeyToggled = true;
                runOffToggled = false;

                modeState.setMode(49);
                applyMode(3);
                setHoneyIcon(true);
                setPrecisionIcon(false);

            } else if (modeState.getMode() == 51) {

                applyMode(3);
                modeState.setMode(51);

                setModeIcons(true);
                honeyToggled = true;
                runOffToggled = true;

                if (configTable.findImpactTimeIndex(productType, currentTable(), 18, 19) == -1) {
                    pauseSlider.setProgress(0);
                } else {
                    pauseSlider.setProgress(configTable.findImpactTimeIndex(productType, currentTable(), 20, 21));
                    ratioSlider.setProgress(configTable.findPauseTimeIndex(productType, currentTable(), 18, 19));
                }

            } else if (configTable.honeyBadgerMode() == 17) {
                applyMode(17);
                runOffToggled = false;
                honeyToggled = false;
                modeState.setMode(17);
            }

            // The first check fires the page tab listener. For mode 18 the repeated check of the
            // same id changes nothing, while other modes then switch to the honey page.
            tabRadioGroup.check(2131296399);
            if (modeState.getMode() == 18) {
                tabRadioGroup.check(2131296399);
                setCurrentTab(NetworkStateListener.TAB_TAPPING);
            } else {
                tabRadioGroup.check(2131296400);
                setCurrentTab(NetworkStateListener.TAB_HONEY);
            }
        } else {
            AndroidLog.d("Config**", "  >>>>>> Setting data for Table " + null);
        }
    }

    /**
     * Checks the radio button for a table number, treating anything other than 1, 2 or 3 as table
     * 0. A change fires tableCheckListener, but checking the button already checked does not.
     */
    public final void selectTable(int table) {
        AndroidLog.d(TAG, "Changing to Table " + table);

        RadioGroup group = tableRadioGroup;
        if (group == null) {
            return;
        }
        switch (table) {
            case 1:
                group.check(2131297414);
                break;
            case 2:
                group.check(2131297415);
                break;
            case 3:
                group.check(2131297416);
                break;
            default:
                group.check(2131297413);
                break;
        }
    }

    /**
     * Maps a radio id back to a table number. -1 or any unknown id selects nothing.
     */
    public final void updateTableSelection(int tableId) {
        AndroidLog.d("Update**", " >>>  " + tableId);

        if (tableId == 2131297413) {
            AndroidLog.d("Update**", " >>> 0");
            selectTable(0);
        }
        if (tableId == 2131297414) {
            AndroidLog.d("Update**", " >>> 1");
            selectTable(1);
        }
        if (tableId == 2131297415) {
            AndroidLog.d("Update**", " >>> 2");
            selectTable(2);
        }
        if (tableId == 2131297416) {
            AndroidLog.d("Table>>", " >>> 3");
            selectTable(3);
        }
    }

    /**
     * Only one keep-alive runs at a time. It writes the connection timeout on each tick, roughly
     * every 5 s from the start, and restarts itself on finish while help is still open.
     */
    public final void startTimeoutTimer() {
        CountDownTimer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }
        timeoutTimer = new CountDownTimer(28000L, 5000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendConnectionTimeout();
            }

            @Override
            public void onFinish() {
                if (feedbackPending) {
                    startTimeoutTimer();
                }
            }
        };

        timeoutTimer.start();
    }

    /**
     * Marks a write in flight, which the write callback clears; the callback does not dismiss the
     * progress dialog.
     */
    public final void sendConnectionTimeout() {
        configInFlight = true;

        connector.configOperation(getMacAddress(), BLEParameters.DRILL_CONNECTION_TIMEOUT, (success, data) -> configInFlight = false,
                "toolconnect.ble.action_characteristic_written_timeout");
    }

    /**
     * Only one countdown runs at a time. Each 6 s tick records the remaining time that onStop compares
     * with 5 ms, so 30000 ms gives ticks near 30, 24, 18, 12 and 6 s left. On expiry config mode
     * is ended, and the exit broadcast carries the timeout extra.
     */
    public final void startAutoExitTimer(long tillFinished) {

        // Cancelling first means a restart replaces the countdown instead of running two.
        CountDownTimer timer = autoExitTimer;
        if (timer != null) {
            timer.cancel();
        }

        autoExitTimer = new CountDownTimer(tillFinished, 6000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingConnTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                remainingConnTime = 0L;
                // Expiry ends config mode through the connector and broadcasts the exit with the
                // timeout extra.
                exitConfigMode();
            }
        };

        autoExitTimer.start();
    }

    /**
     * Passes true, so the exit broadcast carries the timeout extra.
     */
    public final void exitConfigMode() {
        connector.exitConfigMode(getMacAddress(), success -> sendConfigExitBroadcast(true));
    }

    /**
     * Runs from a connector callback. requireContext throws IllegalStateException if the fragment
     * is no longer attached by then.
     */
    public final void sendConfigExitBroadcast(boolean timedOut) {
        Intent intent = new Intent("com.telsatix.toolconnect.TAG_TOOL_CONFIG_EXIT");
        if (timedOut) {
            intent.putExtra("com.telsatix.toolconnect.EXTRA_TOOL_CONFIG_TIMEOUT_EXIT", true);
        }
        requireContext().sendBroadcast(intent);
    }

    /**
     * Confirming keeps the new slider value and posts. Declining puts the slider back to progress,
     * returns to mode 17, posts, and refreshes the status banner.
     */
    public final void showHoldPrompt(final int progress, final DiscreteSeekBar slider, String text) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(2131821930), text, getString(2131821874), getString(2131821873), -16777216, -16777216);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("DRILL_LIVE_CONFIG");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        confirmDialog.setOnPositiveClickListener(v -> {
            AndroidLog.d("Config**", "  Positive Click");
            confirmDialog.dismiss();

            requestUpdate();
        });
        confirmDialog.setOnNegativeClickListener(v -> {
            AndroidLog.d("Config**", "  Negative Click");
            slider.setProgress(progress);
            confirmDialog.dismiss();
            previousTabMode = tabMode;

            applyMode(17);
            modeState.setMode(17);
            requestUpdate();

            updateStatusBanner();
        });
        confirmDialog.show(getActivity().getFragmentManager(), "HB_ALERT_PROMPT");
    }

    /**
     * RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. Registration uses the
     * activity, and helpReceiver unregisters through the context it receives.
     */
    public final void registerHelpReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.telsatix.toolconnect.HELP_SCREEN_CLOSE");
        getActivity().registerReceiver(helpReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called by the retry timer 500 ms after a write. It drops all drag overrides and edit flags,
     * so the next reload shows the tool's values.
     */
    public final void clearPendingChanges() {
        savedDelay = -1;
        savedBrightness = -1;
        tableSelectionDirty = false;
        runOffModified = false;
        advanceDirty = false;
        tappingChanged = false;
        modeState.setSavedMode(-1);
        modeState.setRequestedMode(-1);
    }

    /**
     * Activating also records tabMode as previousTabMode for a later applyMode(-1).
     */
    public final void setHoneyIcon(boolean active) {
        if (active) {
            honeyIcon.setImageDrawable(getResources().getDrawable(2131231222));
            honeyLabel.setTextColor(getResources().getColor(2131099768));
            previousTabMode = tabMode;
        } else {
            honeyIcon.setImageDrawable(getResources().getDrawable(2131231223));
            honeyLabel.setTextColor(getResources().getColor(2131099791));
        }
    }

    /**
     * The run-off counterpart of setHoneyIcon, with the same previousTabMode update when it is
     * turned on.
     */
    public final void setPrecisionIcon(boolean active) {
        if (active) {
            runOffIcon.setImageDrawable(getResources().getDrawable(2131230984));
            runOffLabel.setTextColor(getResources().getColor(2131099768));
            previousTabMode = tabMode;
        } else {
            runOffIcon.setImageDrawable(getResources().getDrawable(2131230985));
            runOffLabel.setTextColor(getResources().getColor(2131099791));
        }
    }

    /**
     * Sets both icons and labels at once. Only the active case updates previousTabMode.
     */
    public final void setModeIcons(boolean active) {
        if (active) {
            runOffIcon.setImageDrawable(getResources().getDrawable(2131230984));
            honeyIcon.setImageDrawable(getResources().getDrawable(2131231222));
            honeyLabel.setTextColor(getResources().getColor(2131099768));
            runOffLabel.setTextColor(getResources().getColor(2131099768));
            previousTabMode = tabMode;
        } else {
            runOffIcon.setImageDrawable(getResources().getDrawable(2131230985));
            honeyIcon.setImageDrawable(getResources().getDrawable(2131231223));
            runOffLabel.setTextColor(getResources().getColor(2131099791));
            honeyLabel.setTextColor(getResources().getColor(2131099791));
        }
    }

    /**
     * Touches views that exist only after the honey-badger branch of onCreateView, so calling it
     * requires that branch to have run.
     */
    public final void setControlsEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        tapHighSlider.setEnabled(enabled);
        tapLowSlider.setEnabled(enabled);
        tappingToggle.setEnabled(enabled);
        honeyButton.setEnabled(enabled);
        runOffButton.setEnabled(enabled);
        pauseSlider.setEnabled(enabled);
        ratioSlider.setEnabled(enabled);
        brightnessSlider.setEnabled(enabled);
        delaySlider.setEnabled(enabled);
    }

    /**
     * Sets both tap sliders and posts once.
     */
    public final void setPrecisionValues(int high, int low) {
        AndroidLog.d("**PRECISION-D**", "  >> " + precisionChecked);

        tapHighSlider.setProgress(high);
        tapLowSlider.setProgress(low);

        requestUpdate();
    }

    /**
     * Builds the precision switch and slider only for products that are PTI but not honey-badger.
     * Elsewhere precisionSlider stays null, and buildConfigBytes then sends precision 11.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupPrecisionPanel(LayoutInflater inflater) {
        if (BLEParameters.isImpactPTI(productType) && !BLEParameters.isHoneyBadger(productType)) {

            View panel = inflater.inflate(2131492994, null);
            precisionSlider = (DiscreteSeekBar) panel.findViewById(2131297347);
            TextView title = (TextView) panel.findViewById(2131296871);
            precisionLabel = (TextView) panel.findViewById(2131297351);
            ((TextView) panel.findViewById(2131297348)).setText(2131821461);
            precisionLabel.setText(2131821564);
            title.setText(getString(2131821618));

            precisionSlider.setMax(10);
            precisionSlider.setMin(0);
            precisionToggle = ToggleSwitch.bind(panel, 2131297492);

            // Returning false lets the touch still reach the switch. The flag only marks the next
            // check change as made by the user.
            precisionToggle.setOnTouchListener((view, motionEvent) -> {
                precisionTouched = true;
                return false;
            });

            precisionToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // Check changes made by code skip the post but still update precisionChecked
                // below.
                if (precisionTouched) {

                    if (!isChecked) {
                        precisionSlider.setVisibility(View.GONE);
                        precisionLabel.setText(2131821080);
                    } else {
                        precisionSlider.setVisibility(View.VISIBLE);
                        precisionSlider.setProgress(0);
                    }

                    sendScratchPadConfig();
                }
                precisionChecked = isChecked;
            });
            DiscreteSeekBar.NumericTransformer numericTransformer = new DiscreteSeekBar.NumericTransformer() {
                @Override
                public int transform(int value) {
                    return value;
                }

                @Override
                public String transformToString(int value) {
                    return String.valueOf(value);
                }

                @Override
                public boolean useStringTransform() {
                    return true;
                }
            };

            precisionSlider.setNumericTransformer(numericTransformer);

            // Dragging posts through sendScratchPadConfig, not requestUpdate.
            precisionSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    sendScratchPadConfig();
                }
            });
        }
    }

    /**
     * A full post with no retry; it leaves configModified unchanged.
     */
    public final void sendFullConfig() {
        sendConfig(true, false);
    }

    /**
     * Restores the connect-time copy of the current table into activeData and the widgets, and
     * posts it as an edit. The retry timer then clears overrides, and RefreshTimer reposts it 8 s
     * later.
     */
    public final void revertToTable() {

        statusText = getString(2131821858);

        configModified = true;
        revertingTable = true;
        savedBrightness = -1;
        savedDelay = -1;

        AndroidLog.d("StoreCfg", " Tapping Modes >>>> " + activeData.honeyBadgerMode() + " Reverting to Table >> " + currentTable() + " P s > " + activeTable);

        activeData = storedTables[currentTable()];

        storeTableData(storedTables[currentTable()]);

        // setMode turns a reported 0 or 2 into 17.
        modeState.setMode(activeData.honeyBadgerMode());

        applyTableData(activeData);
        selectTable(currentTable());

        modeState.setSavedMode(-1);
        modeState.setRequestedMode(-1);

        // Clearing first makes the following check a real change even when the speed tab is
        // already checked, so its listener reloads the tap sliders.
        mainRadioGroup.clearCheck();
        mainRadioGroup.check(2131297536);
        // A non-full post with retry, so configModified stays true and overrides are cleared 500
        // ms after the write.
        sendConfig(false, true);
        new RefreshTimer(8000, 8000).start();
    }

    public final void saveCurrentTable() {
        saveConfigMode(-1);
    }

    public final void refreshConfig() {
        requestUpdate();
    }

    /**
     * Mode 3 is tested here, though the buttons set 19, 49 or 51 and pass 3 only to applyMode.
     */
    public final void updateStatusBanner() {
        if (modeState.getMode() == 18) {
            statusPanel.setVisibility(View.VISIBLE);

            ((TextView) statusPanel.findViewById(2131297619)).setText(2131821779);
        } else if (modeState.getMode() == 3) {
            statusPanel.setVisibility(View.VISIBLE);
            ((TextView) statusPanel.findViewById(2131297619)).setText(2131821934);
        } else {
            statusPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the percent panel.
     */
    public final void setDelayPanelVisibility(int visibility) {
        percentPanel.setVisibility(visibility);
    }

    /**
     * Shows or hides the pause and ratio panels together.
     */
    public final void setSpeedPanelVisibility(int visibility) {
        pausePanel.setVisibility(visibility);
        ratioPanel.setVisibility(visibility);
    }

    public final void hideExtraViews(View view) {
        view.findViewById(2131296421).setVisibility(View.GONE);
        view.findViewById(2131297183).setVisibility(View.GONE);
    }

    /**
     * Stores into the slot for the table now checked, with table 0 as the fallback.
     */
    public final void storeTableData(ConfigUtil configUtilCache) {

        switch (currentTable()) {
            case 1:
                configTable1 = configUtilCache;
                break;
            case 2:
                configTable2 = configUtilCache;
                break;
            case 3:
                configTable3 = configUtilCache;
                break;
            default:
                configTable0 = configUtilCache;
                break;
        }
    }

    /**
     * Null data is ignored. applyAdvanceData runs before activeData is replaced, but it is given
     * the new data.
     */
    public final void setActiveData(ConfigUtil data) {
        if (data == null) {
            return;
        }
        applyAdvanceData(data);
        activeData = data;
    }

    /**
     * The slot comes from the table number inside the bytes, not from the list position. Numbers
     * other than 1 to 3, for example 5, go to slot 0. Null input is ignored.
     */
    public final void storeTable(byte[] values) {
        if (values == null) {
            return;
        }
        ConfigUtil configUtil = new ConfigUtil(values);
        int table = configUtil.readTableNumber();

        AndroidLog.d("**NEW>>>>> ", " Table  " + table + "  - > " + configUtil.findSpeedIndexWithTable(productType, table));

        switch (table) {
            case 2:
                AndroidLog.d("**StoreCfg", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable2 = configUtil;
                storedTables[2] = configUtil;
                break;
            case 3:
                AndroidLog.d("StoreCfg", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable3 = configUtil;
                storedTables[3] = configUtil;
                break;
            case 1:
                AndroidLog.d("StoreCfg", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable1 = configUtil;
                storedTables[1] = configUtil;
                break;
            default:
                AndroidLog.d("StoreCfg", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable0 = configUtil;
                storedTables[0] = configUtil;
                break;
        }
    }

    /**
     * Stores a reread table like storeTable, but leaves storedTables alone so revert still uses
     * the connect-time values. activeData changes only when the reread table is the one checked,
     * and no widget is refreshed here.
     */
    public final void parseAndStore(byte[] data_) {

        if (data_ == null) {
            return;
        }
        ConfigUtil configUtil = new ConfigUtil(data_);
        int table = configUtil.readTableNumber();

        AndroidLog.d("**NEW>>>>> ", " Table  " + table + "  - > " + configUtil.findSpeedIndexWithTable(productType, table));

        switch (table) {
            case 2:
                AndroidLog.d("**NEW", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable2 = configUtil;
                break;
            case 3:
                AndroidLog.d("**NEW", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable3 = configUtil;
                break;
            case 1:
                AndroidLog.d("**NEW", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable1 = configUtil;
                break;
            default:
                AndroidLog.d("**NEW", " Table  " + table + "  - > Mode " + configUtil.honeyBadgerMode());

                configTable0 = configUtil;
                break;
        }

        if (currentTable() == table) {
            AndroidLog.d(TAG, " >>>>> REFRESHING UI >>>>>");
            activeData = configUtil;
        }
    }

    /**
     * No checked button (-1) or any other id counts as table 0.
     */
    public final int currentTable() {
        int table;

        switch (tableRadioGroup.getCheckedRadioButtonId()) {
            case 2131297414:
                table = 1;
                break;
            case 2131297415:
                table = 2;
                break;
            case 2131297416:
                table = 3;
                break;
            default:
                table = 0;
                break;
        }
        return table;
    }

    /**
     * Expects at least four entries, since indexes 0 to 3 are read and a shorter list throws
     * IndexOutOfBoundsException. Each entry is filed by its own table number.
     */
    @Override
    public void onConfigsRead(ArrayList<byte[]> data) {
        storeTable(data.get(0));
        storeTable(data.get(1));
        storeTable(data.get(2));
        storeTable(data.get(3));

        // Checking a table button fires tableCheckListener, which prompts to save if
        // configModified and posts nothing while activeData is unset. The sliders then take that
        // table's values, which RefreshTimer posts as the full config one second later.
        selectTable(1);
        // The check inside selectTable updates the group at once, so currentTable() now returns 1
        // and activeData becomes storedTables[1].
        setActiveData(storedTables[currentTable()]);
        applyTableData(activeData);

        // Kept in loadTimer so that onDestroy can cancel a pending repost.
        loadTimer = new RefreshTimer(1000, 1000);
        loadTimer.start();

        readCount++;
    }

    /**
     * First payload in advance mode. Speeds come from advSlider1 and advSlider2, the forward time
     * from advSlider3, brightness is sent as position times 10, and the delay is encoded by the
     * checked delay mode.
     */
    public final byte[] buildTableBytes() {
        byte[] upSpeed = ConfigUtil.speedBytesForTable(advSlider1.getProgress(), productType);
        byte[] downSpeed = ConfigUtil.speedBytesForTable(advSlider2.getProgress(), productType);
        byte[] forwardTime = ConfigUtil.impactBytes(advSlider3.getProgress());
        byte[] brightness = ConfigUtil.brightnessBytes(brightnessSlider.getProgress() * 10);
        byte[] delay = delayModeRadioGroup.getCheckedRadioButtonId() == 2131297315 ? ConfigUtil.delaySecondsBytes(delaySlider.getProgress()) : ConfigUtil.ledDelayBytes(delaySlider.getProgress());
        return ConfigUtil.buildAdvTappingConfig(currentTable(), brightness, delay, upSpeed, downSpeed, forwardTime);
    }

    /**
     * Honey-badger products always use buildAdvanceBytes. For others, precision is 11 unless the
     * switch is on and the slider is under 11; for example, switch on at 4 sends
     * honeyBadgerByte(4), and switch off sends 11.
     */
    public final byte[] buildConfigBytes() {
        if (BLEParameters.isHoneyBadger(productType)) {
            return buildAdvanceBytes();
        }
        byte[] speed = ConfigUtil.speedBytesForTable(tapHighSlider.getProgress(), productType);
        byte[] brightness = ConfigUtil.brightnessBytes(brightnessSlider.getProgress() * 10);
        byte[] delay = delayModeRadioGroup.getCheckedRadioButtonId() == 2131297315 ? ConfigUtil.delaySecondsBytes(delaySlider.getProgress()) : ConfigUtil.ledDelayBytes(delaySlider.getProgress());
        byte flag = ConfigUtil.encodeBindUpSbs(false);
        byte precision = ConfigUtil.honeyBadgerByte(11);
        if (precisionSlider != null) {
            AndroidLog.d("**3", " PRECISION SAVE NOT NULL --> " + precisionSlider.getProgress());
            if (precisionSlider.getProgress() < 11) {
                if (precisionToggle.isChecked()) {
                    AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> " + precisionSlider.getProgress());
                    precision = ConfigUtil.honeyBadgerByte(precisionSlider.getProgress());
                } else {
                    AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> 11");
                    precision = ConfigUtil.honeyBadgerByte(11);
                }
            } else {
                AndroidLog.d("isModified", " PRECISION SAVE NOT NULL --> 11");
                precision = ConfigUtil.honeyBadgerByte(11);
            }
        } else {
            AndroidLog.d("**3", " PRECISION SAVE NULL --> " + null);
        }
        return ConfigUtil.buildConfigData(currentTable(), speed, brightness, delay, flag, precision);
    }

    /**
     * The regular single-speed-pair payload. It includes the current mode number and always uses
     * precision 11.
     */
    public final byte[] buildAdvanceBytes() {
        AndroidLog.d("Progress***>", " >> " + tapHighSlider.getProgress());
        AndroidLog.d("Progress***>", " >> " + tapLowSlider.getProgress());
        byte[] high = ConfigUtil.speedBytesForTable(tapHighSlider.getProgress(), productType);
        byte[] low = ConfigUtil.speedBytesForTable(tapLowSlider.getProgress(), productType);
        byte[] brightness = ConfigUtil.brightnessBytes(brightnessSlider.getProgress() * 10);
        byte[] delay = delayModeRadioGroup.getCheckedRadioButtonId() == 2131297315 ? ConfigUtil.delaySecondsBytes(delaySlider.getProgress()) : ConfigUtil.ledDelayBytes(delaySlider.getProgress());
        byte flag = ConfigUtil.encodeBindUpSbs(false);
        byte precision = ConfigUtil.honeyBadgerByte(11);
        return ConfigUtil.buildRegularConfig(currentTable(), modeState.getMode(), high, low, brightness, delay, flag, precision);
    }

    /**
     * The run-off payload for modes 19, 49 and 51. The ratio position is passed once encoded and
     * once raw.
     */
    public final byte[] buildTappingBytes() {
        byte[] high = ConfigUtil.speedBytesForTable(tapHighSlider.getProgress(), productType);
        byte[] low = ConfigUtil.speedBytesForTable(tapLowSlider.getProgress(), productType);
        byte[] ratio = ConfigUtil.pauseBytes(ratioSlider.getProgress());
        byte[] brightness = ConfigUtil.brightnessBytes(brightnessSlider.getProgress() * 10);
        byte[] delay = delayModeRadioGroup.getCheckedRadioButtonId() == 2131297315 ? ConfigUtil.delaySecondsBytes(delaySlider.getProgress()) : ConfigUtil.ledDelayBytes(delaySlider.getProgress());
        return ConfigUtil.buildHoneyBadgerConfig(currentTable(), modeState.getMode(), high, low, brightness, delay, ratio, ratioSlider.getProgress());
    }

    /**
     * Posts the current slider values to the tool; retry starts the retry timer once written
     */
    public final void sendConfig(boolean full, final boolean retry) {
        // A post during a save would overwrite the table being written, so every post is dropped
        // while saveInProgress is set.
        if (saveInProgress) {
            return;
        }

        configInFlight = true;

        // Only edit posts mark the config modified. Full posts after connect, table switch or
        // refresh do not.
        if (!full) {
            configModified = true;
        }
        AndroidLog.d("Loading**", " Updating Config 2 ..... Post Scratch pad...  " + initialRead);
        updateDialog.show();
        progressTimer.start();

        // Recorded so a declined save prompt can put the radio selection back on this table, and
        // so a save given -1 goes to this table.
        lastTable = currentTable();
        activeTable = lastTable;
        // Run-off modes send the tapping payload plus the pause block. Mode 18 sends the advance
        // or regular payload plus a second block. All other cases, including every product that is
        // not honey-badger, send one payload from buildConfigBytes.
        if (BLEParameters.isHoneyBadger(productType) && (modeState.getMode() == 19 || modeState.getMode() == 49 || modeState.getMode() == 51)) {
            byte[] data = buildTappingBytes();
            byte[] data2 = ConfigUtil.speedBytes(pauseSlider.getProgress());

            connector.postConfigTestData_2(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
                initialRead = false;
                lastUpdateTime = System.currentTimeMillis();

                updateDialog.dismiss();
                configInFlight = false;

                progressTimer.cancel();
                if (retry) {
                    startRetryTimer();
                }
            }, data, data2, "toolconnect.ble.action_characteristic_written");

        } else if (BLEParameters.isHoneyBadger(productType) && modeState.getMode() == 18) {

            byte[] data;
            byte[] data2;

            if (advanceActive) {
                data = buildTableBytes();
                data2 = ConfigUtil.combineBytes(ConfigUtil.impactBytes(advSlider4.getProgress()), ConfigUtil.pauseBytes(advSlider5.getProgress()));

                AndroidLog.d("ADV-Config", " Config 1 ->  " + Arrays.toString(data));
                AndroidLog.d("ADV-Config", " Config 2 -> " + Arrays.toString(data2));
            } else {
                data = buildAdvanceBytes();
                data2 = ConfigUtil.defaultConfigData();
            }

            connector.postConfigTestData_2(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
                initialRead = false;
                lastUpdateTime = System.currentTimeMillis();

                updateDialog.dismiss();
                configInFlight = false;

                progressTimer.cancel();
                if (retry) {
                    startRetryTimer();
                }
            }, data, data2, "toolconnect.ble.action_characteristic_written");

        } else {
            byte[] data = buildConfigBytes();

            connector.postConfigTestData(getMacAddress(), BLEParameters.DRILL_CONFIG_DATA, (success, response) -> {
                initialRead = false;
                lastUpdateTime = System.currentTimeMillis();

                updateDialog.dismiss();
                configInFlight = false;

                progressTimer.cancel();
                if (retry) {
                    startRetryTimer();
                }
            }, data, "toolconnect.ble.action_characteristic_written");
        }
    }

    /**
     * -1 resolves to activeTable, the table last posted. The table number is sent as one byte, and
     * the result dialog opens from the write callback.
     */
    public final void saveConfigMode(int aTable) {
        int table = aTable == -1 ? activeTable : aTable;

        showToast(getString(2131821607));

        connector.saveConfigMode(getMacAddress(), new byte[]{(byte) table}, success -> showSaveResultDialog(),
                "toolconnect.ble.action_characteristic_written");
    }

    /**
     * The toast appears even when there is nothing to save. Without unsaved edits the method
     * returns before writing.
     */
    public final void saveModifiedTable(int aTable) {
        showToast(getString(2131821607));
        if (!configModified) {
            return;
        }
        if (aTable == -1) {
            aTable = activeTable;
        }
        AndroidLog.d(TAG, "Save Posted..  >>>> to Table " + aTable);
        connector.saveConfigMode(getMacAddress(), new byte[]{(byte) aTable}, success -> showSaveResultDialog(),
                "toolconnect.ble.action_characteristic_written");
    }

    /**
     * Each write with retry replaces any pending 500 ms timer, so only the last write's timer
     * clears the pending changes.
     */
    public final void startRetryTimer() {
        CountDownTimer timer = retryTimer;
        if (timer != null) {
            timer.cancel();
        }
        retryTimer = new CountDownTimer(500L, 500L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                clearPendingChanges();
            }
        };
        retryTimer.start();
    }

    /**
     * Clearing the handler while paused hands back presses to the activity. The cast requires the
     * host to be a HomeActivity.
     */
    @Override
    public void onPause() {
        super.onPause();

        FragmentActivity activity = mActivity;
        if (activity != null) {
            ((HomeActivity) activity).setBackHandler(null);
        }
    }

    /**
     * exitPending with connectSucceeded cleared means onStop already ended config mode, so the
     * fragment pops instead of reinstalling the back handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (exitPending && !connectSucceeded) {
            getFragmentManager().popBackStack();
        } else {
            exitPending = false;

            // Kept so onPause can clear the handler on the same activity.
            mActivity = getActivity();

            ((HomeActivity) mActivity).setBackHandler(() -> {

                // Zeroing lets onStop end config mode on leaving. With unsaved edits a save prompt is
                // shown instead of leaving.
                remainingConnTime = 0;
                if (configModified) {
                    promptSaveIfChanged();
                } else if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Marks exitPending whenever connected. Config mode is ended here only when under 5 ms remain,
     * which holds after the auto-exit timer finished or after a back press, save-and-leave or
     * declined exit prompt zeroed it. connectSucceeded is then cleared so the next onResume pops back.
     */
    @Override
    public void onStop() {
        // Ending config mode here passes false, so that broadcast has no timeout extra.
        super.onStop();
        AndroidLog.d("BluetoothLeService", " >>>>>Exiting Config  >>>>   remainingConnTime >> " + remainingConnTime + "  >>>> " + connectSucceeded);
        if (connectSucceeded) {
            exitPending = true;
        }
        if (remainingConnTime < 5L && connectSucceeded) {
            connectSucceeded = false;
            AndroidLog.d("BluetoothLeService", " >>>>>Exiting Config  >>>>  3 Proceed >>>>");
            connector.exitConfigMode(getMacAddress(), success -> sendConfigExitBroadcast(false));
        }
    }

    /**
     * Show dialog prompting user to make selection on modes
     */
    public final void showConfirmPrompt(String message, final ConfirmCallback callback) {

        // Any earlier dialog tagged DRILL_LIVE_CONFIG is removed first. The callback runs after
        // the dialog is dismissed.
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(2131821930), message, getString(2131821939), getString(2131820877), -16777216, -16777216);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("DRILL_LIVE_CONFIG");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        confirmDialog.setOnPositiveClickListener(v -> {
            AndroidLog.d("Config**", "  Positive Click");
            confirmDialog.dismiss();

            callback.onConfirm(true);
        });
        confirmDialog.setOnNegativeClickListener(v -> {
            AndroidLog.d("Config**", "  Negative Click");
            confirmDialog.dismiss();

            callback.onConfirm(false);
        });

        confirmDialog.show(getActivity().getFragmentManager(), "HB_ALERT_PROMPT");
    }

    /**
     * The advance panel and the tapping-mode panel are never shown together, and advanceActive
     * follows the advance panel.
     */
    public final void setAdvanceVisible(boolean visible) {
        if (visible) {
            AndroidLog.d("Adv****2", " Setting isAdvanceTapping TRUE");

            advanceActive = true;
            advancePanel.setVisibility(View.VISIBLE);
            tappingModePanel.setVisibility(View.GONE);
        } else {
            advanceActive = false;
            advancePanel.setVisibility(View.GONE);
            tappingModePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only records the tab id used when help is opened.
     */
    public final void setCurrentTab(int id) {
        currentTabId = id;
    }

    /**
     * Locks both tap sliders and shows the status banner with the same text as the mode-18 banner.
     */
    public final void showSavingStatus() {
        tapHighSlider.setEnabled(false);
        tapLowSlider.setEnabled(false);
        ((TextView) statusPanel.findViewById(2131297619)).setText(2131821779);
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Table numbers outside 0 to 3 give -1, which RadioGroup.check treats as clearing the
     * selection; tableCheckListener then stores -1 in selectedTable.
     */
    public final int tableToRadioId(int table) {
        switch (table) {
            case 0:
                return 2131297413;
            case 1:
                return 2131297414;
            case 2:
                return 2131297415;
            case 3:
                return 2131297416;
            default:
                return -1;
        }
    }

    /**
     * Gives a slider the mode-table range, shows its raw position and posts on release. Callers
     * that need other behaviour overwrite these settings afterwards.
     */
    public final void setupSeekBar(DiscreteSeekBar seekBar) {

        seekBar.setMin(0);
        seekBar.setMax(ConfigUtil.modeTableLength(productType));

        DiscreteSeekBar.NumericTransformer numericTransformer = new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                return String.valueOf(value);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        };

        seekBar.setNumericTransformer(numericTransformer);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar bar) {
                requestUpdate();
            }
        });
    }

    /**
     * Receives the answer from showConfirmPrompt: true for the positive button and false for the
     * negative one.
     */
    interface ConfirmCallback {
        void onConfirm(boolean okResult);
    }

}
