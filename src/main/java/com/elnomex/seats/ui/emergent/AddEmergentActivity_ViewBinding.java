/*
 * Connects AddEmergentActivity's view fields to the views found under the source view, and
 * attaches click listeners that call the activity's handler methods. Any view that has a handler
 * is also kept in its own field, so unbind can detach its listener. unbind clears the activity's
 * fields and these listeners, and it may run only once per binding.
 */
package com.elnomex.seats.ui.emergent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class AddEmergentActivity_ViewBinding implements Unbinder {
  private AddEmergentActivity target;

  private View finishView;

  private View enableView;

  private View deleteView;

  private View backView;

  @UiThread
  public AddEmergentActivity_ViewBinding(final AddEmergentActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // A single lookup supplies both the mFinishBt field and the onFinishClick listener. castView
    // then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mFinishBt' and method 'onFinishClick'");
    target.mFinishBt = Utils.castView(view, R.id.btn_fun_text, "field 'mFinishBt'", Button.class);
    finishView = view;
    // DebouncingOnClickListener calls doClick, which forwards to the activity's @OnClick method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishClick();
      }
    });
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEdit'", ClearEditText.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mNameEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.img_enable, "field 'mEnableImg' and method 'onEnableClick'");
    target.mEnableImg = Utils.castView(view, R.id.img_enable, "field 'mEnableImg'", ImageView.class);
    enableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnableClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_delete, "field 'mDeleteBt' and method 'onDeleteClick'");
    target.mDeleteBt = Utils.castView(view, R.id.bt_delete, "field 'mDeleteBt'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    // back_img has no field in the activity; it is looked up only so it can get the onBack
    // listener, and kept in backView.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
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
    AddEmergentActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a failure partway through still marks these bindings as
    // cleared.
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mFinishBt = null;
    target.mPhoneEdit = null;
    target.mNameEdit = null;
    target.mEnableImg = null;
    target.mDeleteBt = null;

    // The listeners are removed because each one holds a reference to the activity through target.
    finishView.setOnClickListener(null);
    finishView = null;
    enableView.setOnClickListener(null);
    enableView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
