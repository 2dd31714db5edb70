/*
 * Walks the user through changing the bound phone number in four screens shown one at a time: the
 * current number, a password check, entry of the new number, and entry of the verification code.
 * showStep hides every step layout, shows the chosen one and records it in currentStep; back
 * navigation moves currentStep down by one. Button clicks check input locally, then show a
 * progress dialog and hand the network work to the presenter. The presenter's answers arrive
 * through the show* callbacks below, which close that dialog and either advance the step or show a
 * message. Text watchers keep each step's action button enabled only while its field holds
 * acceptable input.
 */
package com.elnomex.seats.ui.main;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.ChangePhoneContract;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.presenter.main.ChangePhonePresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 修改绑定手机号
 */

public class ChangePhoneActivity extends BaseActivity<ChangePhonePresenter> implements ChangePhoneContract.View{

    private static final String TAG = ChangePhoneActivity.class.getSimpleName();

    /**
     * Step indices are ordered so that currentStep - 1 is always the previous screen; onBack and
     * onBackPressed rely on this ordering.
     */
    private final int STEP_CURRENT_PHONE = 0;
    private final int STEP_VERIFY_PWD = 1;
    private final int STEP_INPUT_PHONE = 2;
    private final int STEP_VALCODE = 3;
    /**
     * Index of the visible step. Only showStep writes it, and it starts at STEP_CURRENT_PHONE.
     */
    private int currentStep = 0;

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.current_phone_layout)
    View mCurrentPhoneLayout;
    @BindView(R.id.verify_pwd_layout)
    View mVerifyPwdLayout;
    @BindView(R.id.input_phone_layout)
    View mInputPhoneLayout;
    @BindView(R.id.send_valcode_layout)
    View mSendValCodeLayout;


    @BindView(R.id.tv_current_phone)
    TextView mCurrentPhoneTv;

    @BindView(R.id.edit_verify_pwd)
    ClearEditText mVerifyPwdEdit;
    @BindView(R.id.btn_verify_pwd_finish)
    TextView mVerifyPwdFinishBt;


    @BindView(R.id.edit_input_phone)
    ClearEditText mInputPhoneEdit;
    @BindView(R.id.btn_input_phone_change)
    TextView mInputPhoneChangeBt;

    @BindView(R.id.tv_valcode_phone)
    TextView mValCodePhoneShowTV;
    @BindView(R.id.edit_valcode)
    ClearEditText mValCodeEdit;
    @BindView(R.id.tv_get_valcode)
    TextView mGetValCodeTv;
    @BindView(R.id.bt_finish_change_phone)
    TextView mChangePhoneFinishBt;

    private CloudDialog confirmDialog;

    /**
     * Watches the password field. It strips characters rejected by AppUtils.removeInvalidChars,
     * then enables the verify button only while the field has text.
     */
    private SimpleTextWatcher verifyPwdWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering runs only while the field has focus. Writing the filtered text back
            // re-enters this watcher, so the write happens only when the filter changed something,
            // and the cursor then moves to the end of the new text.
            if (mVerifyPwdEdit.hasFocus()) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String filterStr = AppUtils.removeInvalidChars(s.toString(), 1);
                    if (!s.toString().equals(filterStr)) {
                        mVerifyPwdEdit.setText(filterStr);
                        mVerifyPwdEdit.setSelection(filterStr.length());
                    }
                }
            }
            // The enable check runs on every change, including the call that re-enters after
            // filtering.
            String pwdStr = AppUtils.getTextOrNull(mVerifyPwdEdit);
            if (!TextUtils.isEmpty(pwdStr)) {
                mVerifyPwdFinishBt.setEnabled(true);
            } else {
                mVerifyPwdFinishBt.setEnabled(false);
            }


        }
    };


    /**
     * Enables the next button only when the entry has exactly AppConfig.phoneNumLength characters;
     * the number's format is checked later in onInputPhoneFinishClick.
     */
    private SimpleTextWatcher inputPhoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneStr = AppUtils.getTextOrNull(mInputPhoneEdit);
            if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() == AppConfig.phoneNumLength) {
                mInputPhoneChangeBt.setEnabled(true);
            } else {
                mInputPhoneChangeBt.setEnabled(false);
            }
        }
    };

    /**
     * The submit button needs a code of exactly AppConfig.validationCodeMaxLength characters;
     * shorter codes and an empty field keep it disabled.
     */
    private SimpleTextWatcher valCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String valCodeStr = AppUtils.getTextOrNull(mValCodeEdit);
            if (!TextUtils.isEmpty(valCodeStr) && valCodeStr.length() == AppConfig.validationCodeMaxLength){
                mChangePhoneFinishBt.setEnabled(true);
            } else {
                mChangePhoneFinishBt.setEnabled(false);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);

        mTitleTv.setText(R.string.change_phone);

        mVerifyPwdEdit.addTextChangedListener(verifyPwdWatcher);
        mInputPhoneEdit.addTextChangedListener(inputPhoneWatcher);
        mValCodeEdit.addTextChangedListener(valCodeWatcher);
        mValCodeEdit.setClearIconVisible(false);

        // With needInit true, the first step fills in the current number from the session user.
        showStep(STEP_CURRENT_PHONE, true);

    }

    /**
     * Switches to one step. It hides the keyboard and all four layouts, then shows the chosen
     * layout and its title. When needInit is true, that step's input is reset and its button
     * disabled. When it is false, as in back navigation, typed text is kept, so returning from the
     * code step still shows the entered number. A step outside 0..3 leaves every layout hidden but
     * still updates currentStep.
     */
    private void showStep(int step, boolean needInit) {
        AppUtils.hideKeyboard(ChangePhoneActivity.this);
        mCurrentPhoneLayout.setVisibility(View.GONE);
        mVerifyPwdLayout.setVisibility(View.GONE);
        mInputPhoneLayout.setVisibility(View.GONE);
        mSendValCodeLayout.setVisibility(View.GONE);
        if (step == STEP_CURRENT_PHONE) {
            if (needInit) {
                mCurrentPhoneTv.setText(getString(R.string.change_phone_current,
                        UserSession.getInstance().getUser().getTelephone()));
            }

            mCurrentPhoneLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.change_phone);
        } else if (STEP_VERIFY_PWD == step) {
            if (needInit) {
                mVerifyPwdEdit.setText("");
                mVerifyPwdFinishBt.setEnabled(false);
            }

            mVerifyPwdLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.change_phone);
        } else if (STEP_INPUT_PHONE == step) {
            if (needInit) {
                mInputPhoneEdit.setText("");
                mInputPhoneChangeBt.setEnabled(false);
            }

            mInputPhoneLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.change_phone);
        } else if (STEP_VALCODE == step) {
            if (needInit) {
                mValCodeEdit.setText("");
                // Setting up the code step assumes a code was just sent. It shows the target
                // number, resets the resend label, and disables resend while a 60-second countdown
                // starts; only showCountdownFinished re-enables it.
                mValCodePhoneShowTV.setText(getString(R.string.valcode_already_sent_to_phone2,
                        AppUtils.getTextOrNull(mInputPhoneEdit)));
                // 发送成功
                mGetValCodeTv.setPadding(0, 0, 0, 0);
                mGetValCodeTv.setText(getString(R.string.get_valcode));

                mChangePhoneFinishBt.setEnabled(false);
                mGetValCodeTv.setEnabled(false);
                mPresenter.startCountdown(60);
            }


            mSendValCodeLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText(R.string.input_valcode);
        }

        currentStep = step;
    }


    /**
     * Asks the user to confirm the new number. Confirming checks the network, shows the progress
     * dialog and asks the presenter to check the account for that number; the callbacks below
     * close that progress dialog.
     */
    private void showConfirmPhoneDialog(final String phone) {
        confirmDialog = WidgetFactory.createByType(this, 1);
        // Keeps the soft keyboard hidden while the dialog is up.
        confirmDialog.getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        confirmDialog.setTitle(getString(R.string.confirm_phone));
        confirmDialog.setMessage(getString(R.string.want_change_phone)
                + AppUtils.getTextOrNull(mInputPhoneEdit));
        confirmDialog.show();
        confirmDialog.setConfirmButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (!NetworkUtils.checkNetwork(SeatsApp.getInstance(), true)) {
                    return;
                }

                showProcessDialog(getString(R.string.operating));
                mPresenter.checkAccount(phone);
            }
        });
        // Drops the field reference whenever the dialog goes away, whether it was confirmed or
        // dismissed.
        confirmDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
    }


    /**
     * 进入密码验证
     */
    @OnClick(R.id.bt_change_phone)
    public void onChangePhoneClick() {
        showStep(STEP_VERIFY_PWD, true);
    }

    /**
     * 密码验证
     */
    @OnClick(R.id.btn_verify_pwd_finish)
    public void onVerifyFinishClick() {
        if (!NetworkUtils.checkNetwork(ChangePhoneActivity.this, true)) {
            return;
        }

        String pwdStr = AppUtils.getTextOrNull(mVerifyPwdEdit);
        // A null from getTextOrNull is treated as an empty field; in that case the watcher
        // normally keeps this button disabled anyway.
        if (null == pwdStr) {
            AppUtils.showMessageRes(R.string.please_input_pwd);
            return;
        }

        showProcessDialog(getString(R.string.operating));
        mPresenter.verifyPassword(pwdStr);
    }

    /**
     * 输入手机号
     */
    @OnClick(R.id.btn_input_phone_change)
    public void onInputPhoneFinishClick() {
        // Checks run in order: the number is present, it has a valid phone format, and it differs
        // from the session user's current number. Only then is confirmation asked.
        String phoneStr = AppUtils.getTextOrNull(mInputPhoneEdit);
        if (null == phoneStr) {
            AppUtils.showMessageRes(R.string.please_input_phone_num);
            return;
        } else if (!AppUtils.isPhoneNumber(phoneStr)) {
            AppUtils.showMessageRes(R.string.phone_format_error);
            return;
        } else if (phoneStr.equals(UserSession.getInstance().getUser().getTelephone())) {
            AppUtils.showMessageRes(R.string.phone_shame);
            return;
        }

        showConfirmPhoneDialog(phoneStr);
    }

    /**
     * 提交修改
     */
    @OnClick(R.id.bt_finish_change_phone)
    public void onChangePhoneFinishClick() {
        // Sends the number from the input step together with the code. Both fields keep their
        // text, because the code step is reached only after the number step.
        if (!NetworkUtils.checkNetwork(ChangePhoneActivity.this, true)) {
            return;
        }

        showProcessDialog(getString(R.string.operating));
        mPresenter.changePhoneNumber(AppUtils.getTextOrNull(mInputPhoneEdit),
                AppUtils.getTextOrNull(mValCodeEdit));
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.tv_get_valcode)
    public void onSendValCodeClick() {
        // A resend shows no progress dialog. That is why showCodeSent and showCodeError close a
        // dialog only while the code layout is still hidden.
        if (!NetworkUtils.checkNetwork(ChangePhoneActivity.this, true)) {
            return;
        }

        mGetValCodeTv.setEnabled(false);
        mPresenter.startCountdown(60);
        mPresenter.requestPhoneCode(AppUtils.getTextOrNull(mInputPhoneEdit));
    }

    @Override
    public void showCodeSent() {
        // A hidden code layout means this is the first send after confirmation. The progress
        // dialog is closed and the code step opens with a fresh countdown; on a resend only the
        // message is shown.
        if (mSendValCodeLayout.getVisibility() != View.VISIBLE) {
            closeDialog();
            // 发送成功
            mSendValCodeLayout.setVisibility(View.VISIBLE);
            showStep(STEP_VALCODE, true);
        }

        AppUtils.showMessageRes(R.string.valcode_already_sent_to_phone);
    }

    @Override
    public void showCodeError(String errorMessage) {
        if (mSendValCodeLayout.getVisibility() != View.VISIBLE) {
            closeDialog();
        }

        AppUtils.showMessage(errorMessage);
    }

    @Override
    public void showCountdown(String secondsLeft) {
        // Adds horizontal padding while the resend text with the supplied value is shown;
        // showCountdownFinished resets it to 0.
        mGetValCodeTv.setPadding(10, 0, 10, 0);
        mGetValCodeTv.setText(getString(R.string.resend_valcode, secondsLeft));
    }

    @Override
    public void showCountdownFinished() {
        mGetValCodeTv.setPadding(0, 0, 0, 0);
        mGetValCodeTv.setEnabled(true);
        mGetValCodeTv.setText(getString(R.string.reget_valcode));
    }

    @Override
    public void showPhoneExists() {
        closeDialog();
        AppUtils.showMessageRes(R.string.phone_exist);
    }

    /**
     * Decides whether the flow goes on after the account check. For the three listed error codes,
     * or either of the two messages compared here, a code is requested for the new number while
     * the progress dialog stays open. Any other status closes the dialog and shows its message.
     */
    @Override
    public void showCodeStatus(int errorCode, String codeMsg) {
        if (errorCode == 10060
                || errorCode == 10011
                || errorCode == 10008
                || getString(R.string.phone_not_register).equals(codeMsg)
                || getString(R.string.user_not_exist).equals(codeMsg)) {
            mPresenter.requestPhoneCode(AppUtils.getTextOrNull(mInputPhoneEdit));
        } else {
            closeDialog();
            AppUtils.showMessage(codeMsg);
        }

    }

    @Override
    public void showChangePhoneResult(boolean success, String errorMessage) {
        // On success, the cached login password is cleared and remember-password is turned off
        // before the screen closes.
        closeDialog();
        if (success) {
            CacheManager.getInstance().putValue("loginPwd", (Object) "");
            CacheManager.getInstance().putValue("rememberPwd", false);
            AppUtils.showMessageRes(R.string.edit_success);
            finish();
        } else {
            AppUtils.showMessage(errorMessage);
        }
    }

    @Override
    public void showVerifyPasswordResult(boolean success, String errorMessage) {
        closeDialog();
        if (success) {
            // Once the password passes, the flow moves on with a fresh, empty number field.
            showStep(STEP_INPUT_PHONE, true);
        } else {
            AppUtils.showMessage(errorMessage);
        }
    }



    /**
     * Steps back one screen, or leaves the activity from the first step; onBackPressed below does
     * the same for the system back button.
     */
    @OnClick(R.id.back_img)
    public void onBack() {
        if (currentStep > 0) {
            showStep(currentStep - 1, false);
        }  else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentStep > 0) {
            showStep(currentStep - 1, false);
        }  else {
            finish();
        }
    }
}
