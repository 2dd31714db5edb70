package com.elnomex.seats.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for InfiniteScrollListView. A subclass loads a page in loadMore(): it calls
 * startLoading() first and ends with setNoMoreData() (last page) or setMoreDataAvailable().
 * The list calls loadMore() when scrolled to the bottom while this adapter is not loading, has
 * more data and its loading mode is SCROLL_TO_BOTTOM.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected final String TAG = getClass().getSimpleName();

    /** The list this adapter is set on, or null. */
    InfiniteScrollListView listView;
    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    private boolean loading;
    private boolean moreDataAvailable = true;

    /**
     * Loads the next page.
     */
    public abstract void loadMore();

    /**
     * Row view for a position, as in getView.
     */
    public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getInfiniteScrollListView(position, convertView, parent);
    }

    /**
     * Marks a page load as running and shows the list's loading view.
     */
    public void startLoading() {
        setLoading(true);
    }

    /**
     * Ends the running load; the last page has been reached.
     */
    public void setNoMoreData() {
        moreDataAvailable = false;
        setLoading(false);
    }

    /**
     * Ends the running load; more pages may follow.
     */
    public void setMoreDataAvailable() {
        moreDataAvailable = true;
        setLoading(false);
    }

    /**
     * SCROLL_NONE stops loading on scroll (e.g. while rows are being selected).
     */
    public void setLoadingMode(InfiniteScrollListView.LoadingMode loadingMode) {
        this.loadingMode = loadingMode;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
        if (listView != null) {
            listView.showLoadingView(loading);
        }
    }

    boolean isLoading() {
        return loading;
    }

    boolean canLoadMore() {
        return !loading && moreDataAvailable && loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    }
}
