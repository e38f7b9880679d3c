package unnamed;

import android.view.View;

/**
 * A button of a MessageDialog opened with a callback: closes the dialog and tells the callback
 * which button it was.
 */
public class MessageButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final boolean primary;

    public MessageButtonListener(MessageDialog dialog, boolean primary) {
        this.dialog = dialog;
        this.primary = primary;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        if (primary) {
            dialog.callback.onPrimaryViewEvent(view, dialog.getActivity());
        } else {
            dialog.callback.onSecondaryViewEvent(view, dialog.getActivity());
        }
    }
}
