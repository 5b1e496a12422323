package com.prilalix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Test side: plays the BLE reader. GATT service/characteristic/CCCD with the driver's UUIDs; frames
 * 5A 5A LEN TLV... CRC (BluetoothBase.calcCrc). Answers 0x09 with its version (SN as BCD bytes),
 * 0x06 with the key pressed (TAG_05 01 confirm / 02 cancel), a resend (resendTag) with its last reply.
 */
public class MposReader {
    public final BluetoothDevice device;
    public final List<byte[]> received = new ArrayList<byte[]>();
    /** TAG_05 value for a bind prompt; 0 = stay silent once, then confirm. */
    public volatile int key = 1;
    public volatile byte[] versionReply;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] lastReply;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final BluetoothGattCharacteristic notifier =
            new BluetoothGattCharacteristic(UUID.fromString("BEF8D6C9-9C21-4C9E-B632-BD58C1009F9F"), 0, 0);

    public MposReader(String mac, String name, byte[] sn) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        versionReply = version(sn);
        shadowOf(device).setGattConnectionInterceptor(g -> accept(g));
    }

    /** A whole frame: head, length, TLVs, CRC high byte first. */
    public static byte[] frame(byte[]... tlvs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5A);
        out.write(0x5A);
        out.write(0);
        for (byte[] t : tlvs) {
            out.write(t, 0, t.length);
        }
        byte[] f = Arrays.copyOf(out.toByteArray(), out.size() + 2);
        f[2] = (byte) (f.length - 5);
        short crc = BluetoothBase.calcCrc(f, 0, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    public static byte[] tlv(int tag, byte... value) {
        byte[] t = new byte[value.length + 2];
        t[0] = (byte) tag;
        t[1] = (byte) value.length;
        System.arraycopy(value, 0, t, 2, value.length);
        return t;
    }

    /** Version reply: TAG_03 09, TAG_02 "H1,SV1.5,G1,"+sn+",B1", TAG_08 battery. */
    public static byte[] version(byte[] sn) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write("H1,SV1.5,G1,".getBytes(), 0, 12);
        data.write(sn, 0, sn.length);
        data.write(",B1".getBytes(), 0, 3);
        return frame(tlv(3, (byte) 0x09), tlv(2, data.toByteArray()), tlv(8, (byte) 8));
    }

    /** Offers the reader to every running LE scan. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, new byte[0]);
        }
    }

    /** Bytes from the reader to the app, in 20-byte notifications. */
    public synchronized void send(byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            notifier.setValue(Arrays.copyOfRange(data, i, Math.min(i + 20, data.length)));
            app.onCharacteristicChanged(gatt, notifier);
        }
    }

    /** Frames received so far with this command code (TAG_03). */
    public synchronized int count(int code) {
        int n = 0;
        for (byte[] f : received) {
            n += f[5] == code ? 1 : 0;
        }
        return n;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        app = shadowOf(g).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(notifier.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int state) {
                app.onConnectionStateChange(gt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic ch, int status) {
                byte[] chunk = ch.getValue();
                app.onCharacteristicWrite(gt, ch, status);
                written(chunk);
            }
        });
        shadowOf(g).notifyConnection(device.getAddress());
    }

    private synchronized void written(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] p = pending.toByteArray();
        if (p.length < 3 || p.length < (p[2] & 0xff) + 5) {
            return;
        }
        pending.reset();
        short crc = BluetoothBase.calcCrc(p, 0, p.length - 2);
        if (p[p.length - 2] != (byte) (crc >> 8) || p[p.length - 1] != (byte) crc) {
            return;
        }
        received.add(p);
        byte[] reply = null;
        if (p.length > 8 && p[6] == BluetoothBase.resendTag[0]) {
            reply = lastReply;
        } else if (p[5] == 0x09) {
            reply = versionReply;
        } else if (p[5] == 0x06 && key == 0) {
            key = 1;
        } else if (p[5] == 0x06) {
            reply = frame(tlv(3, (byte) 0x06), tlv(5, (byte) key), tlv(8, (byte) 8));
        }
        if (reply != null) {
            lastReply = reply;
            send(reply);
        }
    }

    /** True once the manager's link thread has ended (its track lock is free). */
    public static boolean idle(BluetoothBase manager) {
        return manager.trackLock.availablePermits() == 1;
    }
}
