/*
 * Serves as the abstract base for screens that show and control one tool device, chosen by MAC
 * address. onCreate reads the MAC from the arguments, loads the device from the injected
 * repository and takes the parent fragment as LocateCallbacks, and onActivityCreated takes the
 * activity as LostToolCallbacks. Between onStart and onStop the fragment listens to the service
 * connector for updates, replacing its cached device and calling the onDeviceUpdated hook that
 * subclasses override. Locate requests pass a chain of checks (location setting, permission,
 * internet, per-type blocking) before a location fragment opens or the connector is asked to
 * locate. Shared helpers build dialogs, a progress dialog kept in one static field, formatted
 * dates and analytics events tagged with the device type.
 */
package com.telsatix.toolconnect.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.device.DeviceUpdateListener;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import unnamed.ActionAlertListener;
import unnamed.AnalyticsLogger;
import unnamed.AreaLocateListener;
import unnamed.BleServiceConnector;
import unnamed.ConfirmDialog;
import unnamed.ConnectorDevice;
import unnamed.DeviceRepository;
import unnamed.DeviceTypeNames;
import unnamed.DrillDevice;
import unnamed.FeatureDevice;
import unnamed.HomeStateListener;
import unnamed.HtLightDevice;
import unnamed.IdentifyCountdownTimer;
import unnamed.IdentifyLightTimer;
import unnamed.LightOperationListener;
import unnamed.LocateDeviceListener;
import unnamed.LocationPermissionDialog;
import unnamed.LostToolDialog;
import unnamed.LostToolDialogListener;
import unnamed.NetworkStateListener;
import unnamed.ServiceListener;
import unnamed.TagDevice;
import unnamed.ToolDevice;
import unnamed.ToolLocationFragment;

/**
 * Subclasses need arguments holding the MAC under the key putMacAddressExtra writes, a parent
 * fragment implementing LocateCallbacks and an activity implementing LostToolCallbacks;
 * onLocateClicked also casts the activity to HomeActivity.
 */
public abstract class ToolControlFragment extends Fragment {

	/**
	 * Static, so one dialog is shared by every instance of every subclass: showProgressDialog and
	 * createProgressDialog replace it, and dismissProgressDialog closes whichever one is current.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Inflated once by inflateRootView and then used whole as the toast view by showToast;
	 * showErrorMessage only toasts when this is set.
	 */
	public View rootView;

	/**
	 * deviceRepository is read in onCreate and serviceConnector in onStart without a null check,
	 * so injection must be complete before those callbacks run; hasInternet is the only place that
	 * tolerates a null connector.
	 */
	@Inject public ServiceConnector serviceConnector;
	@Inject public DeviceRepository deviceRepository;
	@Inject public AnalyticsLogger analytics;
	public LostToolDialog lostToolDialog;

	/**
	 * Updates for other devices are ignored by comparing MAC addresses. If no device was found
	 * for this screen's MAC, the MAC from the arguments is compared instead.
	 */
	public DeviceUpdateListener deviceUpdateListener = (DeviceUpdateListener<ToolDevice>) updatedDevice -> {
		if (updatedDevice.getMacAddress().equals(getDevice() != null ? getDevice().getMacAddress() : this.macAddress)) {
			// The device is stored before the hook runs, so an onDeviceUpdated override already
			// sees the new object through getDevice().
			setDevice(updatedDevice);
			onDeviceUpdated(updatedDevice);
		}
	};

	/**
	 * Set from the arguments in onCreate; device stays null if the repository has no entry for
	 * this MAC, and most helpers below then throw.
	 */
	public String macAddress;
	public ToolDevice device;

	public LocateCallbacks locateCallbacks;
	public LostToolCallbacks lostToolCallbacks;
	public UpdateReceiver updateReceiver;
	/**
	 * One SimpleDateFormat per distinct pattern string, built on first use with the default locale
	 * and reused by later formatDate calls.
	 */
	public Map<String, SimpleDateFormat> dateFormatCache = new HashMap<>();
	/**
	 * Both display formats are created lazily from the context passed to the first formatDate call
	 * that needs them and kept afterwards.
	 */
	public DateFormat defaultDateFormat = null;
	public DateFormat timeFormat = null;
	public final String powerOnOffAction = "powerOnOff";
	public final String identifyAction = "identify";

