package telverio.com.telverio.model;

/**
 * Configuration of one EPG, kept as the raw bytes the EPG wrote and echoed back on a read.
 */
public class BleEpgConfiguration extends BleCharacteristic {

	public BleEpgConfiguration(Enums.LegType legType, boolean isUpperEpg) {
		super(legType);
		setEPGPosition(isUpperEpg);
	}

	@Override
	public String getName() {
		return "EPG Configuration for";
	}

	public synchronized byte[] getData() {
		return rawData;
	}

	public synchronized int updateData(byte[] data) {

		rawData = new byte[data.length];
		System.arraycopy(data, 0, rawData, 0, data.length);

		mValueChanged = true;
		return 0;
	}
}
