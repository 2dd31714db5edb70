/*
 * Drives voice control: it speaks text through VoiceManager, reacts to recognition events, and
 * turns recognised operations into BLE writes to a connected device. A RECOGNIZE_SUCCESS event
 * passes checkVoiceAvailable, then handleVoiceOpts stores the operations in optBeans and either
 * lists several devices or picks the single one. selectDevice finds the operation for the device
 * model, skips the write if the device status already matches the expected response, and otherwise
 * writes via BleDataHandler. onBleMessageEvent then watches POST_DATA from currentDevice until
 * matchDeviceResponse sees the response, shows the finish tip and clears currentOptBean and
 * currentDevice. A non-null currentOptBean marks an operation as pending.
 */
package com.elnomex.seats.presenter.main;

import android.text.TextUtils;
import android.util.Pair;

import com.elnomex.seats.speech.DeviceSpeechConfig;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.VoiceManager;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.VoiceContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.VoiceRelatedEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.VoiceBean;
import com.elnomex.seats.model.bean.VoiceOptBean;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VoicePresenter extends RxPresenter<VoiceContract.View> implements VoiceContract.Presenter {
    private static final String TAG = VoicePresenter.class.getSimpleName();
    // voice control operations data
    private List<VoiceOptBean> optBeans;
    // current operation config to be executed
    private VoiceOptBean currentOptBean;
    // current device
    private Device currentDevice;
    /**
     * Running id for batch speech, reset by each speakContents call. After a call it equals the
     * list size, and its string form tags each utterance.
     */
    private int contentIndex = 0;
    // the first recognize error is not reported
    private boolean recognizeErrorPending = true;

    /**
     * optBeans starts empty, so selectDevice before any successful recognition finds no operation
     * and sends nothing.
     */
    public VoicePresenter() {
        optBeans = new ArrayList<>();
    }

    /**
     * requestEachCombined emits one Permission summarising all the requested permissions; errors
     * go to showPermissionError.
     */
    public void requestPermissions(RxPermissions rxPermissions, String... permissions) {
        addSubscribe(rxPermissions.requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        onPermissionResult(permission);
                    }

                    public void onPermissionResult(Permission permission) {
                        mView.showPermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPermissionError(throwable);
                    }

                    public void onPermissionError(Throwable throwable) {
                        mView.showPermissionError(throwable);
                    }
                }));
    }

    /**
     * Builds a new list each call, keeping only devices whose status is CONNECTED. The list is
     * empty when none are connected.
     */
    public List<Device> getConnectedDevices() {
        List<Device> connectedDevices = new ArrayList<>();
        for (Device device : DeviceManager.getInstance().getDevices()) {
            if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
                connectedDevices.add(device);
            }
        }
        return connectedDevices;
    }

    public void speakContents(List<VoiceBean> contentList) {
        // Ids restart at zero for each batch, so three items are spoken with ids "0", "1" and "2".
        // SYNTHETISE_SUCCESS later logs the id as its payload.
        contentIndex = 0;
        List<Pair<String, String>> contents = new ArrayList<>();
        for (VoiceBean voiceBean : contentList) {
            // just use content index as identifier
            Pair<String, String> pair = new Pair<>(voiceBean.getContent(), String.valueOf(contentIndex++));
            contents.add(pair);
        }
        // batch speak all contents
        VoiceManager.getInstance().speakBatch(contents);
    }

    public void speak(String content) {
        VoiceManager.getInstance().speak(content);
    }

    /**
     * Called by handleVoiceOpts when only one device fits, and available to the view for the
     * device the user picks from showDeviceList.
     */
    public void selectDevice(Device device) {
        JSONObject currentDeviceStatus = device.getStatus();
        // find current operation config
        currentOptBean = null;
        for (VoiceOptBean bean : optBeans) {
            if (device.getModelId().equals(bean.getModelId())) {
                currentOptBean = bean;
                break;
            }
        }
        if (currentOptBean != null) {
            LogUtils.logError(TAG, "optSelDevice mCurrentOptBean:" + currentOptBean);
        } else {
            LogUtils.logError(TAG, "optSelDevice mCurrentOptBean null:");
        }

        // match payload: check device current state to match operation result as new state
        if (currentDeviceStatus != null) {
            LogUtils.logError(TAG, "optSelDevice currentDeviceStatus:" + currentDeviceStatus.toString());
            if (matchDeviceResponse(currentDeviceStatus)) {
                return;
            }
        }

        // send operation command
        currentDevice = device;
        try {
            if (currentOptBean != null) {
                // The aid string is parsed to an Integer. A parse or write exception is caught and
                // logged, leaving currentOptBean and currentDevice set.
                BleDataHandler.getInstance().writeByAid(currentDevice.getMac(), Integer.valueOf(currentOptBean.getAid()),
                        currentOptBean.getValue());
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRelatedEvent(VoiceRelatedEvent event) {
        LogUtils.logError(TAG, "onVoiceRelatedEvent : " + event.getId());
        if (event.getId() == VoiceRelatedEvent.MessageId.SYNTHETISE_INIT_FAIL) {
            mView.showToast(SeatsApp.getInstance().getString(R.string.voice_tts_init_fail));
        } else if (event.getId() == VoiceRelatedEvent.MessageId.SYNTHETISE_FAIL) {
            mView.showToast(SeatsApp.getInstance().getString(R.string.voice_tts_fail));
        } else if (event.getId() == VoiceRelatedEvent.MessageId.SYNTHETISE_SUCCESS) {
            // The payload is the string id assigned by speakContents.
            LogUtils.logError(TAG, "contentIndex : " + event.getPayload());
        } else if (event.getId() == VoiceRelatedEvent.MessageId.RECOGNIZE_ORIGIN_WORDS) {
            String words = (String) event.getPayload();
            LogUtils.logError(TAG, "origin words : " + words);
            if (!TextUtils.isEmpty(words)) {
                mView.showVoiceText(words, false);
            }
        } else if (event.getId() == VoiceRelatedEvent.MessageId.RECOGNIZE_NO_VOICE) {
            String userNotSpeech = SeatsApp.getInstance().getString(R.string.user_not_speech);
            mView.hideProgress();
            mView.showVoiceText(userNotSpeech, true);
        } else if (event.getId() == VoiceRelatedEvent.MessageId.RECOGNIZE_FAIL) {
            mView.hideProgress();
            // checkVoiceAvailable shows its own tip when it fails, so nothing else is shown here.
            if (checkVoiceAvailable()) {
                String tip = SeatsApp.getInstance().getString(R.string.please_speak_again);
                mView.showVoiceText(tip, true);
            }
        } else if (event.getId() == VoiceRelatedEvent.MessageId.RECOGNIZE_SUCCESS) {
            mView.hideProgress();
            if (checkVoiceAvailable()) {
                // The payload is cast unchecked to the list of recognised operations.
                List<VoiceOptBean> recognizeResult = (List<VoiceOptBean>) event.getPayload();
                // work on main thread
                handleVoiceOpts(recognizeResult);
            }
        } else if (event.getId() == VoiceRelatedEvent.MessageId.NO_PERMISSION) {
            mView.showNoPermission();
        } else if (event.getId() == VoiceRelatedEvent.MessageId.RECOGNIZE_ERROR) {
            mView.hideProgress();
            // recognizeErrorPending starts true, so the first RECOGNIZE_ERROR or
            // OFFLINE_RECOGNIZE_ERROR is silent. Both share the flag, so every later one is shown.
            // For example, a silent first online error is followed by an offline error that shows
            // please_speak_again.
            if (!recognizeErrorPending) {
                String errorTip = SeatsApp.getInstance().getString(R.string.tip_can_not_recognize);
                mView.showToast(errorTip);
            }
            recognizeErrorPending = false;
        } else if (event.getId() == VoiceRelatedEvent.MessageId.OFFLINE_RECOGNIZE_ERROR) {
            mView.hideProgress();
            if (!recognizeErrorPending) {
                String tip = SeatsApp.getInstance().getString(R.string.please_speak_again);
                mView.showVoiceText(tip, true);
            }
            recognizeErrorPending = false;
        }
    }

    /**
     * Runs three checks in order, and the first failure sets the tip: no devices known, no speech
     * configs, or no connected device whose model id matches a config. It shows the tip and
     * returns true only when every check passes.
     */
    private boolean checkVoiceAvailable() {
        String errorTip = null;
        // check device connection first
        if (DeviceManager.getInstance().getDevices().isEmpty()) {
            errorTip = SeatsApp.getInstance().getString(R.string.device_not_found);
        } else {
            List<DeviceSpeechConfig> configs = VoiceManager.getInstance().getDeviceConfigs();
            if (configs == null || configs.isEmpty()) {
                errorTip = SeatsApp.getInstance().getString(R.string.device_not_support_speech);
            } else {
                // check if any connected device support voice
                boolean foundDevice = false;
                // Stops at the first connected device whose model appears in any config. The inner
                // break only leaves the config loop, so foundDevice is checked again here.
                for (Device device : getConnectedDevices()) {
                    for (DeviceSpeechConfig config : configs) {
                        if (device.getModelId() != null && device.getModelId().equals(config.getModelId())) {
                            foundDevice = true;
                            break;
                        }
                    }
                    if (foundDevice) {
                        break;
                    }
                }
                if (!foundDevice) {
                    errorTip = SeatsApp.getInstance().getString(R.string.device_not_connect);
                }
            }
        }
        if (errorTip != null) {
            mView.showVoiceText(errorTip, true);
        }
        return errorTip == null;
    }

    private void handleVoiceOpts(List<VoiceOptBean> voiceOpts) {
        // update prepared voice operations
        optBeans.clear();
        if (voiceOpts != null) {
            // connected devices
            List<Device> supportVoiceList = getConnectedDevices();
            List<Device> uniqueDeviceList = new ArrayList<>();
            // make sure every device appear only once, even if there're more than 1 operations for a device type
            for (Device supportVoice : supportVoiceList) {
                for (VoiceOptBean bean : voiceOpts) {
                    if (supportVoice.getModelId() != null && supportVoice.getModelId().equals(bean.getModelId())) {
                        // just compare deviceId to determine if two Device are same one
                        boolean exists = false;
                        for (Device device : uniqueDeviceList) {
                            if (supportVoice.getDeviceId().equals(device.getDeviceId())){
                                exists = true;
                            }
                        }
                        if (!exists){
                            uniqueDeviceList.add(supportVoice);
                        }
                    }
                }
            }
            if (uniqueDeviceList.isEmpty()){
                // no available device, speak message
                String connectTip = SeatsApp.getInstance().getString(R.string.device_not_connect);
                mView.showVoiceText(connectTip, true);
            }else {
                // Operations are kept only when some device can run them, because selectDevice
                // searches this list.
                optBeans.addAll(voiceOpts);
                // With several candidates the user chooses, and selectDevice runs later on that
                // choice.
                if (uniqueDeviceList.size() > 1) {
                    // user can select device
                    mView.showDeviceList(uniqueDeviceList);
                } else {
                    // select the first available device directly
                    for (VoiceOptBean bean : optBeans) {
                        if (uniqueDeviceList.get(0).getModelId().equals(bean.getModelId())) {
                            currentOptBean = bean;
                            break;
                        }
                    }
                    selectDevice(uniqueDeviceList.get(0));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        // ignore event if no operation executing
        if (currentOptBean == null) {
            return;
        }
        if (event.getId() == BleMessageEvent.MessageId.POST_DATA) {
            // arg1 is a JSON object whose "to" field holds the target device id and whose "as"
            // object maps aids to values.
            JSONObject jsonObject = (JSONObject) event.getArg1();
            if (jsonObject != null) {
                String uuid = jsonObject.optString("to");
                if (currentDevice != null && currentDevice.getDeviceId().equals(uuid)) {
                    LogUtils.logError(TAG, "onBleMessageEvent mCurrentOptBean:" + currentOptBean.toString());
                    JSONObject payload = jsonObject.optJSONObject("as");
                    matchDeviceResponse(payload);
                }
            }
        }
    }

    /**
     * Compares each key of the payload, with its value read as a string, against the pending
     * response aid and value. A match shows the finish tip and clears both fields, so later BLE
     * events are ignored. It returns false for a null payload, no pending operation or no match.
     */
    private boolean matchDeviceResponse(JSONObject payload) {
        if (payload == null) {
            return false;
        }
        // check if operation result matched
        if (currentOptBean != null) {
            Iterator<String> itr = payload.keys();
            while (itr.hasNext()) {
                String aid = itr.next();
                String value = payload.optString(aid);
                if (currentOptBean.getRespAid().equals(aid)
                        && currentOptBean.getRespValue().equals(value)) {
                    // operate success
                    mView.showVoiceText(currentOptBean.getFinishTip(), true);
                    currentOptBean = null;
                    currentDevice = null;
                    return true;
                }
            }
        }
        return false;
    }
}
