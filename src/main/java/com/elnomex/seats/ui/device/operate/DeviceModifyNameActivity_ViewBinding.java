/*
 * Binds the title, the name edit box and the confirm button of DeviceModifyNameActivity. The
 * confirm button is wired to onConfirmClick and the back image to onBackClick. Every view is
 * required, so a missing id fails at construction. unbind clears the fields and listeners once.
 */
package com.elnomex.seats.ui.device.operate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class DeviceModifyNameActivity_ViewBinding implements Unbinder {
  private DeviceModifyNameActivity target;

  private View viewBtnFunText;

  private View viewBackImg;

  @UiThread
  public DeviceModifyNameActivity_ViewBinding(final DeviceModifyNameActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'mNameEdit'", ClearEditText.class);
    // The same view is both a field and a click target; castView checks that it really is a Button
    // before it is assigned.
    view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mConfirmTxt' and method 'onConfirmClick'");
    target.mConfirmTxt = Utils.castView(view, R.id.btn_fun_text, "field 'mConfirmTxt'", Button.class);
    // Kept only so unbind can detach the confirm listener.
    viewBtnFunText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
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
    DeviceModifyNameActivity target = this.target;
    // The target is nulled before anything else, so a repeated unbind throws rather than touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mNameEdit = null;
    target.mConfirmTxt = null;

    viewBtnFunText.setOnClickListener(null);
    viewBtnFunText = null;
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
