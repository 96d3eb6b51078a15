package telverio.com.telverio.model;

import android.bluetooth.BluetoothDevice;

/**
 * The Bluetooth device, leg ("left" / "right") and MAC address of a connected lower EPG.
 */
public class BleDeviceDetails {

    private BluetoothDevice bleDevices;
    private String legPosition;
    private String macAddress;

    public void setBleDevices(BluetoothDevice bleDevices) {
        this.bleDevices = bleDevices;
    }

    public void setLegPosition(String legPosition) {
        this.legPosition = legPosition;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
