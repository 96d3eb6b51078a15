/*
 * Checks the EPG clock against the phone clock. updateData reads six bytes (year minus 2000,
 * 1-based month, day, hour, minute, second), raises the changed flag and calls validateData, which
 * sets updateEPGTime when the two clocks differ by more than five minutes. getData encodes the
 * current phone time in the same layout for writing back.
 */
package telverio.com.telverio.model;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BleEpgTime extends BleCharacteristic {

	public final String TAG = "BLE:";
	
	public byte year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;

	/**
	 * Recomputed on every validateData; callers read it to decide whether to send getData.
	 */
	public boolean updateEPGTime = false;
    public Calendar epgTime;

    public BleEpgTime(Enums.LegType legType, boolean isUpperEpg) {
        super(legType);
        setEPGPosition(isUpperEpg);
    }
	
    @Override
	public String getName() {
		return "EPG Time for";
	}
	
	public int validateData() {
		
		Calendar localTime = Calendar.getInstance();
		epgTime = Calendar.getInstance();
		// The second field is not applied, so epgTime keeps the current second and millisecond and
		// the comparison is effectively to the minute.
		epgTime.set(Calendar.YEAR, year+2000);
		epgTime.set(Calendar.MONTH, month-1);
		epgTime.set(Calendar.DAY_OF_MONTH, day);
		epgTime.set(Calendar.HOUR_OF_DAY, hour);
		epgTime.set(Calendar.MINUTE, minute);
		
		long milliDiff = localTime.getTimeInMillis()-epgTime.getTimeInMillis();
		if(milliDiff<0)
			milliDiff = milliDiff*-1;
		
		// 300000 ms is five minutes; an EPG clock six minutes behind gives 360000 and sets the
		// flag, and the absolute value above makes ahead and behind count alike.
		if( milliDiff >  300000 )
			updateEPGTime = true;
		
		else
			updateEPGTime = false;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("BLE", "EPG Time for " + mLegPosition.toString() + " : " + dateFormat.format(epgTime.getTime()));
		
		if(updateEPGTime)
			Log.d("BLE", "EPG Time differs more than 5 minutes.");
		
		else
			Log.d("BLE", "EPG Time is in sync.");
		
		return 0;
	}

	public synchronized byte[] getData() {
		
		// Only the first six bytes are filled; the other 14 stay zero.
		byte[] data = new byte[20];
		
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);
		int currentSecond = c.get(Calendar.SECOND);
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Year minus 2000 fits in one byte, and Calendar's 0-based month is shifted back to the
		// 1-based wire form.
		buffer.put((byte) (currentYear-2000));
		buffer.put((byte) (currentMonth+1));
		buffer.put((byte) currentDay);
		buffer.put((byte) currentHour);
		buffer.put((byte) currentMinute);
		buffer.put((byte) currentSecond);
		
		return buffer.array();
	}

	public synchronized int updateData(byte[] data) {
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		year = buffer.get();
		month = buffer.get();
		day =  buffer.get();
		hour =  buffer.get();
		minute = buffer.get();
		second = buffer.get();

        mValueChanged = true;
		return validateData();
	}
	
}
