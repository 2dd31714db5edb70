/*
 * Describes a Bluetooth device protocol as plain settable properties, plus three nested entry
 * types. The top-level fields give service and version UUIDs, battery and forget settings, RSSI
 * thresholds and bell options. The lists hold per-AID bit configurations, alarm ranges, sampling
 * frequencies and write/read AID pairs. BitConfigBean also gathers distinct read/write type
 * strings and supports a shallow clone. No field is validated or derived here, and apart from
 * custom_bell_switch every field is zero or null until set.
 */
package com.elnomex.seats.model.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙协议类
 */

public class Protocol {
    private String ble_service_uuid;
    private int battery_limit;//设备低电量阈值
    private int battery_aid;//读取监控设备电量AID
    private int version;//获取协议版本AID
    private int forgot_aid;//设备开关AID
    /**
     * This is null until set, so callers iterating it must check first.
     */
    private List<BitConfigBean> bit_config;
    private int alarm_rssi_value;  //设置报警rssi
    private int alarm_rssi_value2;  //设置靠近回到安全区域rssi
    private int remove_rssi_value;  //设置防拔报警rssi
    private int special_bell; //特色响铃选项
    /**
     * Maps string keys to integer thresholds, and is null until set.
     */
    private Map<String,Integer> forgot_limit;//忘记设备阈值
    private List<AlarmConfigBean> alarm_config;
    private String sampling_uuid;//传感器采样数据AID UUID
    /**
     * Reuses ConfigBean, so each sampling entry is an aid and a length pair.
     */
    private List<BitConfigBean.ConfigBean> sampling_frequency;//传感器采样数据AID 采样频率
    private String version_uuid;
    /**
     * Each entry pairs the AID to write with the AID to read back. The list is null until set.
     */
    private List<AidWriteReadMapBean> aid_write_read_map;
    private int custom_bell_switch = -1; // 设备是否支持自定义铃声： -1:未定义 0：不支持 1：支持

    public String getBle_service_uuid() {
        return ble_service_uuid;
    }

    public void setBle_service_uuid(String ble_service_uuid) {
        this.ble_service_uuid = ble_service_uuid;
    }

    public int getBattery_limit() {
        return battery_limit;
    }

    public void setBattery_limit(int battery_limit) {
        this.battery_limit = battery_limit;
    }

    public int getBattery_aid() {
        return battery_aid;
    }

    public void setBattery_aid(int battery_aid) {
        this.battery_aid = battery_aid;
    }

    public int getForgot_aid() {
        return forgot_aid;
    }

    public void setForgot_aid(int forgot_aid) {
        this.forgot_aid = forgot_aid;
    }

    public List<BitConfigBean> getBit_config() {
        return bit_config;
    }

    public void setBit_config(List<BitConfigBean> bit_config) {
        this.bit_config = bit_config;
    }

    public List<AlarmConfigBean> getAlarm_config() {
        return alarm_config;
    }

    public void setAlarm_config(List<AlarmConfigBean> alarm_config) {
        this.alarm_config = alarm_config;
    }

    public int getAlarm_rssi_value() {
        return alarm_rssi_value;
    }

    public void setAlarm_rssi_value(int alarm_rssi_value) {
        this.alarm_rssi_value = alarm_rssi_value;
    }

    public int getAlarm_rssi_value2() {
        return alarm_rssi_value2;
    }

    public void setAlarm_rssi_value2(int alarm_rssi_value2) {
        this.alarm_rssi_value2 = alarm_rssi_value2;
    }

    public int getRemove_rssi_value() {
        return remove_rssi_value;
    }

    public void setRemove_rssi_value(int remove_rssi_value) {
        this.remove_rssi_value = remove_rssi_value;
    }

    public int getSpecial_bell() {
        return special_bell;
    }

    public void setSpecial_bell(int special_bell) {
        this.special_bell = special_bell;
    }

    public Map<String, Integer> getForgot_limit() {
        return forgot_limit;
    }

    public void setForgot_limit(Map<String, Integer> forgot_limit) {
        this.forgot_limit = forgot_limit;
    }

    public String getSampling_uuid() {
        return sampling_uuid;
    }

    public void setSampling_uuid(String sampling_uuid) {
        this.sampling_uuid = sampling_uuid;
    }

    public List<BitConfigBean.ConfigBean> getSampling_frequency() {
        return sampling_frequency;
    }

