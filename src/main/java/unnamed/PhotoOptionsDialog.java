package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * What can be done with a measurement group's photo.
 */
public class PhotoOptionsDialog extends OptionsDialog {
    public static PhotoOptionsDialog newInstance(IconOptionsAdapter adapter, Listener listener, AllProjectModel model) {
        return new PhotoOptionsDialog().setup(null, adapter, listener, model, 0);
    }
}
