/*
 * Decodes a one-byte stimulation level; getData builds a fresh one-byte array from the field
 * instead of returning rawData, so setting stimulationLevel changes what is written.
 */
package telverio.com.telverio.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BleEpgStimulationLevel extends BleCharacteristic {

	public final String TAG = "BLE:";
	
	public byte stimulationLevel;

    public BleEpgStimulationLevel(Enums.LegType legType, boolean  isUpperEpg) {
        super(legType);
        setEPGPosition(isUpperEpg);
    }

    @Override
	public String getName() {
		return "EPG Stimulation Level for";
	}
	
	public int validateData() {
		return 0;
	}
		
	public synchronized byte[] getData() {
		
		byte[] data = new byte[1];
		data[0] = stimulationLevel;
		return data;
	
	}

	/**
	 * Only the first byte is read; an empty payload makes ByteBuffer throw
	 * BufferUnderflowException.
	 */
	public synchronized int updateData(byte[] data) {
		
		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		stimulationLevel = buffer.get();
		return 0;
	}
	
}
