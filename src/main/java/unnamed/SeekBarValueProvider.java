package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Provides a {@link DiscreteSeekBar} with values to be shown when the user moves the seek bar's handle
 */
public class SeekBarValueProvider extends DiscreteSeekBar.NumericTransformer {
    public final DrillConfigFragment owner;
    public final int kind;

    public SeekBarValueProvider(DrillConfigFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public int transform(int value) {
        // Maps the handle position to the table entry for the matching mode. An unknown mode, or a
        // position past the end of the table, gives 0.
        if (kind == owner.secondsModeId && value < ConfigUtil.getPercentTable().length) {
            return ConfigUtil.getPercentTable()[value];
        } else if (kind == owner.minutesModeId && value < ConfigUtil.getSpeedPercentTable().length) {
            return ConfigUtil.getSpeedPercentTable()[value];
        }
        return 0;
    }
}
