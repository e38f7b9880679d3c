package unnamed;

/**
 * The intensity slider of a single-sided (PTI) light: as for two sides, but the level goes out
 * as the light's high-level intensity in the first byte only.
 */
public class PtiIntensityListener extends IntensityListener {

    public PtiIntensityListener(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void send(int intensity) {
        fragment.ptiEnabled = true;
        fragment.applyLightIntensity(intensity, 0);
    }
}
