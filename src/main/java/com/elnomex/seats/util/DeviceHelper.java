/*
 * Helpers for a device list: checking whether the signed-in user is marked as host in a user list,
 * moving one device within an ordered list while renumbering the devices it passes and reporting
 * every changed order number as JSON, and loading a bitmap through the product catalog singleton.
 */
package com.elnomex.seats.util;

import android.graphics.Bitmap;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {
    /**
     * 当前用户是否是主人
     */
    public static boolean isCurrentUserHost(List<User> userList){
        if(userList != null){
            for (User user : userList) {
                // A match needs both the session user's open id and host flag 1 on that same
                // entry; the first such entry ends the loop.
                if(UserSession.getInstance().getUser().getOpenId().equals(user.getOpenId()) && user.getHost()==1){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the device at fromPosition to fromPosition - toPosition, shifting the devices in between,
     * and returns their new order numbers keyed by device id; null when toPosition is 0.
     */
    public static JSONObject reorderDevices(int toPosition, int fromPosition, List<Device> dataList) {
        if (toPosition == 0) return null;

        // toPosition is an offset, not an index: a positive value moves the device toward the list
        // start, a negative one toward its end, and the resulting index must lie inside the list.
        int targetPosition = fromPosition - toPosition;
        JSONObject json = new JSONObject();

        Device device = dataList.get(fromPosition);
        synchronized (dataList) {
            int targetOrder = dataList.get(targetPosition).getOrderNo();
            device.setOrderNo(targetOrder);

            try {
                if (toPosition > 0) {
                    // Example with order numbers 4,3,2,1 at indices 0..3, fromPosition 3 and
                    // toPosition 2: target is 1, the moved device takes order 3, the devices at 2
                    // and 1 shift one slot later as orders 1 and 2, and the list still reads
                    // 4,3,2,1.
                    while (fromPosition > targetPosition) {
                        Device swapDevice = dataList.get(fromPosition - 1);
                        swapDevice.setOrderNo(swapDevice.getOrderNo() - 1);
                        json.put(swapDevice.getDeviceId(), swapDevice.getOrderNo());
                        dataList.set(fromPosition, swapDevice);
                        fromPosition--;
                    }
                } else {
                    while (fromPosition < targetPosition) {
                        Device swapDevice = dataList.get(fromPosition + 1);
                        swapDevice.setOrderNo(swapDevice.getOrderNo() + 1);
                        json.put(swapDevice.getDeviceId(), swapDevice.getOrderNo());
                        dataList.set(fromPosition, swapDevice);
                        fromPosition++;
                    }
                }
                json.put(device.getDeviceId(), device.getOrderNo());
                dataList.set(targetPosition, device);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return json;
    }

    public static Bitmap loadBitmap(String url, boolean crop){
        return ProductCatalog.getInstance().loadBitmap(url, crop);
    }
}
