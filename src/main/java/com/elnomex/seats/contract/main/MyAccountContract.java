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

        void showProgress();
        void hideProgress();
        void showPermissionResult(Permission permission);
        void showError(Throwable throwable);

        void showSaveResult(boolean success, String message);

        /**
         * Each list of provinces, cities and districts arrives with a selectId string.
         */
        void showProvinces(List<ProvinceInfoBean> provinceInfoBeans, String selectId);
        void showProvinceResult(boolean success, String message);

        void showCities(List<CityInfoBean> cityInfoBeans, String selectId);
        void showCityResult(boolean success, String message);
        /**
         * Cities and districts each have a reset callback; provinces have none.
         */
        void resetPicker();

        void showDistricts(List<DistrictInfoBean> districtInfoBeans, String selectId);
        void showDistrictResult(boolean success, String message);
        void resetDistricts();

        /**
         * Both true and false go through this single method.
         */
        void showRefreshState(boolean refreshing);
    }
}
