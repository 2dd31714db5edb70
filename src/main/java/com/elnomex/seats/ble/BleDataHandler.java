/*
 * Translates between raw Bluetooth characteristic bytes and numbered device attributes, driven by
 * a per-device JSON protocol read from the model's config.txt and cached by MAC address. Incoming
 * notifications go through handleNotifyData, which decodes bytes into attributes and passes them
 * to postAttributes; that method stores them in the Device status, sends changed ones to the H5
 * page over EventBus and reports those above aid 100 to the cloud. Writes go the other way:
 * writeByAid, writeDataByConfigList and sendSamplingFrequency encode values as little-endian bytes
 * and pass them to BleManager. handleRssi and checkForgotAlarm share the Device's five-sample RSSI
 * list and its status to raise or clear the forgotten-device alarm.
 */
package com.elnomex.seats.ble;

import android.text.TextUtils;

import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.bean.Protocol.BitConfigBean;
import com.elnomex.seats.model.bean.Protocol.BitConfigBean.ConfigBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the protocol cache is its only mutable state, and every other value it
 * uses is read from DeviceManager's Device objects.
 */
public class BleDataHandler {
    private static final String TAG = BleDataHandler.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BleDataHandler instance;

    /**
     * Together with uuidBaseSuffix this expands 16-bit and 32-bit short UUIDs onto the standard
     * Bluetooth base UUID.
     */
    private final String uuidShortPrefix = "0000";
    private final String uuidBaseSuffix = "-0000-1000-8000-00805f9b34fb";
    public final String readType = "read";
    public final String notifyType = "notify";
    public final String writeType = "write";

    private final int zeroValue = 0;
    /**
     * Attributes with an aid above this value are the only ones sent to H5 and considered for
     * cloud reporting; lower aids are stored in the device status but go no further.
     */
    private final int aidThreshold = 100;
    /**
     * Widest bit segment writeByAid can pack from a value; wider segments are written as zeros.
     */
    private final int binaryBitWidth = 16;

    private final String unsignedPrefix = "unsigned";
    private final String intType = "int";
    private final String shortType = "short";
    private final String charType = "char";
    private final String unsignedIntType = "unsigned int";
    private final String unsignedShortType = "unsigned short";
    private final String unsignedCharType = "unsigned char";

    private final int intByteLength = 4;
    private final int shortByteLength = 2;
    private final int charByteLength = 1;
    private final int intSize = 4;
    private final int bitsPerByte = 8;

    /**
     * Keyed by MAC, not by model, so two devices of the same model each parse and hold their own
     * copy of the protocol.
     */
    private Map<String, Protocol> protocolCache = new HashMap<>();

