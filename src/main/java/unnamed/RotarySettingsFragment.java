/*
 * Drives a rotary laser's settings screen. It builds tabbed controls for scan angle, rotation
 * speed and slope, turns each user change into a request/response command on the device, and
 * mirrors the device state in rotaryStatus. Device work is chained as futures inside
 * DeviceTasks.run: BLE calls run on the AsyncTask thread pool, and view changes go through the
 * main-thread executor, ending in refreshUi, which redraws every control from rotaryStatus. The
 * updatingUi flag stops feedback loops: while code checks radio buttons itself, the preset, power,
 * angle, speed, mode and axis listeners return early. onDeviceUpdated reads the status once per
 * connection, selects the matching preset slot and subscribes to status notifications, and onPause
 * and onDestroy remove that subscription.
 */
package unnamed;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.android.log.AndroidLog;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Registered with serviceConnector in onCreateView and removed in onDestroy. The confirm button
 * passes this fragment to the help screen as its RotaryCallback. onEnabled and onDisabled only
 * toggle that confirm button.
 */
public class RotarySettingsFragment extends ToolControlFragment implements DeviceUpdateListener, NetworkStateListener.RotaryCallback {

    private static final String TAG = "TC-RotarySettingsFrag";
    /**
     * One tag is shared by every confirmation dialog shown here, so onDeviceUpdated, onResume and
     * onStop can each find and dismiss whichever dialog is open.
     */
    private static final String DIALOG_TAG = "TC-RotarySettingsFrag_DIALOG";

    /**
     * Filled by the injection call at the start of onCreate. setRotaryPower reads its manager to
     * find the device again when it has to reconnect.
     */
    @Inject
    public DeviceRepository deviceController;
    public ToggleButton powerToggle;
    /**
     * Radio button ids of the four preset slots, in order; a slot's position in this list is its
     * preset index everywhere else.
     */
    public List<Integer> presetIds;
    /**
     * -1 until a slot is chosen. 0 is the default slot, for which updateUi hides the save and load
     * buttons; 1 to 3 are stored presets.
     */
    public int presetIndex = -1;
    public SeekBar slopeSeekBar;
    public View clockwiseButton;
    public View counterClockwiseButton;
    public RadioGroup angleGroup;
    public RadioGroup speedGroup;
    public FrameLayout contentContainer;
    public View normalLayout;
    public View angleLayout;
    public View speedLayout;
    public View slopeLayout;
    public RadioGroup axisGroup;
    public TextView slopeValueText;
    /**
     * Read on every animation frame; together with sliderSequence it decides whether animateSlider
     * keeps moving or sends the last value and stops.
     */
    public volatile boolean sliderAnimating = false;
    public RadioGroup percentGroup;
    public RadioGroup unitGroup;
    public ArrayList<Integer> speedIds;
    public ArrayList<Integer> angleIds;
    public RadioGroup presetGroup;
    public RadioGroup slopeModeGroup;
    /**
     * Set after a command that changes the device succeeds. It is cleared when the state is saved
     * to or loaded from a slot. It enables the preset buttons and decides whether switching slots
     * asks first.
     */
    public boolean pendingChange = false;
    public View confirmButton;
    /**
     * True while updateUi or onDeviceUpdated checks buttons from code, and for the length of a
     * slider animation. The user-input listeners test it so that those checks don't send commands
     * back to the device.
     */
    public volatile boolean updatingUi = false;
    public View verticalView;
    public ViewGroup slopeOptionsContainer;
    public View horizontalView;
    public View placementView;
    /**
     * Set once onDeviceUpdated starts the status read and subscription, so later updates don't
     * repeat them. It is cleared on failure, in onResume, when the controls are turned off, and by
     * the disconnect listener for this address.
     */
    public volatile boolean statusSubscribed = false;

    /**
     * Created in onCreate, added in onResume, removed in onPause and onDestroy.
     */
    public SBDDeviceManager.DisconnectListener disconnectListener = null;
    /**
     * Tail of the queue of slider animations. It starts already completed, so the first
     * animateSlider call runs at once.
     */
    public FluentFuture<?> pendingFuture = FluentFuture.from(Futures.immediateFuture(null));
    /**
     * Seekbar progress that onSliderProgress compares each step against to decide when the reading
     * dialog can close.
     */
    public int sliderTarget = 0;
    /**
     * When true, showSliderValue forwards every progress value to onSliderProgress, and onResume
     * shows the reading dialog again.
     */
    public Boolean sliderTimerRunning = false;
    /**
     * Created in onCreate when null. showProgress and hideProgress use it directly, so onCreate
     * must have run before they are called.
     */
    public ProgressDialog readingDialog = null;
    public CountDownTimer sliderTimer = null;
    /**
     * onCreate passes this value and one second less to SliderTimer: 4000 and 3000 ms.
     */
    public long sliderTimeoutMillis = 4000;
    /**
     * Local copy of the device state that updateUi draws from. It is null until the first status
     * read or notification, and updateUi skips every status-driven control while it is null.
     */
    public RotaryLaser.StatusObject rotaryStatus = null;
    public View savePresetButton;
    public View loadPresetButton;
    public RadioGroup modeGroup;
    /**
     * animateSlider captures this value when it starts; the animation keeps moving only while the
     * captured value still equals this field.
     */
    public volatile int sliderSequence = -1;
    public long lastUpdateTime = -1;
    /**
     * Future of the notification remover returned by subscribeStatus; unsubscribeStatus uses it
     * once it completes.
     */
    public FluentFuture<SBDBleDevice.SubNotifyRemover> statusSubscription = null;
    /**
     * Holds the value onDeviceUpdated last passed to updateUi as its disabled argument, so true
     * means the controls are off. It starts true.
     */
    public boolean uiEnabled = true;
    /**
     * Set once this screen has closed itself or stopped. onDeviceUpdated then ignores updates, and
     * onResume clears the flag unless it closes the screen itself.
     */
    public boolean dialogDismissed = false;
    /**
     * Records that onDeviceUpdated wanted to close the screen while the fragment was paused;
     * onResume carries that out.
     */
    public boolean pendingDialog = false;
    /**
     * True before the first onResume and after each onPause, and false while the fragment is
     * running.
     */
    public boolean resumed = true;

    /**
     * The address travels in the fragment arguments, so it is still there when the framework
     * recreates the fragment through its no-argument constructor.
     */
    public static RotarySettingsFragment newInstance(String macAddressExtra) {
        RotarySettingsFragment fragment = new RotarySettingsFragment();
        Bundle args = new Bundle();
        ToolControlFragment.putMacAddressExtra(args, macAddressExtra);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rotary_settings, container, false);
        inflateRootView(inflater, container);

        ((TextView) view.findViewById(R.id.nameText)).setText(getDevice().getName());
        ((TextView) view.findViewById(R.id.idText)).setText(getDevice().getModelNumber());

        modeGroup = view.findViewById(R.id.modeGroup);
        normalLayout = inflater.inflate(R.layout.layout_normal_rotary, contentContainer, false);
        clockwiseButton = view.findViewById(R.id.clockwiseButton);
        counterClockwiseButton = view.findViewById(R.id.counterclockwiseButton);
        powerToggle = view.findViewById(R.id.power_toggle);
        contentContainer = view.findViewById(R.id.fragment_content);

        // Each tab layout is inflated once and kept in a field, so switching tabs only changes
        // which one is attached to contentContainer.
        angleLayout = inflater.inflate(R.layout.layout_angle_rotary, contentContainer, false);
        angleGroup = angleLayout.findViewById(R.id.angleGroup);
        speedLayout = inflater.inflate(R.layout.layout_speed_rotary, contentContainer, false);
        speedGroup = speedLayout.findViewById(R.id.speedGroup);
        slopeLayout = inflater.inflate(R.layout.layout_slope_rotary, contentContainer, false);
        axisGroup = slopeLayout.findViewById(R.id.axisGroup);
        slopeModeGroup = slopeLayout.findViewById(R.id.switchGroup);
        percentGroup = slopeLayout.findViewById(R.id.percentGroup);
        slopeSeekBar = slopeLayout.findViewById(R.id.slopeSeekBar);
        slopeValueText = slopeLayout.findViewById(R.id.slopeValueText);
        // unitGroup and percentGroup refer to the same view, so the unit listener set in
        // setupSlider is the listener on that group.
        unitGroup = slopeLayout.findViewById(R.id.percentGroup);
        presetGroup = view.findViewById(R.id.presetGroup);
        verticalView = slopeLayout.findViewById(R.id.verticalView);
        slopeOptionsContainer = slopeLayout.findViewById(R.id.slopeOptionsContainer);
        // horizontalView is that same group as well, so updateUi hides the unit choice together
        // with verticalView when the laser stands vertical.
        horizontalView = slopeLayout.findViewById(R.id.percentGroup);
        placementView = slopeLayout.findViewById(R.id.placementView);

