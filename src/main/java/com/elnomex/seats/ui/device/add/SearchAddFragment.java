/*
 * Runs a device scan and lists what it finds in two sections: first devices whose relation status
 * is 0 or for which no relation came back, then devices with any other status, each section headed
 * by a placeholder row. processLogic builds the lists and the adapter, then calls loadDevices,
 * which resets the screen and asks the presenter for location permission. onPermissionResult then
 * stops any earlier scan and starts a new one once permission and location allow it. For each
 * device passed to onDeviceFound whose MAC is not yet listed, the presenter looks up its
 * relations, and showSearchResults files the answer into availableDevices or boundDevices and
 * rebuilds deviceList, the adapter's data. setUserVisibleHint restarts this cycle when the
 * fragment becomes visible and stops the scan when it is hidden.
 */
package com.elnomex.seats.ui.device.add;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.contract.device.add.SearchAddContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.elnomex.seats.presenter.device.add.SearchAddPresenter;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.util.LocationChecker;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.widget.CloudDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchAddFragment extends BaseFragment<SearchAddPresenter> implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, SearchAddContract.View{

    private static final String TAG = SearchAddFragment.class.getSimpleName();

    @BindView(R.id.device_recycler_view)
    RecyclerView mDeviceRecyclerView;

    @BindView(R.id.not_find_layout)
    LinearLayout mNotFindLayout;

    @BindView(R.id.searching_layout)
    RelativeLayout mSearchingLayout;

    /**
     * Data list shared with the adapter: it is always rebuilt as the available section followed by
     * the bound section, and it is also the lock object in onDeviceFound and showSearchResults.
     */
    private List<DeviceRelation> deviceList;
    /**
     * After loadDevices, element 0 is always a header row with status -1 and the unbind_devices
     * title; entries with status 0 or -2 are appended behind it.
     */
    private List<DeviceRelation> availableDevices;
    /**
     * After loadDevices, element 0 is always a header row with status -1 and the bind_devices
     * title; entries with any status other than 0 are appended behind it.
     */
    private List<DeviceRelation> boundDevices;

    private SearchAdapter adapter;
    private RxPermissions permissions;

    /**
     * Only processLogic sets this to true, so setUserVisibleHint and onPause do nothing until the
     * lists, adapter and permissions object exist.
     */
    private boolean initialized = false;  // 初始化防止setUserVisibleHint被过早调用

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_search;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    /**
     * 可见时: 调用loadDevices
     * 不可见时: 停止scan
     * @param isVisibleToUser true表示可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && initialized) {
            loadDevices();
        } else if (initialized){
            BleManager.getInstance().stopScan();
            mPresenter.setEventsEnabled(false);
            mPresenter.unsubscribeAll();
        }
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        initialized = true;
        // Built against this fragment and handed to the presenter on every loadDevices call.
        permissions = new RxPermissions(this);
        permissions.setLogging(false);

        deviceList = new ArrayList<>();

        // The adapter is built on deviceList itself, so every later change is made to deviceList
        // and followed by notifyDataSetChanged.
        adapter = new SearchAdapter(deviceList);
        mDeviceRecyclerView.setAdapter(adapter);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // This fragment is registered as both adapter listeners. The two callbacks are onItemClick
        // and onItemChildClick below.
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);

        // These lists must exist before loadDevices, which clears them and seeds each one with its
        // header row.
        availableDevices = new ArrayList<>();
        boundDevices = new ArrayList<>();
        loadDevices();
    }

    private void loadDevices(){
        // 请求扫描设备
        mPresenter.setEventsEnabled(true);
        // Old rows are cleared and the searching layout is shown before the new search starts, so
        // nothing from a previous visit stays on screen.
        deviceList.clear();
        adapter.notifyDataSetChanged();
        mDeviceRecyclerView.setVisibility(View.GONE);
        mNotFindLayout.setVisibility(View.GONE);
        mSearchingLayout.setVisibility(View.VISIBLE);
        // Starts the search; the scan itself is started in onPermissionResult, and only when
        // permission is granted.
        mPresenter.requestLocationPermission(permissions);

        availableDevices.clear();
        boundDevices.clear();
        // A header row uses status -1 and keeps its section title in the mac field; convert draws
        // such rows from the mac text. Because the header is always first, a section with size > 1
        // holds at least one real device.
        DeviceRelation deviceRelation = new DeviceRelation();
        deviceRelation.setStatus(-1);
        deviceRelation.setMac(getString(R.string.unbind_devices));
        availableDevices.add(deviceRelation);

        deviceRelation = new DeviceRelation();
        deviceRelation.setStatus(-1);
        deviceRelation.setMac(getString(R.string.bind_devices));
        boundDevices.add(deviceRelation);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike hiding through setUserVisibleHint, pausing stops only the scan; presenter events
        // stay enabled.
        if (initialized) {
            // 停止扫描
            BleManager.getInstance().stopScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, location service is checked again and a scan is tried; startScan
        // scans only if location is now enabled.
        if (requestCode == 100) {
            // Check again
            LocationChecker.checkLocationService(mContext);
            startScan();
        }
    }

    @Override
    public void onPermissionResult(Permission permission) {
        // 停止之前的扫描
        BleManager.getInstance().stopScan();
        // The scan is stopped first so that an earlier scan does not keep running while location
        // is checked. A new one starts once location is allowed and on.
        LocationChecker.checkLocation(permission.granted, mContext);
        if (permission.granted) {
            startScan();
        }
    }

    /**
     * Without location on a scan finds nothing; BleManager checks the rest (switch, permission).
     */
    private void startScan() {
        if (BleManager.getInstance().isLocationEnabled(mContext)) {
            BleManager.getInstance().startScan(false);
        }
    }

    @Override
    public void onPermissionError(Throwable t) {
        LogUtils.logWarning(TAG, "onError:" + t.getMessage());
    }

    @Override
    public void onBluetoothSwitched(boolean on) {

    }

    @Override
    public void onScanStopped() {
        // showSearchResults hides the searching layout as soon as any result arrives, so the
        // not-found layout appears only when a scan ends with no result at all.
        if (mSearchingLayout.getVisibility() == View.VISIBLE) {
            mNotFindLayout.setVisibility(View.VISIBLE);
            mSearchingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 扫描到设备
     * @param device 扫描到的设备
     */
    @Override
    public void onDeviceFound(Device device) {
        // 如果不存在该设备
        synchronized(deviceList) {
            // Matches on MAC against rows already shown. A device reported again before its
            // relation result arrives is not yet in deviceList, so its lookup can be requested
            // more than once; showSearchResults repeats the check before adding a row.
            boolean isExit = false;
            for (int i = 0; i < deviceList.size(); i++) {
                if (device.getMac().equals(deviceList.get(i).getMac())){
                    isExit = true;
                    break;
                }
            }

            if (!isExit) {
                // Without a network no lookup is made, so the device never appears in the list.
                if (NetworkUtils.checkNetwork(mContext, false)) {
                    mPresenter.loadDeviceRelations(device.getMac(), device.getDeviceName());
                }
            }
        }
    }

    @Override
    public void showSearchResults(List<DeviceRelation> deviceRelations, String deviceName, String macAddr) {
        // The searching layout is hidden even when the result is empty, so a found device always
        // ends the searching state.
        mSearchingLayout.setVisibility(View.GONE);
        mDeviceRecyclerView.setVisibility(View.VISIBLE);
        if (deviceRelations != null && deviceRelations.size() > 0) {
            synchronized(deviceList) {
                boolean isExit = false;
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceRelations.get(0).getMac().equals(deviceList.get(i).getMac())){
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    // Only the first relation is used; it gets the scanned name and goes to the
                    // available section if its status is 0, otherwise to the bound section.
                    DeviceRelation deviceRelation = deviceRelations.get(0);
                    deviceRelation.setDeviceName(deviceName);
                    if (deviceRelation.getStatus() == 0) {
                        availableDevices.add(deviceRelation);
                    } else {
                        boundDevices.add(deviceRelation);
                    }
                    // Rebuilds the whole list in order, available section first and then bound,
                    // and leaves out any section that holds only its header. Example: available =
                    // [header, A] (size 2) and bound = [header] (size 1) give deviceList =
                    // [header, A].
                    deviceList.clear();
                    if (availableDevices.size() > 1) {
                        deviceList.addAll(availableDevices);
                    }
                    if (boundDevices.size() > 1) {
                        deviceList.addAll(boundDevices);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no relation, a MAC that is already listed is ignored; otherwise a status -2 row
            // is added to the available section. That section is then always larger than its
            // header, so it is added without a size check.
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getMac().equals(macAddr)) {
                    return;
                }
            }
            DeviceRelation deviceRelation = new DeviceRelation();
            deviceRelation.setDeviceName(deviceName);
            deviceRelation.setMac(macAddr);
            deviceRelation.setStatus(-2);
            availableDevices.add(deviceRelation);
            deviceList.clear();
            deviceList.addAll(availableDevices);
            if (boundDevices.size() > 1) {
                deviceList.addAll(boundDevices);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSearchError(String errorMsg) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        // Only rows with status 1 react to a row tap: a message naming the device's nickname
        // (empty when null) that can be closed only with its confirm button, since outside touches
        // and back are disabled.
        if (deviceList.get(position).getStatus() == 1) {
            // 已经绑定
            CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
            dialog.setTitle("");
            String nickName = deviceList.get(position).getNickname();
            dialog.setMessage(getString(R.string.device_bound, nickName==null ? "" : deviceList.get(position).getNickname()));
            dialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
                @Override
                public void onAction() {

                }
            });
            dialog.hideCancelButton();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        // Status 0 opens AddGuideActivity with the device id, the MAC and the from-activity value
        // 3, then finishes the host activity. Every other status that reaches here, including -2
        // rows, which also get the status button, shows the not-supported message.
        if (deviceList.get(position).getStatus() == 0) {
            Intent intent = new Intent(mActivity, AddGuideActivity.class);
            intent.putExtra("intent_device_id", deviceList.get(position).getDeviceId());
            intent.putExtra("intent_mac_address", deviceList.get(position).getMac());
            intent.putExtra("intent_from_activity", 3);
            startActivity(intent);
            mActivity.finish();
        } else {
            CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.not_support_baby_first));
            dialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
                @Override
                public void onAction() {

                }
            });
            dialog.hideCancelButton();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    // 设备列表Adapter
    private class SearchAdapter extends BaseQuickAdapter<DeviceRelation, BaseViewHolder> {

        public SearchAdapter(@Nullable List<DeviceRelation> data) {
            super(R.layout.item_search, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceRelation item) {
            // Status 0 and -2 pass true for status_btn and all other statuses pass false, matching
            // the statuses onItemChildClick handles.
            if (item.getStatus() == 0 || item.getStatus() == -2) {
                helper.O00000Oo(R.id.status_btn, true);
            } else {
                helper.O00000Oo(R.id.status_btn, false);
            }

            // mContext 为 Adapter 的 Context
            if (item.getStatus() == -1) {
                helper.setText(R.id.mac_txt, item.getMac());
                helper.O00000Oo(R.id.line, false);
                helper.setTextColor(R.id.mac_txt, ContextCompat.getColor(mContext, R.color.theme_skin));
            } else {
                helper.setText(R.id.mac_txt, item.getDeviceName() + "\n" + item.getMac());
                helper.O00000Oo(R.id.line, true);
                helper.setTextColor(R.id.mac_txt, ContextCompat.getColor(mContext, R.color.txt_content_gray));
            }

            helper.O000000o(R.id.status_btn);
        }
    }

}
