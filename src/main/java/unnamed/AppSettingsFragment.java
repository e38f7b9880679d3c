/*
 * Builds the app settings screen. It inflates the layout, reads the settings held by the hosting
 * activity, and fills three text views with the country name, the region and the application's
 * version string.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.Country;

/**
 * Drawer screen "App settings": the country the app is set up for, its region and the app
 * version.
 */
public class AppSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // This cast ties the fragment to HomeActivity; any other host makes it throw
        // ClassCastException.
        AppSettings settings = ((HomeActivity) requireActivity()).settings;
        // A null country shows as an empty string, which avoids calling getNameResId on null.
        Country country = settings.getCountry();
        ((TextView) view.findViewById(R.id.country_value)).setText(country != null ? getString(country.getNameResId()) : "");
        ((TextView) view.findViewById(R.id.region_value)).setText(settings.getRegion());
        ((TextView) view.findViewById(R.id.app_version_value))
                .setText(((ToolConnectApplication) requireContext().getApplicationContext()).getAppVersion());
        return view;
    }
}
