/*
 * Keeps the app's current device list in memory and answers lookups by id, MAC, model id or name,
 * each under a lock on the list itself. setDevices replaces the list after updateDevices has
 * handed each new entry its old counterpart and torn down devices that vanished, disconnecting
 * them over BLE and dropping them from the alarm manager.
 */
package com.elnomex.seats.ble;

import com.elnomex.seats.model.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();

    private ArrayList<Device> devices;

    private static volatile DeviceManager instance = null;

    private DeviceManager() {
        devices = new ArrayList<>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a shallow copy, so callers can iterate or change the list without the lock, but the
     * Device objects inside are still the shared ones.
     */
    public List<Device> getDevices() {
        synchronized (devices) {
            return (ArrayList<Device>) devices.clone();
        }
    }

    public List<Device> getDevicesByModelId(String modelId) {
        List<Device> resultDevices = new ArrayList<>();
        synchronized (devices) {
            for (Device device : devices) {
                if (device.getModelId().equals(modelId)) {
                    resultDevices.add(device);
                }
            }
        }
        return resultDevices;
    }

    /**
     * Ids match ignoring case, so "AB01" finds a device stored as "ab01"; a null id returns null
     * without taking the lock.
     */
    public Device getDeviceById(String deviceId) {
        if (deviceId != null) {
            synchronized (devices) {
                for (Device device : devices) {
                    if (device.getDeviceId().equalsIgnoreCase(deviceId)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    public Device getDeviceByMac(String mac) {
        if (mac != null) {
            synchronized (devices) {
                for (Device device : devices) {
                    if (device != null && device.getMac() != null && device.getMac().equalsIgnoreCase(mac)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    public boolean containsDeviceName(String deviceName) {
        if (deviceName != null) {
            synchronized (devices) {
                for (Device device : devices) {
                    if (deviceName.equals(device.getDeviceName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * updateDevices must run before the list is cleared, since both the data handover and the
     * deletion check read the old entries.
     */
    public void setDevices(List<Device> mDevices) {
        updateDevices(mDevices);
        synchronized (devices) {
            devices.clear();
            devices.addAll(mDevices);
        }
    }

    private void updateDevices(List<Device> mDevices) {
        for (int i = 0; i < mDevices.size(); i++) {
            // Looks the new entry's id up among the old entries and passes any match to the new
            // entry's updateData.
            Device device = getDeviceById(mDevices.get(i).getDeviceId());
            if (device != null) {
                mDevices.get(i).updateData(device);
            }
        }

        // 找出被删除的设备
        List<Device> deletedDevices = new ArrayList<>();
        int deleteCount = 0;
        synchronized (devices) {
            // The scan checks every old device against the new list, since devices can be removed
            // and added in the same refresh without the count shrinking accordingly.
            deleteCount = devices.size();
            if (deleteCount > 0) {
                // Example: old ids A and B, new ids b and C; B matches b ignoring case, so only A
                // is collected as deleted.
                for (int i = 0; i < devices.size(); i++) {
                    boolean isDelete = true;
                    for (int j = 0; j < mDevices.size(); j++) {
                        if (devices.get(i).getDeviceId().equalsIgnoreCase(mDevices.get(j).getDeviceId())) {
                            isDelete = false;
                            break;
                        }
                    }
                    if (isDelete) {
                        deletedDevices.add(devices.get(i));
                    }
                    if (deletedDevices.size() == deleteCount) {
                        break;
                    }
                }
            }
        }
        // Runs after the lock is released, so the BleManager and AlarmShowManager calls never hold
        // the device list lock; each deleted device is disconnected by its MAC and removed by its
        // id.
        for (int i = 0; i < deletedDevices.size(); i++) {
            BleManager.getInstance().disconnect(deletedDevices.get(i).getMac());
            AlarmShowManager.getInstance().removeDevice(deletedDevices.get(i).getDeviceId());
        }
    }

    public void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
    }
}
