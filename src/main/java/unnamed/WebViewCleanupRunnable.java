/*
 * Releases the activity's editor web view: it unregisters the "Android" script bridge, destroys
 * the view and nulls the field, so a second run finds null and does nothing.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Frees the editor page when the screen closes.
 */
public class WebViewCleanupRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;

    public WebViewCleanupRunnable(CreatePhotoMarkupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webView != null) {
            activity.webView.removeJavascriptInterface("Android");
            activity.webView.destroy();
            activity.webView = null;
        }
    }
}
