/*
 * Binds the two RecyclerView fields of a ManualAddFragment to views found by id in a given root
 * view, and clears them again on unbind. The constructor must run before unbind. A second unbind
 * finds the target already null and throws IllegalStateException.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class ManualAddFragment_ViewBinding implements Unbinder {
  private ManualAddFragment target;

  @UiThread
  public ManualAddFragment_ViewBinding(ManualAddFragment target, View source) {
    this.target = target;

    target.mTitleRecyclerView = Utils.findRequiredViewAsType(source, R.id.title_recycler_view, "field 'mTitleRecyclerView'", RecyclerView.class);
    target.mContentRecyclerView = Utils.findRequiredViewAsType(source, R.id.content_recycler_view, "field 'mContentRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualAddFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleRecyclerView = null;
    target.mContentRecyclerView = null;
  }
}
