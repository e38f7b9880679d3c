package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shows the speed slider's position as the second gear's speed of a two-gear drill for that position.
 */
public class SpeedTransformer2Gear extends DiscreteSeekBar.NumericTransformer {
    public final DrillConfigFragment fragment;

    public SpeedTransformer2Gear(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int transform(int value) {
        return ConfigUtil.modeTable(fragment.toolModel)[value];
    }
}
