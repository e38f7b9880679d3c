package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Asks for the name a new photo markup is saved under.
 */
public class SaveDialogFragment extends NameDialog {
    public static SaveDialogFragment newInstance(String title, AllProjectModel model, Listener listener,
                                                 String okLabel, String cancelLabel) {
        return new SaveDialogFragment().setup(title, model.name, model, listener, okLabel, cancelLabel);
    }

    public void onSaveSuccess() {
        dismissDialog();
    }
}
