/*
 * Reuses the terms page layout to show the contest's winners URL in its web view. The spinner is
 * hidden from the start, and the layout's button closes the screen.
 */
package com.telsatix.toolconnect.goldenticket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.localization.TCWebView;

/**
 * The contest's winners page (extra "contest_url"), opened from the winner dialog.
 */
public class PrizeWinnersViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_layout);
        findViewById(R.id.progress_circular).setVisibility(View.GONE);
        TCWebView webView = findViewById(R.id.terms_webview);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String contestUrl = getIntent().getStringExtra("contest_url");
        // Without the extra, the page stays blank.
        if (contestUrl != null) {
            webView.loadUrl(contestUrl);
        }
    }

    /**
     * The button of terms_layout (android:onClick) closes the page.
     */
    public void sendToNext(View view) {
        finish();
    }
}
