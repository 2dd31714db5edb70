/*
 * Connects DeviceUsersActivity's annotated fields and click methods to views in its layout, and
 * undoes that in unbind. The constructor looks up each view by id and assigns it into the
 * activity, failing if a required view is missing or of the wrong type, and attaches debouncing
 * listeners that forward clicks to onFailClick and onBackClick. The two clicked views are kept so
 * unbind can detach their listeners; unbind then clears every bound field, and a second call
 * throws.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceUsersActivity_ViewBinding implements Unbinder {
  private DeviceUsersActivity target;

  private View view2131296542;

  private View view2131296307;

  @UiThread
  public DeviceUsersActivity_ViewBinding(final DeviceUsersActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mNormalLayout = Utils.findRequiredViewAsType(source, R.id.normal_layout, "field 'mNormalLayout'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mNonHostLayout = Utils.findRequiredViewAsType(source, R.id.non_host_layout, "field 'mNonHostLayout'", RelativeLayout.class);
    // loading_fail is both a field and a click target, so it is found once and then cast instead
    // of being looked up twice.
    view = Utils.findRequiredView(source, R.id.loading_fail, "field 'mLoadingFail' and method 'onFailClick'");
    target.mLoadingFail = Utils.castView(view, R.id.loading_fail, "field 'mLoadingFail'", LinearLayout.class);
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFailClick();
      }
    });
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
    DeviceUsersActivity target = this.target;
    // target is cleared right after this check, so any repeated unbind fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mNormalLayout = null;
    target.mRecyclerView = null;
    target.mNonHostLayout = null;
    target.mLoadingFail = null;

    view2131296542.setOnClickListener(null);
    view2131296542 = null;
    view2131296307.setOnClickListener(null);
    view2131296307 = null;
  }
}
