package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A project's own page in the home screen's project section. HomeActivity knows it by type only:
 * it shows the project toolbar over it and pops it on back.
 */
public class ProjectDetailFragment extends Fragment {
}
