/*
 * Builds the signed-in user's alert list from the host activity's alert repository and rebuilds it
 * whenever the fragment resumes or becomes visible again. The alerts field is both the adapter's
 * backing list and what the click listener indexes by position, so the two always see the same
 * order. Opening an alert adds the details page and hides this one. Popping the back stack shows
 * this page again and triggers onHiddenChanged, which is why that callback also reloads.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drawer screen "Device alerts": the stored alerts of the signed-in user (argument
 * "com.telsatix.toolconnect.home.USER_NAME_ID"), unread ones in bold. Picking one opens it.
 */
public class DeviceAlertsFragment extends Fragment {
    public ListView listView;
    public View emptyView;
    public final List<AlertItem> alerts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_alerts, container, false);
        listView = view.findViewById(R.id.alerts_list);
        emptyView = view.findViewById(R.id.alerts_empty);
        // The position indexes alerts directly, which holds only because the adapter wraps that
        // same list.
        listView.setOnItemClickListener((parent, item, position, id) -> openAlert(alerts.get(position)));
        return view;
    }

    /**
     * Reloaded each time the list shows again, so an alert read meanwhile is no longer bold.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAlerts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadAlerts();
        }
    }

    public final void loadAlerts() {
        // A missing argument gives null, and then nothing matches, since equals on a user name
        // against null is false.
        String userName = requireArguments().getString("com.telsatix.toolconnect.home.USER_NAME_ID");
        alerts.clear();
        for (AlertItem item : ((HomeActivity) requireActivity()).alertRepository.getAll()) {
            // Header rows are skipped, as are alerts without a user name or of another user.
            if (!item.isHeader() && item.getUserName() != null && item.getUserName().equals(userName)) {
                alerts.add(item);
            }
        }
        // Newest first.
        alerts.sort(Collections.reverseOrder());
        // Each load builds a fresh adapter over the alerts list instead of notifying the old one.
        listView.setAdapter(new AlertAdapter());
        emptyView.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void openAlert(AlertItem item) {
        // The page is hidden rather than replaced, so its views and list survive until the details
        // page is popped.
        getParentFragmentManager().beginTransaction()
                .add(R.id.content_fragment, AlertDetailsFragment.newInstance(item.getId()), "TAG_FRAGMENT_ALERT_DETAILS")
                .hide(this).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public class AlertAdapter extends ArrayAdapter<AlertItem> {

        public AlertAdapter() {
            // Both text lines of simple_list_item_2 are overwritten in getView, so the adapter's
            // default toString text never shows.
            super(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, alerts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            AlertItem item = getItem(position);
            TextView title = row.findViewById(android.R.id.text1);
            title.setText(item.getName());
            // The typeface is set on every bind because a recycled row would otherwise keep the
            // previous alert's weight.
            title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDeviceName() + " · " + item.formatDate(getContext()));
            return row;
        }
    }
}
