package unnamed;

/**
 * Result of writing the eco mode value after its confirmation dialog (0, eco off). When the light
 * refused, the switch shows on again.
 */
public class EcoEnableCallback extends LightControlCallback {

    public EcoEnableCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onRefused() {
        fragment.ecoToggle.setValue(true);
    }
}
