/*
 * Connects ChangePhoneActivity's annotated fields and click handlers to the views under a given
 * root view, and undoes this in unbind. The constructor looks up each required id and casts it to
 * the field's type. For clickable views it installs a debouncing listener that forwards to the
 * matching activity method, and keeps the view so unbind can remove the listener. unbind may run
 * once: it clears the target reference, nulls every bound field, then detaches and drops each
 * stored click view.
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

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null and uses that to reject a second call.
   */
  private ChangePhoneActivity target;

  /**
   * Views holding click listeners, kept only so unbind can detach them. The change-phone and back
   * views have no activity field, so these are their only references.
   */
  private View viewVerifyPwdFinish;

  private View viewInputPhoneChange;

  private View viewGetValCode;

  private View viewFinishChangePhone;

  private View viewChangePhone;

  private View viewBack;

  @UiThread
  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. It is found once, cast into the field where one exists,
    // stored, and given its listener.
    View view;
    // findRequiredView and findRequiredViewAsType fail with a message naming the field when the id
    // is missing from the layout or has the wrong type, so the layout and these fields must stay
    // in step.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mCurrentPhoneLayout = Utils.findRequiredView(source, R.id.current_phone_layout, "field 'mCurrentPhoneLayout'");
    target.mVerifyPwdLayout = Utils.findRequiredView(source, R.id.verify_pwd_layout, "field 'mVerifyPwdLayout'");
    target.mInputPhoneLayout = Utils.findRequiredView(source, R.id.input_phone_layout, "field 'mInputPhoneLayout'");
    target.mSendValCodeLayout = Utils.findRequiredView(source, R.id.send_valcode_layout, "field 'mSendValCodeLayout'");
    target.mCurrentPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_current_phone, "field 'mCurrentPhoneTv'", TextView.class);
    target.mVerifyPwdEdit = Utils.findRequiredViewAsType(source, R.id.edit_verify_pwd, "field 'mVerifyPwdEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verify_pwd_finish, "field 'mVerifyPwdFinishBt' and method 'onVerifyFinishClick'");
    target.mVerifyPwdFinishBt = Utils.castView(view, R.id.btn_verify_pwd_finish, "field 'mVerifyPwdFinishBt'", TextView.class);
    viewVerifyPwdFinish = view;
    // DebouncingOnClickListener ignores a click that comes before it resets from the previous one,
    // so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVerifyFinishClick();
      }
    });
    target.mInputPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_input_phone, "field 'mInputPhoneEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_input_phone_change, "field 'mInputPhoneChangeBt' and method 'onInputPhoneFinishClick'");
    target.mInputPhoneChangeBt = Utils.castView(view, R.id.btn_input_phone_change, "field 'mInputPhoneChangeBt'", TextView.class);
    viewInputPhoneChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInputPhoneFinishClick();
      }
    });
    target.mValCodePhoneShowTV = Utils.findRequiredViewAsType(source, R.id.tv_valcode_phone, "field 'mValCodePhoneShowTV'", TextView.class);
    target.mValCodeEdit = Utils.findRequiredViewAsType(source, R.id.edit_valcode, "field 'mValCodeEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_valcode, "field 'mGetValCodeTv' and method 'onSendValCodeClick'");
    target.mGetValCodeTv = Utils.castView(view, R.id.tv_get_valcode, "field 'mGetValCodeTv'", TextView.class);
    viewGetValCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendValCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_finish_change_phone, "field 'mChangePhoneFinishBt' and method 'onChangePhoneFinishClick'");
    target.mChangePhoneFinishBt = Utils.castView(view, R.id.bt_finish_change_phone, "field 'mChangePhoneFinishBt'", TextView.class);
    viewFinishChangePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangePhoneFinishClick();
      }
    });
    // Bound only for the click handler; no field receives this view.
    view = Utils.findRequiredView(source, R.id.bt_change_phone, "method 'onChangePhoneClick'");
    viewChangePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangePhoneClick();
      }
    });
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
    ChangePhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mCurrentPhoneLayout = null;
    target.mVerifyPwdLayout = null;
    target.mInputPhoneLayout = null;
    target.mSendValCodeLayout = null;
    target.mCurrentPhoneTv = null;
    target.mVerifyPwdEdit = null;
    target.mVerifyPwdFinishBt = null;
    target.mInputPhoneEdit = null;
    target.mInputPhoneChangeBt = null;
    target.mValCodePhoneShowTV = null;
    target.mValCodeEdit = null;
    target.mGetValCodeTv = null;
    target.mChangePhoneFinishBt = null;

    // Detaching the listeners stops later clicks from reaching an activity whose fields are now
    // null.
    viewVerifyPwdFinish.setOnClickListener(null);
    viewVerifyPwdFinish = null;
    viewInputPhoneChange.setOnClickListener(null);
    viewInputPhoneChange = null;
    viewGetValCode.setOnClickListener(null);
    viewGetValCode = null;
    viewFinishChangePhone.setOnClickListener(null);
    viewFinishChangePhone = null;
    viewChangePhone.setOnClickListener(null);
    viewChangePhone = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
