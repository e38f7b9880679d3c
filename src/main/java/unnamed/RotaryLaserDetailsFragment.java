/*
 * Shows a rotary laser's details in three tabs and keeps its device object in step with the tool
 * over BLE. onResume starts the status monitor, registers a Handler with the toolbox and, when the
 * tool is connected, reads its status and event counts and subscribes to status and alert
 * notifications; onPause removes the subscriptions and handler and stops the monitor. Alert
 * notifications are stitched across several BLE packets into one buffer under a shared lock. The
 * result is parsed into a drop or disturbance event, recorded on the device and confirmed back to
 * the laser. The subscriptions list doubles as a flag: null means paused, so a subscription that
 * completes late is removed at once.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telsatix.ble.BLEParameters;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.bledevicelib.requestresponse.RotaryLaser;
import com.quarirex.blelib.tasks.BleSubTask;
import com.quarirex.toolbox.BleToolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

/**
 * Represents the Laser details fragment screen for Rotary laser detectors
 */
public class RotaryLaserDetailsFragment extends ToolControlFragment implements ToolControlFragment.LocateCallbacks, Handler.Callback {

    /**
     * Filled by the injection in onCreate, which runs before super.onCreate.
     */
    @Inject
    public AnalyticsLogger toolConnector;

    /**
     * Supplies the toolbox that the Handler is registered with, and the status monitor started in
     * onResume and stopped in onPause.
     */
    @Inject
    public DeviceRepository messageHub;

    /**
     * Subscription futures for the current resumed period. The list is null while paused, and
     * subscribeAlerts checks for that under this fragment's monitor.
     */
    public List<FluentFuture<SBDBleDevice.SubNotifyRemover>> subscriptions = null;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView firstTabLabel;
    public TextView secondTabLabel;
    public TextView thirdTabLabel;
    public LaserDetailsPagerAdapter pagerAdapter;
    /**
     * Created in registerMessageHandler and removed in onPause; its messages arrive at
     * handleMessage.
     */
    public Handler messageHandler;

    /**
     * True while an alert event is being assembled across notifications; cleared when the event
     * completes or the timeout fires.
     */
    public volatile boolean collectingEvent = false;
    /**
     * Holds the packets of the event in progress; null when no event is being collected.
     */
    public ByteArrayOutputStream alertBuffer;
    /**
     * Static, so it serialises alert handling and the timeout handler across all instances of this
     * fragment.
     */
    public static final Object lock = new Object();

    /**
     * Completed when the event in progress ends. If it stays pending for 3 seconds, the timeout
     * handler discards the partial buffer.
     */
    public SettableFuture<?> alertFuture;


