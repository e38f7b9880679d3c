package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telsatix.toolconnect.FeedBackViewActivity;

/**
 * Shows the survey page's loading progress, and hides the bar once the page is loaded.
 */
public class SurveyWebChromeClient extends WebChromeClient {
    public final FeedBackViewActivity activity;

    public SurveyWebChromeClient(FeedBackViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = FeedBackViewActivity.getProgressBar(activity);
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
