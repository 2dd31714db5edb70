/*
 * Tracks DeviceH5Resource entries, one per model id and resource version, in a shared set and
 * keeps them current by asking the server for MD5 values. Devices enter through addDevices,
 * addDevice or checkDevicesResource; the last selects new or disabled entries and hands them to
 * requestMd5Check. That method compares each returned MD5 on the cache executor or, when the reply
 * is unusable or the call fails, falls back to each resource's own checkResource. Only the latest
 * request's subscriber is kept in subscription.
 */
package com.elnomex.seats.ble;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.ModelMd5List;
import com.elnomex.seats.util.LogUtils;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class H5ResourceManager {

    private static String TAG = H5ResourceManager.class.getSimpleName();

    private static volatile H5ResourceManager instance = null;

    private H5ResourceManager() {
    }

    /**
     * Membership is decided by DeviceH5Resource's equality, which is why a fresh resource is built
     * from modelId and resVer just to probe the set.
     */
    private Set<DeviceH5Resource> resourceSet = new HashSet<>();

    private Disposable subscription;

    public static H5ResourceManager getInstance() {
        if (instance == null) {
            synchronized (H5ResourceManager.class) {
                if (instance == null) {
                    instance = new H5ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds without starting any check, unlike addDevice; entries already in the set are left as
     * they are.
     */
    public void addDevices(List<Device> devices) {
        synchronized (this) {
            LogUtils.logError(TAG, "addDevicesResource start");
            for (Device device : devices) {
                DeviceH5Resource resource = new DeviceH5Resource(device.getModelId(), device.getResVer());
                resourceSet.add(resource);
            }
            LogUtils.logError(TAG, "addDevicesResource stop mResourceSet size:" + resourceSet.size());
        }
    }

    /**
     * Only a resource not yet in the set is added and starts checkResourceInThread; a repeat call
     * for the same model and version just logs.
     */
    public void addDevice(Device device) {
        synchronized (this) {
            LogUtils.logError(TAG, "addDeviceResource modelId:" + device.getModelId());
            DeviceH5Resource resource = new DeviceH5Resource(device.getModelId(), device.getResVer());
            if (resourceSet.contains(resource)) {
                LogUtils.logWarning(TAG, "contains return");
            } else {
                resourceSet.add(resource);
                resource.checkResourceInThread();
            }
        }
    }

    /**
     * A device is picked when its resource is new or when the stored entry for its model id has
     * status DISABLE. The picked model ids are joined with no separator, so models "a1" and "b2"
     * give "a1b2", and the UNZIP event is posted even when none were picked, carrying an empty
     * string.
     */
    public void checkDevicesResource(List<Device> devices) {
        synchronized (this) {
            StringBuilder unzipDeviceIds = new StringBuilder();
            Set<DeviceH5Resource> unzipResource = new HashSet<>();
            for (Device device : devices) {
                DeviceH5Resource resource = new DeviceH5Resource(device.getModelId(), device.getResVer());
                if (!resourceSet.contains(resource)) {
                    unzipResource.add(resource);
                    resourceSet.add(resource);
                    unzipDeviceIds.append(device.getModelId());
                } else {
                    // The entry consulted is whichever one getResourceByModelId returns for this
                    // model id, which need not be the version just built.
                    DeviceH5Resource resourceFromList = getResourceByModelId(resource.getModelId());
                    if (resourceFromList.getStatus() == DeviceH5Resource.Status.DISABLE) {
                        unzipResource.add(resource);
                        unzipDeviceIds.append(device.getModelId());
                    }
                }
            }
            if (!unzipResource.isEmpty()) {
                LogUtils.logWarning(TAG, "======解压的h5，进行更新");
                requestMd5Check(unzipResource);
                // Clearing is possible here because requestMd5Check has already copied the set
                // into its own list.
                unzipResource.clear();
            } else {
                LogUtils.logWarning(TAG, "======解压的h5，为null");
            }
            EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.UNZIP, unzipDeviceIds.toString()));
        }
    }

    /**
     * Passes the live set; requestMd5Check copies it under the instance lock before the request
     * goes out.
     */
    public void checkAllResourceMd5() {
        LogUtils.logError(TAG, "checkAllResourceMd5 mResourceSet size:" + resourceSet.size());
        requestMd5Check(resourceSet);
    }

    /**
     * Matches on model id alone and returns the first hit in HashSet iteration order, so with
     * several versions of one model the one returned is not fixed.
     */
    public DeviceH5Resource getResourceByModelId(String modelId) {
        synchronized (this) {
            if (modelId != null) {
                for (DeviceH5Resource resource : resourceSet) {
                    if (modelId.equals(resource.getModelId())) {
                        return resource;
                    }
                }
            }
            return null;
        }
    }

    private void requestMd5Check(final Set<DeviceH5Resource> resources) {
        synchronized (this) {
            // The copy fixes the request order, which the reply must follow: the i-th returned MD5
            // is compared with the i-th resource.
            final List<DeviceH5Resource> resourceList = new ArrayList<>(resources);
            if (resourceList.isEmpty()) {
                LogUtils.logError(TAG, "checkAllResourceMd5 list empty return");
            } else {
                // subscribeWith returns the subscriber itself, so subscription == this inside the
                // callbacks tells whether this request is still the latest one; an older request's
                // callbacks never dispose a newer request's subscriber.
                subscription = (Disposable) ServerApi.getInstance().checkModelMd5(resourceList).subscribeWith(new CommonHttpSubscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleMd5List((ModelMd5List) t);
                    }

                    public void handleMd5List(ModelMd5List list) {
                        boolean hasDoNetWork = false;
                        final List<String> modelMd5List = list.getModels();
                        if (null == modelMd5List || modelMd5List.isEmpty()) {
                            LogUtils.logWarning(TAG, "请求多个设备MD5值返回结果异常.");
                        } else if (modelMd5List.size() != resourceList.size()) {
                            LogUtils.logWarning(TAG, "查询所有设备MD5请求与返回结果的MD5个数不同");
                        } else {
                            hasDoNetWork = true;
                            ThreadManager.getCacheExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Comparisons run one at a time with a 300 ms sleep between
                                    // them, off the thread that delivered the reply.
                                    for (int i = 0; i < resourceList.size(); i++) {
                                        DeviceH5Resource resource = resourceList.get(i);
                                        resource.compareMd5(modelMd5List.get(i));
                                        try {
                                            Thread.sleep(300);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }

                        if (!hasDoNetWork) {
                            // An unusable reply is routed through onError so that it takes the
                            // same checkResource fallback as a failed request.
                            onError(new Exception(""));
                        } else {
                            if (subscription == this && !subscription.isDisposed()) {
                                subscription.dispose();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        LogUtils.logWarning(TAG, "请求所有设备Md5失败 - " + t.getMessage());
                        LogUtils.logWarning(TAG, "resourceList size : " + resourceList.size());
                        ThreadManager.getCacheExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Each resource from the request then checks itself with
                                // checkResource, one after another on a cache executor thread.
                                for (DeviceH5Resource resource : resourceList) {
                                    LogUtils.logError(TAG, "onFailed checkResource");
                                    resource.checkResource();
                                }
                            }
                        });

                        if (subscription == this && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        LogUtils.logError(TAG, "checkAllResourceMd5 onComplete");
                        if (subscription == this && !subscription.isDisposed()) {
                            subscription.dispose();
                        }
                    }
                });
            }
        }
    }
}
