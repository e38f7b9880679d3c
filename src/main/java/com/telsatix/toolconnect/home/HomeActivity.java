/*
 * Runs the main screen of the app. A ToolListFragment tagged TAG_FRAGMENT_TOOL_LIST stays in the
 * content_fragment container, and detail, settings, project and info screens are added over it
 * with back stack entries; returnToToolList clears them and shows the list again. A back-stack
 * listener restyles the toolbar nav icon, the back button and the alert badges for whichever
 * screen is on top. BLE scans, device connections and LDM subscriptions go through the injected
 * ServiceConnector, and results come back as broadcasts to receivers tied to the activity
 * lifecycle. Lost-tool recovery and feedback-prompt timing are kept in SharedPreferences and
 * AppSettings, so they persist across launches.
 */
package com.telsatix.toolconnect.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.ble.util.htas.BleServiceModel;
import com.telsatix.ble.util.htas.UUIDUtil;
import com.telsatix.toolconnect.FeedBackViewActivity;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.audit.AuditActivity;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.goldenticket.PrizeWinnersViewActivity;
import com.telsatix.toolconnect.localization.Country;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.telsatix.toolconnect.tools.ToolControlFragment;
import com.telsatix.toolconnect.tools.ToolDetailsFragment;
import com.telsatix.toolconnect.trackingservice.ToolTrackingService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

import unnamed.AddToolFragment;
import unnamed.AddToolManualFragment;
import unnamed.AlertDetailsFragment;
import unnamed.AppInitializer;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.AccountRepository;
import unnamed.AlertCountReceiver;
import unnamed.Analytics;
import unnamed.AnalyticsLogger;
import unnamed.AppSettingsFragment;
import unnamed.BadgeReceiver;
import unnamed.BannerHelper;
import unnamed.BleCommandReceiver;
import unnamed.BleServiceConnector;
import unnamed.BleUtil;
import unnamed.BluetoothEnableDialog;
import unnamed.BluetoothReceiver;
import unnamed.CommandReceiver;
import unnamed.ConfigFragment;
import unnamed.ConfigRepository;
import unnamed.ConfirmDialog;
import unnamed.ContactUsFragment;
import unnamed.ContentDialogFragment;
import unnamed.ContestBroadcastReceiver;
import unnamed.DateHelper;
import unnamed.DecommissionListener;
import unnamed.DeviceAlertsFragment;
import unnamed.DeviceRepository;
import unnamed.DetectorPairFragment;
import unnamed.DrawerToggle;
import unnamed.FeedbackHost;
import unnamed.FeedbackReceiver;
import unnamed.HomeCallback;
import unnamed.HomeCountdownTimer;
import unnamed.HtLightDetailsFragment;
import unnamed.HtLightDevice;
import unnamed.InstructionManualFragment;
import unnamed.LdmDetailsFragment;
import unnamed.LightDetailsFragment;
import unnamed.LightEventFragment;
import unnamed.LocationProvider;
import unnamed.LocatorFragment;
import unnamed.LogoutReceiver;
import unnamed.LostToolDialog;
import unnamed.LostToolFoundReceiver;
import unnamed.LostToolReceiver;
import unnamed.MapViewListener;
import unnamed.NetworkStateListener;
import unnamed.OpenFeedbackListener;
import unnamed.OperationStatusListenerImpl;
import unnamed.PermissionUtil;
import unnamed.ProjectDetailFragment;
import unnamed.ProjectEditFragment;
import unnamed.ProjectsFragment;
import unnamed.RecoverLostToolListener;
import unnamed.RecoverProgressDialog;
import unnamed.Repository;
import unnamed.RotaryLaserDetailsFragment;
import unnamed.ScheduleFragment;
import unnamed.ScreenReceiver;
import unnamed.ServiceCenterFragment;
import unnamed.ServiceCenterMapFragment;
import unnamed.ServiceListener;
import unnamed.SettingsDetailFragment;
import unnamed.ThumbsUpListener;
import unnamed.TermsConditionFragment;
import unnamed.ToolDevice;
import unnamed.ToolListFragment;
import unnamed.ToolLiveConfigFragment;
import unnamed.ToolLocationFragment;
import unnamed.ToolSettingsFragment;
import unnamed.ToolboxHelper;
import unnamed.WinnerDialog;

