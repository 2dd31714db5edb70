package com.elnomex.seats.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that asks its BaseListAdapter for the next page (loadMore) when scrolled to the bottom.
 * The adapter keeps the paging state (loading, more data, its own loading mode); this view shows
 * the loading view as a footer while a page loads.
 */
public class InfiniteScrollListView extends ListView implements AbsListView.OnScrollListener {

    public enum LoadingMode {
        /** Load the next page when the last row comes into view. */
        SCROLL_TO_BOTTOM,
        /** Do not load on scrolling. */
        SCROLL_NONE
    }

    public enum StopPosition {
        /** The list stays where the user left it when a page arrives. */
        REMAIN_UNCHANGED
    }

    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
    private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
    private BaseListAdapter listAdapter;
    private View loadingView;
    private boolean loadingViewShown;
    private boolean loadPending;

    public InfiniteScrollListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (listAdapter != null) {
            listAdapter.listView = null;
        }
        listAdapter = adapter instanceof BaseListAdapter ? (BaseListAdapter) adapter : null;
        if (listAdapter != null) {
            listAdapter.listView = this;
        }
        super.setAdapter(adapter);
    }

    public void setLoadingMode(LoadingMode loadingMode) {
        this.loadingMode = loadingMode;
    }

    /**
     * Only REMAIN_UNCHANGED exists: new rows are added below without moving the list.
     */
    public void setStopPosition(StopPosition stopPosition) {
        this.stopPosition = stopPosition;
    }

    /**
     * The view shown at the end of the list while a page loads.
     */
    public void setLoadingView(View loadingView) {
        boolean shown = loadingViewShown;
        showLoadingView(false);
        this.loadingView = loadingView;
        showLoadingView(shown || (listAdapter != null && listAdapter.isLoading()));
    }

    /**
     * Drops a pending load and the loading view, and marks the adapter as not loading.
     */
    public void resetState() {
        loadPending = false;
        if (listAdapter != null) {
            listAdapter.setLoading(false);
        }
        showLoadingView(false);
    }

    void showLoadingView(boolean show) {
        if (loadingView == null || show == loadingViewShown) {
            return;
        }
        loadingViewShown = show;
        if (show) {
            addFooterView(loadingView, null, false);
        } else {
            removeFooterView(loadingView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadingMode != LoadingMode.SCROLL_TO_BOTTOM || listAdapter == null || loadPending
                || totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
                || !listAdapter.canLoadMore()) {
            return;
        }
        // onScroll also runs inside layout passes; the adapter changes its data in loadMore, so
        // the load runs after the pass.
        loadPending = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (loadPending) {
                    loadPending = false;
                    if (loadingMode == LoadingMode.SCROLL_TO_BOTTOM && listAdapter != null && listAdapter.canLoadMore()) {
                        listAdapter.loadMore();
                    }
                }
            }
        });
    }
}
