/*
 * Connects ThirdAuthInfoActivity's annotated fields and click methods to the views under a given
 * root, and undoes that on unbind. The constructor looks up each view by id; ButterKnife throws,
 * naming the quoted field or method, if one is missing. It keeps the clickable views and gives
 * them debouncing listeners that call the activity's handlers. unbind clears the activity's fields
 * and these listeners, and may run only once.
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

public class ThirdAuthInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. A null value marks the bindings as already
   * cleared.
   */
  private ThirdAuthInfoActivity target;

  /**
   * These four views are kept only so unbind can remove their click listeners.
   */
  private View errorLayoutView;

  private View weixinInfoLayoutView;

  private View qqInfoLayoutView;

  private View backImgView;

  @UiThread
  public ThirdAuthInfoActivity_ViewBinding(final ThirdAuthInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mWeiXinNickTv = Utils.findRequiredViewAsType(source, R.id.tv_weixin_nick, "field 'mWeiXinNickTv'", TextView.class);
    target.mQQNickTv = Utils.findRequiredViewAsType(source, R.id.tv_qq_third_nick, "field 'mQQNickTv'", TextView.class);
    target.mWeiXinBindStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_weixin_bind_status, "field 'mWeiXinBindStatusTv'", TextView.class);
    target.mQQBindStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_qq_bind_status, "field 'mQQBindStatusTv'", TextView.class);
    target.mAuthInfoLayout = Utils.findRequiredView(source, R.id.auth_info_layout, "field 'mAuthInfoLayout'");
    // error_layout is both a bound field and a click target, so one lookup serves both, and the
    // description names each use.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'reGetAuthInfo'");
    target.mErrorLayout = view;
    errorLayoutView = view;
    // DebouncingOnClickListener ignores a click that follows too closely after another, so a fast
    // double tap calls reGetAuthInfo only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reGetAuthInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_info_layout, "method 'onWeiXinInfoClick'");
    weixinInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeiXinInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_info_layout, "method 'onQQInfoClick'");
    qqInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQQInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backImgView = view;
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
    ThirdAuthInfoActivity target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mWeiXinNickTv = null;
    target.mQQNickTv = null;
    target.mWeiXinBindStatusTv = null;
    target.mQQBindStatusTv = null;
    target.mAuthInfoLayout = null;
    target.mErrorLayout = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity.
    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
    weixinInfoLayoutView.setOnClickListener(null);
    weixinInfoLayoutView = null;
    qqInfoLayoutView.setOnClickListener(null);
    qqInfoLayoutView = null;
    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
