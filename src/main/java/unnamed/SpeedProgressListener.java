package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The speed slider: the position it is let go at becomes the table's speed and is sent to the
 * tool.
 */
public class SpeedProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final DrillConfigFragment fragment;

    public SpeedProgressListener(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        fragment.applySpeed(fragment.toolModel, seekBar.getProgress());
    }
}
