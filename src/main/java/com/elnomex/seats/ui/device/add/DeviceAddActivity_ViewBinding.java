/*
 * Connects DeviceAddActivity's title, tab layout and pager fields to views found by id, and sends
 * back-button taps to onBackClick through a debounced listener. The back view is kept so unbind
 * can detach its listener after clearing the fields.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceAddActivity_ViewBinding implements Unbinder {
    private DeviceAddActivity target;

    private View backView;

    @UiThread
    public DeviceAddActivity_ViewBinding(DeviceAddActivity target, View source) {
        this.target = target;

        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        View view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceAddActivity target = this.target;
        // A second unbind call throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTxt = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        // Detaching the listener releases the handler's hold on the activity once the views are
        // unbound.
        backView.setOnClickListener(null);
        backView = null;
    }
}
