package com.telsatix.toolconnect.localization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

import unnamed.AppSettings;

/**
 * The end-user licence agreement, opened from the terms of use. The privacy policy and the terms
 * of use are shown the same way, each with its own text.
 */
public class EulaActivity extends Activity {
    @Inject
    public AppSettings appSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_layout);
        ToolConnectApplication.getComponent(this).inject(this);

        findViewById(R.id.progress_circular).setVisibility(View.GONE);
        TCWebView webView = findViewById(R.id.terms_webview);
        webView.loadData(getString(getPageText()), "text/html", "UTF-8");
    }

    public int getPageText() {
        return R.string.eula_text;
    }

    /**
     * The button of terms_layout (android:onClick) returns to the terms.
     */
    public void sendToNext(View view) {
        finish();
    }
}
