/*
 * Runs the Bluetooth search-and-add screen. It requests location permission, looks up server
 * relations for a found device, and relays Bluetooth events from the event bus to the view. Event
 * handling is gated by eventsEnabled, which starts false, so scan events reach the view only after
 * setEventsEnabled(true). Events that arrive while it is false are dropped, not queued.
 * unsubscribeAll gives the view direct access to the base unSubscribe for the subscriptions added
 * here.
 */
package com.elnomex.seats.presenter.device.add;

import android.Manifest;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.SearchAddContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SearchAdd界面的处理类
 */

public class SearchAddPresenter extends RxPresenter<SearchAddContract.View>
        implements SearchAddContract.Presenter {

    private static final String TAG = SearchAddPresenter.class.getSimpleName();

    /**
     * While false, onBleMessageEvent returns at once; setEventsEnabled is the only place it
     * changes.
     */
    private boolean eventsEnabled = false;

    public void setEventsEnabled(boolean enabled) {
        eventsEnabled = enabled;
    }

    /**
     * Each Permission emitted for coarse location goes to onPermissionResult, and a stream error
     * goes to onPermissionError.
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
     * mac and deviceName are captured and passed back with the relations, so the view can match the
     * results to the device that was searched.
     */
    public void loadDeviceRelations(final String mac, final String deviceName) {
        addSubscribe(ServerApi.getInstance()
                .getDeviceRelations(mac)
                .subscribeWith(new CommonHttpSubscriber<List<DeviceRelation>>(mView) {

                    @Override
                    public void onNext(List<DeviceRelation> relations) {
                        handleRelations(relations);
                    }

                    public void handleRelations(List<DeviceRelation> relations) {
                        mView.showSearchResults(relations, deviceName, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showSearchError(message);
                    }
                })
        );
    }

    /**
     * Exposes RxPresenter's unSubscribe to callers outside the presenter, such as the view.
     */
    public void unsubscribeAll() {
        unSubscribe();
    }

    /**
     * Only SWITCH_OPEN, SWITCH_CLOSE, STOP_SCAN and FIND_DEVICE reach the view. Other ids,
     * including CANCEL_OPEN and CONNECT_STATUS, fall to default and are ignored. For FIND_DEVICE,
     * arg1 must hold a Device or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        if (!eventsEnabled) {
            return;
        }

        switch (event.getId()) {
            case SWITCH_OPEN:
                mView.onBluetoothSwitched(true);
                break;

            case SWITCH_CLOSE:
                mView.onBluetoothSwitched(false);
                break;

            case STOP_SCAN:
                mView.onScanStopped();
                break;

            case FIND_DEVICE:
                Device device = (Device) event.getArg1();
                mView.onDeviceFound(device);
                break;

            default:
                break;
        }
    }
}
