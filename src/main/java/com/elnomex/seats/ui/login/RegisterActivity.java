/*
 * Registration screen that takes a phone number, a validation code and a password, requires the
 * protocol to be ticked, and submits through RegisterPresenter together with the open ids from the
 * intent and the last known location. Asking for a code first runs checkAccount. showCodeStatus
 * then decides whether requestValCode starts a 60-step countdown and sends the code, and
 * showCountdown and showCountdownFinished keep the get-code button updated. A shared text watcher
 * and the agreement toggle recompute whether the register button is enabled. After a successful
 * registration the screen logs in with the same phone and password, and showLoginResult opens
 * MainActivity or shows the error before finishing.
 */
package com.elnomex.seats.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.LocationManager2;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.login.RegisterContract;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.presenter.login.RegisterPresenter;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

/**
 * @Describe 注册
 */
public class RegisterActivity extends BaseActivity<RegisterPresenter> implements RegisterContract.View {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;

    @BindView(R.id.edit_password)
    ClearEditText mPasswordEdit;

    @BindView(R.id.edit_valcode)
    ClearEditText mValCodeEdit;

    @BindView(R.id.tv_get_valcode)
    TextView mValCodeTv;

    @BindView(R.id.img_has_read_protocol)
    ImageView mHasReadProtocolImg;

    @BindView(R.id.bt_register)
    TextView mRegisterBt;

    @BindView(R.id.register_protocol_layout)
    View mRegisterProtocolLayout;

    @BindView(R.id.tv_user_protocol)
    TextView mUserProtocolTv;

    @BindView(R.id.img_pwd_show)
    ImageView mPwdShowImg;

    /**
     * Toggled by setPwdShow; it starts false, which matches the hidden password input.
     */
    private boolean pwdShown;


    /**
     * Stays false until the agreement row is tapped. It gates the register button both in the
     * watcher and in onHasReadProtocolImgClick.
     */
    private boolean hasReadProtocol;


    /**
     * True from requestValCode until showCountdownFinished. While it is set, the watcher never
     * re-enables the get-code button, even for a full-length phone number.
     */
    private boolean valCodeCounting;

