package com.telsatix.toolconnect.localization;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the terms, legal and survey pages.
 */
public class TCWebView extends WebView {

    public TCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