    /**
     * Handles each alert notification under lock and ignores it unless the device has drop or
     * disturbance alerts enabled. An event spans one or more packets: the first must start with
     * byte 58 and the last must end with it, so a single packet that both starts and ends with 58
     * is a complete event.
     */
    public BleSubTask.CharacteristicCallback characteristicListener = value -> {
        synchronized (lock) {
            RotaryDevice device = (RotaryDevice) getDevice();
            if (device != null &&
                    (((RotaryDevice) getDevice()).isDropAlertsEnabled()
                            || ((RotaryDevice) getDevice()).isDisturbanceAlertsEnabled())) {
                if (!collectingEvent) {
                    // Setup timeout listener
                    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                    alertFuture = SettableFuture.create();
                    DeviceTasks.execute(serviceConnector, getContext(), () -> {
                      // On timeout the partial event is dropped and the TimeoutException is
                      // rethrown, so the future returned to DeviceTasks still fails.
                      FluentFuture<?> timeout = alertFuture.withTimeout(3L, TimeUnit.SECONDS, executor)
                        .catchingAsync(TimeoutException.class, e -> {
                            synchronized (lock) {
                                Log.e("RotaryLaserDetails", "Timed out reading drop event");
                                collectingEvent = false;
                                try {
                                    alertBuffer.close();
                                } catch (IOException e2) {
                                    Log.e("RotaryLaserDetails", "Failed to close alert buffer", e2);
                                }
                                alertBuffer = null;
                                throw e;
                            }
                        }, AsyncTask.THREAD_POOL_EXECUTOR);
                      // The timer thread ends once the pending timeout has fired or been cancelled.
                      executor.shutdown();
                      return timeout;
                    });

                    // Check if this statement is really the start of an event (first byte 0x3A)
                    if (value[0] != 58) {
                        // Not an event read...why are we being notified?
                        Log.e("RotaryLaserDetails", "Was notified about empty event");
                        // Completing the future here stops the pending timeout, so the timeout
                        // handler never clears state for a packet that never opened an event.
                        alertFuture.set(null);
                        return;
                    }
                    collectingEvent = true;
                    alertBuffer = new ByteArrayOutputStream();
                }

                // Append the notification to the buffer
                try {
                    // Packets are appended in arrival order, and the opening and closing 58 bytes
                    // stay in the bytes handed to readEventNotification.
                    alertBuffer.write(value);
                } catch (IOException e) {
                    Log.e("RotaryLaserDetails", "Failed to append alert to buffer", e);
                    return;
                }

                // An event is finished if the last byte in a notification is an 0x3A
                if (value[value.length - 1] != 58) {
                    // The event is still incomplete: keep collecting, with the 3-second timeout
                    // still armed from the first packet.
                    return;
                }

                // Got a complete event, process
                byte[] eventBytes = alertBuffer.toByteArray();
                try {
                    alertBuffer.close();
                } catch (IOException e) {
                    Log.e("RotaryLaserDetails", "Failed to close alert buffer", e);
                }
                // Buffer and flag are reset before parsing, so the next packet can open a new
                // event even if this one cannot be read.
                alertBuffer = null;
                collectingEvent = false;

                // Create event object
                RotaryLaser.DisturbanceEvent event =
                        RotaryLaser.readEventNotification(eventBytes);
                // Completing alertFuture before the null check stops the timeout even when the
                // bytes cannot be read as an event.
                if (alertFuture != null) {
                    alertFuture.set(null);
                }
                if (event == null) {
                    Log.e("RotaryLaserDetails", "Couldn't read event");
                    return;
                }

                // Add event to device events list (event type 0 is a drop)
                if (event.eventType == 0) {
                    // Each flag is checked again for the event's type, so a setup with only
                    // disturbance alerts enabled discards type 0 events.
                    if (((RotaryDevice) getDevice()).isDropAlertsEnabled()) {
                        device.addDropEvent(event);
                    }
                } else {
                    if (((RotaryDevice) getDevice()).isDisturbanceAlertsEnabled()) {
                        device.addDisturbanceEvent(event);
                    }
                }

                // Attempt to update UI
                getActivity().runOnUiThread(() -> {
                    // Runs on the UI thread; records the analytics event for the type and adds the
                    // event to that type's list on the stored device object.
                    serviceConnector.updateDeviceObject(getMacAddress(), deviceObject -> {
                        List<RotaryLaser.DisturbanceEvent> disturbanceList = event.eventType == 0 ?
                                device.getDropEvents() : device.getDisturbanceEvents();
                        if (event.eventType == 0) {
                            trackEvent("tool_alerts", "alerts_rotarydropped");
                        } else {
                            trackEvent("tool_alerts", "alerts_rotarydisturbed");
                        }
                        // the laser the screen holds is the stored one, which has the event already
                        if (!disturbanceList.contains(event)) {
                            disturbanceList.add(event);
                        }
                    });

                });

                // Confirm the event to the laser
                DeviceTasks.execute(serviceConnector, getContext(), () -> DetectorStatusLookup.getStatus(getMacAddress()).getDeviceFuture().transformAsync(laser -> {
                            // Type and index are each narrowed to one byte; an index of 300 would
                            // be sent as 44.
                            byte[] confirmArgs = new byte[]{(byte) event.eventType, (byte) event.eventIndex};
                            return laser.requestResponseRead(RotaryLaser.CMD_CONFIRM_LAST_COMMITTED_EVENT, confirmArgs, false, 3);
                        }, AsyncTask.THREAD_POOL_EXECUTOR)
                        .catching(Exception.class, e -> {
                            // A failed confirmation is only logged; the event stays recorded
                            // locally.
                            Log.e("RotaryLaserDetails", "Failed to confirm event!", e);
                            return null;
                        }, AsyncTask.THREAD_POOL_EXECUTOR));
            }
        }
    };

    /**
     * Gives access to the view pager of the given fragment
     *
     * @param fragment the fragment holding the view pager
     * @return the fragment's view pager
     */
    public static ViewPager getViewPager(RotaryLaserDetailsFragment fragment) {
        return fragment.viewPager;
    }

