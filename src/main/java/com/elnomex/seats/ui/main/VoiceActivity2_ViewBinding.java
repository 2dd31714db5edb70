/*
 * Binds VoiceActivity2's four views to its fields and routes taps on the voice button and close
 * icon to onVoiceBtClick and onBack. The click views are kept so unbind can detach their listeners
 * and clear the fields.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class VoiceActivity2_ViewBinding implements Unbinder {
    private VoiceActivity2 target;

    private View voiceBtView;

    private View closeView;

    @UiThread
    public VoiceActivity2_ViewBinding(final VoiceActivity2 target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or has the wrong view type, so
        // the activity's fields are non-null after construction.
        target.mAnniImgBottom = Utils.findRequiredViewAsType(source, R.id.img_anni_bottom, "field 'mAnniImgBottom'", ImageView.class);
        target.mVoiceRippleImg = Utils.findRequiredViewAsType(source, R.id.img_ripple, "field 'mVoiceRippleImg'", ImageView.class);
        target.mVoiceCircleImg = Utils.findRequiredViewAsType(source, R.id.tab_voice_out_circle_img, "field 'mVoiceCircleImg'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.voice_bt_layout, "method 'onVoiceBtClick'");
        voiceBtView = view;
        // The debouncing listener filters rapid repeated taps, so one burst starts recognition
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVoiceBtClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onBack'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceActivity2 target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.mAnniImgBottom = null;
        target.mVoiceRippleImg = null;
        target.mVoiceCircleImg = null;
        target.mRecyclerView = null;

        // Detaching the listeners drops the views' references to the activity held through the
        // anonymous classes.
        voiceBtView.setOnClickListener(null);
        voiceBtView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
