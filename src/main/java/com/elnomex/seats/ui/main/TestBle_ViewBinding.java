/*
 * Wires TestBle's four view fields and its back, bind and search click handlers to views inside a
 * source view, and removes them again in unbind. The constructor must run on the UI thread and
 * throws if any required id is missing. unbind clears the target, the fields and the listeners,
 * and throws if called a second time.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class TestBle_ViewBinding implements Unbinder {
    private TestBle target;

    /**
     * Kept so unbind can detach each click listener directly.
     */
    private View viewBack;
    private View viewBind;
    private View viewSearch;

    @UiThread
    public TestBle_ViewBinding(final TestBle target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mDidEdit = Utils.findRequiredViewAsType(source, R.id.did, "field 'mDidEdit'", ClearEditText.class);
        target.mMacEdit = Utils.findRequiredViewAsType(source, R.id.mac, "field 'mMacEdit'", ClearEditText.class);
        // back_img, bind and search are click targets only; no TestBle field is assigned for them.
        view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
        viewBack = view;
        // Debounced, so a rapid second tap before the first is handled is ignored, for example
        // finish is not called twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bind, "method 'onBindClick'");
        viewBind = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBindClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.search, "method 'onSearchClick'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TestBle target = this.target;
        // target is nulled on the first unbind, so a repeat call ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
        target.mRecyclerView = null;
        target.mDidEdit = null;
        target.mMacEdit = null;

        // Listeners capture the activity, so they are removed to stop the views keeping it
        // reachable.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewBind.setOnClickListener(null);
        viewBind = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
    }
}
