// Stand-in for a seat device: the seat firmware's GATT profile (a placeholder protocol, the same for
// every seat model here). Seat offers it over Bluetooth and the server stand-in writes each model's
// config.txt from it (SeatModels), so the seat and the app's protocol agree.
package standin.seat;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.StandardCharsets;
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

    /** The seat's ventilation fan: 0 off, 1 on. The phone switches it; the seat reports the state. */
    public static final int AID_FAN = 105;
    /** The seat's temperature alarm: 0 off, 1 on. Written by the phone. */
    public static final int AID_TEMP_ALARM = 106;
    /** The temperature above which the seat alarms, tenths of a degree Celsius. Written by the phone. */
    public static final int AID_TEMP_LIMIT = 107;
    /** Night light, 0 off or 1 on: a bit field of SETTINGS. */
    public static final int AID_LIGHT = 108;
    /** Alarm volume, 0 to 3: a bit field of SETTINGS. */
    public static final int AID_VOLUME = 109;

    public static final String VERSION = "ffe4";
    /** Write only: how much each attribute must change before the seat reports it (one byte each). */
    public static final String SAMPLING = "ffe5";
    public static final String FAN = "ffe6";
    public static final String TEMP_ALARM = "ffe7";
    public static final String TEMP_LIMIT = "ffe8";
    /** One byte of settings in bit fields, from the most significant bit: {aid, bits}; aid 0 is unused. */
    public static final String SETTINGS = "ffe9";
    private static final int[][] SETTINGS_FIELDS = {{AID_LIGHT, 1}, {AID_VOLUME, 2}, {0, 5}};

    /** One characteristic of the seat's service: what config.txt's bit_config says of it, and its GATT properties. */
    public static final class Characteristic {
        public final String uuid;
        public final int aid;
        public final String dataType;
        public final int operateType;
        public final int properties;
        /** The value's bit fields from its most significant bit, {aid, bits}; null for a plain value. */
        public final int[][] fields;

        Characteristic(String uuid, int aid, String dataType, int operateType, int properties) {
            this(uuid, aid, dataType, operateType, properties, null);
        }

        Characteristic(String uuid, int aid, String dataType, int operateType, int properties, int[][] fields) {
            this.fields = fields;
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

        /** The value with the bit field of aid set to field. */
        int withField(int value, int aid, int field) {
            int shift = 8 * width();
            for (int[] f : fields) {
                shift -= f[1];
                if (f[0] == aid) {
                    int mask = ((1 << f[1]) - 1) << shift;
                    return value & ~mask | field << shift & mask;
                }
            }
            return value;
        }
    }

    private static final int READ_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public static final List<Characteristic> CHARACTERISTICS = Arrays.asList(
            new Characteristic("ffe1", AID_BATTERY, "unsigned char", 0, READ_NOTIFY),
            new Characteristic("ffe2", AID_SEATED, "unsigned char", 0, READ_NOTIFY),
            new Characteristic("ffe3", AID_TEMPERATURE, "short", 1, READ_NOTIFY),
            new Characteristic(VERSION, AID_VERSION, "unsigned int", 0, BluetoothGattCharacteristic.PROPERTY_READ),
            new Characteristic(SAMPLING, 0, "unsigned char", 0, BluetoothGattCharacteristic.PROPERTY_WRITE),
            new Characteristic(FAN, AID_FAN, "unsigned char", 0,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
            new Characteristic(TEMP_ALARM, AID_TEMP_ALARM, "unsigned char", 0,
                    BluetoothGattCharacteristic.PROPERTY_WRITE),
            new Characteristic(TEMP_LIMIT, AID_TEMP_LIMIT, "short", 1, BluetoothGattCharacteristic.PROPERTY_WRITE),
            new Characteristic(SETTINGS, 0, "unsigned char", 0,
                    READ_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, SETTINGS_FIELDS));

    /** The attributes, in order, whose change thresholds the phone writes to SAMPLING. */
    public static final int[] SAMPLED = {AID_BATTERY, AID_TEMPERATURE};

    private SeatProfile() {
    }

    /** A 16-bit uuid on the Bluetooth base UUID, as the app expands it. */
    public static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    // ---- firmware upgrade over the air ----

    /** Hardware revisions (Device Information): the seat's chip, which decides how it takes new firmware. */
    public static final String HARDWARE_TI = "CC2640R2";
    public static final String HARDWARE_TG7100B = "TG7100B";

    /** TI chip, running firmware: writing 01 here restarts the seat into its image loader. */
    public static final UUID OAD_SWITCH_SERVICE = UUID.fromString("f000ffd0-0451-4000-b000-000000000000");
    public static final UUID OAD_SWITCH = UUID.fromString("f000ffd1-0451-4000-b000-000000000000");
    /** TI chip, image loader (advertising as "BabyFirstOAD"): image header, then 16-byte blocks. */
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OAD_HEADER = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final String LOADER_NAME = "BabyFirstOAD";
    /** TG7100B chip: image header, blocks and status in the seat's own service. */
    public static final String TG_HEADER = "ffc1";
    public static final String TG_BLOCK = "ffc2";
    public static final String TG_STATUS = "ffc3";
    /** The largest image a seat has room for. */
    public static final int FIRMWARE_SLOT = 64 * 1024;

    /**
     * A firmware image as the maker builds it: "SEAT", the version's four numbers, the image's length
     * and the sum of its body's bytes (4 bytes each, little-endian), then the body.
     */
    public static byte[] firmware(String version, int length) {
        byte[] image = new byte[length];
        System.arraycopy("SEAT".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 4);
        String[] numbers = version.split("\\.");
        for (int i = 0; i < 4; i++) {
            image[4 + i] = (byte) Integer.parseInt(numbers[i]);
        }
        int sum = 0;
        for (int i = 16; i < length; i++) {
            image[i] = (byte) (i * 31 + 7);
            sum += image[i] & 0xff;
        }
        for (int i = 0; i < 4; i++) {
            image[8 + i] = (byte) (length >> (8 * i));
            image[12 + i] = (byte) (sum >> (8 * i));
        }
        return image;
    }

    /** The version a received image holds ("1.0.0.2"), or null when it is not a whole, good image. */
    public static String firmwareVersion(byte[] image) {
        if (image == null || image.length < 16 || !"SEAT".equals(new String(image, 0, 4, StandardCharsets.US_ASCII))) {
            return null;
        }
        int sum = 0;
        for (int i = 16; i < image.length; i++) {
            sum += image[i] & 0xff;
        }
        int length = 0;
        int expected = 0;
        for (int i = 0; i < 4; i++) {
            length |= (image[8 + i] & 0xff) << (8 * i);
            expected |= (image[12 + i] & 0xff) << (8 * i);
        }
        if (length != image.length || sum != expected) {
            return null;
        }
        return version(image, 4);
    }

    /** The four bytes from "from" as a version, "b0.b1.b2.b3". */
    static String version(byte[] bytes, int from) {
        return (bytes[from] & 0xff) + "." + (bytes[from + 1] & 0xff) + "." + (bytes[from + 2] & 0xff) + "."
                + (bytes[from + 3] & 0xff);
    }
}
