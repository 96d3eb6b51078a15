/*
 * Decodes a leg status payload: fault, battery level, node position, EPG status, audio flag,
 * 16-bit battery voltage and three three-part version numbers. updateData reads the fields in
 * order, raises the changed flag and calls validateData, which formats the versions as dotted
 * strings and maps the status code to epgAvail. getData only returns 20 zero bytes.
 */
package telverio.com.telverio.model;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BleLegStatus extends BleCharacteristic {

	public static final byte BNS_BT_EPG_STATUS__INVALID_RESERVED = 0x00;
	public static final byte BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED = 0x01;
	public static final byte BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_ENABLED = 0x02;
	public static final byte BNS_BT_EPG_STATUS__BIKE_MODE_STIM_ENABLED =  0x03;
	public static final byte BNS_BT_EPG_STATUS__NOT_PRESENT = 0x04; 
	public static final byte BNS_BT_EPG_STATUS__PRESENT_BUT_NOT_CONNECTED = 0x05; 

	public static final byte BNS_BT_EPG_STATUS__GAIT_MODE_STIM_DISABLED = 0x06;
	public static final byte BNS_BT_EPG_STATUS__MANUAL_STIM = 0x07;
	public static final byte BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_DISABLED = 0x08;
	public static final byte BNS_BT_EPG_STATUS__BIKE_MODE_STIM_DISABLED =  0x09;
	/**
	 * These two share values with the bike constants, so the switch below cannot give them their
	 * own cases, since duplicate case labels do not compile; faulted statuses land in the bike
	 * branches.
	 */
	public static final byte BNS_BT_EPG_STATUS__FAULTED_STIM_ENABLED = 0x03; // same as BIKE_MODE_STIM_ENABLED
	public static final byte BNS_BT_EPG_STATUS__FAULTED_STIM_DISABLED = 0x09; // same as BIKE_MODE_STIM_DISABLED
	
	public static final byte BNS_BT_EPG_STATUS__BONDING = 0x10;    
	public static final byte BNS_BT_EPG_STATUS__IDLE = 0x11;     
	
	public final String TAG = "BLE:";

    public int faultID;
    public int batteryLevel;
    
    
    public int nodePosition;
    public int epgStatus;
    public byte audioOn;
    public int epgBatteryVoltage;
    /**
     * The version parts are only combined into the three version strings.
     */
    int appVersion1;
    int appVersion2;
    int appVersion3;
    int connectivityAppVersion1;
    int connectivityAppVersion2;
    int connectivityAppVersion3;
    int softdeviceVersion1;
    int softdeviceVersion2;
    int softdeviceVersion3;
    public String applicationVerStr;
    public String connectivityVerStr;
    public String softDeviceVerStr;

    public boolean epgAvail = false;

    public BleLegStatus(Enums.LegType legType, boolean isUpperEpg) {
        super(legType);
        setEPGPosition(isUpperEpg);
    }
	

    @Override
	public String getName() {
		return "Leg Status for";
	}
	
	public int validateData() {
		
		// %01d means a minimum width of one, so parts 1, 2 and 10 give "1.2.10" with no padding.
		applicationVerStr = String.format("%d.%01d.%01d",appVersion1,appVersion2,appVersion3);
		connectivityVerStr = String.format("%d.%01d.%01d",connectivityAppVersion1,connectivityAppVersion2,connectivityAppVersion3);
		softDeviceVerStr = String.format("%d.%01d.%01d",softdeviceVersion1,softdeviceVersion2,softdeviceVersion3);
		
		// epgAvail is true for the stimulation-enabled and -disabled modes, manual stimulation and
		// bonding, and false for 0, not present, present but not connected, idle and any unknown
		// code.
		switch (epgStatus)
		{
			case BNS_BT_EPG_STATUS__INVALID_RESERVED :
				epgAvail = false;
				Log.d(TAG, "Unknown EPG Status : " + epgStatus);
				break;
				
			case BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED:
				epgAvail = true;
				break;
				
			case BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_ENABLED:
				epgAvail = true;
				break;
				
			case BNS_BT_EPG_STATUS__BIKE_MODE_STIM_ENABLED:
				epgAvail = true;
				break;
				
			case BNS_BT_EPG_STATUS__NOT_PRESENT:
				epgAvail = false;
				break;
				
			case BNS_BT_EPG_STATUS__PRESENT_BUT_NOT_CONNECTED:
				epgAvail = false;
				break;
			case BNS_BT_EPG_STATUS__GAIT_MODE_STIM_DISABLED:
				epgAvail = true;
				break;
			case BNS_BT_EPG_STATUS__MANUAL_STIM:
				epgAvail = true;
				break;
			case BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_DISABLED:
				epgAvail = true;
				break;
			case BNS_BT_EPG_STATUS__BIKE_MODE_STIM_DISABLED:
				epgAvail = true;
				break;
			case BNS_BT_EPG_STATUS__BONDING:
				epgAvail = true;
				break;
			case BNS_BT_EPG_STATUS__IDLE:
				epgAvail = false;
				break;
				
			default:
				epgAvail = false;
				Log.d(TAG, "Unknown EPG Status : " + epgStatus);
				break;
		}
		return 0;
	}
		
	public synchronized byte[] getData() {
		
		byte[] data = new byte[20];
		
		return data;
	
	}

	/**
	 * Reads 16 bytes: five single bytes, a little-endian 16-bit voltage, then nine version bytes;
	 * the masks give 0 to 255 values, while audioOn stays a signed byte.
	 */
	public synchronized int updateData(byte[] data) {
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		faultID = buffer.get() & 0xff;
        batteryLevel = buffer.get() & 0xff;
        
        nodePosition = buffer.get() & 0xff;
        epgStatus = buffer.get() & 0xff;
        audioOn = buffer.get();
        epgBatteryVoltage = buffer.getShort() & 0xffff;
        appVersion1= buffer.get() & 0xff;
        appVersion2= buffer.get() & 0xff;
        appVersion3= buffer.get() & 0xff;
        connectivityAppVersion1= buffer.get() & 0xff;
        connectivityAppVersion2= buffer.get() & 0xff;
        connectivityAppVersion3= buffer.get() & 0xff;
        softdeviceVersion1= buffer.get() & 0xff;
        softdeviceVersion2= buffer.get() & 0xff;
        softdeviceVersion3= buffer.get() & 0xff;

        mValueChanged = true;
        Log.d(TAG, "Battery Voltage : " + epgBatteryVoltage);

		return validateData(); 
	}
}
