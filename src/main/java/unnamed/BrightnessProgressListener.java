package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The LED brightness slider: a value the user drags to is kept over the table's value, and sent
 * to the tool when the slider is let go.
 */
public class BrightnessProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final DrillConfigFragment fragment;

    public BrightnessProgressListener(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (fromUser) {
            hold(value);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        fragment.reloadConfig();
    }

    public void hold(int value) {
        fragment.brightnessOverride = value;
    }
}
