/*
 * Drives the device-binding screen. It requests location permission, and it calls the server to
 * verify a device, bind it and look up its relations. It also forwards Bluetooth, device-operation
 * and resource-download events from the event bus to the view. Each server or permission call is
 * registered with addSubscribe and reports back only through mView, with success and failure going
 * to different callbacks. The three @Subscribe handlers run on the main thread and fire only while
 * this object is registered on the EventBus. Resource lookup and device saving go straight to the
 * H5ResourceManager singleton with no asynchronous step.
 */
package com.elnomex.seats.presenter.device.add;

import android.Manifest;

import com.elnomex.seats.ble.H5ResourceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.DeviceBindContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.DeviceResourceEvent;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * DeviceBind界面的处理类
 */

public class DeviceBindPresenter extends RxPresenter<DeviceBindContract.View>
        implements DeviceBindContract.Presenter {

    private static final String TAG = DeviceBindPresenter.class.getSimpleName();

    /**
     * The view is told the device is bound only when the update completes. Any failure goes to
     * showBindError instead, never both.
     */
    public void bindDevice(String deviceId, String mac, String modelId) {
        // super.onComplete runs before onDeviceBound, so whatever the base subscriber does on
        // completion happens before the view is told.
        addSubscribe(ServerApi.getInstance()
                .bindDevice(deviceId, mac, modelId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mView.onDeviceBound();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showBindError(message);
                    }
                })
        );
    }

    /**
     * requestEach emits one Permission per requested permission, here only coarse location, and
     * each is forwarded as is to onPermissionResult with its granted state. An error in the stream
     * goes to onPermissionError instead.
     */
    public void requestLocationPermission(RxPermissions rxPermissions) {
        addSubscribe(rxPermissions
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) {
                        mView.onPermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) {
                        mView.onPermissionError(error);
                    }
                }));
    }

    /**
     * Verification sends only deviceId and mac. A completed request calls onPinVerified, and a
     * failure shows the message built by ErrorUtils through showVerifyPinError.
     */
    public void verifyPin(final String deviceId, final String mac) {

        addSubscribe(ServerApi.getInstance()
                .verifyDevice(deviceId, mac)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        mView.onPinVerified();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showVerifyPinError(message);
                    }
                })
        );
    }

    /**
     * Maps Bluetooth events onto view calls. The two switch ids become onBluetoothSwitched(true)
     * or (false). FIND_DEVICE and CONNECT_STATUS carry their payload in arg1, which must be a
     * Device or a JSONObject respectively, or the cast throws ClassCastException. Any other id is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        switch (event.getId()) {
            case SWITCH_OPEN:
                mView.onBluetoothSwitched(true);
                break;

            case SWITCH_CLOSE:
                mView.onBluetoothSwitched(false);
                break;

            case CANCEL_OPEN:
                mView.onScanUnavailable();
                break;

            case STOP_SCAN:
                mView.onScanStopped();
                break;

            case FIND_DEVICE:
                Device device = (Device) event.getArg1();
                mView.onDeviceFound(device);
                break;

            case CONNECT_STATUS:
                JSONObject response = (JSONObject) event.getArg1();
                mView.onConnectStatus(response);
                break;

            default:
                break;
        }
    }

    /**
     * mac is captured as final so showRelations receives it together with the list, letting the
     * view tie the relations to the device that was looked up.
     */
    public void loadDeviceRelations(final String mac) {
        addSubscribe(ServerApi.getInstance()
                .getDeviceRelations(mac)
                .subscribeWith(new CommonHttpSubscriber<List<DeviceRelation>>(mView) {

                    @Override
                    public void onNext(List<DeviceRelation> relations) {
                        handleRelations(relations);
                    }

                    public void handleRelations(List<DeviceRelation> relations) {
                        mView.showRelations(relations, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showRelationsError(message);
                    }
                })
        );
    }

    /**
     * Synchronous lookup in the H5ResourceManager singleton that returns whatever the manager
     * holds for modelId, with no server call.
     */
    public DeviceH5Resource getDeviceResource(String modelId) {
        return H5ResourceManager.getInstance().getResourceByModelId(modelId);
    }

    /**
     * Hands the device to H5ResourceManager; nothing is reported to the view.
     */
    public void saveDevice(Device device) {
        H5ResourceManager.getInstance().addDevice(device);
    }

    /**
     * The LIST payload is cast to Boolean and the UNZIP payload to a String of model ids. Any
     * other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateDeviceMessageEvent(OperateDeviceEvent event) {
        switch (event.getId()) {
            case LIST:
                mView.onDeviceListLoaded((Boolean) event.getPayload());
                break;

            case UNZIP:
                String modelIds = (String) event.getPayload();
                mView.onResourcesUnzipped(modelIds);
                break;

            default:
                break;
        }
    }

    /**
     * The payload is cast to a String model id before the switch, for every event id, so even an
     * ignored id needs a String or null payload or the cast fails. Both download outcomes use
     * onResourceDownloaded, and its boolean tells success from failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceResourceEvent(DeviceResourceEvent event) {
        String modelId = (String) event.getPayload();
        switch (event.getId()) {
            case DOWNLOAD_FINISH:
                mView.onResourceDownloaded(modelId, true);
                break;

            case DOWNLOAD_FAIL:
                mView.onResourceDownloaded(modelId, false);
                break;

            default:
                break;
        }
    }
}
