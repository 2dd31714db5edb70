/*
 * Binds the login screen's views into a LoginActivity and routes their taps back to it. The
 * constructor finds each view by resource id in source and stores it in the matching activity
 * field. Views that need a handler get a DebouncingOnClickListener that calls one activity method.
 * Those views are also kept in this object's own fields so that unbind can detach the listeners
 * later. The constructor runs once per activity, and unbind may run at most once after it; a
 * second call throws.
 */
package com.elnomex.seats.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;
import com.elnomex.seats.widget.LinearLayoutView;

/**
 * Holds the bound activity and the eleven views that carry click listeners; target also serves as
 * the bound-or-cleared flag that unbind checks.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which reads it to detect a repeated call.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can remove the listener set on this view; each view field below has the
   * same purpose for its own view.
   */
  private View viewBackImg;

  private View viewGetValCode;

  private View viewLogin;

  private View viewRegister;

  private View viewNormalLogin;

  private View viewQuickLogin;

  private View viewQqOauth;

  private View viewWeiXinOauth;

  private View viewForgotPwd;

  private View viewRemPwd;

  private View viewHasReadProtocol;

  /**
   * Every lookup is required. A missing id or a view of the wrong type fails with an exception
   * whose text includes the quoted field or method description, so the layout and the activity's
   * field types must stay in step.
   */
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so the view is found once and
    // then cast rather than looked up twice.
    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", LinearLayoutView.class);
    view = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg' and method 'onBackClick'");
    target.mBackImg = Utils.castView(view, R.id.back_img, "field 'mBackImg'", ImageButton.class);
    viewBackImg = view;
    // A debounced click is ignored if another debounced click was just handled and the main thread
    // has not yet moved on, so a rapid double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    // Stored as a plain View with no cast, so any view class may sit at title_bar in the layout.
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mLogoImg = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mLogoImg'", ImageView.class);
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEdit'", ClearEditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mPasswordEdit'", ClearEditText.class);
    target.mValCodeEdit = Utils.findRequiredViewAsType(source, R.id.edit_valcode, "field 'mValCodeEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_valcode, "field 'mValCodeTv' and method 'onSendValCodeClick'");
    target.mValCodeTv = Utils.castView(view, R.id.tv_get_valcode, "field 'mValCodeTv'", TextView.class);
    viewGetValCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendValCodeClick();
      }
    });
    target.mRemPwdImg = Utils.findRequiredViewAsType(source, R.id.img_rem_pwd, "field 'mRemPwdImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'mLoginBt' and method 'onLoginBtClick'");
    // Typed as TextView, so bt_login may be a TextView or any subclass of it, such as Button.
    target.mLoginBt = Utils.castView(view, R.id.bt_login, "field 'mLoginBt'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginBtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mRegister' and method 'register'");
    target.mRegister = Utils.castView(view, R.id.btn_fun_text, "field 'mRegister'", Button.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nor_login, "field 'mNormalLoginTv' and method 'onNormalLogin'");
    target.mNormalLoginTv = Utils.castView(view, R.id.tv_nor_login, "field 'mNormalLoginTv'", TextView.class);
    viewNormalLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNormalLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_quick_login, "field 'mQuickLoginTv' and method 'onQuickLogin'");
    target.mQuickLoginTv = Utils.castView(view, R.id.tv_quick_login, "field 'mQuickLoginTv'", TextView.class);
    viewQuickLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuickLogin();
      }
    });
    // These three layouts are bound as fields only, with no listener, so unbind only needs to null
    // them.
    target.mPasswordLayout = Utils.findRequiredView(source, R.id.password_layout, "field 'mPasswordLayout'");
    target.mValCodeLayout = Utils.findRequiredView(source, R.id.valcode_layout, "field 'mValCodeLayout'");
    target.mForgotRemPwdLayout = Utils.findRequiredView(source, R.id.forgot_rem_layout, "field 'mForgotRemPwdLayout'");
    target.mHasReadProtocolImg = Utils.findRequiredViewAsType(source, R.id.img_has_read_protocol, "field 'mHasReadProtocolImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_qq_oauth, "field 'mQQLoginImg' and method 'qqLogin'");
    target.mQQLoginImg = Utils.castView(view, R.id.img_qq_oauth, "field 'mQQLoginImg'", ImageView.class);
    viewQqOauth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.qqLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_weixin_oauth, "field 'mWeiXinLoginImg' and method 'weiXinLogin'");
    target.mWeiXinLoginImg = Utils.castView(view, R.id.img_weixin_oauth, "field 'mWeiXinLoginImg'", ImageView.class);
    viewWeiXinOauth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.weiXinLogin();
      }
    });
    target.mUserProtocolTv = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'mUserProtocolTv'", TextView.class);
    // This view and the next two have a handler but no activity field, so only this object holds a
    // reference to them.
    view = Utils.findRequiredView(source, R.id.tv_forgot_pwd, "method 'onForgotPwdClick'");
    viewForgotPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotPwdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rem_pwd_layout, "method 'onRememberPwdClick'");
    viewRemPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRememberPwdClick();
      }
    });
    // The listener sits on has_read_protocol_layout, not on mHasReadProtocolImg, which is bound
    // with no listener of its own.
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
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field that the constructor set, so the activity keeps no references into
    // its old view tree.
    target.mRootLayout = null;
    target.mBackImg = null;
    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mLogoImg = null;
    target.mPhoneEdit = null;
    target.mPasswordEdit = null;
    target.mValCodeEdit = null;
    target.mValCodeTv = null;
    target.mRemPwdImg = null;
    target.mLoginBt = null;
    target.mRegister = null;
    target.mNormalLoginTv = null;
    target.mQuickLoginTv = null;
    target.mPasswordLayout = null;
    target.mValCodeLayout = null;
    target.mForgotRemPwdLayout = null;
    target.mHasReadProtocolImg = null;
    target.mQQLoginImg = null;
    target.mWeiXinLoginImg = null;
    target.mUserProtocolTv = null;

    // Listeners are removed before their holders are dropped because each anonymous listener
    // captures target and would otherwise keep the activity reachable through the views.
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
    viewGetValCode.setOnClickListener(null);
    viewGetValCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewNormalLogin.setOnClickListener(null);
    viewNormalLogin = null;
    viewQuickLogin.setOnClickListener(null);
    viewQuickLogin = null;
    viewQqOauth.setOnClickListener(null);
    viewQqOauth = null;
    viewWeiXinOauth.setOnClickListener(null);
    viewWeiXinOauth = null;
    viewForgotPwd.setOnClickListener(null);
    viewForgotPwd = null;
    viewRemPwd.setOnClickListener(null);
    viewRemPwd = null;
    viewHasReadProtocol.setOnClickListener(null);
    viewHasReadProtocol = null;
  }
}
