package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A light setting's switch (keyboard lock, eco mode) that keeps the setting's value apart from
 * what it shows: only a tap reports to the listener. animateOff shows it off while the light is
 * unreachable and animateOn shows the kept value again; setValue and setChecked change it without
 * reporting, so syncing it from the light sends no command.
 */
public class CheckableSwitch {
    public final CompoundButton button;
    public CompoundButton.OnCheckedChangeListener listener;
    public boolean value;
    public boolean silent = false;

    public CheckableSwitch(CompoundButton button) {
        this.button = button;
        button.setOnCheckedChangeListener((view, checked) -> {
            if (!silent) {
                value = checked;
                if (listener != null) {
                    listener.onCheckedChanged(view, checked);
                }
            }
        });
    }

    public static CheckableSwitch attachTo(View row, int id) {
        return new CheckableSwitch((CompoundButton) row.findViewById(id));
    }

    public void setOnToggleListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(boolean value) {
        this.value = value;
        show(value);
    }

    public boolean isChecked() {
        return button.isChecked();
    }

    public void setChecked(boolean checked) {
        show(checked);
    }

    public void setToggleEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void animateOn() {
        show(value);
    }

    public void animateOff() {
        show(false);
    }

    private void show(boolean checked) {
        silent = true;
        button.setChecked(checked);
        silent = false;
    }
}