    public void setSampling_frequency(List<BitConfigBean.ConfigBean> sampling_frequency) {
        this.sampling_frequency = sampling_frequency;
    }

    public String getVersion_uuid() {
        return version_uuid;
    }

    public void setVersion_uuid(String version_uuid) {
        this.version_uuid = version_uuid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<AidWriteReadMapBean> getAid_write_read_map() {
        return aid_write_read_map;
    }

    public void setAid_write_read_map(List<AidWriteReadMapBean> aid_write_read_map) {
        this.aid_write_read_map = aid_write_read_map;
    }

    public int getCustom_bell_switch() {
        return custom_bell_switch;
    }

    public void setCustom_bell_switch(int custom_bell_switch) {
        this.custom_bell_switch = custom_bell_switch;
    }

    /**
     * Describes one configurable item: its uuid, data type, operate type and aid, a list of
     * aid/length sub-entries, a nested map of named integer settings, and the accumulated
     * read/write types.
     */
    public static class BitConfigBean implements Cloneable{
        private String uuid;
        private String data_type;
        private int operate_type;
        private int aid;
        private List<ConfigBean> config;
        private Map<String, Map<String, Integer>> special_config;
        /**
         * It starts as an empty list, so addRwType can append without a null check. No setter
         * exists, so its contents change only through addRwType or direct mutation of the returned
         * list.
         */
        private List<String> rw_type = new ArrayList<>();

        public BitConfigBean() {
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public int getOperate_type() {
            return operate_type;
        }

        public void setOperate_type(int operate_type) {
            this.operate_type = operate_type;
        }

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public Map<String, Map<String, Integer>> getSpecial_config() {
            return special_config;
        }

        public void setSpecial_config(Map<String, Map<String, Integer>> special_config) {
            this.special_config = special_config;
        }

        public List<String> getRw_type() {
            return rw_type;
        }

        /**
         * Appends only when the value is absent, so the list acts as an insertion-ordered set. For
         * example, adding "r", "w", "r" leaves [r, w].
         */
        public void addRwType(String rwType) {
            if(!rw_type.contains(rwType)){
                rw_type.add(rwType);
            }
        }

        /**
         * Returns the list's own toString, for example "[r, w]", "[]" when empty, or null if the
         * field is null.
         */
        public String getRwType() {
            return rw_type == null ? null : rw_type.toString();
        }

        /**
         * Prints only uuid, data_type, operate_type and aid. The config, special_config and
         * rw_type fields are left out.
         */
        @Override
        public String toString() {
            return "BitConfigBean{" +
                    "uuid='" + uuid + '\'' +
                    ", data_type='" + data_type + '\'' +
                    ", operate_type=" + operate_type +
                    ", aid=" + aid +
                    '}';
        }

        /**
         * Object.clone makes a shallow copy, so the clone shares the config list, special_config
         * map and rw_type list. Calling addRwType on the clone therefore also changes the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Pairs an aid with a length, and is used both in BitConfigBean.config and in Protocol's
         * sampling_frequency.
         */
        public static class ConfigBean{

            public ConfigBean() {
            }

            private int aid;
            private int length;

            public int getLength() {
                return length;
            }

            public void setLength(int length) {
                this.length = length;
            }

            public int getAid() {
                return aid;
            }

            public void setAid(int aid) {
                this.aid = aid;
            }
        }
    }

    /**
     * Holds one alarm setting for an aid: a type, a min/max range, an enable flag and a value.
     * Nothing checks that min ≤ max or that value lies within the range.
     */
    public static class AlarmConfigBean {
        private int aid;
        private int type;
        private int max;
        private int min;
        private int enable;
        private int value;
        public AlarmConfigBean() {
        }

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "AlarmConfigBean{" +
                    "aid=" + aid +
                    ", type=" + type +
                    ", max=" + max +
                    ", min=" + min +
                    ", enable=" + enable +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Pairs a write AID with the AID to read afterwards. Both default to 0.
     */
    public static class AidWriteReadMapBean {
        private int write;
        private int read;
        public AidWriteReadMapBean() {
        }
        public int getRead() {
            return read;
        }

        public int getWrite() {
            return write;
        }

        public void setRead(int read) {
            this.read = read;
        }

        public void setWrite(int write) {
            this.write = write;
        }

        @Override
        public String toString() {
            return "AidWriteReadMapBean{" +
                    "write=" + write +
                    ", read=" + read +
                    '}';
        }
    }
}
