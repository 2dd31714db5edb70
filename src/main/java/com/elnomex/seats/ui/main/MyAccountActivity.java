/*
 * Runs the account screen: it shows the signed-in user's avatar, names, region and phone, and lets
 * the user replace the avatar, edit the region, log out or cancel the account. A new avatar comes
 * from the camera or the gallery, is cropped, compressed and checked for size, and is uploaded;
 * only after the server accepts it are the kept bytes saved and shown again. Regions load as a
 * chain of presenter callbacks: provinces, then cities, then districts. Each step records its list
 * and names in fields and moves selectedRegion's ids. The `regionDialogPending` flag makes the end
 * of that chain open the picker dialog. Logout and account cancellation share one teardown path
 * that ends by closing the screen.
 */
package com.elnomex.seats.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.PhotoPicker;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.MyAccountContract;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.CityInfoBean;
import com.elnomex.seats.model.bean.DistrictInfoBean;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.model.bean.ProvinceInfoBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.presenter.main.MyAccountPresenter;
import com.elnomex.seats.widget.CloudDialog;
import com.elnomex.seats.widget.NumberPickerView;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 我的账户Activity
 */
public class MyAccountActivity extends BaseActivity<MyAccountPresenter> implements MyAccountContract.View {

    /**
     * Tag used for every log line written from this screen.
     */
    private static final String logTag = MyAccountActivity.class.getSimpleName();

