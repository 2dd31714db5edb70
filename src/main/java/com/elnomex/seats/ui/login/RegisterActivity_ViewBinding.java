/*
 * Binds the register screen's views to RegisterActivity's fields and routes clicks to its
 * handlers, using Butter Knife. The constructor must run on the UI thread after the layout is
 * inflated. Each lookup fails at once if its id is missing from source. Five clickable views are
 * also stored here so that unbind() can detach their listeners. unbind() then clears every field
 * it set and may be called only once.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Each clickable view is kept here only so unbind() can remove its listener; the activity fields
   * cannot be used for that because some clicked views have no field.
   */
  private View viewGetValCode;

  private View viewRegister;

  private View viewPwdShow;

  private View viewBack;

  private View viewHasReadProtocol;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The description string only goes into the error message that Butter Knife throws when the id
    // is absent or the view has the wrong type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEdit'", ClearEditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mPasswordEdit'", ClearEditText.class);
    target.mValCodeEdit = Utils.findRequiredViewAsType(source, R.id.edit_valcode, "field 'mValCodeEdit'", ClearEditText.class);
    // This view both fills a field and takes a click handler, so it is first found as a plain View
    // and then cast to its field type.
    view = Utils.findRequiredView(source, R.id.tv_get_valcode, "field 'mValCodeTv' and method 'onSendValCodeClick'");
    target.mValCodeTv = Utils.castView(view, R.id.tv_get_valcode, "field 'mValCodeTv'", TextView.class);
    viewGetValCode = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap does not send two code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendValCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'mRegisterBt' and method 'onRegisterClick'");
    target.mRegisterBt = Utils.castView(view, R.id.bt_register, "field 'mRegisterBt'", TextView.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClick();
      }
    });
    // The protocol layout is bound as a plain View, unlike the image inside it, which is typed as
    // an ImageView.
    target.mRegisterProtocolLayout = Utils.findRequiredView(source, R.id.register_protocol_layout, "field 'mRegisterProtocolLayout'");
    target.mHasReadProtocolImg = Utils.findRequiredViewAsType(source, R.id.img_has_read_protocol, "field 'mHasReadProtocolImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_pwd_show, "field 'mPwdShowImg' and method 'setPwdShow'");
    target.mPwdShowImg = Utils.castView(view, R.id.img_pwd_show, "field 'mPwdShowImg'", ImageView.class);
    viewPwdShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPwdShow();
      }
    });
    target.mUserProtocolTv = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'mUserProtocolTv'", TextView.class);
    // The back image has no field in the activity and is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    // Clicks on the whole has-read-protocol layout go to onHasReadProtocolImgClick, not clicks on
    // the image bound above.
    view = Utils.findRequiredView(source, R.id.has_read_protocol_layout, "method 'onHasReadProtocolImgClick'");
    viewHasReadProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHasReadProtocolImgClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target is cleared before the fields are, so a second call always reaches this throw instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mPhoneEdit = null;
    target.mPasswordEdit = null;
    target.mValCodeEdit = null;
    target.mValCodeTv = null;
    target.mRegisterBt = null;
    target.mRegisterProtocolLayout = null;
    target.mHasReadProtocolImg = null;
    target.mPwdShowImg = null;
    target.mUserProtocolTv = null;

    // Listeners are removed so that the views no longer hold the anonymous listeners, which
    // reference the activity.
    viewGetValCode.setOnClickListener(null);
    viewGetValCode = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewPwdShow.setOnClickListener(null);
    viewPwdShow = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewHasReadProtocol.setOnClickListener(null);
    viewHasReadProtocol = null;
  }
}