        // Paired with the removal in onDestroy.
        serviceConnector.addDeviceUpdateListener(this);

        // All of these calls must come before refreshUi below, because updateUi reads angleIds,
        // speedIds and the preset buttons that they create.
        setupAngleGroup();
        setupSpeedGroup();
        setupSlider();
        bindDirectionButtons();
        setupPowerToggle();
        setupModeListeners();
        setupPresets(view);

        // The normal layout is shown first; the tab listener below swaps it for the chosen tab.
        contentContainer.addView(normalLayout);
        // A -1 or unknown id leaves the container empty. updateUi relies on this when it clears
        // the tab with check(-1) and then adds normalLayout back itself.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contentContainer.removeAllViews();
            switch (checkedId) {
                default:
                    break;
                case R.id.angleTabButton:
                    contentContainer.addView(angleLayout);
                    break;
                case R.id.speedTabButton:
                    contentContainer.addView(speedLayout);
                    break;
                case R.id.slopeTabButton:
                    contentContainer.addView(slopeLayout);
                    break;
            }
        });
        // If rotaryStatus is still null, only the connection-dependent controls and the preset
        // buttons are set here.
        refreshUi();

        confirmButton = view.findViewById(R.id.confirmButton);

        // Opens a help screen for the current tab; when no tab is checked, the click does nothing.
        confirmButton.setOnClickListener((l) -> {
            int modeId;
            switch (modeGroup.getCheckedRadioButtonId()) {
                default:
                    return;
                case R.id.angleTabButton:
                    modeId = NetworkStateListener.ANGLE_SCREEN;
                    break;
                case R.id.speedTabButton:
                    modeId = NetworkStateListener.SPEED_SCREEN;
                    break;
                case R.id.slopeTabButton:
                    modeId = NetworkStateListener.SLOPE_SCREEN;
                    break;
            }

            showHelpScreenAt(4, this, modeId);
        });

        return view;
    }

    /**
     * Wires the slot group and the two preset buttons. The button in savePresetButton runs
     * onApplyClicked, which loads the checked slot onto the device. The button in loadPresetButton
     * reads the device and writes its state into presetIndex's slot.
     */
    public final void setupPresets(View view) {
        presetIds = Arrays.asList(R.id.preset1, R.id.preset2, R.id.preset3, R.id.preset4);

        // onDeviceUpdated sets updatingUi before it checks a slot from code, so only user taps
        // reach selectPreset.
        presetGroup.setOnCheckedChangeListener((l, id) -> {
            if (updatingUi) {
                return;
            }

            int presetIndex = presetIds.indexOf(id);
            selectPreset(presetIndex);
        });

        savePresetButton = view.findViewById(R.id.savePresetButton);
        savePresetButton.setOnClickListener(this::onApplyClicked);
        loadPresetButton = view.findViewById(R.id.loadPresetButton);

        loadPresetButton.setOnClickListener((x) -> {
            saveStatusToPreset(presetIndex);
        });
    }

    /**
     * Moves the selection to newIndex and decides, from the previous slot and pendingChange,
     * whether to apply the stored status, save first or ask. Each branch either completes the
     * local future at once or leaves it to a dialog button. The tail then redraws on success, or
     * restores pendingChange and shows an error toast on failure. Example: going from slot 2 with
     * unsaved edits to slot 3 shows the save-changes dialog. Confirming saves the device state
     * into slot 2, then applies slot 3's status.
     */
    public final void selectPreset(int newIndex) {
        List<RotaryLaser.StatusObject> storedStatuses = ((RotaryDevice) getDeviceInfo()).getPresets();
        boolean hasStatus;
        RotaryLaser.StatusObject status = null;

        // A slot past the end of the stored list, or stored as null, counts as having no status.
        if (storedStatuses != null && storedStatuses.size() > newIndex) {
            status = storedStatuses.get(newIndex);
            hasStatus = status != null;
        } else {
            hasStatus = false;
        }

        // presetIndex changes before any dialog is answered, so the positive button in the first
        // dialog saves into the newly selected slot.
        int previousIndex = presetIndex;
        presetIndex = newIndex;

        boolean newIsNormal = newIndex == 0;
        boolean oldWasNormal = previousIndex == 0;
        boolean oldPendingChange = pendingChange;
        // pendingChange is cleared up front. It is restored only where the edits stay unsaved, or
        // when the chain fails.
        pendingChange = false;
        SettableFuture<Object> future = SettableFuture.create();

        if (hasStatus && oldWasNormal && !newIsNormal && oldPendingChange) {
            // unsaved changes while leaving the default slot: save them or apply the stored preset
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                    getString(R.string.preset_not_saved),
                    getString(R.string.preset_not_saved_description),
                    getString(R.string.settings_save_button),
                    getString(R.string.settings_discard_button),
                    Color.RED,
                    Color.BLACK);
            // Copied into an effectively final local so the button lambdas can capture it.
            RotaryLaser.StatusObject loadStatus = status;

            // Discard drops the edits and loads the stored slot onto the device. Save reads the
            // device and stores its state into the new slot instead of loading that slot.
            dialog.setNegativeListener((l) -> {
                future.setFuture(applyStatus(loadStatus));
                dialog.dismiss();
            });
            dialog.setPositiveListener((l) -> {
                future.setFuture(saveStatusToPreset(presetIndex));
                dialog.dismiss();
            });
            dialog.show((getActivity().getFragmentManager()), DIALOG_TAG);
        } else {
            // When leaving slot 0 in any other case, nothing is sent and pendingChange goes back
            // to its previous value.
            if (oldWasNormal) {
                future.set(null);
                pendingChange = oldPendingChange;
            } else {
                if (!oldPendingChange) {
                    // no pending changes, apply the stored preset if there is one
                    if (status != null && !newIsNormal) {
                        future.setFuture(applyStatus(status));
                    } else {
                        future.set(null);
                    }
                } else {
                    // pending changes: ask whether to save them to the previous preset first
                    ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.settings_save_changes),
                            getString(R.string.settings_save_button_description),
                            getString(R.string.confirm).toUpperCase(),
                            getString(R.string.cancel).toUpperCase(),
                            Color.RED,
                            Color.BLACK);
                    RotaryLaser.StatusObject loadStatus = status;

                    // Cancel skips saving and loads the target slot if it has a status. Confirm
                    // first saves into previousIndex, then loads the target slot, with the second
                    // step chained on the main thread.
                    dialog.setNegativeListener((l) -> {
                        if (loadStatus != null) {
                            future.setFuture(applyStatus(loadStatus));
                        } else {
                            future.set(null);
                        }

                        dialog.dismiss();
                    });
                    dialog.setPositiveListener((l) -> {
                        FluentFuture<?> updateStuff = saveStatusToPreset(previousIndex).transformAsync((v) -> {
                            if (loadStatus != null) {
                                return applyStatus(loadStatus);
                            } else {
                                return Futures.immediateFuture(null);
                            }
                        }, Util.mainThreadExecutor(getContext()));
                        future.setFuture(updateStuff);
                        dialog.dismiss();
                    });
                    dialog.show((getActivity().getFragmentManager()), DIALOG_TAG);
                }
            }
        }

        // Runs on the main thread. A failure from either dialog path or device chain shows the
        // toast, restores pendingChange and is rethrown, but nothing further listens to this
        // future.
        future
                .transform((l) -> {
                    this.refreshUi();
                    return null;
                }, Util.mainThreadExecutor(getContext()))
                .catchingAsync(Exception.class, (e) -> {
                    this.showToast(getString(R.string.settings_apply_error));

                    pendingChange = oldPendingChange;

                    this.refreshUi();
                    throw e;
                }, Util.mainThreadExecutor(getContext()));
    }

    /**
     * Reads the live device status and stores a new StatusObject built from it into the given slot
     * of the stored device object. On a BLE read error, the last seen rotaryStatus is used
     * instead. Both slopes are set to 0 unless the mode is SLOPE or HI.
     */
    public final FluentFuture<?> saveStatusToPreset(int presetIndex) {
        return DeviceTasks
                .run(serviceConnector, getContext(), () -> fetchStatusAndShow()
                        .transform(status -> {
                            // Built with the StatusObject constructor, rather than storing the
                            // object that fetchStatusAndShow has just put into rotaryStatus and
                            // that later handlers edit field by field.
                            RotaryLaser.StatusObject saveStatus = new RotaryLaser.StatusObject(status);

                            if (saveStatus.slopeMode != RotaryLaser.StatusObject.SlopeMode.SLOPE &&
                                    saveStatus.slopeMode != RotaryLaser.StatusObject.SlopeMode.HI) {
                                saveStatus.xSlope = 0;
                                saveStatus.ySlope = 0;
                            }

                            return saveStatus;
                        }, AsyncTask.THREAD_POOL_EXECUTOR)
                        .catching(BleError.class, (Throwable t) -> {
                            // With no earlier status there is nothing to fall back on, so the
                            // error becomes a RuntimeException, which the next stage logs and
                            // rethrows.
                            if (rotaryStatus == null) {
                                throw new RuntimeException("Couldn't get status");
                            }

                            Log.w(TAG, "Couldn't read status - using last seen status to save.", t);

                            return new RotaryLaser.StatusObject(rotaryStatus);
                        }, AsyncTask.THREAD_POOL_EXECUTOR)
                        .catchingAsync(Exception.class, (error) -> {
                            Log.e(TAG, "Couldn't save profile - failed to get current status of the device", error);
                            throw error;
                        }, Util.mainThreadExecutor(getContext()))
                        .transformAsync((status) -> {
                            // The update callback gets the stored device object. pendingChange is
                            // cleared and the view redrawn inside it.
                            return serviceConnector
                                    .updateDeviceObject(getMacAddress(), (RotaryDevice device) -> {
                                        // A missing list starts empty, sized for one entry per
                                        // slot.
                                        if (device.getPresets() == null) {
                                            device.setPresets(new ArrayList<>(presetIds.size()));
                                        }

                                        // A negative index (no slot selected) still creates the
                                        // list but stores nothing.
                                        if (presetIndex < 0) {
                                            return;
                                        }

                                        // To grow the list, it is rebuilt as a new ArrayList
                                        // holding the old entries and padded with nulls to one
                                        // entry per slot. Example: stored [A] with index 2 gives
                                        // [A, null, null, null], and then slot 2 is set, giving
                                        // [A, null, S, null].
                                        if (device.getPresets().size() <= presetIndex) {
                                            List<RotaryLaser.StatusObject> prevStatuses = device.getPresets();
                                            device.setPresets(new ArrayList<>());
                                            device.getPresets().addAll(prevStatuses);

                                            for (int k = device.getPresets().size(); k < presetIds.size(); k++) {
                                                device.getPresets().add(null);
                                            }
                                        }

                                        device.getPresets().set(presetIndex, status);
                                        pendingChange = false;

                                        refreshUi();
                                    });
                        }, Util.mainThreadExecutor(getContext()))
                );
    }

    /**
     * Takes the slot from presetGroup's checked button, not from presetIndex, and does nothing
     * when no slot is checked. When that slot holds a status, applyStatus sends it and
     * pendingChange is cleared once it succeeds. presetIndex is updated straight away either way.
     */
    public final void onApplyClicked(View view) {
        int presetIndex = presetIds.indexOf(presetGroup.getCheckedRadioButtonId());

        if (presetIndex < 0) {
            return;
        }

        List<RotaryLaser.StatusObject> storedStatuses = ((RotaryDevice) getDeviceInfo()).getPresets();

        if (storedStatuses != null && storedStatuses.size() > presetIndex) {
            RotaryLaser.StatusObject status = storedStatuses.get(presetIndex);

            if (status != null) {
                FluentFuture<Object> updateStuff = applyStatus(status);

                updateStuff.transform((v) -> {
                    pendingChange = false;

                    refreshUi();
                    return null;
                }, Util.mainThreadExecutor(getContext()));
            }
        }

        this.presetIndex = presetIndex;
    }

    /**
     * Sends a whole status as a chain of commands, each started only after the previous response:
     * working mode, scan range, speed, direction, then the two slopes. rotaryStatus is replaced
     * first by a StatusObject built from the target, so the view shows the target at once. If any
     * step fails, rotaryStatus goes back to the previous object and the error is rethrown to the
     * caller.
     */
    public final FluentFuture<Object> applyStatus(RotaryLaser.StatusObject status) {
        RotaryLaser.StatusObject oldStatus = rotaryStatus;

        rotaryStatus = new RotaryLaser.StatusObject(status);

        return DeviceTasks.run(serviceConnector, getContext(), () -> {
            return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                    transformAsync((device) -> {
                                // Set the working mode
                                return device.requestResponseRead(RotaryLaser.CMD_SET_WORKING_MODE,
                                        new byte[]{(byte) status.slopeMode.value}, true, 3)

                                        // Set the angle
                                        .transformAsync((response) -> {
                                                    // The scan range byte is the angle's position in
                                                    // angleSliderValues, the same index that the angle
                                                    // buttons send.
                                                    return device.requestResponseRead(RotaryLaser.CMD_SET_SCAN_RANGE,
                                                            new byte[]{(byte) Arrays.asList(RotaryLaser.angleSliderValues)
                                                                    .indexOf(status.rotationAngle)}, true, 3);
                                                }, AsyncTask.THREAD_POOL_EXECUTOR

                                        )
                                        // Set the speed only for a full rotation
                                        .transformAsync((response) -> {
                                                    // Below a full turn the speed command is skipped.
                                                    // Otherwise the byte is the rpm's position in
                                                    // RPMSliderValues plus one, as in setupSpeedGroup,
                                                    // so the first value is sent as 1.
                                                    if (status.rotationAngle < 360) {
                                                        return Futures.immediateFuture(null);
                                                    }

                                                    return device.requestResponseRead(RotaryLaser.CMD_SET_ROTATING_SPEED,
                                                            new byte[]{(byte) (Arrays.asList(RotaryLaser.RPMSliderValues)
                                                                    .indexOf(status.rpm) + 1)}, true, 3);
                                                }, AsyncTask.THREAD_POOL_EXECUTOR

                                        )
                                        // Set rotation direction
                                        .transformAsync((response) ->
                                                        device.requestResponseRead(RotaryLaser.CMD_SET_ROTATING_DIRECTION,
                                                                new byte[]{(byte) status.rotationDirection.value}, true, 3),

                                                AsyncTask.THREAD_POOL_EXECUTOR
                                        )
                                        // Set the slope up
                                        .transformAsync((response) -> {
                                                    // Slopes are sent only in SLOPE mode, X first, then
                                                    // Y.
                                                    if (status.slopeMode != RotaryLaser.StatusObject.SlopeMode.SLOPE) {
                                                        return Futures.immediateFuture(null);
                                                    }

                                                    return sendSlope(status.xSlope, true)
                                                            .transformAsync((x) -> sendSlope(status.ySlope, false),
                                                                    AsyncTask.THREAD_POOL_EXECUTOR);
                                                }, AsyncTask.THREAD_POOL_EXECUTOR
                                        );
                            }, AsyncTask.THREAD_POOL_EXECUTOR
                    )
                    .transform((l) -> {
                        this.refreshUi();
                        return null;
                    }, Util.mainThreadExecutor(getContext()))
                    .catchingAsync(Exception.class, (e) -> {
                        rotaryStatus = oldStatus;
                        refreshUi();

                        throw e;
                    }, Util.mainThreadExecutor(getContext()));
        });
    }


    /**
     * Detaches every listener this fragment registered. readingDialog and sliderTimer are
     * cleared here and recreated in onCreate() when null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceConnector.removeDeviceUpdateListener(this);
        SBDDeviceManager.getInstance().removeGlobalDisconnectListener(disconnectListener);
        // Acts only if a subscription was started; the removal itself waits for that
        // subscription's future.
        unsubscribeStatus();

        readingDialog = null;
        sliderTimer = null;
    }

    /**
     * The toggle starts from the stored rotary flag. A user change runs setRotaryPower. Success
     * marks a pending change and redraws. Failure, including a declined confirmation, logs and
     * redraws, and the redraw resets the toggle from the device flags.
     */
    public final void setupPowerToggle() {
        powerToggle.setChecked(((RotaryDevice) getDevice()).isRotaryOn());
        powerToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingUi) {
                return;
            }

            trackEvent("rotary_actions", "rotarycontrol_" + (isChecked ? "on" : "off"));

            setRotaryPower(
                    getActivity(), deviceController, isChecked, serviceConnector, getContext(), getDevice()
            )
                    .transform((l) -> {
                        pendingChange = true;
                        refreshUi();

                        return null;
                    }, Util.mainThreadExecutor(getContext()))
                    .catching(Exception.class, (error) -> {
                        trackFailure("rotary_actions", "bt_op_fail", "rotarycontrol_" + (isChecked ? "on" : "off"));
                        Log.e(TAG, "Failed to toggle power", error);
                        refreshUi();

                        return null;
                    }, Util.mainThreadExecutor(getContext()));
        });
    }

    /**
     * Turning the rotary on first asks for confirmation; declining fails the returned future,
     * while turning it off goes straight on. The device is then fetched, sent
     * CMD_SET_ROTARY_ON_OFF with payload 1 or 0, and disconnected. Last, the rotary flag is set on
     * both the in-memory device and the stored device object on the main thread. The method is
     * static and takes everything it needs as parameters.
     */
    public static FluentFuture<?> setRotaryPower(
            Activity activity, DeviceRepository deviceController,
            boolean isChecked, ServiceConnector serviceConnector,
            Context context,
            ToolDevice getDevice
    ) {
        byte[] payload = new byte[1];
        payload[0] = isChecked ? (byte) 1 : (byte) 0;

        SettableFuture<Object> confirmFuture = SettableFuture.create();

        if (isChecked) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                    activity.getString(R.string.rotary_power_title),
                    activity.getString(R.string.rotary_power_description),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no),
                    Color.BLACK,
                    Color.RED
            );
            dialog.setIcon(R.drawable.ic_rotary_power);
            dialog.setPositiveListener(new ResultListener(confirmFuture));
            dialog.setNegativeListener((l) -> {
                confirmFuture.setException(new RuntimeException("Power on not confirmed"));
                dialog.dismiss();
            });

            dialog.show(activity.getFragmentManager(), DIALOG_TAG);
        } else {
            confirmFuture.set(null);
        }

        // Looked up once, before the dialog is answered, and reused for the device future and for
        // the range check at the end.
        DetectorStatus detectorStatus = DetectorStatusLookup.forAddress(getDevice.getMacAddress());

        return confirmFuture
                .transformAsync((v) -> DeviceTasks.run(serviceConnector, context, () ->
                        detectorStatus.deviceFuture().catchingAsync(BleError.class, (error) -> {
                                    // When switching off, a failed lookup is passed on. When
                                    // switching on, the device is taken again from the manager's
                                    // device map and connected, through Util.retryingFutureTask
                                    // with 4 and Exception.class.
                                    if (!isChecked) {
                                        throw error;
                                    }

                                    return Util.retryingFutureTask(() -> ((UserDevice) deviceController.getManager().getDevices().get(getDevice.getMacAddress()))
                                                    .getSbdBleDevice()
                                                    .getConnectFuture(false, 5000)
                                                    .transform((r) -> (RequestResponseDevice) ((UserDevice) deviceController.getManager().getDevices().get(getDevice.getMacAddress())).getSbdBleDevice(), Constants.directExecutor)
                                            , 4, Exception.class);
                                }, AsyncTask.THREAD_POOL_EXECUTOR
                        )
                                // Send the power command, then disconnect
                                .transformAsync((device) -> device.requestResponseRead(RotaryLaser.CMD_SET_ROTARY_ON_OFF,
                                                true, payload, new byte[]{1}, !isChecked)
                                        .transformAsync((v1) -> device.disconnect().catching(Exception.class, (e) -> null, AsyncTask.THREAD_POOL_EXECUTOR), AsyncTask.THREAD_POOL_EXECUTOR)
                                        .catchingAsync(BleTimeoutError.class, (e) -> {
                                            // A timeout still fails any power-on, and any
                                            // power-off while the link is up.
                                            if (device.isConnected() || isChecked) {
                                                throw e;
                                            } else {
                                                Log.e(TAG, "Timed out waiting on response from power off command, but we're disconnected - treating as success", e);
                                                return Futures.immediateFuture(null);
                                            }
                                        }, AsyncTask.THREAD_POOL_EXECUTOR)
                                , AsyncTask.THREAD_POOL_EXECUTOR)
                                .transform((result) -> {
                                    // newChargeStat is true only for power-off while the detector
                                    // is out of range. In that case four readings of (-120, 1) are
                                    // added to both the stored object and the in-memory device.
                                    boolean newChargeStat = !isChecked && !detectorStatus.isInRange();

                                    ((RotaryDevice) getDevice).setRotaryOn(isChecked);
                                    final boolean didCharge = newChargeStat;

                                    serviceConnector.updateDeviceObject(getDevice.getMacAddress(), (RotaryDevice rotary) -> {
                                        rotary.setRotaryOn(isChecked);
                                        if (didCharge) {
                                            rotary.addReading(-120, 1);
                                            rotary.addReading(-120, 1);
                                            rotary.addReading(-120, 1);
                                            rotary.addReading(-120, 1);
                                        }
                                    });

                                    if (newChargeStat) {
                                        getDevice.addReading(-120, 1);
                                        getDevice.addReading(-120, 1);
                                        getDevice.addReading(-120, 1);
                                        getDevice.addReading(-120, 1);
                                    }

                                    return null;
                                }, Util.mainThreadExecutor(context))), Util.mainThreadExecutor(context));
    }

    /**
     * Collects the group's radio button ids in child order, so a button's position is its index
     * into RPMSliderValues. A user choice sends that index plus one as the speed byte, so the
     * second button sends 2. It then stores the rpm locally and marks a pending change. Any
     * failure just redraws, which moves the check back to the stored rpm.
     */
    public final void setupSpeedGroup() {
        speedIds = new ArrayList<Integer>();

        for (int i = 0; i < speedGroup.getChildCount(); i++) {
            if (speedGroup.getChildAt(i) instanceof RadioButton) {
                speedIds.add(speedGroup.getChildAt(i).getId());
            }
        }

        speedGroup.setOnCheckedChangeListener((l, id) -> {
            if (updatingUi) {
                return;
            }

            // -1 arrives when the group is cleared.
            if (id < 0) {
                return;
            }

            int speedIndex = speedIds.indexOf(id);

            if (speedIndex < 0) {
                return;
            }

            FluentFuture<?> updateStuff = DeviceTasks.run(serviceConnector, getContext(), () -> {
                return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                        transformAsync(device -> device.requestResponseRead(RotaryLaser.CMD_SET_ROTATING_SPEED, new byte[]{(byte) (speedIndex + 1)}, true, 3),
                                AsyncTask.THREAD_POOL_EXECUTOR)
                        .transform((status) -> {
                            // Applied on the thread that completed the response; pendingChange and
                            // the redraw follow on the main thread.
                            rotaryStatus.rpm = RotaryLaser.RPMSliderValues[speedIndex];
                            return status;
                        }, Constants.directExecutor)
                        .transform((status) -> {
                            pendingChange = true;
                            refreshUi();

                            return null;
                        }, Util.mainThreadExecutor(getContext())
                        );
            });

            updateStuff.catching(Exception.class, (e) -> {
                refreshUi();

                return null;
            }, Util.mainThreadExecutor(getContext()));
        });
    }

    /**
     * Same pattern for the scan angle, except that the button index itself is the byte sent, so
     * the first button sends 0. The local angle, pendingChange and the redraw are all set on the
     * main thread.
     */
    public final void setupAngleGroup() {
        angleIds = new ArrayList<Integer>();

        for (int i = 0; i < angleGroup.getChildCount(); i++) {
            if (angleGroup.getChildAt(i) instanceof RadioButton) {
                angleIds.add(angleGroup.getChildAt(i).getId());
            }
        }

        angleGroup.setOnCheckedChangeListener((l, id) -> {
            if (updatingUi) {
                return;
            }

            if (id < 0) {
                return;
            }

            int angleIndex = angleIds.indexOf(id);

            if (angleIndex < 0) {
                return;
            }

            DeviceTasks.run(serviceConnector, getContext(), () -> {
                return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                        transformAsync(device -> device.requestResponseRead(RotaryLaser.CMD_SET_SCAN_RANGE, new byte[]{(byte) angleIndex}, true, 3),
                                AsyncTask.THREAD_POOL_EXECUTOR)
                        .transform((status) -> {
                            pendingChange = true;
                            rotaryStatus.rotationAngle = RotaryLaser.angleSliderValues[angleIndex];

                            refreshUi();

                            return rotaryStatus.rotationAngle;
                        }, Util.mainThreadExecutor(getContext())
                        )
                        .catching(Exception.class, (e) -> {
                            refreshUi();

                            return null;
                        }, Util.mainThreadExecutor(getContext()));
            });
        });
    }

    /**
     * Both arrow buttons share one click listener that sends the rotation direction. Clicks are
     * ignored while the slope mode button is checked; the same buttons also carry the
     * TouchListener set in setupSlider.
     */
    public final void bindDirectionButtons() {
        View.OnClickListener directionListener = (v) -> {
            if (slopeModeGroup.getCheckedRadioButtonId() == R.id.slopeModeButton) {
                return;
            }

            boolean isClockwise = (v == clockwiseButton);
            RotaryLaser.StatusObject.Direction direction = (isClockwise) ? RotaryLaser.StatusObject.Direction.CW : RotaryLaser.StatusObject.Direction.CCW;

            DeviceTasks.run(serviceConnector, getContext(), () -> {
                return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                        transformAsync(device -> device.requestResponseRead(RotaryLaser.CMD_SET_ROTATING_DIRECTION, new byte[]{(byte) direction.value}, true, 3),
                                AsyncTask.THREAD_POOL_EXECUTOR)
                        .transform((status) -> {
                            // After a direction change is accepted, both local slopes are reset to
                            // 0 along with the new direction.
                            pendingChange = true;

                            rotaryStatus.rotationDirection = direction;
                            rotaryStatus.xSlope = 0;
                            rotaryStatus.ySlope = 0;
                            refreshUi();

                            return null;
                        }, Util.mainThreadExecutor(getContext())
                        );
            });
        };

        clockwiseButton.setOnClickListener(directionListener);
        counterClockwiseButton.setOnClickListener(directionListener);
    }

    /**
     * The seekbar range 0 to 200 maps to slopes from -10000 to 10000 in steps of 100, as
     * showSliderValue computes.
     */
    public final void setupSlider() {
        slopeSeekBar.setMax(200);
        slopeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        TouchListener directionListener = new TouchListener(this);
        clockwiseButton.setOnTouchListener(directionListener);
        counterClockwiseButton.setOnTouchListener(directionListener);

        TextView slope10Text = slopeLayout.findViewById(R.id.slope10pText);
        TextView slope10tText = slopeLayout.findViewById(R.id.slope10tText);

        // Switching units relabels the two 10% marks (5.7° in tilt), then redraws the value for
        // the checked axis.
        unitGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isTiltUnit()) {
                slope10Text.setText("5.7°");
                slope10tText.setText("5.7°");
            } else {
                slope10Text.setText("10%");
                slope10tText.setText("10%");
            }

            if (rotaryStatus != null) {
                if (isAxisX()) {
                    showSliderValue(rotaryStatus.xSlope);
                } else {
                    showSliderValue(rotaryStatus.ySlope);
                }
            }
        });

        // Checking tilt here fires the listener above, so the labels start in tilt form, and
        // showSliderValue runs if a status is already known.
        unitGroup.check(R.id.tiltButton);
    }

    /**
     * The clockwise button raises the slope and the other button lowers it. The animation is tied
     * to the current sliderSequence, so a later value of that field ends it.
     */
    public final void onSliderTouch(View button) {
        animateSlider((button == clockwiseButton), sliderSequence);
    }

    /**
     * Only the normal and slope buttons map to a mode. Any other id, an unknown status, or the
     * mode already in effect sends nothing. Once the device accepts CMD_SET_WORKING_MODE, the
     * local mode is updated and, outside SLOPE, both slopes are reset to 0.
     */
    public final void setupModeListeners() {
        slopeModeGroup.setOnCheckedChangeListener((l, id) -> {
            if (updatingUi) {
                return;
            }

            RotaryLaser.StatusObject.SlopeMode mode;
            byte[] payload = new byte[1];

            switch (id) {
                default:
                    return;
                case R.id.normalModeButton:
                    payload[0] = (byte) (mode = RotaryLaser.StatusObject.SlopeMode.NORMAL).value;
                    break;
                case R.id.slopeModeButton:
                    payload[0] = (byte) (mode = RotaryLaser.StatusObject.SlopeMode.SLOPE).value;
                    break;
            }

            if (rotaryStatus == null || mode == rotaryStatus.slopeMode) {
                return;
            }

            if (mode == RotaryLaser.StatusObject.SlopeMode.SLOPE) {
                trackEvent("rotary_actions", "tool_SlopeMode");
            }

            RotaryLaser.StatusObject.SlopeMode finalMode = mode;
            DeviceTasks.run(serviceConnector, getContext(), () -> {
                return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                        transformAsync(device -> device.requestResponseRead(RotaryLaser.CMD_SET_WORKING_MODE, payload, true, 3),
                                AsyncTask.THREAD_POOL_EXECUTOR)
                        .transform((status) -> {
                            rotaryStatus.slopeMode = finalMode;

                            if (rotaryStatus.slopeMode != RotaryLaser.StatusObject.SlopeMode.SLOPE) {
                                rotaryStatus.xSlope = 0;
                                rotaryStatus.ySlope = 0;
                            }

                            pendingChange = true;

                            refreshUi();
                            return null;
                        }, Util.mainThreadExecutor(getContext())
                        )
                        .catching(Exception.class, (e) -> {
                            refreshUi();

                            if (finalMode == RotaryLaser.StatusObject.SlopeMode.SLOPE) {
                                trackFailure("rotary_actions", "bt_op_fail", "tool_SlopeMode");
                            }

                            return null;
                        }, Util.mainThreadExecutor(getContext()));
            });
        });

        // The axis choice only affects the view: it selects which slope the slider shows and
        // edits, and no command is sent.
        axisGroup.setOnCheckedChangeListener((l, id) -> {
            if (updatingUi) {
                return;
            }

            trackEvent("rotary_actions", "tool_AxisSettings" + ((id == R.id.axisXButton) ? "X" : "Y"));

            refreshUi();
        });
    }

    /**
     * Redraws with the controls allowed; updateUi still turns them off when the device is neither
     * powered nor connected and online.
     */
    public final void refreshUi() {
        updateUi(false);
    }

    /**
     * Rebuilds every control from the device flags and rotaryStatus. It is not re-entrant: a call
     * made while updatingUi is set returns at once. Any exception is logged rather than thrown,
     * and finally always clears the flag.
     */
    public final void updateUi(boolean disabled) {
        if (updatingUi) {
            return;
        }

        updatingUi = true;

        try {
            // unless forced off, the controls stay usable while the device is on or connected and online
            boolean containsView = !disabled && (getDevice().isPoweredOn() || (this.isConnected() && this.isDeviceOnline()));

            // Without a usable device the tab selection is cleared and the normal layout is shown
            // again.
            if (!containsView) {
                contentContainer.removeAllViews();
                modeGroup.check(-1);
                counterClockwiseButton.setEnabled(true);
                clockwiseButton.setEnabled(true);
                contentContainer.addView(normalLayout);
            }

            counterClockwiseButton.setClickable(containsView);
            clockwiseButton.setClickable(containsView);
            modeGroup.setEnabled(containsView);

            // The preset buttons appear only for slots 1 to 3, and are enabled only with unsaved
            // changes on a usable device. Example: presetIndex 2 with pendingChange set on a
            // connected device shows both enabled, while presetIndex 0 hides both.
            boolean presetEnabled = presetIndex >= 1;
            boolean presetSaveEnabled = containsView && presetEnabled && pendingChange;

            savePresetButton.setEnabled(presetSaveEnabled);
            loadPresetButton.setEnabled(presetSaveEnabled);

            if (!presetEnabled) {
                savePresetButton.setVisibility(View.GONE);
                loadPresetButton.setVisibility(View.GONE);
            } else {
                savePresetButton.setVisibility(View.VISIBLE);
                loadPresetButton.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < modeGroup.getChildCount(); i++) {
                modeGroup.getChildAt(i).setEnabled(containsView);
            }

            for (int i = 0; i < presetGroup.getChildCount(); i++) {
                presetGroup.getChildAt(i).setEnabled(containsView);
            }

            // The toggle shows on when either the rotary flag or the power flag is set.
            powerToggle.setChecked(((RotaryDevice) getDevice()).isRotaryOn() || getDevice().isPoweredOn());

            if (rotaryStatus != null) {
                // HI is shown as normal mode; any other unknown mode clears the choice.
                if (rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.NORMAL ||
                        rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.HI) {
                    slopeModeGroup.check(R.id.normalModeButton);
                } else if (rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.SLOPE) {
                    slopeModeGroup.check(R.id.slopeModeButton);
                } else {
                    slopeModeGroup.clearCheck();
                }

                boolean slopeMode = rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.SLOPE;
                if (!slopeMode) {
                    boolean isClockwise = rotaryStatus.rotationDirection == RotaryLaser.StatusObject.Direction.CW;

                    // at a full rotation only the opposite direction can be chosen
                    if (rotaryStatus.rotationAngle == 360) {
                        clockwiseButton.setEnabled(!isClockwise);
                        counterClockwiseButton.setEnabled(isClockwise);
                    } else {
                        clockwiseButton.setEnabled(true);
                        counterClockwiseButton.setEnabled(true);
                    }

                    // Outside slope mode the axis choice is cleared and the slope controls are
                    // hidden and disabled.
                    axisGroup.clearCheck();
                    slopeOptionsContainer.setVisibility(View.INVISIBLE);
                    slopeSeekBar.setEnabled(false);
                    axisGroup.setEnabled(false);

                    for (int i = 0; i < axisGroup.getChildCount(); i++) {
                        axisGroup.getChildAt(i).setEnabled(false);
                    }
                } else {
                    slopeOptionsContainer.setVisibility(View.VISIBLE);
                    slopeSeekBar.setEnabled(true);
                    axisGroup.setEnabled(true);

                    for (int i = 0; i < axisGroup.getChildCount(); i++) {
                        axisGroup.getChildAt(i).setEnabled(true);
                    }

                    // Entering slope mode with no axis picks X, so the slider always has an axis
                    // to show.
                    if (axisGroup.getCheckedRadioButtonId() == -1) {
                        axisGroup.check(R.id.axisXButton);
                    }

                    // Enable both buttons
                    clockwiseButton.setEnabled(true);
                    counterClockwiseButton.setEnabled(true);
                }


                // Angle and speed buttons are checked from the value's position in the slider
                // value arrays. A value not in the array, or beyond the number of buttons, leaves
                // the current check as it is.
                int angleIndex = Arrays
                        .asList(RotaryLaser.angleSliderValues)
                        .indexOf(rotaryStatus.rotationAngle);

                if (angleIndex >= 0 && angleIds.size() > angleIndex) {
                    angleGroup.check(angleIds.get(angleIndex));
                }

                int speedIndex = Arrays
                        .asList(RotaryLaser.RPMSliderValues)
                        .indexOf(rotaryStatus.rpm);

                if (speedIndex >= 0 && speedIds.size() > speedIndex) {
                    speedGroup.check(speedIds.get(speedIndex));
                }

                // With no axis checked, which is the case outside slope mode, the Y slope is
                // shown.
                showSliderValue(
                        (axisGroup.getCheckedRadioButtonId() == R.id.axisXButton)
                                ? rotaryStatus.xSlope
                                : rotaryStatus.ySlope
                );

                // A vertical laser hides verticalView and the unit group, and shows placementView
                // instead.
                if (rotaryStatus.placementState == RotaryLaser.StatusObject.PlacementState.VERTICAL) {
                    verticalView.setVisibility(View.GONE);
                    horizontalView.setVisibility(View.GONE);
                    placementView.setVisibility(View.VISIBLE);
                } else {
                    verticalView.setVisibility(View.VISIBLE);
                    horizontalView.setVisibility(View.VISIBLE);
                    placementView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not update UI!!!", e);
        } finally {
            updatingUi = false;
        }

    }

    /**
     * Synchronized, so overlapping updates don't interleave. After the close-screen check, it
     * ignores other devices and recomputes whether the controls are on. On the first update with
     * the device powered and connected, it reads the status, checks the matching preset button and
     * subscribes to notifications.
     */
    @Override
    public synchronized void onDeviceUpdated(Device device) {
        // A detached fragment has no context and nothing to update.
        if (getContext() == null) {
            return;
        }

        if (dialogDismissed) {
            return;
        }

        // When the device drops offline, or the rotary flag is set but the device reports it is
        // not powered, the dialog is dismissed. The dismissal waits if resumed is true, with
        // pendingDialog recording it for onResume(). Afterwards dialogDismissed makes later updates stop
        // early.
        if (!isDeviceOnline() || (!getDevice().isPoweredOn() && ((RotaryDevice) getDevice()).isRotaryOn())) {
            if (resumed) {
                pendingDialog = true;
                return;
            }

            // Any open confirmation dialog is closed without a state check, then the screen pops
            // itself. If the pop is refused, the method stops and tries again on the next update.
            Fragment fragment = getActivity()
                    .getFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);

            if (fragment != null) {
                try {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                } catch (Exception ignored) {

                }
            }

            try {
                getParentFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException e) {
                return;
            }

            dialogDismissed = true;
        }


        // Updates for other addresses, or for devices that aren't RotaryDevice, stop here.
        if (!device.getMacAddress().equals(getMacAddress()) || !(device instanceof RotaryDevice)) {
            return;
        }

        // uiEnabled is recomputed only when one of these flags disagrees with it. The new value is
        // true (controls off) when not connected, or when offline and not powered. Example:
        // connected, online and powered gives false, so updateUi(false) turns the controls on.
        // Turning them off also clears statusSubscribed, so a later update subscribes again.
        if (isConnected() == uiEnabled ||
                (!uiEnabled && !isDeviceOnline()) || getDevice().isPoweredOn() == uiEnabled) {
            uiEnabled = !isConnected() || (!isDeviceOnline() && !getDevice().isPoweredOn());

            if (uiEnabled) {
                statusSubscribed = false;
            }

            updateUi(uiEnabled);
        }

        if (statusSubscribed) {
            return;
        }

        // Checked on the device passed in, which the test above has already limited to a
        // RotaryDevice.
        if (!((RotaryDevice) device).isPoweredOn()) {
            return;
        }

        if (!isConnected()) {
            return;
        }

        // Set before the read starts, so overlapping updates don't start a second read. The
        // failure handler clears it and turns the controls off.
        statusSubscribed = true;

        // Read the current status, select the matching preset, then listen for status notifications
        fetchStatusAndShow()
                .transform((status) -> {
                    // Set so that presetGroup's listener doesn't call selectPreset for this check
                    // from code.
                    updatingUi = true;

                    // A match in slots 1 to 3 becomes the selection; a match at slot 0, or no
                    // match, selects slot 0. With no stored list, slot 0 is checked but
                    // presetIndex keeps its old value.
                    int checkedIndex = 0;
                    List<RotaryLaser.StatusObject> storedStatuses = ((RotaryDevice) getDeviceInfo()).getPresets();

                    if (storedStatuses != null) {
                        checkedIndex = findMatchingStatusIndex(storedStatuses, status);
                        if (checkedIndex >= 1) {
                            presetIndex = checkedIndex;
                        } else {
                            checkedIndex = 0;
                            presetIndex = 0;
                        }
                    }

                    int buttonId = presetIds.get(checkedIndex);
                    presetGroup.check(buttonId);

                    updatingUi = false;
                    return null;
                }, Util.mainThreadExecutor(getContext()))
                .transformAsync((o) -> {
                    return subscribeStatus();
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .catching(Exception.class, (e) -> {
                    statusSubscribed = false;

                    updateUi(true);

                    return null;
                }, Util.mainThreadExecutor(getContext()));
    }

    /**
     * Compares mode, angle, direction and rpm. Both slopes are compared only when the stored entry
     * is in SLOPE mode, and null entries are skipped. Returns the position that List.indexOf
     * reports for the first matching entry, or -1 when nothing matches.
     */
    public final int findMatchingStatusIndex(List<RotaryLaser.StatusObject> storedStatuses, RotaryLaser.StatusObject status) {
        for (RotaryLaser.StatusObject localStatus : storedStatuses) {
            if (localStatus == null) {
                continue;
            }

            // Check if the mode is the same
            if (localStatus.slopeMode != status.slopeMode ||
                    (
                            localStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.SLOPE &&
                                    (localStatus.xSlope != status.xSlope ||
                                            localStatus.ySlope != status.ySlope)
                    ) ||
                    localStatus.rotationAngle != status.rotationAngle ||
                    localStatus.rotationDirection != status.rotationDirection ||
                    localStatus.rpm != status.rpm) {
                continue;
            }

            // return the first index that matches
            return storedStatuses.indexOf(localStatus);
        }

        return -1;
    }

    /**
     * Sends CMD_GET_STATUS with GET_STATUS_MODE_ANGLE and parses the response with
     * RotaryLaser.getStatus on the thread pool; it changes no view or field.
     */
    public final FluentFuture<RotaryLaser.StatusObject> fetchStatus() {
        return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture().
                transformAsync(device ->
                        device.requestResponseRead(
                                RotaryLaser.CMD_GET_STATUS,
                                new byte[]{RotaryLaser.GET_STATUS_MODE_ANGLE},
                                false,
                                3
                        ), AsyncTask.THREAD_POOL_EXECUTOR
                )
                .transform((response) -> RotaryLaser.getStatus(response), AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Wraps fetchStatus in DeviceTasks.run, stores the result in rotaryStatus on the main thread
     * and redraws. It also switches to the speed tab on each successful read. Failures are logged
     * and rethrown.
     */
    public final FluentFuture<RotaryLaser.StatusObject> fetchStatusAndShow() {
        return DeviceTasks.run(serviceConnector, getContext(), () ->
                    fetchStatus()
                            .transform((status) -> {
                                        modeGroup.check(R.id.speedTabButton);
                                        rotaryStatus = status;

                                        refreshUi();
                                        return status;
                                    }
                                    , Util.mainThreadExecutor(getContext())
                            )
                            .catchingAsync(Exception.class, (error) -> {
                                        Log.e(TAG, "Couldn't update rotary!!", error);
                                        throw error;
                                    },
                                    AsyncTask.THREAD_POOL_EXECUTOR
                            )
        );
    }

    /**
     * Each notification replaces rotaryStatus on the callback's thread, then queues refreshUi on
     * the UI thread. The returned future is also kept in statusSubscription for unsubscribeStatus.
     */
    public final FluentFuture<?> subscribeStatus() {
        return statusSubscription = DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture()
                .transformAsync(
                        device -> device.subNotify("primary",
                                "status_sub",
                                (r) -> {
                                    this.rotaryStatus = RotaryLaser.getStatusNotification(r);
                                    getActivity().runOnUiThread(this::refreshUi);
                                }),
                        AsyncTask.THREAD_POOL_EXECUTOR
                );
    }

    public final void unsubscribeStatus() {
        if (statusSubscription != null) {
            statusSubscription
                    .transform((remover) -> {
                        remover.removeSubNotify();
                        return null;
                    }, Constants.directExecutor);
        }
    }

    /**
     * Tilt means the tiltButton is checked; any other state, including no check, is treated as
     * percent.
     */
    public final boolean isTiltUnit() {
        return unitGroup.getCheckedRadioButtonId() == R.id.tiltButton;
    }

    /**
     * No axis checked counts as Y.
     */
    public final boolean isAxisX() {
        return axisGroup.getCheckedRadioButtonId() == R.id.axisXButton;
    }

    /**
     * Encodes one axis slope into a 4-byte payload. The slope is scaled to degrees on a ±5.7
     * range, multiplied by 3600 and rounded to a short. Example: 5000 gives about 2.85, then
     * 10260, which is 0x2814, so payload[2] is 0x14 and payload[3] is 0x28. Negative values keep
     * their two's complement bytes, and the extremes ±10000 give ±20520, which fits in a short.
     */
    public final FluentFuture<?> sendSlope(int slope, boolean x) {
        byte[] payload = new byte[4];
        // byte 0: axis (0 = X, 1 = Y); bytes 2-3: slope, low byte first
        payload[0] = (byte) (x ? 0 : 1);
        payload[1] = 1;

        final float XY_SLOPE_MAX = 5.7f;
        double value = slope / 10000.0 * XY_SLOPE_MAX;

        short shortValue = (short) Math.round(value * 3600.0);
        payload[2] = (byte) shortValue;
        payload[3] = (byte) (shortValue >>> 8);


        // The last argument to requestResponseRead is 1 while the local mode is NORMAL or HI, and
        // 3 otherwise, including when no status is known.
        boolean useHi = rotaryStatus != null &&
                rotaryStatus.slopeMode != null && (
                rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.NORMAL ||
                        rotaryStatus.slopeMode == RotaryLaser.StatusObject.SlopeMode.HI
        );

        return DetectorStatusLookup.forAddress(getMacAddress()).deviceFuture()
                .transformAsync(device -> device.requestResponseRead(
                        RotaryLaser.CMD_SET_SLOPE,
                        payload, true, !useHi ? 3 : 1), AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Example: 5000 gives progress 150 and shows 2.85° in tilt or 5.00% in percent. -50 gives
     * progress 99 because of integer division, and shows -0.05% in percent.
     */
    public final void showSliderValue(int slopeValue) {
        // the seekbar runs from 0 to 200 for slopes from -10000 to 10000
        int progressValue = (slopeValue + 10000) / 100;
        slopeSeekBar.setProgress(progressValue);

        if (isTiltUnit()) {
            final float TILT_UNIT_MAX = 5.7f;

            double tilt = TILT_UNIT_MAX * slopeValue / 10000.0;
            int digit = 2;
            // The format ends with the degree sign, char 0xB0, and keeps two decimals.
            String tiltText = "%." + digit + "f" + (char) 0xB0;

            slopeValueText.setText(String.format(tiltText, tilt));
        } else {
            // assume percent
            final int PERCENT_MULTIPLIER = 1;

            int percent = slopeValue;
            int digit = 2;
            String percentText = "%." + digit + "f%%";

            // Percent is slopeValue divided by 1000, so 10000 shows as 10.00%, matching the 10%
            // labels.
            slopeValueText.setText(String.format(percentText, percent / 1000.0 * PERCENT_MULTIPLIER));
        }

        // While the slider timer runs, reaching the centre (progress 100) cancels the timer and
        // shows the reading dialog; onSliderProgress then restarts the timer. Every value goes on
        // to onSliderProgress.
        if (sliderTimerRunning) {
            if (progressValue == 100) {
                sliderTimer.cancel();

                showProgress();
                sliderTimerRunning = true;
            }

            onSliderProgress(progressValue);
        }
    }

    /**
     * Closes the reading dialog only when isFeedbackDueDialogAllowed permits it and the dialog is
     * showing; showProgress below mirrors this.
     */
    public final void hideProgress() {
        if (!isFeedbackDueDialogAllowed()) {
            return;
        }

        if (readingDialog.isShowing()) {
            readingDialog.dismiss();
        }
    }

    public final void showProgress() {
        if (!isFeedbackDueDialogAllowed()) {
            return;
        }

        if (!readingDialog.isShowing()) {
            readingDialog.show();
        }
    }

    /**
     * Restarts the timer on every step, and ends the wait once progress is within 2 of
     * sliderTarget on the side it is coming from. Example: with target 150, progress 149 or 152
     * finishes and hides the dialog, while 120 or 153 keeps it up.
     */
    public final void onSliderProgress(int progressValue) {
        sliderTimer.cancel();
        sliderTimer.start();

        if (sliderTarget > progressValue) {
            if (progressValue >= sliderTarget - 2) {
                sliderTimer.cancel();
                sliderTimerRunning = false;

                hideProgress();
                AndroidLog.d(TAG, "finish");
            } else {
                showProgress();
            }
        } else {
            if (progressValue <= sliderTarget + 2) {
                sliderTimer.cancel();
                sliderTimerRunning = false;

                hideProgress();
                AndroidLog.d(TAG, "finish");
            } else {
                showProgress();
            }
        }

    }

    /**
     * Queues a hold-to-move animation behind any earlier one through pendingFuture, so only one
     * runs at a time and an earlier failure doesn't block the next. On the main thread a
     * TimeAnimator moves the checked axis's slope away from its start value. When the press ends,
     * or the value passes ±10000, it sends one slope command and stops. updatingUi stays set until
     * that animation's future completes.
     */
    public final synchronized void animateSlider(boolean up, final int sequence) {
        TimeAnimator animator = new TimeAnimator();
        pendingFuture = pendingFuture.catching(Exception.class, (e) -> null, Constants.directExecutor)
                .transformAsync((v) -> {
                            updatingUi = true;
                            SettableFuture<Object> future = SettableFuture.create();

                            int startSlope = (axisGroup.getCheckedRadioButtonId() == R.id.axisXButton) ?
                                    rotaryStatus.xSlope : rotaryStatus.ySlope;
                            final int initialSlope = startSlope;

                            AtomicInteger millisecond = new AtomicInteger(0);
                            AtomicInteger prevSlope = new AtomicInteger(initialSlope);
                            // Base step: 17 in tilt units or 10 in percent, negative for the
                            // lowering button.
                            int animationUpdate = isTiltUnit() ? 17 * (up ? 1 : -1) : 10 * (up ? 1 : -1);

                            animator.setTimeListener((TimeAnimator animation, long totalTime, long deltaTime) -> {
                                if (rotaryStatus == null) {
                                    future.setException(new RuntimeException("Stopped"));
                                    animator.cancel();
                                    return;
                                }

                                final double millisOffset = 200;

                                int newValue;

                                // The first frame moves one base step at once; later frames wait
                                // until 200 ms have passed.
                                if (millisecond.getAndIncrement() == 0) {
                                    newValue = startSlope + animationUpdate;
                                } else {
                                    if (totalTime < millisOffset) {
                                        return;
                                    }

                                    // the step grows the longer the button is held
                                    final double elapsed = (totalTime - millisOffset) / 1000 + 1;
                                    final double animationMultiplier = Math.pow((elapsed + 3) * 4, 3) / Math.log(elapsed + 8) * (1.0 / 3.0);

                                    // The offset is measured from the start slope, not from the
                                    // last frame, and grows with hold time. Example, tilt and
                                    // raising: at 200 ms, elapsed is 1 and the multiplier is 16³ /
                                    // ln 9 / 3 ≈ 621.4. A quarter of that truncates to 155, so the
                                    // value is start + 172. At 1200 ms it is start + 289 + 17 =
                                    // start + 306.
                                    newValue = startSlope + ((up ? 1 : -1) * (int) (animationMultiplier * 0.25)) + animationUpdate;
                                }

                                // Past ±10000 the capped value is shown and sent at once, and the
                                // animation stops.
                                int cappedValue = Math.min(Math.max(newValue, -10000), 10000);

                                if (cappedValue != newValue) {
                                    showSliderValue(cappedValue);
                                    future.setFuture(sendSlope(cappedValue,
                                            (axisGroup.getCheckedRadioButtonId() == R.id.axisXButton)));
                                    pendingChange = true;
                                    animator.cancel();

                                    return;
                                }

                                // While the press continues, the status and display take the
                                // previous frame's value, one frame behind newValue. When the
                                // press ends, that last shown value is sent and pendingChange is
                                // set.
                                if (sliderAnimating && sequence == sliderSequence) {
                                    if (axisGroup.getCheckedRadioButtonId() == R.id.axisXButton) {
                                        rotaryStatus.xSlope = prevSlope.get();
                                    } else {
                                        rotaryStatus.ySlope = prevSlope.get();
                                    }

                                    showSliderValue(prevSlope.get());

                                    prevSlope.set(newValue);
                                } else {
                                    future.setFuture(sendSlope(prevSlope.get(),
                                            (axisGroup.getCheckedRadioButtonId() == R.id.axisXButton)));
                                    pendingChange = true;
                                    animator.cancel();
                                }
                            });

                            animator.start();

                            animator.addListener(new AnimationListener(this, future));

                            return future;
                        }, Util.mainThreadExecutor(getContext())
                )
                .catching(Exception.class, (e) -> null, Constants.directExecutor)
                .transform(
                        (v) -> {
                            updatingUi = false;
                            return null;
                        }, Constants.directExecutor);
    }

    /**
     * A set rotary flag counts as connected on its own. Otherwise the detector status for the
     * address decides, and no status means not connected.
     */
    public final boolean isConnected() {
        if (((RotaryDevice) getDevice()).isRotaryOn()) {
            return true;
        }

        DetectorStatus status = DetectorStatusLookup.forAddress(getMacAddress());

        if (status == null) {
            return false;
        } else {
            return status.isConnected();
        }
    }

    /**
     * Unregisters the disconnect listener and drops the status subscription. onResume() registers and
     * subscribes again.
     */
    @Override
    public void onPause() {
        // Set before the base call, so onDeviceUpdated defers closing the screen from here on.
        resumed = true;

        super.onPause();

        ((HomeActivity) getActivity()).allowScreenOff();

        // Pairs with keepScreenOnTemporarily in onResume; the cast needs the host activity to be a
        // HomeActivity.
        SBDDeviceManager.getInstance().removeGlobalDisconnectListener(disconnectListener);

        unsubscribeStatus();
    }

    /**
     * Clears the paused flag and any updatingUi left set. It then either carries out a close that
     * was deferred while paused, or re-adds the disconnect listener and runs onDeviceUpdated once
     * with the current device so that the status read and subscription start again. The reading
     * dialog follows sliderTimerRunning.
     */
    @Override
    public void onResume() {
        resumed = false;
        super.onResume();
        updatingUi = false;

        ((HomeActivity) getActivity()).keepScreenOnTemporarily();

        // Closing here returns before any listener is added, and dialogDismissed makes later
        // updates stop early.
        if (pendingDialog && !dialogDismissed) {
            Fragment fragment = getActivity()
                    .getFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);

            if (fragment != null) {
                try {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                } catch (Exception ignored) {

                }
            }

            try {
                getParentFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException ignored) {

            }

            dialogDismissed = true;
            return;
        }

        // Cleared so the call below reads the status and subscribes again, after onPause removed
        // the subscription.
        statusSubscribed = false;
        SBDDeviceManager.getInstance().addGlobalDisonnectListener(disconnectListener);
        dialogDismissed = false;

        onDeviceUpdated((Device) getDevice());

        if (sliderTimerRunning) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override
    public void onStop() {
        // Set before anything else, so onDeviceUpdated ignores updates from now on. The dialog
        // under DIALOG_TAG is then dismissed allowing state loss, since the activity's state may
        // already be saved at this point.
        dialogDismissed = true;
        super.onStop();

        Fragment fragment = getActivity()
                .getFragmentManager()
                .findFragmentByTag(DIALOG_TAG);

        if (fragment != null) {
            try {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } catch (Exception ignored) {

            }
        }

        Fragment fragment1 = getActivity()
                .getFragmentManager()
                .findFragmentByTag(DIALOG_TAG);

        if (fragment1 != null) {
            try {
                ((DialogFragment) fragment1).dismissAllowingStateLoss();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onEnabled() {
        // confirmButton is null until onCreateView runs, so calls made before then do nothing.
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onDisabled() {
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are set before the base
        // class's onCreate runs.
        ToolConnectApplication.getServiceClient(getContext()).inject(this);
        super.onCreate(savedInstanceState);

        // Only clears statusSubscribed for this fragment's address, so the next onDeviceUpdated
        // reads the status and subscribes again.
        disconnectListener = (device) -> {
            if (device.getAddress().equals(getMacAddress())) {
                statusSubscribed = false;
            }
        };

        // The reading dialog can't be cancelled by the user; it closes only through hideProgress.
        if (readingDialog == null) {
            readingDialog = new ProgressDialog(getActivity());
            readingDialog.setCancelable(false);
            readingDialog.setMessage(getString(R.string.reading));
            readingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            readingDialog.setProgress(0);
        }

        if (sliderTimer == null) {
            sliderTimer = new SliderTimer(this, sliderTimeoutMillis, sliderTimeoutMillis - 1000);
        }

    }

}
