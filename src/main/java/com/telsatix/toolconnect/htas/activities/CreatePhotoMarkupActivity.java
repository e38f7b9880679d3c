/*
 * Hosts a web-based photo markup editor in a WebView and connects it to a Bluetooth LE measuring
 * device and to local storage. onCreate fixes the screen orientation and loads the editor page
 * from assets. It then either asks the DataSender for an existing picture reference (message 10,
 * keyed by the "cf_id" extra) or scales the intent's image in a background task; DataSender
 * replies come back through handleMessage. The page calls back through the JsBridge object exposed
 * as "Android", and the activity pushes the background image, configuration, language, pairing
 * state and readings into the page as javascript: URLs run on the UI thread. Saves run in
 * SaveTask, serialized by saveLock, which finish() waits on; instance-state saving blocks on the
 * static stateLock until the page returns its data.
 */
package com.telsatix.toolconnect.htas.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;
import com.telsatix.toolconnect.htas.models.ProjectInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewCallback;
import unnamed.AnalyticsLogger;
import unnamed.AppInitializer;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.BackPressedRunnable;
import unnamed.BleServiceConnector;
import unnamed.BleUtil;
import unnamed.BluetoothEnableDialog;
import unnamed.BottomSheetCancelListener;
import unnamed.BroadcastManager;
import unnamed.ChoiceAdapter;
import unnamed.ConnectionReceiver;
import unnamed.DataSender;
import unnamed.DelayedActionRunnable;
import unnamed.DeviceRepository;
import unnamed.DeviceUpdateHandler;
import unnamed.ErrorDialog;
import unnamed.ErrorDialogCallback;
import unnamed.ExitRunnable;
import unnamed.JavascriptRunnable;
import unnamed.LandscapeLockRunnable;
import unnamed.LayoutChangeListener;
import unnamed.ListItem;
import unnamed.LocationPermissionDialog;
import unnamed.LocationResultRunnable;
import unnamed.LocationSettingsListener;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.MessageDialogListener;
import unnamed.OperationReceiver;
import unnamed.PairingFailedRunnable;
import unnamed.PermissionCallback;
import unnamed.PermissionDialogListener;
import unnamed.PermissionListener;
import unnamed.PhotoMarkupListener;
import unnamed.PhotoResultRunnable;
import unnamed.PictureReferenceStore;
import unnamed.PortraitLockRunnable;
import unnamed.ReconnectDialogListener;
import unnamed.RestoreOrientationRunnable;
import unnamed.SaveDialogFragment;
import unnamed.SaveNameListener;
import unnamed.SavePromptRunnable;
import unnamed.ScanTimeoutRunnable;
import unnamed.SelectImageRunnable;
import unnamed.ToolDevice;
import unnamed.UnitPreferences;
import unnamed.WebViewCleanupRunnable;

/**
 * Receives DataSender replies through Handler.Callback, keyed by msg.what; the click and
 * dialog-result callbacks it implements have empty bodies here.
 */
