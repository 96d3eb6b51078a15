/*
 * Decodes a daily step count reply: a status byte followed, on success only, by an unsigned 16-bit
 * little-endian count.
 */
package telverio.com.telverio.model;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BleDailyStepCount extends BleCharacteristic {

	public static final byte BNS_BT_DAILY_STEP_COUNT_REJECTED = 0x00;
	public static final byte BNS_BT_DAILY_STEP_COUNT_SUCCESS = 0x01;
	public final String TAG = "BLE:";
	
	public byte requestStatus;
	public int stepCount;
	
	public BleDailyStepCount(Enums.LegType legType, boolean isUpperEpg) {
        super(legType);
        setEPGPosition(isUpperEpg);
    }

    @Override
	public String getName() {
		return "EPG Today Step Count for";
	}
	
	/**
	 * Only logs a rejection and returns 0 whatever the status.
	 */
	public int validateData() {
		if (requestStatus == BNS_BT_DAILY_STEP_COUNT_REJECTED)
			Log.d(TAG, "***Error***, Daily Step Count Rejected");
		return 0;
	}
		
	public synchronized byte[] getData() {
		return rawData;
	}

	public synchronized int updateData(byte[] data) {
		
		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);
				
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		requestStatus = buffer.get();
		// On any other status stepCount keeps its previous value; e.g. bytes 01 34 12 give status
		// 1 and count 0x1234 = 4660, and the mask keeps counts above 32767 positive.
		if(requestStatus == BNS_BT_DAILY_STEP_COUNT_SUCCESS)
			stepCount = buffer.getShort() & 0xffff;

		return validateData();
	}
	
}
