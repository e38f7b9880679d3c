package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.ble.advertisement.Advertisement;
import com.telsatix.ble.device.NewDeviceScanListener;
import com.telsatix.toolconnect.R;

/**
 * Progress of the scan for a new tool on the add tool screen: the status line tells what was
 * found, and each outcome is logged for analytics. A saved tool is reported by broadcast
 * (ScanResultReceiver).
 */
public class DeviceScanCallback implements NewDeviceScanListener {
    public final AddToolFragment fragment;

    public DeviceScanCallback(AddToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceFound() {
        onDeviceFound(null);
    }

    @Override
    public void onDeviceFound(Advertisement advertisement) {
        fragment.sendBleEvent("toolbox", "tool_found", "found", true, advertisement);
        showStatus(R.string.add_tool_found, true);
    }

    @Override
    public void onDeviceNotSupported() {
        showStatus(R.string.add_tool_not_supported, false);
    }

    @Override
    public void onWrongDeviceFound() {
        showStatus(R.string.add_tool_wrong_device, false);
    }

    @Override
    public void antitheftToolIsUnSold() {
        showStatus(R.string.add_tool_unsold, false);
    }

    @Override
    public void onSuccess() {
        fragment.stopScan();
        fragment.finishScan();
    }

    @Override
    public void onFailure() {
        fragment.sendBleEvent("toolbox", "tool_pairing", "failed", false, null);
        showStatus(R.string.add_tool_failed, false);
    }

    /**
     * Runs on the main thread; the spinner shows while a found tool is being saved.
     */
    public final void showStatus(int message, boolean saving) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (fragment.statusText != null && fragment.isAdded()) {
                fragment.statusText.setText(message);
                fragment.statusText.setVisibility(View.VISIBLE);
                fragment.progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
            }
        });
    }
}