    @BindView(R.id.img_avatar)
    ImageView mAvatarImg;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.tv_nick)
    TextView mNickTv;

    @BindView(R.id.tv_surname)
    TextView mSurnameTv;

    @BindView(R.id.tv_region)
    TextView mRegionTv;

    @BindView(R.id.tv_phone_num)
    TextView mPhoneTv;


    @BindView(R.id.title_bar)
    View mTitleBar;

    private PhotoPicker photoPicker;

    private RxPermissions rxPermissions;

    /**
     * JPEG bytes of the cropped avatar, kept while the upload is in flight so onUploadAvatar can
     * save them locally; reset to null when the image is too large or there is no network.
     */
    private byte[] avatarBytes = null;

    private Dialog regionDialog;

    /**
     * Set when the user taps the region item, so that the load chain opens the dialog when it
     * ends. It also gates the error toasts, so the silent preload started in processLogic shows no
     * failure messages.
     */
    private boolean regionDialogPending;

    // 省份
    private NumberPickerView provincePicker;

    private NumberPickerView cityPicker;

    private NumberPickerView districtPicker;

    // 省份名称
    private String[] provinceNames;

    private String[] cityNames;
    // 区县名称
    private String[] districtNames;

    /**
     * Listeners built in setupRegionPickers; scrolling a province reloads cities, and scrolling a
     * city reloads districts.
     */
    private NumberPickerView.OnValueChangedListener provinceChangeListener;

    private NumberPickerView.OnValueChangedListener cityChangeListener;

    // 省份列表
    private List<ProvinceInfoBean> provinceList;

    // 市级列表
    private List<CityInfoBean> cityList;
    // 区县列表
    private List<DistrictInfoBean> districtList;

    // 选中的省份位置
    private int provinceIndex = -1;
    // 选中的市级位置
    private int cityIndex = -1;

    /**
     * provinceIndex, cityIndex and districtIndex hold list positions of the region being
     * submitted; submitRegion sets them before the request, and onSetUserRegion reads them back.
     */
    private int districtIndex = -1;

    // 当前界面选中的省份索引位置
    private int selectedProvinceIndex = -1;

    // 当前界面选中的市级索引位置
    private int selectedCityIndex = -1;

    private int cachedIndex = -1;

    /**
     * Ids of the region treated as chosen; the load callbacks treat an id of 0 as unset and fill
     * it from the saved names, the located place or the first list entry.
     */
    private DistrictInfoBean selectedRegion = new DistrictInfoBean();

    private LocationBean location;
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.my_data);

        photoPicker = new PhotoPicker(this);
        // RxPermissions is tied to this activity and handed to the presenter when the camera is
        // picked. The province load that follows starts the whole region chain in the background
        // while regionDialogPending is still false.
        rxPermissions = new RxPermissions(this);

        // 显示用户信息
        showUserInfo(UserSession.getInstance().getUser());

        // 获取省份列表
        mPresenter.loadProvinces();
    }

    /**
     * A null user leaves every view as the layout set it. Otherwise each field falls back to an
     * empty text or to "not set" when its value is null.
     */
    private void showUserInfo(User user) {
        String nickname;
        String surname;
        String area;
        String region;
        String phone;

        if(user != null) {
            nickname = user.getNickname();
            surname = user.getSurname();
            area = user.getProvinceName();
            region = user.getRegionStr();
            phone = user.getTelephone();

            // 显示图片
            if(UserSession.getInstance().isSessionActive()) {
                // Reads the same "avatarImage" file under the app's "image" directory that
                // onSaveAvatar writes back into the view.
                File directory = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");

                Bitmap bitmap = FileUtils.decodeBitmap(new File(
                        directory.getAbsolutePath() + File.separator
                                + "avatarImage"));
                if(bitmap != null) {
                    // 设置图片
                    mAvatarImg.setImageBitmap(bitmap);
                } else {
                    // The bitmap is cleared first so the placeholder background is not covered by
                    // a previous image.
                    mAvatarImg.setImageBitmap(null);
                    mAvatarImg.setBackgroundResource(R.mipmap.icon_me_avatar_not_login);
                }
            } else {
                // 设置图片
                mAvatarImg.setImageBitmap(null);
                mAvatarImg.setBackgroundResource(R.mipmap.icon_me_avatar_not_login);
            }

            mNickTv.setText(nickname == null ? "" : nickname);
            mSurnameTv.setText(surname == null ? getString(R.string.not_set):surname);
            LocationBean bean = AppUpgradeManager.getInstance().getLocation();
            // With no saved province, the located place is shown as "province-city-district", for
            // example "A-B-C"; only when there is no location either does it read "not set".
            if(area == null && bean != null) {
                mRegionTv.setText(bean.getProvince() + "-" + bean.getCity() + "-" + bean.getDistrict());
            } else if(area == null){
                mRegionTv.setText(getString(R.string.not_set));
            } else {
                mRegionTv.setText(region);
            }

            mPhoneTv.setText(phone == null ? "" : phone);
        }

    }

    @OnClick(R.id.item_avatar)
    public void updateAvatar() {
        showAvatarPicker();
    }

    @OnClick(R.id.item_nickname)
    public void modifyNick() {
        // The same edit screen handles nickname and surname; the extra 0 here and 1 in
        // modifySurname tell it which.
        Intent intent = new Intent(this, ModifyNickNameActivity.class);
        intent.putExtra("nickActivityType", 0);
        startActivity(intent);

    }

    @OnClick(R.id.item_surname)
    public void modifySurname() {
        Intent intent = new Intent(this, ModifyNickNameActivity.class);
        intent.putExtra("nickActivityType", 1);
        startActivity(intent);
    }

    @OnClick(R.id.item_region)
    public void modifyRegion() {
        // Nothing happens unless the network check passes.
        if(NetworkUtils.checkNetwork(this, true)) {
            regionDialogPending = true;
            if (provinceList == null) {
                // 第一次加载省份
                mPresenter.loadProvinces();
            } else {
                // Loads only what is stale: no provinces means start from provinces; cities for a
                // different province than selectedRegion mean reload cities; districts for another
                // province or city mean reload districts. Each path ends in onGetDistricts, which
                // opens the dialog because the pending flag is set. The get(0) calls are sound
                // because the callbacks never store an empty list.
                if (cityList == null || cityList.get(0).getProvinceId() != selectedRegion.getProvinceId()) {
                    // 加载市级
                    mPresenter.loadCities(selectedRegion.getProvinceId());
                } else {
                    if(districtList == null || (districtList.get(0).getProvinceId() != selectedRegion.getProvinceId()) || (districtList.get(0).getCityId() != selectedRegion.getCityId())) {
                        mPresenter.loadDistricts(selectedRegion.getProvinceId(), selectedRegion.getCityId());
                    } else {
                        // Every list already matches selectedRegion, so the flag is cleared and
                        // the dialog opens at once.
                        regionDialogPending = false;
                        showRegionDialog();
                    }
                }
            }
        }
    }

    @OnClick(R.id.item_phone)
    public void modifyPhone() {
        startActivity(new Intent(this, ChangePhoneActivity.class));
    }

    @OnClick(R.id.btn_modify_pwd)
    public void modifyPwd() {
        startActivity(new Intent(this, ChangePwdActivity.class));
    }

    @OnClick(R.id.item_third)
    public void thirdBind() {
        startActivity(new Intent(this, ThirdAuthInfoActivity.class));
    }

    @OnClick(R.id.btn_logout)
    public void logout() {
        mPresenter.logout();
    }

    @OnClick(R.id.btn_cancel_account)
    public void cancelAccount() {
        showCancelAccountDialog();
    }



    @Override
    public void onUploadAvatar(boolean isOk, String msg) {
        closeDialog();
        if(isOk) {
            // The save result returns through onSaveAvatar, which reloads the image from disk.
            if (avatarBytes != null) {
                mPresenter.saveAvatar(avatarBytes);
            }
        } else {
            // 显示错误提示
            AppUtils.showMessage(msg);
        }
    }

    @Override
    public void onLogout(boolean isOk, String msg) {
        // Success tears down the device state: it disconnects all BLE links, clears alarms, stores
        // isNormalLogined as false and clears devices before closing. A failure only shows the
        // message, and only when it is not empty.
        if(isOk) {
            BleManager.getInstance().disconnectAll();
            AlarmShowManager.getInstance().clearAll();

            CacheManager.getInstance().putValue("isNormalLogined", Boolean.valueOf(false));
            DeviceManager.getInstance().clearDevices();
            finish();
        } else {
            if (!TextUtils.isEmpty(msg)) {
                // 显示错误提示
                AppUtils.showMessage(msg);
            }
        }
    }

    @Override
    public void onCancelAccount(boolean isOk, String msg) {
        // Account cancellation ends with the same teardown as logout, after the progress dialog
        // shown by the confirm button is closed.
        closeDialog();
        onLogout(isOk, msg);
    }

    @Override
    public void onSaveAvatar(boolean success) {
        LogUtils.logError(logTag, "onSaveAvatar : " + success);
        if(success) {
            // Reloads from the file rather than from avatarBytes, so the view shows what was
            // written to disk.
            File directory = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
            mAvatarImg.setImageBitmap(FileUtils.decodeBitmap(new File(
                    directory.getAbsolutePath() + File.separator
                            + "avatarImage")));
        }
    }

    @Override
    public void refreshNickname() {
        // These refresh methods read the session user without a null check; they assume a user is
        // signed in.
        mNickTv.setText(UserSession.getInstance().getUser().getNickname());
    }

    @Override
    public void refreshSurname() {
        mSurnameTv.setText(UserSession.getInstance().getUser().getSurname());
    }

    @Override
    public void refreshRegion() {
        mRegionTv.setText(UserSession.getInstance().getUser().getRegionStr());
    }

    @Override
    public void onCameraPermissionResult(Permission permission) {
        LogUtils.logDebug(logTag, "Permission camera result " + permission);
        // onActivityResult treats request code 0 as the camera reply and sends it on to cropping.
        if(permission.granted) {
            // 获取相机权限成功,开启相机
            photoPicker.openCamera();
        } else {
            AppUtils.showMessageRes(R.string.tip_camera_permission_not_allowed);
        }
    }

    @Override
    public void onCameraPermissionError(Throwable error) {
        LogUtils.logWarning(logTag, "CameraPermission error:" + error.getMessage());
        AppUtils.showMessageRes(R.string.tip_camera_permission_not_allowed);
    }


    @Override
    public void onSetUserRegion(boolean isOk, String msg) {
        closeDialog();
        if(isOk) {

            // 修改地区成功
            selectedRegion.setProvinceId(districtList.get(districtIndex).getProvinceId());
            selectedRegion.setCityId(districtList.get(districtIndex).getCityId());
            selectedRegion.setDistrictId(districtList.get(districtIndex).getDistrictId());
            // 省，市，区名称
            String province = provinceList.get(provinceIndex).getProvinceName();
            String city = cityList.get(cityIndex).getCityName();
            String district = districtList.get(districtIndex).getDistrictName();

            // 更新用户区域信息
            UserSession.getInstance().getUser().setProvinceName(province);
            UserSession.getInstance().getUser().setCityName(city);
            UserSession.getInstance().getUser().setDistrictName(district);

            mRegionTv.setText(UserSession.getInstance().getUser().getRegionStr());
            AppUtils.showMessageRes(R.string.edit_success);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                // 显示错误提示
                AppUtils.showMessage(msg);
            }
        }
    }


    /**
     * 显示头像选择器
     */
    private void showAvatarPicker() {

        // The list view of this dialog carries the photo source items from R.array.photo_from.
        final CloudDialog dialog = WidgetFactory.createByType(this, 2);
        // 设置Dialog内显示的文字条目
        dialog.setItems(getResources().getStringArray(R.array.photo_from));
        dialog.setTitle(getString(R.string.avatar)); // 设置标题

        dialog.getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dialog.dismiss(); // 对话框消失
                        // Position 0 asks for camera permission first, and the answer comes to
                        // onCameraPermissionResult; position 1 opens a content picker with no
                        // permission step.
                        switch (position) {
                            case 0: // 拍照获取图片
                                mPresenter.requestCameraPermission(rxPermissions);
                                break;

                            case 1: // 从相册获取图片
                                Intent intent = new Intent();
                                intent.setType("image/*"); //选择图片
                                intent.setAction(Intent.ACTION_GET_CONTENT); //Pick an item from the data
                                // Request code 1 is handled by the gallery branch of
                                // onActivityResult.
                                startActivityForResult(intent, 1);
                                break;

                            default:
                                break;
                        }
                    }
                });

        dialog.setCancelable(true);
        dialog.show(); // 对话框显示
    }

    /**
     * Receive the updated avatar
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling but still reach super. Codes 0 (camera) and 1
        // (gallery) both pass the returned data to photoPicker.cropImage with 150 and 150. Code 2
        // reads the cropped image from photoPicker's output file.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    photoPicker.cropImage(data, 0, 150, 150);
                    break;

                case 1:
                    photoPicker.cropImage(data, 1, 150, 150);
                    break;

                case 2:
                    try {
                        File out = photoPicker.getOutputFile();
                        // 生成Bitmap对象
                        InputStream in = getContentResolver().openInputStream(Uri.fromFile(out));
                        Bitmap newBmp;
                        try {
                            newBmp = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }

                        // 将Bitmap转换为字节，最大不超过100K
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // JPEG at quality 60, then capped at 100 * 1024 = 102400 bytes; for
                        // example a 120000-byte result is rejected, and avatarBytes is cleared so
                        // nothing stale is saved later.
                        newBmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        avatarBytes = bos.toByteArray();
                        int byteCount = avatarBytes.length;

                        if (byteCount > 100 * 1024) {
                            AppUtils.showMessageRes(R.string.avatar_max_size);
                            avatarBytes = null;
                            return;
                        }
                        // Base64.DEFAULT breaks the encoded text into lines; the presenter gets
                        // this text, not the raw bytes.
                        String baseImg = Base64.encodeToString(avatarBytes, Base64.DEFAULT);

                        if (NetworkUtils.checkNetwork(this, true)) {
                            // Upload the new avatar
                            showProcessDialog(getString(R.string.avatar_uploading));
                            // The upload is named "avatarImage", the same name as the local file
                            // read in showUserInfo.
                            mPresenter.uploadAvatar("avatarImage", baseImg);
                        } else {
                            avatarBytes = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new dialog is built on each call, and it needs provinceList, cityList, districtList and
     * all three name arrays to be filled. It is reached from modifyRegion, or from onGetDistricts
     * once the chain started there has ended.
     */
    private void showRegionDialog() {
        regionDialog = new Dialog(this, R.style.all_dialog);
        regionDialog.setContentView(R.layout.dialog_region_select);

        TextView cancel = (TextView) regionDialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) regionDialog.findViewById(R.id.confirm);

        provincePicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_province);
        cityPicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_city);
        districtPicker = (NumberPickerView) regionDialog.findViewById(R.id.number_picker_district);

        setupRegionPickers();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes whether or not the submit ran; offline, the choice is dropped.
                if (NetworkUtils.checkNetwork(SeatsApp.getInstance(), true)) {
                    submitRegion();
                }
                regionDialog.dismiss();

            }
        });

        // Places the dialog at the bottom of the screen, as wide as the screen.
        Window mWindow = regionDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        mWindow.setAttributes(lp);
        regionDialog.show();
    }

    private void setupRegionPickers() {
        provinceChangeListener = new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                LogUtils.logError(logTag, "current province index:" + newVal);
                // Positions outside the current list are ignored, so no load starts for them.
                if (newVal < 0 || newVal >= provinceList.size()) {
                    return;
                }
                selectedProvinceIndex = newVal;
                int provinceId = provinceList.get(newVal).getProvinceId();
                LogUtils.logError(logTag, "current provinceId:" + provinceId);
                if (NetworkUtils.checkNetwork(SeatsApp.getInstance(), true)) {
                    mPresenter.loadCities(provinceId);
                }
            }
        };

        // 市级列表滚动变化的时候回调，在这里面通过选中的市级类获取区县列表
        cityChangeListener = new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                LogUtils.logError(logTag, "current city index:" + newVal);
                if (newVal < 0 || newVal >= cityList.size()) {
                    return;
                }
                selectedCityIndex = newVal;
                int provinceId = cityList.get(newVal).getProvinceId();
                int cityId = cityList.get(newVal).getCityId();
                LogUtils.logError(logTag, "current provinceId,cityId:" + provinceId + "," + cityId);
                if (NetworkUtils.checkNetwork(SeatsApp.getInstance(), true)) {
                    mPresenter.loadDistricts(provinceId, cityId);
                }
            }
        };

        // Each index starts at 0 and moves to the entry whose id equals selectedRegion's; for
        // example if the chosen city is the third in cityList, cityIndex becomes 2. When no id
        // matches, the first entry stays selected.
        provinceIndex = 0;
        cityIndex = 0;
        districtIndex = 0;
        for (int i = 0; i < provinceList.size(); i++) {
            if (selectedRegion.getProvinceId() == provinceList.get(i).getProvinceId()) {
                provinceIndex = i;// 选中省份
                break;
            }
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (selectedRegion.getCityId() == cityList.get(i).getCityId()) {
                cityIndex = i;// 选中城市
                break;
            }
        }
        for (int i = 0; i < districtList.size(); i++) {
            if (selectedRegion.getDistrictId() == districtList.get(i).getDistrictId()) {
                districtIndex = i;// 选中区县
                break;
            }
        }

        provincePicker.setDisplayedValues(provinceNames, provinceIndex, false);
        cityPicker.setDisplayedValues(cityNames, cityIndex, false);
        districtPicker.setDisplayedValues(districtNames, districtIndex, false);

        provincePicker.setOnValueChangedListener(provinceChangeListener);
        cityPicker.setOnValueChangedListener(cityChangeListener);
    }


    /**
     * The text of the city and district pickers is read only to reject blank entries, which are
     * the one-item "" lists put in place after a failed load. The ids come from districtList at
     * the district picker's position.
     */
    private void submitRegion() {
        String city = cityPicker.getContentByCurrValue();
        String district = districtPicker.getContentByCurrValue();
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            // 市和县区为空时
            LogUtils.logError(logTag, "setUserRegion no value");
            AppUtils.showMessageRes(R.string.edit_fail);
            return;
        }

        int provinceId = -1;
        int cityId = -1;
        int districtId = -1;

        int districtValue = districtPicker.getValue();
        if (districtValue >= 0 && districtValue < districtList.size()) {
            provinceId = districtList.get(districtValue).getProvinceId();
            cityId = districtList.get(districtValue).getCityId();
            districtId = districtList.get(districtValue).getDistrictId();
        }

        // -1 is left in place when the picker position falls outside districtList, and that aborts
        // the submit.
        if (provinceId == -1 || cityId == -1 || districtId == -1) {
            //none selected
            LogUtils.logError(logTag, "setUserRegion provinceId,cityId,districtId:" + provinceId + "," + cityId + "," + districtId);
            AppUtils.showMessageRes(R.string.edit_fail);
            return;
        }

        // 选中省份，市级，区县的位置
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getProvinceId() == provinceId) {
                provinceIndex = i;// 选中省份
            }
        }
        // Reset to -1 so that a district whose city is not in the current cityList stops the
        // submit, because onSetUserRegion indexes cityList with it.
        cityIndex = -1;
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCityId() == cityId) {
                cityIndex = i;// 选中城市
            }
        }
        if (cityIndex == -1) {
            LogUtils.logError(logTag, "setUserRegion city not in current list:" + cityId);
            AppUtils.showMessageRes(R.string.edit_fail);
            return;
        }
        for (int i = 0; i < districtList.size(); i++) {
            if (districtList.get(i).getDistrictId() == districtId) {
                districtIndex = i;// 选中区县
            }
        }

        showProcessDialog(getString(R.string.operating));

        // isRegionSeted is true only when the session user has province, city and district names.
        // isSelectedNotChanged, despite its name, is true when any of the three ids differs from
        // selectedRegion.
        boolean isRegionSeted = !(TextUtils.isEmpty(UserSession.getInstance().getUser().getProvinceName()) ||
                TextUtils.isEmpty(UserSession.getInstance().getUser().getCityName()) ||
                TextUtils.isEmpty(UserSession.getInstance().getUser().getDistrict()));

        //Still need to check if the selected region is not changed
        boolean isSelectedNotChanged = selectedRegion.getProvinceId() != provinceId ||
                selectedRegion.getCityId() != cityId || selectedRegion.getDistrictId() != districtId;

        // An already-set region with the same ids skips the request; onSetUserRegion(true, null)
        // then closes the progress dialog and reports success.
        if (isRegionSeted && !isSelectedNotChanged) {
            //region not changed, user don't need to modify the region!
            LogUtils.logError(logTag, "setUserRegion region not changed");
            onSetUserRegion(true, null);
        } else {
            // 设置用户地区
            mPresenter.setUserRegion(provinceId, cityId, districtId);
        }
    }

    @Override
    public void onGetProvinces(List<ProvinceInfoBean> list, String msg) {
        // A failed load keeps any earlier provinceList and shows an error only while the user is
        // waiting for the dialog.
        if (list == null || list.isEmpty()) {
            // 获取省份数据失败
            if(regionDialogPending) {
                if (TextUtils.isEmpty(msg)) {
                    AppUtils.showMessageRes(R.string.get_data_fail);
                } else {
                    AppUtils.showMessage(msg);
                }
            }
            return;
        }

        // The default province is the first entry unless one matches the located province.
        int defaultProvinceId = list.get(0).getProvinceId();
        // 添加定位的位置
        String locationProvince;
        if (location != null) {
            locationProvince = location.getProvince();
        } else if (AppUpgradeManager.getInstance().getLocation() != null) {
            locationProvince = AppUpgradeManager.getInstance().getLocation().getProvince();
        } else {
            locationProvince = null;
        }
        provinceNames = new String[list.size()];
        String oldProvinleName = null;
        boolean isProvinceFound = false;
        boolean isSelectedProvinceFound = false;
        for (int i = 0; i < list.size(); i++) {
            provinceNames[i] = list.get(i).getProvinceName();
            if (!isProvinceFound && locationProvince != null && locationProvince.length() > 0) {
                // If the located name ends in the R.string.province text, it is also tried without
                // that ending; for example, with that text as "P", "AbcP" also matches an entry
                // named "Abc".
                String lastletter = locationProvince.substring(locationProvince.length() - 1, locationProvince.length());
                if (getString(R.string.province).equals(lastletter)) {
                    oldProvinleName = locationProvince.substring(0, locationProvince.length() - 1);
                }
                if (locationProvince.equals(list.get(i).getProvinceName()) || list.get(i).getProvinceName().equals(oldProvinleName)) {
                    defaultProvinceId = list.get(i).getProvinceId();
                    LogUtils.logError(logTag, "found location province id : " + defaultProvinceId);
                    isProvinceFound = true;
                }
            }
            // Only the first successful load, while provinceList is still null, maps the user's
            // saved province name to selectedRegion's id; later reloads keep the current
            // selection.
            if(!isSelectedProvinceFound && provinceList == null) {
                String selectedProvinceName = UserSession.getInstance().getUser().getProvinceName();
                if(selectedProvinceName != null && selectedProvinceName.equals(provinceNames[i])) {
                    selectedRegion.setProvinceId(list.get(i).getProvinceId());
                    isSelectedProvinceFound = true;
                }
            }
        }
        provinceList = list;

        // No saved province matched, so the located province or the first entry is used.
        if(selectedRegion.getProvinceId() == 0) {
            selectedRegion.setProvinceId(defaultProvinceId);
        }

        // 获取市级数据
        if(cityList == null) {
            // Cities load here only the first time; after that, modifyRegion and the province
            // listener decide when to reload them.
            mPresenter.loadCities(selectedRegion.getProvinceId());
        }
    }

    /**
     * 获取指定省份下市级数据
     */
    @Override
    public void onGetCities(List<CityInfoBean> list, String msg) {
        // On failure with the dialog open, both lower pickers are blanked to a single empty entry,
        // which submitRegion later rejects. Otherwise the error shows only while the dialog is
        // pending.
        if (list == null || list.isEmpty()) {
            // 获取市级数据失败
            if(regionDialog != null && regionDialog.isShowing()) {
                cityPicker.refreshDisplayedValues(new String[]{""});
                districtPicker.refreshDisplayedValues(new String[]{""});
                if (TextUtils.isEmpty(msg)) {
                    AppUtils.showMessageRes(R.string.get_data_fail);
                } else {
                    AppUtils.showMessage(msg);
                }
            } else if(regionDialogPending) {
                if (TextUtils.isEmpty(msg)) {
                    AppUtils.showMessageRes(R.string.get_data_fail);
                } else {
                    AppUtils.showMessage(msg);
                }
            }
            return;
        }
        // Default city is the first entry, or the last entry whose name equals the located city.
        int defaultCityId = list.get(0).getCityId();
        String locationCity = null;

        // 添加定位的位置
        if (location != null) {
            locationCity = location.getCity();
        } else if(AppUpgradeManager.getInstance().getLocation() != null) {
            locationCity = AppUpgradeManager.getInstance().getLocation().getCity();
        }
        cityNames = new String[list.size()];
        boolean isSelectedCityFound = false;
        for (int i = 0; i < list.size(); i++) {
            cityNames[i] = list.get(i).getCityName();
            if(locationCity != null && locationCity.equals(list.get(i).getCityName())) {
                defaultCityId = list.get(i).getCityId();
                LogUtils.logError(logTag, "found location city id : " + defaultCityId);
            }
            // The old cityList is still in place here because the new list is stored only at the
            // end; a non-null value means this is a reload, so the saved city name is not
            // reapplied.
            if(!isSelectedCityFound && cityList == null) {
                String selectedCityName = UserSession.getInstance().getUser().getCityName();
                if(selectedCityName != null && selectedCityName.equals(cityNames[i])) {
                    selectedRegion.setCityId(list.get(i).getCityId());
                    isSelectedCityFound = true;
                }
            }
        }

        // No saved city matched, so the province id is also taken from this list; both ids then
        // point to the same place even if selectedRegion held a different province.
        if(selectedRegion.getCityId() == 0) {
            selectedRegion.setProvinceId(list.get(0).getProvinceId());
            selectedRegion.setCityId(defaultCityId);
        }

        // With the dialog open, districts load for the first city of the new list, which follows a
        // province scroll. Otherwise they load for selectedRegion, ending the chain.
        if(regionDialog != null && regionDialog.isShowing()) {
            cityPicker.refreshDisplayedValues(cityNames);
            // 获取区县数据
            mPresenter.loadDistricts(list.get(0).getProvinceId(), list.get(0).getCityId());
        } else {
            // 获取区县数据
            mPresenter.loadDistricts(selectedRegion.getProvinceId(), selectedRegion.getCityId());
        }

        cityList = list;
    }


    /**
     * 省市区-区县列表
     */
    @Override
    public void onGetDistricts(List<DistrictInfoBean> list, String msg) {
        // Failure handling matches onGetCities, except that only the district picker is blanked.
        if (list == null || list.isEmpty()) {
            if(regionDialog != null && regionDialog.isShowing()) {
                districtPicker.refreshDisplayedValues(new String[]{""});
                if (TextUtils.isEmpty(msg)) {
                    AppUtils.showMessageRes(R.string.get_data_fail);
                } else {
                    AppUtils.showMessage(msg);
                }
            } else if(regionDialogPending) {
                if (TextUtils.isEmpty(msg)) {
                    AppUtils.showMessageRes(R.string.get_data_fail);
                } else {
                    AppUtils.showMessage(msg);
                }
            }
            return;
        }
        // Default district is the first entry, or the last entry whose name equals the located
        // district.
        int defaultDistrictId = list.get(0).getDistrictId();
        String locationDistrict = null;

        // 添加定位的位置
        if (location != null) {
            locationDistrict = location.getDistrict();
        } else if(AppUpgradeManager.getInstance().getLocation() != null) {
            locationDistrict = AppUpgradeManager.getInstance().getLocation().getDistrict();
        }
        districtNames = new String[list.size()];
        boolean isSelectedDistrictFound = false;
        for (int i = 0; i < list.size(); i++) {
            districtNames[i] = list.get(i).getDistrictName();
            if(locationDistrict != null && locationDistrict.equals(list.get(i).getDistrictName())) {
                defaultDistrictId = list.get(i).getDistrictId();
                LogUtils.logError(logTag, "found location district id : " + defaultDistrictId);
            }
            if(!isSelectedDistrictFound && districtList == null) {
                String selectedDistrictName = UserSession.getInstance().getUser().getDistrict();
                if(selectedDistrictName != null && selectedDistrictName.equals(districtNames[i])) {
                    selectedRegion.setDistrictId(list.get(i).getDistrictId());
                    isSelectedDistrictFound = true;
                }
            }
        }

        // With no matched district, all three ids come from this list's first entry, so
        // selectedRegion stays one consistent place.
        if(selectedRegion.getDistrictId() == 0) {
            selectedRegion.setProvinceId(list.get(0).getProvinceId());
            selectedRegion.setCityId(list.get(0).getCityId());
            selectedRegion.setDistrictId(defaultDistrictId);
        }

        districtList = list;

        // The end of a chain started by modifyRegion opens the dialog. A reload caused by
        // scrolling while the dialog is open only refreshes the district column.
        if(regionDialogPending) {
            regionDialogPending = false;
            showRegionDialog();
        } else if(regionDialog != null && regionDialog.isShowing()) {
            districtPicker.refreshDisplayedValues(districtNames);
        }

    }

    /**
     * Lets the presenter close this screen.
     */
    @Override
    public void finishPage() {
        finish();
    }

    @OnClick(R.id.iv_back_back)
    public void onBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Confirm runs only when the network check passes, showing a progress dialog that
     * onCancelAccount closes. The "think again" callback takes no action of its own.
     */
    private void showCancelAccountDialog() {
        CloudDialog tipsDialog = WidgetFactory.createByType(mContext, 1);
        tipsDialog.setTitle(""); // 设置标题
        tipsDialog.setMessage(getString(R.string.tip_cancel_account));

        tipsDialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.operating));
                    mPresenter.cancelAccount();
                }
            }
        });
        tipsDialog.setCancelButton(R.string.think_again, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        tipsDialog.show(); // 对话框显示
    }
}