    private BleDataHandler() {
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids locking on the common path,
     * the second prevents two threads that both saw null from creating two instances.
     */
    public static BleDataHandler getInstance() {
        if (instance == null) {
            synchronized (BleDataHandler.class) {
                if (instance == null) {
                    instance = new BleDataHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置文件
     *
     * @param mac
     * @return
     */
    public Protocol getProtocol(String mac) {
        Protocol protocol;
        // A cache hit skips the DeviceManager lookup, so a protocol stays in use for a MAC even if
        // the device later changes or disappears.
        if (protocolCache.containsKey(mac)) {
            protocol = protocolCache.get(mac);
        } else {
            Device device = DeviceManager.getInstance().getDeviceByMac(mac);
            if (device == null) {
                LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
                return null;
            }

            // loadProtocol caches only on success, so a missing file or empty text leaves no entry
            // and the next call retries the load.
            protocol = loadProtocol(mac, device.getModelId());
        }
        return protocol;
    }

    /**
     * 加载config文件
     *
     * @param mac
     * @param modelId
     * @return
     */
    private Protocol loadProtocol(String mac, String modelId) {
        Protocol protocol = null;
        // Path is <deviceH5 dir>/<modelId>/config.txt; the same directory and file name are read
        // again below.
        File file = new File(FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").getAbsolutePath()
                + File.separator + modelId + File.separator + "config.txt");
        if (!file.exists()) {
            LogUtils.logWarning(TAG, "=====没有找到该文件" + modelId + File.separator + "config.txt");
            // A missing config triggers a check of all H5 resources, which may fetch the file so a
            // later call to getProtocol can succeed.
            H5ResourceManager.getInstance().checkAllResourceMd5();
            return protocol;
        }

        String json = FileUtils.readTextFile(FileUtils.getOrCreateDir(SeatsApp.getInstance(),
                "deviceH5").getAbsolutePath()
                + File.separator + modelId, "config.txt");
        // Empty text yields null without caching; non-empty text is parsed into Protocol by Gson
        // field names and cached under the MAC.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            protocol = gson.fromJson(json, Protocol.class);
            protocolCache.put(mac, protocol);
        }
        return protocol;
    }

    /**
     * 短uuid转长uuid
     *
     * @param shortUuid
     * @return
     */
    public String toUuid(String shortUuid) {
        // Example: "fff1" becomes "0000fff1-0000-1000-8000-00805f9b34fb"; an 8-character id gets
        // only the suffix, and any other length gives "". Callers compare the result with equals,
        // so letter case must match the incoming UUID exactly.
        if (shortUuid == null) {
            return "";
        }
        if (shortUuid.length() == 4) {
            return uuidShortPrefix + shortUuid + uuidBaseSuffix;
        }
        if (shortUuid.length() == 8) {
            return shortUuid + uuidBaseSuffix;
        }
        return "";
    }

    /**
     * 计算该特征值是否支持写
     *
     * @param opList
     * @return
     */
    public boolean hasWriteType(List<String> opList) {
        // Matches the literal "write"; callers treat an empty list as writable before calling
        // this.
        return opList.contains(writeType);
    }

    /**
     * 收到蓝牙数据后的处理
     *
     * @param mac   设备的mac地址
     * @param uuid  特征值uuid
     * @param bytes 数据
     */
    public void handleNotifyData(String mac, String uuid, byte[] bytes) {
        // Order matters here: the UUID must first match a bit_config entry, so the sampling and
        // version UUIDs are handled below only if they also appear in bit_config; otherwise the
        // method returns at the "internal problem" check.
        if (bytes == null) {
            LogUtils.logWarning(TAG, "dealData=====bytes数据为null");
            return;
        }

        Protocol protocol = getProtocol(mac);
        if (protocol == null) {
            LogUtils.logWarning(TAG, "dealData=====没有配置协议");
            return;
        }

        BitConfigBean currBitConfig = null;
        List<BitConfigBean> configList = protocol.getBit_config();
        if (configList == null) {
            LogUtils.logWarning(TAG, "dealData=====没有配置属性");
            return;
        }

        for (int i = 0; i < configList.size(); i++) {
            // The first entry whose short UUID expands to the incoming UUID wins; later entries
            // with the same UUID are ignored.
            if (uuid.equals(toUuid(configList.get(i).getUuid()))) {
                currBitConfig = configList.get(i);
                break;
            }
        }

        if (currBitConfig == null) {
            LogUtils.logWarning(TAG, "dealData======内部出现问题");
            return;
        }

        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device == null) {
            LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
            return;
        }

        if (uuid.equals(toUuid(protocol.getSampling_uuid()))) { // 当前的频率
            LogUtils.logWarning(TAG, "dealData======这是频率uuid，无需处理");
            return;
        }

        if (uuid.equals(toUuid(protocol.getVersion_uuid()))) { // 固件版本
            LogUtils.logWarning(TAG, "dealData======这是固件版本uuid");
            if (bytes.length >= intByteLength) {
                String version = (bytes[0] & 0xff) + "." + (bytes[1] & 0xff) + "."
                        + (bytes[2] & 0xff) + "." + (bytes[3] & 0xff);
                // The cloud report and the DEVICE_VERSION event happen only when the version
                // differs from the one already held by the device.
                if (!version.equals(device.getDeviceVer())) {
                    device.setDeviceVer(version);
                    DeviceDataReporter.reportOnlineStatus(device, version);
                    EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.DEVICE_VERSION, device.getDeviceId()));
                }
            }
            return;
        }

        if (currBitConfig.getData_type() == null) {
            LogUtils.logWarning(TAG, "=====处理得到的蓝牙数据,没有数据格式");
            return;
        }

        // Signedness comes from whether data_type contains "unsigned", but the width is the number
        // of bytes actually received, not the declared type's length.
        int value = bytesToInt(bytes, !currBitConfig.getData_type().contains(unsignedPrefix));
        // The battery level is taken from the whole-payload value before the per-segment decoding
        // below, so a battery characteristic can also carry bit segments.
        if (protocol.getBattery_aid() == currBitConfig.getAid()) {
            if (value == 0) {
                LogUtils.logWarning(TAG, "======电量为0");
            }
            device.setBatteryValue(value);
        }

        LogUtils.logWarning(TAG, "=====处理得到的蓝牙数据，uuid = " + uuid + ", rw = " + currBitConfig.getRwType().toString());

        List<BitConfigBean.ConfigBean> config = currBitConfig.getConfig();
        if (config != null) { // 二进制处理模式
            String binaryValue = bytesToBinary(bytes);
            LogUtils.logWarning(TAG, "=======二进制数据：" + binaryValue);
            // index is the bit offset into binaryValue; segments are consumed in config order from
            // the most significant bit. Example: bytes {0x05, 0x00} give "0000000000000101"; with
            // segments [13 bits aid 0, 3 bits aid 201] the first 13 bits are skipped and "101"
            // yields aid 201 = "5".
            int index = 0;
            ArrayList<Attribute> list = new ArrayList<>();
            for (int i = 0; i < config.size(); i++) {
                // A segment that would run past the received bits stops decoding, so the
                // attributes decoded so far are still posted.
                if (index + config.get(i).getLength() > binaryValue.length()) {
                    break;
                }

                if (config.get(i).getAid() == 0) {
                    index = index + config.get(i).getLength(); // 如果aid为0，跳过该段
                    continue;
                }

                String childBinary = binaryValue.substring(index, index + config.get(i).getLength());
                try {
                    // The segment's bits, most significant first, as writeByAid composes them.
                    value = Integer.valueOf(childBinary, 2);
                    list.add(new Attribute(config.get(i).getAid(), value + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index = index + config.get(i).getLength();

                // Uses value from this iteration's parse; a segment whose aid matches
                // battery_limit sets the device's battery-limit field used by the alarm checks.
                if (protocol.getBattery_limit() == config.get(i).getAid()) {
                    device.setBatteryLimit(value);
                }
            }
            // All decoded segments go in one postAttributes call, so H5 receives them in a single
            // "as" object.
            postAttributes(mac, list, true);
        } else {
            if (currBitConfig.getAid() != 0) { // 单个数据处理模式
                // operate_type 1 shows the raw value divided by ten with one decimal (235 becomes
                // "23.5"); type 2 uses integer division (235 becomes "23"); any other type passes
                // the raw value, logging when it is not 0.
                if (currBitConfig.getOperate_type() == 1) {
                    postAttribute(mac, new Attribute(currBitConfig.getAid(), formatOneDecimal(value)));
                } else if (currBitConfig.getOperate_type() == 2) {
                    postAttribute(mac, new Attribute(currBitConfig.getAid(), (value / 10) + ""));
                } else {
                    postAttribute(mac, new Attribute(currBitConfig.getAid(), value + ""));
                    if (currBitConfig.getOperate_type() != 0) {
                        LogUtils.logWarning(TAG, "======未知的数据处理类型");
                    }
                }
            } else {
                LogUtils.logWarning(TAG, "======一般是一对的多数据,出错判断,或者不需要处理的数据");
            }
        }
    }

    /**
     * 格式化为一位小数
     *
     * @param value
     * @return
     */
    private String formatOneDecimal(int value) {
        // Uses the default locale, so the decimal separator follows the phone's language settings.
        return String.format("%.1f", value / 10.0);
    }

    /**
     * byte数组转成int
     *
     * @param byteArray 字节数组
     * @param isSigned  是否是有符号数字
     * @return
     */
    private int bytesToInt(byte[] byteArray, boolean isSigned) {
        // Little-endian: byte i is shifted left by 8*i bits. Example: {0x34, 0x12} gives 0x1234 =
        // 4660.
        int value = zeroValue;
        for (int i = 0; i < byteArray.length; i++) {
            value |= (byteArray[i] & 0xFF) << (i * bitsPerByte);
        }

        // 处理有符合数字
        if (isSigned) {
            // Two's-complement correction for the received width: for 2 bytes signBit is 65536, so
            // {0xFF, 0xFF} = 65535 is at least 32768 and becomes -1.
            int signBit = (int) Math.pow(0x100, byteArray.length);  // 计算符号位的范围
            if (value >= signBit / 2) {  // 判断是否超过正最大值
                value -= signBit;  // 转换负数
            }
        }

        return value;
    }

    private String byteToBinary(byte b) {
        // Adding 0x100 forces a ninth bit so toBinaryString yields exactly nine digits; dropping
        // the first keeps the byte as eight digits with leading zeros, e.g. 0x05 gives "00000101".
        return Integer.toBinaryString((b & 0xFF) + 0x100).substring(1);
    }

    private String bytesToBinary(byte[] value) {
        StringBuilder sb = new StringBuilder();
        // The little-endian value, most significant bit first: the last byte comes first, each byte
        // high bit first. Example: {0x01, 0x02} gives "0000001000000001". Segments are cut from it
        // in config order, as writeByAid composes them.
        for (int i = value.length - 1; i >= 0; i--) {
            sb.append(byteToBinary(value[i]));
        }
        return sb.toString();
    }

    /**
     * 通过aid找到当前所属的config
     *
     * @param list
     * @param aid
     * @return
     */
    public BitConfigBean getBitConfigBeanByAid(List<BitConfigBean> list, int aid) {
        // Entries whose rw_type is non-empty and lacks "write" are skipped, so only writable or
        // unrestricted characteristics can be found.
        BitConfigBean currBitConfig = null;
        if (list == null) {
            LogUtils.logWarning(TAG, "getBitConfigBeanByAid=====没有配置属性");
            return currBitConfig;
        }

        // aid 0 marks padding and unnamed entries, so it never matches and the method returns
        // null.
        if (aid != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRw_type().size() != 0 && !hasWriteType(list.get(i).getRw_type())) {
                    continue;
                }

                // A direct aid match or a special_config key returns at once; a match inside a
                // config segment list only records the entry and keeps scanning, so a later direct
                // or special match wins and a later segment match replaces the recorded one.
                if (aid == list.get(i).getAid()) {
                    return list.get(i);
                }

                if (list.get(i).getConfig() != null) {
                    for (int j = 0; j < list.get(i).getConfig().size(); j++) {
                        if (aid == list.get(i).getConfig().get(j).getAid()) {
                            currBitConfig = list.get(i);
                            break;
                        }
                    }
                }

                if (list.get(i).getSpecial_config() != null &&
                        list.get(i).getSpecial_config().containsKey(aid + "")) {
                    return list.get(i);
                }
            }
        }

        return currBitConfig;
    }

    /**
     * 将某个aid的值写到设备里面
     *
     * @param mac
     * @param aid
     * @param value
     */
    public void writeByAid(String mac, int aid, String value) {
        // An empty or null value writes nothing and logs nothing.
        if (!TextUtils.isEmpty(value)) {
            Protocol protocol = getProtocol(mac);
            if (protocol == null) {
                LogUtils.logWarning(TAG, "writeDataByOpt=====没有配置协议");
                return;
            }

            BitConfigBean currBitConfig = getBitConfigBeanByAid(protocol.getBit_config(), aid);
            if (currBitConfig == null) {
                LogUtils.logWarning(TAG, "======没有找到aid:" + aid);
                return;
            }

            // Three modes follow, chosen by the entry found: an entry with its own aid writes the
            // number directly, an entry with bit segments rewrites the whole packed value, and a
            // special_config entry maps the text value to a raw code.
            if (currBitConfig.getAid() != 0) { // 具体的处理
                LogUtils.logWarning(TAG, "======写入普通数据");

                double writeVal;
                try {
                    writeVal = Double.valueOf(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logWarning(TAG, "======数据转化有问题" + value);
                    return;
                }

                // Types 1 and 2 store tenths on the device, so the value is scaled by ten and
                // truncated toward zero: "23.5" writes 235, "23" writes 230.
                if (currBitConfig.getOperate_type() == 1
                        || currBitConfig.getOperate_type() == 2) {
                    writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), (int) (writeVal * 10), aid, value);
                } else {
                    writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), (int) writeVal, aid, value);
                    if (currBitConfig.getOperate_type() != 0) {
                        LogUtils.logWarning(TAG, "======未知的数据处理类型");
                    }
                }
            } else if (currBitConfig.getConfig() != null) { // 将某个aid对应的值写到总数据上去
                LogUtils.logWarning(TAG, "======写入二进制数据 说明有问题");

                int val;
                try {
                    val = Integer.valueOf(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logWarning(TAG, "======数据转化有问题" + value);
                    return;
                }

                Device device = DeviceManager.getInstance().getDeviceByMac(mac);
                if (device == null) {
                    LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
                    return;
                }

                // Rebuilds every segment of the characteristic: the target aid gets the new value,
                // other named segments keep their current value from the device status (0 if
                // absent), and aid-0 padding becomes zeros, so the other fields are rewritten
                // unchanged.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < currBitConfig.getConfig().size(); i++) {
                    int intValue;

                    if (aid == currBitConfig.getConfig().get(i).getAid()) {
                        intValue = val;
                    } else {
                        if (currBitConfig.getConfig().get(i).getAid() != 0) {
                            intValue = device.getStatus().optInt(currBitConfig.getConfig().get(i).getAid() + "");
                        } else {
                            intValue = 0;
                        }
                    }

                    if (currBitConfig.getConfig().get(i).getLength() > binaryBitWidth) {
                        for (int j = 0; j < currBitConfig.getConfig().get(i).getLength(); j++) {
                            builder.append(0);
                        }
                    } else {
                        // Adding 65536 and dropping the first digit gives a 16-digit binary
                        // string; the last length digits are kept. Example: value 5 with length 3
                        // gives "0000000000000101", then "101". Values wider than the segment lose
                        // their high bits.
                        builder.append(Integer.toBinaryString(intValue + 65536)
                                .substring(1).substring(
                                        binaryBitWidth - currBitConfig.getConfig().get(i).getLength()));
                    }
                }
                LogUtils.logWarning(TAG, "======二进制字符串：" + builder.toString());
                // The first segment becomes the most significant bits; intToBytes then stores the
                // number little-endian, matching how bytesToBinary reads notifications.
                int dataInt = Integer.valueOf(builder.toString(), 2);
                writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), dataInt, aid, value);
            } else if (currBitConfig.getSpecial_config() != null) { // 说明是一对多数据
                LogUtils.logWarning(TAG, "======写入一对多数据");

                int writeVal;
                // special_config maps the aid (as text) to a table from the displayed value to the
                // raw code to write; a value missing from the table is dropped without logging.
                Map<String, Integer> keyMap = currBitConfig.getSpecial_config().get(aid + "");
                if (keyMap != null && keyMap.containsKey(value + "")) {
                    writeVal = keyMap.get(value + "");
                } else {
                    return;
                }
                writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), writeVal, aid, value);
            } else {
                LogUtils.logWarning(TAG, "writeDataByOpt=====数据类型有问题，不支持写");
            }
        }
    }

    /**
     * 获取数据类型的byte长度
     *
     * @param dataType
     * @return
     */
    private int dataTypeLength(String dataType) {
        // Unknown or misspelled types give 0, which makes intToBytes return an empty array.
        int byteLength = 0;
        if (dataType.equals(charType) || dataType.equals(unsignedCharType)) {
            byteLength = charByteLength;
        } else if (dataType.equals(shortType) || dataType.equals(unsignedShortType)) {
            byteLength = shortByteLength;
        } else if (dataType.equals(intType) || dataType.equals(unsignedIntType)) {
            byteLength = intByteLength;
        }
        return byteLength;
    }

    /**
     * 将int转成byte数组，高位填充0
     *
     * @param data      需要转换成byte数组的整数
     * @param byteNum   byte数组的长度，不足长度左补零，超过长度砍掉高位
     * @return          int对应的byte数组
     */
    private static byte[] intToBytes(int data, int byteNum) {
        byte[] byteArr = new byte[byteNum];
        for(int i = 0; i < byteNum; i++) {
            // Little-endian, least significant byte first; bytes past byteNum are cut off.
            // Example: 0x1234 with byteNum 2 gives {0x34, 0x12}, with 1 gives {0x34}; negative
            // values keep their two's-complement low bytes.
            byteArr[i] = (byte) (data >> (8 * i) & 0xFF);
        }
        return byteArr;
    }

    /**
     * 蓝牙设备距离的处理
     *
     * @param mac
     * @param rssi
     */
    public void handleRssi(String mac, int rssi) {
        LogUtils.logWarning(TAG, "handlerBleRssi=====rssi：" + rssi);
        // A zero reading is discarded before it can enter the averaging window.
        if (rssi == 0) {
            return;
        }

        Protocol protocol = getProtocol(mac);
        if (protocol == null) {
            LogUtils.logWarning(TAG, "handlerBleRssi=====没有配置协议");
            return;
        }

        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device == null) {
            LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
            return;
        }

        // Locked because checkForgotAlarm reads the same list; add, trim and averaging must see a
        // consistent window.
        synchronized (device.getRssiValues()) {
            device.getRssiValues().add(rssi);

            // Keeps a rolling window of the latest five readings; no decision is made until five
            // have arrived.
            if (device.getRssiValues().size() > 5) {
                device.getRssiValues().remove(0); // 移除首个数据值
            }

            if (device.getRssiValues().size() < 5) {
                return;
            }

            // With no battery limit and a battery level of 0 the device is treated as unpowered,
            // so no alarm decision is made.
            if (device.getBatteryLimit() == 0) {
                if (device.getBatteryValue() == 0) {
                    LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----设备已经没有供电，不需要在判断了");
                    return;
                }
            }

            int temp = 0;
            for (int i = 0; i < device.getRssiValues().size(); i++) {
                temp = temp + device.getRssiValues().get(i);
            }

            // Integer division truncates toward zero: readings summing to -367 give -73.
            int averageValue = temp / 5;
            String status = device.getStatus().optString(protocol.getForgot_aid() + "", "0");
            // Hysteresis: a clear status turns to alarm when the average drops to alarm_rssi_value
            // or below, and an active alarm clears only once the average rises to
            // remove_rssi_value or above; values in between keep the current state.
            if ("0".equals(status)) {
                if (averageValue <= protocol.getAlarm_rssi_value()) {
                    status = "1";
                }
            } else {
                if (averageValue >= protocol.getRemove_rssi_value()) {
                    status = "0";
                }
            }

            // forgot_limit holds attribute conditions that must all equal their configured values
            // in the current status; any mismatch or missing attribute forces the status back to
            // "0".
            if (protocol.getForgot_limit() != null) {
                boolean allMatched = true;
                Iterator<Map.Entry<String, Integer>> iterator = protocol.getForgot_limit().entrySet().iterator();
                while (iterator.hasNext()) { // 判断每个限制条件是否满足
                    Map.Entry<String, Integer> entry = iterator.next();
                    String result = device.getStatus().optString(entry.getKey());
                    Integer condition = entry.getValue();
                    if (!String.valueOf(condition).equals(result)) {
                        allMatched = false;
                        break;
                    }
                }

                if (!allMatched) {
                    status = "0";
                }
                LogUtils.logWarning(TAG, "handlerBleRssi=====限制条件是否满足：" + allMatched);
            }

            // The alarm flag and ALARM_STATUS event change only on a transition, but the status is
            // posted on every full window; postAttributes then skips H5 when it is unchanged.
            if (!status.equals(device.getStatus().optString(protocol.getForgot_aid() + "", "0"))) {
                device.setAlarmStatus(status.equals("1"));
                EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));
            }
            LogUtils.logWarning(TAG, "handlerBleRssi=====Rssi最终上报的状态：" + status);

            postAttribute(mac, new Attribute(protocol.getForgot_aid(), status));
        }
    }

    /**
     * 关闭告警
     *
     * @param mac
     */
    public void dismissAlarm(String mac) {
        // Nothing happens if either the protocol or the device is missing; otherwise the flag is
        // cleared, the status event is sent even if the flag was already false, and the alarm
        // display entry is removed.
        Protocol protocol = BleDataHandler.getInstance().getProtocol(mac);
        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (protocol != null && device != null) {
            if (device.isAlarmStatus()) {
                device.setAlarmStatus(false);
            }
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));
            AlarmShowManager.getInstance().removeDevice(device.getDeviceId());
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_DIALOG, device.getDeviceId()));
        }
    }

    /**
     * 走远了的遗忘告警判断
     *
     * @param mac
     */
    public void checkForgotAlarm(String mac) {
        Protocol protocol = getProtocol(mac);
        if (protocol == null) {
            LogUtils.logWarning(TAG, "handlerBleRssi=====没有配置协议");
            return;
        }

        LogUtils.logWarning(TAG, "handlerBleRssi=====触发----走远了：开始进行判断");
        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device == null || device.getStatus() == null) {
            LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
            return;
        }

        // An alarm already active keeps status "1" but sets reportSever false, so the alarm is not
        // sent to the cloud a second time after the device goes offline.
        String status = device.getStatus().optString(protocol.getForgot_aid() + "", "0");
        boolean reportSever = true;
        if ("1".equals(status)) {
            LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----已经告警，无需判断");
            reportSever = false;
        } else {
            // With no battery limit, a battery level of 0 means no power and the device is only
            // marked disconnected; any other battery level raises the alarm without looking at
            // RSSI.
            if (device.getBatteryLimit() == 0) {
                if (device.getBatteryValue() == 0) {
                    LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----没有供电");
                    getInstance().onConnectStatusChanged(mac, false); // 模拟蓝牙断掉，算作已经断开的蓝牙
                    return;
                } else {
                    status = "1";
                    LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----电池供电");
                }
            } else {
                LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----点烟器供电");
                // With a battery limit set, the alarm depends on the RSSI average against
                // alarm_rssi_value2; fewer than five samples leave the status at "0".
                synchronized (device.getRssiValues()) {
                    if (device.getRssiValues().size() == 5) {
                        int temp = 0;
                        for (int i = 0; i < device.getRssiValues().size(); i++) {
                            temp = temp + device.getRssiValues().get(i);
                        }

                        int averageValue = temp / 5;
                        if (averageValue <= protocol.getAlarm_rssi_value2()) {
                            status = "1";
                        }
                    }
                    LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----点烟器供电, 判断结果：" + status);
                }
            }

            LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----信号判断结果：" + status);

            if ("1".equals(status)) {
                if (protocol.getForgot_limit() != null) {
                    boolean allMatched = true;
                    Iterator<Map.Entry<String, Integer>> iterator = protocol.getForgot_limit().entrySet().iterator();
                    while (iterator.hasNext()) { // 判断每个限制条件是否满足
                        Map.Entry<String, Integer> entry = iterator.next();
                        String result = device.getStatus().optString(entry.getKey());
                        Integer condition = entry.getValue();
                        if (!String.valueOf(condition).equals(result)) {
                            allMatched = false;
                            break;
                        }
                    }

                    if (!allMatched) {
                        status = "0";
                    }
                    LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----限制条件是否满足：" + allMatched);
                }
            }
        }

        // Marks the device disconnected first, which clears its stored status, so the status read
        // above must be taken before this call; the alarm flag and event follow.
        getInstance().onConnectStatusChanged(mac, false); // 模拟蓝牙断掉，算作已经断开的蓝牙
        device.setAlarmStatus("1".equals(status));
        EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));

        if ("1".equals(status)) {
            LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----Rssi最终上报的状态：" + status + ",是否请求接口：" + reportSever);
            ArrayList<Attribute> list = new ArrayList<>();
            list.add(new Attribute(protocol.getForgot_aid(), status));
            // By now the device is NOT_CONNECT, so postAttributes sends only the forgot aid to the
            // cloud, and only when reportSever is true.
            postAttributes(mac, list, reportSever);
        } else {
            LogUtils.logWarning(TAG, "handlerBleRssi=====遗忘告警判断======----Rssi最终上报的状态,不需要请求：" + status);
        }
    }

    /**
     * 上报单个值
     *
     * @param mac
     * @param attribute
     */
    public void postAttribute(String mac, Attribute attribute) {
        // Wraps one attribute and always asks postAttributes to allow cloud reporting.
        ArrayList<Attribute> list = new ArrayList<>();
        list.add(attribute);
        postAttributes(mac, list, true);
    }

    /**
     * 上报多个值
     *
     * @param mac
     * @param list      只上报aid > 100 的数据
     * @param reportSever
     */
    public void postAttributes(String mac, ArrayList<Attribute> list, boolean reportSever) {
        Protocol protocol = getProtocol(mac);
        if (protocol == null) {
            LogUtils.logWarning(TAG, "=====没有配置协议");
            return;
        }

        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device == null) {
            LogUtils.logWarning(TAG, "=====没有找到该设备mac:" + mac);
            return;
        }

        // 数据给H5处理
        try {
            // Message to H5 is {"to": deviceId, "cmd": "opt", "as": {aid: value, ...}} and is
            // posted only if at least one aid above 100 changed.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("to", device.getDeviceId());
            jsonObject.put("cmd", "opt");

            boolean ast = false;
            JSONObject as = new JSONObject();
            boolean reportUI = false;
            for (int i = 0; i < list.size(); i++) {
                Attribute attribute = list.get(i);
                int aid = attribute.getAid();
                // lastValue is taken from the device's last-status store before the new value is
                // written, so it reflects what was held before this call.
                attribute.setLastValue(device.getLastStatus().optString(aid + "")); // 更新之前的Oid的状态

                if (aid > aidThreshold) {
                    // The value is compared with the current status before setDevice status below
                    // overwrites it; equal values are left out of "as".
                    if (attribute.getValue() != null && device.getStatus() != null && !attribute.getValue().equals(device.getStatus().optString(aid + ""))) {
                        as.put(aid + "", attribute.getValue());
                        ast = true;
                    } else {
                        LogUtils.logWarning(TAG, "=======给H5的as数据:" + aid + "," + attribute.getValue() + ",数据相同，不用传递");
                    }
                }
                // Every attribute, including aids of 100 and below, is stored in the status, which
                // the alarm checks and writeByAid later read.
                device.setStatus(aid + "", attribute.getValue());

                // reportUI becomes true when an attribute's aid is a forgot_limit key and its new
                // value differs from the required one, meaning the forgotten-device alarm can no
                // longer hold.
                if (protocol.getForgot_limit() != null && !reportUI) { // 每个限制条件是否是添加的属性
                    Iterator<Map.Entry<String, Integer>> iterator = protocol.getForgot_limit().entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        if (entry.getKey().equals(String.valueOf(attribute.getAid()))){
                            if (!String.valueOf(entry.getValue()).equals(attribute.getValue())) {
                                LogUtils.logError(TAG, "handlerPostData 自动取消告警，attribute id,value: " + attribute.getAid()+","+attribute.getValue());
                                reportUI = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (ast) {
                jsonObject.put("as", as);
                LogUtils.logWarning(TAG, "=======给H5的as数据:" + as);

                EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.POST_DATA, jsonObject));
            }

            if (reportUI) {
                if (device.isAlarmStatus()) {
                    // Clears the alarm by posting the forgot aid as "0" through this same method
                    // before clearing the flag, then tells the UI and asks for the server-side
                    // alarm to be cleared.
                    postAttribute(device.getMac(), new Attribute(protocol.getForgot_aid(), "0"));
                    device.setAlarmStatus(false);
                }

                EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));
                List<Device> deviceList = new ArrayList<>();
                deviceList.add(device);
                EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CLEAR_SERVER_ALARM, deviceList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 判断是否需要上报云端
        ArrayList<Attribute> attributes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Attribute attribute = list.get(i);

            if (attribute.getAid() > aidThreshold) { // 只有aid > 100 才往下执行
                // Attributes with an alarm config go through AlarmShowManager; a result of -1
                // drops the attribute from the cloud report, 0 marks alarm 0 and any other result
                // marks alarm 1.
                DeviceAlarmConfig config = DeviceAlarmManager.getInstance().findAlarmConfig(device.getAlarmConfig(), attribute.getAid());
                if (config != null) { // 这里判断告警关系
                    int alarmStatus = AlarmShowManager.getInstance().handleAlarm(device, config, attribute.getValue());

                    if (alarmStatus != -1) {
                        if (alarmStatus == 0) {
                            attribute.setAlarm(0);
                        } else {
                            attribute.setAlarm(1);
                        }

                        // For results 1, 2 and 5 the attribute is flagged as an alarm attribute
                        // and its lastValue is cleared before reporting.
                        if (alarmStatus == 1 || alarmStatus == 2 || alarmStatus == 5) {
                            attribute.setLastValue(null); // 只清楚当前缓存的值
                            attribute.setAlarmAid(true);
                        } else {
                            attribute.setAlarmAid(false);
                        }

                        attribute.setTs(System.currentTimeMillis());
                        attributes.add(attribute);
                    }
                    LogUtils.logWarning(TAG, "=======告警相关的判断结果：" + attribute.getAid() + "=" + attribute.getValue() + "=" + alarmStatus);
                } else {
                    if (attribute.getAid() > aidThreshold) {
                        attribute.setTs(System.currentTimeMillis());
                        attribute.setAlarmAid(false);
                        attributes.add(attribute);
                    }
                }
            } else {
                LogUtils.logWarning(TAG, "=======不进行判断的aid：" + attribute.getAid() + "," + attribute.getValue());
            }
        }

        if (attributes.size() > 0) {
            LogUtils.logWarning(TAG, "=====将要上报数据给平台：" + attributes.toString());
            // A connected device reports every collected attribute; an offline one reports only
            // the forgot-aid attribute, and only when reportSever is true.
            if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
                DeviceDataReporter.reportAttributes(device, 0, attributes);
            } else {
                LogUtils.logWarning(TAG, "=====设备下线，设备还有数据。" + reportSever);
                if (reportSever) { // 判断是断开蓝牙连接的属性，还是蓝牙连接断开之后剩下的属性
                    for (int i = 0; i < attributes.size(); i++) {
                        if (attributes.get(i).getAid() == protocol.getForgot_aid()) {
                            ArrayList<Attribute> tempList = new ArrayList<>();
                            tempList.add(attributes.get(i));
                            DeviceDataReporter.reportAttributes(device, 0, tempList);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知连接状态发生变化
     *
     * @param mac
     * @param isConnected
     */
    public void onConnectStatusChanged(String mac, boolean isConnected) {
        try {
            JSONObject jsonObject = new JSONObject();
            // "to" carries the MAC here, while the data messages in postAttributes use the device
            // id.
            jsonObject.put("to", mac);
            jsonObject.put("online", isConnected);

            Device device = DeviceManager.getInstance().getDeviceByMac(mac);
            // Either direction removes the device from the alarm display and clears its status, so
            // attributes must be re-received after reconnecting; an unknown MAC still gets the
            // CONNECT_STATUS event.
            if (device != null) {
                LogUtils.logWarning(TAG, "=======数据清理了啊" + device.getDeviceId());
                AlarmShowManager.getInstance().removeDevice(device.getDeviceId());
                device.clearStatus();

                if (isConnected) {
                    device.setOnlineTime(System.currentTimeMillis());
                    device.setConnectStatus(Device.ConnectStatus.CONNECTED);
                } else {
                    device.setConnectStatus(Device.ConnectStatus.NOT_CONNECT);
                    device.setOfflineTime(System.currentTimeMillis());
                }
                // online is 1 for connected and 0 otherwise; the report carries no version.
                device.setOnline(isConnected == true ? 1 : 0);

                DeviceDataReporter.reportOnlineStatus(device, null);
            }
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CONNECT_STATUS, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据写到设备里面
     *
     * @param mac       设备的mac
     * @param uuid
     * @param dataType
     * @param value
     * @param aid
     * @param reportUI  原始的值
     */
    public void writeRawBytes(String mac, String uuid, String dataType, int value, int aid, String reportUI) {
        // The byte count comes from data_type, so an unknown type sends an empty payload; reportUI
        // is the original text value, forwarded with the aid to BleManager.
        byte[] bytes = intToBytes(value, dataTypeLength(dataType));
        LogUtils.logWarning(TAG, "=====给设备写入原始数据是：" + uuid + "," + value + "," + AppUtils.bytesToHex(bytes));
        BleManager.getInstance().writeData(mac, uuid, bytes, aid, reportUI);
    }

    /**
     * 通过configDataList写数据
     *
     * @param bitConfigs 配置
     * @param mac        设备的mac地址
     * @param json       上报的数据
     */
    public void writeDataByConfigList(List<BitConfigBean> bitConfigs, String mac, JSONObject json) {
        boolean isSleep;
        // Walks the config list in order and writes each entry that has a value in json, pausing
        // 200 ms after each successful write; the pauses block the calling thread.
        for (int i = 0; i < bitConfigs.size(); i++) {
            BitConfigBean currBitConfig = bitConfigs.get(i);
            LogUtils.logWarning(TAG, "======writeDataByConfigList：" + currBitConfig.toString());

            isSleep = false;
            if (currBitConfig.getConfig() == null
                    && currBitConfig.getSpecial_config() == null
                    && currBitConfig.getAid() != 0) { // 具体的处理
                LogUtils.logWarning(TAG, "======写入普通数据");

                try {
                    String aid = currBitConfig.getAid() + "";
                    // A missing key throws JSONException and a non-integer such as "23.5" throws
                    // NumberFormatException; both are caught and that entry is skipped without the
                    // pause.
                    String value = json.getString(aid);
                    int writeVal = Integer.valueOf(value);
                    LogUtils.logWarning(TAG, "======普通数据：" + currBitConfig.getUuid() + "," + currBitConfig.getAid() + "," + writeVal);

                    if (currBitConfig.getOperate_type() == 1
                            || currBitConfig.getOperate_type() == 2) {
                        // Same tenths scaling as writeByAid, but from an integer: "23" writes 230.
                        writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), writeVal * 10, currBitConfig.getAid(), value);
                    } else {
                        writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), writeVal, currBitConfig.getAid(), value);
                        if (currBitConfig.getOperate_type() != 0) {
                            LogUtils.logWarning(TAG, "======未知的数据处理类型");
                        }
                    }
                    isSleep = true;
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (currBitConfig.getConfig() != null) {
                // Entries with bit segments are logged and not written here; writeByAid handles
                // them one aid at a time.
                LogUtils.logWarning(TAG, "======写入二进制数据 说明有问题 暂不支持:" + currBitConfig.getAid());
            } else if (currBitConfig.getSpecial_config() != null) { // 说明是一对多数据
                LogUtils.logWarning(TAG, "======写入一对多数据:" + currBitConfig.getUuid());

                Map<String, Integer> keyMap = currBitConfig.getSpecial_config().get(currBitConfig.getAid() + "");
                // optString returns "" for a missing key, which then writes only if the special
                // table happens to contain that key.
                String value = json.optString(currBitConfig.getAid() + "");
                if (keyMap != null && keyMap.containsKey(value)) {
                    int writeVal = keyMap.get(value);
                    LogUtils.logWarning(TAG, "======写入一对多数据:aid = " + currBitConfig.getAid() + ",value = " + value + ",val = " + writeVal);
                    writeRawBytes(mac, currBitConfig.getUuid(), currBitConfig.getData_type(), writeVal, currBitConfig.getAid(), value);
                    isSleep = true;
                } else {
                    isSleep = false;
                }
            }

            if (isSleep) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设备准备完成
     */
    public void onDeviceReady(String mac) {
        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device != null) {
            // A device whose attributes are already known gets its sampling frequency at once;
            // otherwise the description is fetched first, and only while the network is connected.
            if (device.getAttrs() != null) { // 说明已经有配置了
                BleDataHandler.getInstance().sendSamplingFrequency(device);
            } else {
                if (NetworkUtils.isNetworkConnected(SeatsApp.getInstance())) {
                    DeviceDataReporter.fetchDeviceDesc(device, true);
                }
            }
        }
    }

    /**
     * 发送采样频率
     *
     * @param device
     */
    public void sendSamplingFrequency(Device device) {
        // Returns silently unless connected, since there is no link to write over.
        if (device.getConnectStatus() != Device.ConnectStatus.CONNECTED) { // 设备没有连接无法发送给设备
            return;
        }

        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        if (protocol == null) {
            LogUtils.logWarning(TAG, "sendSystemSamplingFrequencyToDevice=====没有配置协议");
            return;
        }

        String uuid = protocol.getSampling_uuid();
        if (uuid == null) {
            LogUtils.logWarning(TAG, "=====采样频率没有配置");
            return;
        }

        List<ConfigBean> configs = protocol.getSampling_frequency();
        if (configs != null) {
            int value = 0;
            int length = 0;
            // Segment lengths here count bytes: the payload is their sum, laid out in config
            // order.
            for (int i = 0; i < configs.size(); i++) {
                length = length + configs.get(i).getLength();
            }
            byte[] mSampleData = new byte[length];

            int startIndex = 0;
            for (int i = 0; i < configs.size(); i++) {
                if (startIndex + configs.get(i).getLength() > length) {
                    break;
                }

                int configSize = configs.get(i).getLength();
                byte[] writeByte;

                // Each named segment carries the diff of the device attribute with the same aid,
                // written little-endian in its byte width; aid 0 and unmatched aids write zeros.
                // Example: lengths [2, 1] with diffs 300 and 5 give {0x2C, 0x01, 0x05}.
                if (configs.get(i).getAid() != 0) {
                    boolean isMatch = false;
                    for (int j = 0; j < device.getAttrs().size(); j++) {
                        if (configs.get(i).getAid() == device.getAttrs().get(j).getAid()) {
                            value = device.getAttrs().get(j).getDiff();
                            isMatch = true;
                            break;
                        }
                    }

                    if(!isMatch) {
                        value = 0;
                    }
                } else {
                    value = 0;
                }

                writeByte = intToBytes(value, configSize);
                System.arraycopy(writeByte, 0, mSampleData, startIndex, writeByte.length);
                startIndex = startIndex + configs.get(i).getLength();
            }

            LogUtils.logWarning(TAG, "=====给设备写入采样频率数据是：" + uuid + "," + AppUtils.bytesToHex(mSampleData));
            // aid -1 and an empty value mark this as a configuration write rather than one tied to
            // an attribute.
            BleManager.getInstance().writeData(device.getMac(), uuid, mSampleData, -1, "");
        }
    }
}
