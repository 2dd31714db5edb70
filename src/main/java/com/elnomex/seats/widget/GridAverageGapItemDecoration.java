/*
 * Gives grid items a horizontal gap on one side chosen by column, and leaves the first two adapter
 * positions as passed in.
 */
package com.elnomex.seats.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnomex.seats.util.LogUtils;

/**
 * GridLayoutManager 水平均分间隔
 */
public class GridAverageGapItemDecoration extends RecyclerView.ItemDecoration {
  private int gap;
  private int spanCount;

  public GridAverageGapItemDecoration(int gapPx, int spanCount) {
    this.gap = gapPx;
    this.spanCount = spanCount;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    LogUtils.logInfo("GridAverageGapItem", "position:" + position);
    // Positions 0 and 1, and NO_POSITION (-1), keep the offsets as passed in. From position 2 the
    // index is shifted so position 2 counts as column 0. Example with spanCount 2 and gap 16:
    // position 2 gets left 16, position 3 right 16, position 4 left 16 again.
    if (position > 1) {
      position = position - 2;
      if (position % spanCount == 0) {
        outRect.set(gap, outRect.top, 0, outRect.bottom);
      } else {
        outRect.set(0, outRect.top, gap, outRect.bottom);
      }
      LogUtils.logInfo("GridAverageGapItem", "pos=" + position + "," + outRect.toShortString());
    }
  }
}
