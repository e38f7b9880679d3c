package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A settings detail screen; the home screen shows the back arrow over it.
 */
public class SettingsDetailFragment extends Fragment {
}
