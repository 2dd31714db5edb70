/*
 * Fills seven view fields of MyAccountActivity from the layout and attaches ten debouncing click
 * listeners, one per row or button, each calling a no-argument method on the activity. Each
 * clicked view is also kept in a field of its own, so unbind can detach its listener.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

/**
 * Binds MyAccountActivity's views and click handlers to the layout. unbind() reverses this and may
 * run only once.
 */
public class MyAccountActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind; null marks the bindings as cleared.
   */
  private MyAccountActivity target;

  /**
   * This and the view fields below exist only so unbind can remove the click listeners.
   */
  private View viewItemAvatar;

  private View viewItemNickname;

  private View viewItemSurname;

  private View viewItemRegion;

  private View viewItemPhone;

  private View viewBtnModifyPwd;

  private View viewItemThird;

  private View viewBtnLogout;

  private View viewBtnCancelAccount;

  private View viewIvBackBack;

  /**
   * Must run on the main thread because it touches views.
   */
  @UiThread
  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if the id is missing or the view has another type.
    target.mAvatarImg = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'mAvatarImg'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mNickTv = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'mNickTv'", TextView.class);
    target.mSurnameTv = Utils.findRequiredViewAsType(source, R.id.tv_surname, "field 'mSurnameTv'", TextView.class);
    target.mRegionTv = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'mRegionTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'mPhoneTv'", TextView.class);
    // The title bar is used as a plain View, so no cast is needed.
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    view = Utils.findRequiredView(source, R.id.item_avatar, "method 'updateAvatar'");
    viewItemAvatar = view;
    // DebouncingOnClickListener ignores a click that follows another before the main thread resets
    // it, across all these listeners, so a double tap does not trigger two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_nickname, "method 'modifyNick'");
    viewItemNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyNick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_surname, "method 'modifySurname'");
    viewItemSurname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifySurname();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_region, "method 'modifyRegion'");
    viewItemRegion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyRegion();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_phone, "method 'modifyPhone'");
    viewItemPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_modify_pwd, "method 'modifyPwd'");
    viewBtnModifyPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_third, "method 'thirdBind'");
    viewItemThird = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.thirdBind();
      }
    });
    // Logout and account cancelling are reached only through these two buttons; the clicked View
    // is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    viewBtnLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_account, "method 'cancelAccount'");
    viewBtnCancelAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelAccount();
      }
    });
    // The back arrow has no field in the activity; its view is held only here.
    view = Utils.findRequiredView(source, R.id.iv_back_back, "method 'onBack'");
    viewIvBackBack = view;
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
    MyAccountActivity target = this.target;
    // Guards against a second unbind, which would otherwise fail on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so code that runs after unbind must not
    // touch them.
    target.mAvatarImg = null;
    target.mTitleTv = null;
    target.mNickTv = null;
    target.mSurnameTv = null;
    target.mRegionTv = null;
    target.mPhoneTv = null;
    target.mTitleBar = null;

    // Listeners are removed as well, so a click on a view that is still attached no longer reaches
    // the activity.
    viewItemAvatar.setOnClickListener(null);
    viewItemAvatar = null;
    viewItemNickname.setOnClickListener(null);
    viewItemNickname = null;
    viewItemSurname.setOnClickListener(null);
    viewItemSurname = null;
    viewItemRegion.setOnClickListener(null);
    viewItemRegion = null;
    viewItemPhone.setOnClickListener(null);
    viewItemPhone = null;
    viewBtnModifyPwd.setOnClickListener(null);
    viewBtnModifyPwd = null;
    viewItemThird.setOnClickListener(null);
    viewItemThird = null;
    viewBtnLogout.setOnClickListener(null);
    viewBtnLogout = null;
    viewBtnCancelAccount.setOnClickListener(null);
    viewBtnCancelAccount = null;
    viewIvBackBack.setOnClickListener(null);
    viewIvBackBack = null;
  }
}
