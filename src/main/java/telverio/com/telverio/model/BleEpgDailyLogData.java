/*
 * Decodes one daily log record per payload, but only while uuidInProgress is true. updateData
 * unpacks a 16-bit header into index, status and end/corrupted bits, then the log parameters and
 * date, and validateData turns the status into the flags a caller reads: isDataValid,
 * requestForNextDay and inStimulationMode. A served entry is copied into the shared
 * BNSBodyData.uuidEpgDailyLogData map keyed by days since 2000 and then by position string. At end
 * of log the index and a has-data flag are saved to preferences under position-specific keys and
 * uuidInProgress is cleared, ending the exchange.
 */
package telverio.com.telverio.model;

import android.util.Log;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.application.MyApplication;
import telverio.com.telverio.utill.AppUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.HashMap;

public class BleEpgDailyLogData extends BleCharacteristic {
    
    public final String TAG = "BLE:";

    //uint16 
    public int logIndex;
    public int logStatus;
    public boolean endOfLog;
    public boolean corrupted;
    public int stepCount;

    // log parameters	 	     
    public int currentAmplitude;
    public int resistance;
    public int gaitModeTime;
    public int walkingTime;
    public int trainingModeTime;
    public int pace;
    public int swingToStanceRatio;

    /**
     * Year is an offset from 2000 and month is 1-based, as validateData converts them.
     */
    public byte year;
    public byte month;
    public byte day;
    public Calendar logDate;
    public Integer daysSince2000;

    /**
     * These three flags are reset at the start of every validateData, so they describe only the
     * latest record.
     */
    public boolean isDataValid = false;
    public boolean requestForNextDay = false;
    public boolean inStimulationMode = false;

    /**
     * Unlike its siblings this constructor sets no EPG position, so setEPGPosition must be called
     * before use or every position key comes out empty.
     */
    public BleEpgDailyLogData(Enums.LegType legType) {
        super(legType);
    }

    @Override
    public String getName() {

        return "EPG Daily Log Data for";
    }

    public int validateData() {
    	
    	requestForNextDay = false;
    	inStimulationMode = false;
    	isDataValid = false;
    	
    	logDate=Calendar.getInstance();
        // Calendar months are 0-based, hence month-1; seconds and milliseconds are not reset and
        // keep the current time's values.
        logDate.set(2000+year, month-1, day, 0, 0);
        daysSince2000 = AppUtil.getDaysSince2000(logDate.getTime());
        
    	switch (logStatus) {
		case 0: // log entry served
			// The entry is stored before the end-of-log check, so the last record is kept as well.
			addToEpgDailyLodData();

            if(endOfLog)
            {
                // Saving logIndex lets a later read resume from this record for this position.
                TelverioPreferences.getInstance().putBooleanInPrefs(MyApplication.getInstance().getApplicationContext(), getEPGHasLogDataString(), true);
                TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), getEPGPositionStringIndex(), logIndex);
    			uuidInProgress = false;
                isDataValid = true;
            }

    		else
    		{
    			requestForNextDay = true;
                isDataValid = true;
    		}
            inStimulationMode=false;
			break;

		case 1: // EPG is in stimulation mode
			uuidInProgress = false;
			inStimulationMode=true;
			break;
			
