/*
 * The confirmation callback for deleting a photo markup. The primary button removes the image and
 * its "_original" copy from app storage, then asks for the record to be deleted with request code
 * 22.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.io.File;

/**
 * Confirmed, the markup is deleted with its pictures (request 22, whose answer closes the screen).
 */
public class DeleteClickListener implements ActivityViewCallback {
    public final PhotomarkupDetailActivity activity;
    public final AllProjectModel model;

    public DeleteClickListener(PhotomarkupDetailActivity activity, AllProjectModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onPrimaryViewEvent(View view, Activity current) {
        // A markup without a file name has no pictures to remove; File.delete on a missing file
        // just returns false.
        if (model.fileName != null) {
            new File(activity.getFilesDir(), model.fileName).delete();
            new File(activity.getFilesDir(), model.fileName + "_original").delete();
        }
        // model.id is a string that Integer.valueOf parses; for example, "42" becomes 42, and
        // non-numeric text throws NumberFormatException.
        activity.serviceClient.request(22, Integer.valueOf(model.id));
    }

    /**
     * Cancelling does nothing, so no files or records are touched.
     */
    @Override
    public void onSecondaryViewEvent(View view, Activity current) {
    }

    @Override
    public void onActivityEvent(Activity current) {
    }
}
