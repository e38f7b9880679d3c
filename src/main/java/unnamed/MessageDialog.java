/*
 * Builds a DialogFragment whose title, message and button labels travel in its argument Bundle,
 * while the OK listener and the callback are plain fields set by the factories or setters.
 * onCreateView reads the Bundle, inflates the layout and wires the buttons, and with a callback
 * set it replaces whatever OK listener was given by a MessageButtonListener. Only the Bundle
 * survives when the system recreates the fragment, so both fields then start as null again.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.R;

/**
 * Dialog with a title, a message and one OK button. The OK listener decides what the button does,
 * dismissing included; without one the button only logs (AcknowledgmentClickListener).
 * Opened with a callback, it has the buttons of the labels given instead: the first label is the
 * secondary button, a second one the primary; a press closes the dialog and tells the callback, as
 * does a cancel (onActivityEvent).
 */
public class MessageDialog extends DialogFragment {
    /**
     * Ignored once a callback is set, because onCreateView then overwrites the OK button's
     * listener.
     */
    public View.OnClickListener okListener;
    public ActivityViewCallback callback;

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("com.telsatix.toolconnect.EXTRA_TITLE", title);
        args.putString("com.telsatix.toolconnect.EXTRA_MESSAGE", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * One-label form: the primary label is null, so the single OK button shows secondaryLabel and
     * reports as the secondary button.
     */
    public static MessageDialog newInstance(String title, String message, ActivityViewCallback callback,
                                            String secondaryLabel) {
        return newInstance(title, message, callback, secondaryLabel, null);
    }

    public static MessageDialog newInstance(String title, String message, ActivityViewCallback callback,
                                            String secondaryLabel, String primaryLabel) {
        // Reuses the two-string factory so title and message are stored under the same keys;
        // getArguments is not null here because that factory always sets a Bundle.
        MessageDialog dialog = newInstance(title, message);
        dialog.callback = callback;
        // A null label is stored as null; onCreateView chooses between the one-button and
        // two-button layout by whether the primary label is null.
        dialog.getArguments().putString("com.telsatix.toolconnect.EXTRA_SECONDARY", secondaryLabel);
        dialog.getArguments().putString("com.telsatix.toolconnect.EXTRA_PRIMARY", primaryLabel);
        return dialog;
    }

    /**
     * Same as newInstance(title, message): no callback, so only the OK button.
     */
    public static MessageDialog create(String title, String message) {
        return newInstance(title, message);
    }

    public void setOkListener(View.OnClickListener listener) {
        okListener = listener;
    }

    /**
     * Alias of setOkListener; it takes effect only if called before the view is created, since
     * onCreateView reads the field once.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        setOkListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE hides the framework's title bar, as the layout shows the title in its own
        // view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the dialog came from a factory, all of which set arguments; the bare constructor
        // leaves none.
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(args.getString("com.telsatix.toolconnect.EXTRA_TITLE"));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(args.getString("com.telsatix.toolconnect.EXTRA_MESSAGE"));
        Button ok = view.findViewById(R.id.dialog_positive);
        // Fallback listener when none was given; the callback branch below can still overwrite it.
        ok.setOnClickListener(okListener != null ? okListener : new AcknowledgmentClickListener(this));
        if (callback != null) {
            String primary = args.getString("com.telsatix.toolconnect.EXTRA_PRIMARY");
            String secondary = args.getString("com.telsatix.toolconnect.EXTRA_SECONDARY");
            Button other = view.findViewById(R.id.dialog_negative);
            // Two labels: the negative button is shown with the first (secondary) label and
            // reports as secondary; with one label it keeps the visibility the layout gives it.
            if (primary != null) {
                other.setVisibility(View.VISIBLE);
                other.setText(secondary);
                other.setOnClickListener(new MessageButtonListener(this, false));
            }
            // Example: labels "Cancel" then "Disconnect" give an OK button reading Disconnect that
            // reports primary; "Close" alone gives OK reading Close that reports secondary.
            ok.setText(primary != null ? primary : secondary);
            ok.setOnClickListener(new MessageButtonListener(this, primary != null));
        }
        // Relies on the fragment being shown as a dialog; placed in a layout as a plain fragment,
        // getDialog would be null.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel (back press or outside tap) reports only onActivityEvent; a button press
        // dismisses instead of cancelling, so it never reaches this method.
        if (callback != null) {
            callback.onActivityEvent(getActivity());
        }
    }
}
