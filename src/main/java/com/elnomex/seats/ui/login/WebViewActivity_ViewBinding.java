/*
 * Binds WebViewActivity's root layout, title and title bar to its fields, and wires the back image
 * to onBack(), using Butter Knife. Missing ids throw during binding. unbind() clears the fields
 * and the listener and fails if called twice.
 */
package com.elnomex.seats.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewBack;

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", ViewGroup.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // The back image has no field; it is kept in viewBack only so unbind() can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // Nulling target first makes any repeated unbind() reach this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mTitleTv = null;
    target.mTitleBar = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
