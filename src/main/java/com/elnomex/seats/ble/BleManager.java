/*
 * Drives the app's Bluetooth Low Energy traffic: it scans for advertisers, keeps one
 * GattConnection per device address, brings each link up through service discovery, MTU
 * negotiation and characteristic setup, hands read and notified values to BleDataHandler, and
 * sends commands through writeData. init has to run first; the scan, connect, write and release
 * entry points return early while the context or adapter is missing. scannedDevices,
 * gattConnections and upgradeConnections are touched from the handler thread, worker threads and
 * GATT callbacks, so each is locked on itself. Two firmware upgrade flows live here, and their
 * progress reaches the UI as BleMessageEvent posts on EventBus.
 */
package com.elnomex.seats.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceControlledData;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.Protocol;
import com.polidea.rxandroidble2.RxBleClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Lazily created singleton with a private constructor, so getInstance is the only way in; the
 * field initializers, including the Handler and the lists, run on whichever thread calls
 * getInstance first.
 */
public class BleManager {

    private static final String TAG = BleManager.class.getSimpleName();
    /**
     * Declared volatile so the unlocked first check in getInstance cannot observe a partly
     * constructed object under the Java memory model.
     */
    private static volatile BleManager instance = null;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Cached adapter state, seeded by init and afterwards changed only by stateReceiver;
     * GattConnection.updateConnectionState reads it to decide whether a dropped link goes to
     * checkForgotAlarm or to the plain status change.
     */
    private boolean bluetoothEnabled;

