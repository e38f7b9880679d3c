package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Formats the labels of a {@link DiscreteSeekBar} with values from a ratio table
 */
public class SeekBarLabelFormatter extends DiscreteSeekBar.c {

    public final ToolLiveConfigFragment host;

    public SeekBarLabelFormatter(ToolLiveConfigFragment host){
        this.host = host;
    }

    @Override
    public int a(int i) {
        return 0;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public String b(int value) {
        // The handle position indexes the ratio table directly, so the seek bar's range must stay
        // within the table's length.
        return Double.toString(ConfigData.ratioTableBAlt(ToolLiveConfigFragment.getRatioTableKey(host))[value]);
    }
}
