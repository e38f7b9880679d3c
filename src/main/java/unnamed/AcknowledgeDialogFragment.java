package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog fragment presenting an acknowledge button with a title and message.
 */
public class AcknowledgeDialogFragment extends BaseDialogFragment {

    /**
     * Listener for acknowledging. Called on the acknowledge button, cancel, and dismiss.
     */
    public static interface AcknowledgeListener {
        /**
         * Notifies when this dialog is acknowledged.
         * @param tag The registered tag for the dialog.
         * @param dialog The acknowledged dialog
         */
        void onAcknowledged(String tag, AcknowledgeDialogFragment dialog);
    }

    /**
     * Not stored in the arguments, so after the fragment is recreated it is null until setListener
     * is called again.
     */
    public AcknowledgeListener listener;

    /**
     * Creates a new instance of the dialog.
     * @param title The title resource id
     * @param message The message resource id
     * @param acknowledgeButton The acknowledge  button resource id
     * @return The newly created dialog
     */
    public static AcknowledgeDialogFragment newInstance(final int title, final int message, int acknowledgeButton){
        final AcknowledgeDialogFragment dialog = new AcknowledgeDialogFragment();
        Bundle args = createArguments(title, message);
        // Kept in the arguments so the button text survives fragment recreation; onCreateDialog
        // reads it back under the same key.
        args.putInt("com.telsatix.toolconnect.EXTRA_ACKNOWLEDGE_BUTTON_RES_ID", acknowledgeButton);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Creates a new instance of the dialog using the default accept button strings.
     * @param title The title resource id
     * @param message the message resource id
     * @return The newly created dialog
     */
    public static AcknowledgeDialogFragment newInstanceWithDefaultButton(final int title, final int message) {
        return newInstance(title, message, 2131821565);
    }

    public final void notifyListener() {
        if(listener != null) {
            listener.onAcknowledged(getTag(), AcknowledgeDialogFragment.this);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        AlertDialog.Builder builder = createBuilder();

        // Every hook below calls notifyListener, so one dialog can report acknowledgement more
        // than once and listeners should allow for that.
        builder.setPositiveButton(arguments.getInt("com.telsatix.toolconnect.EXTRA_ACKNOWLEDGE_BUTTON_RES_ID"),
                (dialog, which) -> notifyListener());

        builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> notifyListener());

        builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> notifyListener());

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyListener();
    }

    /**
     * Sets the button listener for this fragment
     * @param listener The button listener
     * @return Fragment for chaining
     */
    public AcknowledgeDialogFragment setListener(AcknowledgeListener listener) {
        this.listener = listener;
        return this;
    }
}
