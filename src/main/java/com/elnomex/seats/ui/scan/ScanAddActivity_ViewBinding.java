/*
 * Connects ScanAddActivity to its layout. The constructor looks up four required views by id and
 * stores them in the activity's fields. It also attaches debounced click listeners on the back
 * image and the album button, which call onBackClick and onAlbumClick. unbind clears those fields
 * and listeners.
 */
package com.elnomex.seats.ui.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.yunho.scanlib.view.ViewfinderView;

public class ScanAddActivity_ViewBinding implements Unbinder {
  private ScanAddActivity target;

  /**
   * Kept only so unbind can remove the listener.
   */
  private View backImgView;

  private View albumBtnView;

  @UiThread
  public ScanAddActivity_ViewBinding(final ScanAddActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTxt'", TextView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mViewfinderView = Utils.findRequiredViewAsType(source, R.id.view_finder_view, "field 'mViewfinderView'", ViewfinderView.class);
    target.mCameraContainer = Utils.findRequiredView(source, R.id.camera_container, "field 'mCameraContainer'");
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBackClick'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.album_btn, "method 'onAlbumClick'");
    albumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlbumClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanAddActivity target = this.target;
    // target is cleared before anything else, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxt = null;
    target.mSurfaceView = null;
    target.mViewfinderView = null;
    target.mCameraContainer = null;

    // Removing the listeners stops clicks from reaching the activity after unbinding.
    backImgView.setOnClickListener(null);
    backImgView = null;
    albumBtnView.setOnClickListener(null);
    albumBtnView = null;
  }
}
