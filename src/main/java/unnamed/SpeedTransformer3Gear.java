package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shows the speed slider's position as the third gear's speed of a three-gear drill for that position.
 */
public class SpeedTransformer3Gear extends DiscreteSeekBar.NumericTransformer {
    public final DrillConfigFragment fragment;

    public SpeedTransformer3Gear(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int transform(int value) {
        return ConfigUtil.modeSpeedTable(fragment.toolModel)[value];
    }
}
