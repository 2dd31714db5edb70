/*
 * Wires VoiceMaskGuideActivity's annotated fields and its close-button click to views found under
 * a given root, and undoes that wiring in unbind. The constructor must run before any bound field
 * is used, and unbind may run only once.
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

public class VoiceMaskGuideActivity_ViewBinding implements Unbinder {
  private VoiceMaskGuideActivity target;

  private View viewImgClose;

  @UiThread
  public VoiceMaskGuideActivity_ViewBinding(final VoiceMaskGuideActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type makes construction fail instead
    // of leaving a null field.
    target.mAnniImgBottom = Utils.findRequiredViewAsType(source, R.id.img_anni_bottom, "field 'mAnniImgBottom'", ImageView.class);
    target.mVoiceImg = Utils.findRequiredViewAsType(source, R.id.bt_voice_img, "field 'mVoiceImg'", ImageView.class);
    target.mVoiceCircleImg = Utils.findRequiredViewAsType(source, R.id.tab_voice_out_circle_img, "field 'mVoiceCircleImg'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onBack'");
    // Kept so unbind can detach the click listener; the debouncing listener drops repeat clicks
    // that arrive in quick succession.
    viewImgClose = view;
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
    VoiceMaskGuideActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAnniImgBottom = null;
    target.mVoiceImg = null;
    target.mVoiceCircleImg = null;
    target.mRecyclerView = null;

    viewImgClose.setOnClickListener(null);
    viewImgClose = null;
  }
}
