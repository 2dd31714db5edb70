/*
 * Binds MallFragment's title text, title bar, back button, X5WebView and error view from its
 * layout, and sets all five fields back to null on unbind. A missing view, or one of the wrong
 * class, fails with the field name.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.X5WebView;

@SuppressWarnings("unchecked")
public class MallFragment_ViewBinding implements Unbinder {
  private MallFragment target;

  @UiThread
  public MallFragment_ViewBinding(MallFragment target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mBackImg = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg'");
    // Binding fails here, naming the field, if the view with the webView id is not an X5WebView.
    target.mX5WebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mX5WebView'", X5WebView.class);
    target.mCustomErrView = Utils.findRequiredView(source, R.id.custom_err_view, "field 'mCustomErrView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MallFragment target = this.target;
    // Throws on a second unbind, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mBackImg = null;
    // Clearing the field does not destroy the web view; MallFragment.onDestroy does that.
    target.mX5WebView = null;
    target.mCustomErrView = null;
  }
}
