package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shows the speed slider's position as the first gear's speed of a single-gear tool for that position.
 */
public class SpeedTransformerOther extends DiscreteSeekBar.NumericTransformer {
    public final DrillConfigFragment fragment;

    public SpeedTransformerOther(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int transform(int value) {
        return ConfigUtil.speedTableForMode2(fragment.toolModel)[value];
    }
}
