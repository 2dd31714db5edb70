/*
 * Bridge object for a device detail web page, exposing @JavascriptInterface methods bound to one
 * device id and one activity that are fixed at construction. Most calls look the device up in the
 * DeviceManager singleton, stop with a log line if it is missing, and otherwise post a
 * DeviceNativeEvent on the default EventBus whose MessageId names the request and whose payload is
 * the device id, the page's arguments or a small JSON object. Only query, getDeviceName,
 * getDeviceId, getUnreadMsgNum and getUser hand data straight back to the page. Because these
 * methods are invoked off the UI thread, the one UI action, showing a toast, is posted to the
 * activity.
 */
package com.elnomex.seats.util;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.eventbus.DeviceNativeEvent;
import com.elnomex.seats.eventbus.NamedArrays;
import com.elnomex.seats.eventbus.ShareInfo;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.database.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWebBridge {
    private static final String TAG = DeviceWebBridge.class.getSimpleName();
    private String deviceId;
    /**
     * Logged whenever the device lookup finds nothing for this bridge's id.
     */
    private final String deviceNotFoundText = "未找到设备";
    private Activity activity;
    /**
     * The activity is used only to reach the UI thread in showToast.
     */
    public DeviceWebBridge(String deviceId,Activity activity){
        this.deviceId = deviceId;
        this.activity = activity;
    }
    /**
     * Returns the device's full status rendered with toString, or an empty string when the device
     * or its status is missing; in the found case it also posts an H5_QUERY_DEVICE event with the
     * device id before returning.
     */
    @JavascriptInterface
    public String query(){
        LogUtils.logError(TAG,"query");
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null || device.getAllStatus() == null){
            return "";
        }else{
            LogUtils.logError(TAG,"query Status:"+ device.getAllStatus().toString());
            org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.H5_QUERY_DEVICE,deviceId));
            return device.getAllStatus().toString();
        }

    }
    /**
     * Skips the device lookup and returns nothing to the page: all five arguments are packed
     * unchanged into a ShareInfo and posted as an HTTP_REQ event.
     */
    @JavascriptInterface
    public void  httpReq(String flag, String url,String method,  String params,boolean auth){
        LogUtils.logError(TAG,"httpReq========"+"flag:"+flag+",url:"+url+",method:"+method+",params:"+params+",needLogin:"+auth);
        ShareInfo shareInfo = new ShareInfo(flag,url,method,params,auth);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.HTTP_REQ,shareInfo));

    }
    @JavascriptInterface
    public void showMsg(){
        LogUtils.logError(TAG,"showMsg");
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.TO_MESSAGE_LIST,deviceId));


    }
    /**
     * Unlike most calls here it does not check the device, so the close event is posted even when
     * the device is unknown.
     */
    @JavascriptInterface
    public void close(){
        LogUtils.logError(TAG,"close");
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.CLOSE_DEVICE_DETAIL,deviceId));
    }

    /**
     * Empty string rather than null when the device is unknown.
     */
    @JavascriptInterface
    public String getDeviceName(){
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device != null){
            LogUtils.logError(TAG,"getDeviceName :" + device.getDeviceName());
            return device.getDeviceName();
        }else{
            return "";
        }


    }
    /**
     * Returns the constructor's id without any lookup, so it answers even when the device is gone.
     */
    @JavascriptInterface
    public String getDeviceId(){

        return deviceId;
    }
    /**
     * The name and value arrays are passed on as given, paired by index; their lengths are not
     * compared here.
     */
    @JavascriptInterface
    public void optArray(String[]  names,String[]  values ){
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,"没有找到设备");
            return;
        }

        NamedArrays namedArrays = new NamedArrays(deviceId,names,values);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.OPT_DEVICE,namedArrays));
    }

    @JavascriptInterface
    public void opt(String aid,String  value){
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,"没有找到设备");
            return;
        }
        LogUtils.logError(TAG,"=====h5操作发来的数据 aid:"+ aid + ",value:"+ value);
        // A single pair is wrapped as one-element arrays so the event has the same shape optArray
        // produces, e.g. opt("5","1") yields names {"5"} and values {"1"}.
        String[]  namesStrings = {aid};
        String[]   valueStrings = {value};
        NamedArrays namedArrays = new NamedArrays(deviceId,namesStrings,valueStrings);
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.OPT_DEVICE,namedArrays));
    }

    @JavascriptInterface
    public void shareDevice(){
        LogUtils.logError(TAG,"shareDevice");
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.SHARE_DEVICE,deviceId));
    }

    @JavascriptInterface
    public void editName(){
        LogUtils.logError(TAG,"editName");
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.EDIT_DEVICE_NAME,deviceId));
    }

    @JavascriptInterface
    public void babyInfo(){
        LogUtils.logError(TAG,"babyInfo");
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.BABY_INFO,deviceId));

    }

    /**
     * The event carries the page's text, not the device id; the device only has to exist.
     */
    @JavascriptInterface
    public void about(String text){
        LogUtils.logError(TAG,"======about:"+ text);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.ABOUT_DEVICE,text));
    }

    @JavascriptInterface
    public void deviceUsers(){
        LogUtils.logError(TAG,"deviceUsers");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.GET_DEVICE_USERS,deviceId));
    }

    @JavascriptInterface
    public void deleteDevice(){
        LogUtils.logError(TAG,"deleteDevice");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.DELETE_DEVICE,deviceId));
    }

    /**
     * Toasts must be shown on the UI thread, so the call is handed to the activity; null or empty
     * messages are dropped there.
     */
    @JavascriptInterface
    public void showToast(final String message){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(message)){
                    AppUtils.showMessage(message);
                }
            }
        });

    }

    /**
     * Like about, the payload is the page's message string; the device check only gates whether it
     * is posted.
     */
    @JavascriptInterface
    public void alarmConfig(String  message){
        LogUtils.logError(TAG,"======alarmConfig:"+ message);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.ALARM_CONFIG,message));
    }

    /**
     * Counts unread messages for this device and the session user's open id, with null as the
     * middle filter; no device lookup is done first.
     */
    @JavascriptInterface
    public int  getUnreadMsgNum(){
        int count = DataManager.getInstance().countUnreadMessages(deviceId, null, UserSession.getInstance().getUser().getOpenId());
        LogUtils.logError(TAG,"getUnreadMsgNum unread count:"+ count);
        return count;

    }

    /**
     * The payload is the alarm id itself, not the device id.
     */
    @JavascriptInterface
    public void dismissAlarmDialog(int alarmid){
        LogUtils.logError(TAG,"======dismissAlarmDialog:"+ alarmid);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.DISMISS_ALARM_DIALOG,alarmid));
    }

    @JavascriptInterface
    public void clearAlarm(int aid){
        LogUtils.logError(TAG,"======clearAlarm:"+ aid);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }else{
            try {
                // For aid 3 the payload is the string {"deviceId":"<id>","aid":"3"}; aid is sent
                // as text, and any exception is logged with no event posted.
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                json.put("aid",String.valueOf(aid));
                org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.CLEAR_ALARM,json.toString()));
            }catch (Exception e){
                LogUtils.logError(TAG,e.getMessage());
            }



        }


    }

    @JavascriptInterface
    public void upgradeDevice(){
        LogUtils.logError(TAG,"======upgradeDevice");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.UPGRADE_DEVICE,deviceId));
    }

    /**
     * Unlike clearAlarm, the JSONObject itself is posted rather than its string, and status goes
     * in as the integer field enable next to the aid text.
     */
    @JavascriptInterface
    public void bellSwitch(int aid,int status){
        LogUtils.logError(TAG,"======bellSwitch:"+ aid);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }else{
            try {
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                json.put("aid",String.valueOf(aid));
                json.put("enable",status);
                org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.LAN_ALARM_SET,json));
            }catch (Exception e){
                LogUtils.logError(TAG,e.getMessage());
            }

        }
    }

    /**
     * Posts a status request for the given aid; nothing is returned here, so the page gets no
     * answer from this call.
     */
    @JavascriptInterface
    public void getBellSwitchStatus(int aid){
        LogUtils.logError(TAG,"======getBellSwitchStatus:"+ aid);
        Device  device = DeviceManager.getInstance().getDeviceById(deviceId);
        if(device == null){
            LogUtils.logError(TAG,deviceNotFoundText);
            return ;
        }else{
            try {
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                json.put("aid",String.valueOf(aid));
                org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.GET_LAN_ALARM_SET_STATUS,json));
            }catch (Exception e){
                LogUtils.logError(TAG,e.getMessage());
            }

        }
    }

    @JavascriptInterface
    public void thirdShare(String json){
        LogUtils.logError(TAG,"======thirdShare:"+ json);
        try{
            JSONObject  obj = new JSONObject(json);
            // The bridge's device id is written into the page's object, replacing any deviceId key
            // the page sent; malformed JSON only logs a warning and posts nothing.
            obj.put("deviceId",deviceId);
            org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceNativeEvent(DeviceNativeEvent.MessageId.THIRD_SHARE,obj));

        }catch (Exception e){
            LogUtils.logWarning(TAG,e.getMessage());
        }


    }

    /**
     * Returns {"uid":"<open id>"} while the session is active; with no active session, or if
     * building the JSON fails, the page receives null.
     */
    @JavascriptInterface
    public String getUser(){
        LogUtils.logError(TAG,"getUser");
        if(UserSession.getInstance().isSessionActive()){
            try{
                JSONObject json = new JSONObject();
                String uid = UserSession.getInstance().getUser().getOpenId();
                LogUtils.logError(TAG,"getUser uid : "+ uid);
                json.put("uid",uid);
                return json.toString();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return null;
    }

}