	/**
	 * Reset to false by startLocatingArea and startIdentifyLight before their work starts.
	 */
	public boolean locating = false;
	public boolean notified = false;
	public DeviceDefinition deviceDefinition = null;

	/**
	 * Both fine and coarse location must be granted; if either is missing onLocateClicked shows
	 * the permission dialog instead of opening the location screen.
	 */
	public boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public void showLocationPermissionDialog() {
		LocationPermissionDialog.newInstance().show(getParentFragmentManager(), "com.telsatix.toolconnect.TAG_DIALOG_LOCATION_PERMISSION");
	}

	public void trackLostTool() {
		// trackEvent reads the device's model ID, so a null device throws here before the dialog
		// is shown.
		trackEvent("tool_actions", "tool_lost");
		showColorDialog(2131821439, 2131821436, 2131821437, 2131820719, new LostToolDialogListener(this),
				"TAG_FRAGMENT_LOST_TOOL");
	}

	public boolean isLocationBlocked() {
		// The cast throws for non-connector devices; locateDevice only calls this after an
		// instanceof ConnectorDevice check. The result is true unless locating is both allowed and
		// active.
		ConnectorDevice connector = (ConnectorDevice) getDevice();
		return !Objects.requireNonNull(connector).isLocateAllowed() || !connector.isLocateActive();
	}

	/**
	 * Only feature and drill devices can be blocked; every other type returns false. locateDevice
	 * calls this only for DrillDevice.
	 */
	public boolean isPtiLocateBlocked() {
		if (getDevice() instanceof FeatureDevice) {
			FeatureDevice currentFeaturePTI = (FeatureDevice) getDevice();
			return !(Objects.requireNonNull(currentFeaturePTI).isLocateAllowed() && currentFeaturePTI.isLocateActive());
		} else if (getDevice() instanceof DrillDevice) {
			DrillDevice currentDrillPti = (DrillDevice) getDevice();
			return !(Objects.requireNonNull(currentDrillPti).isLocateAllowed() && currentDrillPti.isLocateActive());
		}
		return false;
	}

	public boolean isDeviceDisabled() {
		// The cast requires a TagDevice; locateDevice guards it with an instanceof check.
		return !Objects.requireNonNull((TagDevice) getDevice()).isEnabled();
	}

	public boolean isDeviceOnline() {
		// An RSSI of -1 counts as no signal: RSSI -1 and not connected gives offline, while RSSI
		// -70 or any live connection gives online.
		return Objects.requireNonNull(getDevice()).getRssi() != -1 || getDevice().isConnected();
	}

	public ToolDevice getDevice() {
		return device;
	}

