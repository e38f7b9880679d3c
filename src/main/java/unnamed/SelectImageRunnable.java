package unnamed;

import android.content.Intent;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.htas.activities.PhotoMarkupUpldActivity;

/**
 * The editor asks for a picture: the picture source screen opens (request 101; cancelling it
 * closes the editor).
 */
public class SelectImageRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public SelectImageRunnable(CreatePhotoMarkupActivity.JsBridge bridge) {
        this.activity = (CreatePhotoMarkupActivity) bridge.context;
    }

    @Override
    public void run() {
        activity.startActivityForResult(new Intent(activity, PhotoMarkupUpldActivity.class), activity.photoMarkupRequestCode);
    }
}
