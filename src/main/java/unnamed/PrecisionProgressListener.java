package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The precision delay slider: a value the user drags to is kept and shown in milliseconds (the
 * tapping table entry times 10), and sent to the tool when the slider is let go.
 */
public class PrecisionProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final DrillConfigFragment fragment;

    public PrecisionProgressListener(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (fromUser) {
            fragment.precisionOverride = value;
            fragment.precisionLabel.setText(ConfigUtil.getTappingTable()[value] * 10 + " mS");
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        fragment.postConfigData();
    }
}
