/*
 * Connects MessageDetailActivity's annotated fields and its back click handler to views of a
 * layout, then releases them. The constructor looks up each view by id and fails with the quoted
 * field or method name when one is missing or of the wrong type; unbind undoes this once.
 */
package com.elnomex.seats.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.tencent.smtt.sdk.WebView;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private MessageDetailActivity target;

  /**
   * Kept so unbind can detach the click listener from the back image.
   */
  private View backView;

  @UiThread
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleLayout = Utils.findRequiredView(source, R.id.msg_title_layout, "field 'mTitleLayout'");
    target.mMsgTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_msg_title, "field 'mMsgTitleTv'", TextView.class);
    target.mMsgTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_msg_time, "field 'mMsgTimeTv'", TextView.class);
    target.mMsgContentScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView_msg_content, "field 'mMsgContentScrollView'", ScrollView.class);
    target.mMsgContentTv = Utils.findRequiredViewAsType(source, R.id.tv_msg_content, "field 'mMsgContentTv'", TextView.class);
    target.mMsgContentWeb = Utils.findRequiredViewAsType(source, R.id.web_msg_content, "field 'mMsgContentWeb'", WebView.class);
    View view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
    // The debouncing listener filters out clicks in quick succession, so a fast double tap calls
    // onBack once.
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
    MessageDetailActivity target = this.target;
    // A second call throws here; after the check every bound field is nulled so the activity no
    // longer holds its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mTitleLayout = null;
    target.mMsgTitleTv = null;
    target.mMsgTimeTv = null;
    target.mMsgContentScrollView = null;
    target.mMsgContentTv = null;
    target.mMsgContentWeb = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
