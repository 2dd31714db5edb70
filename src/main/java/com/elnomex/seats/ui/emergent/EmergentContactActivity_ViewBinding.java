/*
 * Connects EmergentContactActivity's view fields to the views under the source view, and attaches
 * click listeners that call finish, retry, enable toggle, add and back. Each view that gets a
 * listener is also kept in its own field so unbind can remove that listener. unbind clears all
 * thirteen activity fields and the five listeners, and a second call throws.
 */
package com.elnomex.seats.ui.emergent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class EmergentContactActivity_ViewBinding implements Unbinder {
  private EmergentContactActivity target;

  private View finishView;

  private View errorView;

  private View enableView;

  private View addView;

  private View backView;

  @UiThread
  public EmergentContactActivity_ViewBinding(final EmergentContactActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mFinishBt' and method 'onFinishClick'");
    target.mFinishBt = Utils.castView(view, R.id.btn_fun_text, "field 'mFinishBt'", Button.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishClick();
      }
    });
    target.mInputPhoneLayout = Utils.findRequiredView(source, R.id.input_phone_layout, "field 'mInputPhoneLayout'");
    target.mContactListLayout = Utils.findRequiredView(source, R.id.contact_list_layout, "field 'mContactListLayout'");
    // The error layout is both a plain View field and a click target. Tapping it runs
    // reloadContacts.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'reloadContacts'");
    target.mErrorLayout = view;
    errorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reloadContacts();
      }
    });
    target.mNameLayout = Utils.findRequiredView(source, R.id.name_layout, "field 'mNameLayout'");
    target.mEnableLayout = Utils.findRequiredView(source, R.id.enable_layout, "field 'mEnableLayout'");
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
    // castView and findRequiredViewAsType check the view's type, so a layout change to a different
    // widget class fails here at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_add, "field 'mAddBt' and method 'onAddClick'");
    target.mAddBt = Utils.castView(view, R.id.bt_add, "field 'mAddBt'", TextView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick();
      }
    });
    // back_img is used only for its listener; the activity has no field for it.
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
    EmergentContactActivity target = this.target;
    // Reading the target into a local and clearing this.target first makes a repeated call fail
    // right away.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mFinishBt = null;
    target.mInputPhoneLayout = null;
    target.mContactListLayout = null;
    target.mErrorLayout = null;
    target.mNameLayout = null;
    target.mEnableLayout = null;
    target.mPhoneEdit = null;
    target.mNameEdit = null;
    target.mEnableImg = null;
    target.mRecyclerView = null;
    target.mAddBt = null;

    // Detaching the listeners drops their references to the activity once it is unbound.
    finishView.setOnClickListener(null);
    finishView = null;
    errorView.setOnClickListener(null);
    errorView = null;
    enableView.setOnClickListener(null);
    enableView = null;
    addView.setOnClickListener(null);
    addView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
