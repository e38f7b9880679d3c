package unnamed;

import android.app.DialogFragment;

/**
 * A dialog that a DialogDismissTimer dismisses when its time is up.
 */
public class TimedDialogFragment extends DialogFragment {
}
