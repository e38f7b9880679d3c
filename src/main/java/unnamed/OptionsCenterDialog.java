package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * What can be done with a photo markup's picture.
 */
public class OptionsCenterDialog extends OptionsDialog {
    public static OptionsCenterDialog newInstance(OptionsListAdapter adapter, Listener listener, AllProjectModel model) {
        return new OptionsCenterDialog().setup(null, adapter, listener, model, 0);
    }
}
