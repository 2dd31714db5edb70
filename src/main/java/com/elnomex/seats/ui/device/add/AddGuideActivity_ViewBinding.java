/*
 * Connects AddGuideActivity's annotated fields and click handlers to views in its layout, and
 * undoes that on unbind. The constructor fills each field by id and stores every clicked view, so
 * that unbind can later clear both the fields and the listeners.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class AddGuideActivity_ViewBinding implements Unbinder {
    private AddGuideActivity target;

    private View failView;
    private View backView;
    private View bindView;
    private View scanView;

    @UiThread
    public AddGuideActivity_ViewBinding(AddGuideActivity target, View source) {
        this.target = target;

        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
        target.mDeviceIdTxt = Utils.findRequiredViewAsType(source, R.id.device_id_txt, "field 'mDeviceIdTxt'", TextView.class);
        target.mScanLayout = Utils.findRequiredViewAsType(source, R.id.scan_layout, "field 'mScanLayout'", RelativeLayout.class);
        target.mDeviceIdEdt = Utils.findRequiredViewAsType(source, R.id.device_id_edt, "field 'mDeviceIdEdt'", EditText.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mPointLayout = Utils.findRequiredViewAsType(source, R.id.point_layout, "field 'mPointLayout'", LinearLayout.class);
        target.mContentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field 'mContentTxt'", TextView.class);
        target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'mInfoLayout'", LinearLayout.class);
        // The failure layout is both a field and a click target, so a single lookup serves both,
        // and the view is kept for unbinding.
        View view = Utils.findRequiredView(source, R.id.loading_fail, "field 'mFailLayout' and method 'onFailClick'");
        target.mFailLayout = Utils.castView(view, R.id.loading_fail, "field 'mFailLayout'", LinearLayout.class);
        failView = view;
        // Debounced listener, so rapid repeated taps do not call onFailClick several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFailClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.bind_btn, "method 'onBindClick'");
        bindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBindClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.scan_btn, "method 'onScanClick'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AddGuideActivity target = this.target;
        // Clearing target first makes a second unbind call throw instead of silently running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTxt = null;
        target.mDeviceIdTxt = null;
        target.mScanLayout = null;
        target.mDeviceIdEdt = null;
        target.mViewPager = null;
        target.mPointLayout = null;
        target.mContentTxt = null;
        target.mInfoLayout = null;
        target.mFailLayout = null;

        // Removing each listener drops the reference to the activity's handlers held by views that
        // may outlive it.
        failView.setOnClickListener(null);
        failView = null;
        backView.setOnClickListener(null);
        backView = null;
        bindView.setOnClickListener(null);
        bindView = null;
        scanView.setOnClickListener(null);
        scanView = null;
    }
}
