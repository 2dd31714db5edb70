package com.tencent.smtt.sdk;

// Stand-in for the X5 SDK's WebSettings: the settings of an X5 WebView, each handed on to the platform
// android.webkit.WebSettings of the web view inside it. Only the setters the app calls.
public class WebSettings {
    private final android.webkit.WebSettings platform;

    WebSettings(android.webkit.WebSettings platform) {
        this.platform = platform;
    }

    public void setJavaScriptEnabled(boolean flag) {
        platform.setJavaScriptEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        platform.setDomStorageEnabled(flag);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        platform.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setTextZoom(int textZoom) {
        platform.setTextZoom(textZoom);
    }

    public void setSupportZoom(boolean support) {
        platform.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        platform.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        platform.setDisplayZoomControls(enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        platform.setLoadWithOverviewMode(overview);
    }

    /**
     * One of the platform's WebSettings.MIXED_CONTENT_* values.
     */
    public void setMixedContentMode(int mode) {
        platform.setMixedContentMode(mode);
    }
}
