/*
 * Binds the views of a device detail screen onto a DeviceActivity and routes two taps to it: the
 * fail layout calls reLoadDetail and the back image calls onBackClick. The constructor looks up
 * every view as required, so a layout without one of these ids fails at bind time rather than
 * later. The two clickable views are kept in fields so that unbind can detach their listeners
 * after clearing the target's view fields.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceActivity_ViewBinding implements Unbinder {
  private DeviceActivity target;

  /**
   * Held only so unbind can remove the click listener set on it; the target gets no field for this
   * view.
   */
  private View viewFailLayout;

  private View viewBackImg;

  @UiThread
  public DeviceActivity_ViewBinding(final DeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mLoadRootLayout = Utils.findRequiredView(source, R.id.load_root_layout, "field 'mLoadRootLayout'");
    target.mFailRootLayout = Utils.findRequiredView(source, R.id.fail_root_layout, "field 'mFailRootLayout'");
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'mLoadingLayout'");
    target.mDetailWebView = Utils.findRequiredViewAsType(source, R.id.web_device, "field 'mDetailWebView'", WebView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    // The description string names the bound method, so an error about a missing view points at
    // reLoadDetail.
    view = Utils.findRequiredView(source, R.id.fail_layout, "method 'reLoadDetail'");
    viewFailLayout = view;
    // DebouncingOnClickListener drops taps that arrive right after another one, so a double tap
    // does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reLoadDetail();
      }
    });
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
    DeviceActivity target = this.target;
    // The target is read and then nulled first, so a second unbind throws here instead of touching
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mLoadRootLayout = null;
    target.mFailRootLayout = null;
    target.mLoadingLayout = null;
    target.mDetailWebView = null;
    target.mTitleTv = null;

    viewFailLayout.setOnClickListener(null);
    viewFailLayout = null;
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
