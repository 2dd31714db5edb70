/*
 * Scans a device QR code with the camera, or decodes one from a gallery image, and returns the
 * device id to the calling screen. processLogic sets up the permission helper, the inactivity
 * timer and ScanManager's screen size, then asks the presenter for camera access. Once access is
 * granted onResume is run again: it opens the camera now if the surface exists, or waits for
 * surfaceCreated. Each decoded text goes to handleResult, which either returns RESULT_OK with
 * "intent_device_id" and finishes, or shows a blocking dialog whose confirm reopens the camera.
 * hasSurface and captureHandler are the state shared by the surface callbacks, the lifecycle
 * methods and decoding.
 */
package com.elnomex.seats.ui.scan;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.scan.ScanAddContract;
import com.elnomex.seats.presenter.scan.ScanAddPresenter;
import com.elnomex.seats.widget.CloudDialog;
import com.google.zxing.Result;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yunho.scanlib.album.BitmapLoader;
import com.yunho.scanlib.album.QrImageDecoder;
import com.yunho.scanlib.album.UriUtils;
import com.yunho.scanlib.camera.ScanManager;
import com.yunho.scanlib.codescan.CodeScanCallback;
import com.yunho.scanlib.decoding.CaptureActivityHandler;
import com.yunho.scanlib.decoding.InactivityTimer;
import com.yunho.scanlib.view.ViewfinderView;

import java.io.IOException;

public class ScanAddActivity extends BaseActivity<ScanAddPresenter> implements SurfaceHolder.Callback, ScanAddContract.View, CodeScanCallback {
    private static final String TAG = ScanAddActivity.class.getSimpleName();
    
    @BindView(R.id.tv_title)
    TextView mTitleTxt;
    @BindView(R.id.surface_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.view_finder_view)
    ViewfinderView mViewfinderView;
    @BindView(R.id.camera_container)
    View mCameraContainer;
    
    private SurfaceHolder surfaceHolder;
	private CaptureActivityHandler captureHandler;
	/**
	 * True from surfaceCreated until surfaceDestroyed, and also cleared after each decode;
	 * onResume uses it to choose between opening the camera at once and waiting for the surface.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;

    /**
     * Beep volume applied equally to the left and right channels, on a 0 to 1 scale.
     */
    private final float BEEP_VOLUME = 0.10f;
	private final long VIBRATE_DURATION = 200L;
	
