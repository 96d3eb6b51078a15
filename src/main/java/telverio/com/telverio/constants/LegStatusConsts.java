/*
 * Gives names to the integer codes the app compares against values from the leg devices: one set
 * of device status values, and a separate set of error, event, message, foot-sensor and remote
 * codes. The status set overlaps the others numerically: 0x01 is both GAIT_MODE_STIM_ENABLED and
 * EPGOverstimulationFault1, and 0x10 is both BONDING and EPGNewPatientProfileLoaded. A value only
 * has a meaning once it is known which set it came from.
 */
package telverio.com.telverio.constants;

public class LegStatusConsts {
    // Constants for EPG status
    public static final int BNS_BT_EPG_STATUS__INVALID_RESERVED                     = 0x00;
    public static final int BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED               = 0x01;
    public static final int BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_ENABLED           = 0x02;
    public static final int BNS_BT_EPG_STATUS__BIKE_MODE_STIM_ENABLED               = 0x03;
    public static final int BNS_BT_EPG_STATUS__NOT_PRESENT                          = 0x04;
    public static final int BNS_BT_EPG_STATUS__PRESENT_BUT_NOT_CONNECTED            = 0x05;
    public static final int BNS_BT_EPG_STATUS__GAIT_MODE_STIM_DISABLED              = 0x06;
    public static final int BNS_BT_EPG_STATUS__MANUAL_STIM                          = 0x07;
    public static final int BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_DISABLED          = 0x08;
    public static final int BNS_BT_EPG_STATUS__BIKE_MODE_STIM_DISABLED              = 0x09;

    /**
     * Status values jump from 0x09 to 0x10, so 0x0A to 0x0F have no status name.
     */
    public static final int BNS_BT_EPG_STATUS__BONDING                             = 0x10;
    public static final int BNS_BT_EPG_STATUS__IDLE                                = 0x11;

    /**
     * Error Codes.
     */

    public static final int EPGOverstimulationFault1        = 0x01;
    public static final int EPGOverstimulationFault2        = 0x02;
    public static final int EPGUnderstimulationFault1       = 0x03;
    public static final int EPGUnderstimulationFault2       = 0x04;
    public static final int EPGStimulationBalancingFault    = 0x05;
    public static final int EPGCommunicationFault           = 0x06;
    public static final int EPGSoftwareFault1               = 0x07;
    public static final int EPGSoftwareFault2               = 0x08;
    public static final int EPGSoftwareFault3               = 0x09;
    public static final int ParameterCorruptedorOutofRange  = 0x0A;
    public static final int EPGIncorrectCuffFault           = 0x0B;
    public static final int EPGShortedElectrodeFault        = 0x0C;
    public static final int EPGBadElectrodeFault            = 0x0D;
    public static final int EPGOpenElectrodeFault           = 0x0E;
    public static final int EPGBatteryEmpty                 = 0x0F;
    /**
     * Error codes skip 0x10, which the event list below uses for EPGNewPatientProfileLoaded, so no
     * error and event code share a value and both can be tested in one switch.
     */
    public static final int EPGBatteryTemperatureFault      = 0x11;
    public static final int EPGBatteryChargingFault         = 0x12;
    public static final int EPGBatteryLow                   = 0x13;

    //Event Codes
    public static final int EPGNewPatientProfileLoaded     = 0x10;
    public static final int EPGCharging                    = 0x14;
    public static final int EPGGaitDetectionSourceChange   = 0x15;
    public static final int EPGIncorrectCuff               = 0x16;
    public static final int EPGGeneralPairingFault1        = 0x17;

    //Msg Codes
    public static final int EPGStimEnabledNoDailyLogData    = 1001;
    public static final int EPGFirmwareNotCompatible = 1002;


    // Foot sensor codes
    public static final int EPGFootSensorBatteryLow         = 101;
    public static final int EPGFootGeneralPairingFault      = 102;

    // Remote Codes
    public static final int EPGRemoteBatteryLow             = 120;
    public static final int EPGRemoteCommunicationFault     = 121;
    public static final int EPGRemoteGeneralPairingFault    = 122;
}
