package telverio.com.telverio.model;

import android.bluetooth.BluetoothGatt;

/**
 * Vibration feedback of one EPG: byte 0 gait vibration on, byte 1 training vibration on.
 */
public class BleEpgStimulationFeedback extends BleCharacteristic {

	public byte gaitVibrationOn;
	public byte trainingVibrationOn;

	public BleEpgStimulationFeedback(Enums.LegType legType, boolean isUpperEpg) {
		super(legType);
		setEPGPosition(isUpperEpg);
	}

	@Override
	public String getName() {
		return "EPG Stimulation Feedback for";
	}

	/**
	 * The last payload with bytes 0 and 1 replaced by the current field values, so a change made
	 * by the app is what the EPG reads. Two bytes when nothing has been received yet.
	 */
	public synchronized byte[] getData() {

		byte[] data = (rawData != null) ? rawData.clone() : new byte[2];
		data[0] = gaitVibrationOn;
		data[1] = trainingVibrationOn;
		return data;
	}

	/**
	 * Values are kept signed, so a raw byte above 127 reads as off. A payload shorter than two
	 * bytes is rejected with GATT_FAILURE.
	 */
	public synchronized int updateData(byte[] data) {

		if (data.length < 2)
			return BluetoothGatt.GATT_FAILURE;

		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);

		gaitVibrationOn = data[0];
		trainingVibrationOn = data[1];

		mValueChanged = true;
		return 0;
	}
}
