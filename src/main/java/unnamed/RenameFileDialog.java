/*
 * A name dialog set up through NameDialog.setup with its last two settings left null.
 */
package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Asks for a photo markup's new name.
 */
public class RenameFileDialog extends NameDialog {
    /**
     * The listener receives the entered name together with the model passed here.
     */
    public static RenameFileDialog newInstance(String title, String initialName, AllProjectModel model, Listener listener) {
        return new RenameFileDialog().setup(title, initialName, model, listener, null, null);
    }
}
