/*
 * Runs the account screen's server calls (region lists, region save, avatar upload, logout and
 * account cancelling) as RxPresenter subscriptions, each reporting back to the view as a value
 * with a null message on success or a null/false value with a message on error. saveAvatar writes
 * the picture bytes locally. logout and cancelAccount share endSession, which clears the session
 * and posts LOGOUT. The @Subscribe handler turns name-change and LOGOUT events into view refreshes
 * or closing the page.
 */
package com.elnomex.seats.presenter.main;

import android.Manifest;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.main.MyAccountContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.CityInfoBean;
import com.elnomex.seats.model.bean.DistrictInfoBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.ProvinceInfoBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * My account: avatar, region, logout and account cancelling. Nickname and surname are edited in
 * ModifyNickNameActivity, which reports back through UserRelatedEvent.
 */
public class MyAccountPresenter extends RxPresenter<MyAccountContract.View>
        implements MyAccountContract.Presenter {
    /**
     * Passed with each error to ErrorUtils.getErrorMessage.
     */
    private static final String TAG = MyAccountPresenter.class.getSimpleName();

    /**
     * The list arrives in onNext; on error the view gets a null list plus a message, so it can
     * tell the two cases apart by which argument is null.
     */
    public void loadProvinces() {
        addSubscribe(ServerApi.getInstance().getProvinces()
                .subscribeWith(new CommonHttpSubscriber<List<ProvinceInfoBean>>(mView) {
                    @Override
                    public void onNext(List<ProvinceInfoBean> list) {
                        mView.onGetProvinces(list, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onGetProvinces(null, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Same callback pattern as loadProvinces, narrowed to the cities of one province.
     */
    public void loadCities(int provinceId) {
        addSubscribe(ServerApi.getInstance().getCities(provinceId)
                .subscribeWith(new CommonHttpSubscriber<List<CityInfoBean>>(mView) {
                    @Override
                    public void onNext(List<CityInfoBean> list) {
                        mView.onGetCities(list, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onGetCities(null, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Districts need both the province and the city id, so this follows a city choice.
     */
    public void loadDistricts(int provinceId, int cityId) {
        addSubscribe(ServerApi.getInstance().getDistricts(provinceId, cityId)
                .subscribeWith(new CommonHttpSubscriber<List<DistrictInfoBean>>(mView) {
                    @Override
                    public void onNext(List<DistrictInfoBean> list) {
                        mView.onGetDistricts(list, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onGetDistricts(null, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * The reply has no data, so success is read from onComplete. Nothing here writes the region
     * into UserSession; the view only learns whether it succeeded.
     */
    public void setUserRegion(int provinceId, int cityId, int districtId) {
        addSubscribe(ServerApi.getInstance().setUserRegion(provinceId, cityId, districtId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onSetUserRegion(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onSetUserRegion(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Reports upload success only; the local copy is written separately by saveAvatar.
     */
    public void uploadAvatar(String name, String base64Image) {
        addSubscribe(ServerApi.getInstance().uploadAvatar(name, base64Image)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onUploadAvatar(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onUploadAvatar(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Keeps the uploaded avatar as image/avatarImage, the file the Me tab and this screen show.
     */
    public void saveAvatar(byte[] avatarBytes) {
        // The folder is created on demand under the app's storage.
        File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
        boolean success = false;
        FileOutputStream out = null;
        try {
            // Opening without append overwrites any earlier avatarImage, so each save replaces the
            // last picture.
            out = new FileOutputStream(new File(dir, "avatarImage"));
            out.write(avatarBytes);
            // Set only after write returns, so an IOException from either opening or writing
            // leaves success false.
            success = true;
        } catch (IOException e) {
            LogUtils.logWarning(TAG, "save avatar fail: " + e.getMessage());
        } finally {
            // out is still null when the constructor threw. A failing close is only logged and
            // does not change success.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logWarning(TAG, e.getMessage());
                }
            }
        }
        // The view hears both outcomes, but the event goes out only when the file really changed.
        mView.onSaveAvatar(success);
        if (success) {
            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.UPDATE_AVATAR_SUCCESS));
        }
    }

    public void requestCameraPermission(RxPermissions rxPermissions) {
        // The subscription is added like the server calls. The Permission result goes to the view,
        // and a failure goes to onCameraPermissionError instead.
        addSubscribe(rxPermissions.requestEachCombined(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        mView.onCameraPermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.onCameraPermissionError(throwable);
                    }
                }));
    }

    public void logout() {
        addSubscribe(ServerApi.getInstance().logout()
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // The session is ended only after the server confirms; on error the user
                        // stays logged in.
                        endSession();
                        mView.onLogout(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onLogout(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    public void cancelAccount() {
        addSubscribe(ServerApi.getInstance().cancelAccount()
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // Cancelling ends the session exactly as logout does, once the server has
                        // accepted it.
                        endSession();
                        mView.onCancelAccount(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onCancelAccount(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * As after a password change: the session is inactive and the user blank before LOGOUT goes
     * out.
     */
    private void endSession() {
        UserSession.getInstance().setSessionActive(false);
        // The existing session user is updated from a new, empty User rather than replaced.
        UserSession.getInstance().getUser().update(new User());
        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGOUT));
    }

    /**
     * MAIN thread mode delivers on the main thread whatever thread posted, so the view calls below
     * are safe for UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        switch (event.getId()) {
            case UPDATE_NICK_SUCCESS:
                mView.refreshNickname();
                break;
            case UPDATE_SURNAME_SUCCESS:
                mView.refreshSurname();
                break;
            // Closes this page whether LOGOUT came from endSession here or was posted elsewhere.
            case LOGOUT:
                mView.finishPage();
                break;
            // Other ids such as UPDATE_AVATAR_SUCCESS are ignored here, since onSaveAvatar has
            // already told this view.
            default:
                break;
        }
    }
}
