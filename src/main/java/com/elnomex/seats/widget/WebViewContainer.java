/*
 * Supplies a web view layout through the O00000o0 interface. The constructor inflates the layout
 * once, then O000000o returns its container and O00000Oo returns the WebView inside it.
 */
package com.elnomex.seats.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnomex.seats.R;
import com.tencent.smtt.sdk.WebView;

public class WebViewContainer implements com.fanneng.android.web.O00000o0 {
    private ViewGroup webViewLayout;
    /**
     * Of the imported SDK WebView type, not android.webkit.WebView.
     */
    private WebView webView = null;

    public WebViewContainer(Activity activity) {
        // Inflated without a parent view; only the webView_layout group is kept as the container.
        webViewLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.webview_root_layout, null)
                .findViewById(R.id.webView_layout);
        webView = (WebView) webViewLayout.findViewById(R.id.webView);
    }

    @NonNull
    @Override
    public ViewGroup O000000o() {
        return webViewLayout;
    }

    @Nullable
    @Override
    public WebView O00000Oo() {
        return webView;
    }
}
