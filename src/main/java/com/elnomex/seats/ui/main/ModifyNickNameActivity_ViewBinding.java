/*
 * Looks up the title, title bar, edit box and Finish button by id, and wires Finish to modifyName
 * and the back image to onBack through debouncing click listeners. unbind clears those fields and
 * listeners and throws if it is called a second time.
 */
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
 * Binds ModifyNickNameActivity to the same ids as the baby name screen.
 */
public class ModifyNickNameActivity_ViewBinding implements Unbinder {
    private ModifyNickNameActivity target;

    /**
     * The clicked views are kept only so unbind can detach their listeners.
     */
    private View viewFinish;
    private View viewBack;

    @UiThread
    public ModifyNickNameActivity_ViewBinding(final ModifyNickNameActivity target, View source) {
        this.target = target;

        View view;
        // A missing id throws, and the quoted text names the field in the message.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
        target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
        target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.edit_baby_name, "field 'mNameEdit'", ClearEditText.class);
        // One lookup serves both the field and the click handler.
        view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mFinishBt' and method 'modifyName'");
        target.mFinishBt = Utils.castView(view, R.id.btn_fun_text, "field 'mFinishBt'", Button.class);
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyName();
            }
        });
        // The back image has no field in the activity; its view is held only here.
        view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyNickNameActivity target = this.target;
        // target is nulled before any clearing, so a second unbind fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mTitleBar = null;
        target.mNameEdit = null;
        target.mFinishBt = null;

        viewFinish.setOnClickListener(null);
        viewFinish = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
