/*
 * Fills MainFragment's view fields from its layout and makes two views, the add-button layout and
 * the add button, both call toAddDevice when tapped. Each view is found by id under the source
 * view, and a missing or wrongly typed view stops binding with an error that names the field.
 * unbind clears the fields and then removes both click listeners. It must run exactly once after
 * the constructor.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

@SuppressWarnings("unchecked")
public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * This reference and the next are kept only so unbind can detach their listeners.
   */
  private View addBtTopLayoutView;

  private View addBtTopView;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.back_img, "field 'mBackImg'", ImageButton.class);
    // One lookup fills the field and also receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_fun1_layout, "field 'mAddBtTopLayout' and method 'toAddDevice'");
    target.mAddBtTopLayout = view;
    addBtTopLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toAddDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fun1, "field 'mAddBtTop' and method 'toAddDevice'");
    // castView checks that the view already found is an ImageButton, without searching the tree
    // again.
    target.mAddBtTop = Utils.castView(view, R.id.btn_fun1, "field 'mAddBtTop'", ImageButton.class);
    addBtTopView = view;
    // This listener and the one above both call toAddDevice, so a tap on either area has the same
    // effect, and each listener debounces on its own.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toAddDevice();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // Guards against a second unbind call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mTitleTv = null;
    target.mBackImg = null;
    target.mAddBtTopLayout = null;
    target.mAddBtTop = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;

    // Both anonymous listeners hold the fragment, so they are removed here so nothing keeps it
    // alive through these views.
    addBtTopLayoutView.setOnClickListener(null);
    addBtTopLayoutView = null;
    addBtTopView.setOnClickListener(null);
    addBtTopView = null;
  }
}
