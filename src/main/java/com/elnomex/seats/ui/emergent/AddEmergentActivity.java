/*
 * Runs the screen that creates one emergency contact or edits an existing one. processLogic looks
 * for a contact passed in the starting intent and, if one is found, switches to edit mode: edit
 * title, visible delete button, fields filled in, and the enable state taken from that contact.
 * The finish and delete clicks check the network, open a progress dialog and hand the request to
 * the presenter. The presenter answers through one of the three show callbacks, which close the
 * dialog and either finish the activity or show the returned feedback.
 */
package com.elnomex.seats.ui.emergent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.emergent.AddEmergentContract;
import com.elnomex.seats.model.bean.EmergentContactBean;
import com.elnomex.seats.presenter.emergent.AddEmergentPresenter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

public class AddEmergentActivity extends BaseActivity<AddEmergentPresenter> implements
        AddEmergentContract.View {
    private static final String TAG = AddEmergentActivity.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.btn_fun_text)
    Button mFinishBt;
    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;
    @BindView(R.id.edit_name)
    ClearEditText mNameEdit;
    @BindView(R.id.img_enable)
    ImageView mEnableImg;
    @BindView(R.id.bt_delete)
    TextView mDeleteBt;
    /**
     * Null in add mode. When it is set, the finish click takes the modify path and the delete
     * button is shown.
     */
    private EmergentContactBean contact;
    /**
     * Starts true so that a new contact is enabled unless the user turns it off. In edit mode it
     * is replaced by the contact's own flag, and it is sent unchanged to add or modify.
     */
    private boolean enable = true;
    /**
     * Enables Finish only when the phone field holds text. The focus check means only typing into
     * the focused field changes the button; filling the field while it is unfocused leaves the
     * button alone.
     */
    private SimpleTextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mPhoneEdit.hasFocus()) {
                String phone = s.toString();
                if (TextUtils.isEmpty(phone)) {
                    mFinishBt.setEnabled(false);
                } else {
                    mFinishBt.setEnabled(true);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_emergent;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.add_emergency);
        mFinishBt.setText(R.string.finish);
        mFinishBt.setVisibility(View.VISIBLE);
        // Finish starts disabled for a new contact. The edit branch turns it back on, because
        // there the phone is already filled in.
        mFinishBt.setEnabled(false);
        mPhoneEdit.addTextChangedListener(phoneWatcher);
        mDeleteBt.setVisibility(View.GONE);
        // The extra's key and the parcelable's key inside the bundle are both "emergentContact",
        // matching how EmergentContactActivity builds the intent.
        Bundle bundle = getIntent().getBundleExtra("emergentContact");
        if (bundle != null) {
            contact = bundle.getParcelable("emergentContact");
            if (contact != null) {
                mTitleTv.setText(R.string.edit_emergency);
                mDeleteBt.setVisibility(View.VISIBLE);
                mPhoneEdit.setText(contact.getTelephone());
                mNameEdit.setText(contact.getName());
                enable = contact.isEnable();
                mFinishBt.setEnabled(true);
                if (enable) {
                    mEnableImg.setImageResource(R.mipmap.bt_enable);
                } else {
                    mEnableImg.setImageResource(R.mipmap.bt_disable);
                }
            }
        }
    }

    @OnClick(R.id.btn_fun_text)
    public void onFinishClick() {
        // Nothing is validated or sent unless NetworkUtils.checkNetwork passes.
        if (NetworkUtils.checkNetwork(this, true)) {
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            // A null result means there is no usable phone text. The format check runs only after
            // this.
            if (phone == null) {
                AppUtils.showMessageRes(R.string.please_input_phone_num);
                return;
            }
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showMessageRes(R.string.phone_format_error);
                return;
            }
            // The dialog stays open until showEmergentSaved or showEmergentUpdated closes it.
            showProcessDialog(getString(R.string.operating));
            if (contact != null) {
                // The contact id is sent as a string. The name may be null when the name field
                // gives no text.
                mPresenter.modifyEmergent(String.valueOf(contact.getId()), phone, AppUtils.getTextOrNull(mNameEdit), enable);
            } else {
                mPresenter.addEmergent(phone, AppUtils.getTextOrNull(mNameEdit), enable);
            }
        }
    }

    @OnClick(R.id.bt_delete)
    public void onDeleteClick() {
        if (NetworkUtils.checkNetwork(this, true)) {
            if (contact != null) {
                showProcessDialog(getString(R.string.operating));
                mPresenter.deleteEmergent(String.valueOf(contact.getId()));
            } else {
                // The delete button is gone in add mode, so this branch only logs.
                LogUtils.logError(TAG, "onDeleteClick mCurrentContact null");
            }
        }
    }

    @OnClick(R.id.img_enable)
    public void onEnableClick() {
        // Flips the flag and swaps the icon to match. The flag is sent only when the user taps
        // Finish.
        enable = !enable;
        if (enable) {
            mEnableImg.setImageResource(R.mipmap.bt_enable);
        } else {
            mEnableImg.setImageResource(R.mipmap.bt_disable);
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    @Override
    public void showEmergentSaved(boolean success, String feedback) {
        closeDialog();
        if (success) {
            AppUtils.showMessageRes(R.string.add_success);
            finish();
        } else {
            AppUtils.showMessage(feedback);
        }
    }

    @Override
    public void showEmergentUpdated(boolean success, String feedback) {
        closeDialog();
        if (success) {
            AppUtils.showMessageRes(R.string.edit_success);
            finish();
        } else {
            AppUtils.showMessage(feedback);
        }
    }

    @Override
    public void showEmergentDeleted(boolean success, String feedback) {
        closeDialog();
        if (success) {
            AppUtils.showMessageRes(R.string.delete_success);
            finish();
        } else {
            AppUtils.showMessage(feedback);
        }
    }
}
