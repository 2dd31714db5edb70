// Stand-in for a seat device: the seat firmware's GATT profile (a placeholder protocol, the same for
// every seat model here). Seat offers it over Bluetooth and the server stand-in writes each model's
// config.txt from it (SeatModels), so the seat and the app's protocol agree.
package standin.seat;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class SeatProfile {

    /** The seat's service, in the 16-bit form config.txt uses. */
    public static final String SERVICE = "ffe0";
    /** Device Information service and its Hardware Revision String, read once per connection. */
    public static final String DEVICE_INFO = "180a";
    public static final String HARDWARE_REVISION = "2a27";
    /** Client Characteristic Configuration: the phone writes 01 00 to it to get notifications. */
    public static final String CCCD = "2902";

    /** Battery charge, percent. */
    public static final int AID_BATTERY = 101;
    /** A child sits in the seat: 0 or 1. */
    public static final int AID_SEATED = 102;
    /** Temperature at the seat, tenths of a degree Celsius. */
    public static final int AID_TEMPERATURE = 103;
    /** Firmware version: four bytes, "b0.b1.b2.b3". */
    public static final int AID_VERSION = 104;

    public static final String VERSION = "ffe4";
    /** Write only: how much each attribute must change before the seat reports it (one byte each). */
    public static final String SAMPLING = "ffe5";

    /** One characteristic of the seat's service: what config.txt's bit_config says of it, and its GATT properties. */
    public static final class Characteristic {
        public final String uuid;
        public final int aid;
        public final String dataType;
        public final int operateType;
        public final int properties;

        Characteristic(String uuid, int aid, String dataType, int operateType, int properties) {
            this.uuid = uuid;
            this.aid = aid;
            this.dataType = dataType;
            this.operateType = operateType;
            this.properties = properties;
        }

        /** Bytes of a value, little-endian: 1 for char, 2 for short, 4 for int. */
        int width() {
            return dataType.endsWith("char") ? 1 : dataType.endsWith("short") ? 2 : 4;
        }
    }

    private static final int READ_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public static final List<Characteristic> CHARACTERISTICS = Arrays.asList(
            new Characteristic("ffe1", AID_BATTERY, "unsigned char", 0, READ_NOTIFY),
            new Characteristic("ffe2", AID_SEATED, "unsigned char", 0, READ_NOTIFY),
            new Characteristic("ffe3", AID_TEMPERATURE, "short", 1, READ_NOTIFY),
            new Characteristic(VERSION, AID_VERSION, "unsigned int", 0, BluetoothGattCharacteristic.PROPERTY_READ),
            new Characteristic(SAMPLING, 0, "unsigned char", 0, BluetoothGattCharacteristic.PROPERTY_WRITE));

    /** The attributes, in order, whose change thresholds the phone writes to SAMPLING. */
    public static final int[] SAMPLED = {AID_BATTERY, AID_TEMPERATURE};

    private SeatProfile() {
    }

    /** A 16-bit uuid on the Bluetooth base UUID, as the app expands it. */
    public static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
