/*
 * A fragment with no behaviour of its own, holding only injected app settings.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

public class RegionFragment extends Fragment {
    /**
     * RegionFragmentInjector sets this field.
     */
    @Inject
    public AppSettings appSettings;
}
