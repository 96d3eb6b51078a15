/*
 * Holds the state of one EPG at a fixed position, filled in by handlers that each cast a BLE
 * characteristic and copy its fields. Battery voltage is converted to a percentage that drives the
 * low and warning checks. resetEPG clears the live state when a leg disconnects.
 */
package telverio.com.telverio.model;

import telverio.com.telverio.model.Enums.EpgPositionType;
import telverio.com.telverio.model.Enums.MuscleSelection;

import java.util.Calendar;

public class BNSEpgData {	
	public EpgPositionType position;
	/**
	 * Both flags are derived once in the constructor from the position.
	 */
	public boolean isLeft;
	public boolean isCuffUpper;
    
	public boolean isEpgAvail = false;
	public boolean isCentral = false;
	public Enums.MuscleSelection muscleSelection = MuscleSelection.Hamstring;
	public int nodePosition = 0;
	public String applicationVerStr;
	public String connectivityVerStr;
	public String softDeviceVerStr;
	public int appVersion1 = 0;
	public int appVersion2 = 0;
	public int appVersion3 = 0;
	/**
	 * Set only by handleEpgLegStatus from a single status value, so at most one of these three is
	 * true.
	 */
	private boolean gaitOn = false;
	private boolean trainingOn = false;
    private boolean bikeOn = false;
	public boolean faulted = false;
	public boolean manualStimOn = false;
	public boolean audioOn = false;
	public boolean gaitStimVibrationFeedback = false;
	public boolean trainingStimVibrationFeedback = false;
	public int stimulationLevel = 0;
	public int batteryVoltage = 0;
	public float bikeStartAngle = 0;
	public float bikeEndAngle = 0;
	public boolean touchEnabled = false;
	public int epgStatus = 0;
	
	/**
	 * In this class it is only set to null, by resetEPG.
	 */
	public Calendar epgTime;
    
	public BNSEpgData(EpgPositionType positionType) {
		position=positionType;
		isLeft= positionType == EpgPositionType.LowerLeft || positionType == EpgPositionType.UpperLeft; 
		isCuffUpper=positionType == EpgPositionType.UpperLeft || positionType == EpgPositionType.UpperRight;
	}
	
	/**
	 * Leaves position, muscleSelection, nodePosition and the numeric app versions unchanged.
	 */
	public void resetEPG(){
		isEpgAvail = false;		
		gaitOn = false;
		trainingOn = false;
		bikeOn = false;
		faulted = false;
		manualStimOn = false;
		audioOn = false;
		gaitStimVibrationFeedback = false;
		trainingStimVibrationFeedback = false;
		stimulationLevel = 0;
		bikeStartAngle = 0;
		bikeEndAngle = 0;
		batteryVoltage = 0;
		touchEnabled = false;
		epgStatus = 0;

		applicationVerStr = "";
		connectivityVerStr = "";
		softDeviceVerStr = "";
		
		epgTime = null;
	}
	
	public boolean isVibrationOn(){
		return gaitStimVibrationFeedback || trainingStimVibrationFeedback;
	}
	
	public void handleConectionProcessingCompleted(){
		if(isEpgAvail){
			touchEnabled = true;					
		}		
	}
	
	/**
	 * The characteristic must be a BleLegStatus. The previous mode flags are captured first so
	 * that any change between gait, training, bike or none resets stimulationLevel to 5. The EPG
	 * counts as faulted for any faultID above zero.
	 */
	public void handleEpgLegStatus(EpgPositionType pos, BleCharacteristic characteristic) {		
		BleLegStatus legStatus=(BleLegStatus) characteristic;
		
		epgStatus = legStatus.epgStatus;
		boolean previousGaitOn = gaitOn;
		boolean previousTrainOn = trainingOn;
		boolean previousBikeOn = bikeOn;
				
		if(epgStatus == BleLegStatus.BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED)
			gaitOn = true;
		else
			gaitOn = false;
		
		if(epgStatus == BleLegStatus.BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_ENABLED)
			trainingOn = true;
		else
			trainingOn = false;
        
        if(epgStatus == BleLegStatus.BNS_BT_EPG_STATUS__BIKE_MODE_STIM_ENABLED)
            bikeOn = true;
        else
            bikeOn = false;
		
		if(previousGaitOn != gaitOn || previousTrainOn != trainingOn || previousBikeOn != bikeOn)
			stimulationLevel = 5; //default stim level.
		if(legStatus.faultID > 0)
			faulted = true;
		else
			faulted = false;
		if(epgStatus == BleLegStatus.BNS_BT_EPG_STATUS__MANUAL_STIM)
			manualStimOn = true;
		else
			manualStimOn = false;
		if(legStatus.audioOn > 0)
			audioOn = true;
		else
			audioOn = false;
		applicationVerStr = legStatus.applicationVerStr;
		connectivityVerStr = legStatus.connectivityVerStr;
		softDeviceVerStr = legStatus.softDeviceVerStr;
		appVersion1 = legStatus.appVersion1;
		appVersion2 = legStatus.appVersion2;
		appVersion3 = legStatus.appVersion3;
        // Availability, battery voltage and node position are taken from the status on every call.
        isEpgAvail = legStatus.epgAvail;
        batteryVoltage = legStatus.epgBatteryVoltage;
        nodePosition = legStatus.nodePosition;
	}
	
