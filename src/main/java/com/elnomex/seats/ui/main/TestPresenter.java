/*
 * Handles requests from the BLE test screen. It restarts the BleManager scan, sends bind requests
 * through ServerApi and reports their outcome to the view. It also forwards FIND_DEVICE BLE events
 * to the view as Device objects on the main thread.
 */
package com.elnomex.seats.ui.main;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.NoDataBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestPresenter extends RxPresenter<TestContract.View> implements TestContract.Presenter {
    private static final String TAG = TestPresenter.class.getSimpleName();

    public void searchDevices(){
        // Stopping first means every search restarts the scanner from a stopped state, even if a
        // scan is already running.
        BleManager.getInstance().stopScan();
        BleManager.getInstance().startScan(false);
    }

    public void bindDevice(String did, String mac){
        // The subscription is handed to addSubscribe rather than dropped, so the presenter keeps
        // hold of it.
        addSubscribe(ServerApi.getInstance().bindDevice(did, mac)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onRegisterSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first, then ErrorUtils turns the throwable into a
                        // message that is passed to the view.
                        super.onError(e);
                        String errMsg = ErrorUtils.getErrorMessage(e, TAG);
                        mView.onRegisterFailed(errMsg);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandlerBleMessageEvent(BleMessageEvent event) {
        // Only FIND_DEVICE is handled; its arg1 is cast to Device, and every other event id is
        // ignored.
        switch (event.getId()) {
            case FIND_DEVICE:
                Device device = (Device)event.getArg1();
                mView.onDeviceFound(device);
                break;

            default:
                break;
        }
    }
}
