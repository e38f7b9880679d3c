/*
 * Once a name is entered, records an export file name on the activity and opens the system
 * create-document picker for a JPEG titled with that name, under request code 201.
 */
package unnamed;

import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * Exports the markup's full picture under the given name: the user picks where it goes (request
 * 201).
 */
public class SaveClickListener implements NameDialog.Listener {
    public final PhotomarkupDetailActivity activity;

    public SaveClickListener(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name, AllProjectModel model) {
        // The stored name comes from model.fileName, not the entered name, which only titles the
        // new document; for example, fileName "a" and name "b" store "a_original" and suggest
        // "b.jpg".
        PhotomarkupDetailActivity.setExportFileName(activity, model.fileName + "_original");
        Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_TITLE, name + ".jpg");
        activity.startActivityForResult(create, 201);
    }
}
