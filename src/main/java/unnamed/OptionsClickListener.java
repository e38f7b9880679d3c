/*
 * Maps the tapped row position of the markup picture menu back to an option key through the
 * activity's option list and acts on that key. Only the position is passed, so that list must be
 * in the same order as the menu's rows.
 */
package unnamed;

import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * The menu of the markup's picture: view it, change it in the editor, or delete the markup.
 */
public class OptionsClickListener implements OptionsDialog.Listener {
    public final PhotomarkupDetailActivity activity;

    public OptionsClickListener(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionClick(int position, AllProjectModel model) {
        String key = PhotomarkupDetailActivity.getOptionItems(activity).get(position).key;
        if ("EXPAND".equals(key)) {
            // Posted to the activity's handler, so expanding runs after the current click handling
            // and the menu's dismissal finish.
            activity.handler.post(new ExpandRetryRunnable(activity));
        } else if ("REPLACE".equals(key)) {
            Intent edit = new Intent(activity, CreatePhotoMarkupActivity.class);
            // model.id must be an integer in text form; otherwise Integer.parseInt throws
            // NumberFormatException.
            edit.putExtra("cf_id", Integer.parseInt(model.id));
            activity.startActivity(edit);
        } else if ("DELETE".equals(key)) {
            PhotomarkupDetailActivity.confirmDelete(activity, model);
        }
    }
}