	/**
	 * Returns the same field as getDevice, typed as the base Device.
	 */
	public Device getDeviceInfo() {
		return device;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getLocateLabel() {
		// The label follows isDeviceOnline, so it also throws when no device is loaded.
		if (!isDeviceOnline()) {
			return getString(2131821572);
		} else {
			return getString(2131821277);
		}
	}

	public final void dismissLostToolDialog() {
		if (lostToolDialog != null) {
			lostToolDialog.dismiss();
		}
	}

	public void dismissProgressDialog() {
		try {
			// requireActivity throws IllegalStateException when detached; the catch then returns,
			// leaving the static dialog open.
			requireActivity();
			if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalStateException ise) {
			return;
		}
	}

	public boolean hasInternet() {
		return serviceConnector != null && serviceConnector.isConnectedToInternet();
	}

	public final void trackIdentifyAction() {
		trackEvent("tool_diagnostics", "tool_identify");
	}

	public void registerUpdateReceiver() {
		// Registered on the fragment's context for connectivity changes; onDestroy unregisters it
		// whenever the field is non-null.
		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(updateReceiver, intentFilter);
	}

	public void sendFeedbackBroadcast() {
		// Send the broadcast
		AndroidLog.d("Feedback>>>", "Sending Broadcast>>>");
		Intent intent = new Intent("toolconnect.feedback.receiver.filter");
		// When the fragment is detached there is no activity, and the broadcast is skipped.
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	public void showToolNotLocatableDialog() {
		if (isAdded()) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
			dialog.content(2131820954);
			dialog.titleGravity(GravityEnum.CENTER);
			// The title is formatted with the device name, so the device must be loaded.
			dialog.title(getString(2131821026, getDevice().getName()));
			dialog.positiveText(2131821565);
			Objects.requireNonNull(dialog.show().getWindow()).setBackgroundDrawableResource(2131231252);
		}
	}

	public void showErrorMessage(String message) {
		if (isAdded()) {
			// The retry request reaches the activity even when no toast can be shown; this needs
			// onActivityCreated to have set lostToolCallbacks.
			lostToolCallbacks.onRetryRequested();
			if (rootView != null) {
				showToast(getString(2131821864, message));
			}
		}
	}

	public void showToolBlockedDialog() {
		if (isAdded()) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
			dialog.content(2131821109);
			dialog.titleGravity(GravityEnum.CENTER);
			dialog.title(getString(2131821026, getDevice().getName()));
			dialog.positiveText(2131821565);
			Objects.requireNonNull(dialog.show().getWindow()).setBackgroundDrawableResource(2131231252);
		}
	}

