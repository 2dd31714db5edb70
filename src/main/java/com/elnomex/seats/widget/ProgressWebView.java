/*
 * WebView that carries its loading progress bar as its own child and keeps the bar in place while
 * the page scrolls. Its chrome client shows the bar while a page loads and hides it at 100. Before
 * granting a page location access, it asks the user with a dialog. onScrollChanged and
 * onWindowFocusChanged both move the bar through its AbsoluteLayout x and y layout parameters,
 * which apply because WebView is an AbsoluteLayout subclass.
 */
package com.elnomex.seats.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.elnomex.seats.util.AppUtils;

public class ProgressWebView extends WebView {
    private ProgressBar progressBar;
    private Context context;

    /**
     * Constructor used when inflating from XML; it falls back to the default bar.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs, ProgressBar progressBar) {
        super(context, attrs);
        this.context = context;
        if (progressBar == null) {
            // Default bar: horizontal style, full width, 2 dp tall, placed at x 0, y 0.
            this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            this.progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 2), 0, 0));
        } else {
            this.progressBar = progressBar;
        }
        addView(this.progressBar);
        // Hidden until the first progress report below 100.
        this.progressBar.setVisibility(GONE);
        setWebChromeClient(new ProgressChromeClient());
        // Returning false makes this WebView load each navigated URL itself.
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
    }

    public void setProgressView(ProgressBar progressBar) {
        // A null bar is ignored. The old bar is removed so only one is attached, and the new one
        // starts hidden.
        if (progressBar != null) {
            removeView(this.progressBar);
            addView(progressBar);
            this.progressBar = progressBar;
            this.progressBar.setVisibility(GONE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of the WebView move with the page, so the bar is shifted by the scroll delta to
        // stay at the same on-screen spot. Example: scrolling from t 0 to t 300 adds 300 to y.
        LayoutParams layoutParams = (LayoutParams) progressBar.getLayoutParams();
        layoutParams.x = layoutParams.x + l - oldl;
        layoutParams.y = layoutParams.y + t - oldt;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LayoutParams layoutParams = (LayoutParams) progressBar.getLayoutParams();
        // Before layout the view size can be 0, so 720 x 1280 dp is assumed instead.
        int width = getWidth(), height = getHeight();
        if (width == 0)
            width = AppUtils.dp2px(context, 720);
        if (height == 0)
            height = AppUtils.dp2px(context, 1280);
        // Only a wrap_content dimension is centred, so the default full-width, 2 dp bar stays
        // where it is. Example: view width 1080 px and a bar 96 px wide give x = 540 - 48 = 492.
        // An unmeasured bar counts as 48 dp wide.
        if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
            int pbWidth = progressBar.getWidth() / 2;
            if (pbWidth == 0)
                pbWidth = AppUtils.dp2px(context, 24);
            layoutParams.x = width / 2 - pbWidth;
        }
        if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
            int pbHeight = progressBar.getHeight() / 2;
            if (pbHeight == 0)
                pbHeight = AppUtils.dp2px(context, 24);
            layoutParams.y = height / 2 - pbHeight;
        }
        progressBar.setLayoutParams(layoutParams);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any other value shows it if needed and sets the new
            // progress.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // OK grants location to this origin, and Cancel or a back press denies it. The final
            // false means the choice is not remembered.
            new AlertDialog.Builder(context)
                    .setMessage(origin + " wants to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * These two overrides only delegate to WebChromeClient.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
