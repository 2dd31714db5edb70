package com.fanneng.android.web;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fanneng.android.web.progress.BaseIndicatorView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// Stand-in for SuperWebX5, an AgentWeb-style helper that puts an X5 WebView into a parent ViewGroup. The
// compiled-out member names are kept as the app calls them. The builder goes
// with(activity or fragment) -> (parent, layoutParams) -> (indicator) -> optional (web layout), (WebViewClient),
// (WebChromeClient) -> create() -> ready() -> go(url), and the WebView is a com.tencent.smtt.sdk.WebView.
public class SuperWebX5 {
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final JsAccess jsAccess;

    private SuperWebX5(WebView webView, ViewGroup group) {
        webCreator = new WebCreator(webView, group);
        webLifeCycle = new WebLifeCycle(webView);
        jsInterfaceHolder = new JsInterfaceHolder(webView);
        jsAccess = new JsAccess(webView);
    }

    /** with(Activity): starts a builder. */
    public static ParentStep O000000o(Activity activity) {
        return new ParentStep(activity);
    }

    /** with(Fragment): starts a builder on the fragment's activity. */
    public static ParentStep O000000o(Fragment fragment) {
        return new ParentStep(fragment.getActivity());
    }

    /** The web creator: gives the WebView and the group put into the parent. */
    public WebCreator O00000oO() {
        return webCreator;
    }

    /** The web life cycle. */
    public WebLifeCycle O00000Oo() {
        return webLifeCycle;
    }

    /**
     * back(): goes back in the WebView's history.
     *
     * @return true when the WebView went back, false when it has no history to go back to
     */
    public boolean O00000o() {
        WebView webView = webCreator.webView;
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** destroy(): the same as the life cycle's onDestroy; a second call does nothing. */
    public void O0000Oo0() {
        webLifeCycle.O000000o();
    }

    /** The holder that adds JavaScript interfaces. */
    public JsInterfaceHolder O0000O0o() {
        return jsInterfaceHolder;
    }

    /** The access that runs JavaScript in the page. */
    public JsAccess O0000OOo() {
        return jsAccess;
    }

    public static class ParentStep {
        private final Activity activity;

        ParentStep(Activity activity) {
            this.activity = activity;
        }

        /** setAgentWebParent(parent, layoutParams): the ViewGroup the web view group is added to. */
        public IndicatorStep O000000o(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorStep(activity, parent, layoutParams);
        }
    }

    public static class IndicatorStep {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;

        IndicatorStep(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        /** setIndicator(indicator): the app passes null, for none. */
        public ConfigStep O000000o(BaseIndicatorView indicator) {
            return new ConfigStep(activity, parent, layoutParams);
        }
    }

    public static class ConfigStep {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private O00000o0 webLayout;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        ConfigStep(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        /** setWebLayout(layout): the layout and WebView to use instead of a new WebView. */
        public ConfigStep O000000o(O00000o0 webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        /** setWebViewClient(client). Without one, a plain X5 WebViewClient keeps links in the WebView. */
        public ConfigStep O000000o(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /** setWebChromeClient(client). */
        public ConfigStep O000000o(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /**
         * createAgentWeb(): builds the WebView (or takes the web layout's), wraps it in a FrameLayout, adds
         * that to the parent and installs the settings and clients.
         */
        public PreSuperWeb O000000o() {
            FrameLayout group = new FrameLayout(activity);
            WebView webView;
            if (webLayout != null) {
                ViewGroup layout = webLayout.O000000o();
                // The layout may have been found inside an inflated tree; it moves into the group.
                if (layout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                group.addView(layout, new FrameLayout.LayoutParams(-1, -1));
                webView = webLayout.O00000Oo();
                if (webView == null) {
                    webView = new WebView(activity);
                    layout.addView(webView, new ViewGroup.LayoutParams(-1, -1));
                }
            } else {
                webView = new WebView(activity);
                group.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            }
            parent.addView(group, layoutParams);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            return new PreSuperWeb(new SuperWebX5(webView, group));
        }
    }

    public static class PreSuperWeb {
        private final SuperWebX5 superWebX5;

        PreSuperWeb(SuperWebX5 superWebX5) {
            this.superWebX5 = superWebX5;
        }

        /** ready(): nothing is left to prepare. */
        public PreSuperWeb O000000o() {
            return this;
        }

        /** go(url): loads the URL, or nothing when it is null. */
        public SuperWebX5 O000000o(String url) {
            if (url != null) {
                superWebX5.webCreator.webView.loadUrl(url);
            }
            return superWebX5;
        }
    }

    public static class WebCreator {
        private final WebView webView;
        private final ViewGroup group;

        WebCreator(WebView webView, ViewGroup group) {
            this.webView = webView;
            this.group = group;
        }

        /** getWebView(). */
        public WebView O00000Oo() {
            return webView;
        }

        /** getGroup(): the FrameLayout added to the parent. */
        public ViewGroup O00000oO() {
            return group;
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;
        private boolean destroyed;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        /** onDestroy(): stops the WebView, takes it out of its parent and destroys it, once. */
        public void O000000o() {
            if (destroyed) {
                return;
            }
            destroyed = true;
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public static class JsInterfaceHolder {
        private final WebView webView;

        JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        /** addJavaObject(name, object): the object's @JavascriptInterface methods become window.name. */
        public JsInterfaceHolder O000000o(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public static class JsAccess {
        private final WebView webView;

        JsAccess(WebView webView) {
            this.webView = webView;
        }

        /** callJs(js): runs the script (a leading "javascript:" is dropped) in the current page. */
        public void O000000o(String js) {
            String script = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
            webView.evaluateJavascript(script, null);
        }
    }
}
