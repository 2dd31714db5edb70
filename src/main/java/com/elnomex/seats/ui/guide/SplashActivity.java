package com.elnomex.seats.ui.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.guide.SplashContract;
import com.elnomex.seats.model.bean.UserPrivacyInfoBean;
import com.elnomex.seats.presenter.guide.SplashPresenter;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The launcher: asks for the storage and phone-state permissions, shows the start image and loads
 * the privacy info, then opens MainActivity once the permissions are answered and the privacy
 * info has arrived or failed.
 */
public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashContract.View {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * How long the start image stays once everything has been answered.
     */
    private static final long SHOW_TIME_MS = 1500;

    private ImageView mSplashImg;
    private boolean permissionAnswered;
    private boolean privacyAnswered;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void processLogic() {
        mSplashImg = (ImageView) findViewById(R.id.img_splash);
        showBitmap(mPresenter.downloadStartPage());
        mPresenter.getUserPrivacyInfo();
        mPresenter.requestStoragePermissions(new RxPermissions(this));
    }

    /**
     * A null bitmap (nothing cached yet) keeps the default image.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mSplashImg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showPrivacyInfo(UserPrivacyInfoBean userPrivacyInfoBean) {
        privacyAnswered = true;
        openMainWhenReady();
    }

    /**
     * The app goes on without the permissions; the screens that need them ask again.
     */
    @Override
    public void showPermissionResult(Permission permission) {
        LogUtils.logDebug(TAG, "permission result: " + permission.granted);
        permissionAnswered = true;
        openMainWhenReady();
    }

    /**
     * The privacy info could not be loaded: the message is shown and the start goes on.
     */
    @Override
    public void showPrivacyInfoError(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showMessage(message);
        }
        privacyAnswered = true;
        openMainWhenReady();
    }

    @Override
    public void showError(Throwable throwable) {
        LogUtils.logWarning(TAG, "permission error: " + throwable.getMessage());
        permissionAnswered = true;
        openMainWhenReady();
    }

    private void openMainWhenReady() {
        if (!permissionAnswered || !privacyAnswered) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, SHOW_TIME_MS);
    }
}
