/*
 * Constants only: each of the eight gait and training commands, on or off for the upper or lower
 * EPG, is defined here as a pair of bytes.
 */
package telverio.com.telverio.constants.uuiddata;

/**
 * Gait and training mode commands split into their two bytes: MODE1 is byte 0 and MODE2 is byte 1
 * of the matching NovusDataServiceUUID command.
 */
public class ControlDeviceCommands {

    /**
     * Every second byte is 0x30, so only the first byte tells the commands apart. For each gait
     * pair the lower EPG's first byte is one above the upper's, e.g. 0x08 and 0x09 for gait on.
     */
    public static final byte BNS_BT_UPPER_GAIT_MODE1_ON = 0x08;
    public static final byte BNS_BT_UPPER_GAIT_MODE2_ON = 0x30;
    public static final byte BNS_BT_LOWER_GAIT_MODE1_ON = 0x09;
    public static final byte BNS_BT_LOWER_GAIT_MODE2_ON = 0x30;
    public static final byte BNS_BT_UPPER_GAIT_MODE1_OFF = 0x10;
    public static final byte BNS_BT_UPPER_GAIT_MODE2_OFF = 0x30;
    public static final byte BNS_BT_LOWER_GAIT_MODE1_OFF = 0x11;
    public static final byte BNS_BT_LOWER_GAIT_MODE2_OFF = 0x30;

    /**
     * The training first bytes follow the same upper-plus-one pairing: 0x0E/0x0F for on, 0x13/0x14
     * for off.
     */
    public static final byte BNS_BT_UPPER_TRAINING_MODE1_ON = 0x0E;
    public static final byte BNS_BT_UPPER_TRAINING_MODE2_ON = 0x30;
    public static final byte BNS_BT_LOWER_TRAINING_MODE1_ON = 0x0F;
    public static final byte BNS_BT_LOWER_TRAINING_MODE2_ON = 0x30;
    public static final byte BNS_BT_UPPER_TRAINING_MODE1_OFF = 0x13;
    public static final byte BNS_BT_UPPER_TRAINING_MODE2_OFF = 0x30;
    public static final byte BNS_BT_LOWER_TRAINING_MODE1_OFF = 0x14;
    public static final byte BNS_BT_LOWER_TRAINING_MODE2_OFF = 0x30;
}
