/*
 * The constructor fills the characteristic map once with leg-wide entries and twelve entries for
 * each EPG. After that, the pending helpers, resetData and resetStimulationInProgress only look up
 * entries already in the map and change their flags. Characteristic handlers copy foot sensor
 * status into plain fields. getEPGParams joins the stored params with the live vibration feedback
 * held in the matching BNSEpgData.
 */
package telverio.com.telverio.model;

import java.util.HashMap;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.application.MyApplication;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.constants.uuiddata.NovusDeviceIDServiceUUID;
import telverio.com.telverio.model.Database.EPGParams;
import telverio.com.telverio.model.Enums.EpgPositionType;
import telverio.com.telverio.model.Enums.LegType;

/**
 * State of one leg: its upper and lower EPG, its foot sensor, the stored EPG params, and every
 * characteristic the leg's GATT service serves, keyed by short id.
 */
public class BNSLegData {

    public BNSEpgData upperEpgData;
    public BNSEpgData lowerEpgData;
    /**
     * Filled only by the constructor. isPending, setPending and resetStimulationInProgress call
     * get on fixed ids and dereference the result, so an id missing from the map throws
     * NullPointerException.
     */
    public HashMap<String, BleCharacteristic> uuidLegData = new HashMap<String, BleCharacteristic>();

    /**
     * Both flags are cleared by resetData; nothing in this class sets them true.
     */
    public boolean isConnected = false;
    public boolean connectionProcessingCompleted = false;

    public boolean fs_present = false;
    // true when the foot sensor is on the contralateral leg
    public boolean fs_plcaement = false;
    /**
     * Set true only by handleEPGConfiguration and cleared only by initFootSensorData.
     */
    public boolean fs_placement_initialized = false;
    public int fs_faultID = 0;
    /**
     * Empty until a foot sensor status is handled, then in "x.y.z" form built from three payload
     * bytes.
     */
    public String appVersion = "";
    public String softwareVersion = "";

    /**
     * Null until setEPGParams or setDefaultEPGParams runs; resetData leaves both untouched.
     */
    private EPGParams upperEpgParams;
    private EPGParams lowerEpgParams;