public class CreatePhotoMarkupActivity extends BaseActivity implements
        View.OnClickListener,
        Handler.Callback,
        BluetoothEnableDialog.BluetoothEnableListener,
        LocationPermissionDialog.LocationPermissionListener {

    /**
     * A RESULT_CANCELED for this request code makes onActivityResult finish the activity.
     */
    public final int photoMarkupRequestCode = 101;
    /**
     * Starts as an ActivityInfo orientation constant read from the intent, but handleMessage later
     * overwrites it with orientationMode (0 or 1), so its meaning depends on which path set it
     * last.
     */
    public int imageOrientation = 0;
    /**
     * 0 means the image came from the camera and 1 means any other source; savePictureReference
     * writes this into the details JSON as "camera" or "gallery".
     */
    public int sourceType = 0;
    /**
     * 1 means portrait and 0 means landscape; it selects the requested screen orientation and the
     * "orientation" value in the details JSON.
     */
    public int orientationMode = 0;
    /**
     * Editor data restored from the instance state under "SAVED_JSON"; openSavedFloorPlan prefers
     * it over the reference's stored data and clears it after one use.
     */
    public String savedJson = null;
    /**
     * The reference being edited; set by message 10 for an existing one, created empty by
     * showSaveDialog when missing, and updated by SaveTask with its new id.
     */
    public PictureReferenceInfo pictureReference = null;
    /**
     * Filled by the injection in onCreate; onStart, onStop, onDestroy and isBleConnected check it
     * for null before use.
     */
    @Inject
    public ServiceConnector serviceConnector;
    @Inject
    public AppSettings bleManager;
    @Inject
    public DeviceRepository deviceRepository;
    @Inject
    public AnalyticsLogger analyticsTracker;
    /**
     * Looked up by the selected MAC address in loadDevice; supplies the model number for ldmLabel
     * and the measuring unit for distance readings, and startScan does nothing without it.
     */
    public ToolDevice device;
    /**
     * Default label sent to the page; onCreate replaces it with the device model number, keeping
     * only letters, digits, underscores and whitespace and upper-casing it.
     */
    public String ldmLabel = "LDM";
    /**
     * Static, so the scaled image outlives a recreated instance; onCreate reuses it for a new
     * photo when restoring state, and finish() deletes it unless it is the file the saved
     * reference points to.
     */
    public static File backgroundImageFile;
    public View rootView;
    public WebView webView;
    public View bottomSheetView = null;
    public String pendingImagePath = null;
    /**
     * Created in initBleService with this activity as callback, so DataSender messages reach
     * handleMessage on the thread that built it; it also carries the delayed scan, pairing and
     * activity-result runnables.
     */
    public Handler handler;
    public DataSender bleController;
    /**
     * Non-null while an ImageImportTask runs, which stops loadImageFromIntent from starting a
     * second import.
     */
    public AsyncTask imageTask;
    public PhotoChromeClient chromeClient;
    public AtomicBoolean pageLoaded = new AtomicBoolean(false);
    /**
     * Rebuilt by message 14 as a "pick from list" prompt followed by every project name; more than
     * one entry adds the "save to existing group" option.
     */
    public final List<String> projectNames = new ArrayList<>();
    public List<ProjectInfo> projects = null;
    /**
     * Built in message 14 from the save option labels in the same order as saveOptions, so
     * position i maps to saveOptions.get(i).key.
     */
    public ChoiceAdapter choiceAdapter;
    public final List<ListItem> saveOptions = new ArrayList<>();
    /**
     * Checked and cleared in onResume, where it triggers either a location toast or a new scan.
     */
    public boolean needsBleRestart = false;
    public boolean connectedToDevice = false;
    /**
     * Set in onPause and cleared in onResume; SaveTask.onPostExecute skips all UI work while it is
     * true.
     */
    public boolean paused = false;
    public View contentView;
    public Handler delayHandler = new Handler();

    public Button bottomSheetCancelButton;
    public TextView bottomSheetTextView;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Monitor shared by all instances; together with the static saving flag it makes onCreate and
     * onSaveInstanceState wait until the page has handed its data to JsBridge.save(String).
     */
    public static final Object stateLock = new Object();
    /**
     * True from the moment onSaveInstanceState asks the page to finish saving until
     * JsBridge.save(String) has stored the data and notified stateLock.
     */
    public static volatile boolean saving = false;
    /**
     * The outState bundle, held until the page's data arrives; JsBridge.save(String) writes
     * "SAVED_JSON" into it and clears this field.
     */
    public Bundle savedState;
    /**
     * Single permit that brackets a save: JsBridge.save(String, String) takes it before starting
     * SaveTask, doInBackground releases it in a finally, and finish() takes and returns it to wait
     * out a running save.
     */
    public final Semaphore saveLock = new Semaphore(1);

    /**
     * Non-null from the start of a save until onPostExecute, blocking a second save and the back
     * key meanwhile.
     */
    public SaveTask saveTask = null;
    /**
     * Set when the page asks to exit; when set, a finished SaveTask leaves the screen instead of
     * staying in the editor.
     */
    public boolean finishAfterSave = false;
    /**
     * True when the activity opened without a "cf_id"; leaving then opens the detail screen rather
     * than just finishing.
     */
    public boolean newPhoto = false;

    public File tempFile = null;
    public PermissionListener permissionListener = new PermissionCallback(this);
    public ActivityViewCallback errorDialogListener = new ErrorDialogCallback(this);
    public boolean scanInProgress = false;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created in onCreate; its unit key goes into every configure call and into loadFloorPlan.
     */
    public UnitPreferences unitSettings = null;
    public final ArrayList<String> pendingUrls = new ArrayList<>();
    /**
     * Registered through BroadcastManager for connection open and close events, and unregistered
     * the same way in onDestroy.
     */
    public final BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);
    /**
     * Registered on the Context for operation and data events as not exported, so only this app
     * can deliver them.
     */
    public final BroadcastReceiver operationReceiver = new OperationReceiver(this);

    /**
     * Creates the DataSender and Handler at most once each. It must run before requestProjectList,
     * loadPictureReference or requestProjectSave, which call bleController without a null check.
     */
    @Override
    public void initBleService() {
        if (bleController == null) {
            bleController = new DataSender(null);
            if (handler == null) {
                handler = new Handler(this);
            }
            bleController.setHandler(handler);
        }
    }

    /**
     * Leaves the editor after a new photo is saved: opens the detail screen when the reference has
     * a positive id, and calls finish() in every case.
     */
    public final void openDetailActivity() {
        Integer createdRefId = null;
        // Any exception while boxing the id, such as a missing pictureReference, leaves
        // createdRefId null, which takes the "ID is null" branch.
        try {
            createdRefId = new Integer(pictureReference.getId());
        } catch (Exception e) {
            createdRefId = null;
        } catch (Error e) {
            Logger.error("BleCreatePRActivity", "Number format exception", e);
            createdRefId = null;
        }

        if (createdRefId != null && createdRefId > 0) {
            Logger.info("BleCreatePRActivity", "picture ref item id " + pictureReference.getId());
            AllProjectModel allProjectModel = new AllProjectModel();
            allProjectModel.id = pictureReference.getId() + "";
            allProjectModel.name = pictureReference.getName();
            allProjectModel.type = 2;
            allProjectModel.groupName = pictureReference.getGroupName();
            allProjectModel.projectName = pictureReference.getProjectName();
            allProjectModel.imageName = pictureReference.getImageName();
            allProjectModel.refId = pictureReference.getRefId();
            allProjectModel.thumbnail = pictureReference.getThumbnail();
            // The detail screen receives the id, type 2, the model built above and the IS_NEW
            // flag.
            Intent detailIntent = new Intent(this, PhotomarkupDetailActivity.class);
            detailIntent.putExtra("_id", Integer.parseInt(allProjectModel.id));
            detailIntent.putExtra("type", 2);
            detailIntent.putExtra("object", allProjectModel);
            detailIntent.putExtra("IS_NEW", true);
            startActivity(detailIntent);
        } else {
            Logger.info("BleCreatePRActivity", "ID is null");
        }
        // Runs whether or not the detail screen was started, so this screen never stays open after
        // the call.
        finish();
    }

    /**
     * Leaves device unchanged when no MAC is selected or the repository was not injected.
     */
    public final void loadDevice() {
        String address = AppState.selectedMac;
        if (address != null && deviceRepository != null) {
            device = deviceRepository.getDevice(address);
        }
    }

    /**
     * Height of the part of the window not covered by system UI or the soft keyboard; for example,
     * a visible frame from top 0 to bottom 1800 gives 1800.
     */
    public final int visibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Collapses the sheet, then hides it together with its cancel button and label; each view is
     * null-checked and exceptions are swallowed, so calling it before setupBottomSheet is
     * harmless.
     */
    public final void hideBottomSheet() {
        if (bottomSheetBehavior != null) {
            try {
                Logger.info("BleCreatePRActivity", "Ble bottomsheet collapsing");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } catch (Exception e) {

            }
        }

        try {
            if (bottomSheetView != null) {
                bottomSheetView.setVisibility(View.GONE);
            }

            if (bottomSheetCancelButton != null) {
                bottomSheetCancelButton.setVisibility(View.GONE);
            }

            if (bottomSheetTextView != null) {
                bottomSheetTextView.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
    }

    /**
     * Sends request code 14; the project list comes back as message 14, which builds the save
     * options.
     */
    public final void requestProjectList() {
        bleController.send(14, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final synchronized void initWebView() {
        if (webView == null) {
            webView = (WebView) findViewById(R.id.bleCreateTheWebView);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            try {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccessFromFileURLs(true);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                webView.getSettings().setDomStorageEnabled(true);
            } catch (Exception e) {

            }

            // The page sees the bridge as window.Android; its @JavascriptInterface methods are
            // called on a WebView background thread, which is why many of them post work with
            // runOnUiThread.
            webView.addJavascriptInterface(new JsBridge(this), "Android");
            setLoading(false);

            // Kept in a field because onCreate and handleMessage call openSavedFloorPlan on it, so
            // initWebView must run before either of them.
            chromeClient = new PhotoChromeClient();
            webView.setWebChromeClient(chromeClient);
        }
    }

    /**
     * Returns false when no connector was injected; otherwise asks the connector whether the
     * selected MAC is currently connected.
     */
    public boolean isBleConnected() {
        if (serviceConnector == null) {
            return false;
        }

        return ((BleServiceConnector) serviceConnector).isDeviceConnected(AppState.selectedMac);
    }

    /**
     * Entry point for a new photo: reads the image path, source and orientation from the intent
     * and starts the background scaling.
     */
    public final void loadImageFromIntent() {
        String path = getIntent().getStringExtra("IMAGE_FILE");
        String source = getIntent().getStringExtra("IMAGE_SOURCE");

        // The comparison ignores case, so "Camera" and "CAMERA" also count as camera; any other
        // value counts as gallery.
        if (source.equalsIgnoreCase("camera")) {
            sourceType = 0;
        } else {
            sourceType = 1;
        }

        // With no orientation extra this defaults to sensor portrait, which gives orientationMode
        // 1.
        imageOrientation = getIntent().getIntExtra("IMAGE_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if(imageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            orientationMode = 1;
        } else {
            orientationMode = 0;
        }
        if (imageTask == null) {
            // The screen size in pixels becomes the target size for scaling the image file.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            imageTask = new ImageImportTask(path, source, imageOrientation, width, height).execute();
        }
    }

    /**
     * Measures keyboard height through layout callbacks on the first child of the content frame;
     * any earlier listener is removed first, so repeated onResume calls leave only one registered.
     */
    public final void registerLayoutListener() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (layoutListener != null && contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        contentView = content.getChildAt(0);
        layoutListener = new LayoutChangeListener(this);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Largest visible frame height seen so far, taken as the height with no keyboard shown; -1
     * until the first measurement.
     */
    public int maxViewportHeight = -1;

    /**
     * Sends the keyboard height to the page's kbHeight function. For example, with a largest
     * height of 1800 and a current height of 1100, kbHeight is 700; once the keyboard closes the
     * height returns to 1800 and 0 is sent.
     */
    public final void updateKeyboardHeight() {
        int height = visibleFrameHeight();
        maxViewportHeight = Math.max(maxViewportHeight, height);
        int kbHeight = maxViewportHeight - height;
        if (kbHeight < 0) {
            kbHeight = 0;
        }
        AndroidLog.d("BleCreatePRActivity", "kbHeight " + kbHeight);
        runJavascript("javascript:kbHeight(" + kbHeight + ");");
    }

    /**
     * The save dialog path ends by running page JavaScript, so it is skipped while there is no
     * WebView.
     */
    public void showSaveDialogIfReady() {
        if (webView == null)
            return;
        showSaveDialog();
    }

    /**
     * Runs on every onResume. The sheet starts hidden and collapsed and only shows when
     * showScanningState expands it; if the layout has no sheet, the old field values stay.
     */
    public void setupBottomSheet() {
        bottomSheetView = findViewById(R.id.ble_create_bottom_sheet);
        if (bottomSheetView != null) {
            bottomSheetCancelButton = (Button) bottomSheetView.findViewById(R.id.ble_cancel_button);
            bottomSheetTextView = (TextView) bottomSheetView.findViewById(R.id.ble_scanning_label);

            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
            bottomSheetCancelButton.setOnClickListener(new BottomSheetCancelListener(this));
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
            hideBottomSheet();

            Logger.info("BleCreatePRActivity", "Ble Bottomshet setup complete");
        }
    }

    /**
     * Connection events go through the app's BroadcastManager and operation events through the
     * Context with RECEIVER_NOT_EXPORTED; onDestroy unregisters each through the same route it was
     * registered by.
     */
    public final void registerReceivers() {
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("BLE_CONNECTION_OPEN_EVENT");
        connectionFilter.addAction("BLE_CONNECTION_CLOSE_EVENT");
        // Register for connection status events
        BroadcastManager.getInstance(getApplicationContext()).registerReceiver(connectionReceiver, connectionFilter);

        IntentFilter operationFilter = new IntentFilter();
        operationFilter.addAction("OPERATION_STARTED");
        operationFilter.addAction("OPERATION_FINISHED");
        operationFilter.addAction("DATA_FINISHED");
        registerReceiver(operationReceiver, operationFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Becomes true the first time the page reports 100% progress; it keeps the onProgressChanged
     * setup from running again and lets onSaveInstanceState ask the page for its data.
     */
    public boolean needsSave = false;

    /**
     * Checks the Bluetooth status codes in a fixed order, and each problem shows its own dialog
     * and returns: not supported, location services off (dialog code 0), location permission
     * missing (code 1), then Bluetooth off. With a known device that is not connected, it shows
     * the scanning sheet, posts a 3-second timeout runnable and broadcasts "LDM.CMD.START". With a
     * device already connected it does nothing after the checks.
     */
    public void startScan() {
        try {
            AndroidLog.d("BleCreatePRActivity", "startScanTLMDevices");

            String bleErrorCode = BleUtil.getBleStatus(this);
            if (bleErrorCode.equals("BLE_NOT_SUPPORTED_EVENT")) {
                showBleAccessDialog(getString(R.string.bleNotSupported));
                return;
            }

            if (bleErrorCode.equals("BLE_LOCATION_SERVICES_DISABLED_EVENT")) {
                Logger.info("BleCreatePRActivity", "BLE_LOCATION_SERVICES_DISABLED_EVENT");
                showLocationSettingsDialog(0);
                return;
            }

            if (bleErrorCode.equals("BLE_LOCATION_PERMISSION_DISABLED_EVENT")) {
                Logger.info("BleCreatePRActivity", "BLE_LOCATION_PERMISSION_DISABLED_EVENT");
                showLocationSettingsDialog(1);
                return;
            }

            if (bleErrorCode.equals("BLE_NOT_ENABLED_EVENT")) {
                showBlePermissionDialog();
                return;
            }

            if (device == null) {
                AndroidLog.d("BleCreatePRActivity", "battery device or service connector is null");
                return;
            }

            if (!isBleConnected()) {
                // Without a handler the timeout could not be posted, so no scan is started.
                if (handler == null) {
                    return;
                }
                showScanningState();
                setLoading(false);
                handler.postDelayed(new ScanTimeoutRunnable(this), 3000L);
                // Stores the scan start time in the same shared field that onCharacteristicChange
                // updates on each distance reading.
                BLEParameters.HTAS_BLE_LAST_MEASURE_TIME = new java.util.Date().getTime();
                sendBroadcast(new Intent("LDM.CMD.START"));
            }
        } catch (Exception e) {
            Logger.error("BleCreatePRActivity", "Scan button exception " + e.toString(), e);
        }
    }

    /**
     * Acts only with both a connector and a handler. wasPaired is read before disconnecting. A
     * previously paired device gets PairingFailedRunnable after 7 seconds; otherwise the page is
     * told right away that pairing failed.
     */
    public void disconnectBle() {
        try {
            if (serviceConnector != null && handler != null) {
                boolean wasPaired = device.wasPaired();

                ((BleServiceConnector) serviceConnector).disconnectDevice(AppState.selectedMac);

                if (wasPaired) {
                    setLoading(false);
                    handler.postDelayed(new PairingFailedRunnable(this), 7000);
                    return;
                }
                runJavascript(String.format("javascript:blePairingFailed('%s', '%s', '%s')",
                        AppState.selectedMac, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
            }
        } catch (Exception e) {
            hideLoading();

            runJavascript(String.format("javascript:blePairingFailed('%s', '%s', '%s')",
                    AppState.selectedMac, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
            Logger.error("BleCreatePRActivity", "Scan button exception " + e.toString(), e);
        } finally {
            // Runs on every path, including the early return for a paired device.
            hideBottomSheet();
        }
    }

    /**
     * Added in onStart and removed in both onStop and onDestroy.
     */
    public DeviceUpdateListener deviceUpdateListener = new DeviceUpdateHandler(this);

    /**
     * Returns early without a fragment manager; any exception while building or showing the dialog
     * is swallowed, so no dialog appears.
     */
    public final void showBleAccessDialog(String description) {
        if (getFragmentManager() == null) {
            return;
        }

        PhotoMarkupListener listener = new PhotoMarkupListener(this);
        try {
            MessageDialog dialog = MessageDialog.newInstance(
                    getString(2131821071),
                    description,
                    listener,
                    getString(R.string.btnOK),
                    getString(2131821567)
            );

            dialog.show(getSupportFragmentManager(), "BleAccessIssueDialog");
        } catch (Exception e) {
        }
    }

    /**
     * Shares the "errorDialog" tag with showErrorDialog.
     */
    public void showErrorMessage(String message) {
        MessageDialog.newInstance(message, getString(2131821073)).show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Request code 10 asks for the stored reference with this id; the answer comes back as message
     * 10 in handleMessage.
     */
    public final void loadPictureReference(int id) {
        setLoading(false);
        bleController.send(10, new Integer(id));
    }

    /**
     * Null-checks each sheet part separately and logs the missing one instead of failing.
     * bottomSheetView is only read when bottomSheetBehavior exists, which setupBottomSheet creates
     * only from a non-null view.
     */
    public final void showScanningState() {
        if (bottomSheetTextView != null) {
            bottomSheetTextView.setVisibility(View.VISIBLE);
            Logger.info("BleCreatePRActivity", "Ble scanning for LDM");
            bottomSheetTextView.setText(getString(R.string.scanningForDevice));
        } else {
            Logger.info("BleCreatePRActivity", "bottomSheetTextView null");
        }

        if (bottomSheetCancelButton != null) {
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
        } else {
            Logger.info("BleCreatePRActivity", "bottomSheetCancelButton null");
        }

        if (bottomSheetBehavior != null) {
            Logger.info("BleCreatePRActivity", "Ble bottomsheet expanding");
            bottomSheetView.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            Logger.info("BleCreatePRActivity", "bottomSheetBehavior null");
        }
    }

    public final synchronized void showBlePermissionDialog() {
        if (getFragmentManager() == null) {
            return;
        }

        PermissionDialogListener listener = new PermissionDialogListener(this);

        try {
            MessageDialog dialog = MessageDialog.newInstance(
                    getString(R.string.bleNoBluetoothMessage),
                    getString(R.string.bleBluetoothAppIsSwitchedOff),
                    listener,
                    getString(R.string.settings),
                    getString(2131820866));

            dialog.show(getSupportFragmentManager(), "BlePermissionRequestDialog");
        } catch (Exception e) {

        }
    }

    /**
     * The code passed to LocationSettingsListener separates the two cases startScan detects: 0 for
     * location services off and 1 for the permission missing.
     */
    public final synchronized void showLocationSettingsDialog(int code) {
        if (getFragmentManager() == null) {
            return;
        }

        LocationSettingsListener listener = new LocationSettingsListener(this, code);
        try {
            MessageDialog dialog = MessageDialog.newInstance(
                    getString(R.string.bleLocationServicesNotEnabledTitle),
                    getString(2131820847),
                    listener,
                    getString(R.string.bleLocationServicesButtonLabel),
                    getString(2131821555));

            dialog.show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception e) {

        }
    }

    public final synchronized void showBleReconnectDialog() {
        Logger.info("BleCreatePRActivity", "showBleReconnectDialog");

        if (getFragmentManager() == null) {
            return;
        }

        // A reconnect dialog already shown under this tag stops a second one from stacking on top
        // of it.
        if (getSupportFragmentManager().findFragmentByTag("BleReconnectDialog") != null) {
            Logger.info("BleCreatePRActivity", "return showBleReconnectDialog");
            return;
        }

        ReconnectDialogListener listener = new ReconnectDialogListener(this);

        try {
            MessageDialog dialog = MessageDialog.newInstance(
                    getString(2131821071),
                    getString(R.string.bleDoYouWantToTryAgain),
                    listener,
                    getString(R.string.htNo),
                    getString(R.string.yes));

            dialog.show(getSupportFragmentManager(), "BleReconnectDialog");
        } catch (Exception e) {

        }
    }

    /**
     * Listens for device updates only while the activity is started; onStop removes the listener
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (serviceConnector != null) {
            this.serviceConnector.addDeviceUpdateListener(deviceUpdateListener);
        } else {
            Logger.info("BleCreatePRActivity", "Serviceconnector is null");
        }

    }

    /**
     * Posts DelayedActionRunnable one second later on the handler, so initBleService must have
     * run; the page's bleConnect call triggers it.
     */
    public void scheduleDelayedAction() {
        handler.postDelayed(new DelayedActionRunnable(this), 1000);
    }

    /**
     * Every call into the page goes through here, so it runs on the UI thread whichever thread
     * asks, whether a bridge call or a SaveTask background thread; the WebView may only be used
     * from the UI thread.
     */
    public final void runJavascript(final String javascript) {
        runOnUiThread(new JavascriptRunnable(this, javascript));
    }

    /**
     * Removing the layout listener stops keyboard measurements while paused; onResume registers a
     * new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Logger.info("BleCreatePRActivity", "onPause " + paused);
        try {
            if (layoutListener != null && contentView != null) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * showCancel chooses between the two-button and the one-button dialog; both use the tag
     * "dialog".
     */
    public final void showMessageDialog(String title, boolean showCancel) {
        if (getSupportFragmentManager() == null) {
            return;
        }
        MessageDialogListener listener = new MessageDialogListener(this);

        if (showCancel) {
            MessageDialog.newInstance(
                    getString(R.string.bleDisconnectTitle),
                    title,
                    listener,
                    getString(2131821567),
                    getString(R.string.btnYes)).show(getSupportFragmentManager(), "dialog");
        } else {
            MessageDialog.newInstance(
                    getString(R.string.bleDisconnectTitle),
                    title,
                    listener,
                    getString(2131821567)).show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Loads the compiled editor page from the app assets; PhotoChromeClient.onProgressChanged
     * detects when it has finished loading.
     */
    public final synchronized void loadEditorPage() {
        initWebView();
        webView.loadUrl("file:///android_asset/editor_js_compiled/pictureReference.html");
    }

    /**
     * Request code 11; the reply is handled as message 11.
     */
    public final void requestProjectSave(ProjectInfo project) {
        bleController.send(11, project);
    }

    /**
     * Runs on SaveTask's background thread. It stores the editor data (passed as the thumbnail
     * argument), the image name, the background path and the size on the reference, then updates
     * or inserts it. It returns 0 for an update or the store's insert result for a new reference.
     */
    public final long savePictureReference(String thumbnail, String width, String height, String newName) {
        pictureReference.setThumbnail(thumbnail);
        AppState.lastSaveTime = new java.util.Date().getTime();

        String detailsJson = pictureReference.getDetailsJson();
        // Details are written only when none exist. For example, orientationMode 1 with sourceType
        // 0 gives {"orientation":"portrait","source":"camera"}.
        if (detailsJson == null || detailsJson.isEmpty()) {
            try {
                JSONObject details = new JSONObject();
                details.put("orientation", (orientationMode == 0) ? "landscape" : "portrait");
                details.put("source", (sourceType == 0) ? "camera" : "gallery");
                pictureReference.setDetailsJson(details.toString());
            } catch (Exception e2) {

            }
        }

        pictureReference.setImageName(newName);

        String oldImagePath = pictureReference.getFilePath();
        // When the reference already points to a different image file, the new background is
        // renamed onto that path so the stored path stays the same. If the rename fails, the new
        // path is kept and saved instead.
        if (oldImagePath != null && backgroundImageFile != null && !backgroundImageFile.getPath().equals(new File(oldImagePath).getPath())) {
            if (backgroundImageFile.renameTo(new File(oldImagePath))) {
                backgroundImageFile = new File(oldImagePath);
            } else {
                Log.e("BleCreatePRActivity", "Failed to new background image to old filename");
            }
        }

        pictureReference.setBackgroundPath(backgroundImageFile != null ? backgroundImageFile.getPath() : null);
        // A width or height that is not a number throws NumberFormatException, which SaveTask's
        // outer catch turns into a result of -1.
        pictureReference.setHeight(Integer.parseInt(height));
        pictureReference.setWidth(Integer.parseInt(width));

        String base64Thumbnail = pictureReference.getThumbnail();  // this is not the thumbnail,
        // it's the entire saved data for a zoomable/pannable floor plan

        if (base64Thumbnail != null) {
            base64Thumbnail.isEmpty();
        }

        // Any "cf_id" above 0 updates the existing row and returns 0, so SaveTask keeps the
        // current id. A missing id or an id of 0 inserts a new row. For example, an insert
        // returning 42 is then stored as the reference id and as "cf_id".
        if (getIntent().getIntExtra("cf_id", -1) > 0) {
            new PictureReferenceStore(getApplicationContext()).update(
                    pictureReference);
            return 0;
        } else {
            return new PictureReferenceStore(getApplicationContext()).insert(
                    pictureReference);
        }
    }

    /**
     * Sends the background path and rotate flag, then reconfigures the page with the unit key and
     * the device label and image.
     */
    public final void sendBackgroundImage(String path, boolean rotate) {
        runJavascript("javascript:setBackgroundImage('" + path + "', " + rotate + ");");
        runJavascript("javascript:configure({unit: '" + unitSettings.getUnitKey() + "', ldmLabel: '" + ldmLabel + "', ldmImage: 'tlm-device-keyboard-telsatix@3x.png'});");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first so the connector and repository exist for loadDevice and
        // isBleConnected.
        ToolConnectApplication.getServiceClient(this).inject(this);

        if (getIntent().hasExtra("IMAGE_ORIENTATION")) {
            int orientation = getIntent().getIntExtra("IMAGE_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // Only sensor portrait keeps its requested value; any other orientation extra is
            // turned into sensor landscape.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
                Logger.info("BleCreatePRActivity", "Got orientation SENSOR_PORTRAIT " + orientation);
                orientationMode = 1;
                setRequestedOrientation(orientation);
            } else {
                Logger.info("BleCreatePRActivity", "Got orientation SENSOR_LANDSCAPE " + orientation);
                orientationMode = 0;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

         loadDevice();

         // For example, a model number "tlm-50 b" becomes "TLM50 B": the hyphen is dropped and the
         // rest upper-cased.
         if(device != null && device.getModelNumber() != null && device.getModelNumber().length() > 0){
             ldmLabel = device.getModelNumber().replaceAll("[^\\w\\d\\s]", "");
             ldmLabel = ldmLabel.toUpperCase();
         }

        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Turns on remote debugging for every WebView in the app process.
        WebView.setWebContentsDebuggingEnabled(true);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ble_floor_plan_content);

        unitSettings = new UnitPreferences(getApplicationContext());

        rootView = findViewById(R.id.ble_create_root_view);

        // Has to come before loadPictureReference and requestProjectList below, which send through
        // bleController.
        initBleService();

        // If an earlier instance is still waiting for the page's data in onSaveInstanceState, this
        // blocks until JsBridge.save(String) clears saving and notifies, so the restored bundle
        // can already hold "SAVED_JSON".
        synchronized (stateLock) {
            if(saving) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Log.e("BleCreatePRActivity", "Saving previous instance state didn't finish!", e);
                }
            }
        }

        // -1 means a new photo; any value from 0 up is treated here as an existing reference to
        // load.
        int pictureReferenceId = getIntent().getIntExtra("cf_id", -1);

        // The page is loaded before either branch so that chromeClient exists for the
        // openSavedFloorPlan calls below and in handleMessage.
        loadEditorPage();

        if (pictureReferenceId > -1) {
            setLoading(false);
            newPhoto = false;
            // The shared image from an earlier session is dropped so that message 10 takes the
            // reference's stored file path; handleMessage only sets the image when none exists.
            backgroundImageFile = null;
            loadPictureReference(pictureReferenceId);
        } else {
            // New photo! load from file
            if (savedInstanceState == null || backgroundImageFile == null || !backgroundImageFile.exists()) {
                newPhoto = true;
                loadImageFromIntent();
            }
        }

        // A new photo applies the restored editor data right away. For an existing reference,
        // savedJson waits for the openSavedFloorPlan call made when message 10 arrives, which then
        // prefers it over the stored data.
        if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_JSON")) {
            savedJson = savedInstanceState.getString("SAVED_JSON");
            if (pictureReferenceId < 0) { // If not a reference then load unsaved data
                chromeClient.openSavedFloorPlan();
            }
        }

        registerReceivers();
        // Project names are fetched up front so the save options are ready before the user saves.
        requestProjectList();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Errors are swallowed, so the removal repeated in onDestroy does no harm.
        try {
            if (serviceConnector != null) {
                serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
            }
        } catch (Exception | Error e) {

        }
    }

    @Override
    public void onDestroy() {
        Logger.info("BleCreatePRActivity", "onDestroy");

        // Any failure while unregistering is swallowed so that super.onDestroy always runs.
        try {
            if (serviceConnector != null) {
                serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
            }

            if (operationReceiver != null) {
                unregisterReceiver(operationReceiver);
            }

            if (connectionReceiver != null) {
                BroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
            }
        } catch (Exception | Error e) {

        }


        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so that SaveTask results arriving from here on update the
        // UI.
        paused = false;
        super.onResume();

        hideLoading();

        // Rebuilds the page when a reference is loaded but the WebView is gone.
        if (webView == null && pictureReference != null) {
            loadEditorPage();
        }

        // The bottom sheet is looked up again and collapsed on every resume.
        setupBottomSheet();

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Pushes the current connection state into the page. When connected, startScan still runs
        // its Bluetooth and location checks, but because the device is connected it starts no
        // scan.
        if (isBleConnected()) {
            AndroidLog.d("BleCreatePRActivity", "TLM IS CONNECTING - SENDING EVENT TO WEBVIEW");
            runJavascript(String.format("javascript:blePairingSuccessful('%s', %s, '%s', '%s')",
                    AppState.selectedMac, false, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));

            startScan();
            connectedToDevice = true;
        } else {
            connectedToDevice = false;
            AndroidLog.d("BleCreatePRActivity", "TLM IS NOT CONNECTED - NOT SENDING EVENT");

            runJavascript(String.format("javascript:blePairingFailed('%s', '%s', '%s')",
                    AppState.selectedMac, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
        }

        // Replaces the listener that onPause removed.
        registerLayoutListener();

        if (needsBleRestart) {
            paused = false;
            needsBleRestart = false;

            // When location services are off, the restart only shows a toast and no scan begins.
            if (BleUtil.isLocationServicesDisabled(getApplicationContext())) {
                Logger.info("BleCreatePRActivity", "showBleAccessIssueDialog");
                Toast.makeText(getApplicationContext(),
                        getString(2131821434),
                        Toast.LENGTH_SHORT).show();
            } else {
                Logger.info("BleCreatePRActivity", "startScanTLMDevices");
                startScan();
            }
        } else {
            if (operationReceiver == null) {
                registerReceivers();
            }
        }
    }

    /**
     * A cancelled request 101 ends the activity. Successful results are dispatched by request
     * code: 10 and 123 post their runnables 700 ms later, 201 is forwarded to the save dialog if
     * it is showing, and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Logger.info("BleCreatePRActivity", "onActivityResult " + requestCode + " " + resultCode);

        if (resultCode == RESULT_CANCELED && requestCode == photoMarkupRequestCode) {
            finish();
        }
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 10:
                    if(handler != null) {
                        handler.postDelayed(new PhotoResultRunnable(this), 700L);
                    }
                    break;
                case 123:
                    if(handler != null) {
                        handler.postDelayed(new LocationResultRunnable(this), 700L);
                    }

                    break;
                case 201: {
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("saveDialog");
                    if (prev != null) {
                        if (prev instanceof SaveDialogFragment) {
                            SaveDialogFragment dialog = (SaveDialogFragment) prev;
                            if (dialog != null)
                                dialog.onActivityResult(requestCode, resultCode, imageReturnedIntent);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * For request 123, a granted permission starts a scan unless AppInitializer reports it is
     * busy; a denial or an empty result shows the access dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppInitializer.instance.isBusy()) {
                        return;
                    }
                    startScan();
                } else {
                    showBleAccessDialog(getString(2131821434));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Without a WebView it returns before calling super, so nothing is written to the bundle.
     * After waiting for any earlier save, and once the page has loaded, it asks the page to finish
     * saving and keeps outState so that JsBridge.save(String) can add "SAVED_JSON" after this
     * method returns.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if(webView == null) {
            return;
        }
        super.onSaveInstanceState(outState);
        synchronized (stateLock) {
            if (saving) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Log.e("BleCreatePRActivity", "Saving previous instance state didn't finish!", e);
                }
            }
        }
        if (needsSave) {
            saving = true;
            webView.loadUrl("javascript:finishSave(true, false, true);");
            savedState = outState;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDialogResult(BluetoothEnableDialog dialog) {

    }

    @Override
    public void onDialogResult(LocationPermissionDialog dialog) {

    }

    /**
     * The default back behaviour from super is never used: while no save runs, BackPressedRunnable
     * decides what happens on the UI thread.
     */
    @Override
    public void onBackPressed() {
        if (saveTask != null) {
            //save in progress, can't close
            return;
        }
        runOnUiThread(new BackPressedRunnable(this));
    }

    /**
     * Handles DataSender replies by msg.what: 10 is a loaded reference, 11 a save-to-project
     * reply, 12 a boolean result, 9 an id, and 14 the project list. Each message first hides the
     * loading state, and every path returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.info("BleCreatePRActivity", "handleMessage " + msg.what);
        hideLoading();
        switch (msg.what) {
            case 10: {
                Log.d("BleCreatePRActivity", "MESSAGE_DATABASE_GET_PICTURE_REFERENCE");
                if (msg.obj != null) {
                    pictureReference = (PictureReferenceInfo) msg.obj;

                    if (pictureReference != null) {
                        // The reference's stored file becomes the background only when no usable
                        // background file exists yet, so an image restored from an earlier
                        // instance wins.
                        if (pictureReference.getFilePath() != null && (backgroundImageFile == null || !backgroundImageFile.exists())) {
                            backgroundImageFile = new File(pictureReference.getFilePath());
                        }
                        // Any orientation other than "landscape" means portrait, and any source
                        // other than "camera" means gallery. A missing key throws JSONException,
                        // which is swallowed and leaves both modes as they were.
                        if (pictureReference.getDetailsJson() != null && !pictureReference.getDetailsJson().isEmpty()) {
                            try {
                                JSONObject detailsJson = new JSONObject(pictureReference.getDetailsJson());
                                String orientation = detailsJson.getString("orientation");
                                String event = detailsJson.getString("source");

                                if (orientation.equalsIgnoreCase("landscape")) {
                                    orientationMode = 0;
                                } else {
                                    orientationMode = 1;
                                }

                                if (event.equalsIgnoreCase("camera")) {
                                    sourceType = 0;
                                } else {
                                    sourceType = 1;
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            // A reference without details is treated as landscape gallery, and
                            // those defaults are written back onto it so the next save stores
                            // them.
                            try {
                                JSONObject details = new JSONObject();
                                details.put("orientation", "landscape");
                                details.put("source", "gallery");
                                pictureReference.setDetailsJson(details.toString());
                                orientationMode = 0;
                                sourceType = 1;
                            } catch (Exception e) {

                            }
                        }

                        if(orientationMode == 1){
                            Logger.info("BleCreatePRActivity", "Set orientation SENSOR_PORTRAIT " + imageOrientation);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        } else {
                            Logger.info("BleCreatePRActivity", "Set orientation SENSOR_LANDSCAPE " + imageOrientation);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }

                        // From here imageOrientation holds 0 or 1 rather than an ActivityInfo
                        // constant.
                        imageOrientation = orientationMode;
                        // Sends the stored or restored plan into the page that onCreate started
                        // loading.
                        chromeClient.openSavedFloorPlan();
                        Log.d("BleCreatePRActivity", "Found existing ref to edit");
                    } else {
                        Log.e("BleCreatePRActivity", "Existing ref was missing!");
                    }
                    if (AppInitializer.instance.isBusy()) {
                        return false;
                    }
                }
                break;
            }
            // Reply to requestProjectSave. A non-null String is recorded as the saved data, the
            // save dialog is told the save succeeded, and the page is asked to finishSave(). A
            // null reply clears the saved data and dismisses the dialog. The dialog is found by
            // its "saveDialog" tag.
            case 11: {
                if (msg.obj != null) {
                    String id = (String) msg.obj;

                    if (id == null) {
                        AppState.lastSaveDialogTime = new java.util.Date().getTime();
                        pictureReference.setSavedData(id);
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("saveDialog");
                        if (prev != null) {
                            SaveDialogFragment dialog = (SaveDialogFragment) prev;
                            if (dialog != null)
                                dialog.dismissDialog();
                        }
                    } else {
                        AppState.lastSaveTime = new java.util.Date().getTime();
                        AppState.lastSaveDialogTime = new java.util.Date().getTime();
                        pictureReference.setSavedData(id);

                        Fragment prev = getSupportFragmentManager().findFragmentByTag("saveDialog");
                        if (prev != null) {
                            SaveDialogFragment dialog = (SaveDialogFragment) prev;
                            if (dialog != null) {
                                dialog.onSaveSuccess();

                                try {
                                    if (webView != null) {
                                        runJavascript("javascript:finishSave()");
                                    }
                                } catch (Exception e) {
                                    Logger.error("BleCreatePRActivity", "Error while saving", e);
                                }
                            }
                        }
                    }
                } else {

                    pictureReference.setSavedData((String) null);
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("saveDialog");
                    if (prev != null) {
                        SaveDialogFragment dialog = (SaveDialogFragment) prev;
                        if (dialog != null)
                            dialog.dismissDialog();
                    }
                }
                break;
            }
            // A false result shows a toast; a true result only records the save time.
            case 12: {
                if (msg.obj != null) {
                    AppState.lastSaveTime = new java.util.Date().getTime();
                    boolean result = (boolean) msg.obj;

                    if (result) {
                    } else {
                        Toast.makeText(this, "Unable to save changes.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // A negative id shows the same toast as a failed boolean result.
            case 9: {
                if (msg.obj != null) {
                    AppState.lastSaveTime = new java.util.Date().getTime();
                    Integer id = (Integer) msg.obj;

                    if (id != null && id >= 0) {

                    } else {
                        Toast.makeText(this, "Unable to save changes.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // The names are rebuilt only for a non-empty list, so an empty reply keeps the earlier
            // names while the options below are still rebuilt.
            case 14: {
                if (msg.obj != null) {
                    projects = (List<ProjectInfo>) msg.obj;

                    if (projects != null && !projects.isEmpty()) {
                        projectNames.clear();
                        projectNames.add(getString(R.string.pickFromList));

                        for (ProjectInfo pj : projects) {
                            projectNames.add(pj.getName());
                        }

                    }

                    // The options are built in a fixed order: save to project, save to new group,
                    // the optional existing group, then exit. For example, two projects give three
                    // names and four options, while no names give three options.
                    saveOptions.clear();
                    ListItem saveToProjectOption = new ListItem();
                    saveToProjectOption.key = "SAVE_PROJECT";
                    saveToProjectOption.label = getString(R.string.saveToProject);
                    saveOptions.add(saveToProjectOption);

                    ListItem newGroupOption = new ListItem();
                    newGroupOption.key = "SAVE_TO_NEW_GROUP";
                    newGroupOption.label = getString(R.string.saveToNewGroup);
                    saveOptions.add(newGroupOption);

                    if (projectNames != null && !projectNames.isEmpty() && projectNames.size() > 1) {
                        ListItem group = new ListItem();
                        group.key = "SAVE_TO_EXISTING_GROUP";
                        group.label = getString(R.string.saveToExisting);
                        saveOptions.add(group);
                    }

                    ListItem exitOption = new ListItem();
                    exitOption.key = "EXIT";
                    exitOption.label = getString(R.string.exitWithoutSaving);
                    saveOptions.add(exitOption);

                    String[] options = new String[saveOptions.size()];
                    for (int i = 0; i < saveOptions.size(); i++) {
                        options[i] = saveOptions.get(i).label;
                    }

                    choiceAdapter = new ChoiceAdapter(this, options);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Creates an empty reference when none exists. A reference that already has a name skips the
     * dialog and asks the page to finishSave() directly. Because the id is built by string
     * concatenation it is never null, so the non-empty name alone decides this.
     */
    public final void showSaveDialog() {
        try {
            Logger.info("BleCreatePRActivity", "showSaveDialog");

            UnitPreferences unitPrefs = new UnitPreferences(getApplicationContext());

            String strTempUnitLabelDefaultText = getString(R.string.prJustSave) + " " + unitPrefs.getUnitName();
            AllProjectModel scanModel = new AllProjectModel();
            if (pictureReference == null) {
                pictureReference = new PictureReferenceInfo();
            }
            scanModel.id = pictureReference.getId() + "";
            scanModel.name = pictureReference.getName();
            scanModel.type = 2;
            scanModel.groupName = pictureReference.getGroupName();
            scanModel.projectName = pictureReference.getProjectName();
            scanModel.imageName = pictureReference.getImageName();
            scanModel.refId = pictureReference.getRefId();
            scanModel.detailsJson = pictureReference.getDetailsJson();
            scanModel.thumbnail = pictureReference.getThumbnail();

            if (scanModel.id != null && scanModel.name != null && !scanModel.name.isEmpty()) {
                runJavascript("javascript:finishSave()");
            } else {
                // The dialog's default text is the "just save" label followed by the current unit
                // name; it is tagged "saveDialog" so that message 11 and request 201 can find it.
                SaveDialogFragment dialog = SaveDialogFragment.newInstance(strTempUnitLabelDefaultText, scanModel,
                        new SaveNameListener(this),
                        getString(R.string.htSAVE).toUpperCase(),
                        getString(R.string.cancel_task).toUpperCase());

                dialog.show(getSupportFragmentManager(), "saveDialog");
            }
        } catch (Exception e1) {
            Logger.error("BleCreatePRActivity", "name dialog error", e1);
        }
    }

    @Override
    public void finish() {
        // The WebView cleanup is posted to the UI thread rather than run inline.
        super.finish();
        if (webView != null) {
            runOnUiThread(new WebViewCleanupRunnable(this));
        }

        // Blocks until a running SaveTask releases its permit, so the background image is not
        // deleted while the save is still using it.
        saveLock.acquireUninterruptibly();
        saveLock.release();

        // Deletes the temporary scaled image unless it is the file the saved reference points to.
        // For example, a new photo that was never saved has no reference path, so its file is
        // removed.
        if (backgroundImageFile != null) {
            if (pictureReference != null && pictureReference.getFilePath() != null && backgroundImageFile.getPath().equals(new File(pictureReference.getFilePath()).getPath())) {
                return;
            }
            if (!backgroundImageFile.delete()) {
                Log.e("BleCreatePRActivity", "Failed to delete the unsaved background image");
            }
        }
    }

    /**
     * Shown by checkNeedsSave when the page reports unsaved changes; errorDialogListener handles
     * its two buttons.
     */
    public void showErrorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance(
                getString(R.string.sr_error_title),
                getString(R.string.sr_error_message),
                errorDialogListener,
                getString(R.string.htOK).toUpperCase(),
                getString(2131820870).toUpperCase()
        );
        dialog.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Takes a JSON reading with "characteristic_uuid" and "characteristic_value"; null or empty
     * input is ignored. The battery characteristic is sent as a battery value, and any other
     * characteristic is sent as a distance in the device's measuring unit and updates the
     * last-measure time. For example, a battery value "80" becomes bleValueChange("<mac>",
     * 'battery', "80", false).
     */
    public void onCharacteristicChange(String result) {
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject json = new JSONObject(result);
                String uuid = json.optString("characteristic_uuid");

                AndroidLog.d("BleCreatePRActivity", "onCharacteristicChange " + uuid + " = " + BLEParameters.BATTERY_SERVICE_CHAR_UUID);

                if (BLEParameters.BATTERY_SERVICE_CHAR_UUID.toString().equalsIgnoreCase(uuid)) {
                    String data = json.optString("characteristic_value");

                    AndroidLog.d("BleCreatePRActivity", "onCharacteristicChange battery " + data);
                    runJavascript(String.format("javascript:bleValueChange(%s, '%s', %s, %s)",
                            jsString(AppState.selectedMac), "battery", jsString(data), false));
                } else {
                    String value = json.optString("characteristic_value");

                    AndroidLog.d("BleCreatePRActivity", "onCharacteristicChange distance " + value);
                    runJavascript(String.format("javascript:bleValueChange(%s, '%s', %s, %s, %s)",
                            jsString(AppState.selectedMac), "distance", jsString(value),
                            false, jsString(BleUtil.getMeasureUnitKey(device, unitSettings))));

                    BLEParameters.HTAS_BLE_LAST_MEASURE_TIME = new java.util.Date().getTime();
                }
            } catch (Exception e) {
                Logger.error("BleCreatePRActivity", "Exception while parsing", e);
            }
        }

        return;
    }

    // Quotes a value as a JavaScript string literal for use inside a javascript: URL.
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * Logs page console output, runs the one-time setup when the page first finishes loading, and
     * loads saved plans into the editor.
     */
    private class PhotoChromeClient extends WebChromeClient {
        public PhotoChromeClient() {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d("MyApplication", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            // Returning true marks the console message as handled.
            return true;
        }

        /**
         * Sends the background image, the plan data, configuration, language and pairing state to
         * the page. Data restored from instance state is used once, in place of the reference's
         * stored refId. Image dimensions come from the image file when it can be read, otherwise
         * from the stored width and height.
         */
        public void openSavedFloorPlan() {
            Logger.info("BleCreatePRActivity", "openSavedFloorPlan");

            PictureReferenceInfo pictureReferenceInfo = pictureReference;
            String unitKey = unitSettings.getUnitKey();
            Logger.info("BleCreatePRActivity", "UNIT " + unitKey);
            Integer width = null;
            Integer height = null;
            String data = null;
            int[] dims = null;
            if (pictureReferenceInfo != null) {
                width = pictureReferenceInfo.getWidth();
                height = pictureReferenceInfo.getHeight();
                data = pictureReferenceInfo.getRefId();
            }

            if (savedJson != null) {
                data = savedJson;
                savedJson = null;
            }
            if (backgroundImageFile != null) {
                sendBackgroundImage(backgroundImageFile.getPath(), false);
                try {
                    dims = BleUtil.readImageSize(backgroundImageFile);
                } catch (IOException e) {
                }

            }
            if (dims == null && width != null && height != null) {
                dims = new int[]{width, height};
            }
            // With no data from either source, no plan is loaded, but configuration, language and
            // pairing state are still sent.
            if (data != null) {
                Log.d("CreatePicRef", "Opening existing picture ref." + data);
                if (pictureReferenceInfo != null) {
                    try {
                        // Details that exist but have no "source" key add 50 to the width sent to
                        // the page; details that handleMessage defaulted always include "source".
                        if (pictureReferenceInfo.getDetailsJson() != null && pictureReference.getDetailsJson().length() > 1) {
                            JSONObject jsonObject = new JSONObject(pictureReferenceInfo.getDetailsJson());
                            if (!jsonObject.has("source")) {
                                width += 50;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // For example, a width of 800, a height of 600, an image of 1600 by 1200 and unit
                // "m" give loadFloorPlan(<data>, {width: 800, height: 600, imageWidth:1600 ,
                // imageHeight:1200}, 'm'). Missing dimensions are written as null.
                runJavascript("javascript:loadFloorPlan(" + data + ", {width: " + width + ", height: " + height + ", imageWidth:" + (dims != null ? dims[0] : null) + " , imageHeight:" + (dims != null ? dims[1] : null) + "}, '" + unitKey + "');");
            }

            runJavascript("javascript:configure({unit: '" + unitKey + "', ldmLabel: '" + ldmLabel + "', ldmImage: 'tlm-device-keyboard-telsatix@3x.png'});");

            String currentLang = Locale.getDefault().getLanguage();

            if ("nb".equalsIgnoreCase(currentLang) || "nn".equalsIgnoreCase(currentLang)/*Norway*/) {


            } else {

            }
            // Here the raw locale language is sent, so "nb" and "nn" reach the page unchanged,
            // while onProgressChanged maps them to "no".
            runJavascript("javascript:setLanguage('" + Locale.getDefault().getLanguage() + "');");

            // Check the BLE connection status and send event to floor plan editor.
            if (isBleConnected()) {
                runJavascript(String.format("javascript:blePairingSuccessful('%s', %s, '%s', '%s')",
                        AppState.selectedMac, false, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));

                connectedToDevice = true;
            } else {
                connectedToDevice = false;
                runJavascript(String.format("javascript:blePairingFailed('%s', '%s', '%s')",
                        AppState.selectedMac, ldmLabel, "tlm-device-keyboard-telsatix@3x.png"));
            }
        }

        /**
         * Only the first time the page reports 100% progress does it run its setup: language,
         * configuration, queued URLs, showing the WebView and hiding the loading state. needsSave
         * stays true afterwards, so later loads skip all of it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100 && !needsSave) {
                needsSave = true;

                String lang = Locale.getDefault().getLanguage();

                // For example, a device language of "nn" is sent as setLanguage('no').
                if ("nb".equalsIgnoreCase(lang) || "nn".equalsIgnoreCase(lang)) {
                    lang = "no";
                }

                runJavascript("javascript:setLanguage('" + lang + "');");
                runJavascript("javascript:configure({unit: '" + unitSettings.getUnitKey() + "', ldmLabel: '" + ldmLabel + "', ldmImage: 'tlm-device-keyboard-telsatix@3x.png'});");

                for (String url : pendingUrls) {
                    webView.loadUrl(url);
                }

                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }

                hideLoading();
            }
        }

        /**
         * Returning true tells the WebView the prompt is handled here, so no native prompt dialog
         * is shown.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return true;
        }
    }

    /**
     * Saves in the background. The first parameter is JSON with "data", "width" and "height"; the
     * second is base64 image data for saveBitmapFiles. It returns the store result, or -1 on any
     * failure.
     */
    public class SaveTask extends AsyncTask<String, Object, Long> {
        @Override
        public Long doInBackground(String... params) {
            try {
                String jsonData = params[0];
                try {
                    JSONObject json = new JSONObject(jsonData);
                    String callbackId = params[1];
                    String data = json.getString("data");
                    String width = json.getString("width");
                    String height = json.getString("height");
                    String name;

                    // An existing image name is reused so the stored files are overwritten;
                    // otherwise a fresh name is created.
                    if (pictureReference != null && pictureReference.getImageName() != null) {
                        name = pictureReference.getImageName();
                    } else {
                        name = BleUtil.createImageFileName();
                    }

                    // Image files are written only when the store call succeeded. A positive
                    // result is a new id from an insert, while 0 means an update of an existing
                    // row.
                    long res = savePictureReference(data, width, height, name);
                    if (res >= 0) {
                        // The first 22 characters of the image string are skipped before base64
                        // decoding.
                        saveBitmapFiles(callbackId, 22, name);
                        if (res > 0) {
                            Logger.info("BleCreatePRActivity", "Return from save pic ref " + res);
                            pictureReference.setId((int)res);
                        }
                    }

                    return res;
                } catch (JSONException e) {
                    Logger.error("BleCreatePRActivity", "Exception ", e);
                } finally {
                    // Releases the permit taken in JsBridge.save on success and on a JSON error
                    // alike. Other exceptions then reach the outer catch, which returns -1.
                    saveLock.release();
                }
            } catch (Exception e) {
                Logger.error("BleCreatePRActivity", "Exception ", e);
            }
            return Long.valueOf(-1);
        }

        @Override
        public void onPreExecute() {
            setLoading(false);
        }

        @Override
        public void onPostExecute(Long result) {
            // Cleared before the paused check, so a new save is possible even when the result
            // arrives while paused. In that case the toast and the exit handling are skipped.
            saveTask = null;
            if (webView == null || paused) {
                return;
            }
            hideLoading();

            if (result >= 0) {
                Toast.makeText(getApplicationContext(), R.string.txt_successfully_saved, Toast.LENGTH_SHORT).show();
                // Storing a new id in the reference and in the intent's "cf_id" makes the next
                // save update this row instead of inserting another.
                if (result > 0) {
                    pictureReference.setId(result.intValue());
                    getIntent().putExtra("cf_id", result.intValue());
                }
            }

            if (result == -1) {
                showErrorMessage(getString(R.string.txt_unable_SAVE_CHANGES));
            }

            if (finishAfterSave) {
                if (newPhoto) {
                    openDetailActivity();
                } else {
                    finish();
                }
            }
        }

    }

    public class JsBridge {
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
        }

        @JavascriptInterface
        public void showError(String message) {
            showErrorMessage(message);
        }

        /**
         * Always sets finishAfterSave. A null argument or "true" (in any letter case) runs
         * ExitRunnable on the UI thread; any other string leaves at once, through the detail
         * screen for a new photo or through finish().
         */
        @JavascriptInterface
        public void exit(String toast) {
            finishAfterSave = true;

            if (toast == null || Boolean.parseBoolean(toast)) {
                runOnUiThread(new ExitRunnable(this));
            } else {
                if (newPhoto) {
                    openDetailActivity();
                } else {
                    finish();
                }
            }
        }

        /**
         * Logs the takeover-on event to both analytics helpers, then schedules the delayed action
         * one second later.
         */
        @JavascriptInterface
        public void bleConnect(String json) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("screen", "Photo Markup Takeover");
            eventParams.put("category", "photo markup");
            BleUtil.logFlurryEvent("LDMphotomarkup_takeoveron", eventParams);
            AndroidLog.d("BleCreatePRActivity", "bleConnect " + json);
            Bundle params1 = new Bundle();
            params1.putString("screen", "Photo Markup Takeover");
            params1.putString("category", "photo markup");
            analyticsTracker.logEvent(
                    "LDMphotomarkup_takeoveron", params1);
            scheduleDelayedAction();
        }

        /**
         * Logs the takeover-off event, then disconnects, which reports the pairing result back to
         * the page.
         */
        @JavascriptInterface
        public void bleDisconnect(String json) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("screen", "Photo Markup Takeover");
            eventParams.put("category", "photo markup");
            BleUtil.logFlurryEvent("LDMphotomarkup_takeoveroff", eventParams);
            Bundle params1 = new Bundle();
            params1.putString("screen", "Photo Markup Takeover");
            params1.putString("category", "photo markup");
            analyticsTracker.logEvent(
                    "LDMphotomarkup_takeoveroff", params1);
            AndroidLog.d("BleCreatePRActivity", "bleDisconnect " + json);

            disconnectBle();
        }

        @JavascriptInterface
        public void selectImage() {
            runOnUiThread(new SelectImageRunnable(this));
        }

        @JavascriptInterface
        public void savePrompt() {
            runOnUiThread(new SavePromptRunnable(this));
        }

        /**
         * With no unsaved changes it leaves straight away. Otherwise it marks that leaving should
         * follow a save and shows the error dialog.
         */
        @JavascriptInterface
        public void checkNeedsSave(boolean needsSave) {
            if (!needsSave) {
                if (newPhoto) {
                    openDetailActivity();
                } else {
                    finish();
                }
                return;
            }
            finishAfterSave = true;
            showErrorDialog();
        }

        /**
         * Only one save runs at a time, guarded by the saveTask check. The permit is taken on this
         * bridge thread before the task starts and released inside the task, which lets finish()
         * wait for it.
         */
        @JavascriptInterface
        public void save(String data, String callback) {
            if (saveTask != null) {
                return;
            }
            saveTask = new SaveTask();
            saveLock.acquireUninterruptibly();
            saveTask.execute(data, callback);

            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("screen", "Photo Markup Takeover");
            eventParams.put("category", "photo markup");
            BleUtil.logFlurryEvent("LDMphotomarkup_takeoversaveobject", eventParams);
            Bundle params1 = new Bundle();
            params1.putString("screen", "Photo Markup Takeover");
            params1.putString("category", "photo markup");
            analyticsTracker.logEvent(
                    "LDMphotomarkup_takeoversaveobject", params1);
        }

        @JavascriptInterface
        public void lockOrientationLandscape() {
            runOnUiThread(new LandscapeLockRunnable(this));
        }

        @JavascriptInterface
        public void lockOrientationPortrait() {
            runOnUiThread(new PortraitLockRunnable(this));
        }

        @JavascriptInterface
        public void restoreOrientation() {
            runOnUiThread(new RestoreOrientationRunnable(this));
        }

        /**
         * Acts only while onSaveInstanceState is waiting for data. It copies the page's "data"
         * value into the held bundle under "SAVED_JSON". The finally block always clears saving
         * and wakes the waiters, even when the JSON fails to parse, so no thread waits forever.
         */
        @JavascriptInterface
        public void save(String data) {
            if (saving) {
                Bundle bundle = savedState;
                savedState = null;
                try {
                    JSONObject savedJson = new JSONObject(data);
                    bundle.putString("SAVED_JSON", savedJson.get("data").toString());
                } catch (JSONException e) {
                    Log.e("BleCreatePRActivity", "Failed to save JSON for resuming activity", e);
                } finally {
                    synchronized (CreatePhotoMarkupActivity.stateLock) {
                        saving = false;
                        CreatePhotoMarkupActivity.stateLock.notifyAll();
                    }
                }
            }
        }

        public final void refreshWebViewLayer() {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Scales the picked image to the screen size off the UI thread, keeps the result in the static
     * backgroundImageFile, and sends its path to the page when done.
     */
    public class ImageImportTask extends AsyncTask {

        public final String filePath;
        public final String source;
        public final int orientation;
        public final int width;
        public final int height;

        public ImageImportTask(String imageFilePath, String imageSource,
                               int imageOrientation, int screenWidth, int screenHeight) {
            super();

            filePath = imageFilePath;
            source = imageSource;
            orientation = imageOrientation;
            width = screenWidth;
            height = screenHeight;
        }

        @Override
        public Object doInBackground(Object[] params) {
            try {
                // Recomputes sourceType from the source string, ignoring letter case.
                if ("CAMERA".equalsIgnoreCase(source)) {
                    sourceType = 0;
                } else {
                    sourceType = 1;
                }

                if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {

                    // A random UUID name gives each import its own file; both orientation branches
                    // make the same call.
                    backgroundImageFile = BleUtil.scaleImageToFile(filePath, UUID.randomUUID().toString(), width, height, "CAMERA".equals(source));
                } else {
                    backgroundImageFile = BleUtil.scaleImageToFile(filePath, UUID.randomUUID().toString(), width, height, "CAMERA".equals(source));
                }
            } catch (Exception e) {
                Logger.error("BleCreatePRActivity", "exception ", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared first so that a later loadImageFromIntent can start a new import.
            imageTask = null;

            // The page is told about the image only when scaling produced a file.
            if (backgroundImageFile != null) {
                try {
                    sendBackgroundImage(backgroundImageFile.getPath(), false);
                } catch (Exception e) {
                }
            }
        }
    }

    // Writes the drawings merged over the background as "<name>_original" and a 256px high preview as "<name>".
    public final void saveBitmapFiles(String base64Drawables, int offset, String name) {
        // Without image data no files are written, but the save still counts as successful.
        if (base64Drawables == null) {
            return;
        }
        try {
            // Files go to the app's internal files directory; createNewFile does nothing when the
            // file exists, and the stream below overwrites it.
            File originalFile = new File(getFilesDir().toString() + File.separator + name + "_original");
            originalFile.createNewFile();
            Bitmap fullImage;
            // Decodes the base64 text after the first offset characters; for example, offset 22 on
            // a 1022-character string decodes the last 1000.
            byte[] high_byte_image = Base64.decode(base64Drawables.getBytes(), offset,
                    base64Drawables.length() - offset, Base64.DEFAULT);

            BitmapFactory.Options originalOpts = new BitmapFactory.Options();
            originalOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            originalOpts.inMutable = true;
            Bitmap drawings = BitmapFactory.decodeByteArray(
                    high_byte_image, 0, high_byte_image.length, originalOpts);
            // The size of the decoded drawing layer sets the size of the output image.
            int width = originalOpts.outWidth;
            int height = originalOpts.outHeight;
            // RGB_565 has no alpha channel, so areas the background does not cover stay black and
            // transparent drawing pixels show what lies beneath.
            fullImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas combinedImage = new Canvas(fullImage);
            Bitmap bg = backgroundImageFile != null ?
                    BleUtil.decodeSampledBitmap(backgroundImageFile, width, height) : null;

            if (bg != null) {
                float imageAspectRatio = (float) bg.getWidth() / bg.getHeight();
                float screenAspectRatio = (float) width / height;
                float scaledWidth;
                float scaledHeight;

                // Fits the background inside the canvas and centres it. For example, a 1000x500
                // canvas (ratio 2.0) with an 800x600 image (ratio 1.33) is height-bound: 500 high
                // by 666.67 wide, so left is 166 and the destination is (166, 0, 832, 500).
                if (imageAspectRatio > screenAspectRatio) {
                    scaledWidth = width;
                    scaledHeight = width / imageAspectRatio;
                } else {
                    scaledHeight = height;
                    scaledWidth = height * imageAspectRatio;
                }
                int left = (int) ((width - scaledWidth) / 2);
                int top = (int) ((height - scaledHeight) / 2);
                Rect dest = new Rect(left, top, left + (int) scaledWidth, top + (int) scaledHeight);
                combinedImage.drawBitmap(bg, null, dest, null);
                bg.recycle();
            }
            // With no anti-aliasing or filtering, the drawings are copied pixel for pixel at the
            // top-left corner.
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            combinedImage.drawBitmap(drawings, 0, 0, paint);
            drawings.recycle();

            try (FileOutputStream rawFOS = new FileOutputStream(originalFile);
                 BufferedOutputStream medium = new BufferedOutputStream(rawFOS)) {
                // The merged image is saved as a JPEG at quality 85 under the "_original" name.
                fullImage.compress(Bitmap.CompressFormat.JPEG, 85, medium);
                medium.flush();
                rawFOS.flush();
                File lowFile = new File(getFilesDir().toString() + File.separator + name);
                lowFile.createNewFile();
                try (BufferedOutputStream low = new BufferedOutputStream(new FileOutputStream(lowFile))) {
                    // The preview is 256 pixels high with its width scaled to the same aspect
                    // ratio; for example, 1000x500 becomes 512x256.
                    Bitmap scaledImage = Bitmap.createScaledBitmap(fullImage, (int) (fullImage.getWidth() / (double) fullImage.getHeight() * 256), 256, true);
                    scaledImage.compress(Bitmap.CompressFormat.JPEG, 85, low);
                    scaledImage.recycle();
                    low.flush();

                }

                fullImage.recycle();
            }
        } catch (Exception e) {
            Log.e("BleCreatePRActivity", "Exception", e);
            // Any failure is rethrown as IllegalStateException, which SaveTask's outer catch turns
            // into a result of -1.
            throw new IllegalStateException(e);
        }
    }
}
