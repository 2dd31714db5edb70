/*
 * Puts a top gap above each item except adapter positions 0 and 1, which get none.
 */
package com.elnomex.seats.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 上下间隔，前两项顶部不留间隔
 */
public class TopOffsetItemDecoration extends RecyclerView.ItemDecoration {

  private int offset;

  public TopOffsetItemDecoration(int offsetPx) {
    this.offset = offsetPx;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);
    // Example with offset 20: positions 0 and 1 get top 0, and position 2 and later get top 20.
    // The other sides keep what super set.
    if (position > 1) {
      outRect.top = offset;
    } else {
      outRect.top = 0;
    }
  }
}
