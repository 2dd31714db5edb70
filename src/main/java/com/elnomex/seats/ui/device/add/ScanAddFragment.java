/*
 * Runs a QR-code scanning screen for adding a device. It opens the camera onto a SurfaceView once
 * the surface exists and the fragment is visible, decodes frames through a capture handler, and
 * sends each decoded text to handleScanResult. A text that yields a device id opens
 * AddGuideActivity. An MD5-shaped text goes to the presenter for a name lookup, whose reply shows
 * a confirm dialog that may submit the code. Anything else shows an error dialog. Codes can also
 * come from a picked gallery image, and most outcomes restart scanning by calling initCamera again
 * while the fragment is visible.
 */
package com.elnomex.seats.ui.device.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.device.add.ScanAddContract;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.presenter.device.add.ScanAddPresenter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.widget.CloudDialog;
import com.google.zxing.Result;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yunho.scanlib.camera.ScanManager;
import com.yunho.scanlib.codescan.CodeScanCallback;
import com.yunho.scanlib.decoding.CaptureActivityHandler;
import com.yunho.scanlib.decoding.InactivityTimer;
import com.yunho.scanlib.util.BitmapUtils;
import com.yunho.scanlib.util.QrCodeDecoder;
import com.yunho.scanlib.util.UriUtils;
import com.yunho.scanlib.view.ViewfinderView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class ScanAddFragment extends BaseFragment<ScanAddPresenter>
    implements SurfaceHolder.Callback, ScanAddContract.View, CodeScanCallback {

  private static final String TAG = ScanAddFragment.class.getSimpleName();
  /**
   * Applied to both the left and right channels of the beep player; MediaPlayer volumes run from
   * 0.0 to 1.0, so this is a tenth of the stream volume.
   */
  private final float BEEP_VOLUME = 0.1f;
  /**
   * Vibration length in milliseconds, passed to Vibrator.vibrate after every decoded result.
   */
  private final long VIBRATE_DURATION = 200L;
  @BindView(R.id.surface_view) SurfaceView mSurfaceView;
  private RxPermissions rxPermissions;
  private SurfaceHolder surfaceHolder;
  private CaptureActivityHandler captureHandler;
  /**
   * True between surfaceCreated and surfaceDestroyed, and also cleared by handleDecode; onResume
   * uses it to choose between opening the camera now and registering this fragment as the surface
   * callback.
   */
  private boolean hasSurface;
  private InactivityTimer inactivityTimer;
  private MediaPlayer beepPlayer;
  @BindView(R.id.view_finder_view) ViewfinderView mViewfinderView;
  @BindView(R.id.camera_container) View mCameraContainer;
  /**
   * Last value passed to setUserVisibleHint; every restart of scanning checks it so the camera is
   * not opened for a fragment that is not shown.
   */
  private boolean isVisibleToUser;
  /**
   * Set in processLogic; setUserVisibleHint may arrive before the views and rxPermissions exist,
   * so it leaves the camera alone until this is true.
   */
  private boolean isViewReady = false;
  private boolean isInitialized = false;
  private boolean isAlbumPicking = false;
  private boolean isPermissionChecked = false;
  private boolean isDecodeEnabled = false;

  @Override protected boolean isImmersionBarEnabled() {
    return false;
  }

  /**
   * Sets up everything that needs the bound views: the permission helper, viewfinder corner
   * colour, inactivity timer, surface holder and the scan library's screen size.
   */
  @Override protected void processLogic() throws Exception {
    super.processLogic();
    isViewReady = true;
    rxPermissions = new RxPermissions(this);
    // 打开debug开关后可用于查看权限相关日志。
    rxPermissions.setLogging(false);

    mViewfinderView.setCornerColor(ContextCompat.getColor(mActivity, R.color.theme_skin));
    hasSurface = false;
    inactivityTimer = new InactivityTimer(mActivity);

    surfaceHolder = mSurfaceView.getHolder();

    // 初始化
    ScanManager.init(getActivity().getApplication());
    // The scan library gets the full display width and the height minus 49 * 2 dp converted by
    // AppUtils.dp2px; if the window service is null the resolution is left unset.
    WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);
      int width = dm.widthPixels;
      int height = dm.heightPixels;
      int offsetHeight = height - AppUtils.dp2px(mActivity, 49 * 2);
      ScanManager.get().setScreenResolution(width, offsetHeight);
    }
  }

  /**
   * Asks for camera permission when the fragment becomes visible after its view is ready, then
   * records visibility and, once the view is ready, opens the camera when shown or releases it
   * through onPause when hidden.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && isViewReady && !isPermissionChecked) {
      mPresenter.requestCameraPermission(rxPermissions);
    }
    this.isVisibleToUser = isVisibleToUser;
    if (isViewReady) {
      if (!isVisibleToUser) {
        // Calling onPause directly stops the capture handler and closes the camera driver without
        // the fragment itself being paused.
        onPause();
      } else {
        initCamera(surfaceHolder);
      }
    }
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_scan_add;
  }

  /**
   * If the surface already exists the camera opens at once, but only while visible; otherwise this
   * fragment registers as the holder callback and the camera opens later in surfaceCreated. Also
   * re-run from onCameraPermissionResult once camera permission is granted.
   */
  @Override public void onResume() {
    super.onResume();

    if (hasSurface) {
      if (isVisibleToUser) {
        initCamera(surfaceHolder);
      }
    } else {
      surfaceHolder.addCallback(this);
      // SURFACE_TYPE_PUSH_BUFFERS is deprecated and set automatically on newer Android versions;
      // older versions need it for a camera preview surface.
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    // initBeepSound does nothing once a player exists, so repeated resumes reuse the same one.
    initBeepSound();
  }

  /**
   * Runs both on a real pause and when the fragment is hidden. The handler is quit synchronously
   * and dropped so the next initCamera creates a fresh one; with no handler only the driver is
   * closed.
   */
  @Override public void onPause() {
    super.onPause();
    if (captureHandler != null) {
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    ScanManager.get().closeDriver();
  }

  /**
   * Releases the inactivity timer and the beep player; the camera is closed in onPause, not here.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (inactivityTimer != null) {
      inactivityTimer.shutdown();
    }
    if (beepPlayer != null) {
      beepPlayer.release();
      beepPlayer = null;
    }
  }

  /**
   * Opens the camera onto the given surface and starts decoding by creating a
   * CaptureActivityHandler with this fragment as its callback. If openDriver throws an IOException
   * or RuntimeException the method returns quietly and no handler is created, so scanning does not
   * start. An existing handler is kept, so repeated calls never create a second decode loop.
   */
  private void initCamera(SurfaceHolder surfaceHolder) {
    try {
      ScanManager.get().openDriver(surfaceHolder);
    } catch (IOException ioe) {
      return;
    } catch (RuntimeException e) {
      return;
    }
    if (captureHandler == null) {
      captureHandler = new CaptureActivityHandler(this, null, null);
    }
  }

  /**
   * Builds the beep player only when the ringer is in normal mode and none exists yet; in silent
   * or vibrate mode no player is made, and playBeepAndVibrate then only vibrates.
   */
  private void initBeepSound() {
    AudioManager audioService =
        (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && beepPlayer == null) {
      // Makes the hardware volume keys adjust the music stream, the same stream the beep plays on.
      mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      beepPlayer = new MediaPlayer();
      beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
          // Rewinding after each play lets the same prepared player be started again on the next
          // decode.
          mediaPlayer.seekTo(0);
        }
      });

      AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
      try {
        beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
            file.getLength());
        // The descriptor can be closed once setDataSource holds it.
        file.close();
        beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        beepPlayer.prepare();
      } catch (IOException e) {
        beepPlayer.release();
        beepPlayer = null;
      }
    }
  }

  /**
   * Beeps only in normal ringer mode with a ready player, but vibrates for VIBRATE_DURATION in
   * every case.
   */
  private void playBeepAndVibrate() {
    AudioManager audioService =
        (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
    if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && beepPlayer != null) {
      beepPlayer.start();
    }
    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(VIBRATE_DURATION);
  }

  /**
   * Only the first creation after hasSurface was cleared opens the camera, and only while visible;
   * otherwise the surface is just marked ready for setUserVisibleHint or onResume.
   */
  @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
    if (!hasSurface) {
      hasSurface = true;
      if (isVisibleToUser) {
        initCamera(surfaceHolder);
      }
    }
  }

  @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

  }

  /**
   * Clearing the flag makes the next onResume register the callback again instead of opening the
   * camera directly.
   */
  @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    hasSurface = false;
  }

  @Override public ViewfinderView getViewfinderView() {
    return mViewfinderView;
  }

  /**
   * Receives each decoded result: resets the inactivity timer, beeps and vibrates, stops the
   * decode loop and closes the camera, then lets handleScanResult decide whether scanning
   * restarts.
   */
  @Override public void handleDecode(Result result, Bitmap barcode) {
    // 结果回调
    inactivityTimer.onActivity();
    playBeepAndVibrate();
    // Cleared here too, so the next onResume re-registers the surface callback rather than calling
    // initCamera directly.
    hasSurface = false;
    if (captureHandler != null) {
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    ScanManager.get().closeDriver();
    String res = result.getText();
    LogUtils.logDebug(TAG, "=====scan result:" + res);
    handleScanResult(res);
  }

  /**
   * Sorts decoded text into three cases. If AppUtils.extractFileId finds a device id,
   * AddGuideActivity starts with it and this activity finishes. Otherwise, text that passes
   * isValidMd5 goes to the presenter for a lookup, answered through onBabyInfoLoaded or
   * showBabyInfoError; with no network the camera just reopens. Any other text shows an error
   * dialog whose confirm button reopens the camera.
   */
  private void handleScanResult(String res) {
    String deviceId = AppUtils.extractFileId(res);
    if (deviceId != null) {
      Intent intent = new Intent(mActivity, AddGuideActivity.class);
      intent.putExtra("intent_device_id", deviceId);
      intent.putExtra("intent_from_activity", 1);
      startActivity(intent);
      mActivity.finish();
    } else if (AppUtils.isValidMd5(res)) {
      if (NetworkUtils.checkNetwork(mContext, true)) {
        mPresenter.loadBabyInfo(res);
      } else {
        if (isVisibleToUser) initCamera(surfaceHolder);
      }
    } else {
      // 扫描结果错误
      CloudDialog scanResultDialog = WidgetFactory.createByType(mContext, 1);
      scanResultDialog.setTitle(R.string.scan_fail);
      scanResultDialog.setMessage(getString(R.string.scan_code_illegal));
      scanResultDialog.hideCancelButton();
      scanResultDialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
        @Override public void onAction() {
          if (isVisibleToUser) initCamera(surfaceHolder);
        }
      });
      // Both cancel routes are turned off, so the confirm button is the only way to close the
      // dialog and the only path that restarts scanning.
      scanResultDialog.setCanceledOnTouchOutside(false);
      scanResultDialog.setCancelable(false);
      scanResultDialog.show();
    }
  }

  @Override public void drawViewfinder() {
    mViewfinderView.drawViewfinder();
  }

  @Override public Handler getHandler() {
    return captureHandler;
  }

  /**
   * Storage permission is requested first, and the picker opens in onStoragePermissionResult.
   * rxPermissions is null until processLogic runs, so a click before then is ignored.
   */
  @OnClick(R.id.album_btn) public void onAlbumClick() {
    if (rxPermissions != null) {
      mPresenter.requestStoragePermission(rxPermissions);
    }
  }

  /**
   * Handles the gallery pick started with request code 101. The chosen image's path is loaded as a
   * bitmap and decoded. A found code takes the same handleScanResult path as a camera scan, and a
   * failure only shows a message. A cancelled pick or a null intent does nothing.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Uri uri;
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      if (intent != null) {
        uri = intent.getData();
        QrCodeDecoder
            .decode(BitmapUtils.loadBitmap(
                UriUtils.getPath(mActivity, uri)),
                new QrCodeDecoder.DecodeCallback() {
                  @Override public void onSuccess(@NonNull String result) {
                    handleScanResult(result);
                  }

                  @Override public void onFailure() {
                    AppUtils.showMessageRes(R.string.album_code_error);
                  }
                });
      }
    }
  }

  /**
   * On grant, onResume is re-run so the surface callback is registered or the camera opened now
   * that access is allowed.
   */
  @Override public void onCameraPermissionResult(Permission permission) {
    LogUtils.logDebug(TAG, "Permission camera result " + permission);
    if (permission.granted) {
      onResume();
    } else {
      AppUtils.showMessageRes(R.string.tip_camera_permission_not_allowed);
    }
  }

  @Override public void onCameraPermissionError(Throwable throwable) {
    LogUtils.logWarning(TAG, "onError:" + throwable.getMessage());
  }

  /**
   * When granted, opens the image picker with request code 101.
   */
  @Override public void onStoragePermissionResult(Permission permission) {
    LogUtils.logDebug(TAG, "Permission storage result " + permission);
    if (permission.granted) {
      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(intent, 101);
    } else {
      AppUtils.showMessageRes(R.string.tip_storage_permission_not_allowed);
    }
  }

  @Override public void onStoragePermissionError(Throwable throwable) {
    LogUtils.logWarning(TAG, "onError:" + throwable.getMessage());
  }

  /**
   * Posts an ADD event on the default EventBus for subscribers elsewhere, then closes the hosting
   * activity.
   */
  @Override public void onShareAccepted() {
    EventBus.getDefault().post(
        new OperateDeviceEvent(OperateDeviceEvent.MessageId.ADD));
    mActivity.finish();
  }

  @Override public void showAcceptShareError(String errorMsg) {
    showErrorMsg(errorMsg);
    if (isVisibleToUser) {
      //开启重新扫描
      initCamera(surfaceHolder);
    }
  }

  /**
   * Shows a confirm dialog for the looked-up code. The message names the baby when babyName is
   * non-null and uses the no-baby text otherwise. Confirm submits the code only if the network
   * check passes, and both buttons reopen the camera while visible, so scanning resumes whether or
   * not a submit was sent.
   */
  @Override public void onBabyInfoLoaded(final String code, final String babyName) {
    CloudDialog scanResultDialog = WidgetFactory.createByType(mContext, 1);
    scanResultDialog.setTitle("");
    scanResultDialog.setMessage(
        babyName == null ? getString(R.string.tip_scan_no_baby)
            : getString(R.string.tip_scan_add_baby, babyName));
    scanResultDialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
      @Override public void onAction() {
        if (NetworkUtils.checkNetwork(mContext, true)) {
          mPresenter.submitScanResult(code);
        }
        if (isVisibleToUser) {
          initCamera(surfaceHolder);
        }
      }
    });
    scanResultDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
      @Override public void onAction() {
        if (isVisibleToUser) initCamera(surfaceHolder);
      }
    });
    scanResultDialog.setCanceledOnTouchOutside(false);
    scanResultDialog.setCancelable(false);
    scanResultDialog.show();
  }

  /**
   * Same recovery as showAcceptShareError: the error is shown and scanning restarts only if the
   * fragment is visible.
   */
  @Override public void showBabyInfoError(String errorMsg) {
    showErrorMsg(errorMsg);
    if (isVisibleToUser) {
      //开启重新扫描
      initCamera(surfaceHolder);
    }
  }
}
