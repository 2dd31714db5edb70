/*
 * Connects MessageListActivity's view fields and click methods to the inflated layout, using
 * Butter Knife. The constructor looks up each required view by id, casting where the field has a
 * specific type. It wraps five clickable views in debouncing listeners that call editMessage,
 * selOrDeSelAll, deleteMsg, cancelSel and onBack. It keeps its own references to those clickable
 * views, so that unbind can detach their listeners after nulling the activity's fields.
 */
package com.elnomex.seats.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.InfiniteScrollListView;

public class MessageListActivity_ViewBinding implements Unbinder {
  private MessageListActivity target;

  private View viewEdit;

  private View viewSelAll;

  private View viewMsgDelete;

  private View viewCancel;

  private View viewBack;

  @UiThread
  public MessageListActivity_ViewBinding(final MessageListActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mBackTitleBarlayout = Utils.findRequiredView(source, R.id.title_bar_back_layout, "field 'mBackTitleBarlayout'");
    // btn_edit is both the mEditBtn field and the editMessage click target, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mEditBtn' and method 'editMessage'");
    target.mEditBtn = view;
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editMessage();
      }
    });
    target.mSelTitleBarlayout = Utils.findRequiredView(source, R.id.title_bar_sel_layout, "field 'mSelTitleBarlayout'");
    view = Utils.findRequiredView(source, R.id.tv_sel_all, "field 'mTitleSelAll' and method 'selOrDeSelAll'");
    target.mTitleSelAll = Utils.castView(view, R.id.tv_sel_all, "field 'mTitleSelAll'", TextView.class);
    viewSelAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selOrDeSelAll();
      }
    });
    target.mMsgListView = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'mMsgListView'", InfiniteScrollListView.class);
    target.mNoMsgTv = Utils.findRequiredViewAsType(source, R.id.no_msg_txt, "field 'mNoMsgTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_msg_delete, "field 'mMsgDelTv' and method 'deleteMsg'");
    target.mMsgDelTv = Utils.castView(view, R.id.btn_msg_delete, "field 'mMsgDelTv'", Button.class);
    viewMsgDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteMsg();
      }
    });
    // tv_cancel and back_img have no field in the activity, only a click method, so this binding
    // is their only holder.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancelSel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelSel();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBack = view;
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
    // unbind works only once: target is cleared first, and a second call throws. Setting the
    // listeners to null stops the views from holding a reference back to the activity.
    MessageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mBackTitleBarlayout = null;
    target.mEditBtn = null;
    target.mSelTitleBarlayout = null;
    target.mTitleSelAll = null;
    target.mMsgListView = null;
    target.mNoMsgTv = null;
    target.mMsgDelTv = null;

    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewSelAll.setOnClickListener(null);
    viewSelAll = null;
    viewMsgDelete.setOnClickListener(null);
    viewMsgDelete = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
