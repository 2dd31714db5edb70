/*
 * Runs the device page's logic: it turns view requests into ServerApi calls, routes EventBus
 * events from the BLE layer, the native web-page bridge, alarms, messages, users and network state
 * onto view callbacks, and keeps the local alarm configuration in step after a server update. Each
 * Rx chain is handed to addSubscribe from RxPresenter, and results go back through mView. Most
 * server calls use CommonHttpSubscriber built with mView; downloadFile builds it without one.
 * Every Subscribe method runs on the main thread, so view callbacks made from events need no
 * thread switch. HTTP_REQ events drive a small proxy: doHttpReqGet or doHttpReqPost sends the
 * request, and handleHttpResponse or notifyServerUnconnected builds the JSON reply the view
 * receives.
 */
package com.elnomex.seats.presenter.device.operate;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceAlarmManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.H5ResourceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceContract;
import com.elnomex.seats.eventbus.AlarmMessageEvent;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.eventbus.DeviceNativeEvent;
import com.elnomex.seats.eventbus.DeviceResourceEvent;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.eventbus.NamedArrays;
import com.elnomex.seats.eventbus.NetConnectChangeEvent;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.eventbus.ShareInfo;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.AlarmExistInfo;
import com.elnomex.seats.model.bean.AlarmLanSetInfo;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.DeviceAlarmInfo;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.ui.device.operate.DeviceActivity;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DevicePresenter extends RxPresenter<DeviceContract.View> implements DeviceContract.Presenter {

    /**
     * Tag for every LogUtils call and for ErrorUtils.getErrorMessage in this presenter.
     */
    private static final String logTag = DevicePresenter.class.getSimpleName();

    @Override
    public void deleteDevice(String deviceId, String heirId, String userId) {
        // Removes the given user's link to the device on the server. Local cleanup happens only
        // after the server call completes, so a failed request leaves the device connected and its
        // alarms shown.
        addSubscribe(ServerApi.getInstance().removeDeviceUser(deviceId, heirId, userId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        // 删除设备，并且手动将连接的蓝牙设备断开
                        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                        // The device may already be missing from DeviceManager. In that case there
                        // is nothing to disconnect, but alarm removal, the DELETE broadcast and
                        // the view callback still run.
                        if(device != null){
                            BleManager.getInstance().disconnect(device.getMac());
                        }
                        // Order: drop the device's alarm display, broadcast DELETE to other
                        // subscribers, then tell the view. This presenter's own
                        // onOperateDeviceMessageEvent receives the broadcast but sends DELETE to
                        // its default branch, so it does nothing with it.
                        AlarmShowManager.getInstance().removeDevice(deviceId);
                        EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.DELETE));
                        mView.onDeviceDeleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs first. The view then gets the
                        // text that ErrorUtils builds from the throwable.
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showDeleteError(msg);
                    }
                }));
    }

    @Override
    public void getDeviceUsers(String deviceId ) {
        // Loads the family members of the device and hands the list to the view unchanged.
        addSubscribe(ServerApi.getInstance().getFamilyMembers(deviceId)
                .subscribeWith(new CommonHttpSubscriber<List<User>>(mView) {

                    @Override
                    public void onNext(List<User> object) {
                        mView.onDeviceUsersLoaded(object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showDeviceUsersError(msg);
                    }
                }));
    }

    @Override
    public DeviceH5Resource getH5Resource(String modelId) {
        // Synchronous lookup in H5ResourceManager with no network call, so it may return whatever
        // the manager holds for that model id, including null.
        return H5ResourceManager.getInstance().getResourceByModelId(modelId);
    }

    @Override
    public void saveDevice(Device device) {
        // Registers the device with H5ResourceManager. No server call is made here.
        H5ResourceManager.getInstance().addDevice(device);
    }

    @Override
    public void loadBabyInfo(String deviceId) {
        // Fetches the baby details linked to the device.
        addSubscribe(ServerApi.getInstance().getBabyDetail(deviceId)
                .subscribeWith(new CommonHttpSubscriber<BabyInfoBean>(mView) {

                    @Override
                    public void onNext(BabyInfoBean babyInfo) {
                        mView.showBabyDetail( babyInfo );
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        // Only an ApiException reaches showBabyInfoError, together with its server
                        // code. Any other error stops after the base handler and gets no view
                        // callback from this method.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            mView.showBabyInfoError(apiException.getCode(), msg);
                        }
                    }
                }));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNativeEvent(DeviceNativeEvent nativeEvent) {
        LogUtils.logError(logTag, "onDeviceNativeEvent");
        // Dispatches on the event id. The payload type depends on the id: String for most,
        // NamedArrays for OPT_DEVICE, ShareInfo for HTTP_REQ, Integer for DISMISS_ALARM_DIALOG and
        // JSONObject for the LAN alarm and THIRD_SHARE ids. A payload of another type throws
        // ClassCastException at its cast. Ids not listed are ignored.
        if (nativeEvent.getId() == DeviceNativeEvent.MessageId.TO_MESSAGE_LIST) {
            String param = (String) nativeEvent.getPayload();
            mView.openMessageList( param);
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.CLOSE_DEVICE_DETAIL) {
            //  关闭 设备 详情页面
            mView.closeDevicePage();
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.ABOUT_DEVICE) {
            String aboutData = (String) nativeEvent.getPayload();
            mView.openAboutDevice( aboutData );
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.SHARE_DEVICE) {
            //  分享 设备
            String param = (String) nativeEvent.getPayload();
            mView.openShareDevice( param);
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.BABY_INFO) {
            //  宝宝 设备
            String param = (String) nativeEvent.getPayload();
            mView.openBabyInfo( param );
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.EDIT_DEVICE_NAME) {
            // 修改 设备 名
            String param = (String) nativeEvent.getPayload();
            mView.openModifyName( param );
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.OPT_DEVICE) {
            //  对设备操作
            NamedArrays namedArrays = (NamedArrays) nativeEvent.getPayload();
            // For OPT_DEVICE, the NamedArrays name holds the device id. Its names and values are
            // parallel arrays that pair each aid string with the value to write.
            Device device = DeviceManager.getInstance().
                    getDeviceById(namedArrays.getName());
            if (device == null) {
                LogUtils.logWarning(logTag, "没有找到该设备");
            } else if (namedArrays.getNames().length != namedArrays.getValues().length) {
                LogUtils.logWarning(logTag, "aids和values的数据长度不一致");
            } else {
                for (int i = 0; i < namedArrays.getNames().length; ++i) {
                    // Each pair has its own try, so a bad pair is skipped and the loop goes on.
                    // For example, names ["3","x","5"] write aid 3 and aid 5, and the
                    // NumberFormatException for "x" is only printed.
                    try {
                        int aid = Integer.valueOf(namedArrays.getNames()[i]);
                        String value = namedArrays.getValues()[i];
                        BleDataHandler.getInstance().writeByAid(device.getMac(), aid, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.GET_DEVICE_USERS) {
            // 获取 家庭成员
            String param = (String) nativeEvent.getPayload();
            mView.openDeviceUsers( param );
        } else if (nativeEvent.getId()
                == DeviceNativeEvent.MessageId.DELETE_DEVICE) {
            // 删除 设备
            String param = (String) nativeEvent.getPayload();
            mView.onDeleteDeviceRequested( param );
        } else if (nativeEvent.getId()
                == DeviceNativeEvent.MessageId.HTTP_REQ) {

            // Logs only. The request goes ahead whatever activity is current.
            if (SeatsApp.currentActivity instanceof DeviceActivity) {
                LogUtils.logError(logTag, "in DeviceActivity HTTP_REQ");
            }

            ShareInfo shareInfo = (ShareInfo) nativeEvent.getPayload();
            if (shareInfo != null) {
                // The url field of ShareInfo holds the HTTP method name and is compared without
                // case, so "get" also selects GET. Any other value, or a null ShareInfo, sends no
                // request and gives the view no reply.
                String url = shareInfo.getUrl();
                if ("GET".equalsIgnoreCase(url)) {
                    doHttpReqGet(shareInfo);
                } else if ("POST".equalsIgnoreCase(url)) {
                    doHttpReqPost(shareInfo);
                }
            }

        } else if (nativeEvent.getId()
                == DeviceNativeEvent.MessageId.ALARM_CONFIG) {
            // 告警配置
            String param = (String) nativeEvent.getPayload();
            mView.onAlarmConfigRequested( param );
        } else if (nativeEvent.getId()
                == DeviceNativeEvent.MessageId.DISMISS_ALARM_DIALOG) {
            // 隐藏告警 DIA
            int alarmId = (Integer) nativeEvent.getPayload();
            mView.onDismissAlarmDialog(alarmId);

        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.UPGRADE_DEVICE) {
            //  升級 设备
            String param = (String) nativeEvent.getPayload();
            mView.onUpgradeRequested( param );
        } else if (nativeEvent.getId()
                == DeviceNativeEvent.MessageId.H5_QUERY_DEVICE) {
            // h5 请求的指令
            String param = (String) nativeEvent.getPayload();
            mView.onH5QueryDevice(param);
        } else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.CLEAR_ALARM) {
            // 清除 告警
            String param = (String) nativeEvent.getPayload();
            mView.onClearAlarmRequested(param);
        }else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.LAN_ALARM_SET) {
            //  报警设置
            JSONObject jsonObject = (JSONObject) nativeEvent.getPayload();
            if (jsonObject != null) {
                LogUtils.logError(logTag, "LAN_ALARM_SET : " + jsonObject.toString());
                // Missing keys become "" through optString and 0 through optInt, as org.json
                // defines. The type is fixed at 2, the same value the GET_LAN_ALARM_SET_STATUS
                // branch queries with.
                AlarmLanSetInfo alarmLanSetInfo = new AlarmLanSetInfo();
                alarmLanSetInfo.setDeviceId(jsonObject.optString( "deviceId" ));
                alarmLanSetInfo.setDvid(jsonObject.optString( "aid" ));
                alarmLanSetInfo.setType( 2 );
                alarmLanSetInfo.setEnable(jsonObject.optInt( "enable" ));
                saveLanAlarmSet( alarmLanSetInfo );
            }
        }else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.GET_LAN_ALARM_SET_STATUS) {
            //  获取 告警设置
            JSONObject jsonObject = (JSONObject) nativeEvent.getPayload();
            if (jsonObject != null) {
                LogUtils.logError(logTag, "GET_LAN_ALARM_SET_STATUS : " + jsonObject.toString());
                // Reads the saved LAN alarm setting back. The result comes later through
                // showLanAlarmSetInfo.
                getLanAlarmSetInfo( jsonObject.optString("deviceId"), jsonObject.optString("aid"), 2 );
            }
        }else if (nativeEvent.getId() == DeviceNativeEvent.MessageId.THIRD_SHARE) {
            //  第三方 分享
            JSONObject jsonObject = (JSONObject) nativeEvent.getPayload();
            if (jsonObject != null) {
                LogUtils.logError(logTag, "THIRD_SHARE : " + jsonObject.toString());
                // The JSON is passed to the view unchanged, and the share's outcome returns later
                // as THIRD_SHARE_RESULT in onAppRelatedEvent.
                mView.onThirdShare( jsonObject);
            }
        }
    }

    /**
     * Sends the GET request carried by an HTTP_REQ event and passes the result to the view.
     */
    @SuppressWarnings("unchecked")
    private void doHttpReqGet(final ShareInfo shareInfo) {
        // The boolean flag is turned into the string "true" or an empty string, because that is
        // the form getRawRequest takes. The ShareInfo content field is the request URL.
        String enabled = shareInfo.getEnabled() ? "true" : "";
        addSubscribe(ServerApi.getInstance()
                .getRawRequest(enabled, shareInfo.getContent())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber() {
            @Override
            public void onNext(Object response) {
                handleResponse((Response<ResponseBody>) response);
            }

            // Helper that only forwards to handleHttpResponse, shared in form with the POST path.
            void handleResponse(Response<ResponseBody> response) {
                handleHttpResponse(shareInfo, response);
            }

            @Override
            public void onError(Throwable e) {

                LogUtils.logWarning(logTag, "onError:"+ e.getMessage());
                // A transport failure gives the same code -1 reply as a bad body, so the view gets
                // a reply on this path too.
                notifyServerUnconnected(shareInfo.getTitle(), shareInfo.getContent());
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Wraps the response body with the request's flag and url and passes it to the view.
     */
    private void handleHttpResponse(final ShareInfo shareInfo,
                                    final Response<ResponseBody> response) {
        // Builds the reply {"flag": title, "url": content, "data": body} for the view. A null body
        // gets the -1 failure reply. A body that is not a JSON object throws inside the try, and
        // the view gets the -1 failure reply too. response.body().string() reads the stream, so
        // it is read only once here.
        try {
            if (response.body() != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flag", shareInfo.getTitle());
                jsonObject.put("url", shareInfo.getContent());
                JSONObject dataObject = new JSONObject(response.body().string());
                jsonObject.put("data", dataObject);
                mView.onHttpReqResult(jsonObject.toString());

                // optInt returns 0 when "code" is missing. The view has already received the reply
                // before a code of 10006 posts AUTH_ERROR_CODE to other subscribers.
                int code = dataObject.optInt("code");
                if (code == 10006) {
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                }
            } else {
                notifyServerUnconnected(shareInfo.getTitle(), shareInfo.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyServerUnconnected(shareInfo.getTitle(), shareInfo.getContent());
        }

    }

    /**
     * Sends the POST request carried by an HTTP_REQ event and passes the result to the view.
     */
    @SuppressWarnings("unchecked")
    private void doHttpReqPost(final ShareInfo shareInfo) {

        // Same flag conversion as the GET path. The body parameters travel in the ShareInfo
        // imageUrl field.
        String enabled = shareInfo.getEnabled() ? "true" : "";

        String content = shareInfo.getImageUrl();
        // Six is only the initial capacity; more keys just grow the map.
        Map<String, Object> params = new HashMap<>(6);
        if (!TextUtils.isEmpty(content)) {
            try {
                //  支持 json格式
                JSONObject jsonObject = new JSONObject(content);
                // Every key is copied as a string through optString, so nested values are
                // flattened to their JSON text. For example, {"a":1,"b":{"c":2}} gives a="1" and
                // b="{\"c\":2}". An empty content string sends an empty map.
                Iterator iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = (String) iterator.next();
                    params.put(key, jsonObject.optString(key));
                }
            } catch (Exception e) {
                LogUtils.logWarning(logTag, "doHttpReqPost:"+ e.getMessage());
                // When the parameters fail to parse, the method ends here with only a log entry.
                // No request is sent and the view gets no reply, unlike a failed GET.
                return;
            }
        }
        addSubscribe(ServerApi.getInstance()
                .postRawRequest(enabled, shareInfo.getContent(), params)
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber() {
            @Override
            public void onNext(Object response) {
                // Same unchecked cast as the GET subscriber, for the same raw-type reason.
                handleResponse((Response<ResponseBody>) response);
            }

            void handleResponse(Response<ResponseBody> response) {
                handleHttpResponse(shareInfo, response);
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure gives the view the shared code -1 reply.
                LogUtils.logWarning(logTag, "onError:"+ e.getMessage());
                notifyServerUnconnected(shareInfo.getTitle(), shareInfo.getContent());
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Tells the view that the server could not be reached.
     * @param flag request flag
     * @param content request url
     */
    private void notifyServerUnconnected(String flag, String content) {
        // Builds {"flag": flag, "url": content, "data": {"code": -1, "msg": text}}, with the text
        // taken from the tip_server_unconnect string resource. If building it throws, only a stack
        // trace is printed and the view gets nothing.
        try {
            JSONObject returnObject = new JSONObject();
            returnObject.put("flag", flag);
            returnObject.put("url", content);
            returnObject.put("data", new JSONObject("{\"code\":-1,"
                    + "\"msg\":\""
                    + SeatsApp.getInstance().getString(R.string.tip_server_unconnect) + "\"}"));
            mView.onHttpReqResult(returnObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestLocationPermission(RxPermissions rxPermissions) {
        // requestEach emits one Permission per requested permission, here only coarse location.
        // Each one goes to the view, and a stream error goes to onPermissionError.
        addSubscribe(rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                mView.onPermissionResult(permission);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                mView.onPermissionError(e);
            }
        }));
    }

    @Override
    public void updateAlarmConfig(final String deviceId, final JSONObject alarmInfo){
        // Sends the alarm setting to the server. Only on success does the view get
        // {"code":0,"alarm_config": alarmInfo}, after which the same JSON is merged into the local
        // device and pushed to the hardware.
        addSubscribe(ServerApi.getInstance().updateAlarmConfig(deviceId, alarmInfo)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("code", 0);
                    result.put("alarm_config", alarmInfo);
                    LogUtils.logWarning(logTag, "告警结果回传======" + result.toString());
                    mView.onAlarmConfigResult( result.toString() );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Gson parses the same JSON into DeviceAlarmInfo. Fields absent from the update
                // stay null, which the merge below relies on.
                DeviceAlarmInfo deviceAlarmInfo = new Gson().fromJson(alarmInfo.toString(), DeviceAlarmInfo.class);
                Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                // For an unknown device id, the server update and the view reply still happen, but
                // nothing local changes.
                if(device != null) {
                    // index of the matching local alarm config, -1 when a new one is appended
                    int key = -1;
                    // Linear search over the device's configs by deviceValueId. A null list is
                    // replaced with an empty one so the append branch can add to it.
                    if (device.getAlarmConfig() != null) {
                        for (int i = 0; i < device.getAlarmConfig().size(); ++i) {
                            if(deviceAlarmInfo.getDeviceValueId() == device.getAlarmConfig().get(i).getDeviceValueId()){
                                key = i;
                                break;
                            }
                        }
                    }else {
                        device.setAlarmConfig(new ArrayList<>());
                    }

                    // Only non-null fields overwrite the existing entry. For example, stored min
                    // 10 and max 30 with an update carrying only max 40 gives min 10 and max 40.
                    if (key != -1) {
                        if (deviceAlarmInfo.getMinValue() != null) {
                            device.getAlarmConfig().get(key).setMinValue(deviceAlarmInfo.getMinValue());
                        }
                        if (deviceAlarmInfo.getMaxValue() != null) {
                            device.getAlarmConfig().get(key).setMaxValue(deviceAlarmInfo.getMaxValue());
                        }
                        if (deviceAlarmInfo.getEnable() != null) {
                            device.getAlarmConfig().get(key).setEnable(deviceAlarmInfo.getEnable());
                        }
                        if (deviceAlarmInfo.getValue() != null) {
                            device.getAlarmConfig().get(key).setValue(deviceAlarmInfo.getValue());
                        }
                    } else {
                        // key is set to the size before the add, so it indexes the new entry. For
                        // example, a list of 2 gives key 2 after appending.
                        key = device.getAlarmConfig().size();
                        DeviceAlarmConfig deviceAlarmConfig = new DeviceAlarmConfig();
                        deviceAlarmConfig.setDeviceValueId(deviceAlarmInfo.getDeviceValueId());
                        if (deviceAlarmInfo.getMinValue() != null) {
                            deviceAlarmConfig.setMinValue(deviceAlarmInfo.getMinValue());
                        }
                        if (deviceAlarmInfo.getMaxValue() != null) {
                            deviceAlarmConfig.setMaxValue(deviceAlarmInfo.getMaxValue());
                        }
                        if (deviceAlarmInfo.getEnable() != null) {
                            deviceAlarmConfig.setEnable(deviceAlarmInfo.getEnable());
                        }
                        if (deviceAlarmInfo.getValue() != null) {
                            deviceAlarmConfig.setValue(deviceAlarmInfo.getValue());
                        }
                        device.getAlarmConfig().add(deviceAlarmConfig);
                    }
                    LogUtils.logWarning(logTag, "======本地操作" + device.getAlarmConfig().get(key));
                    // The merged entry goes to AlarmShowManager, while the device receives only
                    // the fields of the incoming update.
                    AlarmShowManager.getInstance().operateAlarmConfig(device, device.getAlarmConfig().get(key));
                    DeviceAlarmManager.getInstance().sendAlarmConfigToDevice(device, deviceAlarmInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Non-API errors report code -1 with the server-unreachable text. An ApiException
                // replaces both with the server's code and message, and the view gets {"code",
                // "msg"} either way.
                String msg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                int code=  -1;
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    LogUtils.logError(logTag, "login fail, code,message:" + apiException.getCode() + "," + apiException.getErrMsg());
                    code = apiException.getCode();
                    msg = apiException.getErrMsg();
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("code", code);
                    result.put("msg", msg);
                    mView.onAlarmConfigResult( result.toString() );
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void getDeviceVersion(Device device) {
        LogUtils.logError(logTag, "deviceVersion is7100B: " + device.is7100B());
        // The second argument is "TG7100B" for a device whose is7100B() is true and an empty
        // string otherwise.
        addSubscribe(ServerApi.getInstance().getDeviceVersion(device.getDeviceId(), device.is7100B() ? "TG7100B" : "")
                .subscribeWith(new CommonHttpSubscriber<DeviceVersion>(mView) {
                    @Override
                    public void onNext(DeviceVersion deviceVersion) {
                        mView.showDeviceVersion(deviceVersion);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showVersionError(msg);
                    }
                }));
    }

    @Override
    public void getUnreadMsgCount(final String receiver) {
        // Counts unread messages for the receiver and the current user's openId on the io
        // scheduler, then delivers the count on the main thread.
        addSubscribe(Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                // Runs on the io thread. getUser() must be non-null here, or the
                // NullPointerException goes to onError.
                emitter.onSuccess(DataManager.getInstance()
                        .countUnreadMessages(receiver, null, UserSession.getInstance()
                                .getUser().getOpenId()));
            }
        }).subscribeOn( Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object unreadCount) {
                        // The observer is raw, so the count arrives as Object and is cast back to
                        // Integer.
                        handleUnreadCount((Integer) unreadCount);
                    }

                    void handleUnreadCount(Integer unreadCount) {
                        mView.showUnreadMsgCount(unreadCount);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError(logTag, "getUnreadMsgCount err:" + e.getMessage());
                        // Any failure shows a count of 0 rather than leaving the previous value.
                        mView.showUnreadMsgCount(0);
                    }
                }));
    }

    @Override
    public void downloadFile(final String fileId, final String fileName) {
        // observeOn(computation) before doOnNext makes the file download start off the main
        // thread. The later observeOn(mainThread) applies only to the subscriber.
        addSubscribe(ServerApi.getInstance().downloadFileById(fileId)
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                        prepareDownload(downloadFileResultBean);
                    }

                    void prepareDownload(DownloadFileResultBean fileResultBean) {
                        // Files land in the "module" directory created by
                        // FileUtils.getOrCreateDir. The bean takes the caller's fileName before
                        // the download starts.
                        String dirPath = FileUtils.getOrCreateDir(SeatsApp.getInstance(),
                                "module").getAbsolutePath();
                        fileResultBean.setFileName(fileName);
                        FileUtils.downloadFile(fileResultBean, dirPath,
                                false, new DownloadListener() {
                                    @Override
                                    public void onStart(String fileId) {
                                        LogUtils.logDebug(logTag, "开始下载：" + fileId);
                                    }

                                    @Override
                                    public void onProgress(int progressValue) {

                                    }

                                    @Override
                                    public void onFinish(String localPath) {
                                        LogUtils.logDebug(logTag,
                                                "文件" + localPath + "下载成功");
                                        // The view learns the local path of the saved module here,
                                        // not in the subscriber's onNext.
                                        mView.onModuleDownloaded(localPath);
                                    }

                                    @Override
                                    public void onFailure(String exceptionInfo) {
                                        LogUtils.logDebug(logTag, "文件下载失败：" + exceptionInfo);
                                        mView.onModuleDownloadFailed(exceptionInfo);
                                    }
                                });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onError(Throwable e) {
                        // onModuleDownloadFailed gets the file name on this path, but the exception
                        // text when the download listener fails.
                        mView.onModuleDownloadFailed(fileName);
                    }
                }));

    }

    @Override
    public void resetDevice(final String deviceId) {
        // On success the view gets back the reset device id.
        addSubscribe(ServerApi.getInstance().resetDevice(deviceId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onDeviceReset(deviceId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showResetError(msg);
                    }
                }));
    }

    @Override
    public void clearDeviceAlarm(final String deviceId, final String alarmStr) {
        // Clears the alarms named by alarmStr on the server. Both the success and the error
        // callback carry the device id so the view can tell which device they belong to.
        addSubscribe(ServerApi.getInstance().clearAlarm(deviceId, alarmStr)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onAlarmCleared(deviceId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        LogUtils.logError(logTag, "clearDeviceAlarm error : " + msg);
                        mView.showClearAlarmError(deviceId, msg);
                    }
                }));
    }

    @Override
    public void getAlarmExistInfo(final String deviceId, final String dvid){
        // The result is stamped with the requested deviceId and dvid so the view can match it to
        // its request. Errors reach the view as a null info with a message.
        addSubscribe(ServerApi.getInstance().getAlarmExistInfo(deviceId, dvid)
                .subscribeWith(new CommonHttpSubscriber<AlarmExistInfo>(mView) {
                    @Override
                    public void onNext(AlarmExistInfo alarmExistInfo) {
                        alarmExistInfo.setDeviceId( deviceId );
                        alarmExistInfo.setDvid( dvid );
                        mView.showAlarmExist(alarmExistInfo, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Unlike the other error paths, this one checks mView for null before
                        // calling it.
                        if(mView != null){
                            mView.showAlarmExist((AlarmExistInfo) null,
                                    ErrorUtils.getErrorMessage(e, logTag));
                        }
                    }
                }));
    }

    @Override
    public void getLanAlarmSetInfo(final String deviceId, final String dvid, final int type){
        // Same pattern as getAlarmExistInfo, with the type also copied onto the result.
        addSubscribe(ServerApi.getInstance().getAlarmLanSet(deviceId, dvid, type)
                .subscribeWith(new CommonHttpSubscriber<AlarmLanSetInfo>(mView) {
                    @Override
                    public void onNext(AlarmLanSetInfo alarmLanSetInfo) {
                        alarmLanSetInfo.setDeviceId( deviceId );
                        alarmLanSetInfo.setDvid( dvid );
                        alarmLanSetInfo.setType( type );
                        mView.showLanAlarmSetInfo(alarmLanSetInfo, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showLanAlarmSetInfo((AlarmLanSetInfo) null,
                                ErrorUtils.getErrorMessage(e, logTag));
                    }
                }));
    }

    @Override
    public void saveLanAlarmSet(final AlarmLanSetInfo info){
        // The view gets the same info object back on both success and failure, so it knows which
        // setting the result is for.
        addSubscribe(ServerApi.getInstance().updateAlarmLanSet(info)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onLanAlarmSetSaved( info );
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showSaveLanAlarmSetError(info, ErrorUtils.getErrorMessage(e, logTag));
                    }
                }));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        // The type of arg1 and arg2 depends on the id: Device and BluetoothDevice for FIND_DEVICE,
        // JSONObject for POST_DATA and CONNECT_STATUS, String for most others. Unlisted ids are
        // ignored.
        switch (event.getId()) {
            case SWITCH_OPEN:
                mView.onBluetoothSwitched(true);
                break;
            case SWITCH_CLOSE:
                mView.onBluetoothSwitched(false);
                break;
            case STOP_SCAN:
                mView.onScanStopped();
                break;
            case FIND_DEVICE:
                Device device = (Device) event.getArg1();
                BluetoothDevice bluetoothDevice = (BluetoothDevice) event.getArg2();
                mView.onDeviceFound(device, bluetoothDevice);
                break;
            case POST_DATA:
                JSONObject jsonObject = (JSONObject) event.getArg1();
                LogUtils.logWarning(logTag, "POST_DATA=======" + jsonObject);
                mView.onPostData(jsonObject);
                break;
            case CONNECT_STATUS:
                JSONObject connectResult = (JSONObject) event.getArg1();
                mView.onConnectStatus(connectResult);
                break;
            case UPGRADE_STATUS:
            // Status and progress share one view callback, each carrying a String.
            case UPGRADE_PROGRESS:
                mView.onUpgradeStatusChanged((String) event.getArg1());
                break;
            case UPGRADE_7100B_FINISH:
                // Reported through AppUtils instead of the view.
                AppUtils.showMessageRes(R.string.tip_upgrade_finish);
                break;
            case DEVICE_VERSION:
                mView.onDeviceVersionChanged((String) event.getArg1());
                break;
            case SEND_RSSI:
                // Casting arg2 to int unboxes an Integer, so arg2 must be present for this event.
                mView.showRssi((String) event.getArg1(), (int) event.getArg2());
                break;
            case ALARM_DIALOG:
                mView.onCloseAlarmDialog((String) event.getArg1());
                break;

            case READ_DEVICE_HARDWARE_VERSION:
                //  获取 硬件版本号
                mView.onHardwareVersionRead((String) event.getArg1());
                break;

            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceResourceEvent(DeviceResourceEvent event) {
        // The payload is read as the model id before the switch, because both outcomes report it.
        String modelId = (String) event.getPayload();
        switch (event.getId()) {
            case DOWNLOAD_FINISH:
                mView.onResourceDownloaded(modelId, true);
                break;
            case DOWNLOAD_FAIL:
                mView.onResourceDownloaded(modelId, false);
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmConfigEvent(AlarmMessageEvent event){
        // The two flags encode the event: the first chooses icon (true) or dialog (false), the
        // second chooses show (true) or delete (false). For example, DELETE_DIALOG maps to false,
        // false.
        switch(event.getId()){
            case SHOW_ICON:
                mView.showAlarmConfig(event.getMessage(), event.getConfig(), true, true);
                break;
            case DELETE_ICON:
                mView.showAlarmConfig(event.getMessage(), event.getConfig(), true, false);
                break;
            case SHOW_DIALOG:
                mView.showAlarmConfig(event.getMessage(), event.getConfig(), false, true);
                break;
            case DELETE_DIALOG:
                mView.showAlarmConfig(event.getMessage(), event.getConfig(), false, false);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiverEvent(MsgReceiverEvent event) {
        // Any of these three ids only tells the view that messages changed, with no detail. The
        // view is left to reload, for example through getUnreadMsgCount.
        if (event.getId() == MsgReceiverEvent.MessageId.ADD_MESSAGE
                || event.getId() == MsgReceiverEvent.MessageId.DELETE_MESSAGE
                || event.getId() == MsgReceiverEvent.MessageId.MESSAGE_UNREAD_STATUS_CHANGED) {
            mView.onMessagesChanged();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent userEvent) {
        // Unbind and transfer carry a Message whose device id goes to the view. A null Message is
        // ignored.
        if (userEvent.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND) {
            Message msg = (Message) userEvent.getPayload();
            if (msg != null) {
                mView.onDeviceUnbound(msg.getDeviceId());
            }
        } else if (userEvent.getId()
                == UserRelatedEvent.MessageId.DEVICE_TRANSFER) {
            Message msg = (Message) userEvent.getPayload();
            if (msg != null) {
                mView.onDeviceTransferred(msg.getDeviceId());
            }
        } else if (userEvent.getId() == UserRelatedEvent.MessageId.DELETE_BABY_INFO_SUCCESS) {
            mView.onBabyInfoDeleted( (String) userEvent.getPayload());
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateDeviceMessageEvent(OperateDeviceEvent event) {
        // RESET carries a String and LIST carries a Boolean. Other ids, including DELETE from
        // deleteDevice, do nothing.
        switch (event.getId()) {
            case RESET:
                mView.onAlarmConfigReset( (String) event.getPayload() );
                break;
            case LIST:
                // Only true reports the list as loaded. The Boolean is unboxed, so a null payload
                // throws.
                if ((Boolean) event.getPayload()) {
                    mView.onDeviceListLoaded();
                }
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectChangeEvent(NetConnectChangeEvent event) {
        // Network ids other than these two are ignored.
        if (event.getId() == NetConnectChangeEvent.MessageId.NETWORK_AVAILABLE) {
            mView.onNetworkChanged(true);
        } else if (event.getId() == NetConnectChangeEvent.MessageId.NETWORK_UNAVAILABLE) {
            mView.onNetworkChanged(false);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        LogUtils.logError(logTag, "AppRelatedEvent event:" + event.getId());
        // A language change closes the device page.
        if (event.getId() == AppRelatedEvent.MessageId.PHONE_LANGUAGE_CHANGE) {
            mView.closeDevicePage();
        } else if (event.getId() == AppRelatedEvent.MessageId.THIRD_SHARE_RESULT) {
            // The payload must be a non-null Boolean, since it is unboxed.
            mView.onThirdShareResult(( (Boolean)event.getPayload() ).booleanValue() );
        }
    }
}
