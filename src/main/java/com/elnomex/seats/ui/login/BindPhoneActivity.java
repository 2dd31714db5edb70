/*
 * Collects a phone number and password and passes them, with the weiXinOpenId and qqXinOpenId
 * extras read from the launching Intent, to the presenter's bindPhone. One text watcher is shared
 * by both fields. It strips characters from the password and enables the bind button once the
 * phone has AppConfig.phoneNumLength characters and the password is non-empty. After
 * showBindSuccess, the presenter's autoLogin runs with the current field values, and
 * showLoginSuccess closes the progress dialog and finishes the screen. The register link forwards
 * both ids to RegisterActivity.
 */
package com.elnomex.seats.ui.login;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.elnomex.seats.contract.login.BindPhoneContract;
import com.elnomex.seats.presenter.login.BindPhonePresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

public class BindPhoneActivity extends BaseActivity<BindPhonePresenter> implements BindPhoneContract.View {


    /**
     * Tag passed to LogUtils when a bind succeeds.
     */
    private static final String logTag = BindPhoneActivity.class.getSimpleName();

    /**
     * 绑定标题栏
     */
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.title_bar)
    View mTitleBar;

    /**
     * 手机号码输入框
     */
    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;
    /**
     * 密码输入框
     */
    @BindView(R.id.edit_password)
    ClearEditText mPasswordEdit;
    /**
     * 绑定按钮
     */
    @BindView(R.id.bt_bind)
    TextView mBindBt;

    @BindView(R.id.img_pwd_show)
    ImageView mPwdShowImg;

    /**
     * Either id is null when the Intent lacks that extra; it is passed on unchanged to bindPhone
     * and to RegisterActivity.
     */
    private String weiXinOpenId;
    private String qqOpenId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.bind_account);
        weiXinOpenId = getIntent().getStringExtra("weiXinOpenId");
        // The key "qqXinOpenId" must match the one onRegisterImmClick writes, or the id is lost
        // between screens.
        qqOpenId = getIntent().getStringExtra("qqXinOpenId");
        // The same watcher sits on both fields, so the button state is recomputed whichever field
        // changes.
        mPasswordEdit.addTextChangedListener(textWatcher);
        mPhoneEdit.addTextChangedListener(textWatcher);
        // Both fields start empty, so the button starts disabled until the watcher sees valid
        // input.
        mBindBt.setEnabled(false);
    }

    @OnClick(R.id.bt_bind)
    public void onBindClick() {

        // When checkNetwork returns false, nothing else happens on this click.
        if (NetworkUtils.checkNetwork(this, true)) {
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            String password = AppUtils.getTextOrNull(mPasswordEdit);
            // The phone is checked before the password, so at most one prompt is shown per click.
            if (phone == null) {
                AppUtils.showMessageRes(R.string.please_input_phone_num);
            } else if (password == null) {
                AppUtils.showMessageRes(R.string.please_input_pwd);
            } else {
                mPresenter.bindPhone(phone, password, weiXinOpenId, qqOpenId);
            }
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    /**
     * Starts false, so the first tap switches the field to the visible-password input type.
     */
    private boolean pwdVisible = false;

    @OnClick(R.id.img_pwd_show)
    public void setPwdShow() {
        pwdVisible = !pwdVisible;
        if (pwdVisible) {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPwdShowImg.setImageResource(R.mipmap.pwd_on);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdShowImg.setImageResource(R.mipmap.pwd_off);
        }
        //密码框光标移动到最后
        String pwdText = AppUtils.getTextOrNull(mPasswordEdit);
        // The null check skips setSelection when getTextOrNull returns null.
        if (pwdText != null) {
            mPasswordEdit.setSelection(pwdText.length());
        }
    }

    @Override
    public void showBindSuccess() {
        LogUtils.logError(logTag, "onBindSuccess");
        AppUtils.showMessageRes(R.string.bind_success);
        // The dialog stays open until showLoginSuccess or showLoginError closes it.
        showProcessDialog(getString(R.string.logining));
        // The fields are read again here, so login uses whatever they hold when the bind result
        // arrives.
        mPresenter.autoLogin(AppUtils.getTextOrNull(mPhoneEdit), AppUtils.getTextOrNull(mPasswordEdit));

    }

    @Override
    public void showBindError(String content) {
        AppUtils.showMessage(content);
    }

    @Override
    public void showLoginError(String content) {
        closeDialog();
        AppUtils.showMessage(content);
    }

    @Override
    public void showLoginSuccess() {
        closeDialog();
        finish();
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering runs only while the password field has focus, so edits to the phone field
            // never rewrite the password.
            if (mPasswordEdit.hasFocus() && !TextUtils.isEmpty(s.toString())) {
                String pwd = AppUtils.removeInvalidChars(s.toString(), 1);
                // setText fires this watcher again. The comparison means the text is rewritten
                // only when filtering changed it, and the cursor is put back at the end.
                if (!s.toString().equals(pwd)) {
                    mPasswordEdit.setText(pwd);
                    mPasswordEdit.setSelection(pwd.length());
                }
            }
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            String pwd = AppUtils.getTextOrNull(mPasswordEdit);
            // The button is enabled only when the phone length equals phoneNumLength exactly, so a
            // shorter or longer number keeps it disabled even with a password present.
            boolean enable = !TextUtils.isEmpty(phone) && phone.length() == AppConfig.phoneNumLength && !TextUtils.isEmpty(pwd);
            mBindBt.setEnabled(enable);
        }

    };

    @OnClick(R.id.tv_register_imm)
    public void onRegisterImmClick() {
        // Both ids go out under the same keys processLogic reads, so a registration can carry the
        // pending link forward.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("weiXinOpenId", weiXinOpenId);
        intent.putExtra("qqXinOpenId", qqOpenId);
        startActivity(intent);
    }
}