    private RxPermissions rxPermissions;
    private boolean isPicking = false;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_add;
    }
    
    @Override
	protected boolean isImmersionBarEnabled() {
		return true;
	}

    @Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.fitsSystemWindows(true)
				.statusBarDarkFont(true, 0.2f)
				.statusBarColor(R.color.bar_bg).init();
	}
    
	@Override
	protected void processLogic() throws Exception {
		super.processLogic();
		rxPermissions = new RxPermissions(this);
	    rxPermissions.setLogging(false);

		mTitleTxt.setText(R.string.scan_device_code);
		mViewfinderView.setCornerColor(ContextCompat.getColor(this, R.color.theme_skin));
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		surfaceHolder = mSurfaceView.getHolder();
		ScanManager.init(this.getApplication());

		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;
			int h = metrics.heightPixels;
			// The scan area leaves out 48dp of the height. For example, if 48dp is 144px on a
			// 1080x1920 screen, ScanManager gets 1080x1776.
			ScanManager.get().setScreenSize(w, h - AppUtils.dp2px(mContext, 48));
		}

		// The camera permission result arrives in onPermissionGranted.
		mPresenter.requestCamera(rxPermissions);
    }

    @Override
    protected void onResume() {
    	super.onResume();
		// With a live surface the camera opens at once; otherwise the callback is registered and
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The beep player is created only when none exists, so repeated resumes keep a single
		// player.
		initBeepSound();
    }

    @Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped and dropped before the camera closes, so the next
		// initCamera builds a new one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		ScanManager.get().closeCamera();
	}

	@Override
	protected void onDestroy() {
		// The camera is already closed in onPause; this releases only the timer and the beep
		// player.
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
	 * 初始化照相机
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera fails to open, the method returns without creating a handler, so no
		// decoding starts.
		try {
			ScanManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			// A handler is created only when none exists; handleDecode and onPause null it so that
			// a reopen gets a fresh one.
			captureHandler = new CaptureActivityHandler(this, null, null);
		}
	}

    /**
	 * 初始化语音播放
	 */
	private void initBeepSound() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The player is created only in normal ringer mode; in silent or vibrate mode beepPlayer
		// stays null and only vibration is used.
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Rewinds after each play so the next start plays the beep from the beginning.
					mp.seekTo(0);
				}
			});
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				beepPlayer.prepare();
			} catch (IOException e) {
				// A failed load releases the player and sets it to null, so playBeepAndVibrate
				// skips the sound and initBeepSound tries again on the next resume.
				beepPlayer.release();
				beepPlayer = null;
			}
		}
	}

	/**
	 * 播放提示音
	 */
	private void playBeepAndVibrate() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The ringer mode is checked again at play time because it may have changed since the
		// player was made; vibration happens either way.
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && beepPlayer != null) {
			beepPlayer.start();
		}
		// 播放震动
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if surfaceCreated is called again before
		// surfaceDestroyed.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		// Feedback comes first, then decoding stops and the camera closes, so no further codes are
		// read while the result is handled or the dialog is open.
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		hasSurface = false;
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		ScanManager.get().closeCamera();

		String resultString = result.getText();
		LogUtils.logDebug(TAG, "=====scan result:" + resultString);
		
		handleResult(resultString);
	}

	@Override
	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}
	
	@Override
	public Handler getHandler() {
		// Returns null whenever the camera is not scanning, for example after a decode or a pause.
		return captureHandler;
	}
	
	private void handleResult(String resultString) {
		// A null id means the text is not a recognised device code. The dialog cannot be
		// cancelled, so its confirm button is the only way on, and it reopens the camera with the
		// stored holder.
		String deviceId = AppUtils.extractFileId(resultString);
		if(deviceId != null){

			Intent data = new Intent();
			data.putExtra("intent_device_id", deviceId);
			setResult(RESULT_OK, data);
			finish();
		}else {
			CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
			dialog.setTitle(R.string.scan_fail);
			dialog.setMessage(getString(R.string.scan_code_illegal2));
			dialog.hideCancelButton();
			dialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
				@Override
				public void onAction() {
					initCamera(surfaceHolder);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

    @OnClick(R.id.back_img) 
    public void onBackClick() {
    	finish();
    }

    @OnClick(R.id.album_btn)
	public void onAlbumClick() {
		if(rxPermissions != null) {
			mPresenter.requestStorage(rxPermissions);
		}
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 101 matches the gallery pick started in onPermissionDenied.
		if (requestCode == 101 && resultCode == RESULT_OK && null != data) {
			QrImageDecoder.decode(BitmapLoader.load(UriUtils.getPath(this, data.getData())), new QrImageDecoder.DecodeCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtils.logDebug(TAG, "=====album result:" + result);
					handleResult(result);
				}
				@Override
				public void onFailure() {
					AppUtils.showMessageRes(R.string.album_code_error);
				}
			});
		}
	}

    @Override
	public void onPermissionGranted(Permission permission) {
		LogUtils.logDebug(TAG, "Permission camera result " + permission);
		if (permission.granted) {
			// onResume is called directly so the camera opens as soon as access is granted.
			onResume();
		} else {
			AppUtils.showMessageRes(R.string.tip_camera_permission_not_allowed);
			finish();
		}
	}

	@Override
	public void onPermissionError(Throwable throwable) {
		LogUtils.logWarning(TAG, "onError:"+throwable.getMessage());
	}

	@Override
	public void onPermissionDenied(Permission permission) {
		LogUtils.logDebug(TAG, "Permission storage result " + permission);
		if(permission.granted) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 101);
		}else {
			AppUtils.showMessageRes(R.string.tip_storage_permission_not_allowed);
		}
	}

	@Override
	public void onPermissionFailure(Throwable throwable) {
		LogUtils.logWarning(TAG, "onError:"+throwable.getMessage());
	}

}
