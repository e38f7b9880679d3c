/*
 * Radio-group listener for the measurement keyboard that switches between coarse and fine fraction
 * modes. After each switch it rebuilds the fraction panel to match the new mode.
 */
package unnamed;

import android.widget.RadioGroup;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

public class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final MeasurementKeyboardView keyboardView;

    public FormatCheckedListener(MeasurementKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both log lines are written for every change, including for ids that the switch below
        // ignores.
        Logger.d(MeasurementKeyboardView.TAG, "on checked change format:" + checkedId);
        Logger.d(MeasurementKeyboardView.TAG, "16 2131297209");
        // Sixteenths clear fine mode and thirty-seconds set it; the fraction buttons then follow the
        // new mode. Other ids are ignored.
        switch (checkedId) {

            case R.id.radioCoarse:{
                MeasurementKeyboardView.setFineMode(keyboardView, false);
                // The panel is set up from the stored mode read back from the view, so it always
                // shows the flag that was just saved.
                MeasurementKeyboardView.setupFractionPanelOf(keyboardView, MeasurementKeyboardView.isFineMode(keyboardView));
                return;

            }
            case R.id.radioFine:{
                MeasurementKeyboardView.setFineMode(keyboardView, true);
                // For example, checking radioFine stores true and then builds the panel for fine
                // mode.
                MeasurementKeyboardView.setupFractionPanelOf(keyboardView, MeasurementKeyboardView.isFineMode(keyboardView));
                return;


            }
            default: {
                return;
            }
        }


    }
}
