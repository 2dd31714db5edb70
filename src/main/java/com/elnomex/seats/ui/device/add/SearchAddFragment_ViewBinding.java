/*
 * Connects SearchAddFragment to its layout: the constructor looks up the recycler view and the two
 * state layouts by id and stores them in the fragment's fields. unbind clears those fields and
 * throws if called a second time.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class SearchAddFragment_ViewBinding implements Unbinder {
  private SearchAddFragment target;

  @UiThread
  public SearchAddFragment_ViewBinding(SearchAddFragment target, View source) {
    this.target = target;

    target.mDeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_recycler_view, "field 'mDeviceRecyclerView'", RecyclerView.class);
    target.mNotFindLayout = Utils.findRequiredViewAsType(source, R.id.not_find_layout, "field 'mNotFindLayout'", LinearLayout.class);
    target.mSearchingLayout = Utils.findRequiredViewAsType(source, R.id.searching_layout, "field 'mSearchingLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAddFragment target = this.target;
    // target is cleared on the first call, which is how a second call is detected and rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceRecyclerView = null;
    target.mNotFindLayout = null;
    target.mSearchingLayout = null;
  }
}
