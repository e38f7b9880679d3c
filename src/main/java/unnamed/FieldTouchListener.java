package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

/**
 * A touch on a measurement field focuses it for the keypad, with the cursor at the end, and keeps
 * the soft keyboard away. The fraction field swaps the digits for the fraction buttons (sixteenths,
 * or thirty-seconds in fine mode); the other fields bring the digits back.
 */
public class FieldTouchListener implements View.OnTouchListener {
    public final MeasurementKeyboardView keyboardView;

    public FieldTouchListener(MeasurementKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText field = (EditText) view;
            field.requestFocus();
            field.setSelection(field.getText().length());
            MeasurementKeyboardView.hideKeyboard(keyboardView.getContext());
            boolean fraction = view == keyboardView.fractionField;
            if (fraction) {
                MeasurementKeyboardView.setupFractionPanelOf(keyboardView, MeasurementKeyboardView.isFineMode(keyboardView));
            }
            MeasurementKeyboardView.getFractionPanel(keyboardView).setVisibility(fraction ? View.VISIBLE : View.GONE);
            MeasurementKeyboardView.getKeyboardPanel(keyboardView).setVisibility(fraction ? View.GONE : View.VISIBLE);
        }
        return true;
    }
}
