package telverio.com.telverio.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import telverio.com.telverio.constants.FootSensor;

/**
 * Status of one leg's foot sensor: fault id, pairing count, status flags (FootSensor masks), then
 * the application and software version triples.
 */
public class BleFootSensorStatus extends BleCharacteristic {

	public int faultID;
	public boolean present;
	public String appVerStr;
	public String softwareVerStr;

	public BleFootSensorStatus(Enums.LegType legType) {
		super(legType);
	}

	@Override
	public String getName() {
		return "Foot Sensor Status for";
	}

	public synchronized byte[] getData() {
		return rawData;
	}

	/**
	 * A payload under 9 bytes throws BufferUnderflowException.
	 */
	public synchronized int updateData(byte[] data) {

		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		faultID = buffer.get() & 0xff;
		buffer.get(); // pairing count
		int status = buffer.get() & 0xff;
		appVerStr = String.format("%d.%d.%d", buffer.get() & 0xff, buffer.get() & 0xff, buffer.get() & 0xff);
		softwareVerStr = String.format("%d.%d.%d", buffer.get() & 0xff, buffer.get() & 0xff, buffer.get() & 0xff);
		present = (status & FootSensor.BNSFootSensorStatusPresent) != 0;

		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);

		mValueChanged = true;
		return 0;
	}
}
