package unnamed;

import android.widget.RadioGroup;

import com.telsatix.toolconnect.htas.utils.customviews.MeasurementKeyboardView;

public class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final MeasurementKeyboardView keyboardView;

    public FormatCheckedListener(MeasurementKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.d(MeasurementKeyboardView.TAG, "on checked change format:" + checkedId);
        Logger.d(MeasurementKeyboardView.TAG, "16 2131297209");
        // Fraction clears decimal mode and decimal sets it. The format is read after the change,
        // so listeners see the new one. Other ids are ignored.
        switch (checkedId) {

            case R.id.format_fraction:{
                MeasurementKeyboardView.setDecimalMode(keyboardView, false);
                MeasurementKeyboardView.notifyFormatChanged(keyboardView, MeasurementKeyboardView.getFormat(keyboardView));
                return;

            }
            case R.id.format_decimal:{
                MeasurementKeyboardView.setDecimalMode(keyboardView, true);
                MeasurementKeyboardView.notifyFormatChanged(keyboardView, MeasurementKeyboardView.getFormat(keyboardView));
                return;


            }
            default: {
                return;
            }
        }


    }
}
