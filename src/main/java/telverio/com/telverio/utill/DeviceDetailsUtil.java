/*
 * Keeps one shared store, reached through getInstance, of a DeviceDetails value for each of four
 * EPG positions and a list of DeviceDetails for the foot sensors. The setters overwrite a slot,
 * and the foot-sensor list is handed out and replaced by reference.
 */
package telverio.com.telverio.utill;

import java.util.ArrayList;

import telverio.com.telverio.constants.DeviceDetails;

/**
 * Holds the version details of each EPG position and the foot sensors.
 */
public class DeviceDetailsUtil {

    private static DeviceDetailsUtil ourInstance = new DeviceDetailsUtil();

    private DeviceDetails deviceDetailsLeftTop;
    private DeviceDetails deviceDetailsRightTop;
    private DeviceDetails deviceDetailsLeftLower;
    private DeviceDetails deviceDetailsRightLower;
    /**
     * Starts as an empty list, so getDeviceFootSensor returns a list rather than null until a
     * caller sets one.
     */
    private ArrayList<DeviceDetails> deviceFootSensor = new ArrayList<>();

    public static DeviceDetailsUtil getInstance() {
        return ourInstance;
    }

    public void setDeviceDetailsLeftTop(DeviceDetails deviceDetails) {
        deviceDetailsLeftTop = deviceDetails;
    }

    public void setDeviceDetailsRightTop(DeviceDetails deviceDetails) {
        deviceDetailsRightTop = deviceDetails;
    }

    public void setDeviceDetailsLeftLower(DeviceDetails deviceDetails) {
        deviceDetailsLeftLower = deviceDetails;
    }

    public void setDeviceDetailsRightLower(DeviceDetails deviceDetails) {
        deviceDetailsRightLower = deviceDetails;
    }

    /**
     * Hands out the held list itself, so any change a caller makes to it is seen by every other
     * user of the instance.
     */
    public ArrayList<DeviceDetails> getDeviceFootSensor() {
        return deviceFootSensor;
    }

    public void setDeviceFootSensor(ArrayList<DeviceDetails> deviceFootSensor) {
        this.deviceFootSensor = deviceFootSensor;
    }
}