public class HomeActivity extends AppCompatActivity implements ToolListFragment.ToolListListener, ToolControlFragment.LostToolCallbacks,
        BluetoothEnableDialog.BluetoothEnableListener, AddToolManualFragment.AddToolListener, ServiceListener.ServiceDialogListener, NetworkStateListener.RotaryCallback,
        AddToolFragment.ToolAddListener {
    /**
     * Injected dependencies. onCreate calls serviceConnector and settings straight away, so all of
     * these must be assigned before onCreate runs.
     */
    @Inject
    public AccountRepository authManager;
    @Inject
    public AppSettings settings;
    @Inject
    public DeviceRepository deviceRepository;
    @Inject
    public Repository alertRepository;
    @Inject
    public ServiceConnector serviceConnector;
    @Inject
    public OneConnectApiManager apiManager;
    @Inject
    public ConfigRepository configRepository;
    @Inject
    public AnalyticsLogger analytics;
    /**
     * Despite its type, this is only used to report granted location permission from
     * onRequestPermissionsResult.
     */
    @Inject
    public LocationProvider permissionHelper;
    /**
     * The field is static so that the static setToolBoxVisible can reach it. It holds the view of
     * the most recently created HomeActivity and is null until onCreate has run, which is why each
     * use in setToolBoxVisible checks for null.
     */
    public static RadioGroup toolBoxGroup;
    public BannerHelper bannerHelper;
    public TextView toolbarBadge;
    public RelativeLayout badgeContainer;
    public TextView badgeText;
    public ImageView navIcon;
    public ImageButton backButton;
    public LinearLayout bottomBar;
    public ImageView settingsIcon;
    public ImageView bannerIcon;
    public MaterialDialog dialog;
    public androidx.fragment.app.FragmentManager supportFragments;
    public SharedPreferences prefs;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public DrawerToggle drawerToggle;
    /**
     * At most one lost-tool countdown runs at a time, because startLostToolTimer cancels the
     * previous timer before it creates a new one.
     */
    public CountDownTimer lostToolTimer;
    public ToolListFragment toolListFragment;
    /**
     * Created and registered only by registerNetworkReceiver, and only while display-name updates
     * are pending. The receiver unregisters itself once those updates are sent, so any later
     * unregister must tolerate the receiver no longer being registered.
     */
    public UpdateReceiver networkReceiver;
    public RecoverProgressDialog recoverDialog;
    public String userName;
    public View toastView;
    /**
     * Filled by onCreateOptionsMenu with the inflated toolbar menu. It is static, so it points at
     * the menu of the last activity that built one.
     */
    public static Menu menu;
    /**
     * Set to true while a lost-tool-found dialog is open. The dialog's confirm and decline actions
     * set it back to false, and setLostToolFlag lets other classes change it.
     */
    public boolean lostToolFound;
    /**
     * The id of the checked toolbox radio button (simple or map view). onSaveInstanceState saves
     * it, onCreate restores it and defaults to the simple view, and onStart applies it by checking
     * that button.
     */
    public int savedViewId;
    /**
     * Optional receivers of notifyListenerMessage, notifyMainListener/hideMainListener, the
     * toolbar back button and back presses. Any of them may be null, and each call site checks for
     * null before use.
     */
    public MessageListener callback;
    public MainListener toolListener;
    public BackButtonListener backListener;
    public HomeCallback backHandler;

    /**
     * Each receiver gets this activity so that it can call back into it. Registration and
     * unregistration happen in onCreate/onStart and onStop/onDestroy.
     */
    public BroadcastReceiver feedbackReceiver = new FeedbackReceiver(this);

    public BroadcastReceiver badgeReceiver = new BadgeReceiver(this);
    public BroadcastReceiver lostToolFoundReceiver = new LostToolFoundReceiver(this);
    public BroadcastReceiver lostToolReceiver = new LostToolReceiver(this);
    public BroadcastReceiver alertCountReceiver = new AlertCountReceiver(this);
    public BroadcastReceiver commandReceiver = new CommandReceiver(this);
    public BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    public BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    public final BroadcastReceiver ldmCommandReceiver = new BleCommandReceiver(this);
    public final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);

    public boolean isActive = true;

    public BroadcastReceiver prizeWinnerReceiver = new ContestBroadcastReceiver(this);

    /**
     * Passed to startLdmSubscription in scanTlmDevices, so that the connector can report the
     * progress of the subscription.
     */
    public ServiceConnector.OperationStatusListener operationListener = new OperationStatusListenerImpl(this);

    /**
     * Keeps the screen on for a while after user interaction.
     */
    public ScreenKeepHandler screenHandler = new ScreenKeepHandler();

    /**
     * While this is true, each user interaction restarts the keep-screen-on window through
     * onUserInteraction. keepScreenOnTemporarily sets it and allowScreenOff clears it.
     */
    public boolean keepScreenOn = false;

    /**
     * Stays false until the first onResume has finished. onToolBoxChecked passes it to setMapMode,
     * so the list can tell a first-time setup apart from a later switch.
     */
    public boolean resumed;

    /**
     * The handler is built by a field initializer, so it exists before this body runs. It needs
     * its activity reference before any setScreenOnState call, because that method reads the
     * activity's content view and system settings.
     */
    public HomeActivity() {
        screenHandler.activity = this;
        resumed = false;
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled. An exception
     * from either check counts as disabled for that provider.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        boolean network_enabled = false;
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (gps_enabled || network_enabled)
            return true;
        return false;
    }

    /**
     * Overwrites the lost-tool file that saveLostToolRecover writes, using the same keys: an empty
     * MAC and name and the pending flag set to false. A later reader sees no pending recovery.
     * Also replaces the prefs field with this file.
     */
    public final void resetLostToolPrefs() {
        prefs = getSharedPreferences("com.telsatix.toolconnect.EXTRA_LOST_TOOL_RECOVER", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.telsatix.toolconnect.LOST_TOOL_MAC", "").putString("com.telsatix.toolconnect.LOST_TOOL_NAME", "").putBoolean("com.telsatix.toolconnect.IS_PENDING_RECOVER", false).apply();
    }

    /**
     * Clears the flag first so that onUserInteraction stops extending the window, then cancels any
     * pending release message and drops keep-screen-on right away.
     */
    public void allowScreenOff() {
        keepScreenOn = false;
        screenHandler.setScreenOnState(false);
    }

    public void notifyMainListener() {
        if (toolListener == null) {
            return;
        }
        toolListener.onNotify();
    }

    public void hideMainListener() {
        if (toolListener == null) {
            return;
        }
        toolListener.onHide();
    }

    /**
     * Adds a listener that runs after every back-stack change. Since it is added on each call, it
     * should be called once; onCreate does that. The listener first hides the back button, then
     * picks the nav icon for the new top screen, and finally shows the toolbox radio group only on
     * the tool list.
     */
    public final void refreshToolBarState() {
        supportFragments.addOnBackStackChangedListener(()-> {
            if(backButton.getVisibility() == View.VISIBLE){
                backButton.setVisibility(View.GONE);
            }
            // Fragments are added to the container rather than replaced, so this lookup returns
            // the most recently added fragment, which is the visible top screen.
            Fragment currentF = supportFragments.findFragmentById(R.id.content_fragment);
            if (currentF instanceof ConfigFragment || currentF instanceof LightEventFragment || currentF instanceof ToolLiveConfigFragment
                    || currentF instanceof SettingsDetailFragment || currentF instanceof ContentDialogFragment) {
                // These screens get the back-arrow icon, with no extra toolbar back button.
                updateNavIcon(false);
            } else if (currentF instanceof ScheduleFragment) {
                updateNavIcon(false);
                // Only the schedule screen shows the separate toolbar back button. A tap forwards
                // to backListener and disables the button, so repeated taps cannot fire again
                // until enableBackButton re-enables it.
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(v -> {
                    if (backListener != null) {
                        backListener.onBackButtonClicked();
                        backButton.setEnabled(false);
                    }
                });
            } else if (currentF instanceof LdmDetailsFragment) {
                // LDM details keep the menu icon, and the fragment then adjusts the toolbar
                // itself.
                updateNavIcon(true);
                ((LdmDetailsFragment) currentF).updateToolbar();
            } else if (currentF instanceof ProjectsFragment || currentF instanceof ProjectDetailFragment
                    || currentF instanceof ProjectEditFragment) {
                // Project screens use setNavIcon instead: a tinted left arrow that always pops one
                // entry, with no badge handling. The action bar is shown again here.
                setNavIcon(false);
                resetActionBar();
            } else {
                updateNavIcon(true);
            }
            if (currentF instanceof ToolListFragment) {
               setToolBoxVisible(true);
            } else {
                setToolBoxVisible(false);
            }
        });

    }

    /**
     * Returns the region string from settings. The drawer compares it with "EU" and "ANZ" to
     * choose between the map and the list version of the service-center screen.
     */
    public final String getCountryCode() {
        return settings.getRegion();
    }

    /**
     * Handles connectivity changes while display-name updates are pending. When the active network
     * is connected, it asks the connector to send them and unregisters itself in the completion
     * callback, so each registration is used for one successful send. A network that is not
     * connected only logs, and the receiver keeps waiting.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetInfo != null && activeNetInfo.isConnected();
                if (isConnected) {
                    AndroidLog.i("NET", "Connected" + isConnected);
                    serviceConnector.sendPendingThingDisplayNameUpdate((pendingUpdates) -> unregisterReceiver(networkReceiver));
                } else {
                    AndroidLog.i("NET", "Not Connected" + isConnected);
                }
            } catch (Exception e) {
                AndroidLog.i("NET", "Failed to update displayName" + false);
            }

        }
    }

    /**
     * Requires a previous showRecoverDialog call, which creates recoverDialog.
     */
    public final void dismissRecoverDialog() {
        recoverDialog.dismiss();
    }

    /**
     * Refreshes the device count first, then shows or hides the feature banner. BannerHelper is
     * created once and reused on later calls. A tap on the banner opens the audit screen with
     * menuClicked false, which logs the banner analytics event. If the banner is not wanted, both
     * the banner and its close icon are hidden.
     */
    public final void setupFeatureBanner() {
        showAlertCount();
        boolean showBanner = PermissionUtil.shouldShowBanner(this);
        View banner = findViewById(R.id.banner);
        bannerIcon = (ImageView) findViewById(R.id.close_icon);
        if (showBanner) {
            if (bannerHelper == null) {
                bannerHelper = new BannerHelper(banner, bannerIcon, this);
                banner.setOnClickListener(v -> openAuditScreen(false));
            }
            bannerIcon.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
            bannerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when no device is selected. Otherwise it asks the connector, cast to
     * BleServiceConnector, whether the selected MAC is connected. The injected connector must be
     * that subtype.
     */
    public final boolean isDeviceConnected() {
        if (serviceConnector != null && AppState.selectedMac != null) {
            return ((BleServiceConnector)serviceConnector).isDeviceConnected(AppState.selectedMac);
        }
        return false;
    }

    /**
     * Sets the flag so that onUserInteraction keeps refreshing the window, and starts the first
     * window now.
     */
    public void keepScreenOnTemporarily() {
        keepScreenOn = true;
        screenHandler.setScreenOnState(true);
    }

    /**
     * Shows the toolbox helper and a spinner, then signs out asynchronously. The spinner is
     * dismissed on both outcomes. Only on success is local state cleared: the session token,
     * devices, user data and cache, scanning, pending lend alerts and lost-tool prefs. The
     * authentication screen is then started as a new cleared task, which removes this activity
     * from the task. On failure the user stays signed in on this screen.
     */
    public final void performLogout() {
        ToolboxHelper toolbox = new ToolboxHelper(this);
        toolbox.show();
        ProgressDialog spinnerDialog = new ProgressDialog(this, R.style.spinnerTheme);
        spinnerDialog.setIndeterminate(true);
        spinnerDialog.setMessage(getResources().getString(R.string.signing_out));
        spinnerDialog.show();
        authManager.signOut((success, msg, error) -> {
            spinnerDialog.dismiss();
            if (success) {
                ((ToolConnectApplication) getApplicationContext()).setSessionToken("");
                deviceRepository.clear();
                settings.clearUserData();
                settings.clearCache();
                serviceConnector.stopScanOnLogout();
                serviceConnector.cancelLendPendingAlerts();
                resetLostToolPrefs();

                Intent intent = new Intent(HomeActivity.this, AuthenticationActivity.class);
                intent.putExtra("is_auth", true);
                intent.putExtra("is_aws_sdk_required", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                serviceConnector.clearSyncToolList();
            }
        });
    }

    /**
     * Acts on a pending deep link. A MAC link wins over an item-id link, and each static is
     * cleared after one attempt, so the link is used once whether or not it matched. A match opens
     * the device exactly as a tap in the list does, through onDeviceConnect. No match shows the
     * not-found dialog.
     */
    public final void connectToSelectedDevice() {
        ToolDevice toolDeviceViewModel = null;
        if (ToolConnectApplication.deepLinkMac != null) {
            toolDeviceViewModel = deviceRepository.getDevice(ToolConnectApplication.deepLinkMac);
            if (toolDeviceViewModel == null) {
                // try the MAC address with its bytes in reverse order
                String[] macParts = ToolConnectApplication.deepLinkMac.split(":");
                StringBuilder sb = new StringBuilder();

                // Walks the parts from last to first and joins them with colons. For example,
                // 01:02:03:04:05:06 becomes 06:05:04:03:02:01.
                for (int i = macParts.length - 1; i >= 0; i--) {
                    sb.append(macParts[i]);
                    if (i != 0){
                        sb.append(":");
                    }
                }
                toolDeviceViewModel = deviceRepository.getDevice(sb.toString());

                if (toolDeviceViewModel == null) {
                    showDeviceNotFoundDialog();
                }
            }

            //reset value
            ToolConnectApplication.deepLinkMac = null;
        } else if (ToolConnectApplication.deepLinkItemId != null) {
            // Item ids are matched case-insensitively against each device's thing name, and the
            // first match wins.
            for (ToolDevice toolDeviceViewModel1 : deviceRepository.getDevices()) {
                if (toolDeviceViewModel1.getThingName().equalsIgnoreCase(ToolConnectApplication.deepLinkItemId)) {
                    toolDeviceViewModel = toolDeviceViewModel1;
                    break;
                }
            }

            if (toolDeviceViewModel == null) {
                showDeviceNotFoundDialog();
            }

            //reset value
            ToolConnectApplication.deepLinkItemId = null;
        }

        if (toolDeviceViewModel != null) {
            onDeviceConnect(toolListFragment, toolDeviceViewModel);
        }
    }

    /**
     * Builds the store details page URI from the package name with every "v2" removed. For
     * example, a package named com.x.appv2 gives the id com.x.app. The flags open the page in its
     * own task with no history entry. If no activity can handle the intent, it retries with the
     * unmodified package name and no extra flags.
     */
    public final void openStoreRatingPage() {
        Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName().replaceAll("v2", ""));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            AndroidLog.d("FeedBack>>>", "http://play.google.com/store/apps/details?id=" + "\"" + getPackageName());
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Does nothing unless settings still hold pending display-name updates. Any existing receiver
     * is removed first, so at most one UpdateReceiver is registered. The IllegalArgumentException
     * covers a receiver that already unregistered itself. Called from onResume and passed as a
     * callback to the light and tool detail screens.
     */
    public final void registerNetworkReceiver() {
        HashSet<String> local = settings.getPendingNameUpdates();
        if (local != null && local.size() > 0) {
            AndroidLog.d("BleHomeActivity", "****Registering Network Status change listener......");
            if (networkReceiver != null) {
                try {
                    unregisterReceiver(networkReceiver);
                } catch (IllegalArgumentException e) {
                    // already unregistered by its callback
                }
            }
            networkReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Uses this activity as the listener, so a dismissal reaches onBluetoothDialogDismissed, which
     * only logs.
     */
    public final void promptBluetoothEnable() {
        BluetoothEnableDialog dialog = BluetoothEnableDialog.newInstance();
        dialog.setListener(this).show(supportFragments, "com.telsatix.toolconnect.TAG_DIALOG_ENABLE_BLUETOOTH");
    }

    /**
     * Returns true only when a country is set and its code equals the United States code; no
     * country gives false. onStart and onStop both call it to decide whether to register and
     * unregister feedbackReceiver, so the two results have to agree.
     */
    public final boolean isUnitedStates() {
        boolean isSuccess = false;
        if (settings.getCountry() != null && settings.getCountry().getCode().equals(Country.UNITED_STATES.getCode())) {
            AndroidLog.d("FeedBack>>>", "  >>>>  SUCCESS!");
            isSuccess = true;
            return isSuccess;
        }
        AndroidLog.d("FeedBack>>>", "  >>>>  FAIL!");
        return isSuccess;
    }

    /**
     * Timestamps are stored as strings of epoch seconds. With no feedback timestamp this is the
     * first prompt and returns true. If the user chose "remind me later", the check is 3 days
     * after the reminder timestamp. Otherwise it is 90 days after the last feedback timestamp. The
     * day count is the third argument to DateHelper.isOlderThanDays, and both values are written
     * by showFeedbackDialog.
     */
    public final boolean shouldShowFeedback() {
        AndroidLog.d("FeedBack>>>", " FEEDBACK_TIMESTAMP >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP"));
        AndroidLog.d("FeedBack>>>", " FEEDBACK_REMINDER >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER"));
        AndroidLog.d("FeedBack>>>", " FEEDBACK_REMINDER_TIMESTAMP >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER_TIMESTAMP") +
                " >>> " + (System.currentTimeMillis()));
        if (settings.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP") == null) {
            AndroidLog.d("FeedBack>>>", " First Time feedback >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP"));
            return true;
        } else if (settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER") != null && "true".equals(settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER"))) {
            AndroidLog.d("FeedBack>>>", " Checking for reminder >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER"));
            return DateHelper.isOlderThanDays(settings.getValue("com.telsatix.toolconnect.FEEDBACK_REMINDER_TIMESTAMP"), Long.toString((System.currentTimeMillis() / 1000)), 3);
        } else {
            AndroidLog.d("FeedBack>>>", " Checking for 30 days >> " + settings.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP"));
            return DateHelper.isOlderThanDays(settings.getValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP"), Long.toString((System.currentTimeMillis() / 1000)), 90);
        }
    }

    /**
     * Shows the support action bar again if there is one. Screens such as the project and add-tool
     * screens rely on this after hiding it.
     */
    public final void resetActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.show();
    }

    /**
     * Positive follow-up: the confirm dialog's actions go to ThumbsUpListener.
     */
    public final void showThumbsUpAlert() {
        showFeedbackAlert(R.string.lets_chat, R.string.let_us_know_how_can_we_keep_up_doing_awesome, R.string.share_feedback, R.string.maybe_later, new ThumbsUpListener(this));
    }

    /**
     * Negative follow-up: the same dialog with different text, whose actions go to
     * OpenFeedbackListener.
     */
    public final void showThumbsDownAlert() {
        showFeedbackAlert(R.string.we_want_to_make_them_better, R.string.lets_chat_about_how, R.string.share_feedback, R.string.maybe_later, new OpenFeedbackListener(this));
    }

    public void showNoInternetDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.no_internet_message);
        builder.contentGravity(GravityEnum.CENTER);
        builder.title(R.string.no_internet_title);
        builder.positiveText(R.string.OK);
        Objects.requireNonNull(builder.show().getWindow()).setBackgroundDrawableResource(R.drawable.shadow_bg);
    }

    public final void showDeviceNotFoundDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.tool_not_found);
        builder.content(R.string.deeplink_device_not_found);
        builder.positiveText(R.string.OK);
        builder.show().getWindow().setBackgroundDrawableResource(R.drawable.shadow_bg);
    }

    /**
     * Replaces any running countdown with a new 60 000 ms one. Its tick interval equals its
     * length, so the timer reports at most once before it finishes.
     */
    public final void startLostToolTimer() {
        if (lostToolTimer != null) {
            lostToolTimer.cancel();
        }
        lostToolTimer = new HomeCountdownTimer(this, 60000L, 60000L);
        lostToolTimer.start();
    }

    /**
     * Starts an LDM reading for AppState.selectedMac, and every early exit reports its result
     * through sendOperationFinished. An already connected device reports success at once. A device
     * that is not found, a missing selection or any exception reports failure. A subscription that
     * the connector rejects reports failure. An accepted one reports nothing here and leaves later
     * updates to operationListener.
     */
    public final void scanTlmDevices() {
        try {
            AndroidLog.d("BleHomeActivity", "startScanTLMDevices1 " + AppState.selectedMac);
            if (serviceConnector != null && AppState.selectedMac != null) {
                if (isDeviceConnected()) {
                    AndroidLog.d("BleHomeActivity", "startScanTLMDevices1 already connected" + AppState.selectedMac);
                    sendOperationFinished(true);
                    return;
                }
                ToolDevice td = deviceRepository.getDevice(AppState.selectedMac);
                if (td != null) {
                    // Records the start of this measurement in epoch milliseconds.
                    BLEParameters.HTAS_BLE_LAST_MEASURE_TIME = new Date().getTime();
                    UUIDUtil.Peripherals peripherals = UUIDUtil.getPeripherals(getApplicationContext());
                    ArrayList<BleServiceModel> bleServiceModels = new ArrayList<>();
                    UUID htasService = UUID.fromString(td.getPrimaryServiceUuid());
                    // The distance characteristic is looked up by the device's PTI and primary
                    // service UUID. UUID.fromString throws on a malformed string, and the catch
                    // below turns that into a failure report.
                    UUID htasDistance = UUID.fromString(peripherals.getDeviceDistanceCharacteristic("" + td.getPti(), td.getPrimaryServiceUuid()));
                    bleServiceModels.add(new BleServiceModel(htasService, htasDistance));

                    // A second pair subscribes to the standard battery level characteristic
                    // alongside the distance characteristic.
                    bleServiceModels.add(new BleServiceModel(BLEParameters.BATTERY_SERVICE_UUID, BLEParameters.BATTERY_SERVICE_CHAR_UUID));
                    boolean result = ((BleServiceConnector)serviceConnector).startLdmSubscription(AppState.selectedMac, bleServiceModels, operationListener);
                    if (!result) {
                        AndroidLog.d("BleHomeActivity", "startScanTLMDevices1 result false" + AppState.selectedMac);
                        sendOperationFinished(false);
                        return;
                    } else {
                        AndroidLog.d("BleHomeActivity", "startScanTLMDevices1 result true" + AppState.selectedMac);
                    }
                    return;
                } else {
                    AndroidLog.d("BleHomeActivity", "startScanTLMDevices1 battery device is null" + AppState.selectedMac);
                }

            }
            sendOperationFinished(false);
        } catch (Exception e) {
            AndroidLog.e("BleHomeActivity", "Scan button exception " + e.toString(), e);
            sendOperationFinished(false);
        }
    }

    /**
     * Subscribes to the messaging topic "<country code>_android" when a country is set and the
     * topic differs from the stored one. For example, a code XX gives XX_android. The stored topic
     * is then updated, so the same topic is not subscribed again on every launch.
     * getSubscribedTopic must not return null, because isEmpty is called on it.
     */
    public final void subscribeFirebaseTopic() {
        String lastTopic = settings.getSubscribedTopic();

        if (settings.getCountry() != null) {
            String topic = settings.getCountry().getCode() + "_android";
            if (lastTopic.isEmpty() || !lastTopic.equals(topic)) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                settings.setSubscribedTopic(topic);
            }
        }
    }

    /**
     * Runs after the tool list changes. It refreshes the count and banner, rebinds the banner
     * helper, and then retries any pending deep link, because the linked device may only now be in
     * the repository.
     */
    @Override
    public void onListChanged() {
        setupFeatureBanner();
        if (bannerHelper != null) {
            bannerHelper.bind(this);
        }
        connectToSelectedDevice();
    }

    /**
     * Passes the number of devices in deviceRepository to ToolboxHelper.updateCount.
     */
    public final void showAlertCount() {
        int count = deviceRepository.getDevices().size();
        ToolboxHelper toolbox = new ToolboxHelper(this);
        toolbox.updateCount(count);
    }

    /**
     * Runs on every onResume. The dialog's listener is this activity, so its actions reach
     * onLocationSettingsRequested and onLocationDismissed.
     */
    public final void checkLocationServices() {
        if (!isLocationEnabled()) {
            showLocationServicesDialog(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1 with RESULT_OK, a scan start is attempted; a failure is only logged.
        // Cancellation only logs.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                try {
                    serviceConnector.requestScanStart_();
                } catch (Exception e) {
                    AndroidLog.e("BleHomeActivity", "Error while starting scan");
                }
                AndroidLog.d("BleHomeActivity", "RESULT_OK");
            }
            if (resultCode == RESULT_CANCELED) {
                AndroidLog.d("BleHomeActivity", "RESULT_CANCELED");
            }
        }
    }

    /**
     * The order of the checks matters. The manual add-tool screen returns to the list even if the
     * drawer is open. An open drawer is closed next. Project screens pop one entry and return
     * early, without the final action-bar call. Detail screens go back to the list. Overlay
     * screens pop one entry. A registered backHandler takes over next. The list itself finishes
     * the activity, and any other screen returns to the list.
     */
    @Override
    public void onBackPressed() {
        final Fragment currentFragment = supportFragments.findFragmentById(R.id.content_fragment);
        // With no fragment in the container, Back does nothing.
        if (currentFragment == null) return;
        if (currentFragment.getTag() != null)
            AndroidLog.d("BleHomeActivity", currentFragment.getTag());
        if (currentFragment instanceof AddToolManualFragment) {
            AndroidLog.d("BleHomeActivity", "Add Tool MANUAL");
            returnToToolList(currentFragment);
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment instanceof ProjectEditFragment || currentFragment instanceof ProjectDetailFragment
                || currentFragment instanceof ProjectsFragment) {
            if(currentFragment instanceof ProjectsFragment) {
                Bundle bundle = new Bundle();
                bundle.putString("screen", "Projects");
                bundle.putString("category", "projects");
                // Leaving the projects list is logged twice: once to the injected analytics and
                // once through BleUtil.logFlurryEvent, with the same screen and category values.
                analytics.logEvent("LDMprojects_backbutton", bundle);

                Map<String, String> params = new HashMap<>();
                params.put("screen", "Projects");
                params.put("category", "projects");
                BleUtil.logFlurryEvent("LDMprojects_backbutton", params);
            }

            supportFragments.popBackStack();
            return;
        } else if (currentFragment instanceof LightDetailsFragment || currentFragment instanceof ToolDetailsFragment || currentFragment instanceof LdmDetailsFragment) {

            if (currentFragment instanceof LdmDetailsFragment) {
                // Leaving LDM details disconnects the selected device. The finally block clears
                // the selection even when disconnecting throws an Exception or an Error, so later
                // isDeviceConnected and scanTlmDevices calls see no selection.
                try {
                    ((BleServiceConnector)serviceConnector).disconnectDevice(AppState.selectedMac);
                } catch (Exception e) {
                    AndroidLog.d("BleHomeActivity", "e1", e);
                } catch (Error e) {
                    AndroidLog.d("BleHomeActivity", "e2", e);
                } finally {
                    AppState.selectedMac = null;
                }
            }

            returnToToolList(currentFragment);
        } else if (currentFragment instanceof ToolLocationFragment || currentFragment instanceof InstructionManualFragment
                || currentFragment instanceof AlertDetailsFragment || currentFragment instanceof DetectorPairFragment
                || currentFragment instanceof LocatorFragment || currentFragment instanceof LightEventFragment
                || currentFragment instanceof NetworkStateListener || currentFragment instanceof ContentDialogFragment) {

            // These screens were added with a back stack entry over the previous screen, so
            // popping one entry uncovers that screen.
            supportFragments.popBackStack();

        } else if (backHandler != null) {
            // When a screen has installed a HomeCallback, Back is handed to it, and the drawer
            // selection and analytics screen are set to the toolbox.
            backHandler.handleBack();
            analytics.setCurrentScreen(this, "tool_box");
            navigationView.setCheckedItem(R.id.nav_Tool_Box);
        } else if (currentFragment instanceof ToolListFragment) {
            finish();
        } else {
            returnToToolList(currentFragment);
            navigationView.setCheckedItem(R.id.nav_Tool_Box);
        }
        // Objects.requireNonNull throws if getSupportActionBar() returns null here.
        Objects.requireNonNull(getSupportActionBar()).show();
    }

    /**
     * Builds the toolbar, drawer and navigation menu, and then adds the tool list only on a fresh
     * start, because after recreation the fragment manager restores it. The back-stack listener is
     * installed before the toolbox group is wired. The privacy setting decides between the bottom
     * bar and the settings icon. The lost-tool and LDM command receivers registered here stay
     * registered until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registers this activity as a listener with the service client, so that client callbacks
        // can reach it.
        ToolConnectApplication.getServiceClient(this).addListener(this);

        // The session token doubles as the user name: it is sent to the connector, shown in the
        // drawer and used as the key for unread alert counts.
        userName = ((ToolConnectApplication) getApplicationContext()).getSessionToken();
        serviceConnector.updateUserName(userName);

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        navIcon = toolbar.findViewById(R.id.nav_icon);
        toolbarBadge = toolbar.findViewById(R.id.toolbar_badge_text);
        backButton = findViewById(R.id.toolbar_back_button);
        bottomBar = findViewById(R.id.bottom_bar);
        settingsIcon = findViewById(R.id.close_icon_settings);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        supportFragments = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is followed by updateNavIcon(true), which turns off the toggle's own
        // indicator, so the custom navIcon is the only drawer control.
        drawerToggle.syncState();
        this.updateNavIcon(true);


        navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        int size = menu.size();
        // Each drawer item title is wrapped in a span that scales its text to 0.73 of the normal
        // size.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            SpannableString itemSpan = new SpannableString(menu.getItem(i).getTitle().toString());
            int strLength = itemSpan.length();
            RelativeSizeSpan span = new RelativeSizeSpan(0.73f);
            itemSpan.setSpan(span, 0, strLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(itemSpan);

        }
        navigationView.getMenu().findItem(R.id.nav_privacy).setActionView(R.layout.switch_item);
        // Returning true marks the tapped item as selected. The no-internet case and the feedback
        // case return false, so the previous item stays checked. Each screen is added over the
        // current one, which is hidden and kept with a back stack entry, so Back returns to it.
        navigationView.setNavigationItemSelectedListener(item -> {
            final Fragment currentFragment = supportFragments.findFragmentById(R.id.content_fragment);
            switch (item.getItemId()) {
                case R.id.nav_Tool_Box:
                    if (!(currentFragment instanceof ToolListFragment)) {
                        returnToToolList(currentFragment);
                        navigationView.setCheckedItem(R.id.nav_Tool_Box);
                    }
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.nav_Find_Service_Center:
                    if (serviceConnector.isConnectedToInternet()) {
                        String countryCode = getCountryCode();
                        // EU and ANZ regions get the map-based service-center screen, and every
                        // other region gets the list screen.
                        if (countryCode.equals( "EU") || countryCode.equals("ANZ")) {
                            supportFragments.beginTransaction().add(R.id.content_fragment, new ServiceCenterMapFragment(), "TAG_FRAGMENT_FIND_SERVICE_CENTER")
                                    .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        } else {
                            supportFragments.beginTransaction().add(R.id.content_fragment, new ServiceCenterFragment(), "TAG_FRAGMENT_FIND_SERVICE_CENTER")
                                    .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    } else {
                        showNoInternetDialog();
                        return false;
                    }

                case R.id.nav_Tool_Settings:
                    supportFragments.beginTransaction().add(R.id.content_fragment, new ToolSettingsFragment(), "TAG_FRAGMENT_TOOL_SETTINGS")
                            .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.nav_app_feedback:
                    AndroidLog.d("Menu**", " Feedback >>>> ");
                    Intent intent = new Intent(this, FeedBackViewActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawers();
                    return false;
                case R.id.nav_privacy:
                    // Tapping the privacy item turns the setting on and closes the drawer.
                    PermissionUtil.setEnabled(this, true);
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.nav_Device_Alerts:
                    Bundle reset_bundle = new Bundle();
                    // The device alerts screen receives the user name under a fixed key as its
                    // argument.
                    reset_bundle.putString("com.telsatix.toolconnect.home.USER_NAME_ID", userName);
                    Fragment dfragment = new DeviceAlertsFragment();
                    dfragment.setArguments(reset_bundle);
                    supportFragments.beginTransaction().add(R.id.content_fragment, dfragment, "TAG_FRAGMENT_DEVICE_ALERTS")
                            .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.nav_Terms_conditions:
                    supportFragments.beginTransaction().add(R.id.content_fragment, new TermsConditionFragment(), "TAG_FRAGMENT_TERMS_CONDITION")
                            .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.nav_app_settings:
                    supportFragments.beginTransaction().add(R.id.content_fragment, new AppSettingsFragment(), "TAG_FRAGMENT_TOOL_SETTINGS")
                            .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    drawerLayout.closeDrawers();
                    return true;
                // Logout does not close the drawer here; on success the new cleared task replaces
                // the activity anyway.
                case R.id.nav_Log_out:
                    performLogout();
                    return true;
                case R.id.nav_contact_us:
                    supportFragments.beginTransaction().add(R.id.content_fragment, new ContactUsFragment(), "TAG_FRAGMENT_CONTACT_US")
                            .hide(currentFragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    drawerLayout.closeDrawers();
                    return true;
                default:
                    return true;
            }
        });

        navigationView.setItemIconTintList(null);
        // The alert badge lives in the action view of the Device Alerts menu item. These lookups
        // assume that the menu layout provides it with a badge view containing a count text.
        View menuItem = navigationView.getMenu().findItem(R.id.nav_Device_Alerts).getActionView();

        View badge = menuItem.findViewById(R.id.badge);
        badgeContainer = (RelativeLayout) badge;
        badgeText = badgeContainer.findViewById(R.id.count);
        setBadgeVisible(false);
        TextView tv = findViewById(R.id.user_name_main);
        tv.setText(this.userName);
        TextView version = findViewById(R.id.version_view);
        version.setText(((ToolConnectApplication) getApplicationContext()).getAppVersion());
        navigationView.setCheckedItem(R.id.nav_Tool_Box);
        // Only a fresh start keeps a reference to a new list fragment in toolListFragment. After
        // recreation the restored list is found by its tag instead.
        if (savedInstanceState == null) {
            toolListFragment = new ToolListFragment();
            supportFragments.beginTransaction().add(R.id.content_fragment, toolListFragment, "TAG_FRAGMENT_TOOL_LIST").commit();
            savedViewId = R.id.simple_view_button;
        } else {
            savedViewId = savedInstanceState.getInt("com.telsatix.toolconnect.SAVE_TOOL_BOX_VIEW", R.id.simple_view_button);
        }

        refreshToolBarState();
        toolBoxGroup = findViewById(R.id.box_view);
        toolBoxGroup.setOnCheckedChangeListener((group, checkedId) -> onToolBoxChecked(checkedId));
        bannerIcon = (ImageView) findViewById(R.id.close_icon);
        setupFeatureBanner();
        // The tracking service is started only when it is not already running and AppInitializer
        // reports that it is required. onDestroy stops it.
        if (!((ToolConnectApplication) getApplicationContext()).isTrackingServiceRunning()) {
            AppInitializer appInitializer = AppInitializer.getInstance(getApplicationContext());
            boolean isServiceRequired = appInitializer.isServiceRequired();
            if (isServiceRequired) {
                startService(new Intent(this, ToolTrackingService.class));
            }
        }
        // With the privacy setting on, the bottom bar is hidden and the settings icon turns the
        // setting off. With it off, the bottom bar opens the audit screen and the privacy menu
        // item is hidden.
        if (PermissionUtil.isEnabled(this)) {
            bottomBar.setVisibility(View.GONE);
            settingsIcon.setVisibility(View.VISIBLE);
            bannerIcon.setVisibility(View.GONE);
            settingsIcon.setOnClickListener(v -> PermissionUtil.setEnabled(this, false));
        } else {
            bottomBar.setOnClickListener(view -> openAuditScreen(true));
            bottomBar.setVisibility(View.VISIBLE);
            settingsIcon.setVisibility(View.GONE);
            bannerIcon.setVisibility(View.VISIBLE);
            navigationView.getMenu().findItem(R.id.nav_privacy).setVisible(false);
            navigationView.invalidate();
        }

        subscribeFirebaseTopic();

        // The LDM command receiver is registered only for in-app broadcasts, and the lost-tool
        // receiver listens at priority 3.
        registerReceiver(ldmCommandReceiver, new IntentFilter("LDM.CMD.START"), Context.RECEIVER_NOT_EXPORTED);
        IntentFilter lostToolFilter = new IntentFilter("toolconnect.ble.lost_tool");
        lostToolFilter.setPriority(3);
        registerReceiver(lostToolReceiver, lostToolFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        // Also stores the menu in the static field, so that code without an activity reference can
        // reach it.
        HomeActivity.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Both unregister calls share one catch, so a networkReceiver that was never created or
        // has already unregistered itself does not stop teardown.
        super.onDestroy();

        try {
            AndroidLog.d("BleHomeActivity", "Stopping bleCommandReceiver");
            unregisterReceiver(ldmCommandReceiver);
            unregisterReceiver(networkReceiver);

        } catch (Exception e) {
            //ignore
        }

        // Releases the receiver from onCreate and stops the tracking service that onCreate may
        // have started.
        unregisterReceiver(lostToolReceiver);
        stopService(new Intent(this, ToolTrackingService.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the deep link only when devices are already loaded. With an empty repository, the
     * later onListChanged call does it.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (deviceRepository.getDevices().size() != 0) {

            connectToSelectedDevice();

        }
    }

    /**
     * Only request code 10 is handled. On a grant, a scan start is attempted, the permission
     * helper is told, and the result is passed on. A control screen receives onPermissionGranted.
     * Otherwise, if the map view is selected, onToolBoxChecked runs again, so map mode is applied
     * now that location is allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        AndroidLog.d("BleHomeActivity", "onRequestPermissionsResult " + permissions.length + " int " + grantResults.length);
        switch (requestCode) {
            case 10:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        serviceConnector.requestScanStart_();
                    } catch (Exception e) {
                        AndroidLog.e("BleHomeActivity", "Error while starting scan1");
                    }
                    permissionHelper.onPermissionsGranted();
                    Fragment currentFragment = supportFragments.findFragmentById(R.id.content_fragment);
                    if (currentFragment instanceof ToolDetailsFragment
                            || currentFragment instanceof LightDetailsFragment
                            || currentFragment instanceof HtLightDetailsFragment || currentFragment instanceof RotaryLaserDetailsFragment) {
                        ((ToolControlFragment) currentFragment).onPermissionGranted();
                    } else {
                        if(toolBoxGroup.getCheckedRadioButtonId() == R.id.map_view_button) {
                            onToolBoxChecked(R.id.map_view_button);
                        }
                    }
                } else {

                    AndroidLog.d("BleHomeActivity", "location permission not granted");
                    // On a denial the toolbox falls back to the simple view. The radio group
                    // listener then runs onToolBoxChecked, which turns map mode off.
                    toolBoxGroup.check(R.id.simple_view_button);
                }
                return;
        }
    }


    /**
     * Runs on every resume. It registers the network receiver if name updates are pending and
     * refreshes the badge. It starts the first scan once per application run using the
     * application's ready flag, binds the service if needed and clears notifications. It checks
     * location services and shows the feedback menu item only in the United States. Finally it
     * handles any push-notification extras.
     */
    @Override
    public void onResume() {
        super.onResume();

        AndroidLog.d("BleHomeActivity", "****Starting App......");
        registerNetworkReceiver();
        updateBadge(alertRepository.getUnreadCount(userName));

        if (!((ToolConnectApplication) getApplicationContext()).isReady()) {
            AndroidLog.d("H**", "Scan start from home activity");
            serviceConnector.requestScanStart();
            ((ToolConnectApplication) getApplicationContext()).setReady(true);
        }

        if (!serviceConnector.isServiceRunning()) {
            serviceConnector.bindService();
        }

        ((ToolConnectApplication) getApplicationContext()).cancelAllNotifications();

        checkLocationServices();
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_app_feedback);
        if (isUnitedStates()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        Intent intent = getIntent();

        // Push-notification extras are logged with their campaign id. An optional content_url
        // opens a ContentDialogFragment over the tool list. The extras are then removed, so a
        // later resume with the same intent does not log or open them again.
        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen", HomeActivity.class.getName());
            bundle.putString("campaign_id", intent.getStringExtra("campaign_id"));
            analytics.logEvent("push_notification", bundle);

            String contentUrl = intent.getStringExtra("content_url");
            if (contentUrl != null && !contentUrl.isEmpty()) {
                supportFragments.beginTransaction().hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST"))
                        .add(R.id.content_fragment, ContentDialogFragment.newInstance(contentUrl),
                                "TAG_FRAGMENT_URL_CONTENT_DIALOG").addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
            intent.replaceExtras((Bundle) null);
        }

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the current selection before saving, so that onCreate can restore the same view
        // after recreation.
        savedViewId = toolBoxGroup.getCheckedRadioButtonId();
        outState.putInt("com.telsatix.toolconnect.SAVE_TOOL_BOX_VIEW", savedViewId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every receiver registered here is unregistered in onStop. ldmCommandReceiver and
     * lostToolReceiver are registered in onCreate and released in onDestroy. App-internal actions use
     * RECEIVER_NOT_EXPORTED, so only broadcasts from inside the app reach them.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("toolconnect.ble.actioncom.telsatix.toolconnect");
        // Priorities only order delivery of ordered broadcasts; a normal sendBroadcast reaches all
        // matching receivers anyway.
        intentFilter.setPriority(1);
        registerReceiver(commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter_bluetooth = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Bluetooth state and screen on/off are system broadcasts, so these two registrations pass
        // no export flag.
        registerReceiver(bluetoothReceiver, intentFilter_bluetooth);


        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        IntentFilter alertFilter = new IntentFilter("toolconnect.ble.action_device_alert_counter");
        alertFilter.setPriority(2);
        registerReceiver(alertCountReceiver, alertFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter badgeFilter = new IntentFilter("toolconnect.ble.update_unread_alerts_badge");
        badgeFilter.setPriority(4);
        registerReceiver(badgeReceiver, badgeFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter lostToolFilter = new IntentFilter("toolconnect.ble.lost_tool");
        lostToolFilter.setPriority(3);
        // Both lost-tool receivers use the same action, so every lost-tool broadcast reaches both.
        registerReceiver(lostToolFoundReceiver, lostToolFilter, Context.RECEIVER_NOT_EXPORTED);

        // The feedback receiver is registered only in the United States; onStop repeats the same
        // check before unregistering.
        if (isUnitedStates()) {
            AndroidLog.d("FeedBack>>>", "Register Receiving Broadcast>>>");
            IntentFilter feedbackFilter = new IntentFilter("toolconnect.feedback.receiver.filter");
            feedbackFilter.setPriority(3);
            registerReceiver(feedbackReceiver, feedbackFilter, Context.RECEIVER_NOT_EXPORTED);
            feedbackFilter.setPriority(3);
        }

        AndroidLog.d("Winner>>>", "Register For Winner>>>");
        IntentFilter prizeFilter = new IntentFilter("toolconnect.feedback.prizewinner.filter");
        registerReceiver(prizeWinnerReceiver, prizeFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter logoutFilter = new IntentFilter("toolconnect.ble.action_app_logout");
        lostToolFilter.setPriority(3);
        registerReceiver(logoutReceiver, logoutFilter, Context.RECEIVER_NOT_EXPORTED);

        // Reapplies the saved view. RadioGroup calls its listener only when the selection changes,
        // so onToolBoxChecked runs only if this differs from the current choice.
        toolBoxGroup.check(savedViewId);
    }

    /**
     * Undoes each registration from onStart in the same order, and empties the alert repository,
     * which onResume reads again for the badge count.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(commandReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(alertCountReceiver);
        unregisterReceiver(lostToolFoundReceiver);
        unregisterReceiver(badgeReceiver);
        if (isUnitedStates()) {
            unregisterReceiver(feedbackReceiver);
        }
        unregisterReceiver(prizeWinnerReceiver);
        unregisterReceiver(logoutReceiver);

        alertRepository.clear();
    }

    @Override
    public void onUserInteraction() { // this is called whenever the user interacts
        super.onUserInteraction();
        // Each interaction restarts the keep-screen-on window while the mode is active, because
        // setScreenOnState removes the pending release message first.
        if (keepScreenOn) {
            keepScreenOnTemporarily();
        }
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    /**
     * Pops the top screen right away, so the list is current before refreshList is called on it.
     * This assumes the tagged list fragment exists.
     */
    @Override
    public void onRetryRequested() {
        supportFragments.popBackStackImmediate();
        ToolListFragment fragment = ((ToolListFragment) supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST"));
        fragment.refreshList();
    }

    /**
     * Both branches check for null, so calls made before onCreate has set the static radio group
     * do nothing.
     */
    public static void setToolBoxVisible(boolean visible) {
        if (visible) {
            if (toolBoxGroup != null) {
                toolBoxGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolBoxGroup != null) {
                toolBoxGroup.setVisibility(View.GONE);
            }
        }
    }

    public final void openAuditScreen(boolean menuClicked) {
        if (menuClicked) {
            // The audit screen is opened from two places, and they log different event names: the
            // menu entry (menuClicked true) and the banner (false).
            analytics.logEvent("AuditToolsAd_Hamburger_Menu", null);
        } else {
            analytics.logEvent("Banner_LearnMore", null);
        }
        drawerLayout.closeDrawers();
        Intent intent = new Intent(HomeActivity.this, AuditActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing unless the tagged list fragment exists. Map mode needs internet access. Without
     * it, an error is shown and the selection goes back to the simple view. When the list later
     * reports through the passed callback, that callback calls onDone, switches back to the simple
     * view and clears the list's map listener. Any other id turns map mode off.
     */
    public final void onToolBoxChecked(final int viewId) {
        ToolListFragment toolList = (ToolListFragment) supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        if (toolList != null) {
            if (viewId == R.id.map_view_button) {
                if (serviceConnector.isConnectedToInternet()) {
                    toolList.setMapMode(true, resumed, (callback) -> {
                        callback.onDone();
                        toolBoxGroup.check(R.id.simple_view_button);
                        toolList.setMapViewListener(null);
                    });
                } else {
                    toolList.showErrorDialog();
                    toolBoxGroup.check(R.id.simple_view_button);
                }
            } else {
                toolList.setMapMode(false, resumed, null);
            }
        }
    }

    /**
     * Keeps the built dialog in the dialog field, so that onDeviceSelected and onOperationDone can
     * hide it later. Its negative button is labelled as a cancel action.
     */
    @Override
    public void onShowDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.searching_devices_progress);
        builder.content(R.string.scanning_myTools);
        builder.negativeText(getString(R.string.DeviceCancel));
        // Progress Dialog with a indeterminate progress bar
        builder.progress(true, 0);
        dialog = builder.build();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.shadow_bg);
        dialog.show();
    }

    @Override
    public void onProgressDismiss() {
        // Pops the top screen immediately and then refreshes the list, the same way
        // onRetryRequested does.
        supportFragments.popBackStackImmediate();
        ((ToolListFragment) supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST")).refreshList();
    }

    /**
     * Stores a pending recovery for one tool in the same file and keys that resetLostToolPrefs
     * clears. The newest call overwrites any earlier MAC and name.
     */
    public final void saveLostToolRecover(String name, String mac) {
        prefs = getSharedPreferences("com.telsatix.toolconnect.EXTRA_LOST_TOOL_RECOVER", Context.MODE_PRIVATE);
        prefs.edit().putString("com.telsatix.toolconnect.LOST_TOOL_MAC", mac)
                .putString("com.telsatix.toolconnect.LOST_TOOL_NAME", name)
                .putBoolean("com.telsatix.toolconnect.IS_PENDING_RECOVER", true).apply();
    }

    /**
     * When hidden, the toolbar badge and its text become INVISIBLE and keep their space. The
     * drawer badge container becomes GONE and takes no space.
     */
    public final void setBadgeVisible(boolean visible) {
        if (visible) {
            toolbarBadge.setVisibility(View.VISIBLE);
            badgeContainer.setVisibility(View.VISIBLE);
            badgeText.setVisibility(View.VISIBLE);
        } else {
            toolbarBadge.setVisibility(View.INVISIBLE);
            badgeContainer.setVisibility(View.GONE);
            badgeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the given screen, then queues one pop for each back stack entry counted at the
     * start, which clears the whole stack. It then shows the tagged list and refreshes it. The
     * tagged list fragment must exist, or the show and refresh calls fail.
     */
    public final void returnToToolList(Fragment fragment) {
        supportFragments.beginTransaction().remove(fragment).commit();
        int count = supportFragments.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            supportFragments.popBackStack();
        }
        supportFragments.beginTransaction().show(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST"))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        ToolListFragment toolList = (ToolListFragment) supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST");
        analytics.setCurrentScreen(this, "tool_box");
        toolList.refreshList();
    }

    @Override
    public void disableBackButton() {
        // Only acts when a schedule-style screen has set backListener and the toolbar back button
        // is visible.
        if (backListener != null && backButton.getVisibility() == View.VISIBLE) {
            backButton.setEnabled(false);
        }
    }

    @Override
    public void enableBackButton() {
        if (backListener != null && backButton.getVisibility() == View.VISIBLE) {
            backButton.setEnabled(true);
        }
    }

    /**
     * The custom toast view is inflated once and reused, and only its text changes per call. Any
     * exception while showing it is swallowed, so callers never see a failure.
     */
    public void showToast(String message) {
        try {
            if (toastView == null) {
                setToastView(getLayoutInflater());
            }
            ((TextView) toastView.findViewById(R.id.toast_text)).setText(message);
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Ignores empty MAC or name values. If the MAC is not in the repository, only the stored
     * lost-tool entry is cleared. Otherwise it starts the one-minute timer and replaces any open
     * dialog with the same tag, so one dialog shows at a time. It then logs the event and plays
     * the default notification sound.
     */
    public final void showLostToolFoundDialog(String mac, String name) {
        if (mac.isEmpty() || name.isEmpty()) return;
        ToolDevice toolDeviceViewModel = deviceRepository.getDevice(mac);
        // if (tool is not found in the list)
        if (toolDeviceViewModel == null) {
            settings.clearLostTool(mac);
        } else {
            lostToolFound = true;
            startLostToolTimer();
            final LostToolDialog dialog = LostToolDialog.newInstance(getString(R.string.lostTool),
                    getString(R.string.lostToolFound, name));
            androidx.fragment.app.FragmentTransaction transaction = supportFragments.beginTransaction();
            if (supportFragments.findFragmentByTag("LostToolFoundConfirmation") != null) {
                transaction.remove(supportFragments.findFragmentByTag("LostToolFoundConfirmation"));
                transaction.commit();
            }
            dialog.setOnConfirmListener(v -> {
                lostToolFound = false;
                if (serviceConnector.isConnectedToInternet()) {
                    // Confirming asks the service to recover the tool, stamped with the current
                    // time in epoch seconds. Without internet, only a toast is shown.
                    serviceConnector.recoverLostTool(mac, new Date().getTime() / 1000L, new RecoverLostToolListener(HomeActivity.this, mac, name));
                } else {
                    showToast(getString(R.string.no_internet_message));
                }
                dialog.dismiss();
            });

            dialog.setOnDeclineListener(v -> {
                lostToolFound = false;
                // Declining shows the recover progress dialog and decommissions the tool.
                // DecommissionListener receives the MAC so it can act on the result.
                showRecoverDialog(getString(R.string.recoverTitle), getString(R.string.recover));
                serviceConnector.decommission(mac, new DecommissionListener(HomeActivity.this, mac));
                dialog.dismiss();
            });
            dialog.show(supportFragments, "LostToolFoundConfirmation");

            Analytics.logEvent("Found Lost Tool");

            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Sound playback errors are only printed, and the dialog stays open.
                RingtoneManager.getRingtone(getApplicationContext(), notification).play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the custom toast layout. The root view, if present, is used as the parent for
     * layout parameters.
     */
    public void setToastView(LayoutInflater layoutInflater) {
        toastView = layoutInflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
    }

    public void setMessageListener(MessageListener listener) {
        callback = listener;
    }

    public void setToolListener(MainListener toolListener) {
        this.toolListener = toolListener;
    }

    /**
     * The device is opened only while the scanning dialog exists. The dialog is hidden first, and
     * then the device is routed like any other tap.
     */
    @Override
    public void onDeviceSelected(ToolListFragment sender, ToolDevice viewModel) {
        if (dialog != null) {
            dialog.hide();
            onDeviceConnect(sender, viewModel);
        }
    }

    public void showLocationServicesDialog(ServiceListener.ServiceDialogListener listener) {
        // Shows the location-services dialog under a fixed tag, with the given listener receiving
        // its two actions.
        ServiceListener dialogFragment = ServiceListener.newInstance(R.string.location_services_title, R.string.location_services_message);
        dialogFragment.setListener(listener);
        dialogFragment.show(supportFragments, "locationServicesConfirmation");
    }

    @Override
    public void onLocationSettingsRequested(String action, ServiceListener dialogFragment) {
        // Opens the system location settings and then closes the dialog.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialogFragment.dismissDialog();
    }

    @Override
    public void onLocationDismissed(String action, ServiceListener dialogFragment) {
        dialogFragment.dismissDialog();
    }

    /**
     * Uses the framework fragment manager instead of supportFragments, and keeps the dialog so
     * that dismissRecoverDialog can close it.
     */
    public final void showRecoverDialog(String title, String status) {
        recoverDialog = RecoverProgressDialog.newInstance(title, status, "");
        recoverDialog.show(getFragmentManager(), "RecoverLostToolProgress");
    }

    /**
     * Routes a device to its detail screen by device type, falling back to the model number when
     * the type is unset. Placeholders are ignored. Order matters, because the checks are substring
     * matches: a type containing "DCL" goes to light details even if it also contains "LDM".
     * Rotary lasers must contain "ROT" and also pass the PTI test. HT lights are matched by PTI
     * alone and must be HtLightDevice instances. Every screen is added over the hidden list with a
     * back stack entry.
     */
    @Override
    public void onDeviceConnect(ToolListFragment sender, Device device) {
        if (device.getDeviceType() == null) {
            device.setDeviceType(device.getModelNumber());
        }

        if(device instanceof ToolDevice && ((ToolDevice)device).isPlaceholder() ) {
            //if the tool at position is a placeholder, do not connect
            return;
        }

        // Check the device type and go to respective screen
        if (device.getDeviceType().contains("DCL")) {
            supportFragments.beginTransaction().add(R.id.content_fragment, LightDetailsFragment.newInstance(device.getMacAddress(), this::registerNetworkReceiver),
                    "TAG_FRAGMENT_LIGHT_DETAILS").hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST")).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (device.getDeviceType().contains("LDM")) {
            supportFragments.beginTransaction().add(R.id.content_fragment, LdmDetailsFragment.newInstance(device.getMacAddress())
                    , "TAG_FRAGMENT_LDM_DETAILS").hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST"))
                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (device.getDeviceType().contains("ROT") && BLEParameters.isRotaryLaser(device.getPti())) {
            supportFragments.beginTransaction().add(R.id.content_fragment, RotaryLaserDetailsFragment.newInstance(device.getMacAddress())
                    , "TAG_FRAGMENT_ROTARY_LASER_DETAILS").hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST"))
                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        } else if(BLEParameters.isHTLight(device.getPti())) {
            HtLightDevice viewModel = (HtLightDevice) device;
            // An outdated firmware warning does not block the screen: the dialog is shown and the
            // light details still open. HT lights reuse the light-details tag.
            if (viewModel.isFirmwareOutdated()) {
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.firmwareUpgrade);
                builder.content(R.string.upgradeLight);
                builder.positiveText(R.string.OK);
                builder.progress(true, 0);
                Objects.requireNonNull(builder.show().getWindow()).setBackgroundDrawableResource(R.drawable.shadow_bg);
            }

            supportFragments.beginTransaction().add(R.id.content_fragment, HtLightDetailsFragment.newInstance(device.getMacAddress()),
                    "TAG_FRAGMENT_LIGHT_DETAILS").hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST")).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        } else {
            supportFragments.beginTransaction().add(R.id.content_fragment, ToolDetailsFragment.newInstance(device.getMacAddress(), this::registerNetworkReceiver),
                    "TAG_FRAGMENT_TOOL_DETAILS").hide(supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST")).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

    }

    /**
     * Set the Navs Icon. If primary View, then draw the menu. Otherwise, draw the back arrow
     */
    public final void updateNavIcon(boolean isPrimaryView) {
        // Does nothing until navIcon is found in onCreate. The toggle's own indicator stays off in
        // both states. A secondary screen gets a back arrow that defers to backHandler or else
        // pops one entry, and the badges are hidden. A primary screen gets the menu icon, which
        // opens the drawer. The badge is refreshed only after that icon is set, because
        // updateBadge checks which drawable is showing.
        if (navIcon != null) {

            if (!isPrimaryView) {
                if (badgeText != null) {
                    setBadgeVisible(false);
                }
                drawerToggle.setDrawerIndicatorEnabled(false);
                navIcon.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                navIcon.setOnClickListener(v -> {
                    if (backHandler != null) {
                        backHandler.handleBack();
                    } else {
                        supportFragments.popBackStack();
                    }
                });
            } else {
                drawerToggle.setDrawerIndicatorEnabled(false);
                navIcon.setImageDrawable(getResources().getDrawable(R.drawable.nav_menu_collapse));
                navIcon.setOnClickListener(v -> {
                    drawerLayout.openDrawer(GravityCompat.START);
                });
                if (badgeText != null) {
                    updateBadge(alertRepository.getUnreadCount(userName));
                }

            }
        }

    }

    /**
     * Like updateNavIcon, but a secondary screen gets the tinted left arrow, which always pops one
     * entry and ignores backHandler. Neither state touches the badges.
     */
    public final void setNavIcon(boolean isPrimaryView) {
        if (navIcon != null) {

            if (!isPrimaryView) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                final Drawable upArrow = BleUtil.tintDrawable(getResources()
                                .getDrawable(R.drawable.left_arrow),
                        Color.parseColor("#FFFFBE00"));
                navIcon.setImageDrawable(upArrow);
                navIcon.setOnClickListener(v -> supportFragments.popBackStack());
            } else {
                drawerToggle.setDrawerIndicatorEnabled(false);
                navIcon.setImageDrawable(getResources().getDrawable(R.drawable.nav_menu_collapse));
                navIcon.setOnClickListener(v -> {
                    drawerLayout.openDrawer(GravityCompat.START);
                });
            }
        }
    }

    public void notifyListenerMessage(String message) {
        if (callback == null) {
            return;
        }
        callback.onMessage(message);
    }

    /**
     * Shows the badges only when there are unread alerts and the menu icon is showing. The check
     * compares drawable constant states. For example, 3 unread alerts with the menu icon set both
     * badge texts to "3"; the same count with a back arrow hides the badges. navIcon must already
     * hold a drawable.
     */
    public final void updateBadge(long count) {
        if (count > 0 && Objects.equals(navIcon.getDrawable().getConstantState(),
                getResources().getDrawable(R.drawable.nav_menu_collapse).getConstantState())) {
            setBadgeVisible(true);
            String countStr = String.valueOf(count);
            badgeText.setText(countStr);
            toolbarBadge.setText(countStr);
        } else {
            setBadgeVisible(false);
        }
    }

    /**
     * Broadcasts the result of an LDM operation through the application context. The broadcast
     * carries the selected MAC, which may be null, and a success flag.
     */
    public final void sendOperationFinished(boolean success) {
        Intent localIntent = new Intent("OPERATION_FINISHED");
        localIntent.putExtra("BLE_ADDRESS", AppState.selectedMac);
        localIntent.putExtra("VAL1", success);

        ToolConnectApplication.sharedContext.sendBroadcast(localIntent);
    }

    @Override
    public void onBluetoothDialogDismissed(BluetoothEnableDialog dialog) {
        AndroidLog.d("BleHomeActivity", "User deny to turn on BT");
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Implemented by screens that handle the toolbar back button shown for ScheduleFragment;
     * setBackListener installs one.
     */
    public interface BackButtonListener {
        void onBackButtonClicked();
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    public interface MainListener {
        void onNotify();

        void onHide();
    }

    /**
     * Keeps the screen on through the content view's keep-screen-on flag. Message 147 schedules
     * the release, and every setScreenOnState call first cancels a pending one.
     */
    private static class ScreenKeepHandler extends Handler {

        /**
         * Set by the HomeActivity constructor, and it must be set before setScreenOnState runs.
         */
        public Activity activity;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 147) {
                setScreenOnState(false);
            }
        }

        public final void setScreenOnState(boolean keepScreenOn) {

            AndroidLog.d("BleHomeActivity", "setScreenOn to " + keepScreenOn);
            removeMessages(147);

            if (keepScreenOn) {
                // Reads the system screen-off timeout in milliseconds, and a missing setting
                // counts as 0.
                int val = Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout", 0);

                // keep it on just a little bit more...
                int timeToKeepOn = 30000 - val;

                // Keeps the screen on only for the part of 30 000 ms that the system timeout does
                // not already cover. For example, with a 15 000 ms timeout the flag is held for 15
                // 000 ms, so the screen goes off about 30 s after the last interaction. With a
                // timeout of 30 000 ms or more, nothing is done.
                if (timeToKeepOn > 0) {
                    activity.findViewById(android.R.id.content).setKeepScreenOn(true);
                    AndroidLog.d("BleHomeActivity", "Send delayed msg DISABLE_KEEP_SCREEN_ON with delay " + timeToKeepOn);
                    sendEmptyMessageDelayed(147, timeToKeepOn);
                }
            } else {
                activity.findViewById(android.R.id.content).setKeepScreenOn(false);
            }
        }
    }

    /**
     * Shows the feedback prompt and records the choice in settings for shouldShowFeedback. "Remind
     * me later" sets the reminder flag and stamps both timestamps, so the prompt returns after 3
     * days. Thumbs up or down clears the flag and stamps the feedback time, giving a 90-day wait,
     * and opens the matching follow-up alert. Every choice is logged, and the isAdded checks
     * ignore taps after the dialog is gone.
     */
    public final void showFeedbackDialog(FragmentManager f) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", HomeActivity.class.getName());
        analytics.logEvent("feedback_strategy", bundle);

        final FeedbackHost feedbackHost = FeedbackHost.newInstance();
        feedbackHost.setOnRemindLaterListener(v -> {
            Bundle remindBundle = new Bundle();
            remindBundle.putString("feedback_value", "remindme_later");
            analytics.logEvent("feedback_initial_screen", remindBundle);

            settings.setValue("com.telsatix.toolconnect.FEEDBACK_REMINDER", "true");
            settings.setValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP", Long.toString(System.currentTimeMillis() / 1000L));
            settings.setValue("com.telsatix.toolconnect.FEEDBACK_REMINDER_TIMESTAMP", Long.toString(System.currentTimeMillis() / 1000L));
            feedbackHost.dismiss();

        });
        feedbackHost.setOnThumbsUpListener(v -> {
            if (feedbackHost.isAdded()) {
                AndroidLog.d("FeedBack>>>", "Confirm FeedBack!!");
                Bundle thumbsUpBundle = new Bundle();
                thumbsUpBundle.putString("feedback_value", "thumb_up");
                analytics.logEvent("feedback_initial_screen", thumbsUpBundle);
                showThumbsUpAlert();
                settings.setValue("com.telsatix.toolconnect.FEEDBACK_REMINDER", "false");
                settings.setValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP", Long.toString(System.currentTimeMillis() / 1000L));
                feedbackHost.dismiss();
            }
        });
        feedbackHost.setOnThumbsDownListener(v -> {
            if (feedbackHost.isAdded()) {
                AndroidLog.d("FeedBack>>>", "Negative FeedBack!!");
                Bundle thumbsDownBundle = new Bundle();
                thumbsDownBundle.putString("feedback_value", "thumb_down");
                analytics.logEvent("feedback_initial_screen", thumbsDownBundle);
                showThumbsDownAlert();
                settings.setValue("com.telsatix.toolconnect.FEEDBACK_REMINDER", "false");
                settings.setValue("com.telsatix.toolconnect.FEEDBACK_TIMESTAMP", Long.toString(System.currentTimeMillis() / 1000L));
                feedbackHost.dismiss();
            }

        });

        feedbackHost.show(f, "FEEDBACK");
    }

    /**
     * Removes any existing alert with the same tag in its own transaction before showing the new
     * one, so only one feedback alert is open. It uses the framework fragment manager.
     */
    public final void showFeedbackAlert(int title, int description, int title_ok, int title_cancel, ConfirmDialog.DialogListener listener) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(title), getString(description)
                , getString(title_ok), getString(title_cancel), Color.BLACK, Color.BLACK);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (getFragmentManager().findFragmentByTag("FEEDBACK_ALERT") != null) {
            transaction.remove(getFragmentManager().findFragmentByTag("FEEDBACK_ALERT"));
            transaction.commit();
        }
        dialog.setListener(listener);

        dialog.show(getFragmentManager(), "FEEDBACK_ALERT");
    }

    /**
     * Tapping the image or the secondary button closes the dialog. The primary button opens the
     * prize winners screen, passing contestUrl under "contest_url". The isAdded checks ignore taps
     * after the dialog has been dismissed.
     */
    public void showWinnerDialog(FragmentManager f, final String contestUrl) {
        final WinnerDialog dialog = WinnerDialog.newInstance(contestUrl);
        dialog.setImageClickListener(v -> dialog.dismiss());

        dialog.setPrimaryClickListener(v -> {
            if (dialog.isAdded()) {
                AndroidLog.d("BleHomeActivity", "NO LISTENER SET FOR OK CONFIRMATION!");
                Intent intent = new Intent(HomeActivity.this, PrizeWinnersViewActivity.class);
                Bundle winnerBundle = new Bundle();
                winnerBundle.putString("contest_url", contestUrl);
                intent.putExtras(winnerBundle);
                startActivity(intent);
                dialog.dismiss();

            }
        });

        dialog.setSecondaryClickListener(v -> {
            if (dialog.isAdded()) {
                dialog.dismiss();
            }
        });

        dialog.show(f, "<<< WINNER >>>");
    }

    /**
     * Installs the handler that onBackPressed and the back arrow from updateNavIcon use before
     * their default behavior.
     */
    public void setBackHandler(HomeCallback handler) {
        backHandler = handler;
    }

    public void setBackListener(BackButtonListener listener) {
        this.backListener = listener;
    }

    /**
     * Called by BleCommandReceiver when a screen asks for an LDM reading.
     */
    public static void startTlmScan(HomeActivity activity) {
        // The outcome reaches the caller through the OPERATION_FINISHED broadcast or through
        // operationListener.
        activity.scanTlmDevices();
    }

    /**
     * Gives other classes a way to update the lost-tool flag.
     */
    public static void setLostToolFlag(HomeActivity activity, boolean found) {
        activity.lostToolFound = found;
    }

    /**
     * Delegates to showLocationServicesDialog with the caller's listener in place of this
     * activity.
     */
    public void showLocationDialog(ServiceListener.ServiceDialogListener listener) {
        showLocationServicesDialog(listener);
    }

    /**
     * The tool list hides the scanning dialog before it opens a light that is still connected.
     */
    @Override
    public void onOperationDone() {
        // hide() keeps the dialog object, so later null checks in onDeviceSelected still find it.
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * The add-tool screen was added over the list with a back stack entry; leaving it pops that
     * entry, and the list comes back refreshed with the tool just paired.
     */
    @Override
    public void onScanFinished() {
        // The pop runs at once, so the tag lookup below sees the list as the current screen.
        supportFragments.popBackStackImmediate();
        // the add screen hid the toolbar; leaving it by Back shows it again, and so does this
        resetActionBar();
        ((ToolListFragment) supportFragments.findFragmentByTag("TAG_FRAGMENT_TOOL_LIST")).refreshList();
    }

    /**
     * A screen that handles the toolbar back button as "navigate up".
     */
    public interface OnNavigateUpListener extends BackButtonListener {
        void onNavigateUp();

        /**
         * Maps the back-button callback onto onNavigateUp, so implementers write only that method
         * and can still be passed to setBackListener.
         */
        @Override
        default void onBackButtonClicked() {
            onNavigateUp();
        }
    }

}
