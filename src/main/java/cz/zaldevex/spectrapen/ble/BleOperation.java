/*
 * Pairs a GATT characteristic with the bytes for one BLE operation, together with an int status.
 */
package cz.zaldevex.spectrapen.ble;

import android.bluetooth.BluetoothGattCharacteristic;

// Information about BLE operation
public class BleOperation {
    private BluetoothGattCharacteristic characteristic;
    private byte[] value;
    private int status;

    /**
     * The array reference is stored as given, not copied, so later changes the caller makes to it
     * show up in getValue().
     */
    public BleOperation(BluetoothGattCharacteristic characteristic, byte[] value) {
        this.characteristic = characteristic;
        this.value = value;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public byte[] getValue() {
        return value;
    }

    public int getStatus() { return status; }

    public void setValue(byte[] value) {
        this.value = value;
    }

}
