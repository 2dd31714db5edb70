/*
 * Keeps, per device id, a list of alarm show beans (one per config device value id) and turns
 * incoming status strings into report or clear decisions. handleAlarm finds or creates the bean,
 * compares the status with the config according to its device type, and lets enableAlarmState or
 * cancelAlarmState flip the bean's enable and dialog flags and return a code. It then stores the
 * list and, for codes 1 to 4, posts dialog or icon EventBus messages through reportAlarm or
 * clearAlarm. updateBell rescans every device's active beans to make the audio player play or
 * pause, and the map's own monitor guards all shared state.
 */
package com.elnomex.seats.ble;

import android.text.TextUtils;

import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.eventbus.AlarmMessageEvent;
import com.elnomex.seats.model.bean.AlarmShowBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlarmShowManager {
    private static volatile AlarmShowManager instance;
    private static final String TAG = AlarmShowManager.class.getSimpleName();
    /**
     * Guarded by synchronizing on the map itself; handleAlarm adds a bean only when no bean with
     * the same device value id exists, so each value id appears at most once per device list.
     */
    private Map<String, ArrayList<AlarmShowBean>> deviceShowBeans = new HashMap<>();//某个设备的告警显示集合

    public static AlarmShowManager getInstance(){
        if(instance == null) {
            // Double-checked creation; the lock taken is BleDataHandler's class object, so it is
            // shared with any other code locking that class.
            synchronized(BleDataHandler.class){
                if(instance == null){
                    instance = new AlarmShowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes the bell first, then for dialog-type configs posts SHOW_DIALOG only when no dialog
     * config is recorded or the new level is numerically lower or equal; e.g. recorded level 2 and
     * new level 3 gives no dialog event, though the icon event may still be posted.
     */
    private void reportAlarm(Device device, DeviceAlarmConfig config){
        LogUtils.logWarning(TAG, "=====上报告警："+config.toString());
        updateBell(config,device);
        if(isDialogAlarm(config)) {
            boolean showDialog = false;
            if(device.getLastDialogAlarmConfig() != null) {
                if(config.getLevel() <= device.getLastDialogAlarmConfig().getLevel()) {
                    showDialog = true;
                    device.setLastDialogAlarmConfig(config);
                }
            }else{
                showDialog = true;
                device.setLastDialogAlarmConfig(config);
            }
            if(showDialog) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new AlarmMessageEvent(AlarmMessageEvent.MessageId.SHOW_DIALOG, device.getDeviceId(), config));
            }
        }
        if (isIconAlarm(config)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new AlarmMessageEvent(AlarmMessageEvent.MessageId.SHOW_ICON, device.getDeviceId(), config));
        }
    }

    private void clearAlarm(Device device, DeviceAlarmConfig config){
        LogUtils.logWarning(TAG, "=====解除告警："+config.toString());
        // Rescans all beans, so the bell stops if the alarm just cleared was the last one ringing.
        this.updateBell(null,null);

        if(isDialogAlarm(config)) {
            // The recorded dialog config is dropped only when it belongs to this same value id,
            // but DELETE_DIALOG is posted either way.
            if(device.getLastDialogAlarmConfig() != null && config.getDeviceValueId() == device.getLastDialogAlarmConfig().getDeviceValueId()) {
                device.setLastDialogAlarmConfig(null);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new AlarmMessageEvent(AlarmMessageEvent.MessageId.DELETE_DIALOG, device.getDeviceId(), config));
        }
        if (isIconAlarm(config)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new AlarmMessageEvent(AlarmMessageEvent.MessageId.DELETE_ICON, device.getDeviceId(), config));
        }
    }

    /**
     * True only when the device's protocol names this value id as its special bell; without a
     * protocol it is false.
     */
    private boolean isSpecialBell2(Device device, DeviceAlarmConfig config) {
        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        if (protocol != null) {
            return protocol.getSpecial_bell() == config.getDeviceValueId();
        } else {
            return false;
        }
    }

    /**
     * @param status 告警状态0为解除1为上报
     */
    public int handleAlarm(Device device,DeviceAlarmConfig config,String status){
        // Returns 1 when an alarm was reported, 2 when cleared, 5 when a new bean needs no event,
        // -1 when a numeric status fails to parse, and 0 otherwise; codes 3 and 4 fire their
        // events and are returned as 0.
        synchronized(deviceShowBeans){
            boolean isNew = false;
            ArrayList<AlarmShowBean> list = deviceShowBeans.get(device.getDeviceId());
            if(list == null){
                // A new list is not stored yet; the put after the evaluation saves it, even when
                // the result is -1.
                list = new ArrayList<>();
            }
            int index = -1;
            for(int i=0;i<list.size() ;i++){
                if(list.get(i).getConfig() != null && config.getDeviceValueId() == list.get(i).getConfig().getDeviceValueId()){
                    index = i;
                    break;
                }
            }
            if(index == -1){
                //没有此告警,生成新对象加到集合里
                isNew = true;
                AlarmShowBean bean = new AlarmShowBean();
                bean.setConfig(config);
                // The special-bell flag is fixed once, when the bean is created, from the protocol
                // at that moment.
                bean.setSpecialBell(isSpecialBell2(device, config));
                list.add(bean);
                index = list.size() -1;
            }

            int retCode = 0;
            //如果电池EHXXXX，如果AID为0，则解除EHXXXX
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            boolean batteryNeedClear = false;
            if (protocol != null) {
                // The battery alarm is cleared on status "0" by removing its bean outright, so a
                // bean created just above is removed again and code 4 sends the clear events.
                batteryNeedClear = (protocol.getBattery_aid() == config.getDeviceValueId() && "0".equals(status));
            }
            if (batteryNeedClear) {
                //电池No com特殊处理
                list.remove(index);
                retCode = 4;
            } else {
                //其他走逻辑
                if (config.getDeviceTypeId() == 1) {
                    //数字量
                    double min = 0;
                    double max = 0;
                    try {
                        double num = 0;
                        if (!TextUtils.isEmpty(config.getMinValue())) {
                            min = Double.valueOf(config.getMinValue());
                        }
                        if (!TextUtils.isEmpty(status)) {
                            num = Double.valueOf(status);
                        }
                        if (TextUtils.isEmpty(config.getMaxValue())) {
                            if (num < min) {
                                //上报
                                retCode = this.enableAlarmState(device, list, config, index);
                            } else {
                                //解除
                                retCode = this.cancelAlarmState(device, list, config, index);
                            }
                        } else {
                            max = Double.valueOf(config.getMaxValue());
                            LogUtils.logWarning(TAG, "=====打印上下限；" + max + "," + min + "," + num);
                            if (num > max || num < min) {
                                //上报
                                retCode = this.enableAlarmState(device, list, config, index);
                            } else {
                                //解除
                                retCode = this.cancelAlarmState(device, list, config, index);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as status "abc", lands here with -1, so no
                        // events are sent.
                        e.printStackTrace();
                        LogUtils.logWarning(TAG, "数据转化有问题");
                        retCode = -1;
                    }
                } else if (config.getDeviceTypeId() == 2 || config.getDeviceTypeId() == 4) {
                    //开关量
                    if (String.valueOf(1).equals(status)) {
                        retCode = this.enableAlarmState(device, list, config, index);
                    } else {
                        //解除
                        retCode = this.cancelAlarmState(device, list, config, index);
                    }
                } else if (config.getDeviceTypeId() == 5) {
                    // Type 5 enables only on an exact string match with the config value; device
                    // type ids other than 1, 2, 4 and 5 leave the code at 0.
                    if (status.equals(config.getValue())) {
                        retCode = this.enableAlarmState(device, list, config, index);
                    } else {
                        //解除
                        retCode = this.cancelAlarmState(device, list, config, index);
                    }
                }
            }

            //重新save
            deviceShowBeans.put(device.getDeviceId(),list);
            if(retCode == 2){//解除告警
                this.clearAlarm(device,config);
            }else if(retCode == 1){//上报告警
                this.reportAlarm(device,config);
            }else if(retCode == 3){//上报小弹窗
                this.reportAlarm(device,config);
                retCode = 0;
            }else if (retCode == 4) {
                this.clearAlarm(device,config);
                retCode = 0;
            }else if(retCode == 5){

                // Code 5 survives only for a bean created in this call; an existing bean gives 0.
                if(isNew){//新来的告警

                }else{//老的告警
                    retCode = 0;
                }
            }

            return retCode;
        }

    }

    /**
     * With config enable "1", a bean that was active gives 2 and one that was not gives 5;
     * otherwise both flags are reset, giving 4 if it was active and 0 if not.
     */
    private int cancelAlarmState(Device device, ArrayList<AlarmShowBean> list, DeviceAlarmConfig config, int index){
        int retCode = 0;
        if(String.valueOf(1).equals(config.getEnable())) {
            if (list.get(index).isShowDialog()) {
                list.get(index).setShowDialog(false);
            }
            //哪怕没有弹框，也是告警解除
            if(list.get(index).isEnable()) {
                list.get(index).setEnable(false);
                retCode = 2;//（解除告警，下掉弹窗）
            }else{
                retCode = 5;//直接取消弹窗，下掉弹窗
            }
        }else{
            //不需要弹框
            if(list.get(index).isEnable()) {
                //解除告警
                list.get(index).setEnable(false);
                retCode = 4;//解除告警
            }
            if(list.get(index).isShowDialog()){
                //取消弹框
                list.get(index).setShowDialog(false);
            }

        }

        return retCode;
    }

    /**
     * With enable "1", an inactive bean becomes active (1); an active dialog-type bean gives 0 if
     * its dialog is shown and 3 if not. With any other enable the alarm never becomes active: an
     * active bean is switched off (4), otherwise only the dialog flag is reset.
     */
    private int enableAlarmState(Device device, ArrayList<AlarmShowBean> list, DeviceAlarmConfig config, int index){
        int retCode = 0;
        if(String.valueOf(1).equals(config.getEnable())) {
            //需弹框，非生效情况才上报通知栏
            if(!list.get(index).isEnable()){
                //生效
                list.get(index).setEnable(true);
                retCode = 1;//上报告警
            }else if (isDialogAlarm(config)) {//上报弹框
                //已经生效继续上报
                if(list.get(index).isShowDialog()){
                    retCode = 0;
                }else {
                    retCode = 3;//上报小弹窗
                }
            }
        }else{
            //不需要弹框
            if(list.get(index).isEnable()){
                //取消
                list.get(index).setEnable(false);
                retCode = 4;//解除告警
            } else if(list.get(index).isShowDialog()) {
                //取消弹框
                list.get(index).setShowDialog(false);
            }

        }

        return retCode;
    }

    /**
     * Marking the dialog as shown drops the bean from getTopAlarmConfig and makes repeat reports
     * return 0 instead of 3; nothing happens for an unknown device or value id.
     */
    public void setShowDialog2(String deviceId, int deviceValueId) {
        synchronized(deviceShowBeans){
            ArrayList<AlarmShowBean> list = deviceShowBeans.get(deviceId);
            if(list != null){
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getConfig() != null && deviceValueId == (list.get(i).getConfig().getDeviceValueId())){
                        list.get(i).setShowDialog(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks the active, dialog-type, not-yet-shown bean with the lowest level; because of <=, the
     * later bean wins a tie, e.g. levels [2, 1, 1] give the third bean. Returns null when none
     * qualifies.
     */
    public DeviceAlarmConfig getTopAlarmConfig(String deviceId){
        synchronized(deviceShowBeans){
            DeviceAlarmConfig showConfig = null;
            ArrayList<AlarmShowBean> list = deviceShowBeans.get(deviceId);
            if(list != null){
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getConfig() != null && list.get(i).isEnable() && isDialogAlarm(list.get(i).getConfig()) && !list.get(i).isShowDialog()){
                        if(showConfig == null){//最上面的先显示
                            showConfig = list.get(i).getConfig();
                        }else if(list.get(i).getConfig().getLevel() <= showConfig.getLevel()){
                            //同级别时取后面的告警
                            showConfig = list.get(i).getConfig();
                        }
                    }
                }
            }
            return showConfig;
        }
    }

    public ArrayList<DeviceAlarmConfig> getEnabledConfigs(String deviceId){
        synchronized(deviceShowBeans){
            // An unknown device gives an empty list, never null.
            ArrayList<DeviceAlarmConfig> enabledConfigs = new ArrayList<>();
            ArrayList<AlarmShowBean> list = deviceShowBeans.get(deviceId);
            if(list != null){
                for(int i=0;i<list.size();i++){
                    if(list.get(i).isEnable()){
                        enabledConfigs.add(list.get(i).getConfig());
                    }
                }
            }
            return enabledConfigs;
        }
    }

    public ArrayList<AlarmShowBean> getShowBeans(String deviceId){
        synchronized(deviceShowBeans){
            // Returns the stored list itself (null for an unknown device), so changes made by the
            // caller alter the manager's state outside the lock.
            return deviceShowBeans.get(deviceId);
        }
    }

    public void setBellEnable2(Device device, int deviceValueId, boolean isEnable){
        synchronized(deviceShowBeans){
            // The device's own config and the config held by the matching bean are both updated,
            // since they may be different objects; getShowBeans re-enters the same monitor.
            DeviceAlarmConfig config = DeviceAlarmManager.getInstance().findAlarmConfig(device.getAlarmConfig(), deviceValueId);
            if(config != null){
                config.setBellEnable(isEnable);
                ArrayList<AlarmShowBean> showBeans = getShowBeans(device.getDeviceId());
                if (showBeans != null && !showBeans.isEmpty()) {
                    for(AlarmShowBean showBean : showBeans) {
                        if (showBean.getConfig() != null) {
                            if (showBean.getConfig().getDeviceValueId() == deviceValueId) {
                                showBean.getConfig().setBellEnable(isEnable);
                                break;
                            }
                        }
                    }
                }
                updateBell(config, device);
            }
        }
    }

    public void updateBell(DeviceAlarmConfig noHandleConfig, Device noHandleDevice) {
        // When the global switch is off, playback pauses and the scan is skipped without taking
        // the lock.
        if (!AppConfig.alarmBellEnabled) {
            //开关关掉了，停止播放
            AudioPlayer.getInstance().pause();
            return;
        }
        synchronized(deviceShowBeans){
            DeviceAlarmConfig maxAlarmConfig = null;
            boolean specialBell = true;

            for (Map.Entry<String, ArrayList<AlarmShowBean>> entry : deviceShowBeans.entrySet()) {
                //一个mac端
                ArrayList<AlarmShowBean> showBeans = entry.getValue();
                if (showBeans == null || showBeans.size() <= 0) {
                    continue;
                }
                // Only active beans whose lan types contain 2 and whose bell is enabled count; a
                // strictly lower level replaces the current choice, so on a tie the bean met
                // first, the last one in a device's list, wins.
                for (int i = showBeans.size() - 1; i >= 0; i--) {
                    DeviceAlarmConfig config = showBeans.get(i).getConfig();
                    if (config == null) {
                        //如果config空了，就会有空指针异常
                        continue;
                    }
                    //有一个告警打开了，就可以播放
                    if (config.getAlarmLanTypes() != null
                            && showBeans.get(i).isEnable()
                            && config.getAlarmLanTypes().contains(2)
                            && config.isBellEnable()) {
                        //取top告警
                        if (maxAlarmConfig == null) {
                            maxAlarmConfig = config;
                            specialBell = showBeans.get(i).isSpecialBell();
                        } else if (config.getLevel() < maxAlarmConfig.getLevel()) {
                            maxAlarmConfig = config;
                            specialBell = showBeans.get(i).isSpecialBell();
                        }
                    }
                }
            }
            // Plays with the special-bell flag of the chosen bean, or pauses when no bean
            // qualifies.
            if (maxAlarmConfig != null) {
                //播放
                AudioPlayer.getInstance().play(specialBell);
            } else {
                //暂停
                AudioPlayer.getInstance().pause();
            }

        }
    }

    /**
     * 清理所有告警
     */
    public void clearAll() {
        synchronized(deviceShowBeans){
            deviceShowBeans.clear();
            // Playback is stopped while the lock is held; no alarm is left to keep it going.
            AudioPlayer.getInstance().pause();
        }
    }

    public void removeDevice(String deviceId) {
        synchronized(deviceShowBeans){
            // The bell is recalculated only when the device had beans to remove.
            if (deviceShowBeans.containsKey(deviceId)) {
                deviceShowBeans.remove(deviceId);
                updateBell(null, null);
            }
        }
    }

    /**
     *  支持的通知栏上报的告警
     */
    private boolean isIconAlarm(DeviceAlarmConfig config) {
        // Lan type 1 marks configs that get notification icon events.
        if (config != null) {
            if (config.getAlarmLanTypes() != null) {
                if (config.getAlarmLanTypes().contains(1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lan type 3 marks configs that get dialog events.
     */
    private boolean isDialogAlarm(DeviceAlarmConfig config) {
        if (config != null) {
            if (config.getAlarmLanTypes() != null) {
                if (config.getAlarmLanTypes().contains(3)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void operateAlarmConfig(Device device, DeviceAlarmConfig config){
        if(device.getStatus() != null) {
            // The status value is looked up under the value id as a string key; an empty or
            // missing value skips the alarm, and the result is only logged.
            String onOff = device.getStatus().optString(""+config.getDeviceValueId());
            if(!TextUtils.isEmpty(onOff)) {
                LogUtils.logWarning(TAG, "======operateAlarmConfig操作:"+config.getDeviceValueId());
                int result = this.handleAlarm(device, config, onOff);
                LogUtils.logWarning(TAG, "======operateAlarmConfig结果:"+result);
            }
        }
    }

}
