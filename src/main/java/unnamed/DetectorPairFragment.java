/*
 * Lists the detectors seen in BLE advertisements while the screen is resumed, and on a tap records
 * the chosen one on the laser whose MAC address came in the arguments. Advertisements arrive
 * through a listener, and each one is filtered and reduced to a name and a PTI. The entry is then
 * added, on the UI thread, to three parallel lists that back the list view. Pairing writes the
 * detector both to the saved device through the service connector and to the local device object,
 * logs an analytics event and pops the back stack.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.advertisement.DetectorAdvertisement;
import com.telsatix.ble.device.AdvertisementListener;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.tools.ToolControlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a detector with a rotary laser: lists the detectors advertising nearby while the screen
 * shows, and a tap stores the chosen one (address, name, PTI) on the laser and goes back.
 * Unpairing is done on the diagnostics page.
 */
public class DetectorPairFragment extends ToolControlFragment implements AdvertisementListener {
    /**
     * The three lists are index-aligned: entry i of each list describes the same detector, and
     * list position i selects it.
     */
    public final List<String> detectorAddresses = new ArrayList<>();
    public final List<String> detectorNames = new ArrayList<>();
    public final List<String> detectorPtis = new ArrayList<>();
    /**
     * The adapter is backed by the detectorNames list itself, so adding to that list and calling
     * notifyDataSetChanged shows the new row.
     */
    public ArrayAdapter<String> adapter;
    /**
     * Hidden when the first detector is added, and not shown again while the view lives.
     */
    public View emptyView;

    public static DetectorPairFragment newInstance(String macAddress) {
        DetectorPairFragment fragment = new DetectorPairFragment();
        Bundle arguments = new Bundle();
        // The laser's MAC address goes into the arguments, which survive the fragment being
        // recreated.
        putMacAddressExtra(arguments, macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are set before the base
        // class's onCreate runs.
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detector_pair, container, false);
        ListView listView = view.findViewById(R.id.detector_list);
        emptyView = view.findViewById(R.id.detector_list_empty);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, detectorNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) ->
                pair(detectorAddresses.get(position), detectorNames.get(position), detectorPtis.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on resume and removed on pause, so only a resumed screen
        // collects detectors. A scan is requested each time the screen resumes.
        serviceConnector.addAdvertisementListener(this);
        serviceConnector.requestScanStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        serviceConnector.removeAdvertisementListener(this);
    }

    @Override
    public void onAdvertisement(String macAddress, Advertisement advertisement, BluetoothDevice bluetoothDevice) {
        // Other tool types are ignored, and nothing is done once the fragment has no activity.
        if (!(advertisement instanceof DetectorAdvertisement) || getActivity() == null) {
            return;
        }
        // The PTI and name are worked out on the callback's thread; only the list changes move to
        // the UI thread.
        String pti = String.valueOf(advertisement.getProductTypeIndex());
        String name = detectorName(macAddress, bluetoothDevice);
        getActivity().runOnUiThread(() -> {
            // Duplicates are dropped by address, so the first advertisement from a detector fixes
            // its name and PTI. A null adapter means the view has not been created yet.
            if (adapter == null || detectorAddresses.contains(macAddress)) {
                return;
            }
            // All three lists change together before the notify, which keeps them aligned.
            detectorAddresses.add(macAddress);
            detectorPtis.add(pti);
            detectorNames.add(name);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        });
    }

    /**
     * The name the detector advertises, else its address.
     */
    public static String detectorName(String macAddress, BluetoothDevice bluetoothDevice) {
        try {
            // getName may throw SecurityException when the Bluetooth permission is missing, and a
            // null name also falls back to the address.
            if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                return bluetoothDevice.getName();
            }
        } catch (SecurityException e) {
            // no permission to read names: the address stands in
        }
        return macAddress;
    }

    /**
     * Stored on the laser's saved object and on the one this screen holds, so both agree.
     */
    public final void pair(String address, String name, String pti) {
        trackEvent("tool_diagnostics", "Detector_pair");
        // The saved record is found by the laser's MAC and updated through the service connector's
        // callback.
        serviceConnector.updateDeviceObject(getMacAddress(), device -> {
            device.setDetectorAddress(address);
            device.setDetectorName(name);
            device.setDetectorPti(pti);
        });
        getDevice().setDetectorAddress(address);
        getDevice().setDetectorName(name);
        getDevice().setDetectorPti(pti);
        // Returns to the previous screen once both copies hold the detector.
        getParentFragmentManager().popBackStack();
    }
}
