/*
 * Connects DeviceAboutActivity to its layout. The constructor looks up every annotated view by id,
 * stores it in the activity's fields, and wires upgrade_layout, back_img and reset_btn to
 * onUpgradeClick, onBackClick and onResetClick. It keeps the three clickable views in its own
 * fields so unbind can later remove their listeners. unbind clears every field and every listener,
 * and throws if called a second time.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceAboutActivity_ViewBinding implements Unbinder {
  private DeviceAboutActivity target;

  /**
   * Kept only so that unbind can remove the click listener it set on this view; the same holds for
   * backView and resetView.
   */
  private View upgradeView;

  private View backView;

  private View resetView;

  @UiThread
  public DeviceAboutActivity_ViewBinding(final DeviceAboutActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mIconImg = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImg'", ImageView.class);
    target.mNameTxt = Utils.findRequiredViewAsType(source, R.id.name_txt, "field 'mNameTxt'", TextView.class);
    target.mDeviceModelTxt = Utils.findRequiredViewAsType(source, R.id.device_model_txt, "field 'mDeviceModelTxt'", TextView.class);
    target.mDeviceIdTxt = Utils.findRequiredViewAsType(source, R.id.device_id_txt, "field 'mDeviceIdTxt'", TextView.class);
    target.mMacTxt = Utils.findRequiredViewAsType(source, R.id.mac_txt, "field 'mMacTxt'", TextView.class);
    // upgrade_layout is used twice: it is stored in mUpgradeLayout, which processLogic may hide,
    // and it is also the click target for onUpgradeClick.
    view = Utils.findRequiredView(source, R.id.upgrade_layout, "field 'mUpgradeLayout' and method 'onUpgradeClick'");
    target.mUpgradeLayout = Utils.castView(view, R.id.upgrade_layout, "field 'mUpgradeLayout'", LinearLayout.class);
    upgradeView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a fast double tap does not start the upgrade or reset flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeClick();
      }
    });
    target.mVersionTxt = Utils.findRequiredViewAsType(source, R.id.version_txt, "field 'mVersionTxt'", TextView.class);
    target.mVersionImg = Utils.findRequiredViewAsType(source, R.id.version_img, "field 'mVersionImg'", ImageView.class);
    target.mResetLayout = Utils.findRequiredViewAsType(source, R.id.reset_layout, "field 'mResetLayout'", LinearLayout.class);
    // back_img has no field in the activity; it is looked up only to attach onBackClick.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_btn, "method 'onResetClick'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceAboutActivity target = this.target;
    // target is cleared on the first call, which is how a second call is detected and rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mIconImg = null;
    target.mNameTxt = null;
    target.mDeviceModelTxt = null;
    target.mDeviceIdTxt = null;
    target.mMacTxt = null;
    target.mUpgradeLayout = null;
    target.mVersionTxt = null;
    target.mVersionImg = null;
    target.mResetLayout = null;

    // The anonymous listeners capture target, so clearing them stops these views from holding the
    // activity after unbind.
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    backView.setOnClickListener(null);
    backView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
