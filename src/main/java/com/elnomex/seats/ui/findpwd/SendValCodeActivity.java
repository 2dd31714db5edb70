/*
 * Middle step of password recovery. It shows which phone the code went to, runs a resend countdown
 * driven by the presenter, and enables Next once the typed code has the configured length. Next
 * sends the code type, phone and code to verifyValCode under a progress dialog. showCodeResult
 * then either opens ResetPwdActivity with the phone and the typed code or shows the error. The
 * resend link restarts the countdown and asks the presenter to send a new code.
 */
package com.elnomex.seats.ui.findpwd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.findpwd.SendValCodeContract;
import com.elnomex.seats.presenter.findpwd.SendValCodePresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

public class SendValCodeActivity extends BaseActivity<SendValCodePresenter> implements SendValCodeContract.View{
    private static final String TAG = SendValCodeActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.tv_phone)
    TextView mPhoneTv;
    @BindView(R.id.edit_valcode)
    ClearEditText mValCodeEdit;
    @BindView(R.id.tv_get_valcode)
    TextView mValCodeTv;
    @BindView(R.id.bt_next_step)
    TextView mNextStepBt;

    private String phone;

    /**
     * Taken from the intent with 3 as the default and passed through to verifyValCode unchanged.
     */
    private int valCodeType;

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.input_valcode);

        mValCodeEdit.addTextChangedListener(textWatcher);
        mValCodeEdit.setClearIconVisible(false);
        mNextStepBt.setEnabled(false);

        phone = getIntent().getStringExtra("intentPhone");
        valCodeType = getIntent().getIntExtra("valCodeType", 3);
        mPhoneTv.setText(getString(R.string.valcode_already_sent_to_phone2, phone));

        LogUtils.logError(TAG, "processLogic mPhone:" + phone);

        // The resend link starts disabled with a countdown of 60. showCodeHint updates its text
        // while counting, and showCountdownFinished enables it again.
        mValCodeTv.setEnabled(false);
        mPresenter.startCountdown(60);
    }

    @OnClick(R.id.back_img)
    public void onBack(){
        finish();
    }

    @OnClick(R.id.bt_next_step)
    public void onNextStepClick(){
        String code = AppUtils.getTextOrNull(mValCodeEdit);
        if(code == null){
            AppUtils.showMessageRes(R.string.please_input_message_valcode);
            return;
        }

        showProcessDialog(getString(R.string.operating));
        mPresenter.verifyValCode(valCodeType, phone, code);
    }


    @OnClick(R.id.tv_get_valcode)
    public void onSendValCodeClick(){
        if(NetworkUtils.checkNetwork(this, true)) {
            // The link is disabled and the countdown restarted only when the network check passes,
            // so a tap while offline leaves the link clickable.
            mValCodeTv.setEnabled(false);
            mPresenter.startCountdown(60);
            mPresenter.sendValCode(phone);
        }
    }

    @Override
    public void showCodeSent() {

    }

    @Override
    public void showCountdownFinished() {
        // Padding goes back to zero for the plain re-get label, while showCodeHint sets 10 on each
        // side during the countdown.
        mValCodeTv.setPadding(0, 0, 0, 0);
        mValCodeTv.setEnabled(true);
        mValCodeTv.setText(getString(R.string.reget_valcode));
    }

    @Override
    public void showCodeResult(boolean isSuccess,final String message) {
        // The progress dialog opened in onNextStepClick is closed on either outcome.
        closeDialog();
        if(isSuccess){
            Intent intent = new Intent(this, ResetPwdActivity.class);
            intent.putExtra("intentPhone", phone);
            // The code is read from the field again here, so ResetPwdActivity gets the text as it
            // stands when the result arrives.
            intent.putExtra("intentValCode", AppUtils.getTextOrNull(mValCodeEdit));
            startActivity(intent);
        } else {
            AppUtils.showMessage(message);
        }
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void showCodeHint(String time) {
        mValCodeTv.setPadding(10, 0, 10, 0);
        // time arrives as a string and is placed into the resend_valcode format.
        mValCodeTv.setText(getString(R.string.resend_valcode,time));
    }

    @Override
    public void showCodeError(String message) {
        AppUtils.showMessage(message);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_send_valcode;
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String valCode = AppUtils.getTextOrNull(mValCodeEdit);
            // Next is enabled only at exactly validationCodeMaxLength characters. Were that 6,
            // five characters would keep it disabled and the sixth would enable it.
            if(TextUtils.isEmpty(valCode)
                    || valCode.length() != AppConfig.validationCodeMaxLength){
                mNextStepBt.setEnabled(false);
            } else {
                mNextStepBt.setEnabled(true);
            }
        }
    };
}
