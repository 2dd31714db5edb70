// Stand-in for a seat device: a Bluetooth LE peripheral as the phone meets it through Robolectric's
// Bluetooth shadows. While on and not connected it advertises as "BabyFirst..." to the phone's LE
// scans; it accepts the phone's GATT connection and offers its service (SeatProfile) and Device
// Information, answers reads, sends notifications of its attribute values where the phone enabled
// them, takes writes, gives an RSSI, and drops the link when switched off. Like a radio, it answers
// the phone later, on the main looper, never inside the phone's own call, and not after close().
// It takes new firmware over the air the way its chip does (SeatProfile): a TI chip restarts into an
// image loader advertising as "BabyFirstOAD", takes the image there and, once the phone leaves, runs it
// if it is whole and good (else stays in the loader); a TG7100B chip takes the image on its own link
// and restarts into it once whole (a bad image leaves the old firmware). Writes on a dropped link fail.
package standin.seat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Seat {

    private static final long ADVERTISING_INTERVAL_MS = 500;
    private static final long BOOT_MS = 1000;

    private final String mac;
    /** The name its firmware advertises (its loader's is SeatProfile.LOADER_NAME). */
    private final String firmwareName;
    private final String hardware;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattService deviceInfo;
    /** TI chip: the firmware's switch into the image loader, and the loader's service. */
    private final BluetoothGattService oadSwitch;
    private final BluetoothGattService oad;
    private final Map<Integer, BluetoothGattCharacteristic> byAid = new HashMap<>();
    private final Map<UUID, SeatProfile.Characteristic> profile = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private boolean on;
    private int rssi = -60;
    /** Running the TI image loader instead of its firmware; starting up after a restart. */
    private boolean loader;
    private boolean booting;
    /** The image being received over the air, which of its bytes came, and the block size. */
    private byte[] image;
    private boolean[] received;
    private int blockSize;

    /**
     * A seat with this Bluetooth address ("AA:BB:CC:DD:EE:FF"), switched off. It reports a full
     * battery, no child, 23.5 degrees and firmware 1.0.0.1; its night light is off, its alarm volume 2.
     * Its chip is a TI one (SeatProfile.HARDWARE_TI).
     */
    public Seat(String mac) {
        this(mac, SeatProfile.HARDWARE_TI);
    }

    /** The same with that chip (SeatProfile.HARDWARE_*). */
    public Seat(String mac, String chip) {
        this.mac = mac;
        this.hardware = chip;
        firmwareName = "BabyFirst" + mac.substring(12).replace(":", "");
        service = new BluetoothGattService(SeatProfile.uuid(SeatProfile.SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (SeatProfile.Characteristic entry : SeatProfile.CHARACTERISTICS) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    SeatProfile.uuid(entry.uuid), entry.properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((entry.properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(SeatProfile.uuid(SeatProfile.CCCD),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
            profile.put(characteristic.getUuid(), entry);
            if (entry.aid != 0) {
                byAid.put(entry.aid, characteristic);
            }
            for (int i = 0; entry.fields != null && i < entry.fields.length; i++) {
                if (entry.fields[i][0] != 0) {
                    byAid.put(entry.fields[i][0], characteristic);
                }
            }
        }
        deviceInfo = new BluetoothGattService(SeatProfile.uuid(SeatProfile.DEVICE_INFO),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic hardware = new BluetoothGattCharacteristic(
                SeatProfile.uuid(SeatProfile.HARDWARE_REVISION), BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        hardware.setValue(this.hardware.getBytes(StandardCharsets.US_ASCII));
        deviceInfo.addCharacteristic(hardware);
        if (SeatProfile.HARDWARE_TG7100B.equals(this.hardware)) {
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            for (String uuid : new String[]{SeatProfile.TG_HEADER, SeatProfile.TG_BLOCK, SeatProfile.TG_STATUS}) {
                service.addCharacteristic(new BluetoothGattCharacteristic(SeatProfile.uuid(uuid), write,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
        }
        oadSwitch = new BluetoothGattService(SeatProfile.OAD_SWITCH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        oadSwitch.addCharacteristic(new BluetoothGattCharacteristic(SeatProfile.OAD_SWITCH,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        oad = new BluetoothGattService(SeatProfile.OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        oad.addCharacteristic(new BluetoothGattCharacteristic(SeatProfile.OAD_HEADER, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        oad.addCharacteristic(new BluetoothGattCharacteristic(SeatProfile.OAD_BLOCK,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        set(SeatProfile.AID_BATTERY, 100);
        set(SeatProfile.AID_SEATED, 0);
        set(SeatProfile.AID_TEMPERATURE, 235);
        set(SeatProfile.AID_VERSION, 0x01000001);
        set(SeatProfile.AID_VOLUME, 2);

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(firmwareName);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    public String getName() {
        return loader ? SeatProfile.LOADER_NAME : firmwareName;
    }

    /** Switched on: advertises, and connection attempts the phone has pending go through (not links it dropped). */
    public synchronized Seat powerOn() {
        if (!on) {
            on = true;
            radio.post(advertise);
            for (final Link link : links) {
                if (!link.dropped && !link.shadow.isClosed() && !link.shadow.isConnected()) {
                    radio.post(link.up);
                }
            }
        }
        return this;
    }

    /** Switched off: stops advertising; the phone sees its links drop. */
    public synchronized void powerOff() {
        on = false;
        radio.removeCallbacks(advertise);
        for (Link link : links) {
            link.drop();
        }
    }

    /** True while a link to the phone is up. */
    public synchronized boolean isConnected() {
        for (Link link : links) {
            if (link.shadow.isConnected() && !link.shadow.isClosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The seat measures a new value of an attribute (SeatProfile.AID_*): reads give it from now on,
     * and links that enabled notifications of it are notified. An attribute in a bit field changes
     * that field of the value the seat holds (the phone's last write, or its own).
     */
    public synchronized void set(int aid, int value) {
        final BluetoothGattCharacteristic characteristic = byAid.get(aid);
        SeatProfile.Characteristic entry = profile.get(characteristic.getUuid());
        int width = entry.width();
        if (entry.fields != null) {
            int held = 0;
            for (int i = 0; characteristic.getValue() != null && i < width; i++) {
                held |= (characteristic.getValue()[i] & 0xff) << (8 * i);
            }
            value = entry.withField(held, aid, value);
        }
        final byte[] bytes = new byte[width];
        for (int i = 0; i < width; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        characteristic.setValue(bytes);
        for (final Link link : links) {
            if (link.notifying.contains(characteristic.getUuid())) {
                link.deliver(new Runnable() {
                    @Override
                    public void run() {
                        characteristic.setValue(bytes);
                        link.app.onCharacteristicChanged(link.gatt, characteristic, bytes);
                    }
                });
            }
        }
    }

    /** The firmware version the seat runs, "b0.b1.b2.b3". */
    public synchronized String version() {
        return SeatProfile.version(byAid.get(SeatProfile.AID_VERSION).getValue(), 0);
    }

    /** The signal strength the phone measures from now on, in dBm. */
    public synchronized void setRssi(int rssi) {
        this.rssi = rssi;
        for (Link link : links) {
            link.shadow.setRssi(rssi);
        }
    }

    /** What the phone wrote to a characteristic of the seat's service (16-bit uuid), oldest first. */
    public synchronized List<byte[]> writes(String shortUuid) {
        List<byte[]> taken = writes.get(SeatProfile.uuid(shortUuid));
        return taken == null ? new ArrayList<byte[]>() : new ArrayList<>(taken);
    }

    /** The phone opens a GATT client to this seat (connectGatt). */
    private synchronized void accept(BluetoothGatt gatt) {
        Link link = new Link(gatt);
        links.add(link);
        if (on) {
            radio.post(link.up);
        }
    }

    /** What the seat's firmware (or loader) does with a write; gives the GATT status it answers. */
    private synchronized int receive(UUID uuid, byte[] value) {
        writes.computeIfAbsent(uuid, k -> new ArrayList<>()).add(value);
        boolean tg = uuid.equals(SeatProfile.uuid(SeatProfile.TG_HEADER)) || uuid.equals(SeatProfile.uuid(SeatProfile.TG_BLOCK));
        if (uuid.equals(SeatProfile.OAD_SWITCH) && value.length == 1 && value[0] == 1) {
            radio.post(restart);
        } else if (uuid.equals(SeatProfile.OAD_HEADER) || uuid.equals(SeatProfile.uuid(SeatProfile.TG_HEADER))) {
            // The header: bytes 2 and 3 give the image's length in 4-byte words.
            int length = ((value[2] & 0xff) | (value[3] & 0xff) << 8) * 4;
            if (length > SeatProfile.FIRMWARE_SLOT) {
                image = null;
                return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
            }
            image = new byte[length];
            received = new boolean[length];
            blockSize = tg ? 0 : 16;
        } else if (uuid.equals(SeatProfile.OAD_BLOCK) || uuid.equals(SeatProfile.uuid(SeatProfile.TG_BLOCK))) {
            // A block: its index (2 bytes, little-endian), then its bytes.
            if (blockSize == 0) {
                blockSize = value.length - 2;
            }
            int offset = ((value[0] & 0xff) | (value[1] & 0xff) << 8) * blockSize;
            if (image == null || offset + value.length - 2 > image.length) {
                return BluetoothGatt.GATT_INVALID_OFFSET;
            }
            System.arraycopy(value, 2, image, offset, value.length - 2);
            Arrays.fill(received, offset, offset + value.length - 2, true);
            if (tg && whole()) {
                radio.post(restart);
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private boolean whole() {
        for (boolean b : received) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * The seat restarts: links drop. A TI chip goes from its firmware into the loader, and from the
     * loader into a whole, good image received there (else it stays). A TG7100B chip runs the image
     * it took if whole and good, else its old firmware.
     */
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            synchronized (Seat.this) {
                for (Link link : links) {
                    link.drop();
                }
                String version = image != null && whole() ? SeatProfile.firmwareVersion(image) : null;
                if (!loader && !SeatProfile.HARDWARE_TG7100B.equals(hardware)) {
                    loader = true;
                    image = null;
                } else if (version != null || !loader) {
                    if (version != null) {
                        // The image's version bytes, as the version characteristic holds them.
                        byAid.get(SeatProfile.AID_VERSION).setValue(Arrays.copyOfRange(image, 4, 8));
                    }
                    loader = false;
                    image = null;
                }
                ((ShadowBluetoothDevice) Shadow.extract(device)).setName(getName());
                booting = true;
                radio.postDelayed(booted, BOOT_MS);
            }
        }
    };

    /** Started: connection attempts the phone made meanwhile go through. */
    private final Runnable booted = new Runnable() {
        @Override
        public void run() {
            synchronized (Seat.this) {
                booting = false;
                for (Link link : links) {
                    if (!link.dropped) {
                        radio.post(link.up);
                    }
                }
            }
        }
    };

    /** Flags, the complete local name and manufacturer data ending with the MAC, least significant byte first. */
    private byte[] scanRecord() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = getName().getBytes(StandardCharsets.US_ASCII);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(11);
        record.write(0xff);
        record.write(new byte[]{(byte) 0xff, (byte) 0xff, 0, 0}, 0, 4);
        String[] parts = mac.split(":");
        for (int i = parts.length - 1; i >= 0; i--) {
            record.write(Integer.parseInt(parts[i], 16));
        }
        return record.toByteArray();
    }

    /** Each interval while on and not connected, every running LE scan of the phone hears the seat. */
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled() && !isConnected()) {
                ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
                byte[] record = scanRecord();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, record);
                }
            }
            radio.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /**
     * One GATT connection from the phone. It stands between the phone's GATT client and its callback:
     * the seat takes what the phone writes, and each answer reaches the phone's callback later.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        /** Characteristics whose notifications the phone enabled on this link. */
        final Set<UUID> notifying = new HashSet<>();
        /** The seat ended this link; a link to its image loader (TI chip). */
        boolean dropped;
        boolean toLoader;

        /** The link comes up, to the firmware or the loader the seat runs now. */
        final Runnable up = new Runnable() {
            @Override
            public void run() {
                synchronized (Seat.this) {
                    if (on && !booting && !shadow.isClosed() && !shadow.isConnected()) {
                        dropped = false;
                        toLoader = loader;
                        for (BluetoothGattService s : new BluetoothGattService[]{service, deviceInfo, oadSwitch, oad}) {
                            shadow.removeDiscoverableService(s);
                        }
                        if (loader) {
                            shadow.addDiscoverableService(oad);
                        } else {
                            shadow.addDiscoverableService(service);
                            shadow.addDiscoverableService(deviceInfo);
                            if (!SeatProfile.HARDWARE_TG7100B.equals(hardware)) {
                                shadow.addDiscoverableService(oadSwitch);
                            }
                        }
                        shadow.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        shadow.notifyConnection(mac);
                    }
                }
            }
        };

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
            shadow.setRssi(rssi);
        }

        /** The seat ends the link (off, restarting): the phone sees it drop, and its writes on it fail. */
        void drop() {
            dropped = true;
            if (shadow.isConnected()) {
                shadow.notifyDisconnection(mac);
            }
            shadow.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        }

        void deliver(final Runnable answer) {
            radio.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadow.isClosed()) {
                        answer.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (Seat.this) {
                    notifying.clear();
                    // The phone leaves the loader: the loader looks at the image it took.
                    if (toLoader && !dropped) {
                        radio.post(restart);
                    }
                }
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onMtuChanged(g, mtu, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
                                         final byte[] value, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    characteristic.setValue(value);
                    app.onCharacteristicRead(g, characteristic, value, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            final int answer = receive(characteristic.getUuid(),
                    Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length));
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(g, characteristic, answer);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (descriptor.getUuid().equals(SeatProfile.uuid(SeatProfile.CCCD))) {
                synchronized (Seat.this) {
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notifying.add(descriptor.getCharacteristic().getUuid());
                    } else {
                        notifying.remove(descriptor.getCharacteristic().getUuid());
                    }
                }
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onDescriptorWrite(g, descriptor, status);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onReadRemoteRssi(g, rssi, status);
                }
            });
        }
    }
}
