/*
 * Builds the name-entry dialog from what newInstance sets: the title and current name travel in
 * the arguments Bundle, while the listeners and the device list are plain fields. The OK handler
 * trims the text and checks it with validate. Only a passing name sets accepted, which onDismiss
 * later reports with the trimmed text.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsatix.toolconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a new name of a tool. OK accepts only a name that is not empty and that no other tool
 * of the list has; it then runs the positive click listener. When the dialog goes away, however
 * it does, the name listener gets the text and whether OK accepted it.
 */
public class EditNameDialog extends DialogFragment {

    public interface NameListener {
        void onNameEntered(String name, boolean overwrite);
    }

    public NameListener nameListener;
    public List<ToolDevice> devices = new ArrayList<>();
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;
    public EditText nameField;
    /**
     * Stays false after cancel, back press or a rejected name. onDismiss passes it as the
     * overwrite flag.
     */
    public boolean accepted = false;

    /**
     * A null device list keeps the empty default list, so validate then only rejects an empty
     * name.
     */
    public static EditNameDialog newInstance(String title, NameListener nameListener, String currentName, List<ToolDevice> devices) {
        EditNameDialog dialog = new EditNameDialog();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("name", currentName);
        dialog.setArguments(arguments);
        dialog.nameListener = nameListener;
        if (devices != null) {
            dialog.devices = devices;
        }
        return dialog;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_name, container, false);
        ((TextView) view.findViewById(R.id.edit_name_title)).setText(getArguments().getString("title"));
        nameField = view.findViewById(R.id.edit_name_field);
        nameField.setText(getArguments().getString("name"));
        // Trimming happens before validation, so a name of only spaces counts as empty. A failed
        // check shows the message on the field and leaves the dialog open.
        view.findViewById(R.id.edit_name_ok).setOnClickListener(v -> {
            String error = validate(nameField.getText().toString().trim());
            if (error != null) {
                nameField.setError(error);
                return;
            }
            accepted = true;
            // With a positive listener set, the dialog does not dismiss itself; that listener
            // decides when it closes.
            if (positiveClickListener != null) {
                positiveClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        view.findViewById(R.id.edit_name_cancel).setOnClickListener(v -> {
            if (negativeClickListener != null) {
                negativeClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Null for an acceptable name, else the message to show. The tool's own current name is
     * accepted.
     */
    public String validate(String name) {
        if (name.isEmpty()) {
            return getString(R.string.edit_tool_name_empty);
        }
        // Matching ignores case, and a name equal to the current one skips the clash check for
        // every tool. Example: current name "Drill", list holding "Drill" and "saw". Entering
        // "DRILL" passes, but "SAW" returns the taken message.
        String currentName = getArguments().getString("name");
        for (ToolDevice device : devices) {
            if (name.equalsIgnoreCase(device.getName()) && !name.equalsIgnoreCase(currentName)) {
                return getString(R.string.edit_tool_name_taken);
            }
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // nameField is null if the view was never created, and then no name is reported.
        if (nameListener != null && nameField != null) {
            nameListener.onNameEntered(nameField.getText().toString().trim(), accepted);
        }
    }
}
