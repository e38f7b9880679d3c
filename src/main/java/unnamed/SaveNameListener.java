package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The name a new photo markup is saved under: the editor is asked for its drawing, which comes
 * back through the bridge's save.
 */
public class SaveNameListener implements NameDialog.Listener {
    public final CreatePhotoMarkupActivity activity;

    public SaveNameListener(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        activity.pictureReference.setName(name);
        activity.runJavascript("javascript:finishSave()");
    }
}
