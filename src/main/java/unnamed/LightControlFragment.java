/*
 * Drives the control screen for a light tool: a power button, left and right side lights, an
 * intensity slider, keyboard lock, eco mode, identify and unpair. Device state arrives through
 * onDeviceUpdated, which derives the connected flag from the reported time left, redraws the
 * buttons and enables or disables every control according to isDeviceOnline. User actions are sent
 * through the injected ServiceConnector in one of two ways. When the tool counts as connected and
 * no command is pending, applyIntensity marks a command pending and sends the intensity bytes
 * together with a callback that carries an action code; otherwise a command is sent directly. The
 * shared flags connected, pendingCommand, operationRunning and ecoPending coordinate these paths,
 * and all four timers are cancelled when the view is destroyed.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.Objects;

import javax.inject.Inject;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Hands itself to each callback, timer and dialog listener it creates (IntensityCallback,
 * IdleTimeoutTimer, TimeExpiredHandler and others), so those objects can reach back into the
 * fields and methods below.
 */
public class LightControlFragment extends ToolControlFragment implements ServiceListener.ResultListener, HomeActivity.MessageListener, AcknowledgeDialogFragment.AcknowledgeListener {

    public final String tag = "LightActionsFragment";
    @Inject
    public ServiceConnector serviceConnector;
    public DiscreteSeekBar intensitySeekBar;
    public Button lightButton, leftButton, rightButton;
    public MaterialDialog dialog;
    public HomeActivity homeActivity;
    /**
     * Each timer is replaced by its own start method, which first cancels the previous instance;
     * all four are cancelled in onDestroyView.
     */
    public CountDownTimer delayTimer, idleTimer, connectionTimer, countdownTimer;
    /**
     * connected is true once the device reports a time left under 10 or handleConnected finds it
     * online; pendingCommand blocks further sends in applyIntensity, applyLightIntensity,
     * requestConnection and identify; ecoPending holds the requested on/off value for both eco
     * mode and keyboard lock; while operationRunning is true, updateButtonStates leaves the two
     * toggles as the user set them.
     */
    public boolean connected = false, pendingCommand = false, ecoPending = false, ptiEnabled = false, proceedWithCommand = false, operationRunning = false;
    @Inject
    public AppSettings dataManager;
    /**
     * initialized becomes true after the first onResume, so the time-expired dialog can appear
     * only on that first resume; keyboardAvailable is read once from the keyboard row's layout
     * visibility.
     */
    public boolean initialized = false, keyboardAvailable = false;
    /**
     * lightIntensity starts at 20 and is replaced by the device value in handleConnected and
     * updateIntensityProgress; every connected action sends it through applyIntensity.
     */
    public int retries = 0, lightIntensity = 20;
    public OperationProgressDialog progressFragment;
    public androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Static, so the value is shared by every instance, and a newly created fragment compares
     * against the time left last seen by an earlier one.
     */
    public static int lastTimeLeft;
    /**
     * Eight seconds, used as the length of the connection timer started by togglePower.
     */
    public final long connectTimeOut = 8000;
    public LinearLayout contentLayout;
    public CheckableSwitch keyboardToggle, ecoToggle;
    public boolean dialogShown = false;
    public FrameLayout disconnectLayout;
    public Button unpairButton;
    public TextView statusText, percentText;
    public ImageView statusIcon;
    public TimeExpiredCallback timeExpiredCallback;
    public Button retryButton;
    public View identifyView, overlayView;
    public RelativeLayout seekBarContainer;
    /**
     * Built with the fragment itself at construction and registered with the connector only in
     * registerOperationListener.
     */
    public ServiceConnector.OperationStatusListener operationListener = new OperationStatusCallback(this);

    /**
     * Set together with the time-expired dialog in onResume; onDeviceUpdated calls onExpired once
     * the device reports a time left of 0.
     */
    interface TimeExpiredCallback {

        void onExpired();
    }

