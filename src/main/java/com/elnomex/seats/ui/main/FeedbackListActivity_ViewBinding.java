/*
 * Binds FeedbackListActivity's title views and RecyclerView by id under the source view and routes
 * back-image clicks to onBack. unbind clears those fields, detaches the one listener, and throws
 * if it is called twice.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class FeedbackListActivity_ViewBinding implements Unbinder {
  private FeedbackListActivity target;

  private View viewBackImg;

  @UiThread
  public FeedbackListActivity_ViewBinding(final FeedbackListActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // Looked up with a type check, so a layout whose recyclerview id is not a RecyclerView fails
    // here rather than at first use.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBackImg = view;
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
    FeedbackListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mRecyclerView = null;

    // viewBackImg is the only view stored here, because the back image is the only one with a
    // click handler.
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
