package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued command: the bytes to notify on a characteristic to a device, and whether the queue
 * waits for the central's acknowledgement before sending the next one.
 */
public class BLECommand {

    public final BluetoothDevice mDevice;
    public final BluetoothGattCharacteristic mCharacteristic;
    public final byte[] mCommand;
    public final boolean mResponseNeeded;

    public BLECommand(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] command, boolean responseNeeded) {
        mDevice = device;
        mCharacteristic = characteristic;
        mCommand = command;
        mResponseNeeded = responseNeeded;
    }
}
