package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarirex.oneconnect.android.aws.api.model.ServiceCentersResponse;
import com.quarirex.oneconnect.android.aws.api.model.ServiceCentersResponseDataItem;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer screen "Find a service center": the service centers the cloud lists (GET
 * /service_center), name, address and phone each.
 */
public class ServiceCenterFragment extends Fragment {
    public ListView listView;
    public TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_center, container, false);
        listView = view.findViewById(R.id.service_center_list);
        statusText = view.findViewById(R.id.service_center_status);
        statusText.setText(R.string.service_center_loading);
        loadServiceCenters(this, items -> {
            List<String> rows = new ArrayList<>();
            for (ServiceCentersResponseDataItem item : items) {
                rows.add(item.getName() + "\n" + item.getAddress() + "\n" + item.getPhone());
            }
            listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
            statusText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            statusText.setText(R.string.service_center_none);
        });
        return view;
    }

    /**
     * Asks the cloud off the main thread; the result reaches the screen on the main thread if it
     * is still shown. A failed request shows as an empty list.
     */
    public static void loadServiceCenters(Fragment fragment, ServiceCentersCallback callback) {
        HomeActivity activity = (HomeActivity) fragment.requireActivity();
        // right after sign-in the client has no session yet: loaded first, as getThingList does
        if (activity.apiManager.awsUserIdentity == null) {
            activity.apiManager.loadSessionData();
        }
        new Thread(() -> {
            List<ServiceCentersResponseDataItem> items = new ArrayList<>();
            try {
                ServiceCentersResponse response = activity.apiManager.oneConnectClient.serviceCenterGet();
                if (response != null && response.getData() != null) {
                    items.addAll(response.getData());
                }
            } catch (Exception e) {
                AndroidLog.e("ServiceCenter", "service centers not loaded", e);
            }
            activity.runOnUiThread(() -> {
                if (fragment.isAdded()) {
                    callback.onServiceCenters(items);
                }
            });
        }).start();
    }

    public interface ServiceCentersCallback {
        void onServiceCenters(List<ServiceCentersResponseDataItem> items);
    }
}
