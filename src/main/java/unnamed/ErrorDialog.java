/*
 * Keeps its title, message, labels and callback in plain fields that setup fills, not in
 * arguments. onCreateDialog builds an AlertDialog from them. Clicks and cancellation go to the
 * callback with a null view and the hosting activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with two buttons: the first label is the primary button, the second the secondary
 * one; the callback hears which was pressed, or onActivityEvent when the dialog is cancelled.
 */
public class ErrorDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public String title;
    public String message;
    public ActivityViewCallback callback;
    public String primaryLabel;
    public String secondaryLabel;

    public static ErrorDialog newInstance(String title, String message, ActivityViewCallback callback,
                                          String primaryLabel, String secondaryLabel) {
        return new ErrorDialog().setup(title, message, callback, primaryLabel, secondaryLabel);
    }

    /**
     * Returns this cast to the caller's chosen subtype, so a subclass can chain setup. The cast is
     * unchecked: asking for a type the object is not fails with ClassCastException at the call
     * site.
     */
    public <T extends ErrorDialog> T setup(String title, String message, ActivityViewCallback callback,
                                           String primaryLabel, String secondaryLabel) {
        this.title = title;
        this.message = message;
        this.callback = callback;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        return (T) this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(primaryLabel, this)
                .setNegativeButton(secondaryLabel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a callback, a click only closes the dialog, which AlertDialog buttons do by
        // default.
        if (callback == null) {
            return;
        }
        // Any button other than the positive one, the negative included, counts as the secondary
        // event.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onPrimaryViewEvent(null, getActivity());
        } else {
            callback.onSecondaryViewEvent(null, getActivity());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example by the back button, reports onActivityEvent instead of either
        // button event.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onActivityEvent(getActivity());
        }
    }
}
