package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A settings row's switch (the CompoundButton with the given id in the row). setChecked reports to
 * the listener like a tap does; reset turns the switch off without reporting, so a switch cleared
 * while the tool is offline does not write the setting.
 */
public class ToggleSwitch {
    public final CompoundButton button;
    public CompoundButton.OnCheckedChangeListener listener;
    public boolean silent = false;

    public ToggleSwitch(CompoundButton button) {
        this.button = button;
        button.setOnCheckedChangeListener((view, checked) -> {
            if (!silent && listener != null) {
                listener.onCheckedChanged(view, checked);
            }
        });
    }

    public static ToggleSwitch bind(View row, int id) {
        return new ToggleSwitch((CompoundButton) row.findViewById(id));
    }

    public static ToggleSwitch find(View row, int id) {
        return bind(row, id);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setOnToggleListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        button.setOnTouchListener(touchListener);
    }

    public boolean isChecked() {
        return button.isChecked();
    }

    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    public void setToggleEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * Redraws the switch for its current enabled and checked state.
     */
    public void refresh() {
        button.refreshDrawableState();
    }

    public void reset() {
        silent = true;
        button.setChecked(false);
        silent = false;
    }
}
