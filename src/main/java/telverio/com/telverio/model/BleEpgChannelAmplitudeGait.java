/*
 * Holds an undecoded payload: updateData stores a copy, getData returns it, and setDefaultData
 * replaces it with 20 zero bytes.
 */
package telverio.com.telverio.model;

import java.util.Arrays;

public class BleEpgChannelAmplitudeGait extends BleCharacteristic {

	public final String TAG = "BLE:";
	
	public BleEpgChannelAmplitudeGait(Enums.LegType legType, boolean isUpperEpg) {
        super(legType);
        setEPGPosition(isUpperEpg);
    }

    @Override
	public String getName() {
		return "EPG Channel Amplitude Gait for";
	}
	
	public int validateData() {
		return 0;
	}
		
	public synchronized byte[] getData() {
		return rawData;
	}

	public synchronized int updateData(byte[] data) {
		
		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);
				
		return 0;
	}
	
	/**
	 * Until this or updateData runs, getData returns null.
	 */
	public synchronized void setDefaultData() {
		rawData = new byte[20];
		Arrays.fill(rawData, (byte)0);
	}
}
