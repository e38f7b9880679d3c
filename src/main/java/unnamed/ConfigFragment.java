package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A configuration screen of a tool; the home screen shows the back arrow over it.
 */
public class ConfigFragment extends Fragment {
}
