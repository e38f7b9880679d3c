/*
 * Title, message, button labels and colours travel in the argument Bundle, while the listeners and
 * icon are plain fields, so only the Bundle values are kept when the framework re-creates the
 * fragment. onCreateView reads the arguments, fills the dialog_confirm layout and wires each
 * button: a click listener set for that button wins; otherwise the dialog dismisses itself and
 * then calls the DialogListener with its tag. The setOn methods only forward to the set methods,
 * as create does to newInstance.
 */
package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsatix.toolconnect.R;

/**
 * Yes/no dialog with a title, a message and two coloured buttons. A click listener set for a
 * button takes over that button, and the caller dismisses the dialog. Without one, the dialog
 * dismisses itself and tells its DialogListener.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Told which button closed the dialog: the positive one or the negative one.
     */
    public interface DialogListener {
        /**
         * Called after a positive click when no positive click listener is set; the dialog has
         * already been asked to dismiss.
         */
        void onFeedbackRequested(String tag, ConfirmDialog dialog);

        /**
         * Called after a negative click when no negative click listener is set, likewise after
         * dismissal.
         */
        void onDismissed(String tag, ConfirmDialog dialog);
    }

    /**
     * Consulted only for a button that has no click listener of its own; may stay null, and then
     * the default click just dismisses.
     */
    public DialogListener listener;
    /**
     * When set, replaces the default positive behaviour entirely: no dismissal and no
     * DialogListener call.
     */
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    /**
     * 0 means no icon, and the image view then keeps the visibility the layout gives it.
     */
    public int iconResId;

    public static ConfirmDialog newInstance(String title, String message, String positiveText, String negativeText,
                                            int positiveColor, int negativeColor) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("com.telsatix.toolconnect.EXTRA_TITLE", title);
        args.putString("com.telsatix.toolconnect.EXTRA_MESSAGE", message);
        args.putString("com.telsatix.toolconnect.EXTRA_POSITIVE_TEXT", positiveText);
        args.putString("com.telsatix.toolconnect.EXTRA_NEGATIVE_TEXT", negativeText);
        args.putInt("com.telsatix.toolconnect.EXTRA_POSITIVE_COLOR", positiveColor);
        args.putInt("com.telsatix.toolconnect.EXTRA_NEGATIVE_COLOR", negativeColor);
        dialog.setArguments(args);
        return dialog;
    }

    public static ConfirmDialog create(String title, String message, String positiveText, String negativeText,
                                       int positiveColor, int negativeColor) {
        return newInstance(title, message, positiveText, negativeText, positiveColor, negativeColor);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    /**
     * Shown above the title; must be set before the dialog is shown.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, since the layout draws its own title
        // view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ImageView icon = view.findViewById(R.id.dialog_icon);
        // Read only while the view is built, so setIcon after that changes nothing on screen.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
            icon.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getString("com.telsatix.toolconnect.EXTRA_TITLE"));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(args.getString("com.telsatix.toolconnect.EXTRA_MESSAGE"));

        Button positive = view.findViewById(R.id.dialog_positive);
        positive.setText(args.getString("com.telsatix.toolconnect.EXTRA_POSITIVE_TEXT"));
        positive.setTextColor(args.getInt("com.telsatix.toolconnect.EXTRA_POSITIVE_COLOR"));
        positive.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            } else {
                // Dismissal is requested before the callback, so a listener that opens another
                // dialog does so after this one is on its way out.
                dismiss();
                if (listener != null) {
                    listener.onFeedbackRequested(getTag(), this);
                }
            }
        });

        Button negative = view.findViewById(R.id.dialog_negative);
        negative.setText(args.getString("com.telsatix.toolconnect.EXTRA_NEGATIVE_TEXT"));
        negative.setTextColor(args.getInt("com.telsatix.toolconnect.EXTRA_NEGATIVE_COLOR"));
        negative.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            } else {
                // Same order as the positive button: dismiss first, then onDismissed.
                dismiss();
                if (listener != null) {
                    listener.onDismissed(getTag(), this);
                }
            }
        });

        // The dialog window takes the rounded drawable as its background.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return view;
    }
}
