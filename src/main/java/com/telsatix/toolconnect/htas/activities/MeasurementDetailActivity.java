/*
 * Runs the screen for one measurement group, showing its optional photo, its list of measurements
 * and a slide-up keypad that takes values typed by hand or pushed from a connected Bluetooth LE
 * device through handleBleCharacteristic. Group and measurement changes go out through
 * messageSender.send with a numeric code, and handleMessage reacts under the same codes, usually
 * by updating project and reloading through requestMeasureDetails (21), whose reply asks for the
 * list with requestMeasureDetailsById (27). A group whose id is null or empty keeps new entries in
 * pendingMeasurements; saveMeasurementUnit then sends code 3, and the code-3 reply stores the new
 * id and flushes the queue with code 31. finishAfterAction, set on back navigation, decides
 * whether a successful save closes the screen or reloads it. Bluetooth state arrives through two
 * broadcast receivers and deviceUpdateListener, which are registered in onCreate and onStart and
 * removed in onStop and onDestroy.
 */
package com.telsatix.toolconnect.htas.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;
import com.telsatix.toolconnect.htas.models.ProjectInfo;
import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.AdditionalOptionsCallback;
import unnamed.AdditionalOptionsDialog;
import unnamed.AnalyticsTracker;
import unnamed.AnimationEndCallback;
import unnamed.AppInitializer;
import unnamed.AppLog;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.BleAccessIssueCallback;
import unnamed.BlePermissionCallback;
import unnamed.BleServiceConnector;
import unnamed.BleReconnectCallback;
import unnamed.BluetoothEnableDialog;
import unnamed.BottomSheetCancelClick;
import unnamed.BroadcastManager;
import unnamed.ConfirmDeleteDialog;
import unnamed.ConnectionReceiver;
import unnamed.DelayedRefreshTask;
import unnamed.DeleteConfirmCallback;
import unnamed.DeleteFileCallback;
import unnamed.DeleteMeasureAltCallback;
import unnamed.DeleteMeasureCallback;
import unnamed.DeleteProjectCallback;
import unnamed.DetailClickListener;
import unnamed.DeviceRepository;
import unnamed.DeviceUpdateCallback;
import unnamed.FabClickListener;
import unnamed.GroupNameCallback;
import unnamed.HtasUtils;
import unnamed.IconOptionsAdapter;
import unnamed.ImageLoader;
import unnamed.ImageSourceCallback;
import unnamed.ImageUpdateRunnable;
import unnamed.InitialRefreshRunnable;
import unnamed.LocationPermissionDialog;
import unnamed.LocationRetryRunnable;
import unnamed.LocationSettingsCallback;
import unnamed.MeasureAdapter;
import unnamed.MeasureOptionsCallback;
import unnamed.MeasurementDetailListener;
import unnamed.MeasurementDownloadTask;
import unnamed.MessageDialog;
import unnamed.MessageDialogCallback;
import unnamed.NameDialog;
import unnamed.OperationReceiver;
import unnamed.OptionItem;
import unnamed.OptionsDialog;
import unnamed.PhotoOptionsCallback;
import unnamed.PhotoOptionsDialog;
import unnamed.ReconnectRunnable;
import unnamed.RenameFileCallback;
import unnamed.RenameMeasureCallback;
import unnamed.ScanRetryRunnable;
import unnamed.ScanTimeoutRunnable;
import unnamed.ShareDialog;
import unnamed.ShareDialogCallback;
import unnamed.SubmitCallback;
import unnamed.TextOptionsAdapter;
import unnamed.ToolDevice;
import unnamed.UnsavedChangesCallback;

/**
 * Acts as the click listener for the action bar's back and options buttons and for the photo
 * container, all dispatched by view id in onClick; the two dialog listener methods at the end have
 * empty bodies.
 */