    private List<DeviceControlledData> controlledDataList = new ArrayList<>();
    private BleManager() {}

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each building
     * their own instance.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) instance = new BleManager();
            }
        }
        return instance;
    }

    // 从广播数据的第23~28字节倒序取出设备的MAC地址
    private String parseMacFromScanRecord(byte[] scanRecord) {
        // Returns null unless the record has at least 29 bytes, because the highest index read is
        // 28; in the normal scan mode a null makes addScannedDevice fall back to the advertiser's
        // own address.
        if (scanRecord == null || scanRecord.length < 29) return null;
        StringBuilder builder = new StringBuilder();
        byte[] macBytes = new byte[6];
        System.arraycopy(scanRecord, 23, macBytes, 0, 6);
        // Walks the six copied bytes from last to first, so record bytes 23..28 of 11 22 33 44 55
        // 66 come out as 66:55:44:33:22:11; single-digit hex values get a leading zero, keeping
        // every pair two characters wide.
        for (int n = 5; n >= 0; n--) {
            String hex = Integer.toHexString(macBytes[n] & 0xff);
            if (hex.length() == 1) {
                builder.append(":0").append(hex);
            } else {
                builder.append(":").append(hex);
            }
        }
        // Each pair was appended after a colon, so substring(1) drops the leading one; uppercasing
        // keeps the format in line with BluetoothDevice.getAddress, whose values are stored in the
        // same scannedDevices list.
        return builder.toString().substring(1).toUpperCase();
    }

    /**
     * Stores the context and, only on API 18+ devices that report the LE feature, fetches the
     * adapter and registers stateReceiver; elsewhere bluetoothAdapter stays null and the later
     * guards log "不支持蓝牙" and return. release checks bluetoothAdapter before unregistering, which
     * ties its unregister to the registration made here.
     */
    public void init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            bluetoothEnabled = bluetoothAdapter.isEnabled();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Only adapter on/off transitions are watched; stateReceiver uses them to restart
            // scanning and to tear all links down.
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Reads the live adapter state rather than the cached bluetoothEnabled, and reports false when
     * init never found an adapter.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }

    /**
     * Returns true when Bluetooth is already on or when the enable request was accepted; in the
     * latter case the adapter turns on asynchronously and the scan starts later from stateReceiver
     * on STATE_ON. False means not initialised, no adapter, or a rejected request.
     */
    public boolean enableBluetooth() {
        boolean result = false;
        if (context == null) {
            LogUtils.logWarning(TAG, "======未初始化");
        } else if (bluetoothAdapter == null) {
            LogUtils.logWarning(TAG, "======不支持蓝牙");
        } else if (bluetoothAdapter.isEnabled()) {
            LogUtils.logWarning(TAG, "======已经打开蓝牙了");
            // Already on: a normal scan starts at once, the same one STATE_ON would trigger.
            startScan(false);
            result = true;
        } else {
            result = bluetoothAdapter.enable();
            LogUtils.logWarning(TAG, "======已经打开蓝牙了" + result);
        }
        return result;
    }

    // 开始搜索蓝牙
    public void startScan(boolean scanOADLoader) {

        // Without an active user session no scan starts and nothing is logged. The checks below
        // then run in order, each logging its reason; a scan already running is left alone, so a
        // second call cannot switch its needScan mode.
        if (!UserSession.getInstance().isSessionActive()) return;

        if (context == null) {
            LogUtils.logWarning(TAG, "======未初始化");
        } else if (bluetoothAdapter == null) {
            LogUtils.logWarning(TAG, "======不支持蓝牙");
        } else if (!bluetoothAdapter.isEnabled()) {
            LogUtils.logWarning(TAG, "======蓝牙开关没开启");
        } else if (isLocationPermissionDenied(context)) {
            LogUtils.logWarning(TAG, "======蓝牙权限没开启");
        } else if (scanning) {
            LogUtils.logWarning(TAG, "======已经扫描");
        } else {
            LogUtils.logWarning(TAG, "======开始扫描");
            // Clearing the list makes devices seen in an earlier scan count as new again, so they
            // are re-announced through FIND_DEVICE or UPGRADE_SEARCH.
            clearScannedDevices();
            // true restricts leScanCallback to the advertiser named BabyFirstOAD; false is the
            // normal name-prefix scan. The flag keeps its value after the scan ends until the next
            // startScan that actually starts one.
            needScan = scanOADLoader;
            // setScanning(true) also schedules stopScanTask, so a scan ends on its own after
            // scanPeriod (60 seconds) unless stopScan, release, a connect with autoStopScan or
            // upgradeConnect stops it earlier.
            setScanning(true);
        }
    }

    // 停止搜索蓝牙
    public void stopScan() {
        // Nothing to do when no scan is running; setScanning(false) would otherwise still call
        // stopLeScan.
        if (scanning) setScanning(false);
    }


    // 连接
    public synchronized void connect(String address, boolean forceReconnect, boolean autoStopScan) {

        // The method is synchronized, so concurrent calls run their check-and-post one at a time.
        // After the guards, a Device known to DeviceManager is marked CONNECTING, an existing
        // entry for the address is either kept (forceReconnect false, and the call ends) or closed
        // and removed, and the connectGatt itself runs later on the handler thread; the outcome
        // arrives through gattCallback.
        LogUtils.logWarning(TAG,"======connectBle");

        if (TextUtils.isEmpty(address)) {
            LogUtils.logWarning(TAG,"address null");
            return;
        }
        if (context == null) {
            LogUtils.logWarning(TAG,"======未初始化");
            return;
        }
        if (bluetoothAdapter == null) {
            LogUtils.logWarning(TAG,"======不支持蓝牙");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            LogUtils.logWarning(TAG,"======蓝牙开关没开启");
            return;
        }
        if (isLocationPermissionDenied(context)) {
            LogUtils.logWarning(TAG,"======蓝牙权限没开启");
            return;
        }
        // autoStopScan stops a running scan and its pending stopScanTask first; disconnectUpgrade
        // passes true, while gattCallback's own reconnect passes false so a scan in progress keeps
        // running.
        if (autoStopScan) {
            setScanning(false);
        }
        // The address must be a well-formed MAC string; getRemoteDevice throws
        // IllegalArgumentException otherwise, and nothing here catches it.
        final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (remoteDevice == null){
            LogUtils.logWarning(TAG,"======蓝牙设备没有找到，不能连接");
            return;
        }

        Device device = DeviceManager.getInstance().getDeviceByMac(address);
        if (device != null) device.setConnectStatus(Device.ConnectStatus.CONNECTING);

        GattConnection connection = null;
        // Entries match on the address of the BluetoothDevice behind their gatt; entries whose
        // gatt was nulled by closeGatt never match.
        synchronized (gattConnections) {
            for (int n = 0; n < gattConnections.size(); n++) {
                if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null
                        && gattConnections.get(n).gatt.getDevice().getAddress() != null
                        && gattConnections.get(n).gatt.getDevice().getAddress().equals(remoteDevice.getAddress())) {
                    connection = gattConnections.get(n);
                    break;
                }
            }
            if (connection != null) {
                // forceReconnect closes and drops the old entry before a fresh connectGatt;
                // without it an existing entry, connected or still pending, ends the call here.
                if (forceReconnect) {
                    connection.closeGatt();
                    gattConnections.remove(connection);
                } else {
                    return;
                }
            }
        }
        LogUtils.logWarning(TAG,"======connectBle连接蓝牙设备："+address);
        // connectGatt runs on the handler's looper, not on the caller's thread; autoConnect false
        // asks for a direct connection attempt.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothGatt gatt = remoteDevice.connectGatt(context, false, gattCallback);
                    // The list is searched again because gattCallback may already have added a
                    // fallback entry for this address between connectGatt returning and this lock;
                    // reusing it keeps one entry per device.
                    synchronized (gattConnections) {
                        GattConnection connection = null;
                        for (int n = 0; n < gattConnections.size(); n++) {
                            if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null
                                    && gattConnections.get(n).gatt.getDevice().getAddress() != null
                                    && gattConnections.get(n).gatt.getDevice().getAddress().equals(remoteDevice.getAddress())) {
                                connection = gattConnections.get(n);
                                break;
                            }
                        }
                        if (connection == null) {
                            connection = new GattConnection();
                            connection.gatt = gatt;
                            gattConnections.add(connection);
                        } else {
                            connection.gatt = gatt;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logWarning(TAG, e.getMessage());
                }
            }
        });

    }


    /**
     * Only timeoutTask calls this: it drops whatever entry still exists for the address and starts
     * a fresh connectGatt on the handler, without the context, adapter-state and permission checks
     * that connect performs and without touching scanning.
     */
    private void reconnectBle(String address) {
        if (address == null) return;


        GattConnection connection = null;
        synchronized (gattConnections) {
                if (gattConnections != null) {
                        for (int n = 0; n < gattConnections.size(); n++) {
                                if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null
                                                && gattConnections.get(n).gatt.getDevice().getAddress() != null
                                                && address.equals(gattConnections.get(n).gatt.getDevice().getAddress())) {
                                        connection = gattConnections.get(n);
                                        break;
                                    }
                          }
                        if (connection != null) {
                                connection.closeGatt();
                                gattConnections.remove(connection);
                           }
                    }
        }

        final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (remoteDevice == null){
                LogUtils.logWarning(TAG,"======蓝牙设备没有找到，不能连接");
            return;
        }

        // Same create-or-update step as in connect, including the recheck for an entry
        // gattCallback may have added meanwhile.
        handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGatt gatt = remoteDevice.connectGatt(context, false, gattCallback);
                        synchronized (gattConnections) {
                                GattConnection connection = null;
                                for (int n = 0; n < gattConnections.size(); n++) {
                                          if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null
                                                        && gattConnections.get(n).gatt.getDevice().getAddress() != null
                                                        && gattConnections.get(n).gatt.getDevice().getAddress().equals(remoteDevice.getAddress())) {
                                                connection = gattConnections.get(n);
                                                break;
                                         }
                                }
                                if (connection == null) {
                                        connection = new GattConnection();
                                        connection.gatt = gatt;
                                        gattConnections.add(connection);
                                     } else {
                                        connection.gatt = gatt;
                                     }
                           }
                     }
        });

    }


    // 断开连接
     public void disconnect(String address) {
        // The one-argument overload cancels the connection timeout; the two-argument one with
        // needReconnect false stops RSSI polling, reports the drop to BleDataHandler if the link
        // was connected and marks the Device NOT_CONNECT. Then the gatt is closed and the entry
        // removed, so a later disconnect callback for this address finds nothing and starts no
        // reconnect.
        LogUtils.logWarning(TAG,"======蓝牙关闭连接");

        if (address == null) return;

        GattConnection connection = null;
        synchronized (gattConnections) {
            for (int n = 0; n < gattConnections.size(); n++) {
                if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null &&
                        address.equals(gattConnections.get(n).gatt.getDevice().getAddress())) {
                    connection = gattConnections.get(n);
                    break;
                }
            }
            if (connection != null) {
                connection.updateConnectionState(false);
                connection.updateConnectionState(false, false);
                connection.closeGatt();
                gattConnections.remove(connection);
            }
        }
    }


    // 销毁
    public void release() {
        // Both returns above come before the unregister, so stateReceiver is only unregistered
        // when init got past its feature check. Scans and links are torn down only while the
        // adapter is on; when it went off, stateReceiver's STATE_OFF branch already stopped the
        // scan and cleared the lists.
        if (context == null) {
            LogUtils.logWarning(TAG,"======未初始化");
            return;
        }
        if (bluetoothAdapter == null) {
            LogUtils.logWarning(TAG,"======不支持蓝牙");
            return;
        }

        if (stateReceiver != null) context.unregisterReceiver(stateReceiver);

        if (!bluetoothAdapter.isEnabled()) {
            LogUtils.logWarning(TAG,"======蓝牙开关没开启" );
        } else {
            if (scanning) {
                setScanning(false);
            }
            disconnectAll();
        }
    }

    /**
     * true means the coarse-location permission is missing; startScan, connect and upgradeConnect
     * refuse to run in that case.
     */
    public boolean isLocationPermissionDenied(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Below API 23 this is true without asking the system; from API 23 it is true when either the
     * GPS or the network location provider is on, and false if no LocationManager is available.
     * The scan and connect paths here do not call it.
     */
    public boolean isLocationEnabled(Context context) {
         boolean result = true;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
             if (manager == null) result = false;
             else {
                  boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                  boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                  result = gpsEnabled || networkEnabled;
             }
          }
        return result;
    }

    /**
     * Locks the same list addScannedDevice appends to from the scan callback.
     */
    public void clearScannedDevices() {
        synchronized (scannedDevices) {
            scannedDevices.clear();
        }
    }

    /**
     * Ignores advertisers without a name or address. With needUpgrade, entries are keyed by the
     * advertiser's own address and each new one is announced once with UPGRADE_SEARCH, carrying
     * the parsed address and the BluetoothDevice. Otherwise the key is the parsed address when
     * present, else the advertiser's own, and a new key creates a named Device announced with
     * FIND_DEVICE.
     */
    private void addScannedDevice(final BluetoothDevice newDevice, final String mac, final boolean needUpgrade) {
        if (newDevice == null || TextUtils.isEmpty(newDevice.getAddress()) || TextUtils.isEmpty(newDevice.getName())) return;

        synchronized (scannedDevices) {
            if (needUpgrade) {
                boolean isNew = true;
                for (int n = 0; n < scannedDevices.size(); n++) {
                    if (newDevice.getAddress().equals(scannedDevices.get(n).getMac())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    Device device = new Device();
                    device.setMac(newDevice.getAddress());
                    scannedDevices.add(device);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_SEARCH, mac, newDevice));
                }
            } else {
                // mac is non-null only for BabyFirstOAD advertisers in normal mode, so such a
                // device is listed under the address its advertisement carries instead of its own.
                String address = mac == null ? newDevice.getAddress() : mac;
                if (address == null) {
                    return;
                }
                boolean isNew = true;
                for (int n = 0; n < scannedDevices.size(); n++) {
                    if (address.equals(scannedDevices.get(n).getMac())) {
                        // Inserting the found entry right after itself and then removing index n
                        // leaves the list as it was: [A,B,C] with a hit at 0 becomes [A,A,B,C] and
                        // then [A,B,C]. The branch only clears isNew, so repeat sightings are not
                        // announced again.
                        Device Device = scannedDevices.get(n);
                        scannedDevices.add(n + 1, Device);
                        scannedDevices.remove(n);
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    final Device device = new Device();
                    device.setDeviceName(newDevice.getName());
                    device.setMac(address);
                    scannedDevices.add(device);
                    LogUtils.logWarning(TAG,"=====搜索到一个新的蓝牙设备：" + newDevice.getName() + "," + newDevice.getAddress()+","+mac);
                    // The BluetoothDevice is attached only when an address was parsed from the
                    // advertisement; for ordinary devices the event carries null and the Device
                    // holds the address to connect with.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.FIND_DEVICE, device, null == mac ? null : newDevice));
                }
            }
        }
    }

    /**
     * Turning on reschedules stopScanTask and then starts the LE scan on a separate thread;
     * turning off stops the scan and cancels the pending stop. scanning is assigned last, so if
     * either call throws it keeps its old value, and it becomes true before the background
     * startLeScan has run.
     */
    private void setScanning(boolean enable) {
        try {
            if (enable) {
                handler.removeCallbacks(stopScanTask);
                handler.postDelayed(stopScanTask, scanPeriod);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.startLeScan(leScanCallback);
                    }
                })
                        .start();
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
                handler.removeCallbacks(stopScanTask);
                // scanning still holds the old value here, so the end of a scan is logged only
                // when one was running.
                if (scanning) LogUtils.logWarning(TAG,"======结束扫描");
            }
            scanning = enable;
        } catch (Exception e) {
            LogUtils.logWarning(TAG,e.getMessage());
        }
    }

    /**
     * It sleeps between GATT calls, so it runs on its own thread. For each configured
     * characteristic found in the protocol's service it records on the BitConfigBean which of
     * read, write and notify it supports, switches default writes to write-without-response and
     * turns notifications on. Only after the loop does it mark the link connected and queue
     * readInitialData; any early return skips both, so writeData keeps refusing the link.
     */
    private void configureCharacteristics(final GattConnection connection) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null && connection.gatt != null && connection.gatt.getDevice() != null) {
                    Protocol protocol = BleDataHandler.getInstance().getProtocol(connection.gatt.getDevice().getAddress());
                    if (protocol == null) {
                            LogUtils.logWarning(TAG,"setProtocolUUid=====没有配置协议");
                            return;
                    }
                    if (protocol.getBle_service_uuid() == null) {
                            LogUtils.logWarning(TAG,"setProtocolUUid=====没有配置设备服务特征值");
                            return;
                    }
                    BluetoothGattService service =
                            connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
                    if (service == null) {
                            LogUtils.logWarning(TAG,"setProtocolUUid=====服务没找到");
                            return;
                    }
                        List<Protocol.BitConfigBean> config_ints = protocol.getBit_config();
                        if (config_ints == null) {
                                LogUtils.logWarning(TAG,"setProtocolUUid=====没有配置属性");
                                return;
                        }
                        for (Protocol.BitConfigBean config : config_ints) {
                                // Protocol UUIDs go through toUuid before UUID.fromString; a
                                // result that is not a valid UUID string throws
                                // IllegalArgumentException and ends this thread.
                                String uuid = BleDataHandler.getInstance().toUuid(config.getUuid());
                                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                                LogUtils.logWarning(TAG,"setProtocolUUid=====uuid:" + uuid);
                                // Configured characteristics the device does not expose are
                                // skipped rather than treated as a failure.
                                if (characteristic == null) continue;

                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                    LogUtils.logWarning(TAG,"setProtocolUUid=====READ");
                                        config.addRwType("read");
                                }
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                    LogUtils.logWarning(TAG,"setProtocolUUid=====WRITE:" + characteristic.getWriteType());
                                        config.addRwType("write");
                                        // Only characteristics still on the default type are
                                        // switched; writeData looks the characteristic up again
                                        // through the same gatt, so its later writes go out as
                                        // write-without-response.
                                        if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                        }
                                    }
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    LogUtils.logWarning(TAG,"setProtocolUUid=====NOTIFY");

                                        // closeGatt from another thread (disconnect, forced
                                        // reconnect) can null connection.gatt while this loop
                                        // runs, so it is checked before each GATT call; a null
                                        // ends the task without marking the link connected.
                                        if (connection == null || connection.gatt == null) return;
                                        connection.gatt.setCharacteristicNotification(characteristic, true);
                                        config.addRwType("notify");
                                        // 2902 is the client characteristic configuration
                                        // descriptor: setCharacteristicNotification only enables
                                        // delivery on the phone, and writing
                                        // ENABLE_NOTIFICATION_VALUE into this descriptor asks the
                                        // device to start sending. Characteristics without it keep
                                        // just the local setting.
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleDataHandler.getInstance().toUuid("2902")));
                                        if (null != descriptor) {
                                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                                                if (connection == null || connection.gatt == null) return;
                                                boolean result11 = connection.gatt.writeDescriptor(descriptor);
                                                    LogUtils.logWarning(TAG,"setProtocolUUid======设置NOTIFY结果："+result11);

                                                // Android handles one outstanding GATT operation per
                                                // connection and writeDescriptor returns false while
                                                // another is pending, so each attempt is followed by
                                                // a 200 ms pause.
                                                try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}


                                                            // Retries are nested: a second write only after the
                                                            // first is rejected, a third only after the second
                                                            // is too, so one descriptor costs at most three
                                                            // attempts and 600 ms of sleeping. The result of the
                                                            // third attempt is only logged.
                                                            if (!result11) {
                                                                if (connection == null || connection.gatt == null) return;
                                                                    boolean result22 = connection.gatt.writeDescriptor(descriptor);
                                                                    LogUtils.logWarning(TAG,"setProtocolUUid======设置NOTIFY结果2："+result22);

                                                                try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}


                                                            if(!result22){
                                                                if(connection==null||connection.gatt==null) return;
                                                                boolean result33 = connection.gatt.writeDescriptor(descriptor);
                                                                LogUtils.logWarning(TAG,"setProtocolUUid======设置NOTIFY结果3："+result33);
                                                                try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
                                                                }

                                                    }
                                    }
                                }
                    }


                    if (connection != null) {
                        // With needReconnect false this sets connected, starts the one-second RSSI
                        // poll, reports the change to BleDataHandler, resets a leftover upgrade
                        // status, dismisses the alarm and marks the Device CONNECTED.
                        connection.updateConnectionState(true, false);
                        // The initial reads run on the handler thread a further 200 ms later,
                        // after the last descriptor write has had that time to finish.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                LogUtils.logWarning(TAG,"======连接之后,读取一次设备的初始状态");
                                readInitialData(connection);
                            }
                        }, 200);
                    }
                } else {
                    LogUtils.logWarning(TAG,"======数据被清");
                }
            }
        })
                .start();
    }

    /**
     * Each value is handed to BleDataHandler on a fresh thread so the GATT callback returns at
     * once; calls for one device can therefore overlap and are not guaranteed to run in arrival
     * order.
     */
    private void dispatchData(final String mac, final String uuid, final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleDataHandler.getInstance().handleNotifyData(mac, uuid, data);
            }
        })
                .start();
    }

    // 发送命令
    public void writeData(String mac, String uuid, byte[] data, int aid, String value) {
        // Refuses unless the link has finished configureCharacteristics (connected true). uuid is
        // the short form passed through toUuid, and the characteristic must sit in the protocol's
        // service and have the write property, or nothing is sent and nothing is logged for it. A
        // true result only means the stack queued the write.
        if (context == null) {
                LogUtils.logWarning(TAG,"======未初始化");
                return;
        }
        if (bluetoothAdapter == null) {
                LogUtils.logWarning(TAG,"======不支持蓝牙");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
                LogUtils.logWarning(TAG,"======蓝牙开关没开启");
            return;
        }
        GattConnection connection = findConnection(mac);
        if (connection == null || connection.gatt == null) {
                LogUtils.logWarning(TAG,"======没连接");
            return;
        }
        if (!connection.connected) {
                LogUtils.logWarning(TAG,"======没连接成功");
            return;
        }

        if (connection.gatt.getDevice() == null) {
                LogUtils.logWarning(TAG,"======数据被清");
            return;
        }

        Protocol protocol = BleDataHandler.getInstance().getProtocol(connection.gatt.getDevice().getAddress());
        if (protocol ==null){
            LogUtils.logWarning(TAG,"writeData=====没有配置协议");
                return;
        }
        if (protocol.getBle_service_uuid() == null) {
                LogUtils.logWarning(TAG,"writeData=====没有配置设备服务特征值");
            return;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
        if (service == null) {
                LogUtils.logWarning(TAG,"writeData=====服务没找到");
                return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid(uuid)));
        if (null != characteristic) {
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                characteristic.setValue(data);
                // false is returned while another GATT operation is still pending on this
                // connection; no retry happens here.
                boolean result = connection.gatt.writeCharacteristic(characteristic);
                LogUtils.logWarning(TAG,"======写入验证 "+result);

                // 发送成功后，记录控制的aid
                    if (result && aid > 0) {
                        try {
                            // Only an accepted write with a positive aid is reported. With aid 5
                            // and value "1", subscribers receive HAS_SEND_CONTROLLED_AID with the
                            // JSON object {"aid":5,"value":"1","mac":<mac>}.
                            JSONObject jo = new JSONObject();
                                jo.put("aid", aid);
                            jo.put("value", value);
                            jo.put("mac", mac);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.HAS_SEND_CONTROLLED_AID, jo));
                           } catch (Exception e) {
                                LogUtils.logWarning(TAG,"send controlled aid error : " + e.getMessage());
                           }
                }
                }
            }
    }


    /**
     * Its only caller is the delayed task in configureCharacteristics, so it runs on the handler
     * thread. It reads each configured characteristic that has a config or a non-zero aid and the
     * read property, pausing 200 ms after each and retrying once on rejection; the values return
     * through gattCallback.onCharacteristicRead to BleDataHandler. Then it calls onDeviceReady and
     * finally reads 2a27 of service 180a, whose reply sets the Device's hardware model.
     */
    private void readInitialData(final GattConnection connection) {
        if (connection!=null&&connection.gatt!=null&&connection.gatt.getDevice()!=null) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(connection.gatt.getDevice().getAddress());
            if (protocol==null){
                LogUtils.logWarning(TAG,"firstReadData=====没有配置协议");
                return;
            }
            if (protocol.getBle_service_uuid() == null) {
                LogUtils.logWarning(TAG,"firstReadData=====没有配置设备服务特征值");
                return;
            }
            BluetoothGattService service = connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
            if (service == null) {
                LogUtils.logWarning(TAG,"firstReadData=====服务没找到");
                return;
                }
                List<Protocol.BitConfigBean> config_ints = protocol.getBit_config();
                if (config_ints == null) {
                    LogUtils.logWarning(TAG,"firstReadData=====没有配置属性");
                    return;
                }
                for (Protocol.BitConfigBean config : config_ints) {
                    // connected drops when the link is reported down or closed, so the loop stops
                    // instead of issuing reads on a dead connection.
                    if (connection == null || connection.gatt == null || !connection.connected) break;
                    // Entries with no config and aid 0 are skipped even when the characteristic is
                    // readable.
                    if (config.getConfig() == null && config.getAid() == 0) {
                        LogUtils.logWarning(TAG,"======firstReadData：不是可读的，不需要读：" + config.getUuid());
                        continue;
                    }
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid(config.getUuid())));
                    if (characteristic == null) continue;

                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        LogUtils.logWarning(TAG,"======firstReadData主动读取数据的uuid：" + BleDataHandler.getInstance().toUuid(config.getUuid()));
                        if (connection == null || connection.gatt == null) break;
                        boolean result1 = connection.gatt.readCharacteristic(characteristic);
                        LogUtils.logWarning(TAG,"======firstReadData主动读取数据的uuid的结果："+result1);
                        // The pause gives this read time to finish before the next request, which
                        // would be rejected while one is pending.
                        try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
                        if (!result1) {
                            if (connection == null || connection.gatt == null) break;
                            boolean result2 = connection.gatt.readCharacteristic(characteristic);
                            LogUtils.logWarning(TAG,"======firstReadData主动读取数据的uuid的结果2："+result2);
                            try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
                            }
                        } else {
                        LogUtils.logWarning(TAG,"======firstReadData：不是可读的："+config.getUuid());
                        }
            }



            // If the link dropped during the reads, onDeviceReady is not called for this
            // connection.
            if(connection==null||connection.gatt==null||connection.gatt.getDevice()==null||!connection.connected) return;
            LogUtils.logWarning(TAG,"======firstReadData：给设备写入采集频率数据");
            BleDataHandler.getInstance().onDeviceReady(connection.gatt.getDevice().getAddress());


            // The model information is optional: a device without this service or characteristic
            // gets no hardware model, and nothing after this point depends on it.
            BluetoothGattService serviceInfo=connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid("180a")));
            if (serviceInfo==null){
                LogUtils.logWarning(TAG,"设备型号信息服务没找到");
                return;
            }
            BluetoothGattCharacteristic characteristicInfo=serviceInfo.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("2a27")));
            if (characteristicInfo==null){
                LogUtils.logWarning(TAG,"设备型号信息特征值没找到");
                return;
            }
                if((characteristicInfo.getProperties()&BluetoothGattCharacteristic.PROPERTY_READ)>0){
                LogUtils.logWarning(TAG,"firstReadData读取设备型号信息");
                if (connection.gatt!=null){
                    // The 200 ms pause lets the last read above finish before this one is issued.
                    try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
                    boolean result3 = connection.gatt.readCharacteristic(characteristicInfo);
                    LogUtils.logWarning(TAG,"firstReadData读取设备型号信息的结果："+result3);
                }
            }

        } else {
            LogUtils.logWarning(TAG,"firstReadData======数据被清");
        }
    }



    /**
     * True as soon as an entry exists, which connect creates right after connectGatt, so a link
     * that is still connecting or not yet configured already counts.
     */
    public boolean isConnected(String mac) {
        return findConnection(mac) != null;
    }

    /**
     * Null-safe bridge from a callback's gatt to the address lookup, so entries are found by
     * address and not by object identity.
     */
    private GattConnection findConnection(BluetoothGatt gatt) {
        return gatt == null || gatt.getDevice() == null ? null : findConnection(gatt.getDevice().getAddress());
    }

    /**
     * Returns the first entry whose gatt belongs to mac, or null; entries already closed by
     * closeGatt have a null gatt and are passed over. The comparison is exact, so mac must use the
     * same case as BluetoothDevice.getAddress.
     */
    public  GattConnection findConnection(String mac) {
        if (mac == null) return null;

        synchronized (gattConnections) {
            GattConnection connection = null;
            for (int n = 0; n < gattConnections.size(); n++) {
                if (gattConnections.get(n) != null && gattConnections.get(n).gatt != null && gattConnections.get(n).gatt.getDevice() != null
                        && mac.equals(gattConnections.get(n).gatt.getDevice().getAddress())) {
                    connection = gattConnections.get(n);
                    break;
                }
            }
            return connection;
        }
    }


    // 断开所有的连接
    public void disconnectAll() {
        // Both lists are emptied under their own locks. For each normal entry the timeout and RSSI
        // poll are cancelled, BleDataHandler hears of the drop and the Device is marked
        // NOT_CONNECT before the gatt is closed; each upgrade entry is first marked failed and
        // then has its gatt closed. release and stateReceiver's STATE_OFF branch call this.
        synchronized (gattConnections) {
            for (int n = 0; n < gattConnections.size(); n++) {
                gattConnections.get(n).updateConnectionState(false);
                gattConnections.get(n).updateConnectionState(false, false);
                gattConnections.get(n).closeGatt();
            }
            gattConnections.clear();
        }

        synchronized (upgradeConnections) {
            for (int n = 0; n < upgradeConnections.size(); n++) {
                upgradeConnections.get(n).onUpgradeFailed();
                if (upgradeConnections.get(n).gatt != null) {
                    upgradeConnections.get(n).gatt.disconnect();
                    if (upgradeConnections.get(n).gatt != null) upgradeConnections.get(n).gatt.close();
                    upgradeConnections.get(n).gatt = null;
                }
            }
            upgradeConnections.clear();
        }
    }

    /**
     * Needs an entry with a live gatt and a configured protocol. Writes the single byte 0x01 to a
     * characteristic of a fixed service; once the write is accepted it clears the alarm, takes the
     * link out of the connected state without closing it (stopping RSSI polling and writeData),
     * and sets the Device to READY with percent 0 and block count -1. READY keeps gattCallback
     * from closing and reconnecting this address when the link drops.
     */
    public void readyUpgrade(final Device device) {
        GattConnection connection = findConnection(device.getMac());
        if (connection != null && connection.gatt != null && connection.gatt.getDevice() != null) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(connection.gatt.getDevice().getAddress());
            if (protocol==null){
                LogUtils.logWarning(TAG,"readyUpgrade=====没有配置协议");
                return;
            }
            BluetoothGattService service = connection.gatt.getService(UUID.fromString("f000ffd0-0451-4000-b000-000000000000"));
            if (service == null) {
                LogUtils.logWarning(TAG,"readyUpgrade=====服务没找到");
                return;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("f000ffd1-0451-4000-b000-000000000000"));
            if (characteristic != null) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    characteristic.setValue(new byte[]{0x01});
                    boolean result = connection.gatt.writeCharacteristic(characteristic);
                    LogUtils.logWarning(TAG,"readyUpgrade=====写入结果：" + result);
                    if (result) {
                        // ALARM_STATUS is posted even when no alarm was active, so listeners
                        // refresh either way.
                        if (device.isAlarmStatus()) device.setAlarmStatus(false);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));

                        connection.updateConnectionState(false, false);
                        LogUtils.logWarning(TAG,"设置升级状态=====升级模式");
                        device.setUpgradeStatus(Device.UpgradeStatus.READY);
                        device.setPercent(0);
                        device.setCountBlockNum(-1);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
                    }
                }
            } else {
                LogUtils.logWarning(TAG,"readyUpgrade=====特征值没找到");
            }
        } else {
            LogUtils.logWarning(TAG,"readyUpgrade======数据被清");
        }
    }

    /**
     * Only prepares state; nothing is written to the device. When can7100bUpgrade confirms the
     * three characteristics, the Device is reset to READY with percent 0, block count -1 and
     * buffer index 0; otherwise it is set to FAIL. UPGRADE_STATUS is posted in both cases, and
     * start7100bUpgrade performs the transfer.
     */
    public void ready7100bUpgrade(Device device) {
        device.setUpgradeTransferFinish(false);
        if (can7100bUpgrade(device)) {
            if (device.isAlarmStatus()) device.setAlarmStatus(false);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));

            LogUtils.logError(TAG, "ready7100bUpgrade 设置升级状态=====升级模式");
            device.setUpgradeStatus(Device.UpgradeStatus.READY);
            device.setPercent(0);
            device.setCountBlockNum(-1);
            device.setCurrentUpgradeBufIndex(0);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
        } else {
            device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
        }
    }

    /**
     * True only when the device has an entry with a live gatt, a protocol, the protocol's service,
     * and characteristics FFC1, FFC2 and FFC3 in that service; each missing piece is logged with
     * its own message. The transfer writes its header to FFC1 and its data to FFC2.
     */
    public boolean can7100bUpgrade(Device device) {
        boolean result = false;
        GattConnection connection = findConnection(device.getMac());
        if (connection != null && connection.gatt != null &&  connection.gatt.getDevice() != null) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(connection.gatt.getDevice().getAddress());
            if (null == protocol) LogUtils.logWarning(TAG, "can7100bUpgrade 没有配置协议");
            else {
                BluetoothGattService service = connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
                if (service == null) LogUtils.logWarning(TAG, "can7100bUpgrade 服务没找到");
                else {
                    if (null == service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC1"))))
                        LogUtils.logWarning(TAG, "can7100bUpgrade 特征值没找到 1");
                    else if (null == service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC2"))))
                         LogUtils.logWarning(TAG, "can7100bUpgrade 特征值没找到 2");
                    else if(null==service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC3"))))
                         LogUtils.logWarning(TAG, "can7100bUpgrade 特征值没找 3");
                    else result = true;
                }
            }
        } else {
            LogUtils.logWarning(TAG,"can7100bUpgrade 数据被清");
        }
        return result;
    }


    /**
     * Transfers the firmware over the existing connection, paced by write callbacks: this sends
     * only the header to FFC1, and each successful FFC1 or FFC2 write callback in gattCallback
     * calls send7100bPacket for the next block. A missing file, unknown version or exception calls
     * on7100bUpgradeFail; when can7100bUpgrade is false nothing happens at all.
     */
    public void start7100bUpgrade(final Device device) {
        if (can7100bUpgrade(device)) {
            GattConnection connection = findConnection(device.getMac());
            if (null == connection || null == connection.gatt || null == connection.gatt.getDevice()) {
                return;
            }
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            if (null == protocol) return;
            BluetoothGattService service = connection.gatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
            if (null == service) return;

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC1")));
            if (null == characteristic) return;

            boolean success = false;
            DeviceVersion version = device.getVersion();
            if (null == version || null == version.getNewVer()) LogUtils.logWarning(TAG,"start7100bUpgrade 升级======版本不存在");
            else {
                File upgradeDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "module");
                // The file is looked up as <modelId>_<newVer> in the app's "module" directory,
                // e.g. model 12 and version 1.0.3 give module/12_1.0.3.
                String filePath = upgradeDir.getAbsolutePath() + File.separator + device.getModelId() + "_" + version.getNewVer();
                File upgradeFile = new File(filePath);
                if (!upgradeFile.exists()) LogUtils.logWarning(TAG, "start7100bUpgrade 升级固件文件不存在");
                else {
                    device.setUpgradeStatus(Device.UpgradeStatus.UPGRADING);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));

                    try {
                        FileInputStream inputStream = new FileInputStream(upgradeFile);
                        // available() on a freshly opened FileInputStream is taken as the file
                        // size; readStream then reads and closes the same stream.
                        long fileSize = inputStream.available();
                        device.setUpgradeDataBuffer(readStream(inputStream));
                        LogUtils.logError(TAG, "start7100bUpgrade 升级fileSize,mtuSize,CountBlockNum,LastBlockNum: " + fileSize + "," + connection.getBlockSize() + "," + (fileSize / connection.getBlockSize()) + "," + (fileSize % connection.getBlockSize()));
                        // Splits the file by the connection's block size. A 1000-byte file with
                        // block size 198 gives 5 full blocks and a 10-byte last block; with block
                        // size 16 it gives 62 blocks and 8 bytes.
                        device.setCountBlockNum(fileSize / connection.getBlockSize());
                        device.setLastBlockNum(fileSize % connection.getBlockSize());
                        // Bytes 2 and 3 hold the file size divided by four, low byte first: 1000
                        // bytes give 250, sent as FA 00. Only two bytes carry the quotient, so
                        // sizes of 262144 bytes or more wrap. The other bytes are fixed.
                        byte[] bs = new byte[]{0x01, 0x00, (byte) (fileSize / 4 & 0xff), (byte) (fileSize / 4 >> 8 & 0xFF), 0x42, 0x42, 0x42, 0x42, 0x00, 0x18, 0x01, (byte) 0xff};
                        LogUtils.logWarning(TAG, "start7100bUpgrade 升级给设备写入原始数据：" + AppUtils.bytesToHex(bs));
                        characteristic.setValue(bs);
                        // The header goes out without response; its write callback in gattCallback
                        // posts UPGRADE_7100B_START and sends block 0.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        if (connection.gatt != null) {
                            boolean result = connection.gatt.writeCharacteristic(characteristic);
                            LogUtils.logWarning(TAG, "start7100bUpgrade 升级发送versions结果:" + result);
                            // success records that the write was attempted; the write's own return
                            // value is only logged.
                            success = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logWarning(TAG, "start7100bUpgrade Exception:" + e.getMessage());
                    }
                }
            }
            if (!success) on7100bUpgradeFail(device);
        }
    }


    /**
     * Sends the block at the Device's current index, one block per successful write callback. Each
     * packet is a two-byte index, low byte first, followed by data: with block size 198, block 3
     * is 03 00 plus file bytes 594..791. The index advances only when the stack accepts the write,
     * and an index past the last packet finishes the upgrade.
     */
    private void send7100bPacket(Device device, BluetoothGatt mBluetoothGatt) {
        byte[] dataBuffer = device.getUpgradeDataBuffer();
        if (null == dataBuffer) {
            LogUtils.logWarning(TAG,"设备数据dataBuffer 为空 ：" + device.getMac());
            on7100bUpgradeFail(device);
        } else {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            if (null == protocol) {
                on7100bUpgradeFail(device);
            } else {
                BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(BleDataHandler.getInstance().toUuid(protocol.getBle_service_uuid())));
                if (null == service) {
                    on7100bUpgradeFail(device);
                } else {
                    GattConnection connection = findConnection(device.getMac());
                    if (null == connection || null == connection.gatt || null == connection.gatt.getDevice()) {
                        on7100bUpgradeFail(device);
                    } else {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC2")));
                        if (null == characteristic) {
                            on7100bUpgradeFail(device);
                        } else {
                            int blockSize = connection.getBlockSize();
                            long blockNum = device.getCountBlockNum();
                            long lastBlockNum = device.getLastBlockNum();
                            int currentBufIndex = device.getCurrentUpgradeBufIndex();
                            // Full blocks occupy indexes 0 to blockNum-1. With 5 blocks and a
                            // 10-byte remainder, indexes 0-4 send 198 bytes each, index 5 sends
                            // the 10 remaining bytes from offset 990 and marks the transfer
                            // finished, and the callback for that write arrives with index 6,
                            // reaching the final else.
                            if (currentBufIndex < blockNum) {
                                byte[] buffer = new byte[blockSize + 2];
                                buffer[0] = (byte) (currentBufIndex & 0xff);
                                buffer[1] = (byte) (currentBufIndex >> 8 & 0xff);
                                System.arraycopy(dataBuffer, currentBufIndex * blockSize, buffer, 2, blockSize);
                                LogUtils.logError(TAG, "7100b升级发送包内容:currentBufIndex = " + currentBufIndex + "---" + AppUtils.bytesToHex(buffer));
                                characteristic.setValue(buffer);
                                boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
                                LogUtils.logError(TAG, "7100b升级发送文件结果:包：" + currentBufIndex + " 结果：" + result);
                                if (result) {
                                    // With no remainder the last full block ends the file, so the
                                    // transfer is marked finished now; its callback then arrives
                                    // with index equal to blockNum and finishes through the
                                    // lastBlockNum == 0 branch.
                                    if (lastBlockNum == 0 && currentBufIndex + 1 == blockNum)
                                        device.setUpgradeTransferFinish(true);
                                    // Computed in floating point and truncated: with 3 blocks the
                                    // percent goes 33, 66, 100. Only a changed value is posted.
                                    // blockNum is at least 1 on this branch, so the division never
                                    // divides by zero.
                                    int progress = (int) ((currentBufIndex + 1) * 100.0 / device.getCountBlockNum());
                                    if (progress != device.getPercent()) {
                                        device.setPercent(progress);
                                        LogUtils.logError(TAG, "7100b升级 percent 1 : " + progress);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_PROGRESS, device.getDeviceId()));
                                    } else {
                                        LogUtils.logError(TAG, "7100b升级 percent 2 : " + progress);
                                    }

                                    device.setCurrentUpgradeBufIndex(currentBufIndex + 1);
                                }
                            } else if (currentBufIndex == blockNum) {//最后一个包
                                LogUtils.logError(TAG, "7100b升级处理最后一个包 : " + lastBlockNum);
                                // A size that is an exact multiple of the block size has no tail,
                                // so reaching this index means every byte was sent. A file shorter
                                // than one block has blockNum 0 and comes straight here on the
                                // first call, sending its whole content as packet 0.
                                if (lastBlockNum == 0) {
                                    on7100bUpgradeFinish(device);
                                } else {
                                    byte[] buffer = new byte[(int) lastBlockNum + 2];
                                    buffer[0] = (byte) (currentBufIndex & 0xff);
                                    buffer[1] = (byte) (currentBufIndex >> 8 & 0xff);
                                    System.arraycopy(dataBuffer, currentBufIndex * blockSize, buffer, 2, (int) lastBlockNum);
                                    LogUtils.logWarning(TAG, "7100b升级发送包内容:currentBufIndex = " + currentBufIndex + "---" + AppUtils.bytesToHex(buffer));
                                    characteristic.setValue(buffer);
                                    boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
                                    LogUtils.logError(TAG, "7100b升级发送文件结果:包：" + currentBufIndex + " 结果：" + result);
                                    // Unlike a rejected full block, which only leaves the index
                                    // where it is, a rejected tail write fails the whole upgrade
                                    // at once.
                                    if (!result) {
                                        on7100bUpgradeFail(device);
                                    }else{
                                        device.setUpgradeTransferFinish(true);
                                        device.setCurrentUpgradeBufIndex(currentBufIndex+1);
                                    }
                                }
                            } else {
                                // Reached through the callback for the tail packet, whose accepted
                                // write moved the index past blockNum.
                                LogUtils.logError(TAG, "7100b升级完成 blockNum，currentBufIndex: " + blockNum + "," + currentBufIndex);
                                on7100bUpgradeFinish(device);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Clears the transfer counters and the file buffer and returns the status to NOT, which also
     * lets gattCallback resume its automatic reconnect for this address. UPGRADE_7100B_FINISH is
     * posted before UPGRADE_STATUS.
     */
    private void on7100bUpgradeFinish(Device device) {
        LogUtils.logError(TAG, "7100b升级完成");
        device.setUpgradeStatus(Device.UpgradeStatus.NOT);
        device.setUpgradeTransferFinish(false);
        device.setCurrentUpgradeBufIndex(0);
        device.setLastBlockNum(0);
        device.setCountBlockNum(0);
        device.setPercent(0);
        device.setUpgradeDataBuffer(null);
        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_7100B_FINISH, device.getDeviceId()));
        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
    }

    /**
     * Same reset as on7100bUpgradeFinish except that the status becomes FAIL and no finish event
     * is posted; the data buffer is dropped, so a retry has to go through start7100bUpgrade again.
     */
    private void on7100bUpgradeFail(Device device) {
        LogUtils.logError(TAG, "7100b升级失败");
        device.setUpgradeTransferFinish(false);
        device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
        device.setCurrentUpgradeBufIndex(0);
        device.setLastBlockNum(0);
        device.setCountBlockNum(0);
        device.setUpgradeDataBuffer(null);
        device.setPercent(0);
        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
    }

    /**
     * 将文件转成byte[]数组
     */
    private byte[] readStream(FileInputStream in) {
        // Reads the stream to its end in 1 KB chunks and closes it in the finally block; on a read
        // error the result is null, which start7100bUpgrade stores and send7100bPacket later turns
        // into on7100bUpgradeFail.
        byte[] buffer = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            buffer = bos.toByteArray();
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }


    // 连接进入升级模式的Gatt
    public void upgradeConnect(final Device device, final BluetoothDevice newDevice) {
        // Connects to newDevice, the upgrade-mode advertiser, with a separate callback and an
        // UpgradeConnection keyed by device id rather than address. The guards match connect, and
        // any scan is stopped first. From there the callback discovers services,
        // discoverUpgradeService enables notifications, and FirmwareUploadTask streams the file.
        if (context == null) {
                LogUtils.logWarning(TAG,"======未初始化");
            return;
        }
        if (bluetoothAdapter == null) {
                LogUtils.logWarning(TAG,"======不支持蓝牙");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
                LogUtils.logWarning(TAG,"======蓝牙开关没开启");
            return;
        }
        if (isLocationPermissionDenied(context)) {
                LogUtils.logWarning(TAG,"======蓝牙权限没开启");
            return;
        }
        setScanning(false);

        final BluetoothGattCallback upgradeCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // discoverServices returning true only means discovery started;
                    // onServicesDiscovered carries the outcome. upgradeConnected is set here if
                    // the entry already exists.
                    if (gatt.discoverServices()) {
                        LogUtils.logWarning(TAG,"升级======已成功连接到设备");
                        UpgradeConnection connection = findUpgradeConnection(device.getDeviceId());
                        if (connection != null) {
                            connection.upgradeConnected = true;
                        }
                    } else {
                        LogUtils.logWarning(TAG,"升级======连接到设备false");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    LogUtils.logWarning(TAG,"升级======没有连接到设备");
                    UpgradeConnection connection = findUpgradeConnection(device.getDeviceId());
                    if (connection != null) {
                        connection.onUpgradeFailed();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Only a successful discovery starts the upload; on failure the status is logged,
                // the link stays open and the Device status is unchanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtils.logWarning(TAG,"升级======发现服务成功");
                    UpgradeConnection connection = findUpgradeConnection(device.getDeviceId());
                    if (connection != null) {
                        connection.discoverUpgradeService();
                    }
                } else {
                    LogUtils.logWarning(TAG,"升级======发现服务失败 status = " + status);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                LogUtils.logWarning(TAG,"升级======这里是读到的数据 " + characteristic.getUuid() + "------" + AppUtils.bytesToHex(characteristic.getValue()));
            }

            // Write results here are only logged; FirmwareUploadTask paces itself with fixed
            // sleeps instead of waiting for these callbacks.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtils.logWarning(TAG,"升级======写入数据的状态： 写入成功" + characteristic.getUuid() + "------" + AppUtils.bytesToHex(characteristic.getValue()));
                } else if (status == 257) {
                    LogUtils.logWarning(TAG,"升级======写入数据的状态： 写入失败");
                } else if (status == 3) {
                    LogUtils.logWarning(TAG,"升级======写入数据的状态： 没有写入的权限");
                } else {
                    LogUtils.logWarning(TAG,"升级======写入数据的状态： " + status);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                LogUtils.logWarning(TAG,"升级======这里是设备上报的数据 " + characteristic.getUuid() + "------" + AppUtils.bytesToHex(characteristic.getValue()));
            }
        };

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback can fire before the entry below is added; findUpgradeConnection
                // then returns null and that event changes no state.
                BluetoothGatt gatt = newDevice.connectGatt(context, false, upgradeCallback);
                UpgradeConnection connection = new UpgradeConnection();
                connection.gatt = gatt;
                connection.deviceId = device.getDeviceId();
                synchronized (upgradeConnections) {
                    upgradeConnections.add(connection);
                }
            }
        }, 200);
    }

    /**
     * Linear search under the list lock without a break, so when several entries share a device id
     * the last one wins, whereas findConnection returns the first. deviceId must be non-null, as
     * equals is called on it.
     */
    private UpgradeConnection findUpgradeConnection(String deviceId) {
        UpgradeConnection connection = null;
        synchronized (upgradeConnections) {
            for (int n = 0; n < upgradeConnections.size(); n++) {
                if (deviceId.equals(upgradeConnections.get(n).deviceId)) {
                    connection = upgradeConnections.get(n);
                }
            }
        }
        return connection;
    }

    /**
     * Closes the upgrade gatt, drops the first entry for the device and, with connect true,
     * reopens the normal link 200 ms later with forceReconnect and autoStopScan. new Handler()
     * binds to the calling thread's looper; both calls come from onPostExecute, which runs on the
     * main thread.
     */
    private void disconnectUpgrade(BluetoothGatt gatt, Device device, boolean connect) {
        if (gatt != null) {
            gatt.disconnect();
            if (gatt != null) gatt.close();
        }

        synchronized (upgradeConnections) {
            int index = -1;
            for (int n = 0; n < upgradeConnections.size(); n++) {
                if (device.getDeviceId().equals(upgradeConnections.get(n).deviceId)) {
                    index = n;
                    break;
                }
            }
            if (index != -1) {
                upgradeConnections.remove(index);
            }
        }
        if (connect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(device.getMac(), true, true);
                }
            }, 200);
        }
    }



    /*----------------------数据--------------------------------*/

    private ArrayList<Device> scannedDevices = new ArrayList<>();
    /**
     * One entry per device address for normal links; each read and change of the list happens
     * while holding the list itself as the lock.
     */
    private ArrayList<GattConnection> gattConnections = new ArrayList<>();

    /**
     * Upgrade-mode links created by upgradeConnect, looked up by device id and guarded by locking
     * on the list.
     */
    private ArrayList<UpgradeConnection> upgradeConnections = new ArrayList<>();

    private RxBleClient rxBleClient = RxBleClient.create(SeatsApp.getInstance());

    // 只搜索升级模式(BabyFirstOAD)的设备
    private boolean needScan = false;

    // 搜素蓝牙的名字列表过滤
    private final String[] scanNamePrefixes = new String[] {
            "BabyFirst"
    };

    // 搜索蓝牙持续时间
    private int scanPeriod = 1000 * 60;
    // 搜索蓝牙状态
    private boolean scanning = false;
    /**
     * Created during construction without a Looper argument, so it posts to the looper of the
     * thread that first called getInstance, and construction fails on a thread without one. Scan
     * timeouts, connectGatt calls, initial reads and each GattConnection's timers run on that
     * looper.
     */
    private Handler handler = new Handler();

    /*----------------------任务--------------------------------*/
    // 停止搜索任务
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            // Fires scanPeriod after the last scan start and posts STOP_SCAN; setScanning(false)
            // cancels it, so the event only follows a scan that ran out its time.
            LogUtils.logWarning(TAG,"======扫描时间结束,停止扫描");
            setScanning(false);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.STOP_SCAN));
        }
    };
    /*----------------------扫描回调--------------------------------*/
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs for each advertisement while scanning. Nameless advertisers are ignored. In
            // normal mode names match case-insensitively by prefix, so "BabyFirst", "babyfirst-2"
            // and "BabyFirstOAD" all pass; in upgrade mode only the exact name BabyFirstOAD
            // passes. The scanning checks drop results that arrive once the flag is off.
            if (device.getName() == null) return;
            LogUtils.logWarning(TAG,"======扫描到设备：" + device.getName() + ":" + device.getAddress());
            if (!needScan) {
                boolean matched = false;
                for (int n = 0; n < scanNamePrefixes.length; n++) {
                    if (device.getName().toLowerCase().startsWith(scanNamePrefixes[n].toLowerCase())) {
                        matched = true;
                        break;
                    }
                }
                if (matched && scanning) {
                    // In normal mode a BabyFirstOAD advertiser is reported under the address
                    // parsed from its advertisement, other matches under their own address.
                    String mac = device.getName().equals("BabyFirstOAD") ? parseMacFromScanRecord(scanRecord) : null;
                    addScannedDevice(device, mac, false);
                }
                return;
            }
            if (scanning && device.getName().equals("BabyFirstOAD")) {
                addScannedDevice(device, parseMacFromScanRecord(scanRecord), true);
            }
        }
    };
    /*----------------------状态广播--------------------------------*/
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // init registers only the adapter state action, so the outer switch has a single case.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches none of the cases below, so an intent without the
                    // extra changes nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON: {
                            bluetoothEnabled = true;
                        }
                        break;
                        case BluetoothAdapter.STATE_ON: {
                            // Once fully on, the UI is told and a normal scan starts; startScan
                            // still applies its own session and permission checks.
                            bluetoothEnabled = true;
                            LogUtils.logWarning(TAG,"======STATE_ON");

                            //开启蓝牙后更新UI
                            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.SWITCH_OPEN));

                            LogUtils.logWarning(TAG,"======mIsNeedScan:" + needScan);

                            //蓝牙打开的时候执行扫描
                            startScan(false);
                        }
                        break;
                        case BluetoothAdapter.STATE_TURNING_OFF: {
                            LogUtils.logWarning(TAG,"======STATE_TURNING_OFF");
                            bluetoothEnabled = false;
                        }
                        break;
                        case BluetoothAdapter.STATE_OFF: {
                            LogUtils.logWarning(TAG,"======STATE_OFF");
                            // Turning off stops the scan, closes each normal and upgrade link and
                            // tells the UI, then clears alarms: each Device found by id gets
                            // ALARM_STATUS, and alarmed ones are cleared locally and collected for
                            // one CLEAR_SERVER_ALARM event.
                            bluetoothEnabled = false;

                            //关闭扫描
                            setScanning(false);

                            //断开所有的连接
                            disconnectAll();

                            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.SWITCH_CLOSE));

                            //取出现在所有的设备
                            List<Device> devices = DeviceManager.getInstance().getDevices();
                            // Holds only devices whose alarm was on, so the server request is
                            // skipped when none were.
                            List<Device> changeList = new ArrayList<>();
                            //清除报警
                            synchronized (devices) {
                                for (int n = 0; n < devices.size(); n++) {
                                    Device device = DeviceManager.getInstance().getDeviceById(devices.get(n).getDeviceId());

                                    if (device != null) {
                                        if (device.isAlarmStatus()) {
                                            device.setAlarmStatus(false);
                                            //向服务器请求清除报警
                                            changeList.add(device);
                                        }
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));
                                    }
                                }
                            }
                            //清除所有的本地报警
                            AlarmShowManager.getInstance().clearAll();

                            //发送修改报警的请求
                            if (!changeList.isEmpty()) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CLEAR_SERVER_ALARM, changeList));
                            }
                        }
                        break;
                    }
                    break;
            }
        }

    };
    /*----------------------连接回调--------------------------------*/
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // A connected state with a successful discoverServices call starts the 15-second timeout,
        // which configureGatt cancels once discovery and the MTU exchange are done; otherwise
        // timeoutTask closes and reconnects. When connect has not yet stored its entry, one is
        // created here. If discovery cannot start, the link is marked down and gatt.connect
        // retries on the same object.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (gatt.discoverServices()) {
                    LogUtils.logWarning(TAG, "======已成功连接到设备 : " + (gatt.getDevice() != null ? gatt.getDevice().getName() + "," + gatt.getDevice().getAddress() : "null"));
                    GattConnection connection = findConnection(gatt);
                    if (connection != null) {
                        connection.updateConnectionState(true);
                    } else {
                        LogUtils.logWarning(TAG,"======没有设备--容错处理1");
                        connection = new GattConnection();
                        connection.gatt = gatt;
                        connection.updateConnectionState(true);
                        synchronized (gattConnections) {
                            gattConnections.add(connection);
                        }
                    }
                } else {
                    LogUtils.logWarning(TAG,"======连接到设备false");
                    final GattConnection connection = findConnection(gatt);
                    if (connection != null) {
                        connection.updateConnectionState(false, true);
                        if (connection.gatt != null) connection.gatt.connect();
                    }

                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop of a known link goes through updateConnectionState with needReconnect
                // true, which calls checkForgotAlarm instead of the plain status change when the
                // link had been connected and Bluetooth is on. Unless the device's upgrade status
                // is set, the gatt is closed and connect replaces the entry; during an upgrade the
                // link stays down.
                LogUtils.logWarning(TAG,"======没有连接到设备:" + (gatt.getDevice() != null ? gatt.getDevice().toString() : "null")+","+status);
                GattConnection connection = findConnection(gatt);
                if (connection != null) {
                    connection.updateConnectionState(false, true);
                    if (gatt != null) {
                        BluetoothDevice newDevice = gatt.getDevice();
                        if (null != newDevice) {
                            Device device = DeviceManager.getInstance().getDeviceByMac(newDevice.getAddress());
                            if (null != device) {
                                if (device.getUpgradeStatus() == Device.UpgradeStatus.NOT) {
                                    gatt.close();
                                    // forceReconnect makes connect replace the dead entry instead
                                    // of returning early, and autoStopScan false lets a running
                                    // scan continue.
                                    connect(newDevice.getAddress(), true, false);
                                }
                            }
                            }
                    }
                }
            } else {
                LogUtils.logWarning(TAG, "======打印其他的连接状态:"+newState);
            }
        }

        // On API 21+ the MTU exchange comes first and configureGatt runs from onMtuChanged; the
        // negotiated value later sets the 7100b block size. Older versions configure at once with
        // the default. A failed discovery marks the link down and retries gatt.connect on the same
        // object.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.logWarning(TAG,"======发现服务成功");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) gatt.requestMtu(512);
                else configureGatt(gatt);
            } else {
                LogUtils.logWarning(TAG,"======发现服务失败 status = " + status);
                GattConnection connection = findConnection(gatt);
                if (connection != null) {
                    connection.updateConnectionState(false, true);
                    if (connection.gatt != null) connection.gatt.connect();
                }
            }
        }

        // Configuration proceeds whether or not the exchange succeeded; only a successful one
        // updates mtuSize, so after a failed request the block size stays at 16.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            LogUtils.logError(TAG, "onMtuChanged："+status+","+mtu);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                GattConnection connection = findConnection(gatt);
                if (connection != null) connection.setMtuSize(mtu);

            }
            configureGatt(gatt);
        }

        // Cancels the connection timeout and starts configureCharacteristics. Without an entry,
        // one is created only for addresses DeviceManager knows, so an unknown device stays
        // connected but is never configured.
        private void configureGatt(BluetoothGatt gatt) {

            GattConnection connection = findConnection(gatt);
            if (connection != null)  connection.updateConnectionState(false);
            LogUtils.logWarning(TAG, "======注册完成");
            if (connection!=null){
                configureCharacteristics(connection);
            }else {
            LogUtils.logWarning(TAG,"======没有设备--容错处理2");
                if (gatt!=null&&gatt.getDevice()!=null&&gatt.getDevice().getAddress()!=null){
                Device device = DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                if (device!=null){
                GattConnection connection1=new GattConnection();
                connection1.gatt=gatt;
                synchronized (gattConnections) {
                    gattConnections.add(connection1);
                }
                configureCharacteristics(connection1);
                }
             }
         }
        }

        // Only successful reads are used. 2a27 is decoded as a string from offset 0 and stored as
        // the Device's hardware model, empty when decoding yields null, with a
        // READ_DEVICE_HARDWARE_VERSION event; other values go to BleDataHandler by address and
        // full UUID string, even before the link is marked connected.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtils.logWarning(TAG,"======firstReadData这里是读到的数据 " + characteristic.getUuid() + "------" + AppUtils.bytesToHex(characteristic.getValue())+"------读取数据的状态："+status);
            if (status==BluetoothGatt.GATT_SUCCESS){
                //读到的是设备型号信息
                 if (characteristic.getUuid().equals(UUID.fromString(BleDataHandler.getInstance().toUuid("2a27")))){
                   String name = characteristic.getStringValue(0);
                     LogUtils.logError(TAG, "onCharacteristicRead 读取到设备型号信息：" + name);
                    if (gatt.getDevice()!=null){
                     Device device = DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                      if (device!=null){
                          //添加设备的型号
                            device.setHardwareModelInfo(name==null?"":name);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.READ_DEVICE_HARDWARE_VERSION, device.getMac()));
                    }else {
                        LogUtils.logWarning(TAG,"未找到设备");
                    }
                     }else {
                        LogUtils.logWarning(TAG,"gatt.getDevice() null");
                    }
                }else {
                GattConnection connection = findConnection(gatt);
                if (connection != null) {
                     if(!connection.connected){
                        LogUtils.logWarning(TAG,"======这里是设备读到的数据,查找原因?");
                     }
                     dispatchData(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), characteristic.getValue());
                }
            }

            }

        }

        // Writes to FFC1 or FFC2 drive the 7100b transfer: success on either sends the next packet
        // (FFC1 also posts UPGRADE_7100B_START), and an error ends the upgrade. Any write to those
        // two characteristics enters this path, whatever issued it. Other writes are only logged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC1"))) || characteristic.getUuid().equals(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC2")))) {
                Device device = DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtils.logWarning(TAG, "7100b固件升级写入数据成功");
                        if (characteristic.getUuid().equals(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC1"))))
                            org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_7100B_START, gatt.getDevice().getAddress()));
                        send7100bPacket(device, gatt);
                } else {
                // The finish flag is set once the last data packet was accepted, so an error
                // status on FFC2 after that point completes the upgrade instead of failing it.
                if (device.isUpgradeTransferFinish() && characteristic.getUuid().equals(UUID.fromString(BleDataHandler.getInstance().toUuid("FFC2")))) {
                    LogUtils.logError(TAG, "isUpgradeTransferFinish true" + status);
                    on7100bUpgradeFinish(device);
                } else {
                    LogUtils.logWarning(TAG, "7100b固件升级写入数据失败 ：" + status);
                    on7100bUpgradeFail(device);
                    }
                }
            } else {
            if (status==BluetoothGatt.GATT_SUCCESS){
                LogUtils.logWarning(TAG,"======写入数据的状态： 写入成功"+AppUtils.bytesToHex(characteristic.getValue()));
            }else if (status == 257){
                LogUtils.logWarning(TAG,"======写入数据的状态： 写入失败");
            }else if (status==3){
                LogUtils.logWarning(TAG,"======写入数据的状态： 没有写入的权限");
            }else {
                LogUtils.logWarning(TAG,"======写入数据的状态： "+status);
            }
            }

        }


        // Notifications go to BleDataHandler off the callback thread via dispatchData; those from
        // a device without an entry are dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtils.logWarning(TAG,"======这里是设备上报的数据 " + characteristic.getUuid() + "------" + AppUtils.bytesToHex(characteristic.getValue())+"------"+(gatt.getDevice()!=null?gatt.getDevice().toString():"null"));
            GattConnection connection = findConnection(gatt);
            if (connection != null) {
                if (!connection.connected){
                    LogUtils.logWarning(TAG,"======这里是设备上报的数据,查找原因?");
                }
                dispatchData(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), characteristic.getValue());
            }
        }

        // Results of rssiTask's readRemoteRssi arrive here and are forwarded whatever the status.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtils.logWarning(TAG,"======rssi值："+rssi);
            BleDataHandler.getInstance().handleRssi(gatt.getDevice().getAddress(),rssi);
        }

    };



    /**
     * Per-device state of a normal link: the gatt, whether configuration completed, the negotiated
     * MTU, and two timers (connection timeout and RSSI polling) on a handler sharing the manager's
     * looper, so these runnables run one at a time with the manager's posted tasks.
     */
    private class GattConnection {

        private BluetoothGatt gatt;
        /**
         * true only from the end of configureCharacteristics until a disconnect, a failed
         * discovery, a timeout or readyUpgrade clears it; writeData and readInitialData depend on
         * it.
         */
        private boolean connected = false;
        private boolean closing = false;
        /**
         * Milliseconds between RSSI reads while connected.
         */
        private int rssiIntervalMs = 1000;
        /**
         * Milliseconds allowed from the connected callback until configureGatt cancels the
         * timeout.
         */
        private int timeoutMs = 15000;
        /**
         * Built on the manager handler's looper, so its callbacks can be removed per connection
         * while still running on the same thread.
         */
        private Handler handler = new Handler(BleManager.this.handler.getLooper());

        /**
         * Stays 20 until a successful onMtuChanged stores the negotiated value.
         */
        private int mtuSize = 20;

        /**
         * The usable payload per upgrade block, derived from the MTU. Worked values: the
         * default 20 gives 16, a negotiated 100 gives 96, and 512 (anything above 200) is capped
         * at 198. send7100bPacket adds a 2-byte index, so with 512 each write is 200 bytes.
         */
        public int getBlockSize() {
            if (mtuSize > 200) return 198;
            else if (mtuSize < 20) return 16;
            else return mtuSize - 4;
        }

        public void setMtuSize(int mtuSize) {
            this.mtuSize = mtuSize;
        }

        /**
         * Side effects depend on the stored flag versus the new value, so the flag is written
         * last. Becoming connected starts RSSI polling, reports the change, resets a leftover
         * upgrade status to NOT and dismisses the alarm. Going down stops polling and reports a
         * change, except that a drop with needReconnect while Bluetooth is on calls
         * checkForgotAlarm instead. The Device's connect status follows whenever the gatt still
         * has an address.
         */
        private void updateConnectionState(boolean connected, boolean needReconnect) {
            if (connected) {
                handler.removeCallbacks(rssiTask);
                handler.postDelayed(rssiTask, rssiIntervalMs);
            } else {
                handler.removeCallbacks(rssiTask);
            }

            if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getAddress() != null) {
                if (needReconnect && bluetoothEnabled && this.connected && !connected) {
                    String mac = gatt.getDevice().getAddress();
                    BleDataHandler.getInstance().checkForgotAlarm(mac);
                } else {
                    if (this.connected != connected) {
                        BleDataHandler.getInstance().onConnectStatusChanged(gatt.getDevice().getAddress(), connected);
                    }
                    if (connected) {
                        Device device = DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                        if (device != null) {
                            if (device.getUpgradeStatus() != Device.UpgradeStatus.NOT) {
                                LogUtils.logWarning(TAG,"容错处理======设备升级的状态："+device.getUpgradeStatus()+","+device.getConnectStatus());
                                device.setUpgradeStatus(Device.UpgradeStatus.NOT);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
                            }
                        }
                        BleDataHandler.getInstance().dismissAlarm(gatt.getDevice().getAddress());
                    }
                }

                Device device = DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                if (device != null) {
                    device.setConnectStatus(connected ? Device.ConnectStatus.CONNECTED : Device.ConnectStatus.NOT_CONNECT);
                }
            }
            this.connected = connected;
        }

        /**
         * Despite sharing the name, this overload touches only the connection timeout: true
         * restarts it for timeoutMs, false cancels it, and the connected flag is unchanged.
         */
        private void updateConnectionState(boolean connected) {
            if (connected) {
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, timeoutMs);
            } else {
                handler.removeCallbacks(timeoutTask);
            }
        }

        /**
         * Marks the Device NOT_CONNECT, disconnects and closes, then nulls gatt so lookups and
         * rechecks treat the entry as dead; removing the entry from gattConnections is left to the
         * caller.
         */
        private void closeGatt() {
            if (gatt != null) {
                if(gatt.getDevice()!=null&&gatt.getDevice().getAddress()!=null){
                    Device device=DeviceManager.getInstance().getDeviceByMac(gatt.getDevice().getAddress());
                    if (device!=null){
                        device.setConnectStatus(Device.ConnectStatus.NOT_CONNECT);
                    }
                }
                gatt.disconnect();
                if (gatt != null) gatt.close();
                gatt = null;

            }
        }

        /**
         * Reschedules itself each second while the link is connected and the gatt open, so
         * clearing connected or closing the gatt ends the loop at its next run. The value arrives
         * in onReadRemoteRssi.
         */
        private Runnable rssiTask = new Runnable() {
            @Override
            public void run() {
                if (gatt != null && connected) {
                    boolean result=gatt.readRemoteRssi();
                    LogUtils.logWarning(TAG,"======获取rssi："+result);
                    handler.postDelayed(this, rssiIntervalMs);
                }
            }
        };

        /**
         * Fires when configuration did not start within timeoutMs of the connected callback. It
         * marks the link down without checkForgotAlarm, reads the address before closeGatt nulls
         * the gatt, removes this entry and reconnects through reconnectBle.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                updateConnectionState(false, false);
                if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getAddress() != null) {
                    String mac = gatt.getDevice().getAddress();
                    closeGatt();
                    synchronized (gattConnections) {
                        gattConnections.remove(GattConnection.this);
                    }
                    reconnectBle(mac);
                }
            }
        };
    }



    /**
     * State of a link to a device in upgrade mode, keyed by the app's device id instead of an
     * address.
     */
    private class UpgradeConnection {
        private BluetoothGatt gatt;
        private String deviceId;
        private boolean upgradeConnected;


        /**
         * Sets FAIL and percent 0 unless already failed, then posts UPGRADE_STATUS in either case,
         * so repeated failures still refresh listeners.
         */
        private void onUpgradeFailed() {
            if (upgradeConnected) {
                upgradeConnected = false;
            }
            Device device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (null != device) {
                if (device.getUpgradeStatus() != Device.UpgradeStatus.FAIL) {
                    device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
                    device.setPercent(0);
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
            }
        }

        /**
         * Runs after a successful discovery on the upgrade link. Each notify-capable
         * characteristic of the fixed upgrade service is enabled for local delivery only, with no
         * descriptor write, and then the upload starts. Without the service nothing else happens
         * and the Device status is left as it was.
         */
        private void discoverUpgradeService() {
            BluetoothGattService service = gatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
            if (service == null) {
                LogUtils.logWarning(TAG,"升级=====发送数据服务没找到");
            } else {
                List<BluetoothGattCharacteristic> characteristics=service.getCharacteristics();
                if (characteristics!=null){
                    for (int n=0;n<characteristics.size();n++){
                        BluetoothGattCharacteristic characteristic=characteristics.get(n);
                        LogUtils.logWarning(TAG,"升级======升级服务里面的特征值："+characteristic.getUuid());
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            boolean result = gatt.setCharacteristicNotification(characteristic, true);
                            LogUtils.logWarning(TAG,"升级=====设置notify的结果:"+result);
                        }
                    }
                }
                startFirmwareUpload();
            }
        }

        /**
         * Each call starts a new task holding its own device id and gatt reference.
         */
        private void startFirmwareUpload() {
            new FirmwareUploadTask(deviceId, gatt).execute();
        }

        /**
         * Sends the firmware in fixed 16-byte blocks on AsyncTask's background thread, paced by 30
         * ms sleeps instead of write callbacks. doInBackground returns true only when every packet
         * write was accepted by the stack; onPostExecute turns that into the final status and
         * closes the upgrade link.
         */
        private class FirmwareUploadTask extends AsyncTask<Void, Integer, Boolean> {

            private BluetoothGatt gatt;
            private String deviceId;

            public FirmwareUploadTask(String deviceId, BluetoothGatt gatt) {
                this.deviceId = deviceId;
                this.gatt = gatt;
            }

            /**
             * Reads the whole file in 1 KB chunks and closes both streams; returns null if the
             * file cannot be opened or read, which ends the upload with false.
             */
            private byte[] readFileBytes(File file) {
                byte[] buffer = null;
                FileInputStream inputStream = null;
                ByteArrayOutputStream bos = null;
                try {
                    inputStream = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int n;
                    while ((n = inputStream.read(b)) != -1) {
                        bos.write(b, 0, n);
                    }
                    buffer = bos.toByteArray();
                    bos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return buffer;
            }


            @Override
            protected Boolean doInBackground(Void... arg0) {
                // Cancellation is checked here and again before each block.
                if (this.isCancelled()) return false;
                if (gatt == null) return false;

                BluetoothGattService service_connect = gatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
                if (service_connect == null) {
                    LogUtils.logWarning(TAG,"query=====服务没找到");
                    return false;
                }

                if (service_connect != null) {

                    // The Device is looked up and its status and percent changed from this
                    // background thread.
                    Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                    if (device == null) {
                        LogUtils.logWarning(TAG,"升级======设备不存在");
                        return false;
                    }
                    DeviceVersion version = device.getVersion();
                    if (version == null || version.getNewVer() == null) {
                        LogUtils.logWarning(TAG,"升级======版本不存在");
                        return false;
                    }
                    File upgradeDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "module");
                    String filePath = upgradeDir.getAbsolutePath() + File.separator + device.getModelId() + "_" + version.getNewVer();
                    File upgradeFile = new File(filePath);
                    if (upgradeFile.exists()) {
                        LogUtils.logWarning(TAG,"设置升级状态======开始升级");
                        device.setUpgradeStatus(Device.UpgradeStatus.UPGRADING);

                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));


                        try {
                            FileInputStream inputStream = new FileInputStream(upgradeFile);
                            long upgradeSize;
                            try {
                                // Only the size is needed here; the stream is closed straight away
                                // and the content is read again later by readFileBytes.
                                upgradeSize = inputStream.available();
                            } finally {
                                inputStream.close();
                            }
                            LogUtils.logWarning(TAG,"升级======size" + upgradeSize);

                            // Example: 1000 bytes give 62 full blocks and an 8-byte tail. A file
                            // under 16 bytes gives 0 blocks, so the loop below never runs and the
                            // upload returns false.
                            long blockNum = upgradeSize / 16;
                            long lastBlockNum = upgradeSize % 16;
                            device.setCountBlockNum(blockNum);

                            BluetoothGattCharacteristic characteristic = service_connect.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
                            // Same header as start7100bUpgrade: bytes 2 and 3 hold upgradeSize/4,
                            // low byte first (1000 bytes give FA 00), wrapping at 16 bits; the
                            // other bytes are fixed.
                            byte[] bs = new byte[]{0x01, 0x00,
                                    (byte) (upgradeSize / 4 & 0xff),
                                    (byte) (upgradeSize / 4 >> 8 & 0xFF),
                                    0x42, 0x42, 0x42, 0x42, 0x00, 0x18, 0x01, (byte) 0xff};

                            LogUtils.logWarning(TAG,"升级=====给设备写入原始数据是2：" + AppUtils.bytesToHex(bs));
                            characteristic.setValue(bs);
                            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            boolean result = false;
                            if (gatt != null) {
                                result = gatt.writeCharacteristic(characteristic);
                                LogUtils.logWarning(TAG,"升级======发送文件结果1:" + result);
                            } else {
                                return false;
                            }
                            if (result) {
                                try {
                                    // Each accepted write is followed by a 30 ms pause before the
                                    // next one; a write the stack rejects ends the loop and the
                                    // task returns false.
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                byte[] buffer = readFileBytes(upgradeFile);
                                if (buffer != null) {
                                    characteristic = service_connect.getCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"));
                                    for (int i = 0; i < blockNum; i++) {
                                        if (isCancelled()) return false;
                                        // 18-byte packet: index low byte, index high byte, then 16
                                        // file bytes from offset i*16, so block 2 carries bytes
                                        // 32..47.
                                        bs = new byte[18];
                                        bs[0] = (byte) (i & 0xff);
                                        bs[1] = (byte) (i >> 8 & 0xff);
                                        System.arraycopy(buffer, i * 16, bs, 2, 16);
                                        LogUtils.logWarning(TAG,"升级======发送包内容2:i = " + i + "---" + AppUtils.bytesToHex(bs));
                                        characteristic.setValue(bs);

                                        if (gatt != null) {
                                            result = gatt.writeCharacteristic(characteristic);
                                            LogUtils.logWarning(TAG,"升级======发送文件结果2:包：" + i + " 结果：" + result);
                                        } else {
                                            return false;
                                        }

                                        if (result) {
                                            // Truncated percent of blocks sent: with 62 blocks,
                                            // block 0 gives 1 and block 61 gives 100; only changed
                                            // values are posted.
                                            int progress = (int) ((i + 1) * 100.0 / device.getCountBlockNum());
                                            if (progress != device.getPercent()) {
                                                device.setPercent(progress);
                                                LogUtils.logWarning("升级xxx========","1====="+progress);
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_PROGRESS, device.getDeviceId()));
                                            }else{
                                                LogUtils.logWarning("升级xxx========","2====="+progress);
                                            }
                                            try {
                                                Thread.sleep(30);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            //最后一个包
                                            if (i == blockNum - 1 ) {
                                                // After the last full block a file without a tail is
                                                // done; otherwise the tail goes out as packet
                                                // blockNum, for 1000 bytes index 62 with the 8 bytes
                                                // from offset 992. A rejected tail write ends the
                                                // loop and returns false.
                                                if (lastBlockNum == 0){
                                                    return true;
                                                }
                                                byte[] lastPacket = new byte[(int) lastBlockNum + 2];
                                                lastPacket[0] = (byte) ((i + 1) & 0xff);
                                                lastPacket[1] = (byte) ((i + 1) >> 8 & 0xff);
                                                System.arraycopy(buffer, (i + 1) * 16, lastPacket, 2, (int) lastBlockNum);
                                                LogUtils.logWarning(TAG,"升级======发送包内容2:i+1 = " + (i + 1) + "---" + AppUtils.bytesToHex(lastPacket));
                                                characteristic.setValue(lastPacket);

                                                if (gatt != null) {
                                                    result = gatt.writeCharacteristic(characteristic);
                                                    LogUtils.logWarning(TAG,"升级======发送文件结果2:包：" + (i + 1) + " 结果：" + result);
                                                } else {
                                                    return false;
                                                }
                                                if (result) {
                                                    return true;
                                                }
                                            }
                                        } else {
                                            // A rejected block write stops the upload; there is no
                                            // retry.
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.logWarning(TAG,"升级======文件不存在:" + upgradeFile.getName());
                    }
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (this.isCancelled()) return;

            }

            /**
             * Runs on the main thread. When the user session is no longer active or the Device is
             * gone, nothing changes and the upgrade link is left open. Success returns the status
             * to NOT, shows a message and reconnects the normal link; failure sets FAIL with
             * percent 0 and only closes the upgrade link.
             */
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                LogUtils.logWarning(TAG, "升级======最终的升级结果:" + result);

                if (UserSession.getInstance().isSessionActive()) {
                    Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                    if (device == null) {
                        return;
                    }
                    if (result) {
                        LogUtils.logWarning(TAG,"设置升级状态======成功");
                        device.setUpgradeStatus(Device.UpgradeStatus.NOT);
                        AppUtils.showMessageRes(R.string.tip_upgrade_finish);
                        LogUtils.logWarning(TAG,"升级======设备升级的状态："+device.getUpgradeStatus()+","+device.getConnectStatus());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
                        disconnectUpgrade(gatt, device, true);
                    } else {
                        LogUtils.logWarning(TAG,"设置升级状态======失败");
                        device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
                        device.setPercent(0);
                        LogUtils.logWarning(TAG,"升级======设备升级的状态："+device.getUpgradeStatus()+","+device.getConnectStatus());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.UPGRADE_STATUS, device.getDeviceId()));
                        disconnectUpgrade(gatt, device, false);
                    }
                }
            }
        }
    }
}
