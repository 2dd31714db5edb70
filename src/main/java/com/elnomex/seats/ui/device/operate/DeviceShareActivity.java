/*
 * Shows a QR code for sharing a device, identified by the "intent_device_id" extra. processLogic
 * fills in the name, the model image and the current time. When the network is available it asks
 * the presenter for a share link and shows the loading state. The presenter replies through
 * showShareLink, which turns the link into a QR bitmap, or through showShareError. showLoadState
 * switches between the loading, failure and code views, and tapping the failure view retries the
 * request.
 */
package com.elnomex.seats.ui.device.operate;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.DeviceHelper;
import com.elnomex.seats.util.LoadingAnimator;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.QrCodeEncoder;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceShareContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.presenter.device.operate.DeviceSharePresenter;
import com.google.zxing.WriterException;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 分享设备
 */
public class DeviceShareActivity extends BaseActivity<DeviceSharePresenter> implements DeviceShareContract.View {
    private static final String TAG = DeviceShareActivity.class.getSimpleName();
    private String deviceId;

    @BindView(R.id.tv_title)
    TextView mTitleTxt;

    @BindView(R.id.device_model_img)
    ImageView mDeviceModelImg;

    @BindView(R.id.device_name_txt)
    TextView mDeviceNameTxt;

    @BindView(R.id.code_img)
    ImageView mCodeImg;

    @BindView(R.id.time_txt)
    TextView mTimeTxt;

    @BindView(R.id.loading_fail)
    View mLoadFailLayout;

    @BindView(R.id.loading_progress)
    View mLoadingLayout;

    @BindView(R.id.exception_layout)
    View mExceptionLayout;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.operate_share_device);
        deviceId = getIntent().getStringExtra("intent_device_id");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // With no device, no request is made and the name, image and load views stay as the layout
        // defines them.
        if (device == null) {
            LogUtils.logWarning(TAG, "没有找到该设备");
            return;
        }
        String deviceName = device.getDeviceName();
        // Falls back to the product name when the user never named the device.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = device.getProductName();
        }
        mDeviceNameTxt.setText(deviceName);
        // A null bitmap leaves the layout's default image in place.
        Bitmap modelBg = DeviceHelper.loadBitmap(device.getModelId(), false);
        if (modelBg != null) {
            mDeviceModelImg.setImageBitmap(modelBg);
        }
        mTimeTxt.setText(AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        if (NetworkUtils.checkNetwork(mContext, true)) {
            showLoadState(false, true);
            mPresenter.shareDevice(deviceId);
        } else {
            showLoadState(false, false);
        }
    }

    /**
     * Covers three states: (false, true) shows the spinner, (false, false) shows the failure view,
     * and (true, any) shows the code. The animation is stopped first on every call, so a retry or
     * a result never leaves a spinner running.
     */
    private void showLoadState(boolean afterSuccess, boolean loading) {
        LoadingAnimator.stopLoading(mLoadingLayout);
        //未加载成功时显示加载中或失败
        if (!afterSuccess) {
            if (loading) {
                LoadingAnimator.startLoading(mLoadingLayout);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadFailLayout.setVisibility(View.GONE);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
                mLoadFailLayout.setVisibility(View.VISIBLE);
            }
            // The exception layout holds both the spinner and the failure view, so it is shown
            // whenever the code is not.
            mExceptionLayout.setVisibility(View.VISIBLE);
            mCodeImg.setVisibility(View.GONE);
        } else {
            mExceptionLayout.setVisibility(View.GONE);
            mCodeImg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_share;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).statusBarColor(R.color.bar_bg).init();
    }

    @Override
    public void showShareLink(String shareLink) {
        // The time is refreshed so the one shown matches when the code was made.
        mTimeTxt.setText(AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        // The QR bitmap is square, 250dp on each side, converted to pixels for this screen's
        // density.
        int size = AppUtils.dp2px(mContext, 250);
        try {
            Bitmap qrCodeBitmap = QrCodeEncoder.encode(shareLink, size, size);
            mCodeImg.setImageBitmap(qrCodeBitmap);
            showLoadState(true, false);
        } catch (WriterException e) {
            e.printStackTrace();
            showLoadState(false, false);
        }
    }

    @Override
    public void showShareError(String message) {
        showErrorMsg(message);
        showLoadState(false, false);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.loading_fail)
    public void onFailClick() {
        // A retry does nothing once the device is gone from DeviceManager.
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        if (NetworkUtils.checkNetwork(mContext, true)) {
            showLoadState(false, true);
            mPresenter.shareDevice(device.getDeviceId());
        } else {
            showLoadState(false, false);
        }
    }
}
