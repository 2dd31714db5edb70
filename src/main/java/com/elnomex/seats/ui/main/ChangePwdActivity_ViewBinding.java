/*
 * Binds the change-password screen's views into a ChangePwdActivity's fields and wires the finish
 * and back views to its changePassword and onBack methods. The constructor looks up each view by
 * id under the given source view, and unbind undoes that work. The two View fields keep the
 * clickable views so that unbind can remove their listeners later. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class ChangePwdActivity_ViewBinding implements Unbinder {
  private ChangePwdActivity target;

  private View viewPwdFinishBtn;

  private View viewBackImg;

  @UiThread
  public ChangePwdActivity_ViewBinding(final ChangePwdActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mOldPwdEdit = Utils.findRequiredViewAsType(source, R.id.old_pwd_edit, "field 'mOldPwdEdit'", ClearEditText.class);
    target.mNewPwdEdit = Utils.findRequiredViewAsType(source, R.id.new_pwd_edit, "field 'mNewPwdEdit'", ClearEditText.class);
    target.mReNewPwdEdit = Utils.findRequiredViewAsType(source, R.id.re_new_pwd_edit, "field 'mReNewPwdEdit'", ClearEditText.class);
    // One lookup feeds both the mFinishBt field and the click handler, and castView then checks
    // that the found view really is a TextView.
    view = Utils.findRequiredView(source, R.id.pwd_finish_btn, "field 'mFinishBt' and method 'changePassword'");
    target.mFinishBt = Utils.castView(view, R.id.pwd_finish_btn, "field 'mFinishBt'", TextView.class);
    viewPwdFinishBtn = view;
    // The debouncing listener ignores taps that arrive before the current click has been handled,
    // so a quick double tap calls changePassword only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBackImg = view;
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
    ChangePwdActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mOldPwdEdit = null;
    target.mNewPwdEdit = null;
    target.mReNewPwdEdit = null;
    target.mFinishBt = null;

    // The listeners are detached so that the views stop holding the anonymous listeners, and
    // through them the activity.
    viewPwdFinishBtn.setOnClickListener(null);
    viewPwdFinishBtn = null;
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
