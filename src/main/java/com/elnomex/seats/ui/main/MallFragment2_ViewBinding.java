/*
 * Looks up the four views that MallFragment2 binds by id under the source view and stores them in
 * its fields, then clears them in unbind. A missing or wrongly typed view fails at bind time with
 * the field name. No click listeners are set, so unbind only has fields to null.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class MallFragment2_ViewBinding implements Unbinder {
  private MallFragment2 target;

  @UiThread
  public MallFragment2_ViewBinding(MallFragment2 target, View source) {
    this.target = target;

    // onViewCreated hosts the web view in the view passed to it, not in this field.
    target.mFragmentRootLayout = Utils.findRequiredViewAsType(source, R.id.fragment_root_layout, "field 'mFragmentRootLayout'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mBackImg = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MallFragment2 target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentRootLayout = null;
    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mBackImg = null;
  }
}
