/*
 * Binds AddDeviceGuideActivity's title and tab layout to its fields and wires the back image to
 * onBack(), using Butter Knife. Lookups throw if an id is missing. unbind() clears both fields and
 * the listener and throws on a second call.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class AddDeviceGuideActivity_ViewBinding implements Unbinder {
  private AddDeviceGuideActivity target;

  private View viewBack;

  @UiThread
  public AddDeviceGuideActivity_ViewBinding(final AddDeviceGuideActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    // The back image has no field and is kept only so its listener can be detached; its handler is
    // empty in the activity.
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
    AddDeviceGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind() fail at the check above.
    this.target = null;

    target.mTitleTv = null;
    target.mTabLayout = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
