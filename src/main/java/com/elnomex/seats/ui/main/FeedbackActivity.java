/*
 * Lets a user with an active session write feedback about the app or about one of the presenter's
 * devices, and submit it through FeedbackPresenter. Tapping the target line opens
 * FeedbackListActivity with the current device id. The picked id comes back in onActivityResult,
 * which resolves it against mPresenter.getDevices() and stores the match in selectedDevice.
 * sendFeedback reads selectedDevice and the text box to choose its presenter call, and the
 * presenter replies through showSubmitResult. The submit button stays disabled while the text box
 * is empty, driven by textWatcher.
 */
package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.FeedbackContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.presenter.main.FeedbackPresenter;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements FeedbackContract.View {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.tv_feedback_target)
    TextView mFeedBackTargetTV;

    @BindView(R.id.edit_feedback_content)
    ClearEditText mFeedbackContentEdit;

    @BindView(R.id.bt_submit)
    TextView mSubmitBt;

    /**
     * Null means the app itself is the feedback target; only onActivityResult changes it.
     */
    private Device selectedDevice;

    /**
     * Request code for the target picker; onActivityResult reacts only to this value.
     */
    private final int initialState = 0;



    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.feedback);
        mFeedbackContentEdit.addTextChangedListener(textWatcher);
        // The button starts disabled because the watcher fires only on later edits.
        mSubmitBt.setEnabled(false);
    }

    @OnClick(R.id.tv_feedback_target)
    public void onSelectTarget() {
        Intent intent = new Intent(FeedbackActivity.this, FeedbackListActivity.class);

        if (selectedDevice != null) {
            // Passing the current id lets the list pre-select that device; with no extra, the list
            // marks the app entry instead.
            intent.putExtra("intent_device_id", selectedDevice.getDeviceId());
        }
        startActivityForResult(intent, initialState);
    }

    @OnClick(R.id.bt_submit)
    public void sendFeedback() {
        // Without an active session the user is sent to login and nothing is submitted; with one,
        // a failed network check also stops the send.
        if (UserSession.getInstance().isSessionActive()) {
            if (NetworkUtils.checkNetwork(this, true)) {
                String content = AppUtils.getTextOrNull(mFeedbackContentEdit);

                // Type 1 carries no model id or device id; type 2 carries the selected device's
                // model id and device id.
                if (selectedDevice == null) {
                    mPresenter.submitFeedback(1, null, null, content);
                } else {
                    mPresenter.submitFeedback(2, selectedDevice.getModelId(), selectedDevice.getDeviceId(), content);
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == initialState && resultCode == RESULT_OK) {
            String targetDeviceId = data.getStringExtra("intent_device_id");
            // A null id means the list returned no device, so the else branch resets the target to
            // the app.
            if (targetDeviceId != null) {
                List<Device> devices = mPresenter.getDevices();
                // Linear search by device id; the first Device whose getDeviceId() equals the
                // returned id is selected.
                for (Device device : devices) {
                    if (targetDeviceId.equals(device.getDeviceId())) {
                        selectedDevice = device;
                        break;
                    }
                }
                mFeedBackTargetTV.setText(selectedDevice == null ? getString(R.string.app) : selectedDevice.getDeviceName());
            } else {
                mFeedBackTargetTV.setText(R.string.app);
                selectedDevice = null;
            }
        }
    }

    @Override
    public void showSubmitResult(boolean result, String msg) {
        if (result) {
            AppUtils.showMessageRes(R.string.feedback_success);
            finish();
        } else {
            AppUtils.showMessage(msg);
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the edit's text through getTextOrNull instead of s; TextUtils.isEmpty counts
            // both null and "" as empty, so either one disables submit.
            if (!TextUtils.isEmpty(AppUtils.getTextOrNull(mFeedbackContentEdit))) {
                mSubmitBt.setEnabled(true);
            } else {
                mSubmitBt.setEnabled(false);
            }
        }
    };


}