    /**
     * Puts the MAC address into the arguments bundle, which Android keeps when it re-creates the
     * fragment.
     */
    public static LightControlFragment newInstance(String mac) {
        LightControlFragment fragment = new LightControlFragment();
        Bundle bundle = new Bundle();
        ToolControlFragment.putMacAddressExtra(bundle, mac);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Objects.requireNonNull below throws if no device info is available, and the casts to
        // ConnectedToolDevice throw if the device is of another type.
        View view = inflater.inflate(R.layout.fragment_light_controls, container, false);
        contentLayout = view.findViewById(R.id.content_layout);
        TextView titleText = view.findViewById(R.id.header_title);
        ImageView headerIcon = view.findViewById(R.id.header_icon);
        ImageView supportIcon = view.findViewById(R.id.help_icon);
        supportIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_support));
        supportIcon.setVisibility(View.VISIBLE);
        overlayView = view.findViewById(R.id.overlay);
        // Special models get the mixed-light icon and another title; other models keep the
        // layout's title text.
        if (isSpecialModel(Objects.requireNonNull(getDeviceInfo()).getPti())) {
            headerIcon.setImageResource(R.drawable.icon_light_mix);
            titleText.setText(getString(R.string.info_bottom_text1));
        } else {
            headerIcon.setImageResource(R.drawable.icon_light_normal);
        }
        inflateRootView(inflater, container);
        unpairButton = view.findViewById(R.id.disconnect_layout).findViewById(R.id.disconnect_button);
        unpairButton.setOnClickListener((View v) -> showUnpairConfirmation());
        disconnectLayout = view.findViewById(R.id.uncommission_layout);
        ((TextView) disconnectLayout.findViewById(R.id.details)).setText(R.string.power_down);
        FrameLayout keyboardLayout = view.findViewById(R.id.keyboard_layout);
        ((TextView) keyboardLayout.findViewById(R.id.details)).setText(R.string.keyboard_lock_lights);
        // The keyboard toggle listener and the KEYBOARD branch of performLightAction act only when
        // this row was visible at inflation.
        keyboardAvailable = keyboardLayout.getVisibility() == View.VISIBLE;
        keyboardToggle = CheckableSwitch.attachTo(keyboardLayout, R.id.checkable_switch);
        keyboardToggle.setValue(((ConnectedToolDevice) getDevice()).isKeyboardLocked());
        FrameLayout ecoLayout = view.findViewById(R.id.ecoMode);
        ((TextView) ecoLayout.findViewById(R.id.details)).setText(R.string.eco_mode);
        ecoToggle = CheckableSwitch.attachTo(ecoLayout, R.id.checkable_switch);
        ecoToggle.setValue(((ConnectedToolDevice) getDevice()).isEcoOn());
        View intensityLayout = view.findViewById(R.id.intensity_level);
        seekBarContainer = intensityLayout.findViewById(R.id.intensity_seek_bar_container);
        percentText = intensityLayout.findViewById(R.id.percent);
        percentText.setTextColor(getResources().getColor(R.color.text_slider));
        intensitySeekBar = intensityLayout.findViewById(R.id.intensitySeekBar);
        statusText = view.findViewById(R.id.status_text);
        statusText.setText(getLocateLabel());
        statusIcon = view.findViewById(R.id.status_dot);
        setDeviceIcon(statusIcon);
        // The slider spans 10 to 100, which matches the guard in applyIntensity that drops values
        // from 1 to 9.
        intensitySeekBar.setMax(100);
        intensitySeekBar.setMin(10);
        intensitySeekBar.setOnProgressChangeListener(new IntensityListener(this));
        identifyView = view.findViewById(R.id.identify_layout);
        styleActiveView(identifyView);
        identifyView.setOnClickListener((View v) -> identify());
        lightButton = intensityLayout.findViewById(R.id.light_button);
        leftButton = intensityLayout.findViewById(R.id.left_side_button);
        rightButton = intensityLayout.findViewById(R.id.right_side_button);
        retryButton = view.findViewById(R.id.retry_icon);
        retryButton.setOnClickListener((View v) -> trackLostTool());
        // The order matters: setupListeners installs the default listeners first, and
        // setupPtiControls then replaces the light button and slider listeners for special models.
        setupListeners();
        updateControlsState();
        if (isSpecialModel(getDeviceInfo().getPti())) {
            setupPtiControls();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a HomeActivity, otherwise the cast throws. onAttach assigns the same
        // field.
        homeActivity = (HomeActivity) getActivity();
        homeActivity.setMessageListener(this);
    }

    @Override
    public void onMessage(String message) {
        // Only these two messages from the host activity are acted on; any other string is
        // ignored.
        if (message.equals("powerOnOff")) {
            togglePower();
        } else if (message.equals("identify")) {
            // Identify is requested with intensity 0, so when connected applyIntensity sends two
            // zero bytes with action code 6.
            lightIntensity = 0;
            identify();
        }
    }

    /**
     * The sizes are applied once, before the first frame: setting layout params asks for another
     * layout, so a listener left in place would lay the screen out again every frame. Returning
     * true lets the draw proceed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rightButton.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rightButton.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Match the light button height to the side buttons
                        ViewGroup.LayoutParams lp = lightButton.getLayoutParams();
                        // The power button takes the measured height of the right side button, so
                        // the two rows line up.
                        lp.height = rightButton.getMeasuredHeight();
                        lightButton.setLayoutParams(lp);

                        // Set Height of Container Background
                        ViewGroup.LayoutParams lp1 = contentLayout.getLayoutParams();
                        lp1.height = contentLayout.getMeasuredHeight();
                        overlayView.setLayoutParams(lp1);

                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The percentage label is hidden on every resume, even though setupListeners filled it in.
        percentText.setVisibility(View.GONE);
        AndroidLog.d("IDEAL", " Time Left >>>>>>>> " + ((ConnectedToolDevice) getDevice()).getTimeLeft());
        // On the first resume, if the device reports time left, a non-cancelable dialog is shown
        // and the callback is set; onDeviceUpdated dismisses the dialog once time left drops to 0.
        if (((ConnectedToolDevice) getDevice()).getTimeLeft() > 0 && !initialized) {
            timeExpiredCallback = new TimeExpiredHandler(this);
            showTimeExpiredDialog();
        } else if (connected) {
            handleConnected();
            startIdleTimer();
        }
        initialized = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the button styles from the current device state each time the fragment becomes
        // visible.
        updateButtonStates();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setupListeners() {
        leftButton.setOnClickListener((View view) -> activateLeftLight());

        rightButton.setOnClickListener((View view) -> activateRightLight());

        // The analytics label is chosen from the state before the toggle: a light that is on logs
        // "off".
        lightButton.setOnClickListener((View view) -> {
            if (isLightOn((ConnectedToolDevice) getDevice())) {
                trackEvent("tool_actions", "lightcontrol_off");
            } else {
                trackEvent("tool_actions", "lightcontrol_on");
            }
            togglePower();
        });

        keyboardToggle.setOnToggleListener((CompoundButton button, boolean checked) -> {
            // Taps on the switch are ignored when the keyboard row was hidden at inflation.
            if (keyboardAvailable) {
                operationRunning = true;
                // operationRunning is set before the command so that device updates arriving
                // meanwhile do not reset the switch.
                keyboardToggle.setValue(checked);
                cancelPendingCommands();
                performLightAction(connectTimeOut, "KEYBOARD");
            }
        });

        ecoToggle.setOnToggleListener((CompoundButton button, boolean checked) -> {
            ecoToggle.setValue(checked);
            operationRunning = true;
            cancelPendingCommands();
            performLightAction(connectTimeOut, "ECO");
        });

        disconnectLayout.setOnClickListener((View view) -> disconnectDevice());

        // Special models read the PTI intensity; others read the normal intensity. For example, a
        // stored value of 60 puts the thumb at 60 and the label at "60%".
        if (isSpecialModel(Objects.requireNonNull(getDeviceInfo()).getPti())) {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getPtiIntensity());
            percentText.setText(((ConnectedToolDevice) getDevice()).getPtiIntensity() + "%");
        } else {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getIntensity());
            percentText.setText(((ConnectedToolDevice) getDevice()).getIntensity() + "%");
        }
    }

    /**
     * Replaces the default light button and slider listeners. INVISIBLE hides the side buttons but
     * keeps their space in the layout.
     */
    public final void setupPtiControls() {
        lightButton.setOnClickListener((View view) -> {
            if (isLightOn((ConnectedToolDevice) getDevice())) {
                trackEvent("tool_actions", "tool_lightoff");
            } else {
                trackEvent("tool_actions", "tool_lighton");
            }
            togglePower();
        });
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        lightButton.setVisibility(View.VISIBLE);
        intensitySeekBar.setMin(10);
        intensitySeekBar.setMax(100);
        intensitySeekBar.setOnProgressChangeListener(new PtiIntensityListener(this));
    }

    /**
     * Special models test the PTI intensity and others the normal intensity. For example, an
     * intensity of 0 counts as off and 10 counts as on.
     */
    public final boolean isLightOn(ConnectedToolDevice device) {
        boolean ret;
        if (isSpecialModel(device.getPti())) {
            ret = device.getPtiIntensity() > 0;
        } else {
            ret = device.getIntensity() > 0;
        }
        return ret;
    }

    @Override
    public void onDeviceUpdated(ToolDevice device) {
        AndroidLog.d("LT**", "Light update called @@ " + ((ConnectedToolDevice) getDevice()).getIntensity());
        AndroidLog.d("IDEAL**", "Time Left --> " + ((ConnectedToolDevice) getDevice()).getTimeLeft());
        super.onDeviceUpdated(device);
        // dialog is non-null on this path because timeExpiredCallback is only set next to
        // showTimeExpiredDialog in onResume.
        if (timeExpiredCallback != null && ((ConnectedToolDevice) getDevice()).getTimeLeft() == 0) {
            dialog.dismiss();
            timeExpiredCallback.onExpired();
        } else {
            // A time left under 10 counts as connected and clears any pending command. For
            // example, 5 sets connected and clears pendingCommand, while 12 sets connected to
            // false.
            if (((ConnectedToolDevice) getDevice()).getTimeLeft() < 10) {
                connected = true;
                pendingCommand = false;
            } else {
                connected = false;
            }
            // operationExecuting comes from checkOperationExecuting; while the service reports an
            // operation, the buttons and slider are not redrawn from device state.
            if (!operationExecuting) {
                updateButtonStates();
                // The slider is reset only when time left differs from the last value seen, so an
                // ordinary update does not move it.
                if (timeLeftChanged()) {
                    updateIntensityProgress();
                }
            }
            updateControlsState();
            statusText.setText(getLocateLabel());
            setDeviceIcon(statusIcon);
            // Controls are enabled again only when the device is not busy and is online.
            if (!((ConnectedToolDevice) getDevice()).isBusy() && isDeviceOnline()) {
                enableControls();
            }
            // Runs on every update, so a locked keyboard is unlocked as soon as the tool is no
            // longer connected.
            checkKeyboardLock();
        }
    }

    public void updateControlsState() {
        if (isDeviceOnline()) {
            enableControls();
        } else {
            disableControls();
        }
    }

    /**
     * Returns true and stores the new value when time left changed. Because the static field
     * starts at 0, a first update with time left 0 returns false, and one with 4 returns true and
     * stores 4.
     */
    public final boolean timeLeftChanged() {
        boolean ret = true;
        if (lastTimeLeft == ((ConnectedToolDevice) getDevice()).getTimeLeft()) {
            ret = false;
        } else {
            lastTimeLeft = ((ConnectedToolDevice) getDevice()).getTimeLeft();
        }
        return ret;
    }

    /**
     * With connected false, setKeyboardLock(false) sends the unlock byte 0 directly rather than
     * going through applyIntensity.
     */
    public final void checkKeyboardLock() {
        if (((ConnectedToolDevice) getDevice()).isKeyboardLocked() && !connected) {
            setKeyboardLock(false);
        }
    }

    public final void updateButtonStates() {
        // On special models the single light button follows the left light's state.
        if (isSpecialModel(getDeviceInfo().getPti())) {
            if (((ConnectedToolDevice) getDevice()).isLeftLightOn()) {
                lightButton.setBackgroundResource(R.drawable.light_button_on);
                lightButton.setText(R.string.light_off);
                lightButton.setTextColor(getResources().getColor(R.color.text_default));
                Drawable icon = getResources().getDrawable(R.drawable.light_on);
                lightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            } else {
                lightButton.setBackgroundResource(R.drawable.light_button_off);
                lightButton.setText(R.string.light_on);
                lightButton.setTextColor(getResources().getColor(R.color.text_light_control));
                Drawable icon = getResources().getDrawable(R.drawable.light_off);
                lightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
        }
        if (((ConnectedToolDevice) getDevice()).isLeftLightOn()) {
            leftButton.setBackgroundResource(R.color.text_light_control);
            leftButton.setText(R.string.light_left_off);
            leftButton.setTextColor(getResources().getColor(R.color.text_default));
            Drawable icon = getResources().getDrawable(R.drawable.light_side_on_left);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
            leftButton.setBackground(getResources().getDrawable(R.drawable.light_button_off));
            leftButton.setText(R.string.light_left_on);
            leftButton.setTextColor(getResources().getColor(R.color.text_light_control));
            Drawable icon = getResources().getDrawable(R.drawable.light_side_left);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        if (((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            rightButton.setBackgroundColor(getResources().getColor(R.color.text_light_control));
            rightButton.setText(R.string.light_right_off);
            rightButton.setTextColor(getResources().getColor(R.color.text_default));
            Drawable icon = getResources().getDrawable(R.drawable.light_side_on_left);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
            rightButton.setBackground(getResources().getDrawable(R.drawable.light_button_off));
            rightButton.setText(R.string.light_right_on);
            rightButton.setTextColor(getResources().getColor(R.color.text_light_control));
            Drawable icon = getResources().getDrawable(R.drawable.light_side_left);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        // The switches follow the device only when no user operation is running; otherwise they
        // keep the value the user chose.
        if (!operationRunning) {
            keyboardToggle.setValue(((ConnectedToolDevice) getDevice()).isKeyboardLocked());
        }
        AndroidLog.d("IDEAL", "operationRunning.... " + operationRunning);
        if (!operationRunning) {
            ecoToggle.setValue(((ConnectedToolDevice) getDevice()).isEcoOn());
        }
    }

    /**
     * Picks the intensity source from the light state. Special models and left-only both use the
     * PTI intensity, right-only uses the alternate intensity, and both on or both off use the
     * normal intensity. The chosen value also becomes lightIntensity.
     */
    public final void updateIntensityProgress() {
        if (isSpecialModel(getDevice().getPti())) {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getPtiIntensity());
            lightIntensity = ((ConnectedToolDevice) getDevice()).getPtiIntensity();

        } else if (((ConnectedToolDevice) getDevice()).isLeftLightOn() && !((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getPtiIntensity());
            lightIntensity = ((ConnectedToolDevice) getDevice()).getPtiIntensity();
        } else if (!((ConnectedToolDevice) getDevice()).isLeftLightOn() && ((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getAltIntensity());
            lightIntensity = ((ConnectedToolDevice) getDevice()).getAltIntensity();
        } else {
            intensitySeekBar.setProgress(((ConnectedToolDevice) getDevice()).getIntensity());
            lightIntensity = ((ConnectedToolDevice) getDevice()).getIntensity();
        }
    }

    /**
     * Values from 1 to 9 are dropped. Zero passes and switches the light off, and 10 to 100 go
     * through the byte cast unchanged. Only the first byte carries the intensity.
     */
    public final void applyLightIntensity(int intensity, int action) {
        if (intensity > 0 && intensity < 10) {
            return;
        }
        byte[] value = new byte[2];
        value[0] = (byte) intensity;
        value[1] = 0;
        // Connected with nothing pending: this shows progress, hides the host's main listener and
        // marks the command pending before sending, so a second tap is ignored until the pending
        // flag is cleared.
        if (connected && !pendingCommand) {
            cancelPendingCommands();
            homeActivity.hideMainListener();
            pendingCommand = true;
            serviceConnector.setLightIntensity(getMacAddress(), value, new IntensityCallback(this, action), ptiEnabled);
        } else if (!pendingCommand) {
            serviceConnector.setLightIntensity(getMacAddress(), value, null, ptiEnabled);
            operationRunning = false;
            if (locating) {
                dismissProgressDialog();
                locating = false;
            }
        }
    }

    /**
     * Shows the progress dialog; callers use it just before starting a device command.
     */
    public final void cancelPendingCommands() {
        showProgressDialog(getActivity());
    }

    /**
     * Builds a two-byte value, one byte per side light, from the current light state, then sends
     * it the same way as applyLightIntensity. With intensity 40: left only gives {40, 0}, right
     * only gives {0, 40}, and both on or both off give {40, 40}.
     */
    public final void applyIntensity(int intensity, int action) {
        if (intensity > 0 && intensity < 10) {
            return;
        }
        byte[] value = new byte[2];
        if (((ConnectedToolDevice) getDevice()).isLeftLightOn() && !((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            value[0] = (byte) intensity;
            value[1] = 0;
        } else if (!((ConnectedToolDevice) getDevice()).isLeftLightOn() && ((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            value[0] = 0;
            value[1] = (byte) intensity;
        } else if (((ConnectedToolDevice) getDevice()).isLeftLightOn() && ((ConnectedToolDevice) getDevice()).isRightLightOn()) {
            value[0] = (byte) intensity;
            value[1] = value[0];
        } else {
            value[0] = (byte) intensity;
            value[1] = value[0];
        }
        // This branch and the next have the same guard and effects as in applyLightIntensity,
        // including the silent drop while a command is pending.
        if (connected && !pendingCommand) {
            AndroidLog.d("IDEAL", " Set Intensity with CONNECT");
            cancelPendingCommands();
            homeActivity.hideMainListener();
            pendingCommand = true;
            serviceConnector.setLightIntensity(getMacAddress(), value, new IntensityCallback(this, action), ptiEnabled);
        } else if (!pendingCommand) {
            AndroidLog.d("IDEAL", " Set Intensity NO CONNECT");
            serviceConnector.setLightIntensity(getMacAddress(), value, null, ptiEnabled);
            operationRunning = false;
            if (locating) {
                dismissProgressDialog();
                locating = false;
            }
        }
    }

    /**
     * Greys out every control and shows the overlay and the retry button.
     */
    public final void disableControls() {
        unpairButton.setBackgroundResource(R.drawable.button_red);
        unpairButton.setEnabled(false);
        unpairButton.setTextColor(Color.WHITE);
        disconnectLayout.setEnabled(false);
        keyboardToggle.setToggleEnabled(false);
        // A checked switch is animated off, while an unchecked one is set off directly.
        if (keyboardToggle.isChecked()) {
            keyboardToggle.animateOff();
        } else {
            keyboardToggle.setChecked(false);
        }
        ecoToggle.setToggleEnabled(false);
        if (ecoToggle.isChecked()) {
            ecoToggle.animateOff();
        } else {
            ecoToggle.setChecked(false);
        }
        lightButton.setEnabled(false);
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        intensitySeekBar.setEnabled(false);
        lightButton.setBackground(getResources().getDrawable(R.drawable.button_red_disabled));
        Drawable icon = getResources().getDrawable(R.drawable.light_off_disabled);
        lightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        leftButton.setBackground(getResources().getDrawable(R.drawable.button_red_disabled));
        leftButton.setTextColor(getResources().getColor(R.color.darkgrey));
        // Both side buttons share the connection error icon.
        icon = getResources().getDrawable(R.drawable.connection_error);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        rightButton.setBackground(getResources().getDrawable(R.drawable.button_red_disabled));
        rightButton.setTextColor(getResources().getColor(R.color.darkgrey));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        overlayView.setVisibility(View.VISIBLE);
        styleInactiveView(identifyView);
        identifyView.setEnabled(false);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of disableControls; both switches are animated on each time it runs.
     */
    public final void enableControls() {
        unpairButton.setBackgroundResource(R.drawable.button_grey);
        unpairButton.setEnabled(true);
        unpairButton.setTextColor(Color.BLACK);
        disconnectLayout.setEnabled(true);
        keyboardToggle.setToggleEnabled(true);
        keyboardToggle.animateOn();
        lightButton.setEnabled(true);
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        intensitySeekBar.setEnabled(true);
        overlayView.setVisibility(View.INVISIBLE);
        ecoToggle.setToggleEnabled(true);
        ecoToggle.animateOn();
        styleActiveView(identifyView);
        identifyView.setEnabled(true);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Sets locating first; the flag is cleared, with the progress dialog, by the not-connected
     * branch of applyIntensity or applyLightIntensity. An unmatched string sends nothing but still
     * leaves locating set.
     */
    public final void performLightAction(long timeOut, String indicate) {
        locating = true;
        switch (indicate) {
            case "LEFT":
                serviceConnector.toggleLeftLED(getMacAddress(), new LeftLedCallback(this));
                break;
            case "RIGHT":
                serviceConnector.toggleRightLED(getMacAddress(), new RightLedCallback(this));
                break;
            case "KEYBOARD":
                if (keyboardAvailable) {
                    // Sends the switch's current checked state, which the toggle listener has just
                    // set.
                    setKeyboardLock(keyboardToggle.isChecked());
                }
                break;
            case "ECO":
                setEcoMode(ecoToggle.isChecked());
                break;
        }
    }

    public final void dismissProgress() {
        // Only dismissed when a progress dialog exists and this screen is added.
        if (progressFragment != null && isAdded()) {
            progressFragment.dismissDialog();
        }
    }

    public final void sendLogoutBroadcast() {
        // Sends an app-wide broadcast with this action; requireContext throws if the fragment is
        // detached.
        Intent logoutBroadCast = new Intent("toolconnect.ble.action_app_logout");
        requireContext().sendBroadcast(logoutBroadCast);
    }

    public final void decommissionDevice() {
        // Resets the guard in showAckOrConfirm so a later alert can be shown again.
        dialogShown = false;
        trackEvent("tool_actions", "tool_unpair");
        // The progress dialog is handed to the connector before the decommission call that uses
        // it.
        serviceConnector.setProgress(createProgressDialog(getActivity()));
        serviceConnector.decommission(getMacAddress(), new DecommissionCallback(this));
    }

    public final void identify() {
        AndroidLog.d("IDENTIFY", " Identify connected >>> " + connected);
        // Identify is ignored while another command is pending.
        if (pendingCommand) {
            return;
        }
        if (connected) {
            // Action code 6 goes with the intensity command to its callback.
            applyIntensity(lightIntensity, 6);
        } else {
            startIdentifyLight();
        }
    }

    public final void activateRightLight() {
        // Connected: sends the intensity with action code 3. Not connected: shows progress and
        // toggles the right LED directly.
        if (connected) {
            applyIntensity(lightIntensity, 3);
        } else {
            cancelPendingCommands();
            performLightAction(connectTimeOut, "RIGHT");
        }
    }

    public final void handleConnected() {
        // Does nothing when the device is offline; otherwise it marks the tool connected, takes
        // the device intensity and asks for a connection.
        if (isDeviceOnline()) {
            connected = true;
            lightIntensity = ((ConnectedToolDevice) getDevice()).getIntensity();
            requestConnection();
        }
    }

    public final void startIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        // A single 15-second interval; the tick equals the total length.
        idleTimer = new IdleTimeoutTimer(this, 15000L, 15000L);
        idleTimer.start();
    }

    public final void resetRetryCount() {
        // Resets the retry counter and stops the idle timer.
        retries = 0;
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }

    public final void requestConnection() {
        // Uses the same pending-command guard as applyIntensity, so at most one connect request or
        // command is outstanding.
        if (connected && !pendingCommand) {
            AndroidLog.d("IDEAL", " Set Intensity with CONNECT");
            cancelPendingCommands();
            homeActivity.hideMainListener();
            pendingCommand = true;
            serviceConnector.requestConnection(getMacAddress(), new ConnectCallback(this));
        }
    }

    /**
     * Connected: sends the intensity with action code 2. Not connected: shows progress and toggles
     * the left LED directly.
     */
    public final void activateLeftLight() {
        if (connected) {
            applyIntensity(lightIntensity, 2);
        } else {
            cancelPendingCommands();
            performLightAction(connectTimeOut, "LEFT");
        }
    }

    public final void togglePower() {
        // Progress is shown on every path. Special models toggle the left LED; others send the
        // intensity when connected, or otherwise start the eight-second connection timer.
        showProgressDialog(getActivity());
        if (isSpecialModel(Objects.requireNonNull(getDeviceInfo()).getPti())) {
            performLightAction(connectTimeOut, "LEFT");
        } else {
            if (connected) {
                applyIntensity(lightIntensity, 1);
            } else {
                startConnectionTimer(connectTimeOut);
            }
        }
    }

    public final void startConnectionTimer(long millis) {
        if (connectionTimer != null) {
            connectionTimer.cancel();
        }
        // Ticks every 2 seconds, so an 8000 ms timeout gives four ticks.
        connectionTimer = new ConnectionTimeoutTimer(this, millis, 2000L);
        connectionTimer.start();
    }

    private void scheduleTimeout() {
        serviceConnector.connectionTimeOut(getMacAddress(), null);
    }

    public final void startDelayTimer(int action) {
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        // Waits 3 seconds and passes the action code on. registerOperationListener passes 0, which
        // matches no case in performAction.
        delayTimer = new DelayActionTimer(this, 3000L, 3000L, action);
        delayTimer.start();
    }

    // Runs the action given by its code: 1 power, 2 left, 3 right, 4 keyboard lock, 5 eco mode, 6 identify
    public final void performAction(int action) {
        switch (action) {
            case 1:
                togglePower();
                break;
            case 2:
                activateLeftLight();
                break;
            case 3:
                activateRightLight();
                break;
            case 4:
                // Codes 4 and 5 both replay ecoPending, which setKeyboardLock and setEcoMode each
                // write before sending.
                setKeyboardLock(ecoPending);
                break;
            case 5:
                setEcoMode(ecoPending);
                break;
            case 6:
                runIdentifyTimer();
                break;
            default:
                break;
        }
    }

    public final void registerOperationListener() {
        // Runs after the unpair confirmation. It shows progress, listens for operation status and
        // then starts the 3-second delay timer.
        showProgressDialog(getActivity());
        serviceConnector.addOperationStatusListener(operationListener);
        startDelayTimer(0);
    }

    /**
     * Written only by checkOperationExecuting and read by onDeviceUpdated to skip redrawing.
     */
    public boolean operationExecuting;

    public final void checkOperationExecuting() {
        // The field is always updated; the dialogs are shown or closed only while the fragment is
        // added.
        operationExecuting = serviceConnector.isOperationExecuting();
        if (isAdded()) {
            if (operationExecuting) {
                showOperationProgress();
            } else {
                dismissProgress();
            }
        }
    }

    public final void startCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // One-second countdown with a one-second tick.
        countdownTimer = new CountdownTicker(this, 1000L, 1000L);
        countdownTimer.start();
    }

    public final void disconnectDevice() {
        cancelPendingCommands();
        // Shows progress, then closes the GATT connection with a callback.
        serviceConnector.disconnectGatt(getMacAddress(), new DisconnectCallback(this));
    }

    public final void showTimeExpiredDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext());
        builder.title(R.string.time_expired_title);
        builder.content(getString(R.string.time_expired_body));
        // The user cannot dismiss this dialog; it is closed from onDeviceUpdated. progress(true,
        // 0) makes it indeterminate.
        builder.cancelable(false);
        builder.cancelListener(new TimeExpiredCancelListener(this));
        builder.progress(true, 0);
        dialog = builder.build();
        dialog.show();
    }

    public final void showUnpairConfirmation() {
        // The confirmation is offered only when hasInternet is true; otherwise the tap does
        // nothing.
        if (hasInternet()) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.uncommission_content), getString(R.string.uncommission_title), getString(R.string.btn_delete_unpair_tool), getString(R.string.btn_cancel), Color.RED, Color.BLACK);
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            Fragment prev = getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_UNCOMMISSION_CONFIRMATION");
            // Any earlier dialog with the same tag is removed in its own committed transaction
            // before the new one is shown.
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }
            // Confirming closes the dialog and starts the unpair flow through
            // registerOperationListener.
            confirmDialog.setPositiveListener((View v) -> {
                        confirmDialog.dismiss();
                        registerOperationListener();
                    }

            );
            confirmDialog.setNegativeListener((View v) -> confirmDialog.dismiss());
            confirmDialog.show(getActivity().getFragmentManager(), "TAG_FRAGMENT_UNCOMMISSION_CONFIRMATION");
        }
    }

    /**
     * With the flag set and the fragment added, this shows a two-button alert at most once until
     * decommissionDevice resets dialogShown; otherwise it shows a plain message dialog.
     */
    public final void showAckOrConfirm(String title, String message, boolean lollipop) {
        if (lollipop && isAdded()) {
            if (dialogShown) {
                return;
            }
            dialogShown = true;
            String positiveMessage = getString(R.string.close);
            // The message "logout" changes the button text to yes and makes the positive action a
            // logout broadcast; any other message leads to decommissioning.
            if (message.equals("logout")) {
                positiveMessage = getString(R.string.yes);
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.lb_alert);
            builder.content(message);
            builder.positiveText(positiveMessage);
            builder.negativeText(R.string.cancel_button);
            builder.onNegative((MaterialDialog dialog1, DialogAction which) -> {
            });
            builder.onPositive((MaterialDialog dialog12, DialogAction which) -> {
                if (message.equals("logout")) {
                    sendLogoutBroadcast();
                } else {
                    decommissionDevice();
                }
            });
            builder.show().getWindow().setBackgroundDrawableResource(R.drawable.red_alert);
        } else {
            MessageDialog dialog = MessageDialog.newInstance(title, message);
            dialog.setOkListener((View v) -> dialog.dismiss());
            dialog.show(getParentFragmentManager(), "ACK");
        }
    }

    public final void showEcoDisableConfirmation() {
        // These two model ids get an alternate description text; every other model gets the
        // standard one.
        if (getDevice().getModelId() != 16648195 && getDevice().getModelId() != 16648211) {
            showConfirmationDialog(R.string.eco_mode, R.string.eco_mode_disable_desc, R.string.ok_button, R.string.cancel_button, this, "TAG_FRAGMENT_ECO_MODE_DISABLE_CONFIRMATION");
        } else {
            showConfirmationDialog(R.string.eco_mode, R.string.eco_mode_disable_desc_new, R.string.ok_button, R.string.cancel_button, this, "TAG_FRAGMENT_ECO_MODE_DISABLE_CONFIRMATION");
        }
    }

    public final void setEcoMode(boolean enable) {
        // Connected: the request is stored in ecoPending and sent as an intensity command with
        // action code 5. Not connected: enabling sends byte 1 at once, while turning off first
        // asks for confirmation.
        if (connected) {
            ecoPending = enable;
            applyIntensity(lightIntensity, 5);
        } else {
            if (enable) {
                byte[] value = new byte[1];
                value[0] = 1;
                serviceConnector.ecoMode(getMacAddress(), value, new EcoModeCallback(this));
            } else {
                showEcoDisableConfirmation();
            }
        }
    }

    public final void setKeyboardLock(boolean locked) {
        // Uses the same shared ecoPending field as setEcoMode, with action code 4. Not connected:
        // the lock state is sent as a single byte, 1 to lock and 0 to unlock.
        if (connected) {
            ecoPending = locked;
            applyIntensity(lightIntensity, 4);
        } else {
            byte[] value;
            if (locked) {
                value = new byte[1];
                value[0] = 1;
            } else {
                value = new byte[1];
                value[0] = 0;
            }
            serviceConnector.keyboardLockUnlock(getMacAddress(), value, new KeyboardLockCallback(this, locked));
        }
    }

    /**
     * The dialog instance is reused, and it is shown only when it is not already added.
     */
    public final void showOperationProgress() {
        if (progressFragment == null) {
            progressFragment = OperationProgressDialog.newInstance();
        }
        if (!progressFragment.isAdded()) {
            progressFragment.show(getActivity().getFragmentManager(), "TAG_FRAGMENT_OPERATION_PROGRESS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered before super.onCreate runs.
        ToolConnectApplication.getServiceClient(requireContext()).registerListener(this);
        super.onCreate(savedInstanceState);
        fragmentManager = getParentFragmentManager();
        // After re-creation, the restored unpair confirmation gets this fragment as its listener
        // again, and the operation progress dialog is found again by its tag.
        if (savedInstanceState != null) {
            ServiceListener frag = (ServiceListener) fragmentManager.findFragmentByTag("TAG_FRAGMENT_UNCOMMISSION_CONFIRMATION");
            if (frag != null) {
                frag.setListener(this);
            }
            progressFragment = (OperationProgressDialog) getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_OPERATION_PROGRESS");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every timer and closes the GATT connection when the view goes away.
        cancelTimer(idleTimer);
        cancelTimer(connectionTimer);
        cancelTimer(delayTimer);
        cancelTimer(countdownTimer);
        serviceConnector.disconnectGatt(getMacAddress(), new ViewDisconnectCallback(this));
    }

    private void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDialogResult(String tag, ServiceListener listener) {
        // Only the eco-mode confirmation tag is handled; it confirms the dialog and then sends the
        // eco value.
        if ("TAG_FRAGMENT_ECO_MODE_DISABLE_CONFIRMATION".equals(tag)) {
            listener.confirm();
            enableEcoMode();
        }
    }

    public final void showConfirmationDialog(int title, int message, int okText, int cancelText, ServiceListener.ResultListener listener, String tag) {
        // The dialog reports back through listener, which is this fragment when called from
        // showEcoDisableConfirmation.
        ServiceListener dialog = ServiceListener.newInstance(title, message, okText, cancelText);
        dialog.setListener(listener);
        dialog.show(getParentFragmentManager(), tag);
    }

    public final void enableEcoMode() {
        // Sends eco byte 0, the value for the off state confirmed in onDialogResult.
        byte[] value = new byte[1];
        value[0] = 0;
        serviceConnector.ecoMode(getMacAddress(), value, new EcoEnableCallback(this));
    }

    public final void hideSeekBarContainer() {
        seekBarContainer.setVisibility(View.GONE);
        dismissProgressDialog();
    }

    @Override
    public void onDialogDismissed(String tag, ServiceListener listener) {
        // When a user operation was running, the eco switch is set back to the opposite of the
        // request, and the slider row and progress are hidden. The flag is cleared in every case.
        if (operationRunning) {
            ecoToggle.setValue(!ecoPending);
            hideSeekBarContainer();
        }
        operationRunning = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a HomeActivity; onActivityCreated sets the
        // same field again.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onAcknowledged(String tag, AcknowledgeDialogFragment dialog) {
    }

}
