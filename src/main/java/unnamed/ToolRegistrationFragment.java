/*
 * A plain fragment whose analyticsLogger and appSettings fields are filled by injection.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

public class ToolRegistrationFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public AppSettings appSettings;
}
