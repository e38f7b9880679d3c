/*
 * Declares a fragment whose analytics logger is set by injection.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

public class AboutFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;
}
