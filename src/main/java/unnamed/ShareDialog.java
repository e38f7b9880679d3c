package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Asks for the name of the file a measurement group is exported to.
 */
public class ShareDialog extends NameDialog {
    public static ShareDialog newInstance(Listener listener, AllProjectModel model) {
        return new ShareDialog().setup(null, model.name, model, listener, null, null);
    }
}
