/*
 * Binds HostInstructionActivity's title views and its back-arrow click, and releases them in
 * unbind. Lookups fail if the layout lacks a view or it has the wrong type; the back arrow's
 * debouncing listener forwards to onBackClick.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class HostInstructionActivity_ViewBinding implements Unbinder {
  private HostInstructionActivity target;

  /**
   * Kept only so unbind can remove the listener set on the back arrow.
   */
  private View view2131296307;

  @UiThread
  public HostInstructionActivity_ViewBinding(final HostInstructionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
    view2131296307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HostInstructionActivity target = this.target;
    // Clearing target before the fields means a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;

    view2131296307.setOnClickListener(null);
    view2131296307 = null;
  }
}
