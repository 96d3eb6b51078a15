package telverio.com.telverio.utill;

import android.util.Log;

import telverio.com.telverio.bluetooth.BLEService;
import telverio.com.telverio.bluetooth.NovusBluetoothManager;
import telverio.com.telverio.model.BleDeviceDetails;
import telverio.com.telverio.model.Enums;

/**
 * Connection state of the left and right devices, and a sender of two-byte notification commands
 * to one side or to every connected side.
 */
public class SDKUtil {

    private static final String TAG = "SDKUtil";
    private static SDKUtil ourInstance = new SDKUtil();

    /** The last command sent. */
    private byte[] notification = new byte[2];
    private boolean deviceLeftStatus;
    private boolean deviceRightStatus;
    private BleDeviceDetails bleLeftDevices;
    private BleDeviceDetails bleRightDevices;

    public static SDKUtil getInstance() {
        return ourInstance;
    }

    public byte[] getNotification() {
        return notification;
    }

    /**
     * Sends data as a notification to the "right" or "left" device, or with "" to every
     * connected one. A side that is not connected is skipped; failures are only logged, since
     * callers may run on a timer thread.
     */
    public void sendNotificationToDevices(byte[] notification, byte[] data, String leg) {
        try {
            NovusBluetoothManager manager = BLEService.getNovusBluetoothManager();
            if (manager == null)
                return;
            if (!"right".equals(leg) && manager.isLegConnected(true))
                manager.sendBleNotificationCommand(data, Enums.LegType.LEFT_LEG, true);
            if (!"left".equals(leg) && manager.isLegConnected(false))
                manager.sendBleNotificationCommand(data, Enums.LegType.RIGHT_LEG, true);
            this.notification = data;
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
    }

    public boolean isDeviceLeftStatus() {
        return deviceLeftStatus;
    }

    public void setDeviceLeftStatus(boolean deviceLeftStatus) {
        this.deviceLeftStatus = deviceLeftStatus;
    }

    public boolean isDeviceRightStatus() {
        return deviceRightStatus;
    }

    public void setDeviceRightStatus(boolean deviceRightStatus) {
        this.deviceRightStatus = deviceRightStatus;
    }

    public BleDeviceDetails getBleLeftDevices() {
        return bleLeftDevices;
    }

    public void setBleLeftDevices(BleDeviceDetails bleLeftDevices) {
        this.bleLeftDevices = bleLeftDevices;
    }

    public BleDeviceDetails getBleRightDevices() {
        return bleRightDevices;
    }

    public void setBleRightDevices(BleDeviceDetails bleRightDevices) {
        this.bleRightDevices = bleRightDevices;
    }
}
