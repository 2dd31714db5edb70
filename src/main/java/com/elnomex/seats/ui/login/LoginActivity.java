/*
 * Runs the login screen, where a user signs in with phone and password, with phone and SMS code,
 * or through WeChat or QQ authorisation. Each request goes to the LoginPresenter, and the
 * presenter answers through the LoginContract.View callbacks. processLogic restores the saved
 * phone, a masked password placeholder and the remember icon from CacheManager, then attaches one
 * shared text watcher to all three input fields. The fields isNormalLogin, agreedProtocol and
 * canResendValCode drive which buttons are enabled, so every tab switch, protocol toggle, edit or
 * countdown event recomputes them. QQ results come back through onActivityResult into qqListener,
 * which hands the token and openid to the presenter.
 */
package com.elnomex.seats.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.login.LoginContract;
import com.elnomex.seats.model.bean.ThirdLoginResultBean;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.presenter.login.LoginPresenter;
import com.elnomex.seats.ui.findpwd.FindPwdActivity;
import com.elnomex.seats.widget.ClearEditText;
import com.elnomex.seats.widget.LinearLayoutView;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Also receives keyboard state changes from the root LinearLayoutView so it can show or hide the
 * logo.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginContract.View, LinearLayoutView.KeyboardStateListener {
    private static final String logTag = LoginActivity.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.back_img)
    ImageButton mBackImg;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.tv_get_valcode)
    TextView mValCodeTv;
    @BindView(R.id.btn_fun_text)
    Button mRegister;
    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;
    @BindView(R.id.edit_password)
    ClearEditText mPasswordEdit;
    @BindView(R.id.password_layout)
    View mPasswordLayout;
    @BindView(R.id.valcode_layout)
    View mValCodeLayout;
    @BindView(R.id.edit_valcode)
    ClearEditText mValCodeEdit;
    @BindView(R.id.tv_nor_login)
    TextView mNormalLoginTv;
    @BindView(R.id.tv_quick_login)
    TextView mQuickLoginTv;
    @BindView(R.id.forgot_rem_layout)
    View mForgotRemPwdLayout;
    @BindView(R.id.img_rem_pwd)
    ImageView mRemPwdImg;
    @BindView(R.id.bt_login)
    TextView mLoginBt;
    @BindView(R.id.img_weixin_oauth)
    ImageView mWeiXinLoginImg;
    @BindView(R.id.img_qq_oauth)
    ImageView mQQLoginImg;
    @BindView(R.id.img_logo)
    ImageView mLogoImg;
    @BindView(R.id.root_layout)
    LinearLayoutView mRootLayout;
    @BindView(R.id.img_has_read_protocol)
    ImageView mHasReadProtocolImg;
    @BindView(R.id.tv_user_protocol)
    TextView mUserProtocolTv;
    /**
     * Starts false, so the login button and both third-party buttons begin disabled until the
     * agreement row is tapped.
     */
    private boolean agreedProtocol;
    /**
     * Passed to the presenter as the login kind, and compared with loginType in
     * showThirdLoginResult, where 1 and 2 are the same codes loginType uses for WeChat and QQ.
     */
    private final int normalLoginType = 1;
    private final int quickLoginType = 2;
    private boolean isNormalLogin = true;
    /**
     * Cleared in showCodeSent and set again in showCountdownFinished, so the get-code view stays
     * disabled while a countdown runs.
     */
    private boolean canResendValCode = true;
    /**
     * Shown in place of the stored password; onLoginBtClick and showLoginSuccess compare against
     * it to tell an untouched restored field from newly typed text.
     */
    private final String maskedPassword = "**********";
    /**
     * Created in processLogic, so qqLogin depends on that setup having run first.
     */
    private Tencent qqApi;
    /**
     * 1 wechat
     * 2 qq
     */
    private int loginType;
    /**
     * One watcher is shared by the phone, password and code fields, so any edit in any of them
     * re-evaluates the login button.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only password edits are filtered; phone and code text pass through unchanged.
            if (mPasswordEdit.hasFocus()) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String filterCharPwdStr = AppUtils.removeInvalidChars(s.toString(), normalLoginType);
                    if (!s.toString().equals(filterCharPwdStr)) {
                        mPasswordEdit.setText(filterCharPwdStr);
                        // setText moves the cursor, so it is put back at the end of the filtered
                        // text.
                        mPasswordEdit.setSelection(filterCharPwdStr.length());
                    }
                }

            }
            // Also fires for the setText calls in processLogic, because the watcher is attached
            // before the saved values are restored.
            updateLoginButtonState();

        }
    };


    /**
     * The soft input mode is applied to the window before the layout id is handed back.
     */
    @Override
    public int getLayoutId() {
        // 设置软键盘调节模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return R.layout.activity_login;
    }

    @Override
    public void processLogic() {
        // 修改状态栏
        ImmersionBar.setTitleBar(this, mTitleBar);
        // 密码输入框添加监听器
        mPasswordEdit.addTextChangedListener(textWatcher);

        // 手机号码输入框添加监听器
        mPhoneEdit.addTextChangedListener(textWatcher);
        // 验证码输入框添加监听器
        mValCodeEdit.addTextChangedListener(textWatcher);
        // The code field never shows its clear icon.
        mValCodeEdit.setClearIconVisible(false);
        // 设置键盘状态变化监听器
        mRootLayout.setKeyBordStateListener(this);
        // 初始化控件颜色等
        mTitleBar.setBackgroundResource(R.color.transparent);
        mBackImg.setImageResource(R.mipmap.icon_tran_back_nor);
        mTitleTv.setText(R.string.login);
        mTitleTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        mRegister.setVisibility(View.VISIBLE);
        mRegister.setText(R.string.register);
        mRegister.setTextColor(ContextCompat.getColor(this, R.color.white));
        mNormalLoginTv.setTextColor(ContextCompat.getColor(this, R.color.text_focus_color));
        // 获取保存的手机号码
        String lastPhone = CacheManager.getInstance().getString("loginPhone", "");
        if (!TextUtils.isEmpty(lastPhone)) {
            mPhoneEdit.setText(lastPhone);
        }
        // 获取是否记住密码
        if (CacheManager.getInstance().getBoolean("rememberPwd", false)) {
            // The stored value itself is never put in the field; only the placeholder appears, and
            // only when something was stored.
            final String lastPwd = CacheManager.getInstance().getString("loginPwd", "");
            if (!TextUtils.isEmpty(lastPwd)) {
                mPasswordEdit.setText(maskedPassword);
            }
            mRemPwdImg.setImageResource(R.mipmap.icon_rem_pwd_sel);
        }

        // Because agreedProtocol starts false, a fresh screen always gets a disabled login button
        // here.
        final String phone = AppUtils.getTextOrNull(mPhoneEdit);
        final String password = AppUtils.getTextOrNull(mPasswordEdit);
        // 注意与点击事件中登录按钮状态的判断条件保持一致
        if (phone == null || password == null || !agreedProtocol) {
            mLoginBt.setEnabled(false);
        } else {
            mLoginBt.setEnabled(true);
        }
        mQQLoginImg.setEnabled(agreedProtocol);
        mWeiXinLoginImg.setEnabled(agreedProtocol);
        mValCodeTv.setEnabled(phone != null);
        // Starts in password mode to match isNormalLogin being true.
        mPasswordLayout.setVisibility(View.VISIBLE);
        mValCodeLayout.setVisibility(View.GONE);
        // The get-code view starts disabled; onQuickLogin and updateLoginButtonState re-enable it
        // in quick mode.
        mValCodeTv.setEnabled(false);

        qqApi = Tencent.createInstance(AppConfig.qqAppId, this);
        setProtocolText();
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // Combines ADJUST_NOTHING with STATE_ALWAYS_HIDDEN for the keyboard handling ImmersionBar
        // sets up.
        mImmersionBar.statusBarDarkFont(false).keyboardEnable(true,
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN).init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.logError(logTag, "onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, not the one that
        // first launched the activity.
        setIntent(intent);
    }

    @OnClick(R.id.tv_forgot_pwd)
    public void onForgotPwdClick() {
        startActivity(new Intent(this, FindPwdActivity.class));
    }

    @OnClick(R.id.tv_nor_login)
    public void onNormalLogin() {
        // Acts only on an actual mode change, so repeated taps on the active tab do nothing.
        if (!isNormalLogin) {
            mPasswordLayout.setVisibility(View.VISIBLE);
            mForgotRemPwdLayout.setVisibility(View.VISIBLE);
            mValCodeLayout.setVisibility(View.GONE);
            mNormalLoginTv.setTextColor(ContextCompat.getColor(this, R.color.text_focus_color));
            mQuickLoginTv.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            isNormalLogin = true;
            updateLoginButtonState();
        }
    }

    @OnClick(R.id.tv_quick_login)
    public void onQuickLogin() {
        if (isNormalLogin) {
            mPasswordLayout.setVisibility(View.GONE);
            // INVISIBLE keeps the forgot/remember row's space in quick mode, so the layout below
            // does not jump.
            mForgotRemPwdLayout.setVisibility(View.INVISIBLE);
            mValCodeLayout.setVisibility(View.VISIBLE);
            mNormalLoginTv.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            mQuickLoginTv.setTextColor(ContextCompat.getColor(this, R.color.text_focus_color));
            isNormalLogin = false;
            updateLoginButtonState();
            mValCodeTv.setEnabled(canResendValCode && AppUtils.getTextOrNull(mPhoneEdit) != null);
        }
    }

    /**
     * The button needs a phone of exactly AppConfig.phoneNumLength characters. Password mode also
     * needs a non-empty password, and quick mode needs a code of exactly
     * AppConfig.validationCodeMaxLength; both need agreedProtocol. For example, in quick mode with
     * a full-length phone but a code one character short, state ends false.
     */
    final void updateLoginButtonState() {
        // 根据不同登录类型判断输入框的填写状况，改变登录按钮的状态
        final String phone = AppUtils.getTextOrNull(mPhoneEdit);
        final String valCode = AppUtils.getTextOrNull(mValCodeEdit);
        boolean state = !TextUtils.isEmpty(phone) && phone.length() == AppConfig.phoneNumLength;
        // && binds tighter than ||, so this reads as (password mode and password present) or
        // (quick mode and full-length code).
        state = state && (isNormalLogin && !TextUtils.isEmpty(AppUtils.getTextOrNull(mPasswordEdit))
                || !isNormalLogin && !TextUtils.isEmpty(valCode) && valCode.length() == AppConfig.validationCodeMaxLength);
        mLoginBt.setEnabled(state && agreedProtocol);

        if (!isNormalLogin) {
            // In quick mode, any non-empty phone enables get-code unless a countdown is running;
            // the length check applies only to login.
            mValCodeTv.setEnabled(canResendValCode && phone != null);
        }
    }

    /**
     * Finds both highlighted phrases inside the full protocol sentence, colours them and makes
     * each one tappable. Both strings must occur in protocol_str, otherwise indexOf returns -1 and
     * setSpan rejects the range.
     */
    private void setProtocolText() {
        String text = getString(R.string.protocol_str);
        final String highLight = getString(R.string.register_protocol);
        final String logHighLight = getString(R.string.privacy_policy);

        final int position = text.indexOf(highLight);
        final int logPosition = text.indexOf(logHighLight);

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color)),
                position, position + highLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color)),
                logPosition, logPosition + logHighLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openRegisterProtocol();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops both the underline and the default link
                // colour, so the ForegroundColorSpan colour set above is what shows.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan logClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanText.setSpan(clickableSpan1, position, position + highLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(logClickableSpan, logPosition, logPosition + logHighLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserProtocolTv.setText(spanText);
        // A transparent highlight hides the tap highlight on the spans.
        mUserProtocolTv.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it onClick never
        // runs.
        mUserProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.rem_pwd_layout)
    public void onRememberPwdClick() {
        // Toggles the persisted flag, not the icon state, and swaps the icon to match the new
        // value.
        boolean checked = CacheManager.getInstance().getBoolean("rememberPwd", false);
        if (checked) {
            mRemPwdImg.setImageResource(R.mipmap.icon_rem_pwd_unsel);
        } else {
            mRemPwdImg.setImageResource(R.mipmap.icon_rem_pwd_sel);
        }
        CacheManager.getInstance().putValue("rememberPwd", !checked);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.tv_get_valcode)
    public void onSendValCodeClick() {
        // Nothing happens if checkNetwork reports no network.
        if (NetworkUtils.checkNetwork(this, true)) {
            final String phone = AppUtils.getTextOrNull(mPhoneEdit);
            // The number is checked again here, beyond the length-only check that enabled the
            // button.
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showMessageRes(R.string.phone_format_error);
            } else {
                mPresenter.sendVerifyCode(phone);
            }
        }
    }

    @OnClick(R.id.bt_login)
    public void onLoginBtClick() {
        if (NetworkUtils.checkNetwork(this, true)) {
            final String phone = AppUtils.getTextOrNull(mPhoneEdit);
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showMessageRes(R.string.phone_format_error);
            } else {
                // The dialog is closed in showLoginSuccess or showLoginError.
                this.showProcessDialog(getString(R.string.logining));
                if (isNormalLogin) {
                    String password = AppUtils.getTextOrNull(mPasswordEdit);
                    // An untouched placeholder sends the stored loginPwd value with the last flag
                    // false. Newly typed text is sent with the flag true.
                    if (maskedPassword.equals(password)) {
                        password = CacheManager.getInstance().getString("loginPwd", "");
                        mPresenter.login(normalLoginType, phone, password, false);
                    } else {
                        mPresenter.login(normalLoginType, phone, password, true);
                    }
                } else {
                    final String valCode = AppUtils.getTextOrNull(mValCodeEdit);
                    // In quick mode the SMS code takes the password's place as the credential.
                    mPresenter.login(quickLoginType, phone, valCode, false);
                }
            }
        }
    }

    @OnClick(R.id.img_weixin_oauth)
    public void weiXinLogin() {
        if (NetworkUtils.checkNetwork(this, true)) {
            // Set before the install check, so it changes even when WeChat is missing.
            loginType = 1;
            IWXAPI wxapi = WXAPIFactory.createWXAPI(SeatsApp.getInstance(), AppConfig.wxAppId);
            if (!wxapi.isWXAppInstalled()) {
                showThirdLoginError(SeatsApp.getInstance().getString(R.string.no_install_weixin));
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wx_login";
                wxapi.sendReq(req);
            }
        }
    }

    @OnClick(R.id.img_qq_oauth)
    public void qqLogin() {
        if (NetworkUtils.checkNetwork(this, true)) {
            if (!qqApi.isQQInstalled(SeatsApp.getInstance())) {
                showThirdLoginError(SeatsApp.getInstance().getString(R.string.no_install_qq));
            } else {
                loginType = 2;
                // The QQ SDK's result comes back through onActivityResult into qqListener.
                qqApi.login(this, "get_simple_userinfo", qqListener);
            }

        }
    }

    @OnClick(R.id.btn_fun_text)
    public void register() {
        startActivity(new Intent(this, RegisterActivity.class));

    }

    private void openRegisterProtocol() {
        // Both links open the same WebViewActivity, differing only in the title and URL extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(R.string.register_protocol_title));
        intent.putExtra("webViewUrl", "http://app.example:10001/html/register.html");
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(R.string.register_privacy_policy));
        intent.putExtra("webViewUrl", "http://app.example:10001/html/privacy.html");
        startActivity(intent);
    }


    @OnClick(R.id.has_read_protocol_layout)
    public void onHasReadProtocolImgClick() {
        // Flips agreement, then recomputes the login button and both third-party buttons from the
        // new value.
        agreedProtocol = !agreedProtocol;
        mHasReadProtocolImg.setImageResource(agreedProtocol ? R.mipmap.icon_agree_sel : R.mipmap.icon_agree_not_sel);
        updateLoginButtonState();
        mQQLoginImg.setEnabled(agreedProtocol);
        mWeiXinLoginImg.setEnabled(agreedProtocol);
    }


    /**
     * Saves the phone and the login mode, stores an md5 of the password only when it was typed
     * rather than restored, then closes the screen. The password write does not check the
     * rememberPwd flag.
     */
    @Override
    public void showLoginSuccess() {
        closeDialog();
        CacheManager.getInstance().putValue("loginPhone", AppUtils.getTextOrNull(mPhoneEdit));
        if (!maskedPassword.equals(AppUtils.getTextOrNull(mPasswordEdit))) {
            CacheManager.getInstance().putValue("loginPwd", AppUtils.md5(AppUtils.getTextOrNull(mPasswordEdit), 32));
        }
        CacheManager.getInstance().putValue("isNormalLogined", isNormalLogin);

        finish();
    }

    @Override
    public void showLoginError(String message) {
        closeDialog();
        AppUtils.showMessage(message);
        // A failed login resets the saved mode flag to false.
        CacheManager.getInstance().putValue("isNormalLogined", false);
    }

    @Override
    public void showThirdLoginResult(ThirdLoginResultBean thirdLoginResult) {
        LogUtils.logError(logTag, "onThirdAuthLoginSuccess : " + thirdLoginResult.toString());
        if (thirdLoginResult.needBindPhone()) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            if (normalLoginType == loginType) {
                intent.putExtra("weiXinOpenId", thirdLoginResult.getThirdOpenId());
            } else if (quickLoginType == loginType) {
                intent.putExtra("qqXinOpenId", thirdLoginResult.getThirdOpenId());
            }
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void showThirdLoginError(String msg) {
        AppUtils.showMessage(msg);
    }

    @Override
    public void showCodeSent() {
        AppUtils.showMessageRes(R.string.valcode_already_sent_to_phone);
        // Locks the get-code view, then asks the presenter for a 60-step countdown, which reports
        // back through showCountdown and showCountdownFinished.
        canResendValCode = false;
        mValCodeTv.setEnabled(false);
        mPresenter.startCountdown(60);
    }

    @Override
    public void showErrorMessage(String msg) {
        AppUtils.showMessage(msg);
    }

    @Override
    public void showCountdown(String num) {
        // The 10 px side padding is added while counting and removed again in
        // showCountdownFinished.
        mValCodeTv.setPadding(10, 0, 10, 0);
        mValCodeTv.setText(getString(R.string.reget_valcode_after, num));
    }

    @Override
    public void showCountdownFinished() {
        canResendValCode = true;
        mValCodeTv.setEnabled(true);
        mValCodeTv.setPadding(0, 0, 0, 0);
        mValCodeTv.setText(getString(R.string.reget_valcode));
    }

    @Override
    public void clearPassword() {
        // Emptying the field also removes the placeholder. Only the icon is reset, not the
        // rememberPwd flag.
        final Editable password = mPasswordEdit.getText();
        if (password != null) {
            password.clear();
        }
        mRemPwdImg.setImageResource(R.mipmap.icon_rem_pwd_unsel);
    }

    @Override
    public void finishPage() {
        // Guards against finishing an activity that is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ 登录相关的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Only these request codes are handed to the QQ SDK; every result still reaches super
            // below.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Base listener that logs null, empty, error and cancel results and passes a non-empty JSON
     * response to handleJsonResponse, which does nothing unless a subclass overrides it.
     */
    class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                LogUtils.logError(logTag, "QQUiListener response null");
            } else {
                // Assumes the SDK delivers a JSONObject; any other type would throw
                // ClassCastException here.
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse != null && jsonResponse.length() == 0) {
                    LogUtils.logError(logTag, "QQUiListener jsonResponse null");
                } else {
                    handleJsonResponse((JSONObject) response);
                }
            }

        }

        protected void handleJsonResponse(JSONObject response) {

        }

        @Override
        public void onError(UiError e) {
            LogUtils.logError(logTag, "QQUiListener onError: " + e.O00000Oo);
        }

        @Override
        public void onCancel() {
            LogUtils.logError(logTag, "QQUiListener onCancel");
        }
    }

    /**
     * Created with the activity and shared by qqLogin and onActivityResult. optString returns an
     * empty string for a missing key, so the presenter may receive empty values.
     */
    IUiListener qqListener = new QqLoginListener() {
        @Override
        protected void handleJsonResponse(JSONObject response) {
            final String openId = response.optString("openid");
            final String accessToken = response.optString("access_token");
            mPresenter.loginWithQQ(accessToken, openId);
        }
    };

    @Override
    public void onKeyboardStateChanged(int state) {
        // State 0 shows the logo, 1 hides it, and any other value is ignored.
        switch (state) {
            case 0:
                mLogoImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                mLogoImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
