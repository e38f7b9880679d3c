package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Screen for adding a tool by hand. The home activity hosts it and answers its listener.
 */
public class AddToolManualFragment extends Fragment {

    public interface AddToolListener {
        void onShowDialog();

        void onBackRequested();

        void disableBackButton();

        void enableBackButton();
    }
}
