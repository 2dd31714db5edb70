// Stand-in for a seat device: a Bluetooth LE peripheral as the phone meets it through Robolectric's
// Bluetooth shadows. While on and not connected it advertises as "BabyFirst..." to the phone's LE
// scans; it accepts the phone's GATT connection and offers its service (SeatProfile) and Device
// Information, answers reads, sends notifications of its attribute values where the phone enabled
// them, takes writes, gives an RSSI, and drops the link when switched off. Like a radio, it answers
// the phone later, on the main looper, never inside the phone's own call, and not after close().
package standin.seat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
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

    private final String mac;
    private final String name;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattService deviceInfo;
    private final Map<Integer, BluetoothGattCharacteristic> byAid = new HashMap<>();
    private final Map<UUID, SeatProfile.Characteristic> profile = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private boolean on;
    private int rssi = -60;

    /**
     * A seat with this Bluetooth address ("AA:BB:CC:DD:EE:FF"), switched off. It reports a full
     * battery, no child, 23.5 degrees and firmware 1.0.0.1.
     */
    public Seat(String mac) {
        this.mac = mac;
        name = "BabyFirst" + mac.substring(12).replace(":", "");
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
        }
        deviceInfo = new BluetoothGattService(SeatProfile.uuid(SeatProfile.DEVICE_INFO),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic hardware = new BluetoothGattCharacteristic(
                SeatProfile.uuid(SeatProfile.HARDWARE_REVISION), BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        hardware.setValue("CC2640R2".getBytes(StandardCharsets.US_ASCII));
        deviceInfo.addCharacteristic(hardware);
        set(SeatProfile.AID_BATTERY, 100);
        set(SeatProfile.AID_SEATED, 0);
        set(SeatProfile.AID_TEMPERATURE, 235);
        set(SeatProfile.AID_VERSION, 0x01000001);

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    /** Switched on: advertises, and connection attempts the phone has pending go through. */
    public synchronized Seat powerOn() {
        if (!on) {
            on = true;
            radio.post(advertise);
            for (final Link link : links) {
                if (!link.shadow.isClosed() && !link.shadow.isConnected()) {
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
            if (link.shadow.isConnected()) {
                link.shadow.notifyDisconnection(mac);
            }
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
     * and links that enabled notifications of it are notified.
     */
    public synchronized void set(int aid, int value) {
        final BluetoothGattCharacteristic characteristic = byAid.get(aid);
        int width = profile.get(characteristic.getUuid()).width();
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

    private synchronized void take(UUID uuid, byte[] value) {
        List<byte[]> taken = writes.get(uuid);
        if (taken == null) {
            taken = new ArrayList<>();
            writes.put(uuid, taken);
        }
        taken.add(value);
    }

    /** Flags, the complete local name and manufacturer data ending with the MAC, least significant byte first. */
    private byte[] scanRecord() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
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

        final Runnable up = new Runnable() {
            @Override
            public void run() {
                synchronized (Seat.this) {
                    if (on && !shadow.isClosed() && !shadow.isConnected()) {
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
            shadow.addDiscoverableService(service);
            shadow.addDiscoverableService(deviceInfo);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
            shadow.setRssi(rssi);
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
            take(characteristic.getUuid(), Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length));
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(g, characteristic, status);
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
