/*
 * A name-entry dialog built in code: an AlertDialog around a single-line EditText, its settings
 * held in plain fields that setup fills before the dialog is shown. The positive button is routed
 * to onClick, which trims the text and hands it with the model to the listener; the negative
 * button has no listener and only closes. None of the fields go into arguments, so they are null
 * if the system recreates the fragment.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Asks for a name, shown with the initial one: the confirm button hands a name that is not blank
 * to the listener, with the model the dialog was opened for.
 */
public class NameDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onNameEntered(String name, AllProjectModel model);
    }

    public String title;
    public String initialName;
    public AllProjectModel model;
    public Listener listener;
    public String okLabel;
    public String cancelLabel;
    public EditText input;

    public static NameDialog newInstance(String title, String initialName, AllProjectModel model, Listener listener) {
        return new NameDialog().setup(title, initialName, model, listener, null, null);
    }

    /**
     * The generic return lets a subclass's factory chain setup and get its own type back; the cast
     * is unchecked, so T must be the real class. Null labels select the platform OK and Cancel
     * strings.
     */
    public <T extends NameDialog> T setup(String title, String initialName, AllProjectModel model, Listener listener,
                                          String okLabel, String cancelLabel) {
        this.title = title;
        this.initialName = initialName;
        this.model = model;
        this.listener = listener;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        return (T) this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(requireContext());
        input.setSingleLine(true);
        if (initialName != null) {
            input.setText(initialName);
            // Cursor placed after the initial text, e.g. at 5 for "Plan1", so typing appends to
            // the name.
            input.setSelection(initialName.length());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(okLabel != null ? okLabel : getString(android.R.string.ok), this)
                .setNegativeButton(cancelLabel != null ? cancelLabel : getString(android.R.string.cancel), null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed, so "  Roof " gives "Roof" and input of only spaces becomes empty and is
        // dropped.
        String name = input.getText().toString().trim();
        // With blank input or no listener the dialog still closes, since AlertDialog dismisses on
        // its buttons, but nothing is reported.
        if (!name.isEmpty() && listener != null) {
            listener.onNameEntered(name, model);
        }
    }

    public void dismissDialog() {
        // Allows state loss, so calling it after the activity saved its state does not throw.
        dismissAllowingStateLoss();
    }
}
