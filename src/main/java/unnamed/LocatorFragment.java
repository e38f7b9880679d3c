package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A locator screen; back on the home screen closes it.
 */
public class LocatorFragment extends Fragment {
}
