/*
 * Binds the title, device image, name, QR image, time and the three load-state views of
 * DeviceShareActivity. It wires the failure view to onFailClick and the back image to onBackClick.
 * Every view is required, so a layout missing one fails when the binding is constructed. The two
 * clickable views are stored so unbind can detach their listeners after nulling the target's
 * fields. A second unbind throws.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceShareActivity_ViewBinding implements Unbinder {
  private DeviceShareActivity target;

  private View viewLoadingFail;

  private View viewBackImg;

  @UiThread
  public DeviceShareActivity_ViewBinding(final DeviceShareActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mDeviceModelImg = Utils.findRequiredViewAsType(source, R.id.device_model_img, "field 'mDeviceModelImg'", ImageView.class);
    target.mDeviceNameTxt = Utils.findRequiredViewAsType(source, R.id.device_name_txt, "field 'mDeviceNameTxt'", TextView.class);
    target.mCodeImg = Utils.findRequiredViewAsType(source, R.id.code_img, "field 'mCodeImg'", ImageView.class);
    target.mTimeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'mTimeTxt'", TextView.class);
    // This view is both the mLoadFailLayout field and the retry target, so it is bound as a field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.loading_fail, "field 'mLoadFailLayout' and method 'onFailClick'");
    target.mLoadFailLayout = view;
    viewLoadingFail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFailClick();
      }
    });
    // These two views take no listener, so no reference to them is kept here.
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_progress, "field 'mLoadingLayout'");
    target.mExceptionLayout = Utils.findRequiredView(source, R.id.exception_layout, "field 'mExceptionLayout'");
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
    viewBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceShareActivity target = this.target;
    // The target is nulled first, so a repeated unbind throws before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mDeviceModelImg = null;
    target.mDeviceNameTxt = null;
    target.mCodeImg = null;
    target.mTimeTxt = null;
    target.mLoadFailLayout = null;
    target.mLoadingLayout = null;
    target.mExceptionLayout = null;

    viewLoadingFail.setOnClickListener(null);
    viewLoadingFail = null;
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
