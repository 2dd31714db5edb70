package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

// Stand-in for the X5 SDK's WebViewClient: the callbacks the app overrides. WebView.setWebViewClient installs
// it onto the platform WebView inside the X5 WebView, and these are then called with the X5 WebView.
public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Returning false lets the WebView load the URL itself, as the platform client does.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
