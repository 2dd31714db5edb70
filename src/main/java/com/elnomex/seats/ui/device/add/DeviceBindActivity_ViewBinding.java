/*
 * Wires a DeviceBindActivity to its layout. The constructor looks up seven views by id inside
 * source and stores them in the activity's fields. It then attaches click listeners that forward
 * the back, rebind and fail views to onBackClick, onRebindClick and onFailClick. unbind undoes all
 * of it and may run only once per binding.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class DeviceBindActivity_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind; a null here marks the binding as already released.
     */
    private DeviceBindActivity target;

    /**
     * Kept so unbind can detach the click listeners it set.
     */
    private View backView;
    private View rebindView;
    private View failView;

    @UiThread
    public DeviceBindActivity_ViewBinding(final DeviceBindActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing from source, and the quoted string names
        // the field in that error.
        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
        target.mDeviceIdTxt = Utils.findRequiredViewAsType(source, R.id.device_id_txt, "field 'mDeviceIdTxt'", TextView.class);
        target.mBindingLayout = Utils.findRequiredViewAsType(source, R.id.binding_layout, "field 'mBindingLayout'", LinearLayout.class);
        target.mFailLayout = Utils.findRequiredViewAsType(source, R.id.fail_layout, "field 'mFailLayout'", LinearLayout.class);
        target.findStatusImg = Utils.findRequiredViewAsType(source, R.id.find_status_img, "field 'findStatusImg'", ImageView.class);
        target.bindStatusImg = Utils.findRequiredViewAsType(source, R.id.bind_status_img, "field 'bindStatusImg'", ImageView.class);
        target.connectStatusImg = Utils.findRequiredViewAsType(source, R.id.connect_status_img, "field 'connectStatusImg'", ImageView.class);

        backView = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
        // The debouncing listener drops taps that follow one another too closely, so a quick
        // double tap on rebind does not run checkPermission twice.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });

        rebindView = Utils.findRequiredView(source, R.id.rebind_btn, "method 'onRebindClick'");
        rebindView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRebindClick();
            }
        });

        failView = Utils.findRequiredView(source, R.id.fail_txt, "method 'onFailClick'");
        failView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFailClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceBindActivity target = this.target;
        // A second unbind throws rather than clearing fields that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTxt = null;
        target.mDeviceIdTxt = null;
        target.mBindingLayout = null;
        target.mFailLayout = null;
        target.findStatusImg = null;
        target.bindStatusImg = null;
        target.connectStatusImg = null;

        // Removing the listeners stops the views from referencing the activity once it is gone.
        backView.setOnClickListener(null);
        backView = null;
        rebindView.setOnClickListener(null);
        rebindView = null;
        failView.setOnClickListener(null);
        failView = null;
    }
}
