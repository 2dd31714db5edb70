/*
 * Binds UserReportActivity's four view fields to the layout with Butter Knife and sends debounced
 * back_img clicks to onBack. unbind clears those fields and the listener, and can run only once; a
 * second call throws IllegalStateException.
 */
package com.elnomex.seats.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class UserReportActivity_ViewBinding implements Unbinder {
  private UserReportActivity target;

  private View viewBack;

  @UiThread
  public UserReportActivity_ViewBinding(final UserReportActivity target, View source) {
    this.target = target;

    View view;
    target.mFragmentRootLayout = Utils.findRequiredViewAsType(source, R.id.fragment_root_layout, "field 'mFragmentRootLayout'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // back_img is both the mBackImg field and the onBack click target, so one lookup serves both,
    // and the view is kept here so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg' and method 'onBack'");
    target.mBackImg = view;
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
    UserReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentRootLayout = null;
    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mBackImg = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
