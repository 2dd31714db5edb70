/*
 * Wires a ScanAddFragment to its layout. The constructor fills the surface, viewfinder and camera
 * container fields from the source view and attaches a debouncing click listener that calls
 * onAlbumClick. unbind reverses this by nulling the fields and detaching the listener, and throws
 * if called a second time.
 */
package com.elnomex.seats.ui.device.add;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.yunho.scanlib.view.ViewfinderView;

public class ScanAddFragment_ViewBinding implements Unbinder {
  private ScanAddFragment target;

  private View albumBtn;

  @UiThread
  public ScanAddFragment_ViewBinding(final ScanAddFragment target, View source) {
    this.target = target;

    View view;
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
    target.mViewfinderView = Utils.findRequiredViewAsType(source, R.id.view_finder_view, "field 'mViewfinderView'", ViewfinderView.class);
    target.mCameraContainer = Utils.findRequiredView(source, R.id.camera_container, "field 'mCameraContainer'");
    view = Utils.findRequiredView(source, R.id.album_btn, "method 'onAlbumClick'");
    // Kept so unbind can remove the click listener; the other views are reached only through the
    // target's fields.
    albumBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAlbumClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanAddFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceView = null;
    target.mViewfinderView = null;
    target.mCameraContainer = null;

    albumBtn.setOnClickListener(null);
    albumBtn = null;
  }
}