		case 2: // stored log start index is reset
            // Status 2 clears the saved start index to 0 and asks for the next record, but leaves
            // isDataValid false.
            TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), getEPGPositionStringIndex(), 0);
			requestForNextDay = true;
			break;

		default:
			Log.d(TAG, "Unexpected Daily Log Request Status : " + logStatus);
			break;
		}
		return 0;
	}

    public synchronized byte[] getData() {

    	return rawData;
    }

    public synchronized int updateData(byte[] data) {
    	
    	// Payloads arriving outside a requested read are dropped and marked invalid without
    	// touching rawData or any parsed field.
    	if(!uuidInProgress)
    	{
    		Log.d(TAG, "Unexpected Epg Daily Log Write Request, ignoring Write Request.");
    		isDataValid = false;
    		return 0;
    	}
    	
    	rawData = new byte[data.length];
    	System.arraycopy(data, 0, rawData, 0, data.length);
    	
    	ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
       
        // Header layout: bits 0 to 11 are the index, bits 12 and 13 the status, and bits 14 and 15
        // go to endOfLog and corrupted; e.g. 0x2005 gives index 5 and status 2.
        int header = buffer.getShort() & 0xffff;
        logStatus = (header & 0x3000);
        logIndex = (header & 0x0FFF);

        logStatus = ((logStatus)>>>12);
        endOfLog = AppUtil.getBitAsBoolean(header, 14);
        corrupted = AppUtil.getBitAsBoolean(header, 15);

        // log parameters	
        stepCount = buffer.getShort() & 0xffff;
        // Fields follow in a fixed order totalling 20 bytes: 2-byte header, 2-byte steps, 1-byte
        // amplitude, six 16-bit values, then year, month and day; a shorter payload makes
        // ByteBuffer throw BufferUnderflowException.
        currentAmplitude = buffer.get() & 0xff;

        resistance = buffer.getShort() & 0xffff;
        gaitModeTime = buffer.getShort() & 0xffff;
        walkingTime = buffer.getShort() & 0xffff;
        trainingModeTime = buffer.getShort() & 0xffff;
        pace = buffer.getShort() & 0xffff;
        swingToStanceRatio = buffer.getShort() & 0xffff;
        year = buffer.get();
        month = buffer.get();
        day = buffer.get();

        int errorCode = validateData();
        logDailyLogDataForDebug();
        return errorCode;
    }

	/**
	 * Several positions share one day entry; a second record for the same day and position
	 * replaces the first.
	 */
	public void addToEpgDailyLodData() {
		
		if(BNSBodyData.uuidEpgDailyLogData.containsKey(daysSince2000))
		{
			BNSBodyData.uuidEpgDailyLogData.get(daysSince2000).put(getEPGPositionString(), copyEpgDailyLogData(this));
			Log.d(TAG, "Found matching date in TreeMap : " + daysSince2000);
		}
		else
		{
			HashMap<String,BleEpgDailyLogData> epgDailyLogDataMap = new HashMap<String,BleEpgDailyLogData>();
			epgDailyLogDataMap.put(getEPGPositionString(), copyEpgDailyLogData(this));
			BNSBodyData.uuidEpgDailyLogData.put(daysSince2000, epgDailyLogDataMap);
		}
	}
	
    /**
     * A copy is stored because this instance is overwritten by the next record; logIndex,
     * logStatus, corrupted and the EPG position are not carried over.
     */
    private BleEpgDailyLogData copyEpgDailyLogData(BleEpgDailyLogData epgDailyLogData) {
		
		BleEpgDailyLogData newEpgDailyLogData = new BleEpgDailyLogData(epgDailyLogData.mLegPosition);
		
		newEpgDailyLogData.swingToStanceRatio = epgDailyLogData.swingToStanceRatio;
        newEpgDailyLogData.walkingTime = epgDailyLogData.walkingTime;
        newEpgDailyLogData.gaitModeTime = epgDailyLogData.gaitModeTime;
        newEpgDailyLogData.stepCount = epgDailyLogData.stepCount;
        newEpgDailyLogData.endOfLog = epgDailyLogData.endOfLog;
        newEpgDailyLogData.isDataValid = epgDailyLogData.isDataValid;
        newEpgDailyLogData.requestForNextDay = epgDailyLogData.requestForNextDay;
        newEpgDailyLogData.inStimulationMode = epgDailyLogData.inStimulationMode;
        newEpgDailyLogData.currentAmplitude = epgDailyLogData.currentAmplitude;
        newEpgDailyLogData.resistance = epgDailyLogData.resistance;
        newEpgDailyLogData.trainingModeTime = epgDailyLogData.trainingModeTime;
        newEpgDailyLogData.pace = epgDailyLogData.pace;
        newEpgDailyLogData.year = epgDailyLogData.year;
        newEpgDailyLogData.month = epgDailyLogData.month;
        newEpgDailyLogData.day = epgDailyLogData.day;
        newEpgDailyLogData.logDate = Calendar.getInstance();
        newEpgDailyLogData.logDate.set(2000+epgDailyLogData.year, epgDailyLogData.month-1, epgDailyLogData.day, 0, 0);
        newEpgDailyLogData.daysSince2000 = epgDailyLogData.daysSince2000;
        	
    	return newEpgDailyLogData;
	}

	public void logDailyLogDataForDebug()
    {
        Log.d(TAG, getName() + " legPosition : " + mLegPosition + ", logIndex : " + logIndex + ", logStatus : " + logStatus
                + ", endOfLog : " + endOfLog + ", stepCount : " + stepCount);
        Log.d(TAG, getName() + " Year : " + (2000+year) + " Month " + month + " Day " + day);
    }
}
