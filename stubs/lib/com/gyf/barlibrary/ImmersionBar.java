// Stand-in for ImmersionBar (com.gyf.barlibrary, status-bar styling): applies the chosen status-bar
// colour, dark or light status-bar text, fitsSystemWindows and the soft-input mode directly on the
// activity's window. Only the members the app calls.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private final Activity mActivity;

    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private boolean mFitsSystemWindows;
    private boolean mKeyboardEnable;
    private int mKeyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * A fragment styles the window of the activity that holds it.
     */
    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /**
     * Makes room for the status bar above a title bar drawn under it: the bar grows by the
     * status-bar height and its content moves down by the same amount.
     */
    public static void setTitleBar(Activity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        final int statusBarHeight = getStatusBarHeight(activity);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // The height is known only after layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    lp.height = view.getHeight() + statusBarHeight;
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                            view.getPaddingRight(), view.getPaddingBottom());
                    view.setLayoutParams(lp);
                }
            });
        } else {
            lp.height += statusBarHeight;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
            view.setLayoutParams(lp);
        }
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        mStatusBarColor = ContextCompat.getColor(mActivity, statusBarColor);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mDarkFont = isDarkFont;
        return this;
    }

    /**
     * The alpha darkens the bar where dark text is not supported; every supported platform level
     * has dark status-bar text, so it is not needed here.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        mKeyboardEnable = enable;
        mKeyboardMode = keyboardMode;
        return this;
    }

    /**
     * Only matters on KitKat, below the platform levels this app runs on.
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        return this;
    }

    /**
     * Applies the settings: the content is laid out under a status bar of the chosen colour, with
     * dark or light text; with fitsSystemWindows the content view is padded below the bar.
     */
    public void init() {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mStatusBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        if (mFitsSystemWindows && content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(true);
            root.requestApplyInsets();
        }
        if (mKeyboardEnable) {
            window.setSoftInputMode(mKeyboardMode);
        }
    }

    /**
     * Nothing is registered on the window, so there is nothing to release.
     */
    public void destroy() {
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
