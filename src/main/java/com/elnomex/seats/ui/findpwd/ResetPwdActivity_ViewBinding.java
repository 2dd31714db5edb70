/*
 * Connects ResetPwdActivity to its layout. It looks up the title, title bar, both password fields
 * and the finish button in source, stores them in the activity, and attaches debouncing listeners
 * that call onFinishClick and onBack. unbind clears both the fields and the listeners.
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

public class ResetPwdActivity_ViewBinding implements Unbinder {
  private ResetPwdActivity target;

  private View backView;

  /**
   * Held only so that unbind can remove the listener from the finish button.
   */
  private View finishView;

  @UiThread
  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mNewPwdEdit = Utils.findRequiredViewAsType(source, R.id.edit_new_pwd, "field 'mNewPwdEdit'", ClearEditText.class);
    target.mConfirmPwdEdit = Utils.findRequiredViewAsType(source, R.id.edit_confirm_new_pwd, "field 'mConfirmPwdEdit'", ClearEditText.class);
    // The finish view is found once and used both as mFinishBt, cast to TextView, and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.bt_finish, "field 'mFinishBt' and method 'onFinishClick'");
    target.mFinishBt = Utils.castView(view, R.id.bt_finish, "field 'mFinishBt'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClick();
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
    ResetPwdActivity target = this.target;
    // Because target is cleared before anything else, a repeated unbind fails with
    // IllegalStateException rather than nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mNewPwdEdit = null;
    target.mConfirmPwdEdit = null;
    target.mFinishBt = null;

    // Removing the listeners keeps the views from calling into the activity after unbind.
    finishView.setOnClickListener(null);
    finishView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
