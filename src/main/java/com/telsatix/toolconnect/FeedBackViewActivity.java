/*
 * Shows a feedback survey in a web view whose address comes from remote config. onCreate sets
 * remote config to developer mode off with local defaults, starts the fetch in loadSurveyUrl, then
 * sets up the web view. The fetch callback reads the survey_user_feedback key into surveyUrl and
 * loads it. The progress bar is exposed to other classes through a static accessor.
 */
package com.telsatix.toolconnect;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.telsatix.toolconnect.localization.TCWebView;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.RemoteConfig;
import unnamed.RemoteConfigSettings;
import unnamed.SurveyWebChromeClient;

public class FeedBackViewActivity extends AppCompatActivity {
    public TCWebView webView;
    public WebChromeClient chromeClient;
    public ProgressBar progressBar;
    public RemoteConfig remoteConfig;
    public String surveyUrl = "https://resources.survey-host.example/surveys/user-feedback-05-18/dev/index.html";
    @Inject
    public AppSettings userSession;

    public static ProgressBar getProgressBar(FeedBackViewActivity activity) {
        return activity.progressBar;
    }

    public final void loadSurveyUrl() {
        // no cache in developer mode, one hour otherwise
        long cacheExpirationSeconds = (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) ? 0 : 3600;

        remoteConfig.fetch(cacheExpirationSeconds).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                remoteConfig.activateFetched();
            }

            // The key is read whether or not the fetch succeeded, so a failed fetch loads whatever
            // value the config already holds, such as the defaults set in onCreate.
            surveyUrl =  remoteConfig.getString("survey_user_feedback");
            webView.loadUrl(surveyUrl);
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        progressBar = findViewById(R.id.progress_circular);
        progressBar.setMax(100);
        webView = findViewById(R.id.terms_webview);
        chromeClient = new SurveyWebChromeClient(this);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_layout);

        remoteConfig = RemoteConfig.getInstance();
        RemoteConfigSettings.SettingsBuilder builder = new RemoteConfigSettings.SettingsBuilder();
        RemoteConfigSettings remoteConfigSettings = builder.setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(remoteConfigSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        loadSurveyUrl();
        initWebView();
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void sendToNext(View view) {
        finish();
    }
}
