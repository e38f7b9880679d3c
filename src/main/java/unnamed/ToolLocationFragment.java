/*
 * Shows a tool device's last known position on a Google Map beside the user's location, with
 * address and time in the tool marker's info window. onCreate injects dependencies and finds the
 * device by the MAC address in the arguments; onCreateView starts the MapView, and onMapReady adds
 * the user marker and launches AddressLookupTask. The task resolves an address from addressCache
 * or the Geocoder off the main thread, then calls showLocationOnMap to place the tool marker and
 * frame both markers. The search button shows the shared progress dialog, starts the countdown and
 * requests the community map; isCommunityMap switches position and time to cachedLatLng and
 * lastSeenTime.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ToolLocationFragment extends Fragment implements OnMapReadyCallback {
  /**
   * Static, so one dialog is shared by every instance of this fragment; it is released when the
   * view is destroyed.
   */
  public static ProgressDialog progressDialog;
  public TextView diagnosticsButton;
  public LinearLayout bottomSheet;
  public RadioGroup radioGroup;
  @Inject
  public OneConnectApiManager apiManager;
  @Inject
  public AnalyticsLogger analyticsTracker;
  @Inject
  public AddressCache addressCache;
  @Inject
  public CommunityUpdateService deviceRepository;
  @Inject
  public DeviceRepository deviceManager;
  @Inject
  public LocationProvider locationHelper;
  /**
   * Used as the tool marker position instead of the device's own location only while
   * isCommunityMap is true.
   */
  public LatLng cachedLatLng;
  public View infoWindowView;
  /**
   * Written by AddressLookupTask in onPostExecute; null means no geocoder result.
   */
  public List<Address> addresses = null;
  public Marker toolMarker, myMarker;
  public GoogleMap map;
  public String address;
  public TextView statusText;
  public ToolDevice device;
  public Button searchButton;
  /**
   * Timestamp shown in the info window while isCommunityMap is true, formatted with dateFormat and
   * timeFormat.
   */
  public long lastSeenTime;
  /**
   * Selects community data in showLocationOnMap and the info window; refreshLastSeen sets it back
   * to false.
   */
  public boolean isCommunityMap = false;
  public CountDownTimer timer;
  /**
   * Reset to false each time startCountdown begins a new search.
   */
  public boolean isTimedOut = false;
  /**
   * Locale date and time formats from the application context, built in onCreateView and used by
   * the info window.
   */
  public java.text.DateFormat dateFormat;
  public java.text.DateFormat timeFormat;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param device The @{@code ToolDevice} obj.
   *
   * @return A new instance of fragment ToolLocationFragment.
   */
  public static ToolLocationFragment newInstance(ToolDevice device) {
    // Only the MAC address goes into the arguments; onCreate looks the device up again from it
    // through deviceManager.
    ToolLocationFragment fragment = new ToolLocationFragment();
    Bundle args = new Bundle();
    args.putString("com.sbdinc.toolconnectv2.MAC_ADDRESS", device.getMacAddress());
    fragment.setArguments(args);
    return fragment;
  }

  public ToolLocationFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Injection must happen before deviceManager is used on the next line, and the key must match
    // the one written by newInstance.
    ToolConnectApplication.getServiceClient(requireContext()).inject(this);
    device = deviceManager.getDevice(arguments.getString("com.sbdinc.toolconnectv2.MAC_ADDRESS"));
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    logScreenEvent("tool_diagnostics", "last_seen");

    View layout = inflater.inflate(R.layout.fragment_tool_location, container, false);
    MapView mapView = layout.findViewById(R.id.mapview);
    statusText = layout.findViewById(R.id.statusText);
    statusText.setText(getString(R.string.text_last_seen_info));
    // The MapView lifecycle is driven by hand: onCreate and onResume here, onPause and onDestroy
    // in onDestroyView.
    mapView.onCreate(savedInstanceState);
    mapView.onResume();
    try {
      // An initialization failure is only printed; getMapAsync still runs afterwards.
      MapsInitializer.initialize(getActivity().getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
    }

    mapView.getMapAsync(this);

    this.dateFormat = android.text.format.DateFormat.getDateFormat(
      getActivity().getApplicationContext());
    this.timeFormat = android.text.format.DateFormat.getTimeFormat(
      getActivity().getApplicationContext());

    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    //Initialize buttons object
    searchButton = view.findViewById(R.id.communitySearchButton);
    // Shows the progress dialog, starts the timeout and hides the tool info window before the
    // request; an exception from getCommunityMap is only logged, and the dialog and timer are left
    // running.
    searchButton.setOnClickListener(v -> {
      logScreenEvent("tool_diagnostics", "search_community");
      showProgress(requireContext());
      startCountdown();
      try {

        if (toolMarker != null) toolMarker.hideInfoWindow();

        apiManager.getCommunityMap(device.getMacAddress(), new CommunityMapCallback(this));
      } catch (Exception e) {
        AndroidLog.d("TC-FetchToolAddress", "**** TC, Error in loading battery");
      }
    });

    radioGroup = view.findViewById(R.id.radioGroup);
    // Passes raw GoogleMap map-type values; setMapType ignores them until onMapReady has stored
    // map.
    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.satelliteType:
          setMapType(4);
          break;
        case R.id.groundType:
          setMapType(2);
          break;
        case R.id.mapType:
          setMapType(3);
          break;
        default:
          setMapType(3);
          break;
      }
    });
    // Checking the default button fires the listener with 3, the same value onMapReady applies
    // once the map arrives.
    radioGroup.check(R.id.mapType);

    diagnosticsButton = view.findViewById(R.id.diagnosticsButton);
    diagnosticsButton.setOnClickListener(v -> refreshLastSeen());
    bottomSheet = view.findViewById(R.id.llm_actions);
    // Starts invisible; refreshLastSeen and hideBottomSheet only change its translationY.
    bottomSheet.setVisibility(View.INVISIBLE);
  }

  public final void showMessageDialog(String message) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
    builder.title(R.string.message_title);
    builder.content(message);
    builder.positiveText(R.string.alert_dialog_ok);
    // The background is set on the window of the dialog returned by show(), so it exists by then.
    builder.show().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    map = googleMap;
    // Padding in pixels, 130 at the top and 280 at the bottom, shrinks the area used for centering
    // and bounds fitting.
    map.setPadding(0, 130, 0, 280);
    map.getUiSettings().setZoomControlsEnabled(true);
    map.getUiSettings().setAllGesturesEnabled(true);
    map.getUiSettings().setScrollGesturesEnabled(true);
    map.getUiSettings().setMapToolbarEnabled(true);
    map.setMapType(3);
    map.getUiSettings().setCompassEnabled(true);
    map.getUiSettings().setMyLocationButtonEnabled(true);
    map.getUiSettings().setRotateGesturesEnabled(true);
    map.getUiSettings().setTiltGesturesEnabled(true);

    // The user marker is placed once from locationHelper's current coordinates; its snippet
    // MyLocation selects the short info window.
    myMarker = map.addMarker(new MarkerOptions()
      .position(new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude()))
      .title("Your Location")
      .snippet("MyLocation")
      .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_icon_user)));

    // Geocoding runs on the thread pool; showLocationOnMap needs map, and it is reached only
    // through this task after map has been set.
    new AddressLookupTask(
      device.getLatitude(),
      device.getLongitude(),
      getActivity().getApplicationContext()
    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public final void setMapType(int mapType) {
    if (map != null) map.setMapType(mapType);
  }

  @Override
  public void onDestroyView() {
    MapView mapView = getView().findViewById(R.id.mapview);
    mapView.onPause();
    mapView.onDestroy();
    dismissProgress();
    // Clearing the static reference makes the next showProgress build a new dialog with the
    // context it is then given.
    progressDialog = null;
    super.onDestroyView();
  }

  public final void showLocationOnMap() {
    // The lookup may finish after the fragment is detached; then nothing is drawn.
    if (!isAdded()) return;
    //If Marker is not Initialized Initialize It.
    if (toolMarker == null) {
      // The tool marker is created once and afterwards only repositioned; its snippet ToolLocation
      // selects the detailed info window.
      toolMarker = map.addMarker(new MarkerOptions()
        .position(device.getLatLng()).title("Title")
        .snippet("ToolLocation")
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_icon_tool)));
    }
    // In community mode the marker moves to cachedLatLng, while the camera steps below still
    // center on device.getLatLng().
    if (isCommunityMap) {
      toolMarker.setPosition(cachedLatLng);
    } else {
      toolMarker.setPosition(device.getLatLng());
    }
    map.setInfoWindowAdapter(new MarkerInfoAdapter());
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(device.getLatLng(), 15.0F));
    map.animateCamera(CameraUpdateFactory.zoomIn());
    map.animateCamera(CameraUpdateFactory.zoomTo(15.0F), 2000, null);
    toolMarker.showInfoWindow();

    // The last animation frames the tool marker, plus the user marker when present, with 180 px
    // padding.
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    builder.include(toolMarker.getPosition());

    if (myMarker != null) {
      builder.include(myMarker.getPosition());
    }

    LatLngBounds bounds = builder.build();
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 180);
    map.animateCamera(cameraUpdate);

  }

  /**
   * Categories are tested in order and the first match wins; a few specific type codes among
   * rotary lasers and lights get another drawable, and unmatched types fall back to
   * DeviceResources.getDeviceIcon. The info window passes the model id here.
   */
  public final int getMarkerIcon(int deviceType) {
    int resourceId;
    if (BLEParameters.isImpactPTI(deviceType)) {
      resourceId = DeviceResources.getImpactIcon(deviceType);
    } else if (BLEParameters.isDrillPTI(deviceType)) {
      resourceId = DeviceResources.getDrillIcon(deviceType);
    } else if (BLEParameters.isTag(deviceType)) {
      resourceId = R.drawable.ic_tagging_lg;
    } else if (BLEParameters.isLcBlem(deviceType)) {
      resourceId = R.drawable.ic_scan_hd;
    } else if (BLEParameters.isRotaryLaser(deviceType)) {
      if (deviceType == 16648450) {
        resourceId = R.drawable.ic_dg_detector;
      } else {
        resourceId = R.drawable.ic_rotary_laser;
      }
    } else if (BLEParameters.isConnectorPTI(deviceType)) {
      resourceId = R.drawable.nav_devices;
    } else if (BLEParameters.isLight(deviceType)) {
      if (16648195 == deviceType ||
        16648211 == deviceType ||
        65538 == deviceType) {
        resourceId = R.drawable.ic_lights;
      } else {
        resourceId = R.drawable.ic_extreme_lights;
      }
    } else {
      resourceId = DeviceResources.getDeviceIcon(deviceType);
    }
    return resourceId;
  }

  /**
   * Expects toolMarker to exist, which takes a finished lookup. Switches back from community data
   * and slides the bottom sheet down by its own height before looking the address up again.
   */
  public final void refreshLastSeen() {
    toolMarker.hideInfoWindow();
    isCommunityMap = false;
    statusText.setText(getString(R.string.text_last_seen_info));
    bottomSheet.animate().translationY(bottomSheet.getHeight());

    new AddressLookupTask(
      device.getLatitude(),
      device.getLongitude(),
      getActivity().getApplicationContext()
    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    logScreenEvent("tool_diagnostics", "last_seen");
  }

  /**
   * Reads device, so it may only run after onCreate has resolved it.
   */
  public final void logScreenEvent(String screen, String event) {
    Bundle analyticsBundle = new Bundle();
    analyticsBundle.putString("screen", screen);
    analyticsBundle
      .putString("device_type", DeviceResources.getDeviceTypeName(device.getDeviceType()));
    analyticsTracker.logEvent(event, analyticsBundle);
  }

  /**
   * Reuses the static dialog when one exists and shows it again; any exception while creating or
   * showing it is swallowed, so the caller carries on without a dialog.
   */
  public void showProgress(Context context) {
      try {
          if (progressDialog == null) {
              progressDialog = new ProgressDialog(context);
              progressDialog.setCancelable(false);
              progressDialog.setMessage(getString(R.string.progress_dialog_text));
              progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              progressDialog.setProgress(0);
              progressDialog.show();
          } else {
              progressDialog.show();
          }
      } catch (Exception ignore) {}
  }

  public void dismissProgress() {
      if (progressDialog != null) {
          progressDialog.dismiss();
      }
  }

  /**
   * Returns the bottom sheet to translation 0, its laid-out position, undoing the slide done in
   * refreshLastSeen.
   */
  public final void hideBottomSheet() {
    if (toolMarker != null) toolMarker.hideInfoWindow();
    bottomSheet.animate().translationY(0);
  }

  public final void sendFeedbackBroadcast() {
    AndroidLog.d("Feedback>>>", "Sending Broadcast>>>");
    Intent intent = new Intent("toolconnect.feedback.receiver.filter");
    getActivity().sendBroadcast(intent);
  }

  /**
   * Cancels any running timer so only one countdown runs per search, then starts a
   * SearchTimeoutTimer bound to this fragment with 15000 and 6000 ms.
   */
  public final void startCountdown() {
    isTimedOut = false;
    if (timer != null) {
      timer.cancel();
    }
    timer = new SearchTimeoutTimer(
      this,
      15000L,
      6000L
    );
    timer.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The feedback intent is broadcast every time the fragment pauses.
    sendFeedbackBroadcast();
  }

  /**
   * Results travel in fields, not the return value: doInBackground fills address, addresses and
   * errorMessage, and onPostExecute copies them to the fragment on the main thread.
   */
  class AddressLookupTask extends AsyncTask<String, Void, String> {

    public double latitude, longitude;
    public Context context;
    public String errorMessage;
    public String address;
    public List<Address> addresses = null;

    public AddressLookupTask(double latitude, double longitude, Context context) {
      this.context = context.getApplicationContext();
      this.latitude = latitude;
      this.longitude = longitude;
    }

    @Override
    public void onPreExecute() {
      AndroidLog.d("TC-FetchToolAddress", "Get Location from GeoCoder");
    }

    @Override
    public String doInBackground(String... params) {
      address = null;
      // The Location only carries the coordinates, as the key for addressCache.
      Location lastSeenLocation = new Location("");
      lastSeenLocation.setLatitude(latitude);
      lastSeenLocation.setLongitude(longitude);
      // A cache hit skips the Geocoder; addresses and errorMessage then stay null.
      address = addressCache.getAddress(lastSeenLocation);
      if (address == null) {
        try {
          addresses = null;
          Geocoder geocoder = new Geocoder(context, Locale.getDefault());
          // At most one result is requested.
          addresses = geocoder.getFromLocation(
            latitude,
            longitude,
            1
          );
          // When Geocoder.isPresent() is false nothing further is set, so errorMessage stays null.
          if (Geocoder.isPresent()) {
            if (addresses == null || addresses.size() == 0) {
              errorMessage = context.getString(R.string.no_address_found);
              addresses = null;
              AndroidLog.e("TC-FetchToolAddress", errorMessage);
            } else {
              Address address = addresses.get(0);
              ArrayList<String> addressFragments = new ArrayList<String>();
              for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                addressFragments.add(address.getAddressLine(i));
              AddressLookupTask.this.address = TextUtils.join(
                System.getProperty("line.separator"),
                addressFragments
              );
              AndroidLog.i(
                "TC-FetchToolAddress",
                "Address Found :" + AddressLookupTask.this.address
              );
              // Saved under the same location key, so the next lookup for these coordinates is
              // served from the cache.
              addressCache.saveAddress(lastSeenLocation, AddressLookupTask.this.address);
              errorMessage = null;
            }
          }
        } catch (IOException ioException) {
          // Each failure sets its own message and clears addresses, which onPostExecute treats as
          // the error case.
          errorMessage = context.getString(R.string.no_geocoder_available);
          addresses = null;
          AndroidLog.e("TC-FetchToolAddress", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
          errorMessage = context.getString(R.string.invalid_lat_long_used);
          addresses = null;
          AndroidLog.e(
            "TC-FetchToolAddress",
            errorMessage,
            illegalArgumentException
          );
        }
      } else {
        AndroidLog.i(
          "TC-FetchToolAddress",
          "Address Cached Found :" + AddressLookupTask.this.address
        );
      }
      // Always null; onPostExecute ignores its argument.
      return null;
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

    @Override
    public void onPostExecute(String s) {
      // Three cases draw the map: a reported error, a Geocoder result, or a cache hit with a
      // non-empty address. With no addresses, no error and no address text, the map is left
      // unchanged.
      ToolLocationFragment.this.address = address;
      ToolLocationFragment.this.addresses = addresses;
      if (addresses == null && errorMessage != null) {
        showLocationOnMap();
      } else if (addresses != null && errorMessage == null) {
        showLocationOnMap();
      } else if (addresses == null && address != null && !address.isEmpty()) {
        showLocationOnMap();
      }
    }
  }

  /**
   * getInfoWindow returns null, so getInfoContents builds the view for each marker shown.
   */
  private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
      // Inflated fresh on every call and stored in infoWindowView.
      infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
      TextView toolName = infoWindowView.findViewById(R.id.unlockWindowName);
      TextView toolTime = infoWindowView.findViewById(R.id.unlockWindowTime);
      ImageView toolImage = infoWindowView.findViewById(R.id.unlockWindowImage);
      TextView toolAddress = infoWindowView.findViewById(R.id.unlockWindowAddress);

      // The snippets set when the markers were created pick the layout; a marker with any other
      // snippet gets the inflated view unchanged.
      if (marker.getSnippet().equals("ToolLocation")) {
        toolName.setText(device.getName());
        // The address field stays as inflated when the lookup produced no text.
        if (address != null) {
          toolAddress.setText(address);
        }
        if (isCommunityMap) {
          AndroidLog.d("TimeStp", " CommMap > " + DateHelper.formatTimestamp(lastSeenTime, dateFormat, timeFormat));
          toolTime.setText(DateHelper.formatTimestamp(lastSeenTime, dateFormat, timeFormat));
        } else {
          AndroidLog.d("TimeStp", " LastSeen > " + device.getLastSeen());
          // device.getLastSeen() is passed with the pattern MM-dd-yy h:mm a and the locale formats
          // to DateHelper.reformatDate.
          toolTime.setText(DateHelper.reformatDate(device.getLastSeen(), "MM-dd-yy h:mm a", dateFormat, timeFormat));
        }

        // Battery models get a battery image; other models get getMarkerIcon for their model id.
        if (BLEParameters.isBattery(device.getModelId())) {
          DeviceResources.setBatteryImage(toolImage, device.getModelId());
        } else {
          toolImage.setImageResource(getMarkerIcon(device.getModelId()));
        }
      } else if (marker.getSnippet().equals("MyLocation")) {
        // The user marker shows only a title; time, address and image are hidden.
        toolName.setText(getString(R.string.title_current_location));
        toolTime.setVisibility(View.GONE);
        toolAddress.setVisibility(View.GONE);
        toolImage.setVisibility(View.GONE);
      }

      return infoWindowView;
    }
  }

}
