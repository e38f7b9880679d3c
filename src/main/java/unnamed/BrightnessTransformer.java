/*
 * Formats the LED brightness slider's labels for the drill config screen. The seek bar calls
 * transform, and because useStringTransform returns true, it also calls transformToString.
 */
package unnamed;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shows the LED brightness slider's steps (0 to 10) as percent, step 0 as OFF.
 */
public class BrightnessTransformer extends DiscreteSeekBar.NumericTransformer {
    public final DrillConfigFragment fragment;

    public BrightnessTransformer(DrillConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int transform(int value) {
        return value * 10;
    }

    @Override
    public String transformToString(int value) {
        // For example, step 3 shows as 30%, and step 0 shows OFF instead of 0%.
        return value == 0 ? "OFF" : transform(value) + "%";
    }

    @Override
    public boolean useStringTransform() {
        // True makes the seek bar show the text from transformToString instead of the bare number.
        return true;
    }
}