	public void onLocateClicked() {
		// Checked in order: location services off opens HomeActivity's location dialog, missing
		// permission opens the permission dialog, no internet opens a confirm dialog with
		// ActionAlertListener, and only when all pass does the last-known-location screen open.
		// onPermissionGranted re-enters here.
		if (((HomeActivity) getActivity()).isLocationEnabled()) {
			if (hasLocationPermission()) {
				if (!hasInternet()) {
					showColorDialog(2131820655, 2131821539, 2131820721, 2131820719,
							new ActionAlertListener(this), "TAG_FRAGMENT_ACTION_ALERT");
				} else {
					final Fragment toolLocationFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_fragment);
					final Fragment fragment = ToolLocationFragment.newInstance(Objects.requireNonNull(getDevice()));
					// The current content fragment is hidden, not removed, and the transaction
					// goes on the back stack, so Back removes the location fragment and shows the
					// hidden one again.
					getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_last_known_location, fragment, "TAG_FRAGMENT_LAST_LOCATION").hide(toolLocationFragment)
							.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}

			} else {
				showLocationPermissionDialog();
			}
		} else {
			((HomeActivity) getActivity()).showLocationDialog(new HomeStateListener(this));
		}
	}

	public final void showLostToolDialog() {
		// The dialog is created once and reused; the isAdded check keeps the same instance from
		// being shown twice.
		if (lostToolDialog == null) {
			lostToolDialog = LostToolDialog.newInstance(2131821439, 2131821201);
		}
		if (!lostToolDialog.isAdded()) {
			lostToolDialog.show(getParentFragmentManager(), "TAG_FRAGMENT_LOST_TOOL");
		}
	}

	public void showUnavailableDialog() {
		MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
		dialog.content(2131821539);
		dialog.titleGravity(GravityEnum.CENTER);
		dialog.title(2131820629);
		dialog.positiveText(2131821565);
		Objects.requireNonNull(dialog.show().getWindow()).setBackgroundDrawableResource(2131231252);
	}

	public void showToolOfflineDialog() {
		if (isAdded()) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
			dialog.content(2131821775);
			dialog.titleGravity(GravityEnum.CENTER);
			dialog.title(getString(2131821026, getDevice().getName()));
			dialog.positiveText(2131821565);
			Objects.requireNonNull(dialog.show().getWindow()).setBackgroundDrawableResource(2131231252);
		}
	}

	public void onLocateAborted() {
		locateCallbacks.onLocateDenied();
	}

	/**
	 * The Bluetooth state decides which parent callback fires: enabled starts locating, disabled
	 * denies it.
	 */
	public void onBluetoothCheck() {
		if (serviceConnector.deviceHasBluetoothEnabled()) {
			locateCallbacks.onLocateStarted();
		} else {
			locateCallbacks.onLocateDenied();
		}
	}

	public void locateDevice() {
		// Each known type runs its own blocking check and stops with its own dialog when blocked;
		// other types, and unblocked ones, go straight to the connector with the MAC from the
		// arguments.
		if (getDevice() instanceof ConnectorDevice) {
			if (isLocationBlocked()) {
				showToolNotLocatableDialog();
				return;
			}
		} else if (getDevice() instanceof DrillDevice) {
			if (isPtiLocateBlocked()) {
				showToolBlockedDialog();
				return;
			}
		} else if (getDevice() instanceof TagDevice) {
			if (isDeviceDisabled()) {
				showToolOfflineDialog();
				return;
			}
		}
		serviceConnector.locateDevice(getMacAddress(), new LocateDeviceListener(this));
	}

	public void startLocatingArea() {
		// The progress dialog shows before the request; HT lights need serviceConnector to be a
		// BleServiceConnector or the cast below throws, while other devices use locateAreaLight.
		showProgressDialog(getActivity());
		locating = false;
		if (getDevice() instanceof HtLightDevice) {
			((BleServiceConnector) serviceConnector).sendHtLightCommand(getMacAddress(), new byte[] { (byte) 0x05, (byte) 0x00 }, 4, new LightOperationListener(this), true,
					false);
		} else {
			serviceConnector.locateAreaLight(getMacAddress(), new AreaLocateListener(this));
		}
	}

	public void startIdentifyLight() {
		showProgressDialog(getActivity());
		AndroidLog.d("IDEAL", " IDENTIFYING LIGHT >>>>>>>> 10 Sec ");
		locating = false;
		IdentifyLightTimer identifyLightTimer = new IdentifyLightTimer(this, 3000, 3000);
		identifyLightTimer.start();
	}

	public final void runIdentifyTimer() {
		IdentifyCountdownTimer countdownTimer = new IdentifyCountdownTimer(this, 3000, 3000);
		countdownTimer.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			getContext().unregisterReceiver(updateReceiver);
		}
	}

	/**
	 * Updates are applied only between onStart and onStop; changes made while stopped show only
	 * once a later update arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();
		serviceConnector.addDeviceUpdateListener(deviceUpdateListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		serviceConnector.removeDeviceUpdateListener(deviceUpdateListener);
	}

	/**
	 * Writes the key that onCreate reads, so code creating these fragments must use it to set the
	 * MAC.
	 */
	public static void putMacAddressExtra(Bundle arguments, String macAddress) {
		arguments.putString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS", macAddress);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Whatever getActivity() returns must implement LostToolCallbacks, or this cast throws.
		lostToolCallbacks = (LostToolCallbacks) getActivity();
	}

	/*
	 * ***********************************************************************************
	 * *
	 * Utility methods
	 * ***********************************************************************************
	 */
	public void showProgressDialog(Context context) {
		try {
			// The first call builds a non-cancelable dialog. Later calls with the same activity
			// reuse it and show it again; another context gets a new dialog.
			if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
				progressDialog = new ProgressDialog(context);
				if (context instanceof Activity) progressDialog.setOwnerActivity((Activity) context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(2131821607));
				// The no-title feature has to be requested before the dialog is first shown.
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setProgress(0);
				Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(2131231252);
				progressDialog.show();
			} else {
				Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(2131231252);
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	public void setDevice(ToolDevice device) {
		this.device = device;
	}

	public void showToast(String message) {
		try {
			// A null rootView throws here and the catch silently drops the toast; otherwise the
			// message is set in the layout and the whole rootView becomes the toast.
			TextView text = rootView.findViewById(R.id.text_message);
			text.setText(message);

			Toast toast = new Toast(getActivity());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(rootView);
			toast.show();
		} catch (Exception e) {
		}
	}

	public void setDeviceIcon(ImageView iconImageView) {
		// The icon follows isDeviceOnline, so it also needs a loaded device.
		if (!isDeviceOnline()) {
			iconImageView.setImageResource(2131231096);
		} else {
			iconImageView.setImageResource(2131231094);
		}
	}

	/**
	 * Differs from styleInactiveView only in its background color and in being clickable; text and
	 * icon are the same.
	 */
	public void styleActiveView(View view) {
		view.setBackgroundColor(getResources().getColor(2131099812));
		TextView text = view.findViewById(R.id.text_locate);
		text.setText(getString(2131821424));
		text.setTextColor(getResources().getColor(2131099958));
		ImageView icon = view.findViewById(R.id.image_locate);
		icon.setImageDrawable(getResources().getDrawable(2131231259));
		view.setClickable(true);
	}

	/**
	 * Unlike showProgressDialog this always builds a new, indeterminate dialog, replaces the
	 * static field and leaves showing it to the caller.
	 */
	public ProgressDialog createProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		if (context instanceof Activity) progressDialog.setOwnerActivity((Activity) context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(2131821607));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setIndeterminate(true);
		Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(2131231252);
		return progressDialog;
	}

	public void inflateRootView(LayoutInflater inflater, ViewGroup container) {
		// Only the first call inflates; container must be non-null or requireNonNull throws.
		if (rootView == null) {
			rootView = inflater.inflate(2131492953, Objects.requireNonNull(container).findViewById(R.id.toast_layout_root));
		}
	}

	public String getDeviceTypeName(ToolDevice device) {
		// The checks run in order and the first match wins, so a model matching several predicates
		// gets the earlier name; models matching none get the fallback string at the end.
		if (BLEParameters.isLight(device.getModelId())) {
			return getString(2131821415);
		} else if (BLEParameters.isHTLight(device.getModelId())) {
			return getString(2131821260);
		} else if (BLEParameters.isTag(device.getModelId())) {
			return getString(2131821774);
		} else if (BLEParameters.isDrillImpact(device.getModelId())) {
			if (BLEParameters.isImpactPTI(device.getModelId())) {
				return getString(DeviceTypeNames.getImpactNameRes(device.getModelId()));
			} else {
				// Five drill models can get fixed names: 16651013 on an English system gives the
				// same string as 16646917, while on any other language it goes to getDrillNameRes.
				if (16646917 == device.getModelId() || 16646934 == device.getModelId()
						|| 16646933 == device.getModelId() || 16651013 == device.getModelId()
						|| 16651029 == device.getModelId()) {
					// Model-specific names are only used for English system locales
					String language = Resources.getSystem().getConfiguration().locale.getLanguage();
					// This is the system locale from Resources.getSystem(), not the app's own
					// configuration.
					if (language.equals(Locale.US.getLanguage()) || language.equals(Locale.UK.getLanguage())) {
						switch (device.getModelId()) {
							case 16646917:
							case 16651013:
								return getString(2131821100);
							case 16646933:
								return getString(2131821106);
							case 16646934:
							case 16651029:
								return getString(2131821105);
							default:
								return getString(DeviceTypeNames.getDrillNameRes(device.getModelId()));
						}
					} else {
						return getString(DeviceTypeNames.getDrillNameRes(device.getModelId()));
					}
				} else {
					return getString(DeviceTypeNames.getDrillNameRes(device.getModelId()));
				}
			}
		} else if (BLEParameters.isConnectorPTI(device.getModelId())) {
			return getString(2131820953);
		} else if (BLEParameters.isBattery(device.getModelId())) {
			return getString(DeviceTypeNames.getBatteryNameRes(device.getModelId()));
		}
		return getString(2131821879);
	}

	/*
	 * ***********************************************************************************
	 * *
	 * Fragment lifecycle methods
	 * ***********************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, and the repository must already be injected, because
		// both are used here.
		macAddress = getArguments().getString("com.telsatix.toolconnect.EXTRA_DEVICE_MAC_ADDRESS");
		device = deviceRepository.getDevice(macAddress);

		// Whatever getParentFragment() returns must implement LocateCallbacks, or this cast throws.
		locateCallbacks = (LocateCallbacks) getParentFragment();
	}

	/**
	 * Leaves the view not clickable, so taps do nothing until styleActiveView runs.
	 */
	public void styleInactiveView(View view) {
		view.setBackground(getResources().getDrawable(2131230928));
		view.setClickable(false);
		TextView text = view.findViewById(R.id.text_locate);
		text.setText(getString(2131821424));
		text.setTextColor(getResources().getColor(2131099958));
		ImageView icon = view.findViewById(R.id.image_locate);
		icon.setImageDrawable(getResources().getDrawable(2131231259));
	}

	public void setTintedIcon(ImageView iconView, int iconResId) {
		DeviceTypeNames.tintIcon(iconView, iconResId);
	}

	public void showServiceDialog(int title, int message, int okButton, int cancel, ServiceListener.Callback listener, String tag) {
		// Shown on the parent fragment manager with the given tag; the callback is set before
		// showing.
		ServiceListener serviceListener = ServiceListener.newInstance(title, message, okButton, cancel);
		serviceListener.setCallback(listener);
		serviceListener.show(getParentFragmentManager(), tag);
	}

	public void showColorDialog(int title, int message, int okButton, int cancel, ConfirmDialog.DialogListener listener, String tag) {
		ConfirmDialog dialog = ConfirmDialog.newInstance(getString(title), getString(message), getString(okButton), getString(cancel), Color.BLACK, Color.BLACK);
		// This uses the platform FragmentManager of the activity, not the support one used
		// elsewhere in this class.
		FragmentManager manager = getActivity().getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag(tag);
		// A dialog already showing under the same tag is removed in its own committed transaction
		// first, so repeated calls do not stack two dialogs under one tag.
		if (prev != null) {
			transaction.remove(prev);
			transaction.commit();
		}
		dialog.setListener(listener);
		dialog.show(manager, tag);
	}

	public boolean isSpecialModel(int modelNumber) {
		// The three model numbers are compared directly; any other value returns false.
		return modelNumber == 16648195 || modelNumber == 16648211 || modelNumber == 65538;
	}

	public void showHelpScreen(int mode, NetworkStateListener.RotaryCallback rotaryCallback) {
		// -1 is passed as the alert; only mode 4 forwards the alert to the help screen.
		showHelpScreenAt(mode, rotaryCallback, -1);
	}

	public void showHelpScreenAt(int mode, NetworkStateListener.RotaryCallback rotaryCallback, int alert) {
		final NetworkStateListener helpScreen;
		// Modes 1 to 4 pick an analytics screen and the same help mode; any other value, including
		// 0, falls to the default branch with mode 0.
		switch (mode) {
		case 1:
			trackEvent("tool_actions", "tool_help_window");
			helpScreen = NetworkStateListener.newInstance(getDevice(), 1);
			break;
		case 2:
			trackEvent("tool_alerts", "tool_help_window");
			helpScreen = NetworkStateListener.newInstance(getDevice(), 2);
			break;
		case 3:
			trackEvent("light_schedule", "tool_help_window");
			helpScreen = NetworkStateListener.newInstance(getDevice(), 3);
			break;
		case 4:
			trackEvent("tool_config_schedule", "tool_help_window");
			helpScreen = NetworkStateListener.newInstanceForAlert(getDevice(), 4, alert);
			break;
		default:
			trackEvent("tool_diagnostics", "tool_help_window");
			helpScreen = NetworkStateListener.newInstance(getDevice(), 0);
			break;
		}

		helpScreen.setCallback(rotaryCallback);
		// The help screen is added over the activity container with slide animations for enter,
		// exit and pop, and Back removes it.
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
				.add(R.id.fragment_container_activity, helpScreen, "TAG_FRAGMENT_HELP_SCREEN")
				.addToBackStack(null).commit();
	}

	@SuppressLint("SimpleDateFormat")
	public String formatDate(String date, String originalFormat, Context context, boolean dateAndTime) {
		SimpleDateFormat formatter;

		// Input that does not match the pattern, such as "abc" for "yyyy-MM-dd", makes parse throw
		// and is returned unchanged.
		if (dateFormatCache.containsKey(originalFormat)) {
			formatter = dateFormatCache.get(originalFormat);
		} else {
			formatter = new SimpleDateFormat(originalFormat);
			dateFormatCache.put(originalFormat, formatter);
		}
		Date dt;
		try {
			dt = formatter.parse(date);
		} catch (Exception ex) {
			return date;
		}
		if (defaultDateFormat == null) {
			defaultDateFormat = android.text.format.DateFormat.getDateFormat(context);
		}

		// With dateAndTime the result is the date in the device's short date format, a space, then
		// the device's time format.
		if (dateAndTime) {
			if (timeFormat == null) {
				timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			}
			return defaultDateFormat.format(dt) + " " + timeFormat.format(dt);

		} else {
			return defaultDateFormat.format(dt);
		}
	}

	public void trackEvent(String screenPrefix, String event) {
		// Reads the device's model ID, so it needs a loaded device.
		Bundle params = new Bundle();
		params.putString("screen", screenPrefix);
		params.putString("device_type", DeviceTypeNames.getDeviceType(getDevice().getModelId()));
		analytics.logEvent(event, params);
	}

	public void logEvent(String event, Bundle params) {
		// Adds device_type to the caller's Bundle in place before logging.
		params.putString("device_type", DeviceTypeNames.getDeviceType(getDevice().getModelId()));
		analytics.logEvent(event, params);
	}

	public void trackScreenView(Activity activity, String screenName) {
		analytics.setCurrentScreen(activity, screenName);
	}

	/**
	 * The failure message goes under ble_op_failed next to the screen and device type.
	 */
	public void trackFailure(String screenPrefix, String event, String message) {
		Bundle params = new Bundle();
		params.putString("screen", screenPrefix);
		params.putString("ble_op_failed", message);
		params.putString("device_type", DeviceTypeNames.getDeviceType(getDevice().getModelId()));
		analytics.logEvent(event, params);
	}

	/**
	 * Empty hook called after each matching device update; subclasses override it to refresh their
	 * views.
	 */
	public void onDeviceUpdated(ToolDevice updatedDevice) {
	}

	/**
	 * The location permission asked for by onLocateClicked was granted: the last known location
	 * opens now.
	 */
	public void onPermissionGranted() {
		onLocateClicked();
	}

	/**
	 * A dialog can be shown only while the fragment is added and its state not yet saved.
	 */
	public boolean isDialogAllowed() {
		return isAdded() && !isStateSaved();
	}

	/**
	 * Applies the same rule as isDialogAllowed.
	 */
	public boolean isFeedbackDueDialogAllowed() {
		return isDialogAllowed();
	}

	/**
	 * Implemented by the parent fragment and fetched in onCreate; onBluetoothCheck and
	 * onLocateAborted report through it.
	 */
	public interface LocateCallbacks {
		void onLocateDenied();

		void onLocateStarted();
	}

	/**
	 * Implemented by the activity and fetched in onActivityCreated; showErrorMessage calls
	 * onRetryRequested.
	 */
	public interface LostToolCallbacks {
		void onRetryRequested();

		void onProgressDismiss();
	}

	/**
	 * An inner class, so it uses the enclosing fragment's serviceConnector.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network counts as disconnected.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected) {
				AndroidLog.i("NET", "Connected" + isConnected);
				// Only on connect is the connector asked to send any pending display-name update;
				// the callback ignores the new name, and a disconnect is only logged.
				serviceConnector.sendPendingThingDisplayNameUpdate(newName -> {

				});
			} else {
				AndroidLog.i("NET", "Not Connected" + isConnected);
			}
		}
	}
}
