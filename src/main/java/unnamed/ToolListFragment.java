/*
 * Shows the user's tools as a filterable list with an optional clustered map view, and runs batch
 * commands over them. Devices flow from DeviceRepository into allDevices, which
 * refreshConnectedLists splits into lostDevices and connectedDevices; connectedDevices is the list
 * the adapter draws and the one filterDevices narrows in place. Cloud and local reloads snapshot
 * each device's runtime state by MAC, reload the repository and copy that state back; the server
 * path then reconciles local devices with the server's MAC list. Batch enable, disable, light and
 * schedule-read runs fill operationTargets or a map, open a progress dialog and start one device
 * per call, each with its own timeout timer and result callback. Lifecycle order matters: onCreate
 * injects dependencies and opens the connect dialog, onStart and onStop pair the Bluetooth
 * receiver, and onResume reloads and reapplies the saved filter.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.operation.HtLightWriteOperation;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.android.Permissions;
import com.telsatix.toolconnect.android.log.AndroidLog;
import com.telsatix.toolconnect.audit.AuditActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.telsatix.toolconnect.tools.CustomSpinner;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

public class ToolListFragment extends Fragment implements BluetoothEnableDialog.BluetoothEnableListener, LocationPermissionDialog.LocationPermissionListener {

    /**
     * Built once in onCreate over connectedDevices. Every change to that list must end in
     * notifyDataSetChanged, which the refresh and filter paths either post to the main looper or
     * call directly.
     */
    public ToolListAdapter adapter;
    /**
     * Every device from DeviceRepository, lost or not. Unlike connectedDevices, it is replaced by
     * a new list on each reload. refreshConnectedLists, buildFilterLabels and the snapshot and
     * restore methods all read it.
     */
    public List<ToolDevice> allDevices;
    /**
     * Static, so one value is shared by all instances of this fragment. onCreate sets the
     * connected and disconnected labels from resources, and the static ToolListAdapter reads them
     * while drawing rows.
     */
    public static String connectedLabel;
    public static String disconnectedLabel;
    public static String statusPrefix;
    public static String statusSuffix;
    public ToolListListener listener;
    public CountDownTimer refreshTimer;
    public CountDownTimer pollTimer;
    public FrameLayout overlayLayout;
    public boolean isTagFilter = false;
    /**
     * Row highlight and text colors. They are set in onCreate and read by the static adapter;
     * before onCreate runs they hold the int default of 0.
     */
    public static int highlightColor;
    public static int enabledColor, disabledColor;
    /**
     * Returned by applyFilter for the lost-tools label and matched in filterDevices and
     * setFilterText. It is a final field with a constant initializer, which makes it a constant
     * variable; that is what lets it serve as a switch case label.
     */
    public final String lostToolsLabel = "lost tools";
    private static final String TAG = "ToolListFragment_";
    /**
     * Millisecond values that startTimer passes to ListRefreshTimer.
     */
    private static final int UPDATE_TIME_INTERVAL = 10000;
    private static final int GET_TOOL_LIST_INTERVAL = 2000;
    /**
     * Milliseconds given to each per-device timeout timer in the enable, disable and schedule-read
     * chains. Light toggles use their own 30000.
     */
    private static final int OPERATION_TIMEOUT = 15000;
    /**
     * The adapter's backing list and the current filtered view of allDevices.
     * refreshConnectedLists refills it, then filterDevices removes entries from it in place.
     */
    public List<ToolDevice> connectedDevices = new ArrayList<>();
    /**
     * Devices whose isLost is true. They appear only under the lost-tools filter, and whether this
     * list is empty decides whether that filter label exists.
     */
    public List<ToolDevice> lostDevices = new ArrayList<>();
    /**
     * Spinner labels. Once built, index 0 holds the all-tools label, and the lost-tools label,
     * when present, is last. selectFilter indexes into this list by spinner position.
     */
    public List<String> filterLabels = new ArrayList<>();
    public OperationProgressDialog operationDialog;
    /**
     * Position in filterLabels last passed to selectFilter. onResume and reloadList reapply it, so
     * it must stay below the size of filterLabels.
     */
    public int selectedFilterIndex = 0;
    public View toastView;
    public FloatingActionButton fab;
    public ListView listView;
    public final int defaultSortIndex = 0;
    public ProgressBar progressBar;
    public ValueAnimator panelAnimator;
    public LinearLayout panelLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Runtime state keyed by MAC address. snapshotDeviceStates captures it before a repository
     * reload, and restoreDeviceStates copies it back afterwards.
     */
    public Map<String, DeviceState> deviceStates = new HashMap<>();
    /**
     * The seven injected fields stay null until serviceClient.inject runs in onCreate, so nothing
     * may use them earlier.
     */
    @Inject()
    public ServiceConnector serviceConnector;

    @Inject()
    public OneConnectApiManager apiManager;

    @Inject()
    public AppSettings toolPreferences;

    @Inject()
    public AnalyticsLogger analytics;

    @Inject()
    public DeviceRepository deviceRepository;

    @Inject()
    public AddressCache addressCache;

    @Inject()
    public LocationProvider locationProvider;

    public int defaultMapType = 3;
    /**
     * Changed only through the static accessors in this file.
     */
    public int pendingOperations = 0;
    public int totalCount = 0;
    public int successCount = 0;
    public int processedCount = 0;
    /**
     * Devices still to process in the current batch, keyed by MAC so each device appears once. The
     * step methods take whichever key the HashMap iterator yields first, so processing order is
     * unspecified.
     */
    public Map<String, ToolDevice> operationTargets = new HashMap<>();
    public CustomSpinner sortSpinner, categorySpinner;
    public SortSpinnerAdapter sortAdapter;
    public List<String> sortItems;
    /**
     * The token from applyFilter that filterDevices last applied. formatFilterName turns it into
     * the category wording of the enable/disable confirmation.
     */
    public String currentFilterName = "";
    /**
     * Analytics key set by applyFilter and sent as device_type with the filter and batch events.
     * Choosing lost tools leaves it at its previous value.
     */
    public String deviceTypeFilter = "all_tools";
    public boolean isLightFilter = false;
    /**
     * Set in onSaveInstanceState when the connect dialog exists, so that onResume runs
     * checkBluetoothAndLocation.
     */
    public boolean pendingEnableCheck = false;
    public MaterialDialog materialDialog;
    public Handler handler;
    /**
     * When true, refreshSortVisibility hides the sort spinner. filterDevices first sets it false,
     * then true for all-tag lists or for the tag and LDM filters.
     */
    public boolean isAllFilter = true;

    public FrameLayout mapContainer;
    public ImageView mapToggleIcon;
    public MapView mapView;
    public GoogleMap googleMap;
    public RadioGroup mapTypeGroup;
    public Geocoder geocoder;
    public ClusterManager<ToolClusterItem> clusterManager;
    public ToolListFragment.MapInfoAdapter infoAdapter = new ToolListFragment.MapInfoAdapter();
    public Bitmap markerIcon;
    /**
     * Non-null while a location dialog is up. The request methods show a new dialog only when this
     * is null.
     */
    public LocationPermissionDialog locationDialog;
    public boolean isConnecting = false;
    /**
     * Every animatePanel call flips this flag; onCreateView starts it at true.
     */
    public boolean isPanelOpen;
    public ScheduleModel scheduleModel;
    /**
     * True while a cloud refresh is in flight. Each completion path in the refresh callbacks
     * clears it.
     */
    public boolean isRefreshing = false;

    /**
     * Each is constructed with this fragment. bluetoothReceiver is registered in onStart and
     * unregistered in onStop.
     */
    public BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);

    public BroadcastReceiver feedbackReceiver = new FeedbackReceiver(this);

    /**
     * Added to serviceConnector in onResume and removed in onStop.
     */
    public DeviceUpdateListener deviceListener = new ToolDeviceUpdateListener(this);

    // accessors used by the receiver, listener and timer classes of this screen
    public static void callUpdateDeviceCount(ToolListFragment fragment) {
        fragment.updateDeviceCount();
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    public static int getEnabledColor() {
        return enabledColor;
    }

    public static String getDisconnectedLabel() {
        return disconnectedLabel;
    }

    public static int getDisabledColor() {
        return disabledColor;
    }

    public static String getConnectedLabel() {
        return connectedLabel;
    }

    public static String getStatusPrefix() {
        return statusPrefix;
    }

    public static String getStatusSuffix() {
        return statusSuffix;
    }

    public static boolean isLightFilter(ToolListFragment fragment) {
        return fragment.isLightFilter;
    }

    public static String getDeviceTypeFilter(ToolListFragment fragment) {
        return fragment.deviceTypeFilter;
    }

    public static ScheduleModel getScheduleModel(ToolListFragment fragment) {
        return fragment.scheduleModel;
    }

    public static FloatingActionButton getFab(ToolListFragment fragment) {
        return fragment.fab;
    }

    public static FrameLayout getOverlayLayout(ToolListFragment fragment) {
        return fragment.overlayLayout;
    }

    public static LinearLayout getPanelLayout(ToolListFragment fragment) {
        return fragment.panelLayout;
    }

    public static CustomSpinner getSortSpinner(ToolListFragment fragment) {
        return fragment.sortSpinner;
    }

    public static ToolListAdapter getAdapter(ToolListFragment fragment) {
        return fragment.adapter;
    }

    public static BroadcastReceiver getFeedbackReceiver(ToolListFragment fragment) {
        return fragment.feedbackReceiver;
    }

    public static boolean isConnecting(ToolListFragment fragment) {
        return fragment.isConnecting;
    }

    public static ToolListListener getListener(ToolListFragment fragment) {
        return fragment.listener;
    }

    public static void callRefreshSortVisibility(ToolListFragment fragment) {
        fragment.refreshSortVisibility();
    }

    public static ListView getListView(ToolListFragment fragment) {
        return fragment.listView;
    }

    public static boolean isRefreshing(ToolListFragment fragment) {
        return fragment.isRefreshing;
    }

    public static MaterialDialog getMaterialDialog(ToolListFragment fragment) {
        return fragment.materialDialog;
    }

    public static CountDownTimer getRefreshTimer(ToolListFragment fragment) {
        return fragment.refreshTimer;
    }

    public static int getPendingOperations(ToolListFragment fragment) {
        return fragment.pendingOperations;
    }

    /**
     * Post-increment: returns the count as it was before adding one. With pendingOperations at 2,
     * this returns 2 and leaves 3. incrementSuccessCount and incrementProcessedCount behave the
     * same way.
     */
    public static int incrementPendingOperations(ToolListFragment fragment) {
        return fragment.pendingOperations++;
    }

    public static int getDefaultMapType(ToolListFragment fragment) {
        return fragment.defaultMapType;
    }

    public static boolean isTagFilter(ToolListFragment fragment) {
        return fragment.isTagFilter;
    }

    public static Map getOperationTargets(ToolListFragment fragment) {
        return fragment.operationTargets;
    }

    public static void callEnableNextDevice(ToolListFragment fragment) {
        fragment.enableNextDevice();
    }

    public static int incrementSuccessCount(ToolListFragment fragment) {
        return fragment.successCount++;
    }

    public static void callDisableNextDevice(ToolListFragment fragment) {
        fragment.disableNextDevice();
    }

    public static List getConnectedDevices(ToolListFragment fragment) {
        return fragment.connectedDevices;
    }

    public static int incrementProcessedCount(ToolListFragment fragment) {
        return fragment.processedCount++;
    }

    /**
     * These setters return the value they store, just as a Java assignment expression does.
     */
    public static ScheduleModel setScheduleModel(ToolListFragment fragment, ScheduleModel model) {
        fragment.scheduleModel = model;
        return model;
    }

    public static ConfirmDialog callBuildEnableDisableDialog(ToolListFragment fragment, boolean enabling) {
        return fragment.buildEnableDisableDialog(enabling);
    }

    public static int setTotalCount(ToolListFragment fragment, int count) {
        fragment.totalCount = count;
        return count;
    }

    public static boolean setConnecting(ToolListFragment fragment, boolean connecting) {
        fragment.isConnecting = connecting;
        return connecting;
    }

    public static int setProcessedCount(ToolListFragment fragment, int count) {
        fragment.processedCount = count;
        return count;
    }

    public static boolean callIsPtiDevice(ToolListFragment fragment, ToolDevice device) {
        return fragment.isPtiDevice(device);
    }

    public static void callSendTrackingEvent(ToolListFragment fragment, String screenName, String event, Bundle data) {
        fragment.sendTrackingEvent(screenName, event, data);
    }

    public static int setPendingOperations(ToolListFragment fragment, int count) {
        fragment.pendingOperations = count;
        return count;
    }

    public static CountDownTimer setPollTimer(ToolListFragment fragment, CountDownTimer timer) {
        fragment.pollTimer = timer;
        return timer;
    }

    public static String callResolveAddress(ToolListFragment fragment, LatLng location) {
        return fragment.resolveAddress(location);
    }

    public static void callReadScheduleLights(ToolListFragment fragment, ArrayMap list, ScheduleModel model) {
        fragment.readScheduleLights(list, model);
    }

    /**
     * startPollTimer and startTimer both store their timer in pollTimer, so that field refers to
     * whichever ran last. Each timer class receives the fragment and the two millisecond values
     * shown.
     */
    public final void startPollTimer() {
        pollTimer = new StatusPollTimer(this, 5000L, 5000L);
        pollTimer.start();
    }

    public final void startTimer() {
        pollTimer = new ListRefreshTimer(this, UPDATE_TIME_INTERVAL, GET_TOOL_LIST_INTERVAL);
        pollTimer.start();
    }


    /**
     * True when every device in connectedDevices is a light or an HT light. An empty list also
     * passes, since no device fails the test. filterDevices uses this in the all-tools case to
     * pick the light sort options.
     */
    public final boolean isLightFilter() {
        for (ToolDevice device : connectedDevices) {
            if (!(BLEParameters.isLight(device.getModelId()) || BLEParameters.isHTLight(device.getModelId()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same pattern for tags: true when each device type contains DCE, and also for an empty list.
     * filterDevices stores the result in isAllFilter, which hides the sort spinner.
     */
    public final boolean isTagFilter() {
        for (ToolDevice device : connectedDevices) {

            if (!device.getDeviceType().contains("DCE")) {
                return false;
            }
        }

        return true;
    }



    /**
     * Clears isConnecting, then asks for at most one thing per call: Bluetooth first, and the
     * location permission only once Bluetooth is already on. Runs when the connect dialog is
     * dismissed, and from onResume after a saved state.
     */
    public final void checkBluetoothAndLocation() {
        isConnecting = false;
        if (!serviceConnector.deviceHasBluetoothEnabled()) {
            requestBluetoothEnable();
            return;
        } else if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }
    }

    /**
     * Delegates to Permissions.checkSelfPermissions with the location permission set. Needs an
     * attached context.
     */
    public final boolean hasLocationPermission() {
        return Permissions.checkSelfPermissions(getContext(), DeviceTypeNames.LOCATION_PERMISSIONS);
    }

    /**
     * Batch-disables the devices in connectedDevices, so only those under the current filter. It
     * counts devices, collects targets, opens a progress dialog and hands off to
     * disableNextDevice; when there is nothing to send, it shows the result toast at once.
     */
    public void disableAllDevices() {
        Bundle data = new Bundle();
        data.putString("device_type", deviceTypeFilter);
        sendTrackingEvent("toolbox", "tool_disableall", data);

        // The counters restart for this run. totalCount covers every listed device, including
        // lights and tags that are never sent a command.
        successCount = 0;
        processedCount = 0;

        operationTargets.clear();
        totalCount = connectedDevices.size();
        updateDeviceCount();
        for (ToolDevice device : connectedDevices) {

            // A device that is not addable (not enabled, per isAddableDevice) but passes
            // isLostTool is counted as already done. It adds to the toast's count without any
            // command being sent.
            if (!isAddableDevice(device)) {
                if (isLostTool(device)) {
                    processedCount++;
                }
            }
            // Only devices outside the light, tag, LDM99 and HT light families are candidates. Of
            // those, addable devices without status info become targets, keyed by MAC.
            if (!BLEParameters.isLight(device.getModelId()) && !BLEParameters.isTag(device.getModelId()) && !BLEParameters.isLdm99(device.getModelId()) && !BLEParameters.isHTLight(device.getModelId())) {
                if (isAddableDevice(device)) {
                    if (!device.hasStatusInfo()) {
                        operationTargets.put(device.getMacAddress(), device);
                    }


                }

            }

        }

        // Multi-operation mode is set before the chain starts. disableNextDevice clears it when
        // the targets run out.
        serviceConnector.setMultiOperation(true);

        // A previous progress dialog under the same tag is removed in its own transaction before
        // the new one is shown, so two never stack.
        if (operationTargets.size() > 0) {
            operationDialog = OperationProgressDialog.newInstance(getString(R.string.operation_in_progress), getString(R.string.op_disabling_devices));

            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            android.app.Fragment f = getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_OPERATION_PROGRESS");
            if (f != null) {
                ft.remove(f);
                ft.commit();
            }

            operationDialog.show(getActivity().getFragmentManager(), "TAG_FRAGMENT_OPERATION_PROGRESS");
            disableNextDevice();
        } else {
            // No targets: successCount is still 0 here, so the count message shows when the list
            // is non-empty and not every device was counted as processed. Example: 3 listed
            // devices with 1 counted in the loop gives processedCount 1 of totalCount 3. An empty
            // list, or 3 of 3, gives the plain message.
            if (successCount == 0 &&
                    successCount != totalCount &&
                    processedCount != totalCount) {

                String message = String.format(getResources().getString(R.string.op_all_devices_disabled_count), processedCount, totalCount);
                showToast(message);
            } else {
                showToast(getString(R.string.op_all_devices_disabled));
            }
        }
    }

    /**
     * Starts one device of the batch per call. Nothing here removes the device from
     * operationTargets. Calling again without removing that entry picks the same device, because
     * an unchanged HashMap iterates in the same order.
     */
    public final void disableNextDevice() {
        if (operationTargets.size() > 0) {
            ToolDevice device = operationTargets.get(operationTargets.keySet().iterator().next());
            AndroidLog.d("ToolListFragment_", "\n\nOperation disableDevice Start  >> " + device.getMacAddress());
            // A fresh timeout timer of OPERATION_TIMEOUT ms with one-second ticks is started for
            // each device, then handed to the result callback along with the device.
            final CountDownTimer timer = new DisableTimeoutTimer(this, OPERATION_TIMEOUT, 1000, device).start();


            // Only battery, drill-impact and connector PTI models get a disable request. For any
            // other target, only the timer above is started.
            if (BLEParameters.isBattery(device.getModelId())
                    || BLEParameters.isDrillImpact(device.getModelId())
                    || BLEParameters.isConnectorPTI(device.getModelId())) {

                serviceConnector.disable(device.getMacAddress(), new DisableResultCallback(this, timer, device));
            }

        } else {
            // Chain finished: the list is redrawn, multi-operation mode is cleared and the
            // progress dialog is dismissed. This assumes disableAllDevices set operationDialog.
            adapter.notifyDataSetChanged();
            serviceConnector.setMultiOperation(false);
            operationDialog.dismiss();
            // Equal totals give the plain message; a shortfall gives the combined count. Example:
            // totalCount 5, successCount 3 and processedCount 1 show 4 of 5.
            if (totalCount == successCount + processedCount) {
                showToast(getString(R.string.op_all_devices_disabled));
            } else if (successCount + processedCount < totalCount) {
                String message = String.format(getResources().getString(R.string.op_all_devices_disabled_count), successCount + processedCount, totalCount);
                showToast(message);
            } else {
                // Reached only when success plus processed exceeds totalCount. A zero successCount
                // then leads to the plain message; any other value shows successCount over
                // totalCount. Example: total 4, success 3 and processed 2 show 3 of 4.
                if (successCount == 0) {
                    if (successCount + processedCount < totalCount) {
                        String message = String.format(getResources().getString(R.string.op_all_devices_disabled_count), successCount + processedCount, totalCount);
                        showToast(message);
                    } else {
                        showToast(getString(R.string.op_all_devices_disabled));
                    }
                } else {
                    String message = String.format(getResources().getString(R.string.op_all_devices_disabled_count), successCount, totalCount);
                    showToast(message);
                }
            }
        }

    }

    /**
     * Mirror of disableAllDevices with the addable test inverted. Targets are the non-light,
     * non-tag candidates that are not yet addable and have no status info.
     */
    public void enableAllDevices() {
        Bundle data = new Bundle();
        data.putString("device_type", deviceTypeFilter);
        sendTrackingEvent("toolbox", "tool_enableall", data);

        successCount = 0;
        processedCount = 0;
        operationTargets.clear();
        totalCount = connectedDevices.size();
        updateDeviceCount();
        for (ToolDevice device : connectedDevices) {
            // Counted as done in advance: addable devices that pass isLostTool, except tags, LDM99
            // and plain lights. HT lights are still counted.
            if (isAddableDevice(device)) {
                if (isLostTool(device)) {
                    if (!BLEParameters.isTag(device.getModelId()) && !BLEParameters.isLdm99(device.getModelId())) {
                        if (!BLEParameters.isLight(device.getModelId())) {
                            processedCount++;
                        }
                    }
                }
            }

            if (!BLEParameters.isLight(device.getModelId()) && !BLEParameters.isTag(device.getModelId()) && !BLEParameters.isLdm99(device.getModelId()) && !BLEParameters.isHTLight(device.getModelId())) {
                if (!isAddableDevice(device)) {
                    if (!device.hasStatusInfo()) {
                        operationTargets.put(device.getMacAddress(), device);
                    }
                }
            }

        }

        // Set before the branch; enableNextDevice clears it when the targets run out.
        serviceConnector.setMultiOperation(true);
        if (operationTargets.size() > 0) {
            operationDialog = OperationProgressDialog.newInstance(getString(R.string.operation_in_progress), getString(R.string.op_enabling_devices));


            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            android.app.Fragment f = getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_OPERATION_PROGRESS");
            if (f != null) {
                ft.remove(f);
                ft.commit();
            }

            operationDialog.show(getActivity().getFragmentManager(), "TAG_FRAGMENT_OPERATION_PROGRESS");

            enableNextDevice();
        } else {
            // Same no-target toast rule as disableAllDevices, with the enabled wording.
            if (successCount == 0 &&
                    successCount != totalCount &&
                    processedCount != totalCount) {
                String message = String.format(getResources().getString(R.string.op_all_devices_enabled_count), processedCount, totalCount);
                showToast(message);
            } else {
                showToast(getString(R.string.op_all_devices_enabled));
            }
        }
    }

    /**
     * Same per-device step as disableNextDevice, sending enable instead. The same re-entry rule on
     * operationTargets applies.
     */
    public final void enableNextDevice() {
        if (operationTargets.size() > 0) {
            ToolDevice device = operationTargets.get(operationTargets.keySet().iterator().next());
            AndroidLog.d("ToolListFragment_", "Operation enableDevice Start >> " + device.getMacAddress());

            final CountDownTimer timer = new EnableTimeoutTimer(this, OPERATION_TIMEOUT, 1000, device).start();


            // Only battery, drill-impact and connector PTI models get an enable request.
            if (BLEParameters.isBattery(device.getModelId())
                    || BLEParameters.isDrillImpact(device.getModelId())
                    || BLEParameters.isConnectorPTI(device.getModelId())) {

                serviceConnector.enable(device.getMacAddress(), new EnableResultCallback(this, timer, device));

            }


        } else {
            // The summary follows the same three-way comparison as disableNextDevice, using the
            // enabled strings.
            adapter.notifyDataSetChanged();
            serviceConnector.setMultiOperation(false);
            operationDialog.dismiss();
            if (totalCount == successCount + processedCount) {
                showToast(getString(R.string.op_all_devices_enabled));
            } else if (successCount + processedCount < totalCount) {
                String message = String.format(getResources().getString(R.string.op_all_devices_enabled_count), successCount + processedCount, totalCount);
                showToast(message);
            } else {
                if (successCount == 0) {
                    if (successCount + processedCount < totalCount) {
                        String message = String.format(getResources().getString(R.string.op_all_devices_enabled_count), successCount + processedCount, totalCount);
                        showToast(message);
                    } else {
                        showToast(getString(R.string.op_all_devices_enabled));
                    }
                } else {
                    String message = String.format(getResources().getString(R.string.op_all_devices_enabled_count), successCount, totalCount);
                    showToast(message);
                }
            }
        }

    }

    /**
     * True only when the connection state is not -1 and the device reports connected. Both batch
     * methods and enableLights use this test.
     */
    public final boolean isLostTool(ToolDevice device) {
        if (device.getConnectionState() != -1 && device.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * connectedDevices is the same list object handed to ToolListAdapter in onCreate(), so it is only
     * ever cleared and refilled in place. Assigning a new list here would leave the adapter
     * drawing the old one.
     */
    public final void refreshConnectedLists() {
        connectedDevices.clear();
        lostDevices.clear();
        // isLost puts each device of allDevices into exactly one of the two lists, in allDevices
        // order. allDevices must be non-null; onCreate and onResume ensure this by loading it
        // first.
        for (ToolDevice device : allDevices) {
            AndroidLog.d("ToolListFragment_", "Device " + device.getModelNumber() + device.getName()   );
            if (!device.isLost()) {
                AndroidLog.d("ToolListFragment_", "Device2 " + device.getModelNumber() + device.getName()   );
                connectedDevices.add(device);
            } else {
                lostDevices.add(device);
            }
        }

    }

    /**
     * Upper-cases each name with the default locale. The result goes to AddToolFragment under
     * ToolConnect_UserToolsNames.
     */
    public ArrayList<String> getUpperCaseNames() {
        ArrayList<String> list = new ArrayList<>();
        for (ToolDevice device : allDevices) {
            list.add(device.getName().toUpperCase());
        }
        return list;
    }

    /**
     * This file drives the MapView lifecycle by hand: onCreate and onResume here, onPause in
     * setMapMode and onDestroy in onDestroyView.
     */
    public final void initMap() {
        // The fragment's arguments bundle is passed as the saved state for MapView.onCreate.
        mapView.onCreate(getArguments());
        mapView.onResume();
        try {
            // Initialisation failures are only printed; getMapAsync below still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback arrives asynchronously, possibly after initMap returns. Until then
        // googleMap stays null, so applyMapType ignores the radio check made below.
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;

            LatLng currentLocation = new LatLng(locationProvider.getLatitude(), locationProvider.getLongitude());

            // Pixel padding keeps the camera target and the map controls clear of 130 px at the
            // top and 280 px at the bottom.
            this.googleMap.setPadding(0, 130, 0, 280);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.getUiSettings().setAllGesturesEnabled(true);
            this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(true);
            this.googleMap.setMapType(3);
            this.googleMap.getUiSettings().setCompassEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(true);
            // The camera jumps to the provider's location at zoom 15, then two animations follow.
            // The later zoomTo animation over 2000 ms takes over from the zoomIn one, because a
            // new animateCamera call interrupts a running animation.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0F));
            this.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0F), 2000, null);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

            // The scaled person icon is built once and reused by every updateMapMarkers call.
            if (markerIcon == null) {
                markerIcon = scaleBitmap(getResources().getDrawable(R.drawable.person_map_icon), DeviceTypeNames.MARKER_SCALE);
            }

            // Rebuilt on every initMap call. It must exist before updateMapMarkers runs, because
            // that method calls clearItems on it.
            clusterManager = new ClusterManager<>(getActivity().getApplicationContext(), this.googleMap);

            clusterManager.setRenderer(new ToolClusterRenderer(getActivity().getApplicationContext(), this.googleMap, clusterManager));

            // Single-marker and cluster-marker info windows both go through RhombusOverlayAdapter
            // with the shared infoAdapter, which resolves addresses and devices.
            clusterManager.getMarkerCollection().setInfoWindowAdapter(new RhombusOverlayAdapter(LayoutInflater.from(getContext()), infoAdapter));
            clusterManager.getClusterMarkerCollection().setInfoWindowAdapter(new RhombusOverlayAdapter(LayoutInflater.from(getContext()), infoAdapter));

            // The map forwards info-window, camera-idle and marker-click events to the cluster
            // manager, which dispatches them to its collections.
            this.googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
            this.googleMap.setOnCameraIdleListener(clusterManager);
            this.googleMap.setOnMarkerClickListener(clusterManager);

            // Markers are first drawn once the tiles load, around the location read when the
            // callback began. The argument order here is longitude, then latitude.
            this.googleMap.setOnMapLoadedCallback(() -> updateMapMarkers(currentLocation.longitude, currentLocation.latitude));
        });

        // rb_hybrid is checked after the listener is set, so the change event fires. Before the
        // map callback has run, that event finds googleMap null and does nothing.
        mapTypeGroup.setOnCheckedChangeListener((group, checkedId) -> applyMapType(checkedId));
        mapTypeGroup.check(R.id.rb_hybrid);
    }

    // the map is usable only when both the map and the geocoder are set
    public final boolean isMapReady() {
        // geocoder is assigned only inside the task that updateMapMarkers posts, and
        // setMapMode(false) clears both fields. So this turns true only after the first marker
        // pass of a map session.
        return googleMap != null
                && geocoder != null;
    }

    /**
     * Shown when there is no internet. A NullPointerException, for example from a detached
     * fragment or a missing window, is logged instead of thrown.
     */
    public void showOfflineDialog() {
        try {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.content(R.string.dialog_content_offline);
            dialogBuilder.titleGravity(GravityEnum.CENTER);
            dialogBuilder.title(R.string.dialog_title_offline);
            dialogBuilder.positiveText(R.string.ok);
            final MaterialDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);
        } catch (NullPointerException e) {
            AndroidLog.d(TAG, e.getMessage());
        }

    }

    /**
     * Same offline content under an error title, with the same NullPointerException handling.
     */
    public void showErrorDialog() {
        try {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.content(R.string.dialog_content_offline);
            dialogBuilder.titleGravity(GravityEnum.CENTER);
            dialogBuilder.title(R.string.dialog_tool_list_error);
            dialogBuilder.positiveText(R.string.ok);
            final MaterialDialog dialog = dialogBuilder.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);
        } catch (NullPointerException e) {
            AndroidLog.d(TAG, e.getMessage());
        }

    }

    /**
     * The settings and list rebuild run on the calling thread. The adapter, filter and
     * sort-visibility updates are posted to the main looper and run in that order.
     */
    public final void reloadList() {
        applyDeviceSettings();
        refreshConnectedLists();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            adapter.notifyDataSetChanged();
            selectFilter(selectedFilterIndex);

            AndroidLog.d(TAG, "Tool list finish.. LIST REFRESH");
            refreshSortVisibility();


        });
    }

    /**
     * Shows the permission dialog only while attached and while none is showing.
     * onLocationDialogDismissed or setMapViewListener(null) clears locationDialog.
     */
    public final void requestLocationPermission() {
        if (isAdded() && locationDialog == null) {
            locationDialog = LocationPermissionDialog.newInstance();
            locationDialog.setListener((LocationPermissionDialog.LocationPermissionListener) this).show(getParentFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_LOCATION_PERMISSION");
        }
    }

    /**
     * Unlike the location dialog, no field tracks this one, so each call while attached shows a
     * new dialog.
     */
    public final void requestBluetoothEnable() {
        if (isAdded()) {
            BluetoothEnableDialog.newInstance().setListener((BluetoothEnableDialog.BluetoothEnableListener) this).show(getParentFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_ENABLE_BLUETOOTH");
        }
    }

    /**
     * Must run before the repository reload replaces the device objects, so that
     * restoreDeviceStates can copy the live connection state onto the new ones.
     */
    public final void snapshotDeviceStates() {
        deviceStates.clear();
        // Writes each connected device back into allDevices at the index indexOf finds, which
        // relies on the device type's equals. A device that is not found is skipped.
        for (ToolDevice device : connectedDevices) {
            int indexOf = allDevices.indexOf(device);
            if (indexOf != -1) {
                allDevices.set(indexOf, device);
            }

        }
        // One DeviceState per device in allDevices, keyed by MAC, so devices sharing a MAC keep
        // only the last entry. Light level and mode are captured only for ConnectedToolDevice.
        for (ToolDevice device : allDevices) {
            DeviceState deviceState = new DeviceState(device.isConnected(), device.getEnableStatus(), device.getLockStatus(), device.getConnectionState(), device.getStatusLabel(), device.isRemoteShutOff(), device.isTrickleMode());
            if (device instanceof ConnectedToolDevice) {
                deviceState.setLightLevel(((ConnectedToolDevice) device).getLightLevel());
                deviceState.setLightMode(((ConnectedToolDevice) device).getLightMode());
            }
            deviceStates.put(device.getMacAddress(), deviceState);
        }
    }

    /**
     * Sends an app-level broadcast with a fixed action string. setMapMode sends it when leaving
     * the map during a refresh.
     */
    public void sendFeedbackBroadcast() {
        AndroidLog.d("Feedback>>>", "Sending Broadcast>>>");
        Intent intent = new Intent("toolconnect.feedback.receiver.filter");
        getActivity().sendBroadcast(intent);
    }


    /**
     * Pushes the stored per-device preferences onto each device object. Needed after every reload,
     * because a reload replaces allDevices.
     */
    public void applyDeviceSettings() {
        for (ToolDevice device : allDevices) {
            device.applySettings(toolPreferences);
        }
    }

    /**
     * Copies snapshot values back by MAC; the status label fills both statusLabel and
     * displayLabel. A device with no snapshot, such as one just added, is marked disconnected.
     */
    public final void restoreDeviceStates() {
        for (ToolDevice device : allDevices) {
            DeviceState deviceState = deviceStates.get(device.getMacAddress());
            if (deviceState != null) {
                device.setConnected(deviceState.isConnected());
                device.setEnableStatus(deviceState.getEnableStatus());
                device.setLockStatus(deviceState.getLockStatus());
                device.setConnectionState(deviceState.getConnectionState());
                device.setStatusLabel(deviceState.getStatusLabel());
                device.setDisplayLabel(deviceState.getStatusLabel());
                device.setRemoteShutOff(deviceState.isRemoteShutOff());
                device.setTrickleMode(deviceState.isTrickleMode());

                if (device instanceof ConnectedToolDevice) {
                    ((ConnectedToolDevice) device).setLightLevel(deviceState.getLightLevel());
                    ((ConnectedToolDevice) device).setLightMode(deviceState.getLightMode());
                }
            } else {
                device.setConnected(false);
            }
        }
    }

    /**
     * The sort spinner shows only when more than one device is listed, isAllFilter is false, and
     * at least one device has a connection state other than -1 or is in range or connected. A null
     * spinner or list leaves the visibility unchanged.
     */
    public final void refreshSortVisibility() {

        if (sortSpinner != null && connectedDevices != null) {
            if (connectedDevices.size() > 1 && !isAllFilter) {
                sortSpinner.setVisibility(View.GONE);
                for (ToolDevice device : connectedDevices) {
                    if (device.getConnectionState() != -1 || device.isConnected() || device.isActive()) {
                        sortSpinner.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                sortSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears down the MapView that initMap set up by hand and drops the list view reference. The
     * adapter lives on with the fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (listView != null) {
            listView = null;
        }
    }

    /**
     * Alias for startTimer, used by the refresh paths.
     */
    public final void startRefreshTimer() {
        startTimer();
    }


    /**
     * Called from onCreate to show an indeterminate progress dialog while connecting. Dismissing
     * it triggers checkBluetoothAndLocation. A ConnectDialogTimer of 5000 ms with 1000 ms ticks
     * replaces any earlier refreshTimer, which is cancelled first.
     */
    public final void showConnectDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()));
        dialogBuilder.content(R.string.connect_to_server);
        // progress(true, 0) selects MaterialDialog's indeterminate spinner style.
        dialogBuilder.progress(true, 0);
        materialDialog = dialogBuilder.build();
        // Sized before show to 80 percent of the screen width; see sizeDialog.
        sizeDialog(materialDialog);

        materialDialog.show();
        // The listener is attached after show; onSaveInstanceState detaches it again.
        materialDialog.setOnDismissListener(di -> checkBluetoothAndLocation());
        materialDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new ConnectDialogTimer(this, 5000L, 1000L);

        refreshTimer.start();
    }


    /**
     * Reloads devices from the repository on every resume, then registers for device updates,
     * starts the status poll and reapplies the saved filter. selectFilter runs before
     * buildFilterLabels, so it indexes the labels from the previous build.
     */
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        allDevices = deviceRepository.getDevices();
        refreshConnectedLists();
        adapter.notifyDataSetChanged();
        isRefreshing = false;
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().show();
        // Paired with removeDeviceUpdateListener in onStop().
        serviceConnector.addDeviceUpdateListener(deviceListener);

        startPollTimer();

        selectFilter(selectedFilterIndex);

        if (isAdded()) {
            buildFilterLabels();
        }

        if (pendingEnableCheck) {
            checkBluetoothAndLocation();
        }


    }

    /**
     * Rebuilds the spinner labels from non-lost devices, adding each category once; the contains
     * checks keep duplicates out. The rotary check does not continue, so a rotary device can also
     * add a later label.
     */
    public final void buildFilterLabels() {
        filterLabels.clear();
        for (ToolDevice device : allDevices) {
            if (!device.isLost()) {
                if (BLEParameters.isRotaryLaser(device.getModelId()) && !filterLabels.contains(getString(R.string.rotary_laser))) {
                    filterLabels.add(getString(R.string.rotary_laser));
                }
                if (BLEParameters.isTag(device.getModelId()) && !filterLabels.contains(getString(R.string.tags))) {
                    filterLabels.add(getString(R.string.tags));
                    continue;
                }
                if (BLEParameters.isConnectorPTI(device.getModelId()) && !filterLabels.contains(getString(R.string.connectors))) {
                    filterLabels.add(getString(R.string.connectors));
                    continue;
                }
                if (BLEParameters.isDrillPTI(device.getModelId()) && !filterLabels.contains(getString(R.string.drills))) {
                    filterLabels.add(getString(R.string.drills));
                    continue;
                }
                if (BLEParameters.isImpactPTI(device.getModelId()) && !BLEParameters.isHoneyBadger(device.getModelId())
                        && !filterLabels.contains(getString(R.string.impact_drivers))) {
                    filterLabels.add(getString(R.string.impact_drivers));
                    continue;
                }
                if (BLEParameters.isHoneyBadger(device.getModelId()) && !filterLabels.contains(getString(R.string.honey_badger))) {
                    filterLabels.add(getString(R.string.honey_badger));
                    continue;
                }
                // A non-light device, or any device once the light label exists, enters this block
                // and may add batteries or LDMs. Example: the first light device fails both tests,
                // skips the block and adds the light label. A second light then enters the block,
                // matches neither check and continues.
                if (!BLEParameters.isLight(device.getModelId()) && !BLEParameters.isHTLight(device.getModelId())
                        || filterLabels.contains(getString(R.string.connected_light_filter))) {
                    if (BLEParameters.isBattery(device.getModelId()) && !filterLabels.contains(getString(R.string.batteries))) {
                        filterLabels.add(getString(R.string.batteries));
                        continue;
                    }
                    if (BLEParameters.isLdm99(device.getModelId()) && !filterLabels.contains(getString(R.string.ldms))) {
                        filterLabels.add(getString(R.string.ldms));
                    }
                    continue;
                }
                filterLabels.add(getString(R.string.connected_light_filter));
            }
        }
        // Sorted by String natural order, which is case-sensitive. The all-tools label goes to
        // index 0 and the lost label to the end afterwards, so neither takes part in the sort.
        Collections.sort(filterLabels);
        filterLabels.add(0, getString(R.string.all_tools_label));
        if (lostDevices.size() != 0) {
            filterLabels.add(getString(R.string.lost_tools));
        }
    }

    /**
     * Injects dependencies first, since the calls below use the injected connector, repository and
     * settings. It then builds the adapter over connectedDevices, fills the static labels and
     * colors, and opens the connect dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getContext();
        ServiceClient serviceClient = ToolConnectApplication.getServiceClient(applicationContext);
        serviceClient.inject(this);
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // for fragment callbacks.
        handler = new Handler();
        // Static fields, so any later instance overwrites these values for all.
        connectedLabel = getString(R.string.connected_filter);
        disconnectedLabel = getString(R.string.disconnected_filter);
        // Starts the connector's scan timer only when BLE is not yet initialised.
        if (!serviceConnector.isBLEInitialize()) {
            serviceConnector.startScanTimer();
        }
        allDevices = deviceRepository.getDevices();
        refreshConnectedLists();
        adapter = new ToolListAdapter(getActivity(), connectedDevices);

        enabledColor = getResources().getColor(R.color.accessory_filter_enabled);
        disabledColor = getResources().getColor(R.color.accessory_filter_disabled);
        highlightColor = getResources().getColor(R.color.light_green_50);
        statusPrefix = getString(R.string.status);
        statusSuffix = getString(R.string.since);
        // Initial labels: all tools, plus lost tools when a lost device exists. buildFilterLabels
        // in onResume adds the categories.
        filterLabels.add(0, getString(R.string.all_tools_label));
        if (lostDevices.size() != 0) {
            filterLabels.add(getString(R.string.lost_tools));
        }
        showConnectDialog();
    }

    /**
     * The host activity must implement ToolListListener; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = (ToolListListener) getActivity();
    }

    /**
     * Hides one item found by its numeric id. The menu must contain that item, since findItem
     * returns null otherwise and setVisible would throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(2131297067).setVisible(false);
    }

    /**
     * Inflates the list screen and wires the category spinner, list clicks, add-tool panel,
     * floating button, swipe refresh and sort spinner. It binds the map views but leaves the map
     * container hidden until setMapMode turns it on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toollist_content, container, false);
        categorySpinner = view.findViewById(R.id.spinner_ctegory);
        progressBar = view.findViewById(R.id.pb_allDeviceProgress);
        // The filter adapter shares filterLabels with this fragment, so buildFilterLabels changes
        // what the spinner offers.
        FilterSpinnerAdapter filterAdapter = new FilterSpinnerAdapter(getContext(), filterLabels);
        categorySpinner.setAdapter(filterAdapter);
        categorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
        listView = view.findViewById(R.id.lv_toolListView);
        listView.setAdapter(adapter);
        overlayLayout = view.findViewById(R.id.layout_progress);
        // Clicks branch by type. A DCL device with a GATT connection count above 0 is disconnected
        // first, with isConnecting set. A non-light device is connected straight away. A light or
        // HT light with a connection is disconnected after onOperationDone; anything else is
        // connected.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            ToolDevice selectedDevice = adapter.getItem(position);
            // DCL types must be ConnectedToolDevice instances for the cast below.
            if (selectedDevice.getDeviceType().contains("DCL")) {

                if (((ConnectedToolDevice) selectedDevice).getGattConnectionCount() > 0) {
                    isConnecting = true;
                    serviceConnector.disconnectGatt(selectedDevice.getMacAddress(), new DclDisconnectCallback(this, selectedDevice));
                } else {
                    listener.onDeviceConnect(ToolListFragment.this, selectedDevice);
                }

            } else if (!selectedDevice.getDeviceType().contains("Light") && !BLEParameters.isHTLight(selectedDevice.getModelId())) {
                listener.onDeviceConnect(ToolListFragment.this, selectedDevice);
            } else if (((HtLightDevice) selectedDevice).getGattConnectionCount() > 0) {
                isConnecting = true;
                listener.onOperationDone();
                serviceConnector.disconnectGatt(selectedDevice.getMacAddress(), new LightDisconnectCallback(this));
            } else {
                listener.onDeviceConnect(ToolListFragment.this, selectedDevice);
            }

        });
        // Opens AddToolFragment over the current content, which is hidden rather than replaced.
        // The transaction goes on the back stack, so Back returns to the list. The clicked card's
        // view id travels under ToolConnect_AddingLdm.
        final View.OnClickListener addToolListener = view12 -> {
            Fragment fragment = new AddToolFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ToolConnect_UserToolsNames", getUpperCaseNames());
            bundle.putInt("ToolConnect_AddingLdm", view12.getId());
            fragment.setArguments(bundle);

            // animatePanel flips isPanelOpen. When the flag is false, this flips it back at zero
            // duration before navigating.
            if (!isPanelOpen) {
                animatePanel(true);
            }
            sendTrackingEvent("toolbox", "tool_add", null);
            Fragment current = getParentFragmentManager().findFragmentById(R.id.content_fragment);
            getParentFragmentManager().beginTransaction().add(R.id.content_fragment, fragment, "TAG_FRAGMENT_ADD_TOOL").hide(current).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        };

        // The audit card gets the same panel reset and the same tool_add event, then starts
        // AuditActivity.
        final View.OnClickListener auditListener = view1 -> {
            if (!isPanelOpen) {
                animatePanel(true);
            }
            sendTrackingEvent("toolbox", "tool_add", null);
            Intent intent = new Intent(getActivity(), AuditActivity.class);
            startActivity(intent);

        };
        // Only CardView children get listeners: card_audit opens the audit, and every other card
        // opens the add-tool screen.
        panelLayout = view.findViewById(R.id.layout_panel);
        for (int i = 0; i < panelLayout.getChildCount(); i++) {
            if (panelLayout.getChildAt(i) instanceof CardView) {
                CardView cardView = (CardView) panelLayout.getChildAt(i);
                if (cardView.getId() == R.id.card_audit) {
                    cardView.setOnClickListener(auditListener);
                } else {
                    cardView.setOnClickListener(addToolListener);
                }

            }
        }

        isPanelOpen = true;
        fab = view.findViewById(R.id.fab);
        // The floating button toggles the panel with the 350 ms animation.
        fab.setOnClickListener(v -> animatePanel(false));

        refreshLayout = view.findViewById(R.id.layout_refresh);
        // A swipe calls refreshFromCloud, which stops the spinner on the failure and offline paths
        // itself, and through updateFromServerList on success.
        refreshLayout.setOnRefreshListener(this::refreshFromCloud);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, android.R.color.black);


        sortSpinner = view.findViewById(R.id.spinner_sort);
        progressBar.setVisibility(View.VISIBLE);

        // sortItems starts as a copy of the sort array. SortSpinnerAdapter keeps this exact list,
        // so filterDevices refills the adapter rather than relying on sortItems.
        String[] sortArray = getResources().getStringArray(R.array.sort_items);
        sortItems = new ArrayList<>(Arrays.asList(sortArray));

        sortAdapter = new SortSpinnerAdapter(getContext(), sortItems);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(new SortSelectedListener(this));

        mapToggleIcon = view.findViewById(R.id.btn_mapfragment);
        mapContainer = view.findViewById(R.id.layout_google_map);
        mapView = view.findViewById(R.id.ms_map);
        mapTypeGroup = view.findViewById(R.id.rg_maptypes);
        mapContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The dismiss listener is detached and pendingEnableCheck is set. onResume() then runs
        // checkBluetoothAndLocation instead of the dismissal.
        if (materialDialog != null) {
            materialDialog.setOnDismissListener(null);
            pendingEnableCheck = true;
        }
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with registerReceiver in onStart(). Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        serviceConnector.removeDeviceUpdateListener(deviceListener);
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Each start sets the analytics screen, restarts the list refresh timer, registers the
     * Bluetooth state receiver as not exported, and starts location updates.
     */
    @Override
    public void onStart() {
        super.onStart();
        analytics.setCurrentScreen(getActivity(), "toolbox");
        startTimer();

        IntentFilter filter = new IntentFilter("com.telsatix.toolconnect.TAG_BLUETOOTH_ON_OFF");
        getActivity().registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        locationProvider.startLocationUpdates();
    }

    /**
     * Keeps a high-water mark of the listed device count in SettingsStore. Example: with 5 stored,
     * a list of 7 stores 7, while a list of 3 leaves 5. A null context skips the update.
     */
    public final void updateDeviceCount() {
        Context ctx = getContext();
        if (ctx != null) {
            SettingsStore settings = new SettingsStore(ctx);
            int currentMax = settings.getMaxToolCount();
            if (connectedDevices.size() > currentMax) {
                settings.setMaxToolCount(connectedDevices.size());
            }
        }
    }

    /**
     * Full refresh path: starts the refresh timer, then fetches the server's list when online. On
     * success it reloads local devices with their runtime state preserved, posts the list redraw
     * and then the server reconciliation to the main looper, and rebuilds the filter labels.
     */
    public void refreshFromServer() {
        startRefreshTimer();
        AndroidLog.d("TAG", "isConnected to Internet: " + serviceConnector.isConnectedToInternet());
        if (serviceConnector.isConnectedToInternet()) {
            isRefreshing = true;
            apiManager.getThingList((success, list) -> {
                refreshSortVisibility();
                if (success) {
                    AndroidLog.d(TAG, "Tool list updated..");
                    isRefreshing = false;
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Order matters: snapshot before loadDevices, restore after the new list is
                    // fetched, settings after restore, and only then the split into connected and
                    // lost.
                    snapshotDeviceStates();
                    deviceRepository.loadDevices();
                    serviceConnector.updateCurrentDeviceList();
                    allDevices = deviceRepository.getDevices();
                    restoreDeviceStates();
                    applyDeviceSettings();
                    refreshConnectedLists();

                    // Two posts on the same main looper run in order: the redraw first, then
                    // updateFromServerList and the listener's onListChanged.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        adapter.notifyDataSetChanged();
                        selectFilter(selectedFilterIndex);


                        AndroidLog.d(TAG, "Tool list finish..");
                        progressBar.setVisibility(View.GONE);
                        refreshSortVisibility();
                    });

                    // The server list's dialogs and the home screen's banner are views as well.
                    mainHandler.post(() -> {
                        updateFromServerList(list);
                        listener.onListChanged();
                    });

                } else {
                    isRefreshing = false;
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                }

                // Runs for both outcomes, as long as the fragment is attached.
                if (isAdded()) {
                    buildFilterLabels();
                }
            });

        } else {
            // Offline: stops the swipe spinner and shows the offline dialog without making a
            // fetch.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            showOfflineDialog();
        }
    }

    /**
     * Reloads the list from the cloud, as refreshFromServer does.
     */
    public void refreshList() {
        refreshFromServer();
    }

    /**
     * Local-only reload with the same snapshot, reload and restore order as the server path. It
     * reapplies the filter at the category spinner's current selection, then rebuilds the labels.
     */
    public void updateFromDB() {
        AndroidLog.d(TAG, "updateListFromDB");
        snapshotDeviceStates();
        deviceRepository.loadDevices();
        serviceConnector.updateCurrentDeviceList();
        allDevices = deviceRepository.getDevices();
        restoreDeviceStates();
        applyDeviceSettings();
        refreshConnectedLists();
        selectFilter(categorySpinner.getSelectedItemPosition());
        if (isAdded()) {
            buildFilterLabels();
        }
    }

    /**
     * Swipe-refresh path. On success it hands the server list to updateFromServerList from inside
     * the callback, without posting. On failure, or when offline, it stops the spinner and updates
     * sort visibility.
     */
    public void refreshFromCloud() {
        AndroidLog.d("TAG", "isConnected to Internet: " + serviceConnector.isConnectedToInternet());
        if (serviceConnector.isConnectedToInternet()) {
            isRefreshing = true;
            startRefreshTimer();
            apiManager.getThingList((success, list) -> {
                if (success) {
                    updateFromServerList(list);
                } else {
                    isRefreshing = false;
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshSortVisibility();
                }
            });
        } else {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            showOfflineDialog();
            refreshSortVisibility();
        }
    }

    /**
     * Reconciles local devices with the server's list of MAC addresses. After the usual reload it
     * collects devices missing from that list, skipping LDM99. Then either apiManager picks one of
     * them to upload, or the user is asked to remove them; with none missing, the list simply
     * reloads.
     */
    public final void updateFromServerList(ArrayList<String> list) {
        AndroidLog.d(TAG, "Tool list updated..");
        snapshotDeviceStates();
        // connectedDevices is the adapter's list. It is emptied here and refilled by
        // refreshConnectedLists below.
        connectedDevices.clear();
        isRefreshing = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        deviceRepository.loadDevices();
        serviceConnector.updateCurrentDeviceList();
        allDevices = deviceRepository.getDevices();
        restoreDeviceStates();
        applyDeviceSettings();
        refreshConnectedLists();

        // Example: the server list holds A and B, and the phone holds A, B, C and an LDM99 device
        // D. Only C is collected, and the names text becomes two newlines, C's name and a newline.
        ArrayList<ToolDevice> onlyOnPhone = new ArrayList<>();
        final StringBuilder namesBuilder = new StringBuilder();
        namesBuilder.append("\n\n");
        for (ToolDevice device : allDevices) {
            if (!list.contains(device.getMacAddress())) {
                if (!BLEParameters.isLdm99(device.getModelId())) {
                    namesBuilder.append(device.getName());
                    namesBuilder.append("\n");
                    onlyOnPhone.add(device);
                }

            }
        }

        String masterNonSynchedToolMac;
        // When getNonSyncedTool returns a MAC, that one tool is created on the server and the
        // result is only logged. This branch shows no dialog and does not reload.
        if (!onlyOnPhone.isEmpty() && (masterNonSynchedToolMac = apiManager.getNonSyncedTool(onlyOnPhone)) != null) {
            ToolDevice tool = deviceRepository.getDevice(masterNonSynchedToolMac);
            apiManager.createThing(tool, (success, arg) -> {
                if (success) {
                    AndroidLog.d("ToolList", "NoN Synced tool create >> SUCCESS!");

                } else {
                    AndroidLog.d("ToolList", "NoN Synced tool create >> FAILED!");
                }
            });

        } else if (!onlyOnPhone.isEmpty()) {
            if (isAdded()) {
                // The plural form follows how many devices are missing, and their names come after
                // it.
                String toolsRemoved = getResources().getQuantityString(R.plurals.toollist_removedevice, onlyOnPhone.size());
                String number = toolsRemoved + namesBuilder;

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                dialogBuilder.title(R.string.dialog_content_removed);
                dialogBuilder.content(number);
                // Not cancelable, so the dialog closes only through Accept or Cancel.
                dialogBuilder.cancelable(false);
                dialogBuilder.positiveText(R.string.accept);
                dialogBuilder.negativeText(R.string.cancel);

                // Accept removes each missing device's settings and repository entry, then reloads
                // with state preserved. It tells the connector which MACs went away and rebuilds
                // the list and labels.
                dialogBuilder.onPositive((dialog, which) -> {
                    ArrayList<String> removedMacs = new ArrayList<>();
                    for (Device device : onlyOnPhone) {
                        toolPreferences.removeDeviceSettings(device.getMacAddress());
                        deviceRepository.removeDevice(device.getMacAddress());
                        removedMacs.add(device.getMacAddress());
                    }

                    snapshotDeviceStates();
                    deviceRepository.loadDevices();
                    serviceConnector.updateCurrentDeviceList();
                    allDevices = deviceRepository.getDevices();

                    serviceConnector.removeUnpairedTool(removedMacs);

                    restoreDeviceStates();
                    refreshConnectedLists();
                    if (isAdded()) {
                        reloadList();
                        buildFilterLabels();
                    }
                    // getChildCount is never negative, so the selection always returns to index 0,
                    // the all-tools label.
                    if (categorySpinner.getChildCount() >= 0) {
                        categorySpinner.setSelection(0);
                    }
                });

                // Cancel keeps the devices and only reloads the list.
                dialogBuilder.onNegative((dialog, which) -> {
                    if (isAdded()) {
                        reloadList();
                    }
                });
                final MaterialDialog dialog = dialogBuilder.show();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog);
            }
        } else if (isAdded()) {
            reloadList();
            buildFilterLabels();
        }
        refreshSortVisibility();
    }

    /**
     * Maps a radio button id to a map type value; unknown ids share the hybrid button's value.
     * Ignored while googleMap is null.
     */
    public final void applyMapType(int typeId) {
        if (googleMap != null) {
            switch (typeId) {
                case R.id.rb_terrain:
                    googleMap.setMapType(4);
                    break;
                case R.id.rb_satellite:
                    googleMap.setMapType(2);
                    break;
                case R.id.rb_hybrid:
                default:
                    googleMap.setMapType(3);
                    break;
            }
        }
    }

    /**
     * True only for PTI-ready, connected devices of the connector, drill, impact, six-kg hammer or
     * battery families.
     */
    public final boolean isPtiDevice(ToolDevice device) {
        return (device.isPtiReady() && device.isConnected() && (BLEParameters.isConnectorPTI(device.getModelId())
                || BLEParameters.isDrillPTI(device.getModelId())
                || BLEParameters.isImpactPTI(device.getModelId())
                || BLEParameters.isHammerSixKg(device.getModelId())
                || BLEParameters.isBattery(device.getModelId())));
    }

    /**
     * The first matching instanceof branch decides. A ConnectedToolDevice counts as addable when
     * it is not disabled; every other type counts when isEnabled is true.
     */
    public final boolean isAddableDevice(ToolDevice device) {
        if (device instanceof DrillDevice) {
            return device.isEnabled();
        } else if (device instanceof ConnectedToolDevice) {
            return !((ConnectedToolDevice) device).isDisabled();
        } else if (device instanceof ConnectorDevice) {
            return device.isEnabled();
        } else {
            return device.isEnabled();
        }
    }



    /**
     * Reads schedule data one light at a time from an ArrayMap of MAC to readable name. The
     * progress text names the current light, and a timeout timer and callback receive the map and
     * the model. An empty map ends the run with a processed-over-total toast.
     */
    public final void readScheduleLights(final ArrayMap<String, String> list, final ScheduleModel model) {
        // Set on every step, and cleared only when the map is empty.
        serviceConnector.setMultiOperation(true);
        if (!list.isEmpty()) {
            // Calling again with the same unchanged map reads the same light again, so the
            // finished entry has to leave the map between steps.
            final String mac = list.keyAt(0);
            final String readableName = list.get(mac);
            operationDialog.setMessage(getString(R.string.report_light_progress_message,
                    new Object[]{ readableName }));

            final CountDownTimer timer = new ScheduleReadTimeoutTimer(this, OPERATION_TIMEOUT, 1000, list, model).start();

            AndroidLog.d(TAG, "READING  " + mac + " " + readableName);
            serviceConnector.readScheduleLight(mac, new ScheduleReadCallback(this, mac, timer, model, list));
        } else {
            // The caller must already have operationDialog showing; it is dismissed here.
            serviceConnector.setMultiOperation(false);
            operationDialog.dismiss();
            String message = String.format(getResources().getString(R.string.report_light_result_message), processedCount, totalCount);
            showToast(message);
        }

    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // maps a filter label to its device type key and tracking name
    public final String applyFilter(String filter) {
        // Each known label sets deviceTypeFilter, the analytics key, and returns the token that
        // filterDevices matches against devices. The lost label returns lostToolsLabel and leaves
        // deviceTypeFilter as it was. An empty or unknown label means all tools. Labels come from
        // string resources, so comparisons use the current locale's text.
        if (filter.equals("")) {
            deviceTypeFilter = "all_tools";
            return "";
        } else if (filter.equals(getString(R.string.drills))) {
            deviceTypeFilter = "drills";
            return "DRILL";
        } else if (filter.equals(getString(R.string.impact_drivers))) {
            deviceTypeFilter = "impacts";
            return "IMPACT";
        } else if (filter.equals(getString(R.string.connected_light_filter))) {
            deviceTypeFilter = "led_lights";
            return "DCL";
        } else if (filter.equals(getString(R.string.connected_htlight_only_filter))) {
            deviceTypeFilter = "led_lights";
            return "Light";
        } else if (filter.equals(getString(R.string.connectors))) {
            deviceTypeFilter = "connectors";
            return "CONNECTOR";
        } else if (filter.equals(getString(R.string.tags))) {
            deviceTypeFilter = "tags";
            return "DCE";
        } else if (filter.equals(getString(R.string.ldms))) {
            deviceTypeFilter = "ldms";
            return "LDM";
        } else if (filter.equals(getString(R.string.batteries))) {
            deviceTypeFilter = "batteries";
            return "DCB";
        } else if (filter.equals(getString(R.string.rotary_laser))) {
            deviceTypeFilter = "rotary";
            return "ROT";
        } else if (filter.equals(getString(R.string.honey_badger))) {
            deviceTypeFilter = "impact_wrench";
            return "IMPACT WRENCH";
        } else if (filter.equals(getString(R.string.lost_tools))) {
            return lostToolsLabel;
        } else {
            deviceTypeFilter = "all_tools";
            return "";
        }
    }

    /**
     * Invoke this method to set list filter.
     *
     * @param position selected item index in spinner view
     */
    public void selectFilter(int position) {
        // The index is stored even when detached, so onResume can reapply it, but the filter runs
        // only while attached. A position at or past the size of filterLabels throws from get.
        selectedFilterIndex = position;
        if (isAdded()) {
            String filter = filterLabels.get(position);
            filterDevices(applyFilter(filter));
        }

        // In map mode, the markers are rebuilt around the provider's current location for the new
        // filter.
        if (isMapReady()) {
            refreshSortVisibility();
            updateMapMarkers(locationProvider.getLongitude(), locationProvider.getLatitude());
        }
    }

    /**
     * Narrows connectedDevices in place to the filter token, then chooses the sort options,
     * updates the counts and spinner text, and redraws.
     */
    public final void filterDevices(String filter) {
        // Starting from a full refreshConnectedLists means filters never stack: each call narrows
        // the whole non-lost set again.
        refreshConnectedLists();
        currentFilterName = filter;
        isAllFilter = false;
        boolean allLights;
        if (!filter.isEmpty()) {
            // Lost tools replace the list with lostDevices instead of filtering it.
            if (filter.equals(lostToolsLabel)) {
                connectedDevices.clear();
                connectedDevices.addAll(lostDevices);
            } else {
                Iterator<ToolDevice> iterator = connectedDevices.iterator();
                while (iterator.hasNext()) {
                    ToolDevice device = iterator.next();
                    // Four tokens are matched by model family; every other token is matched as a
                    // substring of the device type. IMPACT keeps impact PTI models except those
                    // isHoneyBadger accepts, which IMPACT WRENCH keeps instead. DCL keeps lights
                    // and HT lights.
                    if (filter.equals("IMPACT")) {
                        if (!(BLEParameters.isImpactPTI(device.getModelId()) && !BLEParameters.isHoneyBadger(device.getModelId()))) {
                            iterator.remove();
                        }
                    } else if (filter.equals("IMPACT WRENCH")) {
                        if (!BLEParameters.isHoneyBadger(device.getModelId())) {
                            iterator.remove();
                        }
                    } else if (filter.equals("DRILL")) {
                        if (!BLEParameters.isDrillPTI(device.getModelId())) {
                            iterator.remove();
                        }
                    } else if (filter.equals("DCL")) {
                        if (!BLEParameters.isLight(device.getModelId()) && !BLEParameters.isHTLight(device.getModelId())) {
                            iterator.remove();
                        }
                    } else if (!device.getDeviceType().contains(filter)) {
                        iterator.remove();
                    }
                }
            }
            allLights = false;
        } else {
            // With no token, allLights and isAllFilter come from the whole non-lost list. An
            // all-light list selects the light sort options, and an all-tag list hides the sort
            // spinner.
            allLights = isLightFilter();
            isAllFilter = isTagFilter();
        }
        Bundle data = new Bundle();
        data.putString("device_type", deviceTypeFilter);
        sendTrackingEvent("toolbox", "toolbox_filter", data);
        // Three outcomes. Light tokens or an all-light list load the light sort array and set
        // isLightFilter. Tag, LDM or all-tag lists set isAllFilter and keep the current sort
        // items. Anything else loads the default sort array. Both reload branches reset the sort
        // spinner to position 0.
        if (!filter.contains("DCL") && !filter.contains("Light") && !allLights) {
            if (!filter.contains("DCE") && !filter.contains("LDM") && !isAllFilter) {
                refreshSortVisibility();
                // While sortItems is still the adapter's list, sortItems.clear also empties the
                // adapter. The adapter is then cleared and refilled from the new copy, so the
                // spinner ends up right either way.
                sortItems.clear();
                sortItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sort_items)));
                sortAdapter.clear();
                sortAdapter.addAll(sortItems);
                sortAdapter.notifyDataSetChanged();
                sortSpinner.setSelection(0);
                isLightFilter = false;
                isTagFilter = false;
            } else {
                isAllFilter = true;
                refreshSortVisibility();
                isTagFilter = false;
            }
        } else {
            refreshSortVisibility();
            isLightFilter = true;
            isTagFilter = false;
            sortItems.clear();
            sortItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(2130903050)));
            sortAdapter.clear();
            sortAdapter.addAll(sortItems);
            sortAdapter.notifyDataSetChanged();
            sortSpinner.setSelection(0);
        }
        // Counts use the filtered list. For example, three drills under the DRILL token show (3)
        // and the plural drills label.
        updateCategoryCount(connectedDevices.size());
        updateDeviceCount();
        ((FilterSpinnerAdapter) categorySpinner.getAdapter()).setFilterText(connectedDevices.size(), filter);
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the category wording for the confirmation by substring, first match wins: DRILL, then
     * IMPACT (which also matches IMPACT WRENCH), then DCL, Light, DCB and CONNECTOR. Any other
     * token, including empty, tags or LDM, uses the everything wording.
     */
    public final String formatFilterName(int resource, String filterName) {
        if (filterName.contains("DRILL")) {
            return getString(resource, new Object[]{ getString(R.string.drills) });
        } else if (filterName.contains("IMPACT")) {
            return getString(resource, new Object[]{ getString(R.string.impact_drivers) });
        } else if (filterName.contains("DCL")) {
            return getString(resource, new Object[]{ getString(R.string.connected_light_filter) });
        } else if (filterName.contains("Light")) {
            return getString(resource, new Object[]{ getString(R.string.connected_light_filter) });
        } else if (filterName.contains("DCB")) {
            return getString(resource, new Object[]{ getString(R.string.batteries) });
        } else if (filterName.contains("CONNECTOR")) {
            return getString(resource, new Object[]{ getString(R.string.connectors) });
        } else {
            return getString(resource, new Object[]{ getString(R.string.everything_tool) });
        }
    }

    /**
     * Writes the count in parentheses into the spinner's first child, the view of the current
     * selection. Nothing happens before the spinner has laid out a child. Example: size 4 shows
     * (4).
     */
    public final void updateCategoryCount(int size) {
        if (isAdded() && categorySpinner != null && categorySpinner.getChildCount() > 0) {
            View view = categorySpinner.getChildAt(0);
            TextView counter = view.findViewById(R.id.txt_countDevice);
            counter.setText("(" + size + ")");
            counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_category_header));

        }
    }

    /**
     * Collects lights from the whole repository, not the filtered list: plain lights that pass
     * isLostTool and every HT light, never LDM99. When any exist, it shows the progress dialog,
     * resets processedCount, sets totalCount to the size of connectedDevices and starts
     * toggleLights.
     */
    public void enableLights(boolean turnOn) {
        operationTargets.clear();

        for (ToolDevice device : deviceRepository.getDevices()) {
            if (((BLEParameters.isLight(device.getModelId()) && isLostTool(device)) || (BLEParameters.isHTLight(device.getModelId()))) && !BLEParameters.isLdm99(device.getModelId())) {
                operationTargets.put(device.getMacAddress(), device);
            }

        }

        serviceConnector.setMultiOperation(true);
        if (operationTargets.size() > 0) {
            // Subtitle strings are looked up by numeric resource ids, one for turning on and one
            // for turning off.
            final String subTitle = turnOn ? getString(2131820590) : getString(2131820586);
            operationDialog = OperationProgressDialog.newInstance(getString(R.string.operation_in_progress), subTitle);

            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            android.app.Fragment f = getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_OPERATION_PROGRESS");
            if (f != null) {
                ft.remove(f);
                ft.commit();
            }
            operationDialog.show(getActivity().getFragmentManager(), "TAG_FRAGMENT_OPERATION_PROGRESS");

            processedCount = 0;
            totalCount = connectedDevices.size();
            updateDeviceCount();

            toggleLights(turnOn);
        }
    }

    /**
     * Handles one light per call. Plain lights get a two-byte power write with a 30000 ms timeout
     * timer; HT lights get a subscribed command after the progress dialog is dismissed. With no
     * targets left, it redraws, clears multi-operation mode and toasts processedCount against
     * totalCount.
     */
    public void toggleLights(final boolean turnOn) {
        if (operationTargets.size() > 0) {
            final ToolDevice device = operationTargets.get(operationTargets.keySet().iterator().next());

            if (BLEParameters.isLight(device.getModelId())) {
                final byte power = (byte) toolPreferences.getLedBrightness();
                // Both bytes of the buffer come out as 100 when turning on and as 0 when turning
                // off.
                final byte brightness = (byte) (turnOn ? 100 : power);
                final byte onBrightness = (byte) (!turnOn ? 0 : brightness);

                final CountDownTimer timer = new LightTimeoutTimer(this, 30000L, 1000L, device, turnOn).start();

                byte[] buffer = new byte[2];
                buffer[0] = onBrightness;
                buffer[1] = onBrightness;

                serviceConnector.togglePowerLED(device.getMacAddress(), buffer, new LightToggleCallback(this, device, timer, turnOn));
            } else if (BLEParameters.isHTLight(device.getModelId())) {
                // Dismissed with state loss allowed, so this still works after the fragment's
                // state was saved.
                if (this.operationDialog != null) {
                    this.operationDialog.dismissAllowingStateLoss();
                }
                AndroidLog.d(TAG, " HTLight On Off ");

                // A disconnected HT light that reports being in use is skipped: it is removed
                // from operationTargets and the chain moves on to the next light.
                if (!device.isConnected() && ((HtLightDevice) device).isInUse()) {
                    com.telsatix.ble.log.AndroidLog.e(TAG, "Someone is using the light, ignoring");
                    operationTargets.remove(device.getMacAddress());
                    toggleLights(turnOn);
                } else {
                    ((BleServiceConnector) serviceConnector).sendHtLightCommandWithSubscribe(device.getMacAddress(),
                            turnOn ? HtLightWriteOperation.HTAS_LIGHT_ON : HtLightWriteOperation.HTAS_LIGHT_OFF, 1,
                            new HtLightToggleCallback(this, turnOn), !turnOn, true, false);
                }
            }
        } else {
            // dismiss needs the dialog that enableLights created.
            adapter.notifyDataSetChanged();
            serviceConnector.setMultiOperation(false);
            operationDialog.dismiss();
            // Example: 3 of 5 lights processed shows the count message, while 5 of 5 shows the
            // all-lights message.
            if (turnOn) {
                if (processedCount == totalCount) {
                    showToast(getString(R.string.op_all_lights_enabled));
                } else {
                    final String message = String.format(getResources().getString(R.string.op_light_enabled_message_count), processedCount, totalCount);
                    showToast(message);
                }
            } else {
                if (processedCount == totalCount) {
                    showToast(getString(R.string.op_all_lights_disabled) );
                } else {
                    final String message = String.format(getResources().getString(R.string.op_light_disabled_message_count), processedCount, totalCount);
                    showToast(message);
                }
            }
        }

    }

    //  builds the dialog that asks the user to enable or disable devices
    public final ConfirmDialog buildEnableDisableDialog(boolean enabling) {

        // Yes and No buttons. The title and category wording depend on enabling and
        // currentFilterName.
        String title;
        String message;
        int mainButton = R.string.yes;
        int cancelButton = R.string.no;
        if (enabling) {
            title = getString(R.string.enable_disable_enable_filter_title);
            message = formatFilterName(R.string.enable_disable_enable_filter_message, currentFilterName);
        } else {
            title = getString(R.string.enable_disable_title);
            message = formatFilterName(R.string.enable_disable_filter_message, currentFilterName);

        }

        final ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, getString(mainButton),
                getString(cancelButton), -16777216, -16777216);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        // Any fragment still registered under TAG_FRAGMENT_ENABLE_DISABLE is removed. The new
        // dialog is returned unshown, for the caller to show.
        android.app.Fragment f = getActivity().getFragmentManager().findFragmentByTag("TAG_FRAGMENT_ENABLE_DISABLE");
        if (f != null) {
            ft.remove(f);
            ft.commit();
        }

        return dialog;
    }

    /*
     Animates opening or closing the panel
     */
    public final void animatePanel(final boolean instant) {
        // The animator runs from 0 to 1 while isPanelOpen is true and from 1 to 0 otherwise, then
        // the flag flips. PanelAnimatorListener gets the width to scale by.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(isPanelOpen ? 0.0f : 1.0f, isPanelOpen ? 1.0f : 0.0f);
        this.isPanelOpen = !this.isPanelOpen;
        // If the panel has not been measured, the fragment view's width is used instead; both can
        // be 0 before layout.
        int width = panelLayout.getMeasuredWidth();
        if (width <= 0 && getView() != null) {
            width = getView().getMeasuredWidth();
        }
        valueAnimator.addUpdateListener(new PanelAnimatorListener(this, width));
        // A running previous animation is cancelled so two never drive the panel at once. The new
        // animator is kept in panelAnimator.
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }
        // instant true means zero duration; otherwise 350 ms with ease-in-out.
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        (valueAnimator.setDuration(instant ? 0L : 350L)).start();
        panelAnimator = valueAnimator;
    }

    /**
     * Implemented by the host activity and set in onActivityCreated. The fragment reports
     * selections, connect requests, finished operations and list changes through it.
     */
    public interface ToolListListener {
        void onDeviceSelected(ToolListFragment fragment, ToolDevice device);

        void onDeviceConnect(ToolListFragment fragment, Device device);

        void onOperationDone();

        void onListChanged();
    }

    /**
     * Sort spinner adapter. The collapsed view is right-aligned, and the first item never appears
     * in the drop-down, so it acts as a header.
     */
    public class SortSpinnerAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public Context context;

        public SortSpinnerAdapter(Context context, List<String> sortItems) {
            super(context, R.layout.view_spinner_sort, R.id.txt_sort_header, sortItems);
            this.context = context;
            this.items = sortItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            return createItemView(position, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // Position 0 becomes an empty LinearLayout set to GONE, so it takes no space in the
            // drop-down.
            if (position == 0) {
                LinearLayout layout = new LinearLayout(getContext());
                view = layout;
                layout.setVisibility(View.GONE);
            } else {
                view = getView(position, convertView, parent);
                TextView label = view.findViewById(R.id.txt_sort_header);
                label.setTextColor(Color.WHITE);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_category_header));
                label.setGravity(Gravity.START | Gravity.CENTER);
                label.setTypeface(null, Typeface.BOLD);
            }
            return view;

        }

        public View createItemView(int position, ViewGroup parent) {
            View row;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.view_spinner_sort, parent, false);
            TextView label = row.findViewById(R.id.txt_sort_header);
            label.setTextColor(Color.WHITE);
            label.setText(items.get(position));
            label.setGravity(Gravity.END);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_category_header));
            label.setTypeface(null, Typeface.BOLD);

            return row;
        }

    }

    /**
     * Filter spinner adapter. The collapsed view's text is not bound from the item but set by
     * setFilterText; drop-down rows use ArrayAdapter's binding of the item text.
     */
    public class FilterSpinnerAdapter extends ArrayAdapter<String> {

        public Context context;
        /**
         * The label of the most recently created collapsed view; setFilterText writes to this one.
         */
        public TextView label;

        public FilterSpinnerAdapter(Context context, List<String> filters) {
            super(context, R.layout.view_spinner_filter, R.id.tv_spinner_item_label, filters);
            this.context = context;
        }

        public View createView(ViewGroup parent) {
            View row;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.view_spinner_filter, parent, false);
            label = row.findViewById(R.id.tv_spinner_item_label);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_category_header));
            label.setGravity(Gravity.START | Gravity.CENTER);
            label.setTypeface(null, Typeface.BOLD);
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // super.getView binds the label text for this position. The divider image is hidden in
            // drop-down rows.
            View view = super.getView(position, convertView, parent);
            TextView label = view.findViewById(R.id.tv_spinner_item_label);
            label.setTextColor(Color.WHITE);
            ImageView divider = view.findViewById(R.id.img_epoxy);
            divider.setVisibility(View.GONE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_category_header));
            label.setGravity(Gravity.START | Gravity.CENTER);
            label.setTypeface(null, Typeface.BOLD);

            return view;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The position is ignored, and a new row is inflated each time, replacing label.
            return createView(parent);
        }

        /**
         * Uses the singular wording for a count of 0 or 1 and the plural above 1. Tokens without a
         * case, such as IMPACT WRENCH, Light, ROT or the empty token, show the all-tools label.
         * Does nothing before the first collapsed view exists.
         */
        public void setFilterText(int count, String filter) {
            if (label != null) {
                switch (filter) {
                    case "DRILL":
                        if (count > 1) {
                            label.setText(R.string.drills);
                        } else {
                            label.setText(R.string.drill);
                        }
                        break;
                    case "IMPACT":
                        if (count > 1) {
                            label.setText(R.string.impact_drivers);
                        } else {
                            label.setText(R.string.impact_driver);
                        }
                        break;
                    case "DCL":
                        if (count > 1) {
                            label.setText(R.string.connected_light_filter);
                        } else {
                            label.setText(R.string.connected_light_single_filter);
                        }
                        break;
                    case "CONNECTOR":
                        if (count > 1) {
                            label.setText(R.string.connectors);
                        } else {
                            label.setText(R.string.connector);
                        }
                        break;
                    case "DCE":
                        if (count > 1) {
                            label.setText(R.string.tags);
                        } else {
                            label.setText(R.string.tag);
                        }
                        break;
                    case "LDM":
                        if (count > 1) {
                            label.setText(R.string.ldms);
                        } else {
                            label.setText(R.string.ldm);
                        }
                        break;
                    case "DCB":
                        if (count > 1) {
                            label.setText(R.string.batteries);
                        } else {
                            label.setText(R.string.battery);
                        }
                        break;
                    case lostToolsLabel:
                        label.setText(getString(R.string.lost_tools));

                        break;
                    default:
                        label.setText(R.string.all_tools_label);
                        break;

                }
            }

        }
    }

    /**
     * Sets the dialog window to 80 percent of the screen width using integer arithmetic. Example:
     * a 1080 px wide screen gives 1080 - 216 = 864 px.
     */
    public final void sizeDialog(MaterialDialog dialog) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int dialogWidth = width - ((width * 20) / 100);
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        layoutParams.width = dialogWidth;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Same guard as requestLocationPermission, but the dialog reports to the given listener; map
     * mode uses this.
     */
    public final void requestLocationDialog(LocationPermissionDialog.LocationPermissionListener listener) {
        if (isAdded() && locationDialog == null) {
            locationDialog = LocationPermissionDialog.newInstance();
            locationDialog.setListener(listener).show(getParentFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_LOCATION_PERMISSION");
        }
    }

    /**
     * Nothing to do when the Bluetooth dialog closes.
     */
    @Override
    public void onBluetoothDialogDismissed(BluetoothEnableDialog dialog) {

    }

    /**
     * Clears locationDialog so the next request can show a new dialog. locationDialog must not be
     * null when this is called.
     */
    @Override
    public void onLocationDialogDismissed(LocationPermissionDialog dialog) {
        locationDialog.dismiss();
        locationDialog = null;
    }

    public void setLocationDialog(LocationPermissionDialog locationDialog) {
        this.locationDialog = locationDialog;
    }

    /**
     * Map mode's location dialog reports to the given listener. Null, once that dialog is done,
     * lets the next request show a new one.
     */
    public void setMapViewListener(MapViewListener listener) {
        if (listener == null) {
            locationDialog = null;
        } else if (locationDialog != null) {
            locationDialog.setListener(listener);
        }
    }

    /**
     * With a non-null root, inflate attaches the layout to that root and returns the root; with
     * null, it returns the layout itself. Either way, tv_message is looked up inside toastView
     * later.
     */
    public void inflateToast(LayoutInflater inflater) {
        toastView = inflater.inflate(R.layout.scan_toast_layout, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
    }

    /**
     * Inflates the toast view on first use, then calls itself once more. Any exception, for
     * example from a detached fragment, drops the toast silently.
     */
    public void showToast(String message) {
        try {
            if (toastView == null) {
                inflateToast(getActivity().getLayoutInflater());
                showToast(message);
                return;
            }

            final TextView textView = toastView.findViewById(R.id.tv_message);
            textView.setText(message);
            // A custom-view Toast with long duration. The same toastView is reused for every
            // message.
            Toast toast = new Toast(getContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Adds the screen name to the bundle and logs the event. A caller's bundle is modified in
     * place; null gets a new bundle.
     */
    public final void sendTrackingEvent(String screenName, String event, Bundle data) {

        if (data == null) {
            data = new Bundle();
        }
        data.putString("screen", screenName);
        analytics.logEvent(event, data);
    }

    /**
     * Switches between list and map. Turning on requests location permission when it is missing
     * and a listener is given; otherwise it shows the map and runs initMap. Turning off clears the
     * map and geocoder so isMapReady is false, pauses the MapView, restores the list views and
     * reapplies the current filter. If the isRefreshing argument is true, it also sends the
     * feedback broadcast.
     */
    public void setMapMode(boolean flag, boolean isRefreshing, MapViewListener listener) {
        boolean mapMode = flag;
        if (mapMode) {
            // With a null listener, no request is made and the map opens even without permission.
            if (!hasLocationPermission() && listener != null) {
                requestLocationDialog(listener);
            } else {
                mapContainer.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                mapToggleIcon.setVisibility(View.GONE);

                sendTrackingEvent("toolbox", "map_view", null);
                initMap();

            }
        } else {
            googleMap = null;
            geocoder = null;
            if (isAdded()) {
                refreshSortVisibility();
                mapView.onPause();
                mapContainer.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                mapToggleIcon.setVisibility(View.VISIBLE);

                sendTrackingEvent("toolbox", "toolbox_view", null);
                // Reapplying the filter redraws connectedDevices. The isRefreshing parameter here
                // shadows the field of the same name.
                filterDevices(applyFilter(filterLabels.get(selectedFilterIndex)));
                if (isRefreshing) {
                    sendFeedbackBroadcast();

                }
            }
        }
    }


    /**
     * Posted to the main looper. It clears the cluster items, creates a geocoder, draws the person
     * marker, adds a cluster item per listed device, and moves the camera to fit the user and the
     * farthest device. clusterManager must exist, so initMap must have run.
     */
    public final void updateMapMarkers(double longitude, double latitude) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            final Location currentLocation = new Location("");
            currentLocation.setLongitude(longitude);
            currentLocation.setLatitude(latitude);
            clusterManager.clearItems();

            if (getActivity() != null) {
                // A new geocoder on each pass; this assignment is what makes isMapReady true.
                geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                // distance starts at 0 and the test is >=, so whichever non-LDM99 device comes
                // last among the equally farthest ones becomes the target, even one at the user's
                // own spot.
                float distance = 0;
                Location targetLocation = null;
                if (googleMap != null) {
                    googleMap.clear();
                    MarkerOptions personMarker = new MarkerOptions().position(new LatLng(latitude, longitude))
                            .title(getString(R.string.you_are_here))
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
                    googleMap.addMarker(personMarker);


                }

                if (!connectedDevices.isEmpty()) {
                    int index = 0;
                    for (ToolDevice device : connectedDevices) {
                        // LDM99 devices get no marker. The cluster item index is the device's
                        // position in connectedDevices.
                        if (BLEParameters.isLdm99(device.getModelId())) {
                            ++index;
                            continue;
                        }
                        Location targetTempLocation = new Location("");

                        targetTempLocation.setLatitude(device.getLatitude());
                        targetTempLocation.setLongitude(device.getLongitude());

                        // Example: devices at 120 m, 900 m and 40 m leave the 900 m one as
                        // targetLocation.
                        float distanceTemp = distanceBetween(currentLocation, targetTempLocation);
                        if (distanceTemp >= distance) {
                            distance = distanceTemp;
                            targetLocation = targetTempLocation;
                        }

                        if (googleMap != null) {
                            // Cluster items are added only while the map exists. The index string
                            // is the device's position in connectedDevices, which
                            // MapInfoAdapter.getDevice reads back.
                            clusterManager.addItem(new ToolClusterItem(
                                    device.getPosition(), String.valueOf(index),
                                    device.getName()));
                        }
                        ++index;
                    }

                    if (targetLocation != null) {
                        // The bounds cover the user and the farthest device, with 180 px padding.
                        int padding = 180; // offset from edges of the map in pixels
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                        boundsBuilder.include(new LatLng(Objects.requireNonNull(targetLocation).getLatitude(), targetLocation.getLongitude()));
                        boundsBuilder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

                        CameraUpdate cu1 = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
                        if (googleMap != null) {
                            googleMap.animateCamera(cu1);
                        }
                    }
                } else {
                    // No devices: the bounds hold only the user's location.
                    int padding = 180; // offset from edges of the map in pixels
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    CameraUpdate cu1 = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
                    if (googleMap != null) {
                        googleMap.animateCamera(cu1);
                    }
                }
            }

        });

    }


    /**
     * Straight-line distance in metres, from Location.distanceTo.
     */
    public final float distanceBetween(Location startLocation, Location endLocation) {
        return startLocation.distanceTo(endLocation);
    }

    /**
     * Returns a cached address when one exists. Otherwise it asks the geocoder for one result and
     * joins its address lines with the system line separator, caching only successes. Failures
     * return a message string rather than null and are tried again next time. The geocoder set by
     * updateMapMarkers must exist.
     */
    public final String resolveAddress(LatLng location) {
        String address = null;
        Location encodedLoc = new Location("");
        encodedLoc.setLatitude(location.latitude);
        encodedLoc.setLongitude(location.longitude);
        String cached = addressCache.getAddress(encodedLoc);

        if (cached == null) {
            try {
                // The lookup runs before the isPresent check, so an exception it throws is handled
                // by the catch clauses below.
                List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                if (Geocoder.isPresent()) {
                    if (addressList != null && addressList.size() != 0) {
                        Address status = addressList.get(0);
                        ArrayList<String> addressFragments = new ArrayList<>();
                        for (int i = 0; i <= status.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(status.getAddressLine(i));
                        }
                        address = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                        com.telsatix.ble.log.AndroidLog.i(TAG, "Address Found :" + address);
                        addressCache.putAddress(encodedLoc, address);
                    } else {
                        address = getString(R.string.address_not_found);
                        com.telsatix.ble.log.AndroidLog.e(TAG, address);
                    }
                } else {
                    address = getString(R.string.geocoder_setting_unavailable);
                    com.telsatix.ble.log.AndroidLog.e(TAG, address);
                }
            } catch (IOException ioException) {
                // IOException, for example from no network or no service, gives the unavailable
                // message.
                address = getString(R.string.geocoder_setting_unavailable);
                com.telsatix.ble.log.AndroidLog.e(TAG, address, ioException);
            } catch (IllegalArgumentException illegalArgumentException) {
                // IllegalArgumentException, thrown for out-of-range coordinates, gives the
                // invalid-coordinates message.
                address = getString(R.string.geocoder_lat_long_invalid);
                com.telsatix.ble.log.AndroidLog.e(TAG, address, illegalArgumentException);
            }
        } else {
            address = cached;
            com.telsatix.ble.log.AndroidLog.i(TAG, "Address Cached Found :" + address);
        }
        return address;
    }

    /**
     * Scales a bitmap drawable by multiplier, truncating each side. Example: 100 by 80 at 0.5
     * gives 50 by 40. The drawable must be a BitmapDrawable for the cast.
     */
    public final Bitmap scaleBitmap(Drawable drawableIcon, double multiplier) {
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawableIcon);
        int width = bitmapDrawable.getBitmap().getWidth();
        int height = bitmapDrawable.getBitmap().getHeight();
        int newWidth = (int) (width * multiplier);
        int newHeight = (int) (height * multiplier);

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), newWidth, newHeight, false);
    }

    /**
     * Draws the list rows from the shared connectedDevices. Because the class is static, it reads
     * the fragment's static colors and labels rather than an instance's.
     */
    static class ToolListAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final List<ToolDevice> items;

        public ToolListAdapter(Context context, List<ToolDevice> items) {
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ToolDevice getItem(int position) {
            return items.get(position);
        }

        /**
         * Row ids are positions, so they change whenever filtering moves a device.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final ToolDevice tool = getItem(position);
            // New rows get a ViewHolder in their tag, and reused rows read it back. In both cases
            // the battery info area shows only for devices with status info.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tool_list_container, parent, false);

                holder = ViewHolder.create(convertView);
                if (tool.hasStatusInfo()) {
                    holder.batteryInfoContainer.setVisibility(View.VISIBLE);
                    convertView.setTag(holder);
                } else {
                    holder.batteryInfoContainer.setVisibility(View.GONE);
                    convertView.setTag(holder);
                }

            } else {
                if (tool.hasStatusInfo()) {
                    holder = (ViewHolder) convertView.getTag();
                    holder.batteryInfoContainer.setVisibility(View.VISIBLE);
                    // Reused rows clear the root background so an earlier highlight does not carry
                    // over.
                    holder.rootLayout.setBackgroundResource(0);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    holder.batteryInfoContainer.setVisibility(View.GONE);
                    holder.rootLayout.setBackgroundResource(0);
                }

            }
            if (tool.isHighlighted()) {
                holder.rootLayout.setBackgroundColor(highlightColor);

            }
            // The status dot is hidden by default; only rotary devices show it.
            holder.statusDot.setVisibility(View.GONE);

            if (tool.getModelNumber() != null) {
                holder.nameText.setText(tool.getName());
                // Connection state -1 with no connection selects the enabled color and the
                // disconnected label, or the upper-cased LDM text for LDM types. Any other
                // combination selects the disabled color and the connected label.
                if (tool.getConnectionState() == -1 && !tool.isConnected()) {
                    holder.nameText.setTextColor(ToolListFragment.enabledColor);
                    holder.statusText.setTextColor(ToolListFragment.enabledColor);
                    if (tool.getDeviceType().contains("LDM") || tool.getDeviceType().contains("LDM")) {
                        holder.statusText.setText(tool.getModelNumber(tool.getModelId()) + ": " + convertView.getContext().getString(R.string.ldm_connected).toUpperCase());
                    } else {

                        holder.statusText.setText(tool.getModelNumber(tool.getModelId()) + ": " + disconnectedLabel);
                    }
                    holder.connectStateIcon.setImageResource(R.drawable.shape_status);

                } else {
                    holder.nameText.setTextColor(ToolListFragment.disabledColor);
                    holder.statusText.setTextColor(ToolListFragment.disabledColor);
                    holder.statusText.setText(tool.getModelNumber(tool.getModelId()) + ": " + connectedLabel);
                    holder.connectStateIcon.setImageResource(R.drawable.ic_connected);
                }

                // Icon choice: the first matching family wins, and the families with a battery
                // area call showBatteryInfo.
                if (BLEParameters.isConnectorPTI(tool.getModelId())) {
                    holder.toolIcon.setImageResource(R.drawable.ic_connector_pti);
                    showBatteryInfo(tool, holder);
                } else if (BLEParameters.isLcBlem(tool.getModelId())) {
                    holder.toolIcon.setImageResource(R.drawable.ic_lc_blem);
                } else if (BLEParameters.isTag(tool.getModelId())) {
                    holder.toolIcon.setImageResource(R.drawable.ic_summer_tag);
                } else if (BLEParameters.isHammerSixKg(tool.getModelId())) {
                    holder.toolIcon.setImageResource(R.drawable.ic_honeybadger);
                    showBatteryInfo(tool, holder);
                } else if (BLEParameters.isDrillImpact(tool.getModelId())) {
                    if (BLEParameters.isImpactPTI(tool.getModelId())) {
                        if (BLEParameters.isHoneyBadger(tool.getModelId())) {
                            holder.toolIcon.setImageResource(R.drawable.ic_impact_drill);
                            showBatteryInfo(tool, holder);
                        } else {
                            holder.toolIcon.setImageResource(R.drawable.ic_impact_pti);
                            showBatteryInfo(tool, holder);
                        }
                    } else {
                        holder.toolIcon.setImageResource(DeviceTypeNames.getToolIconRes(tool.getModelId()));
                        showBatteryInfo(tool, holder);
                    }
                } else if (BLEParameters.isLight(tool.getModelId())) {
                    AndroidLog.d(TAG, "getView: " + tool.getModelNumber() + " name: " + tool.getName());
                    holder.nameText.setText(tool.getName());
                    // Three listed model ids use the tag icon; other lights use the light icon.
                    if (16648195 == tool.getModelId() ||
                            16648211 == tool.getModelId() ||
                            65538 == tool.getModelId()) {
                        holder.toolIcon.setImageResource(R.drawable.ic_modeltag);
                    } else {
                        holder.toolIcon.setImageResource(R.drawable.ic_devicemaplightslcblem1);
                    }
                }
                else if (BLEParameters.isHTLight(tool.getModelId())) {
                    AndroidLog.d(TAG, "getView: " + tool.getModelNumber() + " name: " + tool.getName());
                    holder.nameText.setText(tool.getName());
                    holder.toolIcon.setImageResource(2131623939);

                } else if (tool.getDeviceType().contains("LDM") || tool.getDeviceType().contains("LDM")) {
                    // LDM icons are chosen by model id; unlisted ids fall back to the 6210 icon.
                    if (tool.getModelId() == 16647937) {
                        holder.toolIcon.setImageResource(R.drawable.ic_ldm_5495);
                    } else if (tool.getModelId() == 16647938) {
                        if (tool.getModelNumber() != null && tool.getModelNumber().contains("3050")) {
                            holder.toolIcon.setImageResource(R.drawable.ic_devicemapldm6200);
                        } else {
                            holder.toolIcon.setImageResource(R.drawable.ic_devicemapldm6200);
                        }
                    } else if (tool.getModelId() == 16647939) {
                        if (tool.getModelNumber() != null && tool.getModelNumber().contains("3101")) {
                            holder.toolIcon.setImageResource(R.drawable.ic_devicemapldm6210);
                        } else {
                            holder.toolIcon.setImageResource(R.drawable.ic_devicemapldm6210);
                        }
                    } else {
                        holder.toolIcon.setImageResource(R.drawable.ic_devicemapldm6210);
                    }

                } else if (tool.getDeviceType().contains("ROT")) {
                    if (tool.getModelId() == 16648450) {
                        holder.toolIcon.setImageResource(R.drawable.ic_rotary_787);
                    } else {
                        holder.toolIcon.setImageResource(R.drawable.ic_rotary_844);
                    }
                    holder.statusDot.setVisibility(View.VISIBLE);
                    // Example: last seen 9000 ms ago is under 15000, so the dot is bright; 20000
                    // ms ago gives the dim one. The device must be a RotaryDevice for the cast.
                    if ((new Date().getTime() - ((RotaryDevice) tool).getLastSeenTime()) < 15000L) {
                        holder.statusDot.setImageResource(R.drawable.shape_bright);
                    } else {
                        holder.statusDot.setImageResource(R.drawable.shape_dim);

                    }
                } else {
                    holder.nameText.setText(tool.getName());
                    DeviceTypeNames.setToolIcon(holder.toolIcon, tool.getModelId());
                    showBatteryInfo(tool, holder);
                }
            }

            // The row view's own background is set to white on every bind, separately from the
            // root layout's highlight.
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        /**
         * Fills the info text only when status info exists, the text view exists, the status text
         * is non-empty and the status code is not "0". The text is the prefix, status text, suffix
         * and the time formatted by DateHelper. Exceptions are printed, and the text is left as it
         * was.
         */
        public final void showBatteryInfo(ToolDevice tool, ViewHolder holder) {
            if (tool.hasStatusInfo()) {
                try {
                    if (holder.infoText != null &&
                            !tool.getStatusText().isEmpty() &&
                            !tool.getStatusCode().equals("0")) {

                        String message = statusPrefix + tool.getStatusText() + statusSuffix + DateHelper.formatUnixSecondsLong(tool.getStatusTime());
                        holder.infoText.setText(message);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Caches a row's child views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    static class ViewHolder {
        public final ImageView toolIcon;
        public final ImageView connectStateIcon;
        public final ImageView statusDot;
        public final ImageView auditIcon;
        public final TextView statusText;
        public final TextView infoText;
        public final TextView nameText;
        public final RelativeLayout rootLayout;
        public final RelativeLayout batteryInfoContainer;

        public ViewHolder(View view) {
            this.toolIcon = view.findViewById(R.id.img_toollist_icon);
            this.nameText = view.findViewById(R.id.txt_deviceName);
            this.statusText = view.findViewById(R.id.txt_tool_status);
            this.connectStateIcon = view.findViewById(R.id.img_connect_state);
            this.statusDot = view.findViewById(R.id.img_green_dot);
            this.infoText = view.findViewById(R.id.text_info);
            this.rootLayout = view.findViewById(R.id.root);
            this.auditIcon = view.findViewById(R.id.img_toolboxaudit_toolpanel);
            this.batteryInfoContainer = view.findViewById(R.id.rl_batteryInfoContainer);
        }

        public static ViewHolder create(View view) {
            return new ViewHolder(view);
        }
    }

    /**
     * Info-window data source for the map overlays: addresses through resolveAddress, devices by
     * position in connectedDevices, and icons by model.
     */
    private class MapInfoAdapter implements RhombusOverlayAdapter.InfoProvider {

        @Override
        public String getAddress(LatLng location) {
            return resolveAddress(location);
        }

        @Override
        public ToolDevice getDevice(int position) {
            // The position must still match connectedDevices as it stood when updateMapMarkers
            // assigned the indices.
            return connectedDevices.get(position);
        }

        /**
         * Mirrors the list's icon choice for the map with fewer cases: only one light model id
         * gets the tag icon, and there is no HT light or rotary case.
         */
        @Override
        public void setDeviceIcon(ImageView imageView, int modelId, String deviceType) {
            if (BLEParameters.isConnectorPTI(modelId)) {
                imageView.setImageResource(R.drawable.ic_connector_pti);

            } else if (BLEParameters.isTag(modelId)) {
                imageView.setImageResource(R.drawable.ic_summer_tag);
            } else if (BLEParameters.isDrillImpact(modelId)) {
                if (BLEParameters.isImpactPTI(modelId)) {
                    if (BLEParameters.isHoneyBadger(modelId)) {
                        imageView.setImageResource(R.drawable.ic_impact_drill);
                    } else {
                        imageView.setImageResource(R.drawable.ic_impact_pti);
                    }
                } else {
                    imageView.setImageResource(DeviceTypeNames.getToolIconRes(modelId));

                }
            } else if (BLEParameters.isLight(modelId)) {

                if (65538 == modelId) {
                    imageView.setImageResource(R.drawable.ic_modeltag);
                } else {
                    imageView.setImageResource(R.drawable.ic_devicemaplightslcblem1);
                }

            } else if (deviceType.contains("LDM")) {

                if (modelId == 16647937) {
                    imageView.setImageResource(R.drawable.ic_ldm_5495);
                } else if (modelId == 16647938) {
                    imageView.setImageResource(R.drawable.ic_devicemapldm6200);
                } else if (modelId == 16647939) {
                    imageView.setImageResource(R.drawable.ic_devicemapldm6210);
                } else {
                    imageView.setImageResource(R.drawable.ic_devicemapldm6210);
                }

            } else {
                DeviceTypeNames.setToolIcon(imageView, modelId);
            }

        }
    }
}
