/*
 * Holds the app-wide state for two legs, each with an upper and a lower EPG, behind one instance
 * that is created on first use. Connection events update a leg's flags and then call
 * UpdateUniversalData, so the aggregate flags reflect the most recent event. Queries by position
 * or selected device are routed to the matching leg and its upper or lower EPG. Battery and mode
 * queries scan the available EPGs returned by getAllEpgData. Firmware checks compare each EPG's
 * app version against the central and peripheral minimums.
 */
package telverio.com.telverio.model;

import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.model.Database.BNSDatabaseController;
import telverio.com.telverio.model.Database.EPGParams;
import telverio.com.telverio.model.Enums.EpgPositionType;
import telverio.com.telverio.model.Enums.LegType;
import telverio.com.telverio.model.Enums.SelectedDeviceType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

public class BNSBodyData {
	/**
	 * Created by the first getSingleton call and returned by every later call.
	 */
	private static BNSBodyData mBodyData; 

    /**
     * A static map shared by all callers, kept in ascending key order; the comparator gives the
     * same order as Integer's natural ordering. No method in this class reads or writes it.
     */
    public static TreeMap<Integer, HashMap> uuidEpgDailyLogData = new TreeMap<Integer, HashMap>(new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs)
        {
            return lhs.compareTo(rhs);
        }
    });
    
	/**
	 * These aggregate flags are recomputed by UpdateUniversalData from the available EPGs of
	 * connected legs, and resetData clears them.
	 */
	public boolean audioOn = false;
	public boolean vibrationFeedbackGaitOn = false;
	public boolean vibrationFeedbackTrainOn = false;
	public boolean manualStimOn = false;
	public boolean canBeInUniversalMode = false;
	public boolean managedScreenActive = false;
	/**
	 * Set by calculateTodayStepCount and zeroed when either leg disconnects.
	 */
	public int todayStepCount = 0;
	public BNSLegData leftLegData= new BNSLegData(LegType.LEFT_LEG);
	public BNSLegData rightLegData = new BNSLegData(LegType.RIGHT_LEG);

    /**
     * Minimum EPG app firmware, as major.minor, accepted by isCentralFirmwareValid.
     */
    public static final int ANDROID_CENTRAL_MAJOR_VERSION = 1;
    public static final int ANDROID_CENTRAL_MINOR_VERSION = 53;

    /**
     * Minimum EPG app firmware accepted by isPeripheralFirmwareValid.
     */
    public static final int ANDROID_PERIPHERAL_MAJOR_VERSION = 1;
    public static final int ANDROID_PERIPHERAL_MINOR_VERSION = 44;

	private BNSBodyData() {
		
	}
	
	public static BNSBodyData getSingleton() {
		if(mBodyData==null){
			mBodyData=new BNSBodyData();
		}
		return mBodyData;
	}
	
	/**
	 * Clears the aggregate flags and both legs but leaves the static daily log map untouched.
	 */
	public void resetData(){
		audioOn = false;
		vibrationFeedbackGaitOn = false;
		vibrationFeedbackTrainOn = false;
		manualStimOn = false;
		canBeInUniversalMode = false;
		managedScreenActive = false;
		todayStepCount = 0;
		leftLegData.resetData();
		rightLegData.resetData();
	}
	
	/**
	 * Upper positions pass true to getEPGData and lower ones pass false. Any value not matched by
	 * the first three tests, null included, falls through to the upper right EPG.
	 */
	public BNSEpgData getEpgData(EpgPositionType position){
		if(position == EpgPositionType.LowerLeft)
			return leftLegData.getEPGData(false);
		if(position == EpgPositionType.LowerRight)
			return rightLegData.getEPGData(false);
		if(position == EpgPositionType.UpperLeft)
			return leftLegData.getEPGData(true);
		return rightLegData.getEPGData(true);
	}

	/**
	 * Unlike the EpgPositionType overload, any unmatched value here (such as Universal or null)
	 * falls through to the lower left EPG.
	 */
	public BNSEpgData getEpgData(SelectedDeviceType type){
		if(type == SelectedDeviceType.UpperRight)
			return rightLegData.getEPGData(true);
		if(type == SelectedDeviceType.LowerRight)
			return rightLegData.getEPGData(false);
		if(type == SelectedDeviceType.UpperLeft)
			return leftLegData.getEPGData(true);
		return leftLegData.getEPGData(false);
	}
	
	/**
	 * Both branches use the same order: lower left, lower right, upper left, upper right. With
	 * availOnly set, the list can be empty.
	 */
	public ArrayList<BNSEpgData> getAllEpgData(boolean availOnly){
        ArrayList<BNSEpgData> dataList=new ArrayList<BNSEpgData>();
        BNSEpgData leftUpper=leftLegData.getEPGData(true);
        BNSEpgData leftLower=leftLegData.getEPGData(false);
        BNSEpgData rightUpper=rightLegData.getEPGData(true);
        BNSEpgData rightLower=rightLegData.getEPGData(false);
        if(availOnly) {
            if(leftLower.isEpgAvail) dataList.add(leftLower);
            if(rightLower.isEpgAvail) dataList.add(rightLower);
            if(leftUpper.isEpgAvail) dataList.add(leftUpper);
            if(rightUpper.isEpgAvail) dataList.add(rightUpper);
        }
        //add all
        else{
            dataList.add(leftLower);
            dataList.add(rightLower);
            dataList.add(leftUpper);
            dataList.add(rightUpper);
        }
        return dataList;
	}
	
	/**
	 * Universal and any other unmatched value map to LowerLeft.
	 */
	public EpgPositionType getEpgPosition(SelectedDeviceType type){
        if(type == SelectedDeviceType.UpperRight)
            return EpgPositionType.UpperRight;
        if(type == SelectedDeviceType.LowerRight)
            return EpgPositionType.LowerRight;
        if(type == SelectedDeviceType.UpperLeft)
            return EpgPositionType.UpperLeft;
        return EpgPositionType.LowerLeft;
	}
	
	/**
	 * Null and any position other than the four listed give NA.
	 */
	public LegType getLegPosition(EpgPositionType position){
		LegType legType=LegType.NA;
		if(position == EpgPositionType.LowerLeft || position == EpgPositionType.UpperLeft)
			legType = LegType.LEFT_LEG;
		else if(position == EpgPositionType.LowerRight || position == EpgPositionType.UpperRight)
			legType = LegType.RIGHT_LEG;
		return legType;
	}
	
	/**
	 * NA and null fall back to the left leg because of the initial value.
	 */
	public BNSLegData getLegData(LegType type){
        BNSLegData legData=leftLegData;
        if(type == LegType.LEFT_LEG)
			legData=leftLegData;
		else if(type == LegType.RIGHT_LEG)
			legData=rightLegData;
		return legData;
	}
	
	public boolean isVibrationOn(){
		return vibrationFeedbackGaitOn || vibrationFeedbackTrainOn;
	}
	
	public boolean isConnected(){
		return leftLegData.isConnected || rightLegData.isConnected; 		
	}
	
	/**
	 * The left leg is checked first, so if both legs report the placement, LEFT_LEG is returned.
	 */
	public LegType isFootSensorInContralateral(){
		if(leftLegData.fs_placement_initialized && leftLegData.fs_plcaement){			
			return LegType.LEFT_LEG;
		}
		else if(rightLegData.fs_placement_initialized && rightLegData.fs_plcaement){			
			return LegType.RIGHT_LEG;
		}
		return LegType.NA;
	}
	
	/**
	 * A null argument throws NullPointerException at the switch. Universal returns the lowest
	 * percentage among available EPGs, starting from 100: EPGs at 62 and 40 give 40, and no
	 * available EPG gives 100. Enum values without a case leave the result at 0.
	 */
	public int getBatteryVoltagePercentage(SelectedDeviceType selectedDevice){
		int batteryPercent=0;
		switch (selectedDevice) {
		case UpperLeft:
			batteryPercent=leftLegData.upperEpgData.getBatteryChargePercentage();
			break;
		case LowerLeft:
			batteryPercent=leftLegData.lowerEpgData.getBatteryChargePercentage();
			break;
		case UpperRight:
			batteryPercent=rightLegData.upperEpgData.getBatteryChargePercentage();
			break;
		case LowerRight:
			batteryPercent=rightLegData.lowerEpgData.getBatteryChargePercentage();
			break;
		case Universal:
			batteryPercent=100;
            ArrayList<BNSEpgData> dataList=getAllEpgData(true);
			for(BNSEpgData data:dataList){
				if(batteryPercent>data.getBatteryChargePercentage()){
					batteryPercent=data.getBatteryChargePercentage();
				}
			}
			break;
		}
		return batteryPercent;
	}
	
	/**
	 * True if any available EPG reads 0 percent; false when no EPG is available.
	 */
	public boolean getBatteryLow(){
		ArrayList<BNSEpgData> dataList=getAllEpgData(true);
		for(BNSEpgData data:dataList){
			if(data.getBatteryLow()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as getBatteryLow, with a threshold of 20 percent or lower.
	 */
	public boolean getBatteryWarn(){
		ArrayList<BNSEpgData> dataList=getAllEpgData(true);
		for(BNSEpgData data:dataList){
			if(data.getBatteryWarn()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * connectionProcessingCompleted is not set here. After a disconnect it is false, so
	 * managedScreenActive stays false until handleConnectionProcessingCompletedEvent runs for this
	 * leg.
	 */
	public void handleConnectedEvent(LegType legType){
		BNSLegData legData=getLegData(legType);
		legData.isConnected = true;
		legData.initFootSensorData();
		UpdateUniversalData();
	}
	
	/**
	 * Clears both EPGs and the leg, and zeroes todayStepCount even if the other leg is still
	 * connected. The recompute then counts only the remaining leg.
	 */
	public void handleDisconnectedEvent(LegType legType){
		BNSLegData legData=getLegData(legType);
		legData.isConnected = false;
		legData.connectionProcessingCompleted = false;
		legData.lowerEpgData.resetEPG();
		legData.upperEpgData.resetEPG();
		legData.resetData();			
		todayStepCount = 0;
		UpdateUniversalData();		
	}

    /**
     * The completed flag must be set before UpdateUniversalData so that managedScreenActive can
     * turn true. Each EPG enables touch only if it is available. The component replacement is then
     * recorded in the database for this leg.
     */
    public void handleConnectionProcessingCompletedEvent(LegType legType){
		BNSLegData legData=getLegData(legType);
		legData.connectionProcessingCompleted = true;
		legData.lowerEpgData.handleConectionProcessingCompleted();
		legData.upperEpgData.handleConectionProcessingCompleted();
		UpdateUniversalData();
        BNSDatabaseController.updateComponentReplacement(legData, legType);
	}
	
	/**
	 * Reads the daily step characteristic only for EPGs marked available. The leg's uuidLegData
	 * map must hold a BleDailyStepCount under each key that is read.
	 */
	public void calculateTodayStepCount(){
		int upperLeftStepCount = 0;		
		int lowerLeftStepCount = 0;
		int upperRightStepCount = 0;
		int lowerRightStepCount = 0;
		if(leftLegData.upperEpgData.isEpgAvail){
			BleDailyStepCount ch = (BleDailyStepCount)leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID); 
			upperLeftStepCount = ch.stepCount;
	    }
		if(leftLegData.lowerEpgData.isEpgAvail){
			BleDailyStepCount ch = (BleDailyStepCount)leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID); 
			lowerLeftStepCount = ch.stepCount;
	    }

		if(rightLegData.upperEpgData.isEpgAvail){
			BleDailyStepCount ch = (BleDailyStepCount)rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID); 
			upperRightStepCount = ch.stepCount;
	    }
		if(rightLegData.lowerEpgData.isEpgAvail){
			BleDailyStepCount ch = (BleDailyStepCount)rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID); 
			lowerRightStepCount = ch.stepCount;
	    }
		
		// highest count reported by any available EPG, never below zero
		int stepCount = 0;
		// Example: upper left 120, lower left 118, right leg unavailable gives 120.
		stepCount = Math.max(stepCount, upperLeftStepCount);
		stepCount = Math.max(stepCount, lowerLeftStepCount);
		stepCount = Math.max(stepCount, upperRightStepCount);
		stepCount = Math.max(stepCount, lowerRightStepCount);
		todayStepCount = stepCount;
	}
	
	/**
	 * Pending if either leg is pending.
	 */
	public boolean isDailyLogRequestPending(){		
		return leftLegData.isDailyLogRequestPending() || rightLegData.isDailyLogRequestPending();
	}
	
	public boolean isLegStatusRequestPending(){		
		return leftLegData.isLegStatusRequestPending() || rightLegData.isLegStatusRequestPending();		
	}
	
	/**
	 * Applies the same flag to both legs.
	 */
	public void setDailyLogsPending(boolean isPending){
		leftLegData.setDailyLogsPending(isPending);
		rightLegData.setDailyLogsPending(isPending);
	}
	
	public void setLegStatusPending(boolean isPending){
		leftLegData.setLegStatusPending(isPending);
		rightLegData.setLegStatusPending(isPending);
	}
	
	/**
	 * Touch follows connectionProcessingCompleted for both EPGs regardless of isEpgAvail.
	 * handleConectionProcessingCompleted differs: it enables touch only on available EPGs.
	 */
	public void updateTouchEnabled(LegType legType){
		BNSLegData leg= getLegData(legType);		
		if(leg.connectionProcessingCompleted){
			leg.lowerEpgData.touchEnabled = true;
			leg.upperEpgData.touchEnabled = true;
		}
		else{
			leg.lowerEpgData.touchEnabled = false;
			leg.upperEpgData.touchEnabled = false;
		}		
	}
	
	/**
	 * Returns null for a null or unmatched position.
	 */
	public EPGParams getEPGParams(EpgPositionType position) {
        EPGParams epgParams=null;
		if(position == EpgPositionType.UpperLeft)
			epgParams=leftLegData.getEPGParams(true);
		else if(position == EpgPositionType.UpperRight)
			epgParams= rightLegData.getEPGParams(true);
		else if(position == EpgPositionType.LowerLeft)
			epgParams= leftLegData.getEPGParams(false);
		else if(position == EpgPositionType.LowerRight)
			epgParams=rightLegData.getEPGParams(false);
		return epgParams;
	}
	
	/**
	 * Does nothing for a null or unmatched position.
	 */
	public void setEPGParams(EPGParams epgParams, EpgPositionType position){
		if(position == EpgPositionType.UpperLeft)
			leftLegData.setEPGParams(epgParams, true);
		else if(position == EpgPositionType.UpperRight)
			rightLegData.setEPGParams(epgParams, true);
		else if(position == EpgPositionType.LowerLeft)
			leftLegData.setEPGParams(epgParams, false);
		else if(position == EpgPositionType.LowerRight)
			rightLegData.setEPGParams(epgParams, false);
	}
	
	public void setDefaultEPGParams(EpgPositionType position){
		if(position == EpgPositionType.UpperLeft)
			leftLegData.setDefaultEPGParams(true);
		else if(position == EpgPositionType.UpperRight)
			rightLegData.setDefaultEPGParams(true);
		else if(position == EpgPositionType.LowerLeft)
			leftLegData.setDefaultEPGParams(false);
		else if(position == EpgPositionType.LowerRight)
			rightLegData.setDefaultEPGParams(false);		
	}
	
	/**
	 * The lower EPG, if available, is checked against the central minimum. The upper EPG is
	 * checked as central when the lower one is absent, and as peripheral otherwise. Example: lower
	 * 1.53 passes, upper 1.43 fails the peripheral check, so the result is false. With neither EPG
	 * available, the result is true.
	 */
	public boolean checkCompatibleFirmware(LegType legType) {
		boolean isCompatible = true;
		
		BNSLegData leg= getLegData(legType);
		
		if(leg.lowerEpgData.isEpgAvail){
			isCompatible = isCentralFirmwareValid(leg.lowerEpgData);
			if(!isCompatible)
				return isCompatible;
		}
		
		if(leg.lowerEpgData.isEpgAvail || leg.upperEpgData.isEpgAvail){
			if(!leg.lowerEpgData.isEpgAvail && leg.upperEpgData.isEpgAvail){
				isCompatible = isCentralFirmwareValid(leg.upperEpgData);
				if(!isCompatible)
					return isCompatible;
			}
			else if(leg.upperEpgData.isEpgAvail){
				isCompatible = isPeripheralFirmwareValid(leg.upperEpgData);
				if(!isCompatible)
					return isCompatible;				
			}
		}
		
		
		return isCompatible;
	}

	/**
	 * Requires version 1.53 or later: 1.52 fails, 1.53 and 2.0 pass.
	 */
	public boolean isCentralFirmwareValid(BNSEpgData epg) {
		// appVersion3 is not compared.
		if(epg.appVersion1 >ANDROID_CENTRAL_MAJOR_VERSION)
			return true;
		else if(epg.appVersion1 == ANDROID_CENTRAL_MAJOR_VERSION && epg.appVersion2 >= ANDROID_CENTRAL_MINOR_VERSION)
			return true;
		return false;
	}

	/**
	 * Requires version 1.44 or later.
	 */
	public boolean isPeripheralFirmwareValid(BNSEpgData epg) {
		if(epg.appVersion1 >ANDROID_PERIPHERAL_MAJOR_VERSION)
			return true;
		else if(epg.appVersion1 == ANDROID_PERIPHERAL_MAJOR_VERSION && epg.appVersion2 >= ANDROID_PERIPHERAL_MINOR_VERSION)
			return true;
		return false;
	}	
	
	/**
	 * All flags start false and are then ORed over available EPGs on connected legs only, so an
	 * EPG still marked available on a disconnected leg does not count. Universal mode needs at
	 * least two counted EPGs: left lower plus right lower gives 2, which is true.
	 */
	public void UpdateUniversalData() {
		int availEpgCount = 0;
		audioOn = false;
		vibrationFeedbackGaitOn = false;
		vibrationFeedbackTrainOn = false;
		manualStimOn = false;
		canBeInUniversalMode = false;
		managedScreenActive = false;
	
		
		if(leftLegData.isConnected)
		{
			if(leftLegData.lowerEpgData.isEpgAvail){
				++availEpgCount;				
				audioOn = leftLegData.lowerEpgData.audioOn || audioOn;
				vibrationFeedbackGaitOn = leftLegData.lowerEpgData.gaitStimVibrationFeedback || vibrationFeedbackGaitOn;
				vibrationFeedbackTrainOn = leftLegData.lowerEpgData.trainingStimVibrationFeedback || vibrationFeedbackTrainOn; 
				manualStimOn = leftLegData.lowerEpgData.manualStimOn || manualStimOn;				
			}
			if(leftLegData.upperEpgData.isEpgAvail){
				++availEpgCount;
				audioOn = leftLegData.upperEpgData.audioOn || audioOn;
				vibrationFeedbackGaitOn = leftLegData.upperEpgData.gaitStimVibrationFeedback || vibrationFeedbackGaitOn;
				vibrationFeedbackTrainOn = leftLegData.upperEpgData.trainingStimVibrationFeedback || vibrationFeedbackTrainOn;
				manualStimOn = leftLegData.upperEpgData.manualStimOn || manualStimOn;
			}			
		}		
		if(rightLegData.isConnected)
		{
			if(rightLegData.lowerEpgData.isEpgAvail){
				++availEpgCount;				
				audioOn = rightLegData.lowerEpgData.audioOn || audioOn;
				vibrationFeedbackGaitOn = rightLegData.lowerEpgData.gaitStimVibrationFeedback || vibrationFeedbackGaitOn;
				vibrationFeedbackTrainOn = rightLegData.lowerEpgData.trainingStimVibrationFeedback || vibrationFeedbackTrainOn;
				manualStimOn = rightLegData.lowerEpgData.manualStimOn || manualStimOn;
			}
			
			if(rightLegData.upperEpgData.isEpgAvail){
				++availEpgCount;				
				audioOn = rightLegData.upperEpgData.audioOn || audioOn;
				vibrationFeedbackGaitOn = rightLegData.upperEpgData.gaitStimVibrationFeedback || vibrationFeedbackGaitOn;
				vibrationFeedbackTrainOn = rightLegData.upperEpgData.trainingStimVibrationFeedback || vibrationFeedbackTrainOn;
				manualStimOn = rightLegData.upperEpgData.manualStimOn || manualStimOn;
			}
		}		
		canBeInUniversalMode = availEpgCount >= 2;
		
		// managedScreenActive turns true if any connected leg has completed processing.
		if(rightLegData.connectionProcessingCompleted)
    	{
			if(rightLegData.isConnected)
				managedScreenActive = true;
    	}
    	
    	if(leftLegData.connectionProcessingCompleted)
    	{
    		if(leftLegData.isConnected)
				managedScreenActive = true;
    	}
    	
    	// These later checks override the earlier ones: any connected leg that has not completed
    	// processing forces false. Example: left connected and completed, right connected but not
    	// completed, gives false.
    	if(rightLegData.isConnected && !rightLegData.connectionProcessingCompleted)
    		managedScreenActive = false;
    	
    	if(leftLegData.isConnected && !leftLegData.connectionProcessingCompleted)
    		managedScreenActive = false;
    	
	}
	
	/**
	 * The upper EPG of one leg is usable for the other leg when isOppositeLeg holds; it is usable
	 * for its own leg when it does not.
	 */
	public boolean upperLeftIsAvailableAsRight() {
		return leftLegData.upperEpgData.isEpgAvail && leftLegData.upperEpgData.isOppositeLeg();
	}
	
	public boolean upperRightIsAvailableAsLeft() {
		return rightLegData.upperEpgData.isEpgAvail && rightLegData.upperEpgData.isOppositeLeg();
	}
	
	public boolean upperLeftIsAvailableAsLeft() {
		return leftLegData.upperEpgData.isEpgAvail && !leftLegData.upperEpgData.isOppositeLeg();
	}
	
	public boolean upperRightIsAvailableAsRight() {
		return rightLegData.upperEpgData.isEpgAvail && !rightLegData.upperEpgData.isOppositeLeg();
	}
    
	/**
	 * True if any available EPG is in gait mode; the training and bike checks below follow the
	 * same pattern.
	 */
	public boolean isGaitOn(){
        ArrayList<BNSEpgData> dataList=getAllEpgData(true);
        for(BNSEpgData data:dataList){
            if(data.isGaitOn()){
                return true;
            }
        }
        return false;
	}
	
	public boolean isTrainingOn(){
        ArrayList<BNSEpgData> dataList=getAllEpgData(true);
        for(BNSEpgData data:dataList){
            if(data.isTrainingOn()){
                return true;
            }
        }
        return false;
	}

    public boolean isBikeOn(){
        ArrayList<BNSEpgData> dataList=getAllEpgData(true);
        for(BNSEpgData data:dataList){
            if(data.isBikeOn()){
                return true;
            }
        }
        return false;
    }
}
