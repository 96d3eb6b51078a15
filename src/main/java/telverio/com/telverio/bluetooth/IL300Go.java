/*
 * Declares the contract for a Bluetooth component. It supplies string keys for messages and for
 * notifications, plus methods to control the adapter, to advertise for a given leg type, to add
 * and remove services, and to set data. Callers attach an Android Handler to receive callbacks.
 * The interface itself fixes no order of calls.
 */
package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import telverio.com.telverio.model.Enums;

public interface IL300Go {
    /**
     * Message keys. As interface fields they are implicitly public static final compile-time
     * constants, so callers can use them as case labels in a switch.
     */
    String MSG_CONNECTED                    = "MSG_CONNECTED";
    String MSG_DISCONNECTED                 = "MSG_DISCONNECTED";
    String MSG_CONNECT_PROCESS_COMPLETED    = "MSG_CONNECT_COMPLTED";
    String MSG_STIMULATION_TIMING           = "MSG_STIMULATION_TIMING";
    String MSG_DID_SUBSCRIBE                = "MSG_DID_SUBSCRIBE";
    String MSG_STOP_ADVERTISING             = "MSG_STOP_ADVERTISING";
    String MSG_DAILY_LOG_INDEX              = "MSG_DAILY_LOG_INDEX";
    String MSG_DAILY_LOG_END_OF_LOG         = "MSG_DAILY_LOG_END_OF_LOG";
    String MSG_TODAY_STEP_COUNT             = "MSG_TODAY_STEP_COUNT";
    String MSG_FAULT_STATUS                 = "MSG_FAULT_STATUS";
    String MSG_LEG_STATUS                   = "MSG_LEG_STATUS";
    String MSG_STIMULATION_LEVEL            = "MSG_STIMULATION_LEVEL";
    String MSG_VIBRATION_FFEDBACK           = "MSG_VIBRATION_FEEDBACK";
    String MSG_EPG_CONFIGURATION            = "MSG_EPG_CONFIGURATION";
    String MSG_FOOT_SENSOR_STATUS           = "MSG_FOOT_SENSOR_STATUS";
    String BLE_INITIALIZATION_COMPLETED     = "BLE_INIT";

    /**
     * Notification names. All of their values begin with NOTIFY_, so none can collide with the
     * MSG_ or BLE_INIT values above.
     */
    String NOTIFY_LEG_STATUS			        = "NOTIFY_LEG_STATUS";
    String NOTIFY_CONNECTED						 = "NOTIFY_CONNECTED";
    String NOTIFY_DISCONNECTED					  = "NOTIFY_DISCONNECTED";
    String NOTIFY_CONNECT_PROCESS_COMPLETED		   = "NOTIFY_CONNECT_PROCESS_COMPLETED";
    String NOTIFY_STIMULATION_TIMING				    = "NOTIFY_STIMULATION_TIMING";
    String NOTIFY_DAILY_LOG_END_OF_LOG				     = "NOTIFY_DAILY_LOG_END_OF_LOG";
    String NOTIFY_TODAY_STEP_COUNT					      = "NOTIFY_TODAY_STEP_COUNT";
    String NOTIFY_VIBRATION_FEEDBACK					      =  "NOTIFY_VIBRATION_FEEDBACK";
    String NOTIFY_STIMULATION_LEVEL						  = "NOTIFY_STIMULATION_LEVEL";
    String NOTIFY_EPG_CONFIGURATION							   = "NOTIFY_EPG_CONFIGURATION";
    String NOTIFY_FOOT_SENSOR_STATUS				 = "NOTIFY_FOOT_SENSOR_STATUS";

    /**
     * One method covers both states through the flag, instead of separate bond and unbond calls.
     */
    void setBondedDevice(BluetoothDevice device, boolean bonded);

    void shutdownBluetooth();
    boolean isBluetoothEnabled();


    /**
     * Advertising starts either for an explicit leg type or through the argument-free GUI variant.
     */
    void startAdvertising(Enums.LegType legType);
    void startAdvertisingFromGUI();
    boolean isAdvertising();
    /**
     * Returns a leg type rather than a boolean, so the answer can also name the leg.
     */
    Enums.LegType shouldAdvertise();
    /**
     * The flag lets a caller choose whether the bonded device is ignored when stopping. The GUI
     * variant below offers no such choice.
     */
    void stopAdvertising(boolean ignoreBondedDevice);
    void stopAdvertisingFromGUI();

    void initBLE();
    /**
     * Sets the Handler that receives callback messages. removeCallbackHandler detaches it again.
     */
    void setCallbackHandler(Handler handler);
    void removeCallbackHandler();
    void addServices();
    void removeServices();
    void setData();
}
