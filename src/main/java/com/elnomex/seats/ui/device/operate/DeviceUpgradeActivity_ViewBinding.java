/*
 * Connects the annotated view fields and the two click handlers of DeviceUpgradeActivity to views
 * under source, and undoes this in unbind. Each field is looked up by id and cast to its type; the
 * text argument names the field or method for the error message if the view is missing. Clicks on
 * the back arrow and the upgrade area go through DebouncingOnClickListener, which drops rapid
 * repeat taps.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceUpgradeActivity_ViewBinding implements Unbinder {
  private DeviceUpgradeActivity target;

  /**
   * Both click views are kept so that unbind can detach their listeners.
   */
  private View backImgView;

  private View upgradeLayoutView;

  @UiThread
  public DeviceUpgradeActivity_ViewBinding(final DeviceUpgradeActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mIconImg = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImg'", ImageView.class);
    target.mNameTxt = Utils.findRequiredViewAsType(source, R.id.name_txt, "field 'mNameTxt'", TextView.class);
    target.mVersionTxt = Utils.findRequiredViewAsType(source, R.id.version_txt, "field 'mVersionTxt'", TextView.class);
    target.mTimeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'mTimeTxt'", TextView.class);
    target.mContentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field 'mContentTxt'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_layout, "method 'onUpgradeClick'");
    upgradeLayoutView = view;
    // Debouncing keeps a double tap from running onUpgradeClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceUpgradeActivity target = this.target;
    // unbind works only once; a second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mIconImg = null;
    target.mNameTxt = null;
    target.mVersionTxt = null;
    target.mTimeTxt = null;
    target.mContentTxt = null;
    target.mProgressBar = null;

    // Removing the listeners stops the views from holding references to the activity after
    // unbinding.
    backImgView.setOnClickListener(null);
    backImgView = null;
    upgradeLayoutView.setOnClickListener(null);
    upgradeLayoutView = null;
  }
}
