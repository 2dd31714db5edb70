/*
 * Defines the account screen's view callbacks. They cover avatar upload and save, logout and
 * account cancellation, camera permission results, a three-level province, city and district
 * lookup, and setting the user's region. They also let the view refresh its rows or close the
 * page.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.CityInfoBean;
import com.elnomex.seats.model.bean.DistrictInfoBean;
import com.elnomex.seats.model.bean.ProvinceInfoBean;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public interface MyAccountContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        /**
         * Outcome callbacks here pair a boolean with a message, except onSaveAvatar, which passes
         * only a flag.
         */
        void onUploadAvatar(boolean isOk, String msg);
        void onSaveAvatar(boolean success);
        void onLogout(boolean isOk, String msg);
        void onCancelAccount(boolean isOk, String msg);

        /**
         * Permission comes from RxPermissions, and failures of the permission request arrive
         * separately as a Throwable.
         */
        void onCameraPermissionResult(Permission permission);
        void onCameraPermissionError(Throwable error);

        /**
         * A failed load gives a null list and the error message.
         */
        void onGetProvinces(List<ProvinceInfoBean> list, String msg);
        /**
         * Cities and districts use the same list-plus-message shape as provinces.
         */
        void onGetCities(List<CityInfoBean> list, String msg);
        void onGetDistricts(List<DistrictInfoBean> list, String msg);
        void onSetUserRegion(boolean isOk, String msg);

        /**
         * Refresh the rows after the nickname, surname or region changed elsewhere.
         */
        void refreshNickname();
        void refreshSurname();
        void refreshRegion();

        void finishPage();
    }
}
