/*
 * Connects BindPhoneActivity's view fields and click methods to views looked up in a source view,
 * and undoes this in unbind. The constructor finds each required id, casts it to the field's type,
 * and sets click listeners that call the activity's handlers. The four clicked views are kept so
 * unbind can detach their listeners. A second unbind call throws IllegalStateException.
 */
package com.elnomex.seats.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private BindPhoneActivity target;

  private View bindBtView;

  private View pwdShowView;

  private View backView;

  private View registerView;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is absent or has the
    // wrong type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEdit'", ClearEditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mPasswordEdit'", ClearEditText.class);
    View view;
    // One lookup serves both the mBindBt field and the onBindClick listener.
    view = Utils.findRequiredView(source, R.id.bt_bind, "field 'mBindBt' and method 'onBindClick'");
    target.mBindBt = Utils.castView(view, R.id.bt_bind, "field 'mBindBt'", TextView.class);
    bindBtView = view;
    // A debouncing listener ignores a repeat tap that arrives before the first one is handled, so
    // a quick double tap on bind does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pwd_show, "field 'mPwdShowImg' and method 'setPwdShow'");
    target.mPwdShowImg = Utils.castView(view, R.id.img_pwd_show, "field 'mPwdShowImg'", ImageView.class);
    pwdShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPwdShow();
      }
    });
    // back_img and tv_register_imm have no activity field, so the only reference to them is held
    // here for unbind.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_imm, "method 'onRegisterImmClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterImmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a repeated call hits the
    // null check and throws.
    BindPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mPhoneEdit = null;
    target.mPasswordEdit = null;
    target.mBindBt = null;
    target.mPwdShowImg = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous click callbacks.
    bindBtView.setOnClickListener(null);
    bindBtView = null;
    pwdShowView.setOnClickListener(null);
    pwdShowView = null;
    backView.setOnClickListener(null);
    backView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
