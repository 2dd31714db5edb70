/*
 * Wires FindPwdActivity to its layout. The constructor looks up each required view in source,
 * stores it in the activity's fields, and attaches debouncing click listeners that forward to
 * onNextStepClick and onBack. unbind reverses all of it.
 */
package com.elnomex.seats.ui.findpwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class FindPwdActivity_ViewBinding implements Unbinder {
  private FindPwdActivity target;

  /**
   * The clickable views are kept here only so that unbind can detach their listeners.
   */
  private View backView;

  private View nextStepView;

  @UiThread
  public FindPwdActivity_ViewBinding(final FindPwdActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEdit'", ClearEditText.class);
    // One lookup serves both the field and the click handler, and castView then checks that the
    // view is a TextView.
    view = Utils.findRequiredView(source, R.id.bt_next_step, "field 'mNextStepBt' and method 'onNextStepClick'");
    target.mNextStepBt = Utils.castView(view, R.id.bt_next_step, "field 'mNextStepBt'", TextView.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStepClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPwdActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mPhoneEdit = null;
    target.mNextStepBt = null;

    // The listeners are removed as well as the fields nulled, so the views stop calling into the
    // activity after unbind.
    nextStepView.setOnClickListener(null);
    nextStepView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
