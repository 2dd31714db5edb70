/*
 * Lets the user rename a device that DeviceManager holds, identified by the "intent_device_id"
 * extra. processLogic fills the edit box with the current name and attaches this class as its text
 * watcher. onTextChanged strips invalid characters and enables the confirm button only while text
 * remains. onConfirmClick checks for empty input, name clashes and the network, then asks the
 * presenter to save, and the presenter answers through onNameSaved or showNameError. On success
 * the cached Device takes the new name, an EDIT event is posted on EventBus and the screen closes
 * with RESULT_OK.
 */
package com.elnomex.seats.ui.device.operate;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceModifyNameContract;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.presenter.device.operate.DeviceModifyNamePresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改设备名称
 */
public class DeviceModifyNameActivity extends BaseActivity<DeviceModifyNamePresenter> implements TextWatcher, DeviceModifyNameContract.View {
    private static final String TAG = DeviceModifyNameActivity.class.getSimpleName();
    /**
     * Each handler looks the device up again by this id, so a device removed from DeviceManager in
     * the meantime makes them return early.
     */
    private String deviceId;

    @BindView(R.id.tv_title)
    TextView mTitleTxt;

    @BindView(R.id.name_edit)
    ClearEditText mNameEdit;

    @BindView(R.id.btn_fun_text)
    Button mConfirmTxt;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.operate_edit_name);
        deviceId = getIntent().getStringExtra("intent_device_id");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // With no device, confirm is disabled and the watcher is never attached, so nothing can
        // enable the button again.
        if (device == null) {
            LogUtils.logWarning(TAG, "没有找到该设备");
            mConfirmTxt.setEnabled(false);
            return;
        }
        mNameEdit.setText(device.getDeviceName());
        // Puts the cursor after the existing name; skipped for a null or empty name, where calling
        // length would fail or be pointless.
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            mNameEdit.setSelection(device.getDeviceName().length());
        }
        mConfirmTxt.setVisibility(View.VISIBLE);
        mConfirmTxt.setText(R.string.finish);
        // The watcher is added after setText, so filling in the initial name does not run the
        // cleaning and button logic.
        mNameEdit.addTextChangedListener(this);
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
    protected int getLayoutId() {
        return R.layout.activity_device_modify_name;
    }

    @Override
    public void onNameSaved() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        AppUtils.showMessageRes(R.string.edit_success);
        // The name is read from the edit box when the reply arrives, not taken from the value sent
        // to the presenter.
        device.setDeviceName(mNameEdit.getText().toString());
        EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.EDIT, device.getDeviceId()));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void showNameError(String message) {
        showErrorMsg(message);
    }

    @Override
    public void onDeviceUnbound(String deviceIdTag) {
        // Closes only for this screen's own device; a null tag is ignored.
        if (deviceIdTag != null && deviceIdTag.equals(deviceId)) {
            finish();
        }
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.btn_fun_text)
    public void onConfirmClick() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
            showErrorMsg(R.string.tip_input_device_name);
            return;
        }
        //已有该设备名称且与原有设备名称不同
        if (DeviceManager.getInstance().containsDeviceName(mNameEdit.getText().toString())
                && !mNameEdit.getText().toString().equals(device.getDeviceName())) {
            AppUtils.showMessageRes(R.string.same_name_tip);
            return;
        }
        // When checkNetwork returns false, no request is sent.
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.modifyName(device.getDeviceId(), mNameEdit.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
            // The cleaned text replaces the input only when it is non-empty and differs. If
            // cleaning would leave nothing, the raw text stays. setText calls onTextChanged again,
            // and that pass finds nothing to change, so the recursion ends.
            String newString = AppUtils.removeInvalidChars(s.toString(), 4);
            if (!TextUtils.isEmpty(newString) && !s.toString().equals(newString)) {
                mNameEdit.setText(newString);
                mNameEdit.setSelection(newString.length());
            }
        }
        // The button state follows the text as it stands after any replacement above.
        if (!TextUtils.isEmpty(AppUtils.getTextOrNull(mNameEdit))) {
            mConfirmTxt.setEnabled(true);
        } else {
            mConfirmTxt.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
