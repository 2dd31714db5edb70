/*
 * Binds AboutAppActivity's title, title bar, version text and QR image to its fields, and sends
 * back-image clicks to onBack(), using Butter Knife. Every id is required: a missing one throws
 * while binding, naming the field or method in the message. unbind() undoes the fields and the
 * listener in one pass.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class AboutAppActivity_ViewBinding implements Unbinder {
  private AboutAppActivity target;

  private View viewBack;

  @UiThread
  public AboutAppActivity_ViewBinding(final AboutAppActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTv'", TextView.class);
    target.mShareCodeImg = Utils.findRequiredViewAsType(source, R.id.img_share_code, "field 'mShareCodeImg'", ImageView.class);
    // No field holds the back image; viewBack keeps it so the listener can be removed later.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBack = view;
    // The debouncing listener ignores a second click that comes before the first is handled, so
    // finish() is not queued twice.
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
    AboutAppActivity target = this.target;
    // Because target is set to null just below, only the first unbind() does any work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mVersionTv = null;
    target.mShareCodeImg = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
