/*
 * Lists the identifiers used to address the leg devices' data service: four-hex-digit strings for
 * characteristics and services, and two-byte arrays used as notification and command packets.
 * Characteristic IDs come in upper and lower pairs where the lower ID is one more than the upper,
 * such as 0003 and 0004 for stimulation level. Packets ending in 0x00 carry a characteristic ID
 * with its low byte first. Packets ending in 0x30 are command codes whose first bytes reuse the
 * same range, so both bytes must be matched to tell them apart.
 */
package telverio.com.telverio.constants.uuiddata;

public class NovusDataServiceUUID {

    /**
     * UUID's for Novus PED Data Service .
     */
    /**
     * For Upper Leg.
     */
    public static String BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID = "0000";
    public static String BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID = "0003";
    public static String BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID = "0005";
    public static String BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID = "0007";
    public static String BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID = "0009"; //Gait Settings
    public static String BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID = "000B";
    public static String BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID = "000D";
    /**
     * Patient info fields 1 to 4 and the remote transfer ID have no lower counterpart; they fill
     * the gaps 000F, 0010, 0013, 0014 and 0015 between the paired IDs.
     */
    public static String BNS_BT_PATIENT_INFO_FIELD_1_CHRACTERISTICS_ID = "000F";
    public static String BNS_BT_PATIENT_INFO_FIELD_2_CHRACTERISTICS_ID = "0010";
    public static String BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID = "0011";
    public static String BNS_BT_PATIENT_INFO_FIELD_3_CHRACTERISTICS_ID = "0013";
    public static String BNS_BT_PATIENT_INFO_FIELD_4_CHRACTERISTICS_ID = "0014";
    public static String BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID = "0016";
    public static String BNS_BT_REMOTE_PATIENT_INFO_TRANFER_CHARACTERISTICS_ID = "0015";
    public static String BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID = "0018";
    public static String BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID = "001A";
    /**
     * The time pair jumps to 0020 and 0021, past the 001A/001B log index pair; the time
     * notification packets below carry these same two values.
     */
    public static String BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID = "0020";


    /**
     * For Lower Leg.
     */
    public static String BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID = "0001";
    public static String BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID = "0004";
    public static String BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID = "0006";
    public static String BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID = "0008";
    public static String BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID = "000A"; //GAIT SETTINGS
    public static String BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID = "000C";
    public static String BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID = "000E";
    public static String BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID = "0012";

    public static String BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID = "0017";
    public static String BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID = "0019";
    public static String BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID = "001B";
    public static String BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID = "0021";

    /**
     * Common for both
     */
    public static String BNS_BT_FOOT_SENSOR_STATUS__CHARACTERISTIC_ID = "0002";
    public static String BNS_BT_NOTIFICATION_OR_COMMAND__CHARACTERISTIC_ID = "2000";
    public static String BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID = "2001";
    public static String BNS_BT_CENTRAL_DONE_WITH_CONNECTION_PROCESSING__CHARACTERISTIC_ID = "2002";

    /**
     * Service ID's.
     */

    public static String BNS_BT_NOVUS_DATA__SERVICE_ID_LEFT = "F002";
    public static String BNS_BT_NOVUS_DATA__SERVICE_ID_RIGHT = "F004";

    /**
     * Notification  Packet.
     */

    public static byte[] BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID = {0x20, 0x00};
    public static byte[] BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID = {0x21, 0x00};
    /*
      Command Packets
     */

