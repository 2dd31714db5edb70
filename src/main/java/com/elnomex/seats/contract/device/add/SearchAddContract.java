package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

/**
 * Pairs the search screen's View with a Presenter typed to that View.
 */
public interface SearchAddContract {
    interface View extends BaseView {
        void showSearchStart();

        void setSearching(boolean searching);

        /**
         * The device name and MAC are passed alongside the relation list.
         */
        void showSearchResults(List<DeviceRelation> deviceRelations, String deviceName,
                               String macAddr);

        void showFoundDevice(Device device);

        void showSearchPermission(Permission permission);

        /**
         * Failures come either as a Throwable or as a message string.
         */
        void showSearchFailure(Throwable throwable);

        void showSearchError(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
