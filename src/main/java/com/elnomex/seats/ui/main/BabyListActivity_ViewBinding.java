/*
 * Binds BabyListActivity's five view fields from a root view. Clicks on error_layout go to
 * reGetBabyList and clicks on back_img go to onBack, both through DebouncingOnClickListener.
 * unbind clears the fields and the listeners once, and throws if called again.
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

public class BabyListActivity_ViewBinding implements Unbinder {
  private BabyListActivity target;

  /**
   * Kept so unbind can detach listeners. back_img has no activity field, so backView is its only
   * reference.
   */
  private View errorLayoutView;

  private View backView;

  /**
   * Every lookup is required, so a missing id or a wrong view type throws from Utils with the
   * quoted description.
   */
  @UiThread
  public BabyListActivity_ViewBinding(final BabyListActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mNoBabyLayout = Utils.findRequiredView(source, R.id.no_baby_layout, "field 'mNoBabyLayout'");
    // error_layout is both a field and a click target, so the same View is stored in mErrorLayout
    // and errorLayoutView.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'reGetBabyList'");
    target.mErrorLayout = view;
    errorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reGetBabyList();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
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
    BabyListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mNoBabyLayout = null;
    target.mErrorLayout = null;
    target.mRecyclerView = null;

    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
