/*
 * Shows the current nickname or surname from UserSession in an edit box and keeps Finish enabled
 * only while the box holds text. On Finish it checks the network, shows a progress dialog and
 * hands the type and text to ModifyNickNamePresenter, whose showModifyResult closes the dialog and
 * then either finishes the screen or shows the error.
 */
package com.elnomex.seats.ui.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.main.ModifyNickNameContract;
import com.elnomex.seats.presenter.main.ModifyNickNamePresenter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Edits the nickname (extra nickActivityType 0) or the surname (1). Views are bound by
 * ModifyNickNameActivity_ViewBinding.
 */
public class ModifyNickNameActivity extends BaseActivity<ModifyNickNamePresenter> implements ModifyNickNameContract.View {

    /**
     * Set by the binding class and nulled again by its unbind.
     */
    View mTitleBar;
    TextView mTitleTv;
    ClearEditText mNameEdit;
    Button mFinishBt;

    /**
     * Read once from the intent and reused by modifyName, so the field saved is the one shown.
     */
    private int nickActivityType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_nick_name;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        // A missing extra defaults to 0, the nickname.
        nickActivityType = getIntent().getIntExtra("nickActivityType", 0);
        String name;
        if (nickActivityType == 0) {
            mTitleTv.setText(R.string.label_nickname);
            name = UserSession.getInstance().getUser().getNickname();
        } else {
            mTitleTv.setText(R.string.label_surname);
            name = UserSession.getInstance().getUser().getSurname();
        }
        mFinishBt.setVisibility(View.VISIBLE);
        mFinishBt.setText(R.string.finish);
        // Disabled first. The watcher is attached before setText below, so a non-empty stored name
        // runs through it and enables Finish at once.
        mFinishBt.setEnabled(false);
        mNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFinishBt.setEnabled(!TextUtils.isEmpty(AppUtils.getTextOrNull(mNameEdit)));
            }
        });
        // A null stored name leaves the box empty and Finish disabled.
        if (name != null) {
            mNameEdit.setText(name);
            // Puts the cursor after the prefilled text.
            mNameEdit.setSelection(name.length());
        }
    }

    public void modifyName() {
        // When the check fails, neither the dialog nor the request is started.
        if (NetworkUtils.checkNetwork(this, true)) {
            showProcessDialog(getString(R.string.operating));
            mPresenter.modifyName(nickActivityType, AppUtils.getTextOrNull(mNameEdit));
        }
    }

    public void onBack() {
        finish();
    }

    @Override
    public void showModifyResult(boolean success, String message) {
        // The dialog is closed on both outcomes. On failure the screen stays open for another try,
        // and an empty message shows nothing.
        closeDialog();
        if (success) {
            AppUtils.showMessageRes(R.string.edit_success);
            finish();
        } else if (!TextUtils.isEmpty(message)) {
            AppUtils.showMessage(message);
        }
    }
}