    public BNSLegData(LegType legType) {
        // Any legType other than LEFT_LEG builds the right-side positions.
        boolean isLeft = legType == LegType.LEFT_LEG;
        upperEpgData = new BNSEpgData(isLeft ? EpgPositionType.UpperLeft : EpgPositionType.UpperRight);
        lowerEpgData = new BNSEpgData(isLeft ? EpgPositionType.LowerLeft : EpgPositionType.LowerRight);

        uuidLegData.put(NovusDeviceIDServiceUUID.BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID, new PeripheralDeviceInfo(legType));
        uuidLegData.put(NovusDeviceIDServiceUUID.BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID, new CentralDeviceInfo(legType));
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_FOOT_SENSOR_STATUS__CHARACTERISTIC_ID, new BleFootSensorStatus(legType));
        // These raw patient-info entries are built without an EPG position, unlike every entry
        // added by addEpgCharacteristics.
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_1_CHRACTERISTICS_ID, new RawCharacteristic(legType, "Patient Info Field 1 for"));
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_2_CHRACTERISTICS_ID, new RawCharacteristic(legType, "Patient Info Field 2 for"));
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_3_CHRACTERISTICS_ID, new RawCharacteristic(legType, "Patient Info Field 3 for"));
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_4_CHRACTERISTICS_ID, new RawCharacteristic(legType, "Patient Info Field 4 for"));
        uuidLegData.put(NovusDataServiceUUID.BNS_BT_REMOTE_PATIENT_INFO_TRANFER_CHARACTERISTICS_ID, new RawCharacteristic(legType, "Remote Patient Info Transfer for"));

        // Called once per EPG; each call adds twelve entries, choosing the upper or lower id for
        // every one by isUpper.
        addEpgCharacteristics(legType, true);
        addEpgCharacteristics(legType, false);
    }

    private void addEpgCharacteristics(LegType legType, boolean isUpper) {
        BleEpgChannelAmplitudeGait amplitudeGait = new BleEpgChannelAmplitudeGait(legType, isUpper);
        // Only the gait amplitude entry gets setDefaultData before first use; the other entries
        // start as their constructors leave them.
        amplitudeGait.setDefaultData();
        BleEpgDailyLogData dailyLog = new BleEpgDailyLogData(legType);
        // The daily log constructor takes no EPG flag, so the position is set here. Per DailyLog,
        // a log whose position was never set is staged under "" and only counts for the day.
        dailyLog.setEPGPosition(isUpper);

        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID,
                new BleLegStatus(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID,
                new BleEpgStimulationLevel(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID,
                amplitudeGait);
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID,
                new BleEpgConfiguration(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID,
                new BleEpgStimulationTiming(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID,
                new RawCharacteristic(legType, isUpper, "EPG Channel Amplitude Training for"));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID,
                new RawCharacteristic(legType, isUpper, "EPG Training Settings for"));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID,
                new BleDailyStepCount(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID,
                new BleEpgStimulationFeedback(legType, isUpper));
        // The same instance as dailyLog, so the casts in resetStimulationInProgress find a
        // BleEpgDailyLogData.
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID,
                dailyLog);
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID,
                new StartingLogIndex(legType, isUpper));
        uuidLegData.put(isUpper ? NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID,
                new BleEpgTime(legType, isUpper));
    }

    public BNSEpgData getEPGData(boolean isUpper) {
        return isUpper ? upperEpgData : lowerEpgData;
    }

    /**
     * Clears the leg's connection, foot sensor and EPG state and every pending request, in place.
     * The stored EPG params are kept.
     */
    public void resetData() {
        isConnected = false;
        connectionProcessingCompleted = false;
        // Also empties appVersion and softwareVersion, so stale version strings do not survive a
        // reset.
        initFootSensorData();
        upperEpgData.resetEPG();
        lowerEpgData.resetEPG();
        // Clears the request flag of every entry, not only leg status and daily log, so after a
        // reset no request is marked in progress.
        for (BleCharacteristic characteristic : uuidLegData.values()) {
            characteristic.uuidInProgress = false;
        }
        resetStimulationInProgress();
    }

    public void initFootSensorData() {
        fs_present = false;
        fs_plcaement = false;
        fs_placement_initialized = false;
        fs_faultID = 0;
        appVersion = "";
        softwareVersion = "";
    }

    /**
     * True if either EPG's request is in progress. setLegStatusPending always sets both together,
     * so the two flags can only differ when an entry's public flag is set directly.
     */
    public boolean isLegStatusRequestPending() {
        return isPending(NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
    }

    public void setLegStatusPending(boolean isPending) {
        setPending(NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID, isPending);
    }

    public boolean isDailyLogRequestPending() {
        return isPending(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID, NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID);
    }

    public void setDailyLogsPending(boolean isPending) {
        setPending(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID, NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID, isPending);
    }

    /**
     * Either flag is enough: with the upper request pending and the lower one done, the result is
     * still true.
     */
    private boolean isPending(String upperId, String lowerId) {
        return uuidLegData.get(upperId).uuidInProgress || uuidLegData.get(lowerId).uuidInProgress;
    }

    private void setPending(String upperId, String lowerId, boolean isPending) {
        uuidLegData.get(upperId).uuidInProgress = isPending;
        uuidLegData.get(lowerId).uuidInProgress = isPending;
    }

    /**
     * Clears the "EPG is stimulating" answer of both daily log channels.
     */
    public void resetStimulationInProgress() {
        ((BleEpgDailyLogData) uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID)).inStimulationMode = false;
        ((BleEpgDailyLogData) uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID)).inStimulationMode = false;
    }

    /**
     * Throws ClassCastException unless the characteristic is a BleFootSensorStatus.
     */
    public void handleFootSensorStatus(BleCharacteristic characteristic) {
        // Example: payload {3, 0, 0x02, 1, 2, 3, 4, 5, 6} gives fs_faultID 3, fs_present true (the
        // 0x02 bit), appVersion "1.2.3" and softwareVersion "4.5.6".
        BleFootSensorStatus footSensorStatus = (BleFootSensorStatus) characteristic;

        fs_present = footSensorStatus.present;
        fs_faultID = footSensorStatus.faultID;
        appVersion = footSensorStatus.appVerStr;
        softwareVersion = footSensorStatus.softwareVerStr;
    }

    /**
     * Marks the foot sensor placement as known once an EPG configuration arrives. Where the
     * configuration carries the placement is not known, so the sensor is taken to be on this leg
     * (fs_plcaement stays false).
     */
    public void handleEPGConfiguration(BleCharacteristic characteristic) {
        // The argument is never read, so any call, even with null, marks the placement as known.
        fs_placement_initialized = true;
    }

    /**
     * Returns the stored params of the upper or lower EPG with the vibration feedback taken from
     * that EPG's current state, or null before any were set.
     */
    public EPGParams getEPGParams(boolean isUpper) {
        // The stored object itself is changed and returned, so the caller shares it with this
        // class, and each call overwrites its two feedback fields with the EPG's current values.
        EPGParams params = isUpper ? upperEpgParams : lowerEpgParams;
        if (params != null) {
            BNSEpgData epgData = getEPGData(isUpper);
            params.gaitVibrationFeedback = epgData.gaitStimVibrationFeedback;
            params.trainingVibrationFeedback = epgData.trainingStimVibrationFeedback;
        }
        return params;
    }

    public void setEPGParams(EPGParams epgParams, boolean isUpper) {
        if (isUpper)
            upperEpgParams = epgParams;
        else
            lowerEpgParams = epgParams;
    }

    public void setDefaultEPGParams(boolean isUpper) {
        // The default record is chosen by the EPG's position ordinal, so each of the four
        // upper/lower, left/right positions can get its own defaults.
        setEPGParams(EPGParams.getDefaultRecord(getEPGData(isUpper).position.ordinal()), isUpper);
    }

    /**
     * A characteristic with no parsed content: it keeps the last bytes written and returns them on
     * a read.
     */
    private static class RawCharacteristic extends BleCharacteristic {

        /**
         * The label given to the constructor and returned by getName.
         */
        private final String name;

        RawCharacteristic(LegType legType, String name) {
            super(legType);
            this.name = name;
        }

        /**
         * Used for per-EPG entries; it adds the upper/lower position that the leg-wide constructor
         * leaves unset.
         */
        RawCharacteristic(LegType legType, boolean isUpperEpg, String name) {
            this(legType, name);
            setEPGPosition(isUpperEpg);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public synchronized byte[] getData() {
            // Returns the stored array itself, null before the first write, so a caller that edits
            // it changes what later reads return.
            return rawData;
        }

        @Override
        public synchronized int updateData(byte[] data) {
            // Copies the payload, so later changes to the caller's array leave the stored value
            // alone. A null payload throws NullPointerException at data.length.
            rawData = new byte[data.length];
            System.arraycopy(data, 0, rawData, 0, data.length);
            mValueChanged = true;
            // Returns 0 (GATT_SUCCESS) for any length, including an empty payload.
            return 0;
        }
    }

    /**
     * Starting log index of one EPG. A read returns the index stored when the EPG's last log
     * transfer ended (0 if none), as an unsigned 16-bit little-endian value.
     */
    private static class StartingLogIndex extends RawCharacteristic {

        StartingLogIndex(LegType legType, boolean isUpperEpg) {
            super(legType, isUpperEpg, "EPG Starting Log Index for");
        }

        /**
         * Writes still land in rawData through the inherited updateData, but reads ignore it.
         */
        @Override
        public synchronized byte[] getData() {
            // The index is read from the preferences under getEPGPositionStringIndex(), defaulting
            // to 0.
            int index = TelverioPreferences.getInstance().getIntegerFromPrefs(MyApplication.getInstance().getApplicationContext(), getEPGPositionStringIndex(), 0);
            // Low byte first. Example: 300 (0x012C) gives {0x2C, 0x01}. Bits above 16 are dropped,
            // so 70000 (0x11170) gives {0x70, 0x11}.
            return new byte[] { (byte) index, (byte) (index >> 8) };
        }
    }
}
