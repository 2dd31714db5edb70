/*
 * A test screen that scans for BLE devices, lists each distinct device found, and asks the server
 * to bind a device id to a MAC. Search clears the list and has the presenter restart the scan.
 * Found devices arrive through onDeviceFound and are deduplicated by MAC, and tapping a row copies
 * its MAC into the MAC field. The bind button validates both fields, checks the network and calls
 * the presenter, whose result returns through onRegisterSuccess or onRegisterFailed. Closing the
 * screen stops the scan.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class TestBle extends BaseActivity<TestPresenter> implements BaseQuickAdapter.OnItemClickListener, TestContract.View {
    private static final String TAG = TestBle.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.did)
    ClearEditText mDidEdit;
    @BindView(R.id.mac)
    ClearEditText mMacEdit;
    /**
     * Backing list shared with the adapter, which displays this same instance, so every change
     * needs notifyDataSetChanged to appear.
     */
    private List<Device> devices;
    private DeviceAdapter adapter;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        ImmersionBar.setTitleBar(this, mTitleBar);

        devices = new ArrayList<>();
        adapter = new DeviceAdapter(devices);
        mRecyclerView.setAdapter(adapter);
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        adapter.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes devices directly, which holds because the adapter shows this list in
        // the same order.
        String mac = devices.get(position).getMac();
        mMacEdit.setText(mac);
        // Puts the caret after the last character of the pasted MAC.
        mMacEdit.setSelection(mac.length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scanner so it does not keep reporting devices after the screen is gone.
        BleManager.getInstance().stopScan();
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.bind)
    public void onBindClick() {
        // Both values are trimmed, so input of "  " becomes "" and produces the error message
        // instead of a bind request.
        String did = mDidEdit.getText().toString().trim();
        String mac = mMacEdit.getText().toString().trim();

        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(mac)) {
            showErrorMsg("数据有问题");
        } else {
            bindDevice(did, mac);
        }
    }
    @OnClick(R.id.search)
    public void onSearchClick(){
        // The old list is cleared and redrawn before the new scan starts, so results from the two
        // scans are not mixed.
        devices.clear();
        adapter.notifyDataSetChanged();
        mPresenter.searchDevices();
    }

    @Override
    public void onDeviceFound(Device device) {
        boolean isFind = false;

        // Linear search by MAC under a lock on the list: with devices A and B listed and A
        // reported again, isFind becomes true, the list is unchanged and no refresh happens.
        synchronized (devices) {
            for (int i = 0; i < devices.size(); i++) {
                if (device.getMac().equals(devices.get(i).getMac())) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                devices.add(device);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRegisterSuccess() {
        showErrorMsg("注册成功");
    }

    @Override
    public void onRegisterFailed(String reason) {
        showErrorMsg("注册失败：" + reason);
    }

    /**
     * Shows each Device in an aa_item row as its name and MAC.
     */
    private class DeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

        public DeviceAdapter(@Nullable List<Device> data) {
            super(R.layout.aa_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Device item) {
            helper.setText(R.id.name_txt, item.getDeviceName());
            helper.setText(R.id.mac_txt, item.getMac());
        }
    }

    private void bindDevice(String did, String mac) {
        // The bind request is sent only when checkNetwork returns true; otherwise this method does
        // nothing further.
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.bindDevice(did, mac);
        }
    }
}