    /**
     * Creates a new {@link RotaryLaserDetailsFragment} for the given device
     *
     * @param macAddress the MAC address of the device to show details for
     * @return a new {@link RotaryLaserDetailsFragment} for the given device
     */
    public static RotaryLaserDetailsFragment newInstance(String macAddress) {
        RotaryLaserDetailsFragment fragment = new RotaryLaserDetailsFragment();

        // add parameters as bundle
        Bundle bundle = new Bundle();
        bundle.putString("toolconnect.ble.device_mac_address", macAddress);
        putMacAddressExtra(bundle, macAddress);
        fragment.setArguments(bundle);

        // Set when the fragment is built, before it is attached or shown.
        AppState.currentMacAddress = macAddress;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first, so the injected fields are already filled when the base class's
        // onCreate runs.
        ToolConnectApplication.getComponent(getContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Always returns false, so no message is marked as handled here. A message applies to this
     * screen when its device address equals either the MAC address or the device's detector
     * address. Connection changes instead compare the message payload with the MAC address.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final BleToolbox.ToolboxMessage toolMsg = (BleToolbox.ToolboxMessage) msg.obj;
        final Activity act = getActivity();
        // Messages are ignored while no activity is attached.
        if (act == null) {
            return false;
        }

        if (msg.what == DetectorStatus.MSG_PENDING_FUTURE) {
            FluentFuture future = (FluentFuture) toolMsg.message;
            if (toolMsg.userDevice.getBleAddress().equals(getMacAddress()) ||
                    toolMsg.userDevice.getBleAddress().equals(getDevice().getDetectorAddress())) {
                DeviceTasks.execute(serviceConnector, getContext(), new PendingFutureTask(future));
            }
        } else if (msg.what == DetectorStatus.MSG_DEVICE_READY
          && (toolMsg.userDevice.getBleAddress().equals(getMacAddress())
          || toolMsg.userDevice.getBleAddress().equals(getDevice().getDetectorAddress()))) {
            // A device that becomes ready triggers a full pass of status reads and subscriptions,
            // as onResume does when already connected.
            FluentFuture<?> f = readDeviceStatus((RequestResponseDevice) toolMsg.userDevice.getSbdBleDevice());
            DeviceTasks.execute(serviceConnector, getContext(), new StatusReadTask(f));
        } else if (msg.what == DetectorStatus.MSG_CONNECTION_CHANGED
          && toolMsg.message.equals(getMacAddress())) {
            // A null status counts as disconnected. The flag is set on the screen's device now and
            // on the stored device object on the UI thread.
            DetectorStatus status = DetectorStatusLookup.getStatus(getMacAddress());
            ((RotaryDevice) getDevice()).setConnected(status != null && status.isConnected());
            act.runOnUiThread(() -> {
                serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice deviceObject) -> {
                    deviceObject.setConnected(status != null && status.isConnected());
                });
            });
        }

