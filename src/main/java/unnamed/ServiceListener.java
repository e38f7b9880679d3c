/*
 * Dialog fragment with an OK and a cancel button whose outcome goes to a Callback. newInstance
 * stores the resource ids of all four texts in the arguments, so they come back when
 * onCreateDialog reads them after recreation. OK calls onDialogResult. The confirmed flag is set
 * only by confirm(), and it decides whether closing the dialog reports onDialogDismissed. The
 * three sub-interfaces only give the two outcomes other method names.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telsatix.toolconnect.R;

/**
 * OK/cancel dialog with texts from string resources. OK is reported to the callback, which then
 * either confirms the dialog or dismisses it; closing the dialog any other way than confirm()
 * reports it as dismissed.
 */
public class ServiceListener extends BaseDialogFragment {

    public interface Callback {
        void onDialogResult(String tag, ServiceListener dialog);

        void onDialogDismissed(String tag, ServiceListener dialog);
    }

    public interface ResultListener extends Callback {
    }

    /**
     * The location services prompt: OK asks for the location settings.
     */
    public interface ServiceDialogListener extends Callback {
        void onLocationSettingsRequested(String tag, ServiceListener dialog);

        void onLocationDismissed(String tag, ServiceListener dialog);

        /**
         * Forwards the generic outcome to the location-named method, so implementers write only
         * the two location methods.
         */
        @Override
        default void onDialogResult(String tag, ServiceListener dialog) {
            onLocationSettingsRequested(tag, dialog);
        }

        @Override
        default void onDialogDismissed(String tag, ServiceListener dialog) {
            onLocationDismissed(tag, dialog);
        }
    }

    public interface EventCallback extends Callback {
        void onStringEvent(String tag, ServiceListener dialog);

        void onOtherEvent(String tag, ServiceListener dialog);

        @Override
        default void onDialogResult(String tag, ServiceListener dialog) {
            onStringEvent(tag, dialog);
        }

        @Override
        default void onDialogDismissed(String tag, ServiceListener dialog) {
            onOtherEvent(tag, dialog);
        }
    }

    /**
     * With null, both the OK click and the dismissal are dropped. It is a plain field, not an
     * argument, so a recreated dialog has no listener until one is set again.
     */
    public Callback listener;
    /**
     * Never reset, so after confirm() no later closing of this instance is reported.
     */
    public boolean confirmed;

    public static ServiceListener newInstance(int title, int message) {
        // Uses the shared OK and Cancel texts.
        return newInstance(title, message, R.string.ok, R.string.cancel);
    }

    public static ServiceListener newInstance(int title, int message, int okText, int cancelText) {
        ServiceListener dialog = new ServiceListener();
        Bundle args = createArguments(title, message);
        // onCreateDialog reads the button texts back under these same keys.
        args.putInt("com.telsatix.toolconnect.EXTRA_OK_BUTTON_RES_ID", okText);
        args.putInt("com.telsatix.toolconnect.EXTRA_CANCEL_BUTTON_RES_ID", cancelText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        setListener(callback);
    }

    /**
     * Closes the dialog as accepted: no dismissal is reported.
     */
    public void confirm() {
        // Set before dismiss() because onDismiss reads it to decide whether to report.
        confirmed = true;
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        return createBuilder()
                .setPositiveButton(arguments.getInt("com.telsatix.toolconnect.EXTRA_OK_BUTTON_RES_ID"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogResult(getTag(), this);
                    }
                })
                .setNegativeButton(arguments.getInt("com.telsatix.toolconnect.EXTRA_CANCEL_BUTTON_RES_ID"), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back and dismissDialog() all reach this with confirmed false, so they count as
        // dismissals.
        if (!confirmed && listener != null) {
            listener.onDialogDismissed(getTag(), this);
        }
    }
}
