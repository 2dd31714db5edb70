/*
 * Last step of password recovery. It receives the phone and verification code from the intent,
 * lets the user type a new password twice, and sends the password with both values to the
 * presenter's resetPwd. One text watcher serves both fields: it filters characters and enables
 * Finish only while both fields are non-empty. On success it shows a relogin message and closes
 * the screen; on failure it shows the server message.
 */
package com.elnomex.seats.ui.findpwd;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.findpwd.ResetPwdContract;
import com.elnomex.seats.presenter.findpwd.ResetPwdPresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

public class ResetPwdActivity extends BaseActivity<ResetPwdPresenter> implements ResetPwdContract.View {

    private static final String TAG = ResetPwdActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.edit_new_pwd)
    ClearEditText mNewPwdEdit;
    @BindView(R.id.edit_confirm_new_pwd)
    ClearEditText mConfirmPwdEdit;
    @BindView(R.id.bt_finish)
    TextView mFinishBt;

    /**
     * Both values come from the extras set by SendValCodeActivity and go unchanged to resetPwd.
     * Each is null if its extra is missing.
     */
    private String phone;

    private String valCode;

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.reset_pwd);

        mNewPwdEdit.addTextChangedListener(textWatcher);
        mConfirmPwdEdit.addTextChangedListener(textWatcher);
        mFinishBt.setEnabled(false);

        phone = getIntent().getStringExtra("intentPhone");
        valCode = getIntent().getStringExtra("intentValCode");
        LogUtils.logError(TAG, "processLogic mPhone:" + phone);
    }

    @OnClick(R.id.back_img)
    public void onBack(){
        finish();
    }

    @OnClick(R.id.bt_finish)
    public void onFinishClick(){
        String pwd = AppUtils.getTextOrNull(mNewPwdEdit);
        if(pwd == null){
            AppUtils.showMessageRes(R.string.please_input_pwd);
            return;
        }

        String confirm = AppUtils.getTextOrNull(mConfirmPwdEdit);
        // The checks run in the order empty, mismatch, rule, so a mismatched pair is reported
        // before the password rule is tested. Only the first field goes through isPasswordValid,
        // and by then the second is known to equal it.
        if(!pwd.equals(confirm)){
            AppUtils.showMessageRes(R.string.password_not_same);
            return;
        }

        if(!AppUtils.isPasswordValid(pwd)){
            AppUtils.showMessageRes(R.string.app_password_rule);
        } else {
            mPresenter.resetPwd(phone, pwd, valCode);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void showResetSuccess() {
        AppUtils.showMessageRes(R.string.reset_success_relogin);
        finish();
    }

    @Override
    public void showResetError(String message) {
        AppUtils.showMessage(message);
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // If removeInvalidChars changes the text, the focused field is rewritten with the
            // filtered value and the cursor is moved to its end; a filtered result of length 6
            // puts the selection at 6. The field to rewrite is picked by focus rather than from s,
            // and the rewrite fires this watcher again with the filtered text.
            if(!TextUtils.isEmpty(s.toString())){
                String filter = AppUtils.removeInvalidChars(s.toString(), 1);
                if (!s.toString().equals(filter)) {
                    if(mNewPwdEdit.hasFocus()) {
                        mNewPwdEdit.setText(filter);
                        mNewPwdEdit.setSelection(filter.length());
                    } else {
                        mConfirmPwdEdit.setText(filter);
                        mConfirmPwdEdit.setSelection(filter.length());
                    }
                }
            }
            String newPwd = AppUtils.getTextOrNull(mNewPwdEdit);
            String confirm = AppUtils.getTextOrNull(mConfirmPwdEdit);
            // Finish only needs both fields to be non-empty; equality and the password rule are
            // checked on click.
            if(TextUtils.isEmpty(newPwd)
                    || TextUtils.isEmpty(confirm)){
                mFinishBt.setEnabled(false);
            } else {
                mFinishBt.setEnabled(true);
            }
        }
    };

}
