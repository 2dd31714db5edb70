/*
 * Lets the user change the login password from three fields: old, new and repeated new. One text
 * watcher shared by all three fields filters out characters rejected by
 * AppUtils.removeInvalidChars, and enables the finish button only while every field has text. The
 * finish click checks the network and the new password's rules, then sends old and new to the
 * presenter under a progress dialog. showChangePwdResult closes that dialog and, on success,
 * clears the saved login password and leaves the screen.
 */
package com.elnomex.seats.ui.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.ChangePwdContract;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.presenter.main.ChangePwdPresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

public class ChangePwdActivity extends BaseActivity<ChangePwdPresenter> implements ChangePwdContract.View {

    private static final String TAG = ChangePwdActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.old_pwd_edit)
    ClearEditText mOldPwdEdit;
    @BindView(R.id.new_pwd_edit)
    ClearEditText mNewPwdEdit;
    @BindView(R.id.re_new_pwd_edit)
    ClearEditText mReNewPwdEdit;
    @BindView(R.id.pwd_finish_btn)
    TextView mFinishBt;

    /**
     * The changed text arrives without its field, so the field with focus is taken as the one
     * being edited. If no field has focus, the filtered text is not written back.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {
                String filterStr = AppUtils.removeInvalidChars(s.toString(), 1);
                if (!s.toString().equals(filterStr)) {
                    EditText editText = null;
                    if (mOldPwdEdit.hasFocus()) {
                        editText = mOldPwdEdit;
                    } else if (mNewPwdEdit.hasFocus()) {
                        editText = mNewPwdEdit;
                    } else if (mReNewPwdEdit.hasFocus()) {
                        editText = mReNewPwdEdit;
                    }

                    if (editText != null) {
                        editText.setText(filterStr);
                        editText.setSelection(filterStr.length());
                    }
                }
            }

            // Reads all three fields each time, since a change in any one of them triggers this
            // watcher.
            if (!TextUtils.isEmpty(AppUtils.getTextOrNull(mOldPwdEdit))
                    && !TextUtils.isEmpty(AppUtils.getTextOrNull(mNewPwdEdit))
                    && !TextUtils.isEmpty(AppUtils.getTextOrNull(mReNewPwdEdit))){
                mFinishBt.setEnabled(true);
            } else {
                mFinishBt.setEnabled(false);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);

        mTitleTv.setText(R.string.modify_pwd);

        mOldPwdEdit.addTextChangedListener(textWatcher);
        mNewPwdEdit.addTextChangedListener(textWatcher);
        mReNewPwdEdit.addTextChangedListener(textWatcher);
    }

    @OnClick(R.id.pwd_finish_btn)
    public void changePassword() {
        if (!NetworkUtils.checkNetwork(ChangePwdActivity.this, true)) {
            return;
        }

        // Checks run in order: the new password passes AppUtils.isPasswordValid, the repeat
        // matches it, and it differs from the old one. The first failure shows its message and
        // stops.
        String oldPwd = mOldPwdEdit.getText().toString();
        String newPwd = mNewPwdEdit.getText().toString();
        String reNewPwd = mReNewPwdEdit.getText().toString();
        if (!AppUtils.isPasswordValid(newPwd)) {
            AppUtils.showMessageRes(R.string.app_password_rule);
            return;
        }

        if (!newPwd.equals(reNewPwd)) {
            AppUtils.showMessageRes(R.string.new_pwd_not_same);
            return;
        }

        if (newPwd.equals(oldPwd)) {
            AppUtils.showMessageRes(R.string.old_new_pwd_same);
            return;
        }

        showProcessDialog(getString(R.string.operating));
        mPresenter.changePassword(oldPwd, newPwd);
    }

    @Override
    public void showChangePwdResult(boolean success, String errorMessage) {
        closeDialog();
        if (success) {
            // Clears the cached password and the remember flag, so neither still holds the
            // password that was just replaced.
            CacheManager.getInstance().putValue("loginPwd", (Object) "");
            CacheManager.getInstance().putValue("rememberPwd", false);
            AppUtils.showMessageRes(R.string.edit_success);
            finish();
        } else {
            AppUtils.showMessage(errorMessage);
        }

    }

    /**
     * Back always closes this screen, since it has no steps to return through.
     */
    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }
}
