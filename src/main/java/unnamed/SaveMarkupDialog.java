package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Asks for the name of the file a photo markup's picture is exported to.
 */
public class SaveMarkupDialog extends NameDialog {
    public static SaveMarkupDialog newInstance(Listener listener, AllProjectModel model) {
        return new SaveMarkupDialog().setup(null, model.name, model, listener, null, null);
    }
}
