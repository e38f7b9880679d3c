package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Back: the editor is asked whether there is anything unsaved (it answers through
 * checkNeedsSave); before the page is up there is nothing to save.
 */
public class BackPressedRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public BackPressedRunnable(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.needsSave) {
            activity.runJavascript("javascript:checkNeedsSave();");
        } else {
            activity.finish();
        }
    }
}
