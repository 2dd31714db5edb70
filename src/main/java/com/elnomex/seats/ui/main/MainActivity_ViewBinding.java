/*
 * Binds the views of the MainActivity layout into the activity's fields and wires a tap on the
 * voice image to onVoiceImgClick. The constructor finds each view by id under the source view and
 * fails, naming the field, if a required view is missing or of the wrong type. unbind nulls the
 * fields, detaches the listener, and may run only once.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.MainNavigateTabBar;

@SuppressWarnings("unchecked")
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove its click listener, because the activity has no field for this
   * view.
   */
  private View voiceImgView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    target.mMainTabLayout = Utils.findRequiredView(source, R.id.main_tab_layout, "field 'mMainTabLayout'");
    target.mMainNavigateTabBar = Utils.findRequiredViewAsType(source, R.id.main_tab_bar, "field 'mMainNavigateTabBar'", MainNavigateTabBar.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mFragmentContainer'", FrameLayout.class);
    target.mVoiceLayout = Utils.findRequiredView(source, R.id.tab_voice_layout, "field 'mVoiceLayout'");
    target.mVoiceOutCircleImg = Utils.findRequiredViewAsType(source, R.id.tab_voice_out_circle_img, "field 'mVoiceOutCircleImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tab_voice_img, "method 'onVoiceImgClick'");
    voiceImgView = view;
    // The debouncing listener ignores repeat taps in quick succession, so a burst of taps gives
    // fewer onVoiceImgClick calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVoiceImgClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainTabLayout = null;
    target.mMainNavigateTabBar = null;
    target.mFragmentContainer = null;
    target.mVoiceLayout = null;
    target.mVoiceOutCircleImg = null;

    // The anonymous listener holds the activity through the captured target, so removing it lets
    // the activity be released.
    voiceImgView.setOnClickListener(null);
    voiceImgView = null;
  }
}
