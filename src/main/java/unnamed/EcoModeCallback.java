package unnamed;

/**
 * Result of switching eco mode on. When the light refused, the switch shows off again.
 */
public class EcoModeCallback extends LightControlCallback {

    public EcoModeCallback(LightControlFragment fragment) {
        super(fragment);
    }

    @Override
    public void onRefused() {
        fragment.ecoToggle.setValue(false);
    }
}