	/**
	 * Maps voltage linearly from 3400 to 4200 onto 0 to 100, truncating. For example, 3800 gives
	 * 400/800, which is 50; 4300 gives 100; 3401 gives 0. A voltage of 0, as after a reset, also
	 * gives 0.
	 */
	public int getBatteryChargePercentage(){
		int chargePercentage = 0;
		if (batteryVoltage > 0) {
			chargePercentage = batteryVoltage - 3400;
			if (chargePercentage >= 800) {
				chargePercentage = 100;
			}
			else if (chargePercentage <= 0) {
				chargePercentage = 0;
			}
			else {
				chargePercentage = (int)((chargePercentage / 800.0f) * 100);
			}
		}
		return chargePercentage;
	}
	
	/**
	 * Low means 0 percent: a voltage of 3400 or below, or an unreported voltage of 0.
	 */
	public boolean getBatteryLow(){
		boolean isLow=false;
		if(getBatteryChargePercentage() <= 0)
			isLow = true;
		return isLow;
	}
	
	/**
	 * Example: 3560 gives 160/800, which is 20, so the warning is on.
	 */
	public boolean getBatteryWarn(){
		boolean isLow=false;
		if(getBatteryChargePercentage() <= 20)
			isLow = true;
		return isLow;
	}
	
	public void handleVibrationFeedback(EpgPositionType pos, BleCharacteristic characteristic) {
		BleEpgStimulationFeedback bleEpgStimulationFeedback=(BleEpgStimulationFeedback) characteristic;
        
		gaitStimVibrationFeedback = bleEpgStimulationFeedback.gaitVibrationOn > 0;
        trainingStimVibrationFeedback = bleEpgStimulationFeedback.trainingVibrationOn > 0;
	}
	
	public void handleStimulationLevel(EpgPositionType pos, BleCharacteristic characteristic) {
		BleEpgStimulationLevel bleEpgStimulationLevel=(BleEpgStimulationLevel) characteristic;        
        stimulationLevel = bleEpgStimulationLevel.stimulationLevel;
	}
	
	/**
	 * data must have at least 18 bytes. Byte 14 selects the muscle (0 Hamstring, 1 Quad, else NA).
	 * Bytes 16 and 17 are signed Java bytes times 5, so 18 gives 90.0 and the range is -640 to
	 * 635.
	 */
	public void handleStimulationTiming(EpgPositionType pos, BleEpgStimulationTiming characteristic) {
		byte [] data = characteristic.getData();
		
		switch (data[14]) {
		case 0:
			muscleSelection = MuscleSelection.Hamstring;
			break;
		case 1:
			muscleSelection = MuscleSelection.Quad;
			break;
		default:
			muscleSelection = MuscleSelection.NA;
			break;
		}
	
		bikeStartAngle = data[16] * 5.0f;
		bikeEndAngle = data[17] * 5.0f;
	}
	
	
	/**
	 * True only for a central EPG in an upper cuff with Hamstring selected.
	 */
	public boolean isOppositeLeg() {
		return isCentral && isCuffUpper && muscleSelection == MuscleSelection.Hamstring;
	}
	
	public boolean isL100(){
		return nodePosition == CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__L100_LOWER_LEFT_LEG || nodePosition == CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__L100_LOWER_RIGHT_LEG;
	}

	public boolean isGaitOn(){
        return gaitOn;
	}
    
	public boolean isTrainingOn(){
        return  trainingOn;
	}

    public boolean isBikeOn(){
        return  bikeOn;
    }
}