public class MeasurementDetailActivity extends BaseActivity implements
        View.OnClickListener,
        BluetoothEnableDialog.Listener, LocationPermissionDialog.Listener {

    /**
     * Fragment tags let isDialogShown find a dialog that is already open, so a second tap does not
     * stack a duplicate with the same tag.
     */
    public static String renameMeasureDialogTag = "RENAME_MEASURE_DIALOG";
    public static String saveDialogTag = "SAVE_DIALOG";

    /**
     * The injected fields stay null until the component injects this activity in onCreate, which
     * is why loadBleDevice and initBleService are called only after that step.
     */
    @Inject
    public AppSettings dataManager;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;

    @Inject
    public AnalyticsTracker analytics;

    /**
     * onActivityResult compares against the literals 101 and 102, which equal these two values.
     */
    public final int deleteMeasureRequest = 101;
    public final int deletePhotoRequest = 102;

    public RecyclerView recyclerView;
    public ActionBar actionBar;
    public TextView titleTextView;

    public View scanButtonView;

    /**
     * Receives the whole project through setProject on every refreshScreen call rather than
     * individual item updates.
     */
    public MeasureAdapter adapter;
    public FloatingActionButton fab;
    /**
     * Stays null until the first showMeasurementKeyboard call inflates it from a ViewStubCompat;
     * collapseKeyPad, expandKeyPad, setupBottomSheet and handleBleCharacteristic each check for
     * null before using it.
     */
    public MeasurementKeyboardView keyboardView = null;
    /**
     * Comes from the "object" intent extra or from saved state; an id that is null or empty means
     * the group has not been stored yet, and every method that sends it parses the id with
     * Integer.parseInt, so a stored id must be a decimal integer string.
     */
    public AllProjectModel project;
    /**
     * Measurements captured while the group has no id; they are sent together by saveMeasurements
     * once the id is known, cleared by the code-29 and positive code-31 replies, and saved and
     * restored with the project across recreation.
     */
    public ArrayList<MeasurementDetail> pendingMeasurements = new ArrayList<>();

    /**
     * Built once in onCreate as the RENAME, SHARE and DELETE entries that optionsAdapter shows in
     * showAdditionalOptions.
     */
    public ArrayList<OptionItem> optionItems;
    public IconOptionsAdapter optionsAdapter;
    /**
     * optionsDialogTag is shared by showAdditionalOptions and showMeasurementOptions, so opening
     * either one dismisses whichever of them is showing.
     */
    public String optionsDialogTag = "OPTIONS_DIALOG";
    public String optionsAttachDialogTag = "OPTIONS_ATTACH_DIALOG";
    public String cntrOptionsDialogTag = "CNTR_OPTIONS_DIALOG";
    public String deleteFileDialogTag = "DELETE_FILE_DIALOG";
    public String deleteMeasureDialogTag = "DELETE_MEASURE_DIALOG";
    public String renameFileDialogTag = "RENAME_FILE_DIALOG";
    /**
     * Set by openCamera to the FileProvider URI handed to the camera app, then queried again when
     * request 1 returns.
     */
    public Uri photoUri;
    public String renameText;
    public EditText renameInput;
    public TextView bottomSheetTextView;
    public ImageView markupImage;
    public ImageView emptyImage;
    public Button bottomSheetCancelButton;
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageLoader imageLoader;
    /**
     * Stamped with the current time in onCreate and whenever handleMessage accepts a non-null
     * reply for codes 2, 3, 11, 15, 21 and 28.
     */
    public long lastActionTime = 0L;
    /**
     * When true, the code 4 and 31 replies and the no-pending branch of code 3 call finish()
     * instead of reloading; onBackPressed and the back button set it before showing their dialogs.
     */
    public boolean finishAfterAction = false;
    /**
     * Looked up by loadBleDevice from AppState.selectedMac; it stays null without a selected
     * address, and startBleScan and handleBleCharacteristic depend on it.
     */
    public ToolDevice batteryDevice;
    public IconOptionsAdapter photoOptionsAdapter;
    /**
     * Rebuilt on each showPhotoOptionsMenu call, so accessPhotoOptionItems always returns the list
     * behind the most recent photo menu.
     */
    public ArrayList<OptionItem> photoOptionItems;
    public LinearLayout bottomLayout;
    public FrameLayout overlayFrame;
    /**
     * keyPadExpanded drives the toggle in showMeasurementKeyboard, while bleConnecting is
     * recomputed in each onResume and makes the keypad open highlighted as active.
     */
    public boolean keyPadExpanded = false;
    public boolean bleConnecting = false;
    public boolean paused = false;
    public View bottomSheetView = null;
    /**
     * onResume acts on this flag once and clears it, either showing a toast when Bluetooth access
     * is restricted or starting a scan.
     */
    public boolean needsBleAccessDialog = false;
    /**
     * Holds the raw, unformatted project name, refreshed from each code-21 reply; the title view
     * shows a formatted copy instead.
     */
    public String measureName = "";
    /**
     * The file of the export running, set by ShareDialogCallback; request 201 copies it out.
     */
    public File downloadFile;

    /**
     * Each listener and receiver is built around this activity; deviceUpdateListener is attached
     * to serviceConnector in onStart and detached in onStop and onDestroy.
     */
    public DeviceUpdateListener deviceUpdateListener = new DeviceUpdateCallback(this);

    public MeasurementKeyboardView.Listener submitListener = new SubmitCallback(this);

    public MeasureAdapter.Listener adapterListener = new DetailClickListener(this);

    /**
     * Registered through BroadcastManager for the BLE connection open and close actions, and
     * unregistered through the same manager in onDestroy.
     */
    public final BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);

    /**
     * Registered with the activity's own registerReceiver as not exported for the operation and
     * data actions, and unregistered with unregisterReceiver in onDestroy.
     */
    public final BroadcastReceiver operationReceiver = new OperationReceiver(this);

    /**
     * The static access methods from here on each take the activity as first argument and forward
     * to a single field or method of it, giving outside classes one fixed entry point per member.
     */
    public static void accessShowMeasurementKeyboard(MeasurementDetailActivity activity, MeasurementDetail detail) {
        activity.showMeasurementKeyboard(detail);
    }

    public static void accessRequestMeasureDetails(MeasurementDetailActivity activity) {
        activity.requestMeasureDetails();
    }

    public static void accessShowUnsavedChangesDialog(MeasurementDetailActivity activity) {
        activity.showUnsavedChangesDialog();
    }

    public static void accessCollapseKeyPad(MeasurementDetailActivity activity) {
        activity.collapseKeyPad();
    }

    public static String accessRenameText(MeasurementDetailActivity activity) {
        return activity.renameText;
    }

    public static String accessMeasureName(MeasurementDetailActivity activity) {
        return activity.measureName;
    }

    public static ArrayList accessOptionItems(MeasurementDetailActivity activity) {
        return activity.optionItems;
    }

    public static boolean accessHasWriteStoragePermission(MeasurementDetailActivity activity) {
        return activity.hasWriteStoragePermission();
    }

    public static void accessShowShareDialog(MeasurementDetailActivity activity) {
        activity.showShareDialog();
    }

    public static ArrayList accessPhotoOptionItems(MeasurementDetailActivity activity) {
        return activity.photoOptionItems;
    }

    public static void accessShowImageSourceDialog(MeasurementDetailActivity activity) {
        activity.showImageSourceDialog();
    }

    public static void accessCollapseBottomSheet(MeasurementDetailActivity activity) {
        activity.collapseBottomSheet();
    }

    public static void accessShowDeleteFileDialog(MeasurementDetailActivity activity) {
        activity.showDeleteFileDialog();
    }

    public static void accessOpenCamera(MeasurementDetailActivity activity) {
        activity.openCamera();
    }

    public static FloatingActionButton accessFab(MeasurementDetailActivity activity) {
        return activity.fab;
    }

    public static EditText accessRenameInput(MeasurementDetailActivity activity) {
        return activity.renameInput;
    }

    public static BottomSheetBehavior accessBottomSheetBehavior(MeasurementDetailActivity activity) {
        return activity.bottomSheetBehavior;
    }

    public static TextView accessBottomSheetTextView(MeasurementDetailActivity activity) {
        return activity.bottomSheetTextView;
    }

    public static void accessShowBleReconnectDialog(MeasurementDetailActivity activity) {
        activity.showBleReconnectDialog();
    }

    public static AllProjectModel accessProject(MeasurementDetailActivity activity) {
        return activity.project;
    }

    public static void accessStartBleScan(MeasurementDetailActivity activity) {
        activity.startBleScan();
    }

    public static MeasurementKeyboardView accessKeyboardView(MeasurementDetailActivity activity) {
        return activity.keyboardView;
    }

    public static void accessScheduleDelayedRefresh(MeasurementDetailActivity activity) {
        activity.scheduleDelayedRefresh();
    }

    public static void accessSaveMeasurementInfo(MeasurementDetailActivity activity) {
        activity.saveMeasurementInfo();
    }

    public static boolean accessFinishAfterAction(MeasurementDetailActivity activity) {
        return activity.finishAfterAction;
    }

    public static ArrayList accessPendingMeasurements(MeasurementDetailActivity activity) {
        return activity.pendingMeasurements;
    }

    public static ToolDevice accessBatteryDevice(MeasurementDetailActivity activity) {
        return activity.batteryDevice;
    }

    public static void accessShowRenameMeasureDialog(MeasurementDetailActivity activity, MeasurementDetail detail) {
        activity.showRenameMeasureDialog(detail);
    }

    public static void accessShowMeasurementOptions(MeasurementDetailActivity activity, MeasurementDetail detail) {
        activity.showMeasurementOptions(detail);
    }

    public static boolean accessRemoveMeasurement(MeasurementDetailActivity activity, MeasurementDetail detail) {
        return activity.removeMeasurement(detail);
    }

    /**
     * The setter-style forwarders assign the field and return the same value, so a caller can use
     * the assignment as an expression.
     */
    public static ToolDevice accessSetBatteryDevice(MeasurementDetailActivity activity, ToolDevice device) {
        activity.batteryDevice = device;
        return device;
    }

    public static String accessSetRenameText(MeasurementDetailActivity activity, String text) {
        activity.renameText = text;
        return text;
    }

    public static EditText accessSetRenameInput(MeasurementDetailActivity activity, EditText input) {
        activity.renameInput = input;
        return input;
    }

    public static File getDownloadFile(MeasurementDetailActivity activity) {
        return activity.downloadFile;
    }

    public static void accessShowMessageDialog(MeasurementDetailActivity activity, String message, boolean cancelable) {
        activity.showMessageDialog(message, cancelable);
    }

    /**
     * Requires a non-empty group id: with project.id "42", every pending entry gets group id 42
     * before the whole list goes out under code 31, whose reply clears the list when it is true.
     * Without a project, id or pending entries nothing is sent.
     */
    public final void saveMeasurements() {
        if (project == null) {
            return;
        }
        if (project.id == null || project.id.isEmpty()) {
            return;
        }
        if (pendingMeasurements.isEmpty()) {
            return;
        }
        for (MeasurementDetail curr : pendingMeasurements) {
            // The group id is written into each queued entry because these entries were created
            // while the group had no id to attach.
            curr.setGroupId(Integer.parseInt(project.id));
        }
        messageSender.send(31, pendingMeasurements);
    }

    /**
     * The overlay is shown and hidden together with the keypad, in expandKeyPad and
     * collapseKeyPad.
     */
    public final void showOverlay() {
        overlayFrame.setBackgroundColor(Color.GRAY);
        overlayFrame.setVisibility(View.VISIBLE);
    }

    public final void hideOverlay() {
        overlayFrame.setBackgroundColor(Color.TRANSPARENT);
        overlayFrame.setVisibility(View.GONE);
    }

    /**
     * Resets the toggle flag and turns the fab back first, even when the keyboard is already gone,
     * so keyPadExpanded and the fab angle stay in step with each other.
     */
    public final void collapseKeyPad() {
        keyPadExpanded = false;
        animateFabRotation(false);
        if (keyboardView != null && keyboardView.getVisibility() != View.GONE) {
            hideOverlay();
            // Only a keyboard that is not GONE gets the slide-down animation, whose end is handed
            // to AnimationEndCallback; the close event is then logged to both HtasUtils.logEvent
            // and the analytics tracker with the same name and bundle values.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_down);
            animation.setAnimationListener(new AnimationEndCallback(this));
            keyboardView.startAnimation(animation);
            Map<String, String> bundle = new HashMap<>();
            bundle.put("screen", "Capture Measurement");
            bundle.put("category", "measurement");
            HtasUtils.logEvent("LDMcapturemeasurement_rulerclose", bundle);
            Bundle trackBundle = new Bundle();
            trackBundle.putString("screen", "Capture Measurement");
            trackBundle.putString("category", "measurement");
            analytics.logEvent("LDMcapturemeasurement_rulerclose", trackBundle);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "collapseKeyPad measurementKeyboard is gone");
        }
    }

    /**
     * Sends a code-4 update for the stored group with a null image name after deleting the local
     * image files, so the photo is removed both on disk and from the group record. Expects project
     * to be non-null and returns early for a null or empty id.
     */
    public final void saveMeasurementInfo() {
        if (project.id == null) {
            return;
        }
        if (project.id.isEmpty()) {
            return;
        }
        MeasurementInfo minfo = new MeasurementInfo();
        minfo.setId(Integer.parseInt(project.id));
        minfo.setGroupKey(project.groupKey);
        // The files are deleted before the update is sent, so they are gone even if the later
        // reply is null.
        deleteImageFile(project.imageName);
        minfo.setImageName(null);
        messageSender.send(4, minfo);
    }

    /**
     * Leaves batteryDevice unchanged when there is no selected address or no repository, so a
     * device from an earlier call is kept.
     */
    public final void loadBleDevice() {
        if (AppState.selectedMac != null) {
            if (deviceRepository != null) {
                batteryDevice = deviceRepository.getDevice(AppState.selectedMac);
            }
        }
    }

    /**
     * Sent at the end of each successful code-21 reply, after the title has been set.
     */
    public final void requestSync() {
        messageSender.send(14, null);
    }

    /**
     * Returns true only when the camera permission is already granted; otherwise it either shows
     * the rationale dialog or requests the permission directly, both with code 100, and
     * onRequestPermissionsResult calls openCamera again once the grant arrives.
     */
    public final boolean checkCameraPermission() {
        boolean permissionCheck;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionCheck = true;
        } else {
            permissionCheck = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                PhotoMarkupUpldActivity.PermissionDialog.newInstance(2131820875, new String[]{Manifest.permission.CAMERA}, 100, 2131820876)
                        .show(getSupportFragmentManager(), "fragment_dialog");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        }
        return permissionCheck;
    }

    /**
     * State 4 is BottomSheetBehavior.STATE_COLLAPSED; after collapsing, the sheet view, cancel
     * button and message text are also set to GONE, and any exception from either step is
     * swallowed so the method can run during setup or teardown.
     */
    public final void collapseBottomSheet() {
        if (bottomSheetBehavior != null) {
            try {
                AppLog.d("BleMeasurementDetailActivity", "Ble bottomsheet collapsing");
                bottomSheetBehavior.setState(4);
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
     * Sends the group id as an Integer under code 21 and does nothing for an unsaved group; the
     * code-21 reply refills project and then requests the measurement list with code 27.
     */
    public final void requestMeasureDetails() {
        if (project == null || project.id == null) {
            return;
        }
        if (project.id.isEmpty()) {
            return;
        }
        AppLog.d("BleMeasurementDetailActivity", "Request for get measure for " + project.id);
        messageSender.send(21, new Integer(project.id));
    }

    /**
     * Returns false whenever serviceConnector or the selected address is missing; otherwise it
     * casts the connector to BleServiceConnector and asks it twice, once for the log line and once
     * for the result.
     */
    public boolean isBleConnected() {
        if (serviceConnector != null && AppState.selectedMac != null) {
            AndroidLog.d("BleMeasurementDetailActivity", "BLE STATUS " + ((BleServiceConnector) serviceConnector).isDeviceConnected(AppState.selectedMac));
            return ((BleServiceConnector) serviceConnector).isDeviceConnected(AppState.selectedMac);
        } else {
            AndroidLog.d("BleMeasurementDetailActivity", "Service connector or ldm active ble address is null " + AppState.selectedMac);
        }
        return false;
    }

    /**
     * Returns at once when checkCameraPermission reports no grant; the permission result path
     * calls this method again.
     */
    public final void openCamera() {
        if (!checkCameraPermission()) {
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With a current time of 12345 ms the file is tmp_avatar_12345.jpg inside getFilesDir(),
        // so each capture gets a distinct name.
        String avatarName = "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(getFilesDir(), avatarName);
        // The URI is kept in photoUri because request 1 in onActivityResult queries this same URI
        // to find the captured image.
        photoUri = FileProvider.getUriForFile(MeasurementDetailActivity.this, "com.example.provider", file);
        try {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, 1);
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "default camera open dialog error", e);
        }
    }

    /**
     * Uses 2 both as the permission request code and as the pick request code;
     * onRequestPermissionsResult case 2 calls this method again after a grant, and
     * onActivityResult request 2 copies the picked image.
     */
    public void openGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Shows the markup image when project.imageName is set and the empty placeholder otherwise,
     * then hands the project to the adapter; without a project nothing changes.
     */
    public final void refreshScreen() {
        AppLog.d("BleMeasurementDetailActivity", "refreshScreen");
        if (project == null) {
            return;
        }
        try {
            if (project.imageName != null) {
                String imagePath = getFilesDir().toString() + File.separator + project.imageName;
                emptyImage.setVisibility(View.GONE);
                markupImage.setVisibility(View.VISIBLE);
                AppLog.d("BleMeasurementDetailActivity", "Image attachment " + project.imageName + "," + imagePath);
                imageLoader.displayImage("file://" + imagePath, markupImage, HtasUtils.getDisplayOptions());
            } else {
                markupImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "Error while getting the markup image");
            markupImage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

        if (project.measurements != null && !project.measurements.isEmpty()) {
            AppLog.d("BleMeasurementDetailActivity", "FOUND ITEMS " + project.measurements.size());
        } else {
            AppLog.d("BleMeasurementDetailActivity", "NO ITEMS");
        }
        adapter.setProject(project);

        if ((project.id == null || project.id.isEmpty()) && project.imageName == null) {
            markupImage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the write permission is already granted; otherwise it requests it
     * with code 122, and a grant reopens the share dialog from onRequestPermissionsResult.
     */
    public final boolean hasWriteStoragePermission() {
        boolean permissionCheck = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionCheck = true;
        } else {
            permissionCheck = false;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    122);
        }
        return permissionCheck;
    }

    /**
     * Called from each onResume: binds the sheet views and their behavior, attaches the cancel
     * listener, then collapses and hides the sheet so it starts closed; when the keypad exists and
     * BLE is connecting or connected, the keypad is highlighted as active.
     */
    public void setupBottomSheet() {
        bottomSheetView = findViewById(R.id.bottom_sheet);
        if (bottomSheetView != null) {
            bottomSheetCancelButton = (Button) bottomSheetView.findViewById(R.id.cancel_button);
            bottomSheetTextView = (TextView) bottomSheetView.findViewById(R.id.scanning_message);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

            // The cancel button is made visible here but collapseBottomSheet on the next step
            // hides it again; showBleScanning shows it when a scan starts.
            bottomSheetCancelButton.setOnClickListener(new BottomSheetCancelClick(this));
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
            collapseBottomSheet();
            AppLog.d("BleMeasurementDetailActivity", "Ble Bottomshet setup complete");
        }

        if (keyboardView != null && (bleConnecting || isBleConnected())) {
            collapseBottomSheet();
            keyboardView.highlightActive();
        }
    }

    /**
     * Returns early until fab has been bound in onCreate, and dismisses any dialog left under the
     * same tag before showing a new one with the GALLERY and CAMERA entries.
     */
    public final void showImageSourceDialog() {
        if (fab == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(optionsAttachDialogTag);
        if (fragment != null) {
            try {
                ((OptionsDialog) fragment).dismissSafely();
            } catch (Exception e) {
            }
        }
        ArrayList<OptionItem> fileActionItems = new ArrayList<>();
        fileActionItems.add(new OptionItem("GALLERY", getResources().getString(2131821602), 0, false));
        fileActionItems.add(new OptionItem("CAMERA", getResources().getString(2131821601), 0, false));

        TextOptionsAdapter innerAdapter = new TextOptionsAdapter(fileActionItems);
        OptionsDialog dialog = OptionsDialog.newInstance(getString(2131821074), innerAdapter,
                new ImageSourceCallback(this, fileActionItems), project);
        // The item list is passed to both the adapter and ImageSourceCallback, so the callback can
        // map a chosen position back to its entry.
        innerAdapter.setItems(fileActionItems);
        dialog.show(getSupportFragmentManager(), optionsAttachDialogTag);
    }

    /**
     * Any exception while showing the dialog is swallowed, so a failed show leaves the screen
     * unchanged.
     */
    public final synchronized void showBlePermissionDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        BlePermissionCallback listener = new BlePermissionCallback(this);
        try {
            MessageDialog.newInstance(getString(2131820849), getString(2131820850), listener,
                    getString(2131820867), getString(2131820866))
                    .show(getSupportFragmentManager(), "BlePermissionRequestDialog");
        } catch (Exception ex) {
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Checks the support fragment manager for an existing dialog under the same tag and returns
     * early, so repeated connection-loss triggers show only one reconnect dialog.
     */
    public final synchronized void showBleReconnectDialog() {
        AppLog.d("BleMeasurementDetailActivity", "showBleReconnectDialog");
        if (getFragmentManager() == null) {
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag("BleReconnectDialog") != null) {
            AppLog.d("BleMeasurementDetailActivity", "return showBleReconnectDialog");
            return;
        }
        BleReconnectCallback listener = new BleReconnectCallback(this);
        try {
            MessageDialog.newInstance(getString(2131821071), getString(2131820851), listener,
                    getString(2131820868), getString(2131820864))
                    .show(getSupportFragmentManager(), "BleReconnectDialog");
        } catch (Exception ex) {
        }
    }

    /**
     * Requires bottomSheetBehavior, which exists only after setupBottomSheet has found the sheet
     * view; it sets the scanning text, shows the cancel button and expands the sheet.
     */
    public final void showBleScanning() {
        if (bottomSheetBehavior == null) {
            return;
        }
        if (bottomSheetTextView != null) {
            bottomSheetTextView.setVisibility(View.VISIBLE);
            AppLog.d("BleMeasurementDetailActivity", "Ble scanning for LDM");
            bottomSheetTextView.setText(getString(2131820862));
        } else {
            AppLog.d("BleMeasurementDetailActivity", "bottomSheetTextView null");
        }
        if (bottomSheetCancelButton != null) {
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "bottomSheetCancelButton null");
        }
        if (bottomSheetBehavior != null && bottomSheetView != null) {
            AppLog.d("BleMeasurementDetailActivity", "Ble bottomsheet expanding");
            bottomSheetView.setVisibility(View.VISIBLE);
            // State 3 is BottomSheetBehavior.STATE_EXPANDED.
            bottomSheetBehavior.setState(3);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "bottomSheetBehavior null");
        }
    }

    /**
     * Receives results keyed by msg.what, mostly matching the codes this activity sends;
     * cancelPendingTimeouts runs first for every message, known or not, and the method returns
     * false in every path.
     */
    @Override
    public boolean handleMessage(Message msg) {
        cancelPendingTimeouts();
        String title = "";
        switch (msg.what) {
            // Code 2 is the reply to removing the last measurement of a stored group; a non-null
            // reply shows the toast and closes the screen.
            case 2: {
                if (msg.obj != null) {
                    lastActionTime = new Date().getTime();
                    Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;

            // Reply to creating a group: the Integer becomes project.id as a string, then queued
            // measurements are flushed through saveMeasurements, or, with none queued, the screen
            // either reloads or closes according to finishAfterAction.
            case 3: {
                if (msg.obj != null && project != null) {
                    lastActionTime = new Date().getTime();
                    Integer gid = (Integer) msg.obj;
                    project.id = "" + Integer.toString(gid.intValue());
                    if (!pendingMeasurements.isEmpty()) {
                        saveMeasurements();
                    } else {
                        Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_LONG).show();
                        if (!finishAfterAction) {
                            requestMeasureDetails();
                        } else {
                            finish();
                        }
                    }
                } else if (!AppInitializer.instance.isBusy()) {
                    Toast.makeText(getApplicationContext(), 2131821678, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // Reply to a group update: records AppState.lastSaveTime and then closes or reloads
            // according to finishAfterAction.
            case 4: {
                if (msg.obj != null) {
                    AppState.lastSaveTime = new Date().getTime();
                    Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                    if (finishAfterAction) {
                        finish();
                    } else {
                        requestMeasureDetails();
                    }
                }
            }
            break;

            case 11: {
                if (msg.obj != null) {
                    lastActionTime = new Date().getTime();
                    String result = (String) msg.obj;
                }
            }
            break;

            // refreshScreen runs even when the reply is null, so the screen is redrawn after every
            // code-15 message.
            case 15: {
                if (msg.obj != null) {
                    lastActionTime = new Date().getTime();
                    ProjectInfo data = (ProjectInfo) msg.obj;
                    if (project != null) {
                        project.groupName = data.getGroupName();
                    }
                }
                refreshScreen();
            }
            break;

            // Copies the group fields from the MeasurementInfo reply into project, redraws, asks
            // for the measurement list with code 27 and finally requests a sync.
            case 21: {
                if (msg.obj == null) {
                    AppLog.e("BleMeasurementDetailActivity", "Got measure null object ");
                } else {
                    lastActionTime = new Date().getTime();
                    MeasurementInfo data = (MeasurementInfo) msg.obj;
                    if (project != null) {
                        project.id = "" + data.getId();
                        project.name = data.getName();
                        project.units = data.getUnits();
                        project.value = data.getValue();
                        project.details = data.getDetails();
                        project.groupKey = data.getGroupKey();
                        project.imageName = data.getImageName();
                        // For a null or empty key, setRequestGroup clears groupKey and groupName
                        // and already sends one code-27 request; the next line puts groupKey back
                        // to the reply's value, so an empty key stays empty rather than null,
                        // while groupName stays cleared.
                        setRequestGroup(project.groupKey);
                        project.groupKey = data.getGroupKey();
                        if (project.measurements == null) {
                            project.measurements = new ArrayList<>();
                        }
                        measureName = project.name;
                        refreshScreen();
                        // project.id was just built by string concatenation and is never null
                        // here, so the code-27 request is always sent.
                        if (project.id != null) {
                            requestMeasureDetailsById(Integer.parseInt(project.id));
                        }
                        if (project.name != null) {
                            title = HtasUtils.formatTitle(project.name);
                        }
                        // A null project name leaves title as the empty string it was initialised
                        // to at the top of this method.
                        titleTextView.setText(title);
                        requestSync();
                    }
                }
            }
            break;

            // Replaces the contents of the existing measurements list with clear and addAll,
            // keeping the same list object, and redraws; nothing changes when project or its list
            // is null.
            case 27: {
                if (msg.obj == null) {
                    AppLog.d("BleMeasurementDetailActivity", "No measure details ");
                } else {
                    List<MeasurementDetail> data = (List<MeasurementDetail>) msg.obj;
                    if (data != null) {
                        AppLog.d("BleMeasurementDetailActivity", "Got measure details " + data.size());
                    } else {
                        AppLog.d("BleMeasurementDetailActivity", "NULL measure details ");
                    }
                    if (data != null) {
                        if (project != null) {
                            if (project.measurements != null) {
                                project.measurements.clear();
                                project.measurements.addAll(data);
                                AppLog.d("BleMeasurementDetailActivity", "Got measure details1 " + project.measurements.size());
                                refreshScreen();
                                AppLog.d("BleMeasurementDetailActivity", "Got measure details2 " + project.measurements.size());
                            }
                        }
                    }
                }
            }
            break;

            // Code 28 follows a deletion from a stored group: it shows the toast and reloads the
            // group.
            case 28: {
                if (msg.obj != null) {
                    lastActionTime = new Date().getTime();
                    Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                    requestMeasureDetails();
                }
            }
            break;

            // Code 29 follows adding to a stored group; the pending list is cleared before
            // reloading.
            case 29: {
                if (msg.obj != null) {
                    AppState.lastSaveTime = new Date().getTime();
                    pendingMeasurements.clear();
                    Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                    requestMeasureDetails();
                }
            }
            break;

            // Code 30 follows an update: obj must be a non-null Boolean that only decides whether
            // the toast appears, and the group is reloaded either way.
            case 30: {
                if (msg.obj != null) {
                    boolean showToast = (Boolean) msg.obj;
                    AppState.lastSaveTime = new Date().getTime();
                    if (showToast) {
                        Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                    }
                    requestMeasureDetails();
                }
            }
            break;

            // A false result keeps pendingMeasurements intact and leaves the screen as it is, so
            // the queued entries can be sent again.
            case 31: {
                if (msg.obj != null) {
                    boolean saved = (Boolean) msg.obj;
                    AppState.lastSaveTime = new Date().getTime();
                    if (saved) {
                        pendingMeasurements.clear();
                        Toast.makeText(getApplicationContext(), 2131821682, Toast.LENGTH_SHORT).show();
                        if (finishAfterAction) {
                            finish();
                        } else {
                            requestMeasureDetails();
                        }
                    }
                }
            }
            break;

            // With no handler the method returns before scheduling anything; arg1 0 with a true
            // Boolean in obj schedules ReconnectRunnable after 400 ms, and arg1 1 schedules
            // LocationRetryRunnable after 400 ms regardless of obj.
            case 201: {
                if (handler == null) {
                    return false;
                }
                cancelPendingTimeouts();
                if (msg.arg1 == 0) {
                    if ((Boolean) msg.obj) {
                        handler.postDelayed(new ReconnectRunnable(this), 400L);
                    }
                } else if (msg.arg1 == 1) {
                    handler.postDelayed(new LocationRetryRunnable(this), 400L);
                }
            }
            break;

            default:
                break;
        }
        return false;
    }

    /**
     * Closes any earlier photo menu, then builds the items from the current image state: three
     * entries (EXPAND, REPLACE_PHOTO, DELETE_PHOTO) when an image is attached and only ADD_PHOTO
     * when there is none.
     */
    public final void showPhotoOptionsMenu() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(cntrOptionsDialogTag);
        if (fragment != null) {
            try {
                ((PhotoOptionsDialog) fragment).dismissSafely();
            } catch (Exception e) {
            }
        }

        photoOptionItems = new ArrayList<>();
        if (project.imageName != null) {
            photoOptionItems.add(new OptionItem("EXPAND", getString(2131821907), 2131230808, false));
            photoOptionItems.add(new OptionItem("REPLACE_PHOTO", getString(2131821641), 2131231098, false));
            photoOptionItems.add(new OptionItem("DELETE_PHOTO", getString(2131821012), 2131231085, false));
        } else {
            photoOptionItems.add(new OptionItem("ADD_PHOTO", getString(2131820781), 2131231098, false));
        }
        photoOptionsAdapter = new IconOptionsAdapter(photoOptionItems);
        PhotoOptionsDialog.newInstance(photoOptionsAdapter, new PhotoOptionsCallback(this), project)
                .show(getSupportFragmentManager(), cntrOptionsDialogTag);
    }

    /**
     * Opens one delete confirmation under deleteFileDialogTag, handled by DeleteFileCallback;
     * returns early before fab is bound or while one is already showing.
     */
    public final void showDeleteFileDialog() {
        if (fab == null) {
            return;
        }
        if (isDialogShown(deleteFileDialogTag)) {
            return;
        }
        String confirmMsg = getString(2131821119);
        ConfirmDeleteDialog.newInstance(getString(2131821257), confirmMsg, new DeleteFileCallback(this),
                getString(2131821257), getString(2131820877))
                .show(getSupportFragmentManager(), deleteFileDialogTag);
    }

    /**
     * Shows a MessageDialog tagged "dialogDelete" for the current project with
     * DeleteConfirmCallback; addMeasurement calls it after every successful add.
     */
    public final void showDeleteConfirmDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        if (project == null) {
            return;
        }
        DeleteConfirmCallback listener = new DeleteConfirmCallback(this);
        try {
            MessageDialog.newInstance(getString(2131821075), getString(2131821078), listener,
                    HtasUtils.formatTitle(getString(2131821543).toLowerCase()), getString(2131820869))
                    .show(getSupportFragmentManager(), "dialogDelete");
        } catch (Exception ex) {
            AppLog.e("BleMeasurementDetailActivity", "show measure dialog error");
        }
    }

    /**
     * Opens a NameDialog prefilled with the current project name and handled by GroupNameCallback;
     * updateMeasurement calls it for groups that have no id yet.
     */
    public void showAddGroupDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        try {
            NameDialog.newInstance(getString(2131821248), project.name, project, new GroupNameCallback(this))
                    .show(getSupportFragmentManager(), "dialogAddGroup");
        } catch (Exception ex) {
            AppLog.e("BleMeasurementDetailActivity", "name dialog error");
        }
    }

    /**
     * Shows the dialog tagged "dialogMeasureCancel" with MeasurementDetailListener; onBackPressed
     * uses it for an unsaved group without measurements, and the back button for an unsaved group
     * with measurements.
     */
    public final void showMeasureCancelDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        if (project == null) {
            return;
        }
        MeasurementDetailListener listener = new MeasurementDetailListener(this);
        try {
            MessageDialog.newInstance(getString(2131821072), getString(2131820843), listener,
                    getString(2131820880), getString(2131821086))
                    .show(getSupportFragmentManager(), "dialogMeasureCancel");
        } catch (Exception ex) {
            AppLog.e("BleMeasurementDetailActivity", "measurement cancel error");
        }
    }

    /**
     * Dismisses any dialog under the shared optionsDialogTag first, then shows the group options
     * from optionsAdapter with a width read from the info_edit_size dimension, and logs the event
     * to both analytics paths.
     */
    public final void showAdditionalOptions() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(optionsDialogTag);
        if (fragment != null) {
            try {
                ((OptionsDialog) fragment).dismissSafely();
            } catch (Exception e) {
            }
        }
        int optionsWidth = getResources().getDimensionPixelSize(R.dimen.info_edit_size);
        AdditionalOptionsDialog.newInstance(optionsAdapter, new AdditionalOptionsCallback(this), optionsWidth)
                .show(getSupportFragmentManager(), optionsDialogTag);
        Map<String, String> bundle = new HashMap<>();
        bundle.put("screen", "Measurement Details");
        bundle.put("category", "measurement");
        HtasUtils.logEvent("LDMmeasurementdetails_additionaloptions", bundle);
        Bundle trackBundle = new Bundle();
        trackBundle.putString("screen", "Measurement Details");
        trackBundle.putString("category", "measurement");
        analytics.logEvent("LDMmeasurementdetails_additionaloptions", trackBundle);
    }

    /**
     * Does nothing without a project or while a share dialog is already open; the analytics events
     * are logged only after show() returns without throwing.
     */
    public final void showShareDialog() {
        if (project == null) {
            return;
        }
        if (isDialogShown(saveDialogTag)) {
            return;
        }
        ShareDialog saveDialog = ShareDialog.newInstance(new ShareDialogCallback(this), project);
        try {
            saveDialog.show(getSupportFragmentManager(), saveDialogTag);
            Map<String, String> bundle = new HashMap<>();
            bundle.put("screen", "Measurement Details");
            bundle.put("category", "measurement");
            HtasUtils.logEvent("LDMmeasurementdetails_share", bundle);
            Bundle trackBundle = new Bundle();
            trackBundle.putString("screen", "Measurement Details");
            trackBundle.putString("category", "measurement");
            analytics.logEvent("LDMmeasurementdetails_share", trackBundle);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the request code: 101 and 102 handle results from screens that return an
     * ARG_RETURN extra, 201 is the document picker result, 1 the camera and 2 the gallery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result;
        // A DELETE answer for request 101 asks for confirmation through showDeleteFileConfirm
        // instead of deleting at once.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if ("DELETE".equals(data.getStringExtra("ARG_RETURN"))) {
                    try {
                        showDeleteFileConfirm(project);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(2131821804), Toast.LENGTH_SHORT).show();
                        AppLog.e("BleMeasurementDetailActivity", "Exception while deleting ", e);
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                result = data.getStringExtra("ARG_RETURN");
                if ("DELETE".equals(result)) {
                    try {
                        HtasUtils.deletePhoto(messageSender, project);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(2131821803), Toast.LENGTH_SHORT).show();
                        AppLog.e("BleMeasurementDetailActivity", "Exception while deleting photo ", e);
                    }
                } else {
                    "UPDATE".equals(result);
                }
            }
        } else if (data != null && requestCode == 201) {
            AppLog.d("BleMeasurementDetailActivity", "Result from Storage framework " + data);
            if (data.getData() == null) {
                return;
            }
            Uri fileUri = data.getData();
            runOnUiThread(new MeasurementDownloadTask(this, fileUri));
        } else if (requestCode == 1) {
            Cursor c = null;
            try {
                String whereClause = null;
                String orderBy = null;
                String[] projection = null;
                c = getContentResolver().query(photoUri, projection,
                        whereClause, null, orderBy);
                c.moveToFirst();
                String imgPath = c.getString(0);
                File image = new File(getFilesDir(), imgPath);

                // The copy gets a fresh UUID-based name, so each attached photo has its own file
                // name.
                image = HtasUtils.copyImage(image.getAbsolutePath(), UUID.randomUUID().toString());
                this.sendImageUpdate(image.getName());
            } catch (Exception e) {
                AppLog.e("BleMeasurementDetailActivity", "Exception while processing camera", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else if (requestCode == 2 && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    AppLog.e("BleMeasurementDetailActivity", "Exception while reading gallery image", e);
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                try {
                    File image = HtasUtils.copyImage(picturePath, UUID.randomUUID().toString());
                    this.sendImageUpdate(image.getName());
                } catch (IOException e) {
                    AppLog.e("BleMeasurementDetailActivity", "Exception while processing gallery image", e);
                }
            }
        }
    }

    /**
     * For a group without an id the back key never leaves directly: with queued entries or
     * existing measurements the unsaved-changes dialog opens and finishAfterAction makes the
     * following save close the screen, and with neither the cancel dialog opens; a stored group
     * goes back as usual.
     */
    @Override
    public void onBackPressed() {
        if (project != null) {
            if (project.id == null || project.id.isEmpty()) {
                if (pendingMeasurements != null && !pendingMeasurements.isEmpty()) {
                    finishAfterAction = true;
                    showUnsavedChangesDialog();
                } else {
                    if (project.measurements == null || project.measurements.isEmpty()) {
                        showMeasureCancelDialog();
                    } else {
                        finishAfterAction = true;
                        showUnsavedChangesDialog();
                    }
                }
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Each click branch reads project without a null check, so these buttons assume onCreate has
     * loaded a project.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                // Only a null id counts as unsaved here; an empty id string goes straight to
                // finish(), as does a null id with no measurements.
                if (project.id == null) {
                    if (project.measurements != null && !project.measurements.isEmpty()) {
                        showMeasureCancelDialog();
                        finishAfterAction = true;
                        break;
                    }
                }
                finish();
            }
            break;

            case R.id.btnOptions: {
                if (project.id != null) {
                    // With an id and a null or non-empty list the options dialog opens; with no
                    // id, or with an id and an empty list, the keypad toggles instead.
                    if (project.measurements == null || !project.measurements.isEmpty()) {
                        collapseKeyPad();
                        showAdditionalOptions();
                        break;
                    }
                }
                showMeasurementKeyboard(null);
            }
            break;

            // A stored group opens the photo menu; before the group has an id the same tap toggles
            // the keypad, so a photo can only be attached to a stored group.
            case R.id.add_photo_icon_container: {
                if (project.id != null && !project.id.isEmpty()) {
                    collapseKeyPad();
                    showPhotoOptionsMenu();
                    break;
                }
                showMeasurementKeyboard(null);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Setup order matters: the content view is set before any findViewById, injection happens
     * before loadBleDevice and initBleService use the injected services, and registerReceivers
     * runs before the first code-21 request so later broadcasts are caught.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_open_measurement_detail);

        ToolConnectApplication
                .getComponent(this)
                .inject(this);

        bottomLayout = (LinearLayout) findViewById(R.id.add_photo_icon_container);
        overlayFrame = (FrameLayout) findViewById(R.id.overlay_frame);
        overlayFrame.setVisibility(View.GONE);

        // Saved state wins over the intent; both keys are written together in onSaveInstanceState,
        // so a restored project always comes with its pending list.
        if (savedInstanceState != null) {
            AndroidLog.d("BleMeasurementDetailActivity", "Recovering Existing object...exiting");
            project = (AllProjectModel) savedInstanceState.getSerializable("object");
            if (project == null) {
                AndroidLog.e("BleMeasurementDetailActivity", "NO ref object2...exiting");
                finish();
            }
            pendingMeasurements = (ArrayList<MeasurementDetail>) savedInstanceState.getSerializable("measure");
        } else {
            project = (AllProjectModel) getIntent().getSerializableExtra("object");
            if (project == null) {
                AndroidLog.e("BleMeasurementDetailActivity", "NO ref object1...exiting");
                finish();
            }
        }
        // An empty list is put in place so later code can add to or measure project.measurements
        // without checking for null.
        if (project != null) {
            if (project.measurements == null) {
                project.measurements = new ArrayList<>();
            }
        }

        markupImage = (ImageView) findViewById(R.id.div_empty);
        emptyImage = (ImageView) findViewById(R.id.div_add_photo);
        emptyImage.setVisibility(View.GONE);

        lastActionTime = new Date().getTime();
        imageLoader = ToolConnectApplication.getInstanceManager();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            View actionView = getLayoutInflater().inflate(R.layout.actionbar_measure_detail, null);
            ImageButton delete = (ImageButton) actionView.findViewById(R.id.btnOptions);
            delete.setOnClickListener(this);
            ImageButton btnBack = (ImageButton) actionView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(this);
            btnBack.setImageDrawable(HtasUtils.tintDrawable(btnBack.getDrawable(), Color.BLACK));

            titleTextView = (TextView) actionView.findViewById(R.id.action_bar_title);

            // This local shadows the field: the field receives the raw project.name, while the
            // local holds the formatted title or, when the name is missing or formats to empty,
            // the fallback string.
            String measureName = "";
            if (project.name != null) {
                measureName = HtasUtils.formatTitle(project.name);
            }
            this.measureName = project.name;
            if (measureName == null || measureName.isEmpty()) {
                measureName = getString(2131821120);
            }
            titleTextView.setText(measureName);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionView, layoutParams);
            actionBar.setElevation(0.0F);
            Toolbar parent = (Toolbar) actionView.getParent();
            // The toolbar that hosts the custom view is reached through getParent and has its
            // insets and padding reduced so the custom layout can span its width.
            parent.setContentInsetsAbsolute(0, 1);
            parent.setPadding(0, 0, 0, 0);
        }

        recyclerView = (RecyclerView) findViewById(R.id.measurement_list);
        adapter = new MeasureAdapter(adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        scanButtonView = findViewById(R.id.add_photo_icon_container);
        scanButtonView.setOnClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), 1);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        loadBleDevice();

        initBleService();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));

        // An unsaved group, including one whose id is the string "-1", gets InitialRefreshRunnable
        // after 400 ms, because requestMeasureDetails below returns early without a usable id.
        if (project.id == null || project.id.isEmpty() || "-1".equals(project.id)) {
            handler.postDelayed(new InitialRefreshRunnable(this), 400L);
        }

        optionItems = new ArrayList<>();
        optionItems.add(new OptionItem("RENAME", getString(2131821639), 0, false));
        optionItems.add(new OptionItem("SHARE", getString(2131821729), 0, false));
        optionItems.add(new OptionItem("DELETE", getString(2131821011), 0, false));

        optionsAdapter = new IconOptionsAdapter(optionItems);

        registerReceivers();

        requestMeasureDetails();
    }

    /**
     * Shows a MessageDialog tagged "dialog" with one button label and MessageDialogCallback; the
     * cancelable argument is not passed on to the dialog.
     */
    public final void showMessageDialog(String message, boolean cancelable) {
        if (getSupportFragmentManager() == null) {
            return;
        }
        MessageDialogCallback callback = new MessageDialogCallback(this);
        MessageDialog.newInstance(getString(2131821145), message, callback, getString(2131821567))
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Each removal is guarded and all exceptions and errors are swallowed, so super.onDestroy() is
     * reached even when a receiver was never registered.
     */
    @Override
    public void onDestroy() {
        AppLog.d("BleMeasurementDetailActivity", "onDestroy");
        try {
            if (serviceConnector != null && deviceUpdateListener != null) {
                serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
            }
            if (operationReceiver != null) {
                unregisterReceiver(operationReceiver);
            }
            if (connectionReceiver != null) {
                BroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
        } catch (Error e1) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.paused = true;
        super.onPause();
    }

    /**
     * Each request code ends in its own follow-up: 2 reopens the gallery, 100 the camera, 122 the
     * share dialog and 123 starts a BLE scan; a denial shows a toast, or for 123 the Bluetooth
     * access issue dialog.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 2: {
                // Exactly one permission and one result are expected; any other shape is treated
                // as a denial.
                if (permissions.length == 1 && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(this, 2131821752, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, 2131821752, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 100: {
                if (permissions.length == 1 && grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        Toast.makeText(getApplicationContext(), 2131820876, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, 2131820876, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 122: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareDialog();
                } else {
                    Toast.makeText(this, getString(2131821175), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When AppInitializer reports busy, the grant is accepted but no scan is
                    // started.
                    if (AppInitializer.instance.isBusy()) {
                        return;
                    }
                    startBleScan();
                } else {
                    showBleAccessIssue(getString(2131821435));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The sheet is set up and then forced collapsed on every resume; when BLE is already
     * connected, startBleScan runs only its status checks, because its scan part returns early for
     * a connected device, and bleConnecting is set for the keypad highlight.
     */
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        setupBottomSheet();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(4);
        }
        if (isBleConnected()) {
            AndroidLog.d("BleMeasurementDetailActivity", "TLM IS CONNECTING");
            startBleScan();
            bleConnecting = true;
        } else {
            bleConnecting = false;
            AndroidLog.d("BleMeasurementDetailActivity", "TLM IS NOT CONNECTED - NOT SENDING EVENT");
        }
        // The return skips the receiver check below whenever the access-dialog flag was set.
        if (needsBleAccessDialog) {
            paused = false;
            needsBleAccessDialog = false;
            if (HtasUtils.isBleAccessRestricted(getApplicationContext())) {
                AppLog.d("BleMeasurementDetailActivity", "showBleAccessIssueDialog");
                Toast.makeText(getApplicationContext(), getString(2131821434), Toast.LENGTH_SHORT).show();
            } else {
                AppLog.d("BleMeasurementDetailActivity", "startScanTLMDevices");
                startBleScan();
            }
            return;
        }
        if (operationReceiver == null) {
            registerReceivers();
        }
    }

    /**
     * The project and the pending list are written together under "object" and "measure", matching
     * what onCreate reads back; nothing is saved while project is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (project != null) {
                outState.putSerializable("object", project);
                outState.putSerializable("measure", pendingMeasurements);
            }
        }
    }

    /**
     * Paired with onStop, so device updates reach this activity only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (serviceConnector != null) {
            serviceConnector.addDeviceUpdateListener(deviceUpdateListener);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "Serviceconnector is null");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (serviceConnector != null && deviceUpdateListener != null) {
                serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the dialog tagged "dialogMeasureUnsavedChanges" with UnsavedChangesCallback;
     * onBackPressed sets finishAfterAction before opening it.
     */
    public final void showUnsavedChangesDialog() {
        UnsavedChangesCallback listener = new UnsavedChangesCallback(this);
        try {
            MessageDialog.newInstance(getString(2131821072), getString(2131821891), listener,
                    getString(2131821127), getString(2131820865))
                    .show(getSupportFragmentManager(), "dialogMeasureUnsavedChanges");
        } catch (Exception ex) {
            AppLog.e("BleMeasurementDetailActivity", "unsaved changes dialog error");
        }
    }

    /**
     * Posts DelayedRefreshTask to run after one second on the inherited handler.
     */
    public final void scheduleDelayedRefresh() {
        handler.postDelayed(new DelayedRefreshTask(this), 1000L);
    }

    /**
     * Checks the status string from HtasUtils.getBleStatus first and opens the matching dialog:
     * unsupported shows the access issue, disabled location services and missing location
     * permission open the settings dialog with reason 0 or 1, and Bluetooth off opens the
     * permission dialog; any of these ends the attempt.
     */
    public final void startBleScan() {
        try {
            AndroidLog.d("BleMeasurementDetailActivity", "startScanTLMDevices");

            String bleStatus = HtasUtils.getBleStatus(this);
            if (bleStatus.equals("BLE_NOT_SUPPORTED_EVENT")) {
                showBleAccessIssue(getString(2131821146));
                return;
            } else if (bleStatus.equals("BLE_LOCATION_SERVICES_DISABLED_EVENT")) {
                AppLog.d("BleMeasurementDetailActivity", "BLE_LOCATION_SERVICES_DISABLED_EVENT");
                showLocationSettingsDialog(0);
                return;
            } else if (bleStatus.equals("BLE_LOCATION_PERMISSION_DISABLED_EVENT")) {
                AppLog.d("BleMeasurementDetailActivity", "BLE_LOCATION_PERMISSION_DISABLED_EVENT");
                showLocationSettingsDialog(1);
                return;
            } else if (bleStatus.equals("BLE_NOT_ENABLED_EVENT")) {
                showBlePermissionDialog();
                return;
            }
            // batteryDevice is set only by loadBleDevice, from AppState.selectedMac. With
            // no active address no scan is ever started.
            if (batteryDevice != null) {
                // A connected device needs no new scan, and without a handler the timeout could
                // not be scheduled, so both cases return before the broadcast.
                if (isBleConnected() || handler == null) {
                    return;
                }
                showBleScanning();
                showMeasurementKeyboardPlaceholder(false);
                // ScanTimeoutRunnable fires three seconds later; the time stamp is recorded and
                // the start broadcast sent right after it is scheduled.
                handler.postDelayed(new ScanTimeoutRunnable(this), 3000L);
                BLEParameters.HTAS_BLE_LAST_MEASURE_TIME = new Date().getTime();
                sendBroadcast(new Intent("LDM.CMD.START"));
            } else {
                AndroidLog.d("BleMeasurementDetailActivity", "battery device or service connector is null");
            }
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "Scan button exception " + e.toString(), e);
        }
    }

    /**
     * Schedules ScanRetryRunnable seven seconds later; the finally block collapses the sheet in
     * every case, including both early returns.
     */
    public void retryBleScan() {
        try {
            if (serviceConnector == null) {
                return;
            }
            if (handler == null) {
                return;
            }
            showMeasurementKeyboardPlaceholder(false);
            handler.postDelayed(new ScanRetryRunnable(this), 7000L);
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "Scan button exception " + e.toString(), e);
        } finally {
            collapseBottomSheet();
        }
    }

    /**
     * The connection events use BroadcastManager while the operation events use the activity's own
     * registration as not exported; onDestroy undoes each registration through the same mechanism.
     */
    public final void registerReceivers() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("BLE_CONNECTION_OPEN_EVENT");
        inf.addAction("BLE_CONNECTION_CLOSE_EVENT");
        BroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(connectionReceiver, inf);
        IntentFilter opDataFilter = new IntentFilter();
        opDataFilter.addAction("OPERATION_STARTED");
        opDataFilter.addAction("OPERATION_FINISHED");
        opDataFilter.addAction("DATA_FINISHED");
        this.registerReceiver(operationReceiver, opDataFilter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * Does nothing for a non-empty key; for a null or empty key it clears groupKey and groupName
     * and, when an id exists, requests the measurement list with code 27.
     */
    public final void setRequestGroup(String group) {
        AppLog.d("BleMeasurementDetailActivity", "Requesting group " + group);
        if (group != null && !group.isEmpty()) {
            return;
        }
        if (project != null) {
            project.groupKey = null;
            project.groupName = null;
            if (project.id != null) {
                requestMeasureDetailsById(Integer.parseInt(project.id));
            }
        }
    }

    /**
     * Acts as a toggle: a closed keypad is expanded for the given detail (null means a new
     * measurement), while an open keypad is collapsed, whatever detail is passed.
     */
    public final void showMeasurementKeyboard(MeasurementDetail detail) {
        if (keyboardView == null) {
            // The keyboard is inflated only once from its ViewStubCompat and set to GONE, so the
            // visibility check in expandKeyPad lets the first expansion animate.
            keyboardView = (MeasurementKeyboardView) ((ViewStubCompat) findViewById(2131296869)).inflate();
            RelativeLayout keyboardLayout = keyboardView;
            keyboardLayout.setY(keyboardLayout.getY());
            keyboardView.setMeasurementDetail(detail);
            keyboardView.setVisibility(View.GONE);
        }
        // Without a detail name the keypad gets a default index one past the current count: a
        // stored group with 3 measurements gives 4, an unsaved group with 2 queued entries gives
        // 3.
        String detailName = detail != null ? detail.getName() : null;
        if (detailName == null || detailName.isEmpty()) {
            if (project != null && project.id != null && !project.id.isEmpty()) {
                if (project.measurements != null) {
                    keyboardView.setMeasureDefaultIndex(project.measurements.size() + 1);
                } else {
                    keyboardView.setMeasureDefaultIndex(pendingMeasurements.size() + 1);
                }
            } else {
                keyboardView.setMeasureDefaultIndex(pendingMeasurements.size() + 1);
            }
        }
        // When BLE is connecting or connected the scanning sheet is collapsed so it does not cover
        // the keypad, which is highlighted as active.
        if (!bleConnecting && !isBleConnected()) {
            keyboardView.highlightNormal();
        } else {
            collapseBottomSheet();
            keyboardView.highlightActive();
        }
        keyboardView.setSubmitListener(submitListener);
        if (!keyPadExpanded) {
            expandKeyPad(detail);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "Collapsing");
            collapseKeyPad();
        }
    }

    /**
     * Marks the keypad open and turns the fab even when the keyboard is already visible; only a
     * hidden keyboard is shown, given the detail, put in edit mode when the detail is non-null,
     * animated, cleared, highlighted by connection state and given the current units.
     */
    public final void expandKeyPad(MeasurementDetail detail) {
        keyPadExpanded = true;
        animateFabRotation(true);
        if (keyboardView != null && keyboardView.getVisibility() != View.VISIBLE) {
            showOverlay();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_up);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setMeasurementDetail(detail);
            if (detail != null) {
                keyboardView.setEditMode(true);
            } else {
                keyboardView.setEditMode(false);
            }
            keyboardView.startAnimation(animation);
            keyboardView.resetInput();
            if (isBleConnected()) {
                keyboardView.highlightActive();
            } else {
                keyboardView.highlightNormal();
            }
            keyboardView.updateUnits();
            Map<String, String> bundle = new HashMap<>();
            bundle.put("screen", "Measurement Details");
            bundle.put("category", "measurement");
            HtasUtils.logEvent("LDMmeasurementdetails_addmeasurement", bundle);
            Bundle trackBundle = new Bundle();
            trackBundle.putString("screen", "Measurement Details");
            trackBundle.putString("category", "measurement");
            analytics.logEvent("LDMmeasurementdetails_addmeasurement", trackBundle);
        } else {
            AppLog.d("BleMeasurementDetailActivity", "expandKeyPad measurementKeyboard is visible");
        }
    }

    /**
     * Turns the fab from 0 to 45 degrees when the keypad opens and back from 45 to 0 when it
     * closes, each over 600 ms.
     */
    public final void animateFabRotation(boolean expanded) {
        if (expanded) {
            ObjectAnimator.ofFloat(fab, "rotation", new float[]{0.0F, 45.0F}).setDuration(600L).start();
        } else {
            ObjectAnimator.ofFloat(fab, "rotation", new float[]{45.0F, 0.0F}).setDuration(600L).start();
        }
    }

    /**
     * Shares deleteFileDialogTag with showDeleteFileDialog, so only one of the two file delete
     * confirmations can be open; the confirmed action goes to DeleteProjectCallback with the given
     * model.
     */
    public void showDeleteFileConfirm(AllProjectModel model) {
        if (fab == null) {
            return;
        }
        if (isDialogShown(deleteFileDialogTag)) {
            return;
        }
        String confirmMsg = getString(2131821008);
        ConfirmDeleteDialog.newInstance(getString(2131821257), confirmMsg, new DeleteProjectCallback(this, model),
                getString(2131821257), getString(2131820877))
                .show(getSupportFragmentManager(), deleteFileDialogTag);
    }

    /**
     * The update for the new file name is posted with a one-second delay through
     * ImageUpdateRunnable; an exception while posting is only logged.
     */
    public void sendImageUpdate(String fileName) {
        try {
            handler.postDelayed(new ImageUpdateRunnable(this, fileName), 1000L);
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "Exception send image update");
        }
    }

    /**
     * Needs both a project and a message; the positive button label depends on whether the group
     * already has an id.
     */
    public final void showBleAccessIssue(String message) {
        BleAccessIssueCallback listener = new BleAccessIssueCallback(this);
        if (project != null && message != null) {
            try {
                MessageDialog.newInstance(getString(2131821071), message, listener,
                        (project.id != null && !project.id.isEmpty()) ? getString(2131820877) : getString(2131820865),
                        getString(2131820864))
                        .show(getSupportFragmentManager(), "BleAccessIssueDialog");
            } catch (Exception ex) {
                AppLog.e("BleMeasurementDetailActivity", "ble access issue dialog error");
            }
        }
    }

    /**
     * Does nothing for a null detail, before fab is bound or while a rename dialog is open.
     */
    public final void showRenameMeasureDialog(MeasurementDetail detail) {
        if (detail == null) {
            return;
        }
        if (fab == null) {
            return;
        }
        if (isDialogShown(renameMeasureDialogTag)) {
            return;
        }
        // The dialog works on a temporary AllProjectModel that carries the detail's value and
        // name, its group id as the string id and the detail's own id in groupKey.
        AllProjectModel model = new AllProjectModel();
        model.value = detail.getValue();
        model.name = detail.getName();
        model.id = "" + detail.getGroupId();
        model.groupKey = detail.getId();

        String nameDialogTitle = getString(2131821076);
        NameDialog.newInstance(nameDialogTitle, detail.getName(), model, new RenameMeasureCallback(this))
                .show(getSupportFragmentManager(), renameMeasureDialogTag);
    }

    /**
     * Reports false whenever fab is null, so before onCreate binds it no dialog counts as shown.
     */
    public boolean isDialogShown(String tag) {
        if (fab == null) {
            return false;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * Builds the same temporary model as the rename dialog and adds the units, then shows the
     * UPDATE, RENAME and DELETE entries under the shared optionsDialogTag after dismissing any
     * dialog already there.
     */
    public final void showMeasurementOptions(MeasurementDetail detail) {
        if (detail == null) {
            return;
        }
        if (fab == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(optionsDialogTag);
        if (fragment != null) {
            try {
                ((OptionsDialog) fragment).dismissSafely();
            } catch (Exception e) {
            }
        }

        AllProjectModel model = new AllProjectModel();
        model.value = detail.getValue();
        model.name = detail.getName();
        model.id = "" + detail.getGroupId();
        model.groupKey = detail.getId();

        // Both units are trimmed and joined with a comma: " ft " and "m" give "ft,m"; if either is
        // null the fixed default pair is used.
        if (detail.getPrimaryUnit() != null && detail.getSecondaryUnit() != null) {
            model.units = detail.getPrimaryUnit().trim() + "," + detail.getSecondaryUnit().trim();
        } else {
            model.units = "ft_16,m_3";
        }

        ArrayList<OptionItem> mItems = new ArrayList<>();
        mItems.add(new OptionItem("UPDATE", getResources().getString(2131821895), 0, false));
        mItems.add(new OptionItem("RENAME", getResources().getString(2131821639), 0, false));
        mItems.add(new OptionItem("DELETE", getResources().getString(2131821011), 0, false));

        TextOptionsAdapter optionsListAdapter = new TextOptionsAdapter(mItems);
        OptionsDialog dialog = OptionsDialog.newInstance(getString(2131821074), optionsListAdapter,
                new MeasureOptionsCallback(this, mItems), model);
        optionsListAdapter.setItems(mItems);
        dialog.show(getSupportFragmentManager(), optionsDialogTag);
    }

    /**
     * Deletes the named file under getFilesDir() and its sibling with the suffix _original: a.jpg
     * also removes a.jpg_original. A null or empty name does nothing, and failures are only
     * logged.
     */
    public final void deleteImageFile(String fileName) {
        try {
            if (fileName != null && !fileName.isEmpty()) {
                File file = new File(getFilesDir().toString() + File.separator + fileName);
                if (file.exists()) {
                    AppLog.d("BleMeasurementDetailActivity", "Successful deletion of image " + fileName + ", " + file.delete());
                } else {
                    AppLog.d("BleMeasurementDetailActivity", "image not found, " + fileName);
                }
                File original = new File(getFilesDir().toString() + File.separator + fileName + "_original");
                if (original.exists()) {
                    AppLog.d("BleMeasurementDetailActivity",
                            "Successful deletion of original image " + fileName + "_original, " + original.delete());
                }
            }
        } catch (Exception e) {
            AppLog.e("BleMeasurementDetailActivity", "Failed to delete image " + fileName);
        }
    }

    /**
     * Works only when project.type is 3 and the detail is non-null; it removes the first list
     * entry with the same id, then returns true only when a message was sent.
     */
    public final boolean removeMeasurement(MeasurementDetail detail) {
        if (project == null) {
            return false;
        }
        if (project.type != 3) {
            return false;
        }
        if (detail != null) {
            Iterator<MeasurementDetail> iter = project.measurements.iterator();
            while (iter.hasNext()) {
                MeasurementDetail curr = iter.next();
                if (curr.getId() != detail.getId()) {
                    continue;
                }
                iter.remove();
                break;
            }
            // An unsaved group only drops the matching queued entry and returns false, since there
            // is nothing on the server to delete.
            if (project.id == null || project.id.isEmpty()) {
                Iterator<MeasurementDetail> pending = pendingMeasurements.iterator();
                while (pending.hasNext()) {
                    if (pending.next().getId() == detail.getId()) {
                        pending.remove();
                        break;
                    }
                }
                return false;
            } else if (project.measurements.size() == 0) {
                messageSender.send(2, new Integer(project.id));
            } else {
                messageSender.send(28, detail);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs project.type 3 and a detail with a value; a missing name becomes the base string plus
     * the list size plus one, so a group of 4 measurements names it with 5.
     */
    public synchronized boolean updateMeasurement(MeasurementDetail detail) {
        if (project == null) {
            return false;
        }
        if (project.type != 3) {
            return false;
        }
        AppLog.d("BleMeasurementDetailActivity", "onSingleMeasureUpdate ");
        if (detail == null) {
            return false;
        }
        if (detail.getValue() == null) {
            return false;
        }
        String recentMeasure = detail.getName();
        if (recentMeasure == null || recentMeasure.isEmpty()) {
            detail.setName(getString(2131821474) + " " + (project.measurements.size() + 1));
        }
        int count = 0;

        // count ends as the index of the first entry with the same id: with ids 5, 7, 9 and a
        // detail id of 7, count becomes 1 and that slot is replaced; with no match the list is
        // left unchanged.
        Iterator<MeasurementDetail> iter = project.measurements.iterator();
        while (iter.hasNext()) {
            MeasurementDetail curr = iter.next();
            if (curr.getId() != detail.getId()) {
                count++;
                continue;
            }
            project.measurements.set(count, detail);
            break;
        }

        // An unsaved group replaces the queued entry with the same id or appends the detail, then
        // asks for a group name; a stored group sends the update under code 30 and closes the
        // keypad.
        if (project.id == null || project.id.isEmpty()) {
            boolean queued = false;
            for (int i = 0; i < pendingMeasurements.size() && !queued; i++) {
                if (pendingMeasurements.get(i).getId() == detail.getId()) {
                    pendingMeasurements.set(i, detail);
                    queued = true;
                }
            }
            if (!queued) {
                pendingMeasurements.add(detail);
            }
            showAddGroupDialog();
            return true;
        } else {
            detail.setGroupId(Integer.parseInt(project.id));
            messageSender.send(30, detail);
            collapseKeyPad();
            return true;
        }
    }

    /**
     * Needs project.type 3 and a detail with a value; a missing name counts from the queue for an
     * unsaved group and from the list for a stored one, so an unsaved group with 2 queued entries
     * names the new one with 3.
     */
    public synchronized boolean addMeasurement(MeasurementDetail detail) {
        if (project == null) {
            return false;
        }
        if (project.type != 3) {
            return false;
        }
        AppLog.d("BleMeasurementDetailActivity", "onSingleMeasureAdd ");
        if (detail == null) {
            return false;
        }
        if (detail.getValue() == null) {
            return false;
        }
        String recentMeasure = detail.getName();
        if (recentMeasure == null || recentMeasure.isEmpty()) {
            if (project.id == null || project.id.isEmpty()) {
                detail.setName(getString(2131821474) + " " + (pendingMeasurements.size() + 1));
            } else {
                detail.setName(getString(2131821474) + " " + (project.measurements.size() + 1));
            }
        }
        // An unsaved group only queues the detail; a stored group stamps its group id and sends it
        // under code 29.
        if (project.id == null || project.id.isEmpty()) {
            pendingMeasurements.add(detail);
        } else {
            detail.setGroupId(Integer.parseInt(project.id));
            messageSender.send(29, detail);
        }
        // The detail is added to the local list in both cases so it appears at once, before any
        // reply reloads the list.
        project.measurements.add(detail);
        refreshScreen();
        showDeleteConfirmDialog();
        return true;
    }

    /**
     * Always returns true; when exactly one measurement is left the confirmation goes to
     * DeleteMeasureCallback, otherwise to DeleteMeasureAltCallback, and both use
     * deleteMeasureDialogTag so only one can be open.
     */
    public synchronized boolean deleteMeasurement(MeasurementDetail detail) {
        if (project == null) {
            return false;
        }
        AppLog.d("BleMeasurementDetailActivity", "onSingleMeasureDelete " + project.measurements.size());
        if (project.measurements.size() == 1) {
            confirmDeleteMeasure(detail);
        } else {
            confirmDeleteMeasureAlt(detail);
        }
        return true;
    }

    public final void confirmDeleteMeasure(MeasurementDetail t) {
        if (fab == null) {
            return;
        }
        if (isDialogShown(deleteMeasureDialogTag)) {
            return;
        }
        String confirmMsg = getString(2131821008);
        ConfirmDeleteDialog.newInstance(getString(2131821257), confirmMsg, new DeleteMeasureCallback(this, t),
                getString(2131821257), getString(2131820877))
                .show(getSupportFragmentManager(), deleteMeasureDialogTag);
    }

    public final void confirmDeleteMeasureAlt(MeasurementDetail t) {
        if (fab == null) {
            return;
        }
        if (isDialogShown(deleteMeasureDialogTag)) {
            return;
        }
        String confirmMsg = getString(2131821008);
        ConfirmDeleteDialog.newInstance(getString(2131821257), confirmMsg, new DeleteMeasureAltCallback(this, t),
                getString(2131821257), getString(2131820877))
                .show(getSupportFragmentManager(), deleteMeasureDialogTag);
    }

    /**
     * The code-27 reply replaces the contents of project.measurements and redraws the screen.
     */
    public final void requestMeasureDetailsById(int groupId) {
        messageSender.send(27, Integer.valueOf(groupId));
    }

    /**
     * The reason code is passed to LocationSettingsCallback: startBleScan uses 0 for disabled
     * location services and 1 for a missing location permission.
     */
    public final synchronized void showLocationSettingsDialog(int reasonCode) {
        if (getFragmentManager() == null) {
            return;
        }
        LocationSettingsCallback listener = new LocationSettingsCallback(this, reasonCode);
        try {
            MessageDialog.newInstance(getString(2131820846), getString(2131820847), listener,
                    getString(2131821267), getString(2131821555))
                    .show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception ex) {
        }
    }

    /**
     * Expects a JSON object with characteristic_uuid and characteristic_value; optString yields an
     * empty string for a missing key, and any parsing or other exception is only logged.
     */
    public void handleBleCharacteristic(String json) {
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject object = new JSONObject(json);
                String characteristicUuid = object.optString("characteristic_uuid");
                // Battery characteristic updates return before the measurement time stamp, so they
                // do not count as a measurement.
                if (BLEParameters.BATTERY_SERVICE_CHAR_UUID.toString().equalsIgnoreCase(characteristicUuid)) {
                    return;
                }
                String characteristicValue = object.optString("characteristic_value");
                if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
                    AppLog.d("BleMeasurementDetailActivity",
                            "Measurement unit PTI " + batteryDevice.getPti() + ", " + batteryDevice.getName() + ", " + batteryDevice.getModelNumber());
                    // inRange is true only when the device PTI falls within the four consecutive
                    // values 16647938 to 16647941; the value reaches the keypad only while it is
                    // visible, and a missing batteryDevice there ends in the logged exception.
                    boolean inRange = batteryDevice.getPti() >= 16647938 && batteryDevice.getPti() <= 16647941;
                    keyboardView.setMeasurementValue(characteristicValue, inRange);
                }
                // Every non-battery characteristic refreshes the last measurement time, even while
                // the keypad is hidden.
                BLEParameters.HTAS_BLE_LAST_MEASURE_TIME = new Date().getTime();
            } catch (Exception e) {
                AppLog.e("BleMeasurementDetailActivity", "Exception while parsing", e);
            }
        }
    }

    /**
     * Shows the rename dialog with no preset text for a non-null model, unless one is already open
     * under renameFileDialogTag.
     */
    public void showFileRename(AllProjectModel model, String title) {
        AppLog.d("BleMeasurementDetailActivity", "showFileRename");
        if (model != null && !isDialogShown(renameFileDialogTag)) {
            NameDialog.newInstance(title, null, model, new RenameFileCallback(this))
                    .show(getSupportFragmentManager(), renameFileDialogTag);
        }
    }

    /**
     * Sends a code-4 update carrying the given image name and the current group key; project.id
     * must already hold a decimal integer string.
     */
    public void saveMeasurementName(String imageName) {
        if (project == null) {
            return;
        }
        MeasurementInfo minfo = new MeasurementInfo();
        minfo.setId(Integer.parseInt(project.id));
        minfo.setImageName(imageName);
        minfo.setGroupKey(project.groupKey);
        messageSender.send(4, minfo);
    }

    /**
     * Needs project.type 3: it stores the value as the group name and sends code 4 for a stored
     * group or code 3 to create an unsaved one, then closes the keypad.
     */
    public void saveMeasurementUnit(String value) {
        if (project == null) {
            return;
        }
        if (project.type != 3) {
            return;
        }
        MeasurementInfo minfo = new MeasurementInfo();
        if (project.id != null && !project.id.isEmpty()) {
            minfo.setId(Integer.parseInt(project.id));
        }
        minfo.setName(value);
        minfo.setGroupKey(project.groupKey);
        minfo.setImageName(project.imageName);

        // The code-3 reply turns the new id into project.id and flushes any queued measurements
        // through saveMeasurements.
        if (project.id != null && !project.id.isEmpty()) {
            messageSender.send(4, minfo);
        } else {
            messageSender.send(3, minfo);
        }
        collapseKeyPad();
    }

    /**
     * Both listener methods have empty bodies, so these dialogs trigger no action in this
     * activity.
     */
    @Override
    public void onLocationPermissionDialog(LocationPermissionDialog dialog) {
    }

    @Override
    public void onBluetoothEnableDialog(BluetoothEnableDialog dialog) {
    }
}
