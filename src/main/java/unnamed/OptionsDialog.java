/*
 * A DialogFragment whose title, adapter, listener, model and width are plain fields set by setup.
 * onCreateDialog builds an AlertDialog list from the adapter with this as the row click handler,
 * onStart applies the width once the window exists, and onClick dismisses and then reports the
 * row.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * A menu of options for a saved measurement or photo markup: a tap on a row tells the listener its
 * position and closes the menu. A width above 0 sets the menu's width in pixels.
 */
public class OptionsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onOptionClick(int position, AllProjectModel model);
    }

    public String title;
    public ListAdapter adapter;
    public Listener listener;
    public AllProjectModel model;
    public int width;

    public static OptionsDialog newInstance(String title, TextOptionsAdapter adapter, Listener listener, AllProjectModel model) {
        return new OptionsDialog().setup(title, adapter, listener, model, 0);
    }

    /**
     * Unchecked generic return so a subclass's factory gets its own type back; a null title leaves
     * the menu untitled, as OptionsCenterDialog uses it.
     */
    public <T extends OptionsDialog> T setup(String title, ListAdapter adapter, Listener listener, AllProjectModel model, int width) {
        this.title = title;
        this.adapter = adapter;
        this.listener = listener;
        this.model = model;
        this.width = width;
        return (T) this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setAdapter(adapter, this);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A width of 0 or less keeps the default AlertDialog width.
        if (width > 0 && getDialog() != null) {
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before the listener runs, so a listener that opens another dialog does so with
        // this one already closing.
        dismissSafely();
        if (listener != null) {
            // which is the tapped row's position in the adapter.
            listener.onOptionClick(which, model);
        }
    }

    public void dismissSafely() {
        dismissAllowingStateLoss();
    }
}
