package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Formats the labels of a {@link DiscreteSeekBar} with values from a ratio table
 */
public class SeekBarLabelFormatter extends DiscreteSeekBar.NumericTransformer {

    public final ToolLiveConfigFragment host;

    public SeekBarLabelFormatter(ToolLiveConfigFragment host){
        this.host = host;
    }

    @Override
    public int transform(int i) {
        return 0;
    }

    @Override
    public boolean useStringTransform() {
        return true;
    }

    @Override
    public String transformToString(int value) {
        // The handle position indexes the ratio table directly, so the seek bar's range must stay
        // within the table's length.
        return Double.toString(ConfigUtil.ratioTableCLookup(host.productType)[value]);
    }
}
