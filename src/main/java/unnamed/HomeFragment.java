/*
 * A base fragment whose analytics logger and repository are filled by field injection.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

public class HomeFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public Repository repository;
}
