/*
 * Lists the users bound to one device, named by the "intent_device_id" extra, and lets the host
 * hand over host rights or remove another user. processLogic wires the adapter and the row popup,
 * then loadUsers asks the presenter for data, which returns through showUserList or showUserError.
 * A row tap opens UserMenuPopup, whose listener opens a confirm dialog; confirming shows a
 * progress dialog and calls the presenter, and each result callback closes that dialog before
 * reloading or showing the error. Device events whose tag matches deviceId reload the list or, for
 * an unbind, close the screen.
 */
package com.elnomex.seats.ui.device.operate;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceUsersContract;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.presenter.device.operate.DeviceUsersPresenter;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class DeviceUsersActivity extends BaseActivity<DeviceUsersPresenter>
        implements BaseQuickAdapter.OnItemChildClickListener, DeviceUsersContract.View {

    private static final String TAG = DeviceUsersActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTxt;
    @BindView(R.id.normal_layout)
    LinearLayout mNormalLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.non_host_layout)
    RelativeLayout mNonHostLayout;
    @BindView(R.id.loading_fail)
    LinearLayout mLoadingFail;

    /**
     * Read once in processLogic; if the extra is absent it stays null and the device event
     * callbacks ignore every tag.
     */
    private String deviceId;
    /**
     * showUserList refills this list in place and onItemChildClick indexes it by adapter position,
     * so it must match what the adapter shows.
     */
    private List<User> users;
    private UserAdapter userAdapter;
    private UserMenuPopup menuPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_users;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.operate_device_user);
        deviceId =  getIntent().getStringExtra("intent_device_id");
        users = new ArrayList<>();
        // The adapter is handed this same list, which showUserList later clears and refills before
        // calling notifyDataSetChanged.
        userAdapter = new UserAdapter(users);
        mRecyclerView.setAdapter(userAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        userAdapter.setOnItemChildClickListener(this);

        /*********************************初始化弹出View********************************/
        menuPopup = UserMenuPopup.create(this);
        // Set up before any row tap can show the popup; the listener turns each menu choice into
        // the matching confirm dialog for the user that onItemChildClick stored.
        menuPopup.initView();
        menuPopup.setListener(new UserMenuPopup.UserMenuListener() {
            @Override
            public void onTransfer(User user) {
                showTransferDialog(user);// 转让主机
            }

            @Override
            public void onUnbind(User user) {
                showUnbindDialog(user);// 删除用户
            }
        });
        loadUsers();
    }

    /**
     * Puts the host first and, when the signed-in user is not that host, cuts the list down to the
     * host alone and shows mNonHostLayout. Each entry with getHost() == 1 is inserted at index 0,
     * so if several are flagged the last one ends up first; the rest keep their order. Example:
     * [A, B(host), C] becomes [B, A, C], and if the session user is A it shrinks to [B]. userList
     * needs at least one entry, since users.get(0) is always read.
     */
    @Override
    public void showUserList(List<User> userList) {
        mNormalLayout.setVisibility(View.VISIBLE);
        mLoadingFail.setVisibility(View.GONE);
        users.clear();
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getHost() == 1) {
                users.add(0, userList.get(i));
            } else {
                users.add(userList.get(i));
            }
        }
        // Compared by openId; a non-host is left with a single row, so never gets an operate
        // button.
        if (!UserSession.getInstance().getUser().getOpenId().equals(users.get(0).getOpenId())) {
            User u = users.get(0);
            users.clear();
            users.add(u);
            userAdapter.notifyDataSetChanged();
            mNonHostLayout.setVisibility(View.VISIBLE);
        } else {
            userAdapter.notifyDataSetChanged();
            mNonHostLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void showUserError(String msg) {
        showErrorMsg(msg);
        // The failure view also acts as a retry button through onFailClick.
        mLoadingFail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHostTransferred() {
        closeDialog();
        loadUsers();
        // Of the result callbacks, only this one sets RESULT_OK, with an empty intent.
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public void showTransferHostError(String msg) {
        // Closes the progress dialog opened by the transfer confirm button before showing the
        // message.
        closeDialog();
        showErrorMsg(msg);
    }

    @Override
    public void onUserRemoved() {
        // Same reload as onHostTransferred, but the activity result is left untouched.
        closeDialog();
        loadUsers();
    }

    @Override
    public void showRemoveUserError(String msg) {
        closeDialog();
        showErrorMsg(msg);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.loading_fail)
    public void onFailClick() {
        loadUsers();
    }

    /**
     * Used by startup, retry and both success callbacks; offline, no request is made and the
     * failure view is shown while the current list stays as it was.
     */
    private void loadUsers() {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.loadUsers(deviceId);
        } else {
            mLoadingFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * host_txt is visible only on row 0 and operate_btn only on other rows, per
     * UserAdapter.convert. The popup gets the tapped user before it is shown, because its buttons
     * report whichever user it holds at click time.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (R.id.host_txt == id) {// 帮助
            startActivity(new Intent(this, HostInstructionActivity.class));
        } else if (R.id.operate_btn == id) {
            menuPopup.setUser(users.get(position));
            menuPopup.showAtAnchorView(view, 3, 4, 0, 0);
        }
    }

    /**
     * Calls the presenter directly, without the network check that loadUsers makes, and only when
     * the tag equals this screen's deviceId; onDeviceBound does the same.
     */
    @Override
    public void onDeviceTransferred(String tag) {
        if (deviceId != null && deviceId.equals(tag)) {
            mPresenter.loadUsers(deviceId);
        }
    }

    @Override
    public void onDeviceUnbound(String tag) {
        // An unbind event for this device closes the screen.
        if (deviceId != null && deviceId.equals(tag)) {
            finish();
        }
    }

    @Override
    public void onDeviceBound(String tag) {
        if (deviceId != null && deviceId.equals(tag)) {
            mPresenter.loadUsers(deviceId);
        }
    }

    /**
     * Static, so it holds no activity reference beyond the Context given; actions reach the
     * activity only through UserMenuListener. The menu layout's two text views are relabelled:
     * tv_to_top becomes the transfer button and tv_modify the unbind button.
     */
    private static class UserMenuPopup extends com.zyyoona7.popup.BasePopup<UserMenuPopup> {
        private TextView topButton;//to top button
        private TextView modifyButton;//modify button
        private User user;
        private UserMenuPopup.UserMenuListener listener;
        /**
         * create popup
         */
        public static UserMenuPopup create(Context context) {
            return new UserMenuPopup(context);
        }

        protected UserMenuPopup(Context context) {
            setContext(context);
        }

        @Override
        protected void initAttributes() {
            // Width and height come from dimension resources read through the application instance
            // rather than the passed Context.
            setContentView(R.layout.device_card_menu2,
                    SeatsApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_card_menu_w),
                    SeatsApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_card_menu_h));
            O000000o(true);
        }

        @Override
        protected void initViews(View contentView, UserMenuPopup popup) {
            //init click
            topButton = (TextView) O000000o(R.id.tv_to_top);
            modifyButton = (TextView) O000000o(R.id.tv_modify);
            topButton.setText(R.string.operate_transfer_host);
            modifyButton.setText(R.string.operate_unbind_user);
            // Each button passes the held user to the listener, if one is set, and then calls
            // O0000OOo() either way.
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        listener.onTransfer(user);// 转让主机
                    }
                    O0000OOo();
                }
            });
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        listener.onUnbind(user);// 删除用户
                    }
                    O0000OOo();
                }
            });
        }
        public void setUser(User user) {
            this.user = user;
        }
        public void setListener(UserMenuPopup.UserMenuListener listener) {
            this.listener = listener;
        }
        public interface UserMenuListener {
            void onTransfer(User user);// 转让主机

            void onUnbind(User user);// 删除用户
        }

    }

    private class UserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        public UserAdapter(@Nullable List<User> data) {
            super(R.layout.item_users, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final User item) {
            helper.setText(R.id.name_txt, item.getNickname());
            // Position 0 is drawn as the host row, relying on showUserList having moved the host
            // there: help label shown and operate button hidden, every other row the reverse.
            if (helper.getLayoutPosition() == 0) {
                helper.O00000Oo(R.id.host_txt, true);
                helper.O00000Oo(R.id.operate_btn, false);
            }else {
                helper.O00000Oo(R.id.host_txt, false);
                helper.O00000Oo(R.id.operate_btn, true);
            }
            // host_txt and operate_btn are the two ids that onItemChildClick handles.
            helper.O000000o(new int[]{R.id.host_txt});// 帮助背景的点击
            helper.O000000o(new int[]{R.id.operate_btn});// 操作
        }
    }

    /**
     * Confirm checks the network, shows the transfer progress dialog and asks the presenter to
     * give host rights to this user's openId; offline, no request or progress dialog follows. The
     * outcome returns through onHostTransferred or showTransferHostError, which both close the
     * progress dialog.
     */
    private void showTransferDialog(final User user) {
        final CloudDialog transferHostDialog = WidgetFactory.createByType(mContext, 1);
        transferHostDialog.setTitle(R.string.operate_transfer_host);
        transferHostDialog.setMessage(getString(R.string.tip_transfer_host, user.getNickname()));
        transferHostDialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.transfer_loading));
                    mPresenter.transferHost(deviceId, user.getOpenId());
                }
            }
        });
        transferHostDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        transferHostDialog.setCanceledOnTouchOutside(false);
        transferHostDialog.setCancelable(false);
        transferHostDialog.show();
    }
    /**
     * Built like showTransferDialog but with dialog type 4, the delete texts and removeUser; the
     * outcome returns through onUserRemoved or showRemoveUserError.
     */
    private void showUnbindDialog(final User u) {
        final CloudDialog deleteDialog = WidgetFactory.createByType(mContext, 4);
        deleteDialog.setTitle(R.string.operate_unbind_user);
        deleteDialog.setMessage(getString(R.string.tip_delete_client, u.getNickname()));
        deleteDialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.delete_loading));
                    mPresenter.removeUser(deviceId, u.getOpenId());
                }
            }
        });
        deleteDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }
}
