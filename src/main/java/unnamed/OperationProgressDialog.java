/*
 * A framework DialogFragment around an indeterminate ProgressDialog. Title and message come from
 * the arguments, but a message set through setMessage before the dialog is built wins over the
 * argument one; once the dialog exists, setMessage updates it directly.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.telsatix.toolconnect.R;

/**
 * Non-cancelable progress dialog shown while an operation runs on one or more tools. The message
 * can change while it shows.
 */
public class OperationProgressDialog extends DialogFragment {
    /**
     * Holds the latest message so a dialog created later shows it; null means use the argument
     * message, then the please-wait string.
     */
    public String message;

    public static OperationProgressDialog newInstance() {
        return new OperationProgressDialog();
    }

    public static OperationProgressDialog newInstance(String title, String message) {
        OperationProgressDialog dialog = new OperationProgressDialog();
        Bundle args = new Bundle();
        args.putString("com.telsatix.toolconnect.EXTRA_TITLE", title);
        args.putString("com.telsatix.toolconnect.EXTRA_MESSAGE", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreateDialog there is no dialog yet, so the message is only stored for later.
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }

    /**
     * Dismisses the dialog if it shows, even after the activity saved its state.
     */
    public void dismissDialog() {
        // Not added means never shown or already removed, so there is nothing to dismiss.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            dialog.setTitle(args.getString("com.telsatix.toolconnect.EXTRA_TITLE"));
            if (message == null) {
                message = args.getString("com.telsatix.toolconnect.EXTRA_MESSAGE");
            }
        }
        // Example: newInstance() with no setMessage has no arguments, so the title stays unset and
        // the text is please_wait_1.
        dialog.setMessage(message != null ? message : getString(R.string.please_wait_1));
        dialog.setIndeterminate(true);
        // Back presses and outside taps are ignored; only dismissDialog closes it.
        setCancelable(false);
        return dialog;
    }
}
