/*
 * Shows an about screen: a title, the app's version name and a QR code for
 * AppConfig.downloadPageUrl. Views are filled in processLogic() once they are bound, and the back
 * image closes the screen.
 */
package com.elnomex.seats.ui.main;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.AboutAppContract;
import com.elnomex.seats.presenter.main.AboutAppPresenter;
import com.gyf.barlibrary.ImmersionBar;

public class AboutAppActivity extends BaseActivity<AboutAppPresenter> implements AboutAppContract.View {
    private static final String TAG = AboutAppActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_version)
    TextView mVersionTv;
    @BindView(R.id.img_share_code)
    ImageView mShareCodeImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.about);
        String versionName = AppUtils.getVersionName(this);
        // The version label is the string resource followed directly by the version name, with no
        // separator added here.
        mVersionTv.setText(getResources().getString(R.string.version) + versionName);
        Bitmap bitmap = null;
        try {
            // The code is drawn at 200 dp square, with each side converted to pixels for this
            // device's density.
            bitmap = AppUtils.createQrCode(AppConfig.downloadPageUrl, AppUtils.dp2px(this, 200), AppUtils.dp2px(this, 200));
        } catch (Exception e) {
            LogUtils.logWarning(TAG, e.getMessage());
        }
        mShareCodeImg.setImageBitmap(bitmap);
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }
}
