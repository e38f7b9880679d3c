package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The page that edits a project, in the home screen's project section; like ProjectDetailFragment,
 * HomeActivity only tells it apart to set its toolbar and to pop it on back.
 */
public class ProjectEditFragment extends Fragment {
}