    public static byte[] BNS_BT_REQUEST_FOR_UPPER_EPG_TIME__COMMAND_ID = {0x1E, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_LOWER_EPG_TIME__COMMAND_ID = {0x1F, 0x30};

    /**
     * These four pairs end in 0x00 and carry the low byte of the characteristic they target:
     * 0x03/0x04 for stimulation level, 0x09/0x0A for timing, 0x16/0x17 for feedback.
     */
    public static byte[] BNS_BT_UPPER_EPG_STIMULATION_LEVEL_COMMAND_ID = {0x03, 0x00};
    public static byte[] BNS_BT_LOWER_EPG_STIMULATION_LEVEL_COMMAND_ID = {0x04, 0x00};
    public static byte[] BNS_BT_UPPER_EPG_STIMULATION_TIMING_COMMAND_ID = {0x09, 0x00};
    public static byte[] BNS_BT_LOWER_EPG_STIMULATION_TIMING_COMMAND_ID = {0x0A, 0x00};
    public static byte[] BNS_BT_UPPER_STIMULATION_FEEDBACK_COMMAND_ID = {0x16, 0x00};
    public static byte[] BNS_BT_LOWER_STIMULATION_FEEDBACK_COMAMND_ID = {0x17, 0x00};
    /**
     * Upper and lower codes are not always one apart: stimulation on is 0x00 and 0x02, and daily
     * step count further down is 0x07 and 0x15, so each must be read from its own constant.
     */
    public static byte[] BNS_BT_UPPER_EPG_STIMULATION_ON_COMMAND_ID = {0x00, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_STIMULATION_ON_COMMAND_ID = {0x02, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_STIMULATION_OFF_COMMAND_ID = {0x01, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_STIMULATION_OFF_COMMAND_ID = {0x03, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_GAIT_MODE_ON_COMMAND_ID = {0x08, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_GAIT_MODE_ON_COMMAND_ID = {0x09, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_GAIT_MODE_OFF_COMMAND_ID = {0x10, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_GAIT_MODE_OFF_COMMAND_ID = {0x11, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_TRAINING_MODE_ON_COMMAND_ID = {0x0E, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_TRAINING_MODE_ON_COMMAND_ID = {0x0F, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_TRAINING_MODE_OFF_COMMAND_ID = {0x13, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_TRAINING_MODE_OFF_COMMAND_ID = {0x14, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_BIKE_MODE_ON_COMMAND_ID = {0x3A, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_BIKE_MODE_ON_COMMAND_ID = {0x3B, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_BIKE_MODE_OFF_COMMAND_ID = {0x3C, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_BIKE_MODE_OFF_COMMAND_ID = {0x3D, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_AUDIO_ON_COMMAND_ID = {0x0A, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_AUDIO_ON_COMMAND_ID = {0x0B, 0x30};
    public static byte[] BNS_BT_UPPER_EPG_AUDIO_OFF_COMMAND_ID = {0x0C, 0x30};
    public static byte[] BNS_BT_LOWER_EPG_AUDIO_OFF_COMMAND_ID = {0x0D, 0x30};
    /**
     * Data refresh, disconnect and status refresh each have a single code with no upper or lower
     * variant.
     */
    public static byte[] BNS_BT_REQUEST_DATA_REFRESH_COMMAND_ID = {0x12, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_UPPER_EPG_DAILY_STEP_COUNT__COMMAND_ID = {0x07, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_LOWER_EPG_DAILY_STEP_COUNT__COMMAND_ID = {0x15, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_UPPER_EPG_LOGS__COMMAND_ID = {0x16, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_LOWER_EPG_LOGS__COMMAND_ID = {0x17, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_UPPER_EPG_LOG_NEXT_COMMAND_ID = {0x30, 0x30};
    public static byte[] BNS_BT_REQUEST_FOR_LOWER_EPG_LOG_NEXT_COMMAND_ID = {0x31, 0x30};
    public static byte[] BNS_BT_REQUEST_DISCONNECT_COMMAND_ID = {0x38, 0x30};
    public static byte[] BNS_BT_REQUEST_REFRESH_STATUS_COMMAND_ID = {0x39, 0x30};
    /**
     * Starting log index notifications follow the same low-byte-first rule as the time ones,
     * matching characteristics 001A and 001B.
     */
    public static byte[] BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID = {0x1A, 0x00};
    public static byte[] BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID = {0x1B, 0x00};
}
