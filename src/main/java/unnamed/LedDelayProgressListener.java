package unnamed;

/**
 * The LED delay slider: as the brightness slider, for the delay.
 */
public class LedDelayProgressListener extends BrightnessProgressListener {

    public LedDelayProgressListener(DrillConfigFragment fragment) {
        super(fragment);
    }

    @Override
    public void hold(int value) {
        fragment.ledDelayOverride = value;
    }
}
