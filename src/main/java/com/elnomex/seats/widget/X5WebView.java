package com.elnomex.seats.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.elnomex.seats.ui.main.MainActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * Web view for the mall page. While the main page fails to load, the custom error view is shown
 * instead of the web view. Links that are not http(s) (tel:, app schemes) are handed to the
 * activity set with setActivity.
 */
public class X5WebView extends WebView {
    private View customErrView;
    private MainActivity activity;
    private boolean loadFailed;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The X5 WebView holds the platform web view doing the work; this platform client goes on it
        // directly (an X5 client set later through setWebViewClient replaces it).
        ((android.webkit.WebView) getView()).setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || activity == null) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No app for this scheme: the link does nothing.
                }
                return true;
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                loadFailed = false;
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    showErrView(true);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (!loadFailed) {
                    showErrView(false);
                }
            }
        });
    }

    /**
     * The view shown in place of this one while the page cannot be loaded; null detaches it.
     */
    public void setCustomErrView(View customErrView) {
        this.customErrView = customErrView;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    private void showErrView(boolean show) {
        if (customErrView == null) {
            return;
        }
        customErrView.setVisibility(show ? View.VISIBLE : View.GONE);
        setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }
}
