package unnamed;

import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;

/**
 * Runs a javascript: URL in the editor page, or keeps it for when the page has loaded.
 */
public class JavascriptRunnable implements Runnable {
    public final CreatePhotoMarkupActivity activity;
    public final String javascript;

    public JavascriptRunnable(CreatePhotoMarkupActivity activity, String javascript) {
        this.activity = activity;
        this.javascript = javascript;
    }

    @Override
    public void run() {
        if (activity.webView == null) {
            return;
        }
        if (activity.needsSave) {
            activity.webView.loadUrl(javascript);
        } else {
            activity.pendingUrls.add(javascript);
        }
    }
}
