package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

/**
 * Done on the name field puts the soft keyboard away and goes back to the measurement field.
 */
public class NameEditorActionListener implements TextView.OnEditorActionListener {
    public final MeasurementKeyboardView keyboardView;

    public NameEditorActionListener(MeasurementKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        MeasurementKeyboardView.hideKeyboard(keyboardView.getContext());
        keyboardView.requestMeasurementFocus();
        return true;
    }
}
