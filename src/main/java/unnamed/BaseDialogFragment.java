package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment whose title and message are string resources kept in its arguments, so they
 * survive the fragment being recreated.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Arguments holding the title and message resource ids that createBuilder reads back.
     */
    public static Bundle createArguments(final int title, final int message) {
        Bundle args = new Bundle();
        args.putInt("com.telsatix.toolconnect.EXTRA_TITLE_RES_ID", title);
        args.putInt("com.telsatix.toolconnect.EXTRA_MESSAGE_RES_ID", message);
        return args;
    }

    /**
     * An alert dialog builder with the title and message of the arguments already set.
     */
    public AlertDialog.Builder createBuilder() {
        Bundle arguments = getArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getInt("com.telsatix.toolconnect.EXTRA_TITLE_RES_ID"))
                .setMessage(arguments.getInt("com.telsatix.toolconnect.EXTRA_MESSAGE_RES_ID"));
    }
}
