package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

/**
 * Binds the title bar, name field and two click targets of ModifyBabyNameActivity. A missing id
 * throws during construction.
 */
public class ModifyBabyNameActivity_ViewBinding implements Unbinder {
    private ModifyBabyNameActivity target;

    private View viewFinish;
    private View viewBack;

    @UiThread
    public ModifyBabyNameActivity_ViewBinding(final ModifyBabyNameActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
        target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
        target.mBabyNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_baby_name, "field 'mBabyNameEdit'", ClearEditText.class);
        // One view serves as both the mFinishBt field and the modifyNickName click target.
        view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mFinishBt' and method 'modifyNickName'");
        target.mFinishBt = Utils.castView(view, R.id.btn_fun_text, "field 'mFinishBt'", Button.class);
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyNickName();
            }
        });
        // The back image has a click handler but no field, so only viewBack keeps it for unbind.
        view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    /**
     * A second unbind throws because target is cleared on the first. Subclasses must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        ModifyBabyNameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mTitleBar = null;
        target.mBabyNameEdit = null;
        target.mFinishBt = null;

        // Clearing listeners stops the views from holding the activity after unbinding.
        viewFinish.setOnClickListener(null);
        viewFinish = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
