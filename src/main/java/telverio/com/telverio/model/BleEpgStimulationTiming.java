package telverio.com.telverio.model;

import android.bluetooth.BluetoothGatt;

/**
 * Gait settings of one EPG, kept as the raw bytes the EPG wrote. Byte 14 is the muscle selection
 * and bytes 16 and 17 the bike start and end angles in steps of 5 degrees.
 */
public class BleEpgStimulationTiming extends BleCharacteristic {

	public BleEpgStimulationTiming(Enums.LegType legType, boolean isUpperEpg) {
		super(legType);
		setEPGPosition(isUpperEpg);
	}

	@Override
	public String getName() {
		return "EPG Stimulation Timing for";
	}

	/**
	 * Returns the stored array itself, not a copy: the bike angle command edits bytes 16 and 17 in
	 * place before asking the EPG to read them back. Null until the EPG has written its settings.
	 */
	public synchronized byte[] getData() {
		return rawData;
	}

	/**
	 * A payload shorter than 18 bytes is rejected with GATT_FAILURE and the stored settings are
	 * kept, since the readers index up to byte 17.
	 */
	public synchronized int updateData(byte[] data) {

		if (data.length < 18)
			return BluetoothGatt.GATT_FAILURE;

		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);

		mValueChanged = true;
		return 0;
	}
}
