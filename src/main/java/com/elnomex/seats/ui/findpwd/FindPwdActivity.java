/*
 * First step of password recovery. The user types a phone number, Next is enabled only at the
 * configured length, and a click checks the format and asks for confirmation. Confirming with a
 * network available shows progress and calls checkAccount. The presenter answers through
 * onAccountChecked, which requests a code, or through showCheckAccountError. showCodeSent then
 * opens SendValCodeActivity with the phone and code type 3.
 */
package com.elnomex.seats.ui.findpwd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.findpwd.FindPwdContract;
import com.elnomex.seats.presenter.findpwd.FindPwdPresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

public class FindPwdActivity extends BaseActivity<FindPwdPresenter> implements FindPwdContract.View{
    private static final String TAG = FindPwdActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;
    @BindView(R.id.bt_next_step)
    TextView mNextStepBt;

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.find_pwd);

        mPhoneEdit.addTextChangedListener(phoneWatcher);
        mNextStepBt.setEnabled(false);
    }

    @OnClick(R.id.back_img)
    public void onBack(){
        finish();
    }

    @OnClick(R.id.bt_next_step)
    public void onNextStepClick(){
        String phone = AppUtils.getTextOrNull(mPhoneEdit);
        if(phone == null){
            AppUtils.showMessageRes(R.string.please_input_phone_num);
            return;
        }
        if(!AppUtils.isPhoneNumber(phone)){
            AppUtils.showMessageRes(R.string.phone_format_error);
            return;
        }
        showConfirmDialog(phone);
    }

    @Override
    public void onAccountChecked() {
        // The phone is read from the field again rather than taken from the confirmed value, so
        // the code goes to whatever the field holds now.
        mPresenter.sendValCode(AppUtils.getTextOrNull(mPhoneEdit));
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void showCheckAccountError(int code, final String err_msg) {
        closeDialog();
        // Any of the three listed codes, or an error text equal to either of the two
        // not-registered strings, produces the single phone_not_exist message. Any other failure
        // shows the server text as it is.
        if(code == 10060 || code == 10011 || code == 10008 || getString(R.string.phone_not_register).equals(err_msg) || getString(R.string.user_not_exist).equals(err_msg)) {
            AppUtils.showMessageRes(R.string.phone_not_exist);
        } else {
            AppUtils.showMessage(err_msg);
        }
    }

    @Override
    public void showCodeSent() {
        closeDialog();
        Intent intent = new Intent(this, SendValCodeActivity.class);
        intent.putExtra("intentPhone", AppUtils.getTextOrNull(mPhoneEdit));
        // SendValCodeActivity reads this under the same key, defaults it to 3 when absent, and
        // later passes it to verifyValCode.
        intent.putExtra("valCodeType", 3);
        startActivity(intent);
    }

    @Override
    public void showCodeError(String message) {
        closeDialog();
        AppUtils.showMessage(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    private void showConfirmDialog(String phone) {
        CloudDialog mConfirmDialog = WidgetFactory.createByType(this, 1);
        mConfirmDialog.setTitle(R.string.comfirm_phone);
        mConfirmDialog.setMessage(getString(R.string.current_phone) + phone);
        mConfirmDialog.setConfirmButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if(NetworkUtils.checkNetwork(FindPwdActivity.this, true)) {
                    // Progress is shown only after the network check passes, and the closeDialog
                    // calls in the result callbacks hide it again.
                    showProcessDialog(getString(R.string.verifying));
                    mPresenter.checkAccount(phone);
                }
            }
        });
        mConfirmDialog.show();
    }

    private SimpleTextWatcher phoneWatcher = new SimpleTextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            // Only the length is checked here. For example, were phoneNumLength 11, ten characters
            // would keep Next disabled and the eleventh would enable it. The format is checked
            // later, in onNextStepClick.
            if(TextUtils.isEmpty(phone)
                    || phone.length() != AppConfig.phoneNumLength){
                mNextStepBt.setEnabled(false);
            } else {
                mNextStepBt.setEnabled(true);
            }
        }
    };
}