        return false;
    }


    /**
     * Each subscription is removed only once its future completes, on the thread pool; the list
     * itself is left for the caller to clear.
     */
    public final void cancelSubscriptions() {
        if (subscriptions != null) {
            for (FluentFuture<SBDBleDevice.SubNotifyRemover> f : subscriptions) {
                f.transform(removerSub -> {
                    removerSub.removeSubNotify();
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DetectorStatusLookup.release(getMacAddress());
    }

    /**
     * Subscribes characteristicListener to alert notifications once the device future resolves,
     * and returns a future of that subscription. The null check under this fragment's monitor
     * pairs with onPause: a subscription finishing after pause is removed at once instead of being
     * kept.
     */
    public final FluentFuture<?> subscribeAlerts() {
        return DeviceTasks.execute(serviceConnector, getContext(), () -> {
            return DetectorStatusLookup.getStatus(getMacAddress()).getDeviceFuture().transformAsync(device -> {
                if (!((RotaryDevice) getDevice()).isDropAlertsEnabled()) {
                    ((RotaryDevice) getDevice()).isDisturbanceAlertsEnabled();
                }
                FluentFuture<SBDBleDevice.SubNotifyRemover> f =
                        device.subNotify("primary", "alerts_sub", characteristicListener);
                synchronized (this) {
                    if (subscriptions != null) {
                        subscriptions.add(f);
                    } else {
                        f.transform(removerSub -> {
                            removerSub.removeSubNotify();
                            return null;
                        }, AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                return f;
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing under the same monitor as subscribeAlerts means a late subscription either
        // joins the list before it is cancelled or sees null and removes itself.
        synchronized (this) {
            cancelSubscriptions();
            subscriptions = null;
        }
        // Removing the Handler stops the toolbox from calling handleMessage after pause.
        messageHub.getToolbox().removeHandler(messageHandler);
        messageHandler = null;
        DetectorStatusLookup.getMonitor(messageHub, getMacAddress()).stop();
    }

    public final void registerMessageHandler() {
        messageHandler = new Handler(this);
        messageHub.getToolbox().addHandler(messageHandler);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh list marks the fragment as resumed and must exist before readDeviceStatus adds
        // to it.
        subscriptions = new ArrayList<>();
        DetectorStatusLookup.getMonitor(messageHub, getMacAddress()).start();
        registerMessageHandler();

        // Connection state is read once here. Reads and subscriptions start now only if the tool
        // is connected; otherwise a MSG_DEVICE_READY message for this device starts them in
        // handleMessage.
        boolean connectedInitial = DetectorStatusLookup.getStatus(getMacAddress()).isConnected();
        serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice deviceObject) -> {
            deviceObject.setConnected(connectedInitial);
        });
        if (connectedInitial) {
            DetectorStatusLookup.getStatus(getMacAddress()).getDeviceFuture().transform(device -> {
                readDeviceStatus(device);
                return null;
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ro_laser_details, container, false);

        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);


        tabLayout.setElevation(0);
        viewPager.setElevation(0);
        // Initialize the ViewPager and set an adapter
        pagerAdapter = new LaserDetailsPagerAdapter(
                getChildFragmentManager(), this.getLifecycle());
        viewPager.setAdapter(pagerAdapter);

        // Connect the tabs with the ViewPager (the setupWithViewPager method does this for us in
        // both directions, i.e. when a new tab is selected, the ViewPager switches to this page,
        // and when the ViewPager switches to a new page, the corresponding tab is selected)
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        tabLayout.setupWithViewPager(viewPager);

        // The first tab starts activated, matching the pager's initial page 0.
        firstTabLabel = createTabLabel(R.string.fragment_drill_status_title, true);
        secondTabLabel = createTabLabel(R.string.fragment_drill_configuration_title, false);
        thirdTabLabel = createTabLabel(R.string.drill_current_status, false);

        // Tabs 0 to 2 must exist, since setupWithViewPager creates one tab per adapter page; with
        // fewer pages getTabAt returns null here.
        tabLayout.getTabAt(0).setCustomView(firstTabLabel);
        tabLayout.getTabAt(1).setCustomView(secondTabLabel);
        tabLayout.getTabAt(2).setCustomView(thirdTabLabel);

        tabLayout.addOnTabSelectedListener(new LaserDetailsTabListener(this));

        return rootView;
    }

    /**
     * Starts a status read in angle mode and an event-count read, then subscribes to status
     * notifications and alerts. Each read's result is parsed and applied to the stored device
     * object on the main-thread executor. The returned future yields null once all four futures
     * succeed and fails if any fails. The subscriptions list must be non-null, as it is between
     * onResume and onPause.
     */
    public final FluentFuture<?> readDeviceStatus(RequestResponseDevice device) {


        /* Read initial status
         */

        FluentFuture<?> initialRead =
          device.requestResponseRead(RotaryLaser.CMD_GET_STATUS, new byte[]{RotaryLaser.GET_STATUS_MODE_ANGLE}, false, 3)
            .transformAsync(result -> serviceConnector.updateDeviceObject(getMacAddress(),
              (RotaryDevice deviceObject) -> {
                  RotaryLaser.StatusObject status = RotaryLaser.getStatus(result);
                  deviceObject.setCoinCellVoltage(status.coinCellVoltage);
                  deviceObject.setTemperature(status.temperature);
                  deviceObject.setBattery(status.battery);
              }), Util.mainThreadExecutor(getContext()));

        FluentFuture<?> initialRead2 =
          device.requestResponseRead(RotaryLaser.CMD_READ_EVENT_NUMBER, new byte[]{}, false, 3)
            .transformAsync(result -> {
                return serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice deviceObject) -> {
                    RotaryLaser.RotaryEvents events = RotaryLaser.getRotaryEventCounts(result);
                    deviceObject.setDropEventCount(events.dropEvents);
                    deviceObject.setDisturbanceEventCount(events.disturbanceEvents);
                });
            }, Util.mainThreadExecutor(getContext()));

        /* Subscribe status changes
         */
        FluentFuture subscribeCoinCell = device.subNotify(
                "primary",
                "status_sub",
                value -> {
                    RotaryLaser.StatusObject status = RotaryLaser.getStatusNotification(value);

                    getActivity().runOnUiThread(() -> {
                        serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice deviceObject) -> {
                            deviceObject.setCoinCellVoltage(status.coinCellVoltage);
                            deviceObject.setTemperature(status.temperature);
                            deviceObject.setBattery(status.battery);
                        });
                    });
                }
        );
        // Kept in the list so onPause also removes the status subscription.
        subscriptions.add(subscribeCoinCell);

        FluentFuture<?> subscribeAlerts = subscribeAlerts();

        // The raw cast lets futures of different result types be combined; the combined list is
        // mapped to null.
        FluentFuture<?> result = ((FluentFuture) Futures.allAsList(initialRead2, initialRead, subscribeCoinCell, subscribeAlerts))
          .transform(x -> null, AsyncTask.THREAD_POOL_EXECUTOR);

        // Refreshes the connected flag on both the screen's device and the stored device object on
        // the UI thread.
        getActivity().runOnUiThread(() -> {
            ((RotaryDevice) getDevice()).setConnected(DetectorStatusLookup.getStatus(getMacAddress()).isConnected());
            serviceConnector.updateDeviceObject(getMacAddress(), (RotaryDevice deviceObject) -> {
                deviceObject.setConnected(DetectorStatusLookup.getStatus(getMacAddress()).isConnected());
            });
        });

        return result;
    }

    /**
     * Whether the laser of the given model can be switched on and off from the app's power toggle
     * (the DW080 lasers); the diagnostics page shows another hint for the others.
     */
    public static boolean hasManualPowerControl(int modelNumber) {
        return modelNumber == BLEParameters.PTI_ROTARY_DW080LR || modelNumber == BLEParameters.PTI_ROTARY_DW080LG;
    }

    /**
     * Checks whether the given result code is accepted
     *
     * @param resCode integer containing the returned code
     * @return true if is accepted, false otherwise
     */
    public static Boolean isAcceptedCode(int resCode) {
        Boolean res;
        // Only the two listed codes are rejected; any other value, including 0, is accepted.
        switch (resCode) {
            case 0xFE0903:
            case 0xFE0904:
                res = false;
                break;
            default:
                res = true;
        }
        return res;
    }

    @Override
    public void onDeviceUpdated(ToolDevice device) {
        // Only rotary devices get their connected flag refreshed; a missing status counts as
        // disconnected.
        if (device instanceof RotaryDevice) {
            RotaryDevice dev = (RotaryDevice) device;
            DetectorStatus status = DetectorStatusLookup.getStatus(getMacAddress());
            dev.setConnected(status != null && status.isConnected());
        }
    }

    /**
     * Starting or denying a locate needs no action on this screen.
     */
    @Override
    public void onLocateStarted() {

    }

    @Override
    public void onLocateDenied() {

    }

    /**
     * Creates a TextView to use as a label in the tab layout
     *
     * @param stringId resource id of the string to use as the label text
     * @param active   state of the label use of activated state
     * @return TextView to use in the tab header
     */
    public final TextView createTabLabel(int stringId, boolean active) {
        Activity act = getActivity();
        LayoutInflater inflater = LayoutInflater.from(act);
        // Inflated without a parent because setCustomView attaches the view to the tab.
        View tab = inflater.inflate(R.layout.item_tab_laser_details, null);
        TextView textView = tab.findViewById(R.id.maintenance_tab_text);
        textView.setText(stringId);
        textView.setActivated(active);
        textView.setTypeface(FontProvider.getFont());
        return textView;
    }

    /**
     * Returns the given future unchanged
     *
     * @return original future
     */
    public static FluentFuture keepFuture(FluentFuture cmd) {
        return cmd;
    }

    /**
     * Like keepFuture, returns its argument unchanged.
     */
    public static FluentFuture keepFutureAlt(FluentFuture cmd) {
        return cmd;
    }
}
