package telverio.com.telverio.constants;

/**
 * Flags of the foot sensor status byte (byte 2 of the foot sensor status payload).
 */
public class FootSensor {

    public static final int BNSFootSensorStatusPaired = 0x01;
    public static final int BNSFootSensorStatusPresent = 0x02;
    public static final int BNSFootSensorStatusFaulted = 0x04;
    public static final int BNSFootSensorStatusDisabled = 0x08;
}