    /**
     * Read from the launching intent and null when the extra is absent; passed to
     * registerWithDetails as is. qqOpenId comes from the extra qqXinOpenId.
     */
    private String weiXinOpenId;
    private String qqOpenId;
    /**
     * Set by showLocation when the presenter delivers a location, and possibly still null when the
     * user submits.
     */
    private LocationBean location;

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.register);
        weiXinOpenId = getIntent().getStringExtra("weiXinOpenId");
        qqOpenId = getIntent().getStringExtra("qqXinOpenId");
        mPasswordEdit.addTextChangedListener(textWatcher);
        mPhoneEdit.addTextChangedListener(textWatcher);
        mValCodeEdit.addTextChangedListener(textWatcher);
        mValCodeEdit.setClearIconVisible(false);
        mPasswordEdit.setClearIconVisible(false);
        mValCodeTv.setEnabled(false); // 开始时设置为false.
        // Both buttons start disabled; only the watcher, the agreement toggle or the countdown
        // callbacks enable them again.
        mRegisterBt.setEnabled(false);
        // A password input type can switch an EditText to a monospace font, so the default
        // typeface is set back explicitly.
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        // Location is requested up front so it is likely ready by submit time; onRegisterClick has
        // a fallback if it is not.
        mPresenter.requestLocation();
        setupProtocolText();
    }

    /**
     * Checks the network, then whether phone, code and password are present, then the password
     * rule; the first failure shows its message and stops. Phone and code lengths are not checked
     * again here, since enabling the button already required them.
     */
    @OnClick(R.id.bt_register)
    public void onRegisterClick() {
        if (NetworkUtils.checkNetwork(this, true)) {
            String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
            String valCode = AppUtils.getTextOrNull(mValCodeEdit);
            String pwd = AppUtils.getTextOrNull(mPasswordEdit);
            if (null == phoneNum) {
                AppUtils.showMessageRes(R.string.please_input_phone_num);
                return;
            }
            if (null == valCode) {
                AppUtils.showMessageRes(R.string.please_input_message_valcode);
                return;
            }
            if (null == pwd) {
                AppUtils.showMessageRes(R.string.please_input_pwd);
                return;
            }
            if (!AppUtils.isPasswordValid(pwd)) {
                AppUtils.showMessageRes(R.string.app_password_rule);
                return;
            }
            // Falls back to LocationManager2's last fix, and caches it in location so later taps
            // reuse it.
            if (null == location) {
                location = LocationManager2.getInstance().getLastLocation();
            }
            if (null != location) {
                // Coordinates are turned into strings by concatenation, so a longitude of 116.4 is
                // sent as "116.4"; with no fix at all, both are sent as null.
                mPresenter.registerWithDetails(phoneNum, valCode, pwd, weiXinOpenId, qqOpenId, location.getLongitude() + "", location.getLatitude() + "");
            } else {
                mPresenter.registerWithDetails(phoneNum, valCode, pwd, weiXinOpenId, qqOpenId, null, null);
            }
        }
    }

    @OnClick(R.id.tv_get_valcode)
    public void onSendValCodeClick() {
        if (NetworkUtils.checkNetwork(this, true)) {
            String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
            if (null == phoneNum) {
                AppUtils.showMessageRes(R.string.please_input_phone_num);
                return;
            }
            if (!AppUtils.isPhoneNumber(phoneNum)) {
                AppUtils.showMessageRes(R.string.phone_format_error);
                return;
            }
            // A code request starts with an account check, not with the send itself;
            // showCodeStatus decides whether to send.
            mPresenter.checkAccount(phoneNum);
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    /**
     * Ticking the box changes no text, so the watcher would not run; the register button rule is
     * therefore recomputed here with the same conditions.
     */
    @OnClick(R.id.has_read_protocol_layout)
    public void onHasReadProtocolImgClick() {
        hasReadProtocol = !hasReadProtocol;
        mHasReadProtocolImg.setImageResource(hasReadProtocol ? R.mipmap.icon_agree_sel : R.mipmap.icon_agree_not_sel);
        String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
        String password = AppUtils.getTextOrNull(mPasswordEdit);
        String valCode = AppUtils.getTextOrNull(mValCodeEdit);
        // Lengths must match exactly. If phoneNumLength were 11, a 10-digit phone would keep the
        // button disabled even with every other condition met.
        boolean enable = !TextUtils.isEmpty(phoneNum)
                && phoneNum.length() == AppConfig.phoneNumLength
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(valCode)
                && valCode.length() == AppConfig.validationCodeMaxLength
                && hasReadProtocol;
        mRegisterBt.setEnabled(enable);
    }

    private void openRegisterProtocol() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(R.string.register_protocol_title));
        intent.putExtra("webViewUrl", "http://app-host.example:10001/html/register.html");
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(R.string.register_privacy_policy));
        intent.putExtra("webViewUrl", "http://app-host.example:10001/html/privacy.html");
        startActivity(intent);
    }

    /**
     * 设置用户协议文本
     */
    private void setupProtocolText() {
        String protocol = getString(R.string.protocol_str);

        String registerProtocolStr = getString(R.string.register_protocol);
        String userPrivacyPolicyStr = getString(R.string.privacy_policy);

        // indexOf finds the first occurrence of each phrase in the combined text. If a phrase is
        // absent it returns -1 and setSpan throws, so protocol_str must contain both phrases in
        // every locale.
        int registerIndex = protocol.indexOf(registerProtocolStr);
        int userPivacyPolicyIndex = protocol.indexOf(userPrivacyPolicyStr);
        SpannableString spannableString = new SpannableString(protocol);
        // Each phrase range gets both a color span and a ClickableSpan. The color comes from this
        // span because the clickable spans' updateDrawState only turns off the underline.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color)), registerIndex, registerIndex + registerProtocolStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color)), userPivacyPolicyIndex, userPivacyPolicyIndex + userPrivacyPolicyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan registerSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openRegisterProtocol();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        spannableString.setSpan(registerSpan, registerIndex, registerIndex + registerProtocolStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, userPivacyPolicyIndex, userPivacyPolicyIndex + userPrivacyPolicyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserProtocolTv.setText(spannableString);
        mUserProtocolTv.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the phrases are
        // drawn colored but never respond.
        mUserProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One watcher is shared by all three inputs, so it reruns on every edit; focus checks tell
     * which field is being typed in.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 过滤密码中的非法字符
            if (mPasswordEdit.hasFocus() && !TextUtils.isEmpty(s.toString())) {
                // If characters were removed, setText fires this watcher again, but the second
                // pass finds nothing to remove and stops there. The cursor is moved to the end so
                // typing continues after the cleaned text.
                String checkPasPhrase = AppUtils.removeInvalidChars(s.toString(), 1);
                if (!s.toString().equals(checkPasPhrase)) {
                    mPasswordEdit.setText(checkPasPhrase);
                    mPasswordEdit.setSelection(checkPasPhrase.length());
                }
            }
            String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
            String valCode = AppUtils.getTextOrNull(mValCodeEdit);
            // The get-code button follows the phone field only while that field has focus. A phone
            // shorter than phoneNumLength disables it, and a full one enables it unless a
            // countdown is running. Edits in other fields leave the button unchanged.
            if (mPhoneEdit.hasFocus() && (null == phoneNum || TextUtils.isEmpty(phoneNum) || phoneNum.length() < AppConfig.phoneNumLength)) {
                mValCodeTv.setEnabled(false);
            } else {
                if (mPhoneEdit.hasFocus() && !valCodeCounting) {
                    mValCodeTv.setEnabled(true);
                }
            }

            // Same rule as in onHasReadProtocolImgClick, written as the negation of any failing
            // condition.
            boolean isRegisterEnable = !(null == phoneNum
                    || TextUtils.isEmpty(phoneNum)
                    || phoneNum.length() != AppConfig.phoneNumLength
                    || TextUtils.isEmpty(AppUtils.getTextOrNull(mPasswordEdit))
                    || TextUtils.isEmpty(valCode)
                    || valCode.length() != AppConfig.validationCodeMaxLength
                    || !hasReadProtocol);
            mRegisterBt.setEnabled(isRegisterEnable);
        }
    };

    /**
     * Changing the input type can move the cursor, so it is put back at the end of the text. Only
     * the hidden case resets the typeface, because the password variation is what switches to
     * monospace.
     */
    @OnClick(R.id.img_pwd_show)
    public void setPwdShow() {
        pwdShown = !pwdShown;
        if (pwdShown) {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPwdShowImg.setImageResource(R.mipmap.pwd_on);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdShowImg.setImageResource(R.mipmap.pwd_off);
            mPasswordEdit.setTypeface(Typeface.DEFAULT);
        }
        String pwd = AppUtils.getTextOrNull(mPasswordEdit);
        if (null != pwd) {
            mPasswordEdit.setSelection(pwd.length());
        }
    }

    @Override
    public void showPhoneExists() {
        LogUtils.logError(TAG, "onCheckSuccess");
        AppUtils.showMessageRes(R.string.phone_exist);
    }

    /**
     * Called after checkAccount. It closes the dialog, then any of the three listed status values,
     * or a message equal to the phone_not_register or user_not_exist string, starts the code
     * request; any other result only shows msg.
     */
    @Override
    public void showCodeStatus(int status, String msg) {
        closeDialog();
        if (status == 10060 ||status == 10011 || status == 10008 || getString(R.string.phone_not_register).equals(msg) || getString(R.string.user_not_exist).equals(msg)) {
            String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
            requestValCode(phoneNum);
        } else {
           AppUtils.showMessage(msg);
        }
    }

    /**
     * Logs in at once using the values still in the fields; showLoginResult handles the outcome.
     */
    @Override
    public void showRegisterSuccess() {
        LogUtils.logError(TAG, "onRegisterSuccess");
        AppUtils.showMessageRes(R.string.register_success);
        showProcessDialog(getString(R.string.logining));
        mPresenter.login(AppUtils.getTextOrNull(mPhoneEdit), AppUtils.getTextOrNull(mPasswordEdit));
    }

    @Override
    public void showRegisterError(String msg) {
        AppUtils.showMessage(msg);
    }

    @Override
    public void showCodeSent() {
        LogUtils.logError(TAG, "onSendValCodeSuccess");
        AppUtils.showMessageRes(R.string.valcode_already_sent_to_phone);
    }

    @Override
    public void showErrorMessage(String msg) {
        AppUtils.showMessage(msg);
    }

    @Override
    public void showCountdown(String msg) {
        // Each msg from the presenter's countdown is formatted into the reget_valcode_after
        // string.
        mValCodeTv.setText(getString(R.string.reget_valcode_after, msg));
    }

    @Override
    public void showCountdownFinished() {
        // The flag is cleared before the phone check, so the button is re-enabled for a phone of
        // at least phoneNumLength characters, whichever field has focus.
        valCodeCounting = false;
        String phoneNum = AppUtils.getTextOrNull(mPhoneEdit);
        if (null == phoneNum || TextUtils.isEmpty(phoneNum) || phoneNum.length() < AppConfig.phoneNumLength) {
            mValCodeTv.setEnabled(false);
        } else {
            if (!valCodeCounting) {
                mValCodeTv.setEnabled(true);
            }
        }
        mValCodeTv.setText(getString(R.string.reget_valcode));
    }

    private void requestValCode(String phoneNum) {
        // The flag is set and the button disabled before calling the presenter, so a repeated tap
        // cannot request a second code. The countdown starts whether or not the send succeeds.
        valCodeCounting = true;
        mValCodeTv.setEnabled(false);
        mPresenter.startCountdown(60);
        mPresenter.sendVerifyCode(phoneNum);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void showLoginResult(boolean isSuccess, String msg) {
        closeDialog();
       if (isSuccess) {
           AppUtils.showMessageRes(R.string.perfect_user_data);
           Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
           intent.putExtra("loginFromRegister", true);
           startActivity(intent);
       } else {
           if (!TextUtils.isEmpty(msg)) {
               AppUtils.showMessage(msg);
           }
       }
        finish();
    }

    @Override
    public void showLocation(LocationBean location) {
        // Stored for onRegisterClick; a later call replaces the earlier value.
        this.location = location;
    }
}
