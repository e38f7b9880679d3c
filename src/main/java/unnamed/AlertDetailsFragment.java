/*
 * Shows one alert, found by id in the hosting HomeActivity's alert repository, and marks it read.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.home.HomeActivity;

/**
 * One stored alert: what happened, to which tool and when. Opening it marks it read.
 */
public class AlertDetailsFragment extends Fragment {

    /**
     * The id is kept in the fragment arguments, so it is still there when the fragment is
     * recreated.
     */
    public static AlertDetailsFragment newInstance(int alertId) {
        AlertDetailsFragment fragment = new AlertDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("alert_id", alertId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_details, container, false);
        // Assumes the host is HomeActivity; any other host fails this cast.
        Repository repository = ((HomeActivity) requireActivity()).alertRepository;
        int alertId = requireArguments().getInt("alert_id");
        // A linear search over every stored alert; with an unknown id the view keeps its layout
        // defaults and nothing is written.
        for (AlertItem item : repository.getAll()) {
            if (item.getId() == alertId) {
                ((TextView) view.findViewById(R.id.alert_name)).setText(item.getName());
                ((TextView) view.findViewById(R.id.alert_message)).setText(item.getAlertMessage());
                ((TextView) view.findViewById(R.id.alert_device)).setText(item.getDeviceName());
                ((TextView) view.findViewById(R.id.alert_date)).setText(item.formatDate(requireContext()));
                // Writes only when the state changes; update rewrites the whole row through
                // AlertRepository.
                if (!item.isRead()) {
                    item.setRead(true);
                    repository.update(item);
                }
                break;
            }
        }
        return view;
    }
}
