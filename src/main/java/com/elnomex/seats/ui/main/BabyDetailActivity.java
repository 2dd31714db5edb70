/*
 * Shows and edits a baby profile tied to a seat device, in one of three modes chosen by the
 * intent_from_activity extra: a blank form for a new baby, a profile loaded through the presenter
 * by device id, or a profile passed in a bundle. Bottom-sheet dialogs for birthday, sex, weight
 * and height, plus a name screen started for a result, write straight into the shared babyInfo
 * bean and the matching text views. The finish button hands the bean to the presenter to add or
 * update it. The presenter answers through the View callbacks showAddResult, showSaveResult,
 * showBabyDetail, showBabyDetailError and showDeleteResult. For a loaded or passed-in profile,
 * only a host gets edit icons, clickable rows and the delete action, while others see just the
 * name and a privacy tip.
 */
package com.elnomex.seats.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.BabyDetailContract;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.presenter.main.BabyDetailPresenter;
import com.elnomex.seats.widget.NumberPickerView;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyDetailActivity extends BaseActivity<BabyDetailPresenter> implements BabyDetailContract.View {
    private static final String TAG = BabyDetailActivity.class.getSimpleName();

    /**
     * Intent value that opens a blank form. The literal 3 used below selects loading by device id,
     * and any other value, including MODE_BUNDLE when the extra is absent, reads the profile from
     * a bundle.
     */
    private final int MODE_NEW = 2;
    /**
     * The weight dialog offers 2 up to MAX_WEIGHT and the height dialog offers MIN_HEIGHT up to
     * MAX_HEIGHT, shown with the weight_kg and height_cm strings.
     */
    private final int MAX_WEIGHT = 50;
    private final int MIN_HEIGHT = 40;
    private final int MAX_HEIGHT = 160;
    /**
     * The bean that every dialog edits and that is sent to the presenter. It stays null in mode 3
     * until a load answers, and also when the bundle or its parcelable is missing, so the save and
     * delete handlers check it first.
     */
    private BabyInfoBean babyInfo;
    @BindView(R.id.info_layout)
    LinearLayout mInfoLayout;
    @BindView(R.id.loading_fail)
    LinearLayout mLoadingFail;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.tv_birthday)
    TextView mBirthday;
    @BindView(R.id.tv_sex)
    TextView mSex;
    @BindView(R.id.tv_weight)
    TextView mWeight;
    @BindView(R.id.tv_height)
    TextView mHeight;

    @BindView(R.id.img_name)
    ImageView mNameImg;
    @BindView(R.id.img_birthday)
    ImageView mBirthdayImg;
    @BindView(R.id.img_sex)
    ImageView mSexImg;
    @BindView(R.id.img_weight)
    ImageView mWeightImg;
    @BindView(R.id.img_height)
    ImageView mHeightImg;

    @BindView(R.id.name_layout)
    View mNameLayout;
    @BindView(R.id.birthday_layout)
    View mBirthdayLayout;
    @BindView(R.id.sex_layout)
    View mSexLayout;
    @BindView(R.id.weight_layout)
    View mWeightLayout;
    @BindView(R.id.height_layout)
    View mHeightLayout;

    @BindView(R.id.btn_fun_text)
    Button mFinishBt;
    @BindView(R.id.bt_delete)
    TextView mDeleteBt;

    @BindView(R.id.tv_secret_tip)
    TextView mSecretTip;

    /**
     * Decides the branch taken in processLogic, setBabyInfo, showToast and onBack.
     */
    private int fromType;
    private String deviceId;
    /**
     * Looked up only in mode 3 and null in every other mode, which turns off all device-based
     * branches.
     */
    private Device device;

    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;
    private String[] years;
    private String[] months;
    private String[] days;
    private NumberPickerView.OnValueChangedListener yearChangeListener;
    private NumberPickerView.OnValueChangedListener monthChangeListener;
    /**
     * Last chosen weight and height as text, used to preselect the pickers. When a value is unset
     * this holds the not_set text, which matches no picker item, so the dialog starts at its
     * lowest value.
     */
    private String weightStr;
    private String heightStr;

    /**
     * 1999 plus 101 entries gives the years 1999 to 2099, the same range that initDatePicker
     * passes to setPickerRange.
     */
    private final int MIN_YEAR = 1999;
    private final int YEAR_COUNT = 101;
    private final int MODE_BUNDLE = 1;
    private final int MODE_NEW_DEVICE = 2;
    private final int MODE_NONE = 0;

    /**
     * Set when this screen changes the cached device's babyConfig flag, so that onBack can report
     * RESULT_OK to the caller.
     */
    private boolean configChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_baby_detail;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);

        mTitleTv.setText(R.string.baby_info);
        mFinishBt.setText(R.string.finish);

        // Falls back to MODE_BUNDLE when the caller sets no mode.
        fromType = getIntent().getIntExtra("intent_from_activity", MODE_BUNDLE);
        deviceId = getIntent().getStringExtra("intent_device_id");

        // A new profile starts from an empty bean, so every row shows not_set until a dialog fills
        // it.
        if (fromType == MODE_NEW) {
            babyInfo = new BabyInfoBean();

            mName.setText(R.string.not_set);
            mBirthday.setText(R.string.not_set);
            mSex.setText(R.string.not_set);
            mWeight.setText(R.string.not_set);
            mHeight.setText(R.string.not_set);

            mFinishBt.setVisibility(View.VISIBLE);
            mSecretTip.setVisibility(View.GONE);
        } else {
            // Mode 3 needs the cached device for its host and babyConfig flags. When no device
            // matches the id, the fail view shows and no load starts.
            if (fromType == 3) {
                device = DeviceManager.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    // The info layout stays hidden until the presenter answers through
                    // showBabyDetail or showBabyDetailError. Without network the fail view shows,
                    // and tapping it retries the load.
                    mInfoLayout.setVisibility(View.GONE);

                    if (NetworkUtils.checkNetwork(this, true)) {
                        mPresenter.loadBabyInfo(deviceId);
                    } else {
                        mLoadingFail.setVisibility(View.VISIBLE);
                    }
                } else {
                    LogUtils.logWarning(TAG, "没有找到该设备");
                    mInfoLayout.setVisibility(View.GONE);
                    mLoadingFail.setVisibility(View.VISIBLE);
                }
            } else {
                // Bundle mode shows the passed bean directly with no network call. When the bundle
                // or the bean is missing, only an error is logged and the rows keep their layout
                // defaults.
                Bundle bundle = getIntent().getBundleExtra("babyInfoBundle");
                if (bundle != null) {
                    babyInfo = bundle.getParcelable("babyInfo");
                    if (babyInfo != null) {

                        String name = babyInfo.getBabyName();
                        // Only the host sees all five fields, the delete button and the finish
                        // button.
                        if (babyInfo.isHost()) {
                            String birthday = babyInfo.getBirthday();
                            String sex = babyInfo.getSexStr();
                            int weight = babyInfo.getWeight();
                            int height = babyInfo.getHeight();

                            mName.setText(name);
                            mBirthday.setText(TextUtils.isEmpty(birthday) ? getString(R.string.not_set) : birthday);
                            mSex.setText(TextUtils.isEmpty(sex) ? getString(R.string.not_set) : sex);
                            // A weight or height of -1 means unset, so the row shows not_set. For
                            // example, weight 12 stores weightStr "12" and shows it through
                            // weight_kg.
                            weightStr = String.valueOf(weight == -1 ? getString(R.string.not_set) : babyInfo.getWeight());
                            mWeight.setText(weight == -1 ? getString(R.string.not_set) : getString(R.string.weight_kg, weightStr));
                            heightStr = String.valueOf(height == -1 ? getString(R.string.not_set) : babyInfo.getHeight());
                            mHeight.setText(height == -1 ? getString(R.string.not_set) : getString(R.string.height_cm, heightStr));
                            mSecretTip.setVisibility(View.GONE);
                            mDeleteBt.setVisibility(View.VISIBLE);

                            mFinishBt.setVisibility(View.VISIBLE);
                        } else {//非创建者
                            // INVISIBLE keeps the arrow icons' space, so the row layout does not
                            // shift for non-hosts.
                            disableLayoutClicks();
                            mName.setText(name);
                            mSecretTip.setVisibility(View.VISIBLE);
                            mNameImg.setVisibility(View.INVISIBLE);
                            mBirthdayImg.setVisibility(View.INVISIBLE);
                            mSexImg.setVisibility(View.INVISIBLE);
                            mWeightImg.setVisibility(View.INVISIBLE);
                            mHeightImg.setVisibility(View.INVISIBLE);
                            mFinishBt.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        LogUtils.logError(TAG, "babyInfo null");
                    }
                } else {
                    LogUtils.logError(TAG, "babyInfo bundle null");
                }
            }
        }
    }

    private void disableLayoutClicks() {
        // Turning off clickable makes the rows ignore taps even though their click handlers stay
        // bound.
        mNameLayout.setClickable(false);
        mBirthdayLayout.setClickable(false);
        mSexLayout.setClickable(false);
        mWeightLayout.setClickable(false);
        mHeightLayout.setClickable(false);
    }

    @OnClick(R.id.name_layout)
    public void onSetBabyName() {
        // Request code 0 is the one onActivityResult matches to read the new name.
        Intent intent = new Intent(BabyDetailActivity.this, ModifyBabyNameActivity.class);
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.birthday_layout)
    public void onSetBirthday() {
        showBirthdayDialog();
    }

    @OnClick(R.id.sex_layout)
    public void onSetSex() {
        showSexDialog();
    }

    @OnClick(R.id.weight_layout)
    public void onSetWeight() {
        showWeightDialog();
    }

    @OnClick(R.id.height_layout)
    public void onSetHeight() {
        showHeightDialog();
    }

    @OnClick(R.id.btn_fun_text)
    public void setBabyInfo() {
        // Nothing happens without a network connection or without a bean, for example in bundle
        // mode with a missing bundle.
        if (NetworkUtils.checkNetwork(this, true) && babyInfo != null) {
            if (fromType == MODE_NEW) {
                // Adding needs every field: the name and birthday must be non-null, and sex,
                // weight and height must not be -1.
                if (babyInfo.getBabyName() == null || babyInfo.getBirthday() == null
                        || babyInfo.getSex() == -1 || babyInfo.getWeight() == -1
                        || babyInfo.getHeight() == -1) {
                    showErrorMsg(R.string.please_perfect_baby_info);
                } else {
                    mPresenter.addBaby(deviceId, babyInfo);
                }
            } else if (fromType == 3) {
                // In mode 3 only the host may save. A device whose babyConfig is 0 has no profile
                // yet, so it is added; otherwise the existing one is updated.
                if (device != null && device.getHost() == 1) {
                    if (device.getBabyConfig() == 0) {//未设置宝贝信息
                        if (babyInfo.getBabyName() == null || babyInfo.getBirthday() == null
                                || babyInfo.getSex() == -1 || babyInfo.getWeight() == -1
                                || babyInfo.getHeight() == -1) {
                            showErrorMsg(R.string.please_perfect_baby_info);
                        } else {
                            mPresenter.addBaby(deviceId, babyInfo);
                        }
                    } else {
                        mPresenter.updateBabyInfo(babyInfo);
                    }
                }
            } else {
                // Bundle mode always updates the existing profile.
                mPresenter.updateBabyInfo(babyInfo);
            }
        }
    }

    @Override
    public void showSaveResult(boolean result, String error) {
        // On success the screen closes. On failure it stays open so the user can retry, and an
        // empty error shows nothing.
        if (result) {
            AppUtils.showMessageRes(R.string.edit_success);
            finish();
        } else {
            if (!TextUtils.isEmpty(error)) {
                AppUtils.showMessage(error);
            }
        }
    }

    @Override
    public void showAddResult(boolean result, String error) {
        if (result) {
            // Marks the cached device as configured, so other screens reading DeviceManager see
            // the new profile without reloading.
            Device d = DeviceManager.getInstance().getDeviceById(deviceId);
            if (d != null) {
                d.setBabyConfig(1);
            }
            // RESULT_OK tells the caller the baby was added so it can refresh.
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            showErrorMsg(error);
        }
    }

    @Override
    public void showBabyDetail(Object info) {
        // Called after loadBabyInfo succeeds. It swaps the fail view for the info layout and
        // replaces the bean with the loaded one, which must be a BabyInfoBean because of the cast.
        mInfoLayout.setVisibility(View.VISIBLE);
        mLoadingFail.setVisibility(View.GONE);
        babyInfo = (BabyInfoBean) info;

        if (device != null) {
            // Copies the device's host flag onto the bean, because onDeleteClick decides through
            // babyInfo.isHost().
            babyInfo.setHost(device.getHost());

            if (device.getHost() == 1) {//创建者
                String name = babyInfo.getBabyName();
                String birthday = babyInfo.getBirthday();
                String sex = babyInfo.getSexStr();
                int weight = babyInfo.getWeight();
                int height = babyInfo.getHeight();

                // Unlike the bundle path, an empty name also falls back to not_set here.
                mName.setText(TextUtils.isEmpty(name) ? getString(R.string.not_set) : name);
                mBirthday.setText(TextUtils.isEmpty(birthday) ? getString(R.string.not_set) : birthday);
                mSex.setText(TextUtils.isEmpty(sex) ? getString(R.string.not_set) : sex);
                weightStr = String.valueOf(weight == -1 ? getString(R.string.not_set) : babyInfo.getWeight());
                if (weight == -1) {
                    mWeight.setText(R.string.not_set);
                } else {
                    mWeight.setText(getString(R.string.weight_kg, weightStr));
                }
                heightStr = String.valueOf(height == -1 ? getString(R.string.not_set) : babyInfo.getHeight());
                if (height == -1) {
                    mHeight.setText(R.string.not_set);
                } else {
                    mHeight.setText(getString(R.string.height_cm, heightStr));
                }

                mNameImg.setVisibility(View.VISIBLE);
                mBirthdayImg.setVisibility(View.VISIBLE);
                mSexImg.setVisibility(View.VISIBLE);
                mWeightImg.setVisibility(View.VISIBLE);
                mHeightImg.setVisibility(View.VISIBLE);
                mFinishBt.setVisibility(View.VISIBLE);
                mSecretTip.setVisibility(View.GONE);
                mDeleteBt.setVisibility(View.VISIBLE);
            } else {//非创建者
                String name = babyInfo.getBabyName();
                mName.setText(TextUtils.isEmpty(name) ? getString(R.string.not_set) : name);

                mNameImg.setVisibility(View.GONE);
                mBirthdayImg.setVisibility(View.GONE);
                mSexImg.setVisibility(View.GONE);
                mWeightImg.setVisibility(View.GONE);
                mHeightImg.setVisibility(View.GONE);
                mFinishBt.setVisibility(View.GONE);
                mSecretTip.setVisibility(View.VISIBLE);
                // GONE rather than INVISIBLE here, so the rows collapse their icon space for
                // non-hosts.
                disableLayoutClicks();
            }

            // A profile was found although the device said none was set. The flag is corrected,
            // and configChanged makes onBack return RESULT_OK so the caller refreshes.
            if (device.getBabyConfig() == 0) {
                device.setBabyConfig(1);
                configChanged = true;
            }
        }
    }

    @Override
    public void showBabyDetailError(int code, Object data) {
        // Code 10011 is handled as no profile existing for this device. Both branches show a blank
        // form through refreshDeviceState. When the device still claims a profile, its flag is
        // reset to 0 and configChanged is set.
        if (code == 10011 && device != null) {
            if (device.getBabyConfig() == 0) {//未设置宝贝信息
                // A fresh bean lets the host fill the form, and setBabyInfo then takes the addBaby
                // path because babyConfig is 0.
                babyInfo = new BabyInfoBean();
                refreshDeviceState();
            } else {
                device.setBabyConfig(0);
                refreshDeviceState();
                configChanged = true;
            }
        } else {
            // Any other code shows the data as a message and reveals the fail view for a retry, so
            // data must be a String or null here.
            showErrorMsg((String) data);
            mLoadingFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the form for a device without a profile: the info layout is shown and every row
     * shows not_set. Host 0 gets the read-only layout, and any other host value gets the finish
     * button.
     */
    private void refreshDeviceState() {
        if (device != null) {
            mInfoLayout.setVisibility(View.VISIBLE);
            mLoadingFail.setVisibility(View.GONE);

            mName.setText(R.string.not_set);
            if (device.getHost() == 0) {//非创建者
                disableLayoutClicks();
                mNameImg.setVisibility(View.GONE);
                mBirthdayImg.setVisibility(View.GONE);
                mSexImg.setVisibility(View.GONE);
                mWeightImg.setVisibility(View.GONE);
                mHeightImg.setVisibility(View.GONE);
                mFinishBt.setVisibility(View.GONE);
                mSecretTip.setVisibility(View.VISIBLE);
            } else {
                mBirthday.setText(R.string.not_set);
                mSex.setText(R.string.not_set);
                mWeight.setText(R.string.not_set);
                mHeight.setText(R.string.not_set);
                mFinishBt.setVisibility(View.VISIBLE);
                mSecretTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showToast(String deviceId) {
        if (fromType == MODE_BUNDLE) {
            if (deviceId != null && deviceId.equals(babyInfo.getDeviceId())) {
                finish();
            }
        } else {
            if (deviceId != null && deviceId.equals(this.deviceId)) {
                finish();
            }
        }
    }

    @OnClick(R.id.loading_fail)
    public void onFailClick() {
        // Retries the same load as processLogic, but only with a network connection.
        if (NetworkUtils.checkNetwork(this, true)) {
            mPresenter.loadBabyInfo(deviceId);
        }
    }

    private void showBirthdayDialog() {
        // The three pickers are stored in fields because initDatePicker and the change listeners
        // read them.
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_birthday_select);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        yearPicker = (NumberPickerView) dialog.findViewById(R.id.number_picker_year);
        monthPicker = (NumberPickerView) dialog.findViewById(R.id.number_picker_mouth);
        dayPicker = (NumberPickerView) dialog.findViewById(R.id.number_picker_day);
        // This has to run after the three findViewById calls above, since it fills and ranges
        // those pickers.
        initDatePicker();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String year = yearPicker.getContentByCurrValue();
                String month = monthPicker.getContentByCurrValue();
                String day = dayPicker.getContentByCurrValue();

                // Joins the pickers' displayed items, such as "2016", "02" and "29", into
                // "2016-02-29". initDatePicker parses this same format from mBirthday the next
                // time the dialog opens.
                final String birthday = year + "-" + month + "-" + day;
                babyInfo.setBirthday(birthday);
                mBirthday.setText(birthday);

                dialog.dismiss();
            }
        });
        // Shows the dialog as a full-width sheet pinned to the bottom edge. The weight, height and
        // sex dialogs repeat the same setup.
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.y = 0;
        win.setAttributes(params);
        dialog.show();
    }

    private void showSexDialog() {
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_sex_select);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView man = (TextView) dialog.findViewById(R.id.tv_man);
        final TextView woman = (TextView) dialog.findViewById(R.id.tv_woman);
        // Highlights the current choice by comparing the row's text with the man and woman
        // strings. With not_set, neither option is highlighted.
        if (mSex.getText().toString().equals(getString(R.string.man))) {
            man.setBackgroundResource(R.color.dialog_item_sel_color);
        } else if (mSex.getText().toString().equals(getString(R.string.woman))) {
            woman.setBackgroundResource(R.color.dialog_item_sel_color);
        }
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                man.setBackgroundResource(R.color.dialog_item_sel_color);
                woman.setBackgroundResource(R.color.white);

                mSex.setText(R.string.man);
                // Sex is stored as 1 or 2. setBabyInfo treats -1 as unset.
                babyInfo.setSex(1);
                dialog.dismiss();
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                woman.setBackgroundResource(R.color.dialog_item_sel_color);
                man.setBackgroundResource(R.color.white);

                mSex.setText(R.string.woman);
                babyInfo.setSex(2);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.y = 0;
        win.setAttributes(params);
        dialog.show();
    }

    private void showWeightDialog() {
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_weight_select);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final NumberPickerView weightPicker = (NumberPickerView) dialog.findViewById(R.id.number_picker_weight);
        List<String> weights = new ArrayList<>();
        // Items run "02" to "50", 49 in all, zero-padded below 10, while the picker's values run 2
        // to 50. So the value is 2 plus the item index.
        for (int i = 2; i <= MAX_WEIGHT; i++) {
            if (i < 10) {
                weights.add("0" + i);
            } else {
                weights.add("" + i);
            }
        }
        weightPicker.setItems(weights.toArray(new String[weights.size()]));
        // Finds the index of the stored weight, trying the padded form when the plain one fails.
        // For example, weightStr "7" is not found, "07" is at index 5, and the picker opens at 2 +
        // 5 = 7. A value of "25" is found at index 23 and opens at 25.
        int defValue = 0;
        if (weightStr != null) {
            defValue = weights.indexOf(weightStr);
            if (defValue == -1) {
                defValue = weights.indexOf("0" + weightStr);
            }
            if (defValue == -1) {
                defValue = 0;
            }
        }

        // Opens at 2 when there is no stored weight or it lies outside 2 to 50, such as the
        // not_set text.
        if (weightStr != null && (weights.contains(weightStr) || weights.contains("0" + weightStr))) {
            setPickerRange(weightPicker, 2, MAX_WEIGHT, 2 + defValue);
        } else {
            setPickerRange(weightPicker, 2, MAX_WEIGHT, 2);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weight = weightPicker.getContentByCurrValue();
                // Strips the one leading zero, so "07" is stored and shown as "7", the same form
                // that processLogic and showBabyDetail produce.
                if (weight.startsWith("0")) {
                    weightStr = weight.substring(1);
                } else {
                    weightStr = weight;
                }
                // A parse failure is only logged. The text below still updates, so the row can
                // then differ from the bean.
                try {
                    babyInfo.setWeight(Integer.valueOf(weightStr));
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.getMessage());
                }

                mWeight.setText(getString(R.string.weight_kg, weightStr));
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.y = 0;
        win.setAttributes(params);
        dialog.show();
    }

    private void showHeightDialog() {
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_height_select);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final NumberPickerView heightPicker = (NumberPickerView) dialog.findViewById(R.id.number_picker_height);
        List<String> heights = new ArrayList<>();
        // Items "40" to "160", 121 in all, line up with values 40 to 160, so the value is
        // MIN_HEIGHT plus the index. For example, "95" is at index 55 and gives 95.
        for (int i = MIN_HEIGHT; i <= MAX_HEIGHT; i++) {
            heights.add("" + i);
        }
        heightPicker.setItems(heights.toArray(new String[heights.size()]));
        // A null or unset heightStr is not in the list, so the picker opens at MIN_HEIGHT.
        if (heights.contains(heightStr)) {
            int defVal = MIN_HEIGHT + heights.indexOf(heightStr);
            setPickerRange(heightPicker, MIN_HEIGHT, MAX_HEIGHT, defVal);
        } else {
            setPickerRange(heightPicker, MIN_HEIGHT, MAX_HEIGHT, MIN_HEIGHT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Height items have no padding, so the picked text goes straight into the bean and
                // the row.
                heightStr = heightPicker.getContentByCurrValue();
                try {
                    babyInfo.setHeight(Integer.valueOf(heightStr));
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.getMessage());
                }

                mHeight.setText(getString(R.string.height_cm, heightStr));
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.y = 0;
        win.setAttributes(params);
        dialog.show();
    }

    private void initDatePicker() {
        // Defaults to today's date. These values are used when the birthday row does not hold a
        // parseable yyyy-MM-dd date.
        Calendar calendar = Calendar.getInstance();
        int defYear = calendar.get(Calendar.YEAR);
        int defMonth = calendar.get(Calendar.MONTH) + 1;
        int defDay = calendar.get(Calendar.DATE);
        LogUtils.logError(TAG, "initDatePicker currentY,currentM,currentD:" + defYear + "," + defMonth + "," + defDay);
        // Years and months are rebuilt on each call, while the day list depends on the chosen year
        // and month and is built further down.
        years = new String[YEAR_COUNT];
        for (int y = 0; y < YEAR_COUNT; y++) {
            years[y] = "" + (MIN_YEAR + y);
        }
        months = new String[12];
        for (int m = 1; m < 13; m++) {
            if (m < 10) {
                months[m - 1] = "0" + m;
            } else {
                months[m - 1] = "" + m;
            }
        }

        yearChangeListener = new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                // Each change of year or month rebuilds the day list, using the other picker's
                // current value.
                updateDayDatas(newVal, monthPicker.getValue());
            }
        };

        monthChangeListener = new NumberPickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
                updateDayDatas(yearPicker.getValue(), newVal);
            }
        };

        yearPicker.setItems(years);
        monthPicker.setItems(months);

        // The birthday is read back from the row's text, not from the bean, so a value just chosen
        // in this session is used as well.
        String birthDay = mBirthday.getText().toString();
        String[] birthdays = birthDay.split("-");
        //<!--                                yyyy-MM-dd -->
        try {
            // For example, "2015-03-07" splits into three parts and gives year 2015, month 3 and
            // day 7. Text that does not split into exactly three parts keeps today's date, and a
            // part that fails to parse is logged, so the defaults from before it are kept.
            if (birthdays.length == 3) {//0000-00-00
                defYear = Integer.valueOf(birthdays[0]);
                if (birthdays[1].startsWith("0")) {
                    defMonth = Integer.valueOf(birthdays[1].substring(1));
                } else {
                    defMonth = Integer.valueOf(birthdays[1]);
                }
                if (birthdays[2].startsWith("0")) {
                    defDay = Integer.valueOf(birthdays[2].substring(1));
                } else {
                    defDay = Integer.valueOf(birthdays[2]);
                }
            }
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "initDatePicker :" + e.getMessage());
        }

        // Clearing the calendar before setting the year and month measures that month from its
        // first day. For example, February 2016 gives 29, so the items run "01" to "29".
        calendar.clear();
        calendar.set(Calendar.YEAR, defYear);
        calendar.set(Calendar.MONTH, defMonth - 1);
        int mMaxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[mMaxDate];
        for (int d = 0; d < mMaxDate; d++) {
            if (d < 9) {
                days[d] = "0" + (d + 1);
            } else {
                days[d] = "" + (d + 1);
            }
        }
        dayPicker.setItems(days);

        // The year range 1999 to 2099 matches the 101 entries built from MIN_YEAR and YEAR_COUNT.
        setPickerRange(yearPicker, 1999, 2099, defYear);
        setPickerRange(monthPicker, 1, 12, defMonth);
        setPickerRange(dayPicker, 1, mMaxDate, defDay);

        yearPicker.setOnValueChangedListener(yearChangeListener);
        monthPicker.setOnValueChangedListener(monthChangeListener);
    }

    /**
     * Sets the bounds before the value, so the value is applied within the new range.
     */
    private void setPickerRange(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    /**
     * Rebuilds the day list for the given year and month while keeping the chosen day when it
     * still exists.
     */
    private void updateDayDatas(int year, int month) {
        LogUtils.logError(TAG, "updateDayDatasByMonth year,month,currentD:" + year + "," + month);
        int currentD = dayPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        // Drop today's day of month so that a short month does not roll over into the next one
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int mMaxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[mMaxDate];
        for (int d = 0; d < mMaxDate; d++) {
            if (d < 9) {
                days[d] = "0" + (d + 1);
            } else {
                days[d] = "" + (d + 1);
            }
        }
        dayPicker.setItems(days);
        // Clamps the chosen day to the new month's length. For example, day 31 becomes 30 after
        // switching to April, and 29 after switching to February 2016.
        int newCurrentD = currentD > mMaxDate ? mMaxDate : currentD;
        setPickerRange(dayPicker, 1, mMaxDate, newCurrentD);
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        // Only mode 3 reports back, and only when this screen changed the device's babyConfig
        // flag. Adding a baby sets RESULT_OK separately in showAddResult.
        if (fromType == 3 && configChanged) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the name screen's request 0 with RESULT_OK. The new name is read from the
        // babyName extra and written to both the bean and the row.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("babyName");
            babyInfo.setBabyName(name);
            mName.setText(name);
        }
    }

    @OnClick(R.id.bt_delete)
    public void onDeleteClick() {
        // Deleting needs a network connection, a bean and a host user. In the other cases only a
        // log line is written.
        if (NetworkUtils.checkNetwork(this, true)) {
            if (babyInfo != null) {
                if (babyInfo.isHost()) {
                    showDeleteConfirm();
                } else {
                    LogUtils.logError(TAG, "onDeleteClick user not host");
                }
            } else {
                LogUtils.logError(TAG, "onDeleteClick mCurrentBabyInfo null");
            }
        }
    }

    @Override
    public void showDeleteResult(boolean result, String error) {
        // Closing the dialog first pairs with the showProcessDialog call made in
        // showDeleteConfirm. On success the screen closes, and on failure it stays open with the
        // error shown.
        closeDialog();
        if (result) {
            AppUtils.showMessageRes(R.string.delete_success);
            finish();
        } else {
            AppUtils.showMessage(error);
        }
    }

    private void showDeleteConfirm() {
        // The dialog type 1 comes from WidgetFactory, and the title is set empty, so only the
        // message is shown.
        CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.tip_delete_baby_info));
        dialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                // The network is checked again when the user confirms, since the connection may
                // have dropped while the dialog was open.
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.operating));
                    mPresenter.deleteBaby(babyInfo);
                }
            }
        });
        dialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        dialog.show();
    }

}
