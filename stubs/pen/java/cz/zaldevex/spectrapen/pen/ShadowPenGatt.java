// Stand-in for the pen device: the GATT link to it, used by tests and the start runner under
// Robolectric. Register it with @Config(shadows = ShadowPenGatt.class).
package cz.zaldevex.spectrapen.pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Like a radio link, every answer comes later: each callback is posted to the main looper, so
 * Neatle has finished its own step before the next one starts. Reads and writes go to the pen
 * attached by {@link SpectraPenDevice}; notifications reach only subscribed characteristics.
 */
@Implements(BluetoothGatt.class)
public class ShadowPenGatt extends ShadowBluetoothGatt {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<UUID> subscribed = new HashSet<>();
    private SpectraPenDevice pen;
    private BluetoothGatt gatt;
    private boolean dropped;

    /** A radio link takes this long to come up, so Neatle's own "connecting" notice goes first. */
    static final long CONNECT_MS = 100;

    /**
     * Called by the pen when the app opens a connection to it; the connection is reported later.
     */
    void attach(SpectraPenDevice pen, BluetoothGatt gatt, String address) {
        this.pen = pen;
        this.gatt = gatt;
        for (BluetoothGattService service : pen.makeServices()) {
            addDiscoverableService(service);
        }
        handler.postDelayed(() -> {
            if (!dropped && !isClosed()) {
                notifyConnection(address);
            }
        }, CONNECT_MS);
    }

    /**
     * True while the link is up: connected, and neither disconnected nor closed by the app.
     */
    boolean isLive() {
        return pen != null && isConnected() && !isClosed() && !dropped;
    }

    /**
     * Sends a notification if the app subscribed to the characteristic.
     */
    void notifyValue(UUID characteristic, byte[] value) {
        if (!isLive() || !subscribed.contains(characteristic)) {
            return;
        }
        handler.post(() -> {
            BluetoothGattCharacteristic c = find(characteristic);
            if (isLive() && c != null) {
                // Neatle reads getValue() in the callback, so the value is set for each packet.
                c.setValue(value);
                getGattCallback().onCharacteristicChanged(gatt, c);
            }
        });
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        handler.post(() -> {
            if (!dropped && !isClosed()) {
                ShadowPenGatt.super.discoverServices();
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        dropped = true;
        handler.post(() -> ShadowPenGatt.super.disconnect());
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        byte[] value = copy(d.getValue());
        handler.post(() -> {
            if (!isLive()) {
                return;
            }
            UUID characteristic = d.getCharacteristic().getUuid();
            if (value == null || Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.remove(characteristic);
            } else {
                subscribed.add(characteristic);
            }
            getGattCallback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        handler.post(() -> {
            if (!isLive()) {
                return;
            }
            byte[] value = pen.read(c.getUuid());
            if (value != null) {
                c.setValue(value);
            }
            getGattCallback().onCharacteristicRead(gatt, c,
                    value != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_READ_NOT_PERMITTED);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        byte[] value = copy(c.getValue());
        handler.post(() -> {
            if (!isLive()) {
                return;
            }
            boolean taken = value != null && pen.write(c.getUuid(), value);
            getGattCallback().onCharacteristicWrite(gatt, c,
                    taken ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        });
        return true;
    }

    private BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService service : getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }
}
