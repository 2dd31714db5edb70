/*
 * Shows the user's emergency contacts, or, when there are none, an inline form for adding the
 * first one. processLogic asks the presenter to load contacts. The results come back through
 * showContactList, showContactError and showContactResult, which switch between the list, the
 * inline form and the error layout. Tapping a row opens AddEmergentActivity in edit mode, except
 * for the user's own number. The add button opens it in add mode, and it is disabled once five
 * contacts exist.
 */
package com.elnomex.seats.ui.emergent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.emergent.EmergentContactContract;
import com.elnomex.seats.model.bean.EmergentContactBean;
import com.elnomex.seats.presenter.emergent.EmergentContactPresenter;
import com.elnomex.seats.ui.emergent.adapter.EmergentContactAdapter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class EmergentContactActivity extends BaseActivity<EmergentContactPresenter> implements EmergentContactContract.View {
    private static final String TAG=EmergentContactActivity.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.btn_fun_text)
    Button mFinishBt;
    @BindView(R.id.input_phone_layout)
    View mInputPhoneLayout;
    @BindView(R.id.contact_list_layout)
    View mContactListLayout;
    @BindView(R.id.error_layout)
    View mErrorLayout;
    @BindView(R.id.name_layout)
    View mNameLayout;
    @BindView(R.id.enable_layout)
    View mEnableLayout;
    @BindView(R.id.edit_phone)
    ClearEditText mPhoneEdit;
    @BindView(R.id.edit_name)
    ClearEditText mNameEdit;
    @BindView(R.id.img_enable)
    ImageView mEnableImg;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.bt_add)
    TextView mAddBt;
    private EmergentContactAdapter adapter;
    /**
     * Starts false here, so a first contact added from the inline form is disabled unless the user
     * taps the toggle.
     */
    private boolean enable;
    /**
     * The name field, enable toggle and Finish appear only while the phone passes
     * AppUtils.isPhoneNumber, and they hide again as soon as it stops passing.
     */
    private SimpleTextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            if (AppUtils.isPhoneNumber(phone)) {
                mNameLayout.setVisibility(View.VISIBLE);
                mEnableLayout.setVisibility(View.VISIBLE);
                mFinishBt.setVisibility(View.VISIBLE);
            } else {
                mNameLayout.setVisibility(View.GONE);
                mEnableLayout.setVisibility(View.GONE);
                mFinishBt.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_emergent_contact;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.emergency_contact);
        mFinishBt.setText(R.string.finish);
        mPhoneEdit.addTextChangedListener(phoneWatcher);
        // This first load shows no progress dialog; reloadContacts does show one.
        mPresenter.loadContacts();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data. showContactList fills it through setNewData.
        adapter = new EmergentContactAdapter(null);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        // A null item animator turns off change animations when the list is replaced.
        mRecyclerView.setItemAnimator(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EmergentContactBean contact=(EmergentContactBean) adapter.getItem(position);
                if(contact!=null){
                    // A row opens the editor when its phone is null or differs from the logged-in
                    // user's telephone. For example, with a user number ending 1234, the row
                    // holding that same number does nothing when tapped.
                    if(contact.getTelephone()==null||!contact.getTelephone().equals(UserSession.getInstance().getUser().getTelephone())){
                        Intent intent =new Intent(EmergentContactActivity.this,AddEmergentActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putParcelable("emergentContact", (EmergentContactBean) adapter.getItem(position));
                        intent.putExtra("emergentContact", bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_fun_text)
    public void onFinishClick() {
        if (NetworkUtils.checkNetwork(this, true)) {
            String phone = AppUtils.getTextOrNull(mPhoneEdit);
            if (phone == null) {
                AppUtils.showMessageRes(R.string.please_input_phone_num);
                return;
            }
            if (!AppUtils.isPhoneNumber(phone)) {
                AppUtils.showMessageRes(R.string.phone_format_error);
                return;
            }
            showProcessDialog(getString(R.string.operating));
            // Always an add, sent with the current enable flag; the result arrives in
            // showContactResult.
            mPresenter.addContact(phone,AppUtils.getTextOrNull(mNameEdit),enable);
        }
    }

    @OnClick(R.id.bt_add)
    public void onAddClick() {
        Intent intent =new Intent(EmergentContactActivity.this,AddEmergentActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.img_enable)
    public void onEnableClick() {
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
    public void showContactList(List<EmergentContactBean> contactList) {
        closeDialog();
        mErrorLayout.setVisibility(View.GONE);
        // An empty list switches to the inline form with only the phone field visible. The watcher
        // then reveals the other fields once a valid number is typed.
        if(contactList.isEmpty()){
            mContactListLayout.setVisibility(View.GONE);
            mInputPhoneLayout.setVisibility(View.VISIBLE);
            mNameLayout.setVisibility(View.GONE);
            mEnableLayout.setVisibility(View.GONE);
            mFinishBt.setVisibility(View.GONE);
        }else{
            // For example, a size of 5 disables the add button and a size of 4 enables it.
            if(contactList.size()>=5){
                mAddBt.setEnabled(false);
            }else{
                mAddBt.setEnabled(true);
            }
            // The user's own number comes first, then enabled contacts, then disabled ones
            List<EmergentContactBean> disabledList=new ArrayList<>();
            List<EmergentContactBean> enabledList=new ArrayList<>();
            List<EmergentContactBean> userList=new ArrayList<>();
            for (EmergentContactBean contact: contactList) {
                // Matches the user's own number. For example, [A disabled, B enabled, U user]
                // becomes [U, B, A], and each group keeps its original order.
                if(contact.getTelephone()!=null&&contact.getTelephone().equals(UserSession.getInstance().getUser().getTelephone())){
                    userList.add(contact);
                }else if(contact.isEnable()){
                    enabledList.add(contact);
                }else{
                    disabledList.add(contact);
                }
            }
            userList.addAll(enabledList);
            userList.addAll(disabledList);
            // This empties the list the presenter passed in; only userList stays in use as the
            // adapter's data.
            contactList.clear();
            disabledList.clear();
            enabledList.clear();
            adapter.setNewData(userList);
            mContactListLayout.setVisibility(View.VISIBLE);
            mInputPhoneLayout.setVisibility(View.GONE);
            mFinishBt.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContactError(String feedback) {
        closeDialog();
        mContactListLayout.setVisibility(View.GONE);
        mInputPhoneLayout.setVisibility(View.GONE);
        // The error layout is clickable and retries the load through reloadContacts.
        mErrorLayout.setVisibility(View.VISIBLE);
        // The feedback text is shown only when the network check passes. The error layout is shown
        // either way.
        if (NetworkUtils.checkNetwork(this, true)) {
            AppUtils.showMessage(feedback);
        }
    }

    @Override
    public void showContactResult(boolean result, String desc) {
        closeDialog();
        if(result){
            AppUtils.showMessageRes(R.string.add_success);
            // A successful add reloads the list. A non-empty result then replaces the inline form
            // with the list.
            mPresenter.loadContacts();
        }else{
            AppUtils.showMessage(desc);
        }
    }

    @OnClick(R.id.error_layout)
    public void reloadContacts() {
        if (NetworkUtils.checkNetwork(this, true)) {
            showProcessDialog(getString(R.string.operating));
            mPresenter.loadContacts();
        }
    }
}
