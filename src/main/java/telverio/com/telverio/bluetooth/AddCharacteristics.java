/*
 * Builds, for one leg, the two primary GATT services a BluetoothGattServer will host: a data
 * service holding 33 read/write characteristics and a device-ID service holding two. The
 * constructor picks the right or left path from the leg type. Each path creates every data
 * characteristic, wraps them in a service whose UUID depends on the leg, then builds the ID
 * service the same way. The characteristic UUIDs are the same for both legs; only the two service
 * UUIDs differ. Nothing is registered while constructing: a caller must afterwards pass a server
 * to AddDeviceService and AddDeviceIDService, which register the service fields built here.
 */
package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.constants.uuiddata.NovusDeviceIDServiceUUID;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;

import java.util.UUID;

/**
 * Used to separate all UUID & Characteristic work into this class.
 * 
 * Once the characteristics have been created, each service is added
 * to the GATT server separately.
 */
public class AddCharacteristics {

    /**
	 * General Flow will be:
	 * 	Create Characteristic with its UUID
	 * 
	 * 	Add Characteristic to a 'Service' 
	 * 
	 * 	Create Service with its UUID
	 * 	
	 * 	Add completed service to GATTServer.
	 * 
	 * This is repeated for each Service/Characteristic
	 */
	
	//this will hold the leg info so we know what UUID to use and create for the characteristic (right & left legs)
	Enums.LegType legPosition;
	
	// main data service that all other characteristics will belong to
	public BluetoothGattService novusDeviceService;

	/**
	 * This and every characteristic field down to
	 * centralDoneWithConnectionProcessingCharacteristic are assigned by
	 * CreateCharacteristicsForDataService during construction, so none is null once the
	 * constructor returns. Each field refers to the same object that
	 * addCharacteristicsToDataService puts into novusDeviceService, so code reading or setting a
	 * value through a field acts on the characteristic held by that service.
	 */
	public BluetoothGattCharacteristic upperEPGTimeCharacteristic;
	public BluetoothGattCharacteristic lowerEPGTimeCharacteristic;
	public BluetoothGattCharacteristic upperLegStatusCharacteristic;
	public BluetoothGattCharacteristic lowerLegStatusCharacteristic;
	public BluetoothGattCharacteristic footSensorStatusCharacteristic;
	public BluetoothGattCharacteristic upperEPGConfigurationCharacteristic;
	public BluetoothGattCharacteristic lowerEPGConfigurationCharacteristic;
	public BluetoothGattCharacteristic upperEPGStimulationFeedbackCharacteristic;
	public BluetoothGattCharacteristic lowerEPGStimulationFeedbackCharacteristic;
	public BluetoothGattCharacteristic upperEPGChannelAmplitudeGaitCharacteristic;
	public BluetoothGattCharacteristic lowerEPGChannelAmplitudeGaitCharacteristic;
	public BluetoothGattCharacteristic upperEPGStimulationTimingModeCharacteristic;
	public BluetoothGattCharacteristic lowerEPGStimulationTimingModeCharacteristic;
	public BluetoothGattCharacteristic upperEPGChannelAmplitudeTrainingCharacteristic;
	public BluetoothGattCharacteristic lowerEPGChannelAmplitudeTrainingCharacteristic;
	public BluetoothGattCharacteristic upperEPGTrainingSettingsCharacteristic;
	public BluetoothGattCharacteristic lowerEPGTrainingSettingsCharacteristic;
	public BluetoothGattCharacteristic patientInfoField1Characteristic;
	public BluetoothGattCharacteristic patientInfoField2Characteristic;
	public BluetoothGattCharacteristic patientInfoField3Characteristic;
	public BluetoothGattCharacteristic patientInfoField4Characteristic;
	public BluetoothGattCharacteristic remotePatientInfoTransferCharacteristic;
	public BluetoothGattCharacteristic upperDailyStepCountCharacteristic;
	public BluetoothGattCharacteristic lowerDailyStepCountCharacteristic;
	public BluetoothGattCharacteristic upperEPGDailyLogChannelCharacteristic;
	public BluetoothGattCharacteristic lowerEPGDailyLogChannelCharacteristic;
	public BluetoothGattCharacteristic upperEPGStartingLogIndexCharacteristic;
	public BluetoothGattCharacteristic lowerEPGStartingLogIndexCharacteristic;
	public BluetoothGattCharacteristic upperEPGStimulationLevelCharacteristic;
	public BluetoothGattCharacteristic lowerEPGStimulationLevelCharacteristic;
	/**
	 * The only data characteristic with PROPERTY_INDICATE, and the only one given a descriptor:
	 * the client characteristic configuration descriptor, which a central writes to turn
	 * indications on.
	 */
	public BluetoothGattCharacteristic notificationOrCommandCharacteristic; //indicates to the central on change.
	public BluetoothGattCharacteristic centralDoneProcessingUUIDsCharacteristic;
	public BluetoothGattCharacteristic centralDoneWithConnectionProcessingCharacteristic;
	
	//Devices ID Service items
	public BluetoothGattService novusDeviceIDService;
	/**
	 * Built by whichever leg path runs, using the same characteristic UUIDs for both legs; only
	 * the UUID of novusDeviceIDService tells a left build from a right one.
	 */
	public BluetoothGattCharacteristic peripheralDeviceInfoCharacteristic;
	public BluetoothGattCharacteristic centralDeviceInfoCharacteristic;
	
	/**
	 *  Given the whichLeg (right or left), this class will add the appropriate UUID depending
	 * on the leg. 
	 * @param ggs
	 * @param whichLeg
	 */
	public AddCharacteristics(BluetoothGattServer ggs, Enums.LegType whichLeg)
	{

		// Stored before anything is built so the error logs in AddDeviceService and
		// AddDeviceIDService can name the leg. The test below uses ==, so any value other than
		// RIGHT_LEG, including null, builds the left services.
		legPosition = whichLeg;
		//if true we are working with Right Leg else Left Leg
		if(whichLeg == Enums.LegType.RIGHT_LEG)
			
			addRightCharacteristics();
		else
			addLeftCharacteristics();
		
	}
	
	/**
	 * Add the Device Data Service.
	 * @param service
	 */
	public void AddDeviceService(BluetoothGattServer service)
	{
		// The boolean returned by addService is not checked, and any exception, including the
		// NullPointerException from a null server, is logged with the leg rather than rethrown, so
		// this method returns normally whether or not the service was added.
		try{
		//Add devices services (characteristics/descriptors to the devices)
		service.addService(novusDeviceService);
		}
		catch(Exception e)
		{
			Log.d("BLE:", "Error adding Device Data Service for "+ legPosition + " Error : " + e.toString());
		}
	}
	
	/**
	 * Add the Device ID Service.
	 * @param service
	 */
	public void AddDeviceIDService(BluetoothGattServer service)
	{
		// Same handling as AddDeviceService: a null server or any exception is logged, not
		// rethrown, and the result of addService is ignored. Since the two services are registered
		// by separate calls, the caller decides whether both are registered and in what order.
		try{
			service.addService(novusDeviceIDService);
		}
		catch(Exception e)
		{
			Log.d("BLE:", "Error adding Device ID for "+ legPosition + " Error : " + e.toString());
		}
	}
	
	/**
	 * Add all the characteristics needed (centrals need to identify these in order to communicate!)
	 */
	private void CreateCharacteristicsForDataService()
	{
		//add upperEpgTimeCharacteristic
		UUID uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID);
		// Every data characteristic follows this pattern: AppUtil returns the UUID for a
		// NovusDataServiceUUID constant, and the characteristic gets read and write properties
		// with matching read and write permissions. The same local uuid is reassigned before each
		// constructor, so each characteristic takes the UUID set just above it.
		upperEPGTimeCharacteristic = new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGTimeCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID);
		lowerEPGTimeCharacteristic = new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		//add upperLegStatusCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID);
		upperLegStatusCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerLegStatusCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
		lowerLegStatusCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add footSensorStatusCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_FOOT_SENSOR_STATUS__CHARACTERISTIC_ID);
		// Unlike its neighbours, the foot sensor status is a single characteristic rather than an
		// upper and lower pair.
		footSensorStatusCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGConfigurationCharacteristic 
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID);
		upperEPGConfigurationCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGConfigurationCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID);
		lowerEPGConfigurationCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperDailyStepCountCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID);
		upperDailyStepCountCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerDailyStepCountCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID);
		lowerDailyStepCountCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGDailyLogChannelCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID);
		upperEPGDailyLogChannelCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGDailyLogChannelCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID);
		lowerEPGDailyLogChannelCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGStartingLogIndexCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID);
		upperEPGStartingLogIndexCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGStartingLogIndexCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID);
		lowerEPGStartingLogIndexCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGStimulationLevelCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
		upperEPGStimulationLevelCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGStimulationLevelCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
		lowerEPGStimulationLevelCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		//add notifciationOrCommandCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOTIFICATION_OR_COMMAND__CHARACTERISTIC_ID);
		// Adds PROPERTY_INDICATE to read and write, while permissions stay read and write only,
		// because indication is a property of the characteristic rather than an access right. A
		// central can only subscribe if the characteristic also carries the configuration
		// descriptor added just below.
		notificationOrCommandCharacteristic = new BluetoothGattCharacteristic(uuid, 
						BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
						BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//set descriptor for notification
		UUID configDescriptorId = NovusLegacyBLEManager.ClientCharacteristicConfigurationUUID;
		// Characteristic permission constants are used for the descriptor;
		// BluetoothGattDescriptor's PERMISSION_READ and PERMISSION_WRITE have the same values, so
		// the descriptor is readable and writable, which a central needs in order to write its
		// subscription value.
		final int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
		BluetoothGattDescriptor configDescriptor = new BluetoothGattDescriptor(
                configDescriptorId,
                permissions);
		//add the descriptor to notification characteristic
		notificationOrCommandCharacteristic.addDescriptor(configDescriptor);
		//end descriptor for notification
		
		//add centralDoneProcessingUUIDsCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID);
		// This and the next characteristic are plain read/write with no descriptor, so unlike
		// notificationOrCommandCharacteristic they carry no indications; a central reads or writes
		// them directly.
		centralDoneProcessingUUIDsCharacteristic = new BluetoothGattCharacteristic(uuid, 
						BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
						BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add centralDoneWithConnectionProcessingCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_WITH_CONNECTION_PROCESSING__CHARACTERISTIC_ID);
		centralDoneWithConnectionProcessingCharacteristic = new BluetoothGattCharacteristic(uuid, 
						BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
						BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGStimulationFeedbackCharacteristic 
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
		// The stimulation feedback pair is created after the handshake characteristics but added
		// to the service just before notificationOrCommandCharacteristic; the order of the
		// addCharacteristic calls, not of creation, sets their order within the service.
		upperEPGStimulationFeedbackCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGStimulationFeedbackCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
		lowerEPGStimulationFeedbackCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGChannelAmplitudeGaitCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID);
		upperEPGChannelAmplitudeGaitCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGChannelAmplitudeGaitCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID);
		lowerEPGChannelAmplitudeGaitCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGStimulationTimingModeCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
		upperEPGStimulationTimingModeCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGStimulationTimingModeCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
		lowerEPGStimulationTimingModeCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		//add upperEPGChannelAmplitudeTrainingCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID);
		upperEPGChannelAmplitudeTrainingCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGChannelAmplitudeTrainingCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID);
		lowerEPGChannelAmplitudeTrainingCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add upperEPGTrainingSettingsCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID);
		upperEPGTrainingSettingsCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add lowerEPGTrainingSettingsCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID);
		lowerEPGTrainingSettingsCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add patientInfoField1Characteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_1_CHRACTERISTICS_ID);
		// The four patient-info fields are separate characteristics, each read or written on its
		// own, with the same read/write settings as the remote transfer characteristic after them.
		patientInfoField1Characteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add patientInfoField2Characteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_2_CHRACTERISTICS_ID);
		patientInfoField2Characteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		//add patientInfoField3Characteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_3_CHRACTERISTICS_ID);
		patientInfoField3Characteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add patientInfoField4Characteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_4_CHRACTERISTICS_ID);
		patientInfoField4Characteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		//add remotePatientInfoTransferCharacteristic
		uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_REMOTE_PATIENT_INFO_TRANFER_CHARACTERISTICS_ID);
		remotePatientInfoTransferCharacteristic =   new BluetoothGattCharacteristic(uuid, 
											BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
											BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
	}//End Create Characteristics for Data Service
	
	/**
	 * Add all characteristics to Data Service
	 */
	private void addCharacteristicsToDataService()
	{
		//add each characteristic to the novusDeviceService
		novusDeviceService.addCharacteristic(upperEPGTimeCharacteristic); 
		// Together with the call above, these add each of the 33 data characteristics exactly
		// once. The method assumes CreateCharacteristicsForDataService has run and
		// novusDeviceService has been assigned; called earlier, the first call throws
		// NullPointerException on the null service, or adds null characteristics.
		novusDeviceService.addCharacteristic(lowerEPGTimeCharacteristic); 
		novusDeviceService.addCharacteristic(upperLegStatusCharacteristic);
		novusDeviceService.addCharacteristic(lowerLegStatusCharacteristic);
		novusDeviceService.addCharacteristic(footSensorStatusCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGConfigurationCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGConfigurationCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGChannelAmplitudeGaitCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGChannelAmplitudeGaitCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGStimulationTimingModeCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGStimulationTimingModeCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGChannelAmplitudeTrainingCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGChannelAmplitudeTrainingCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGTrainingSettingsCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGTrainingSettingsCharacteristic);
		novusDeviceService.addCharacteristic(patientInfoField1Characteristic);
		novusDeviceService.addCharacteristic(patientInfoField2Characteristic);
		novusDeviceService.addCharacteristic(patientInfoField3Characteristic);
		novusDeviceService.addCharacteristic(patientInfoField4Characteristic);
		novusDeviceService.addCharacteristic(remotePatientInfoTransferCharacteristic);
		novusDeviceService.addCharacteristic(upperDailyStepCountCharacteristic); 
		novusDeviceService.addCharacteristic(lowerDailyStepCountCharacteristic);
		novusDeviceService.addCharacteristic(upperEPGDailyLogChannelCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGDailyLogChannelCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGStartingLogIndexCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGStartingLogIndexCharacteristic); 
		novusDeviceService.addCharacteristic(upperEPGStimulationLevelCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGStimulationLevelCharacteristic);
		novusDeviceService.addCharacteristic(upperEPGStimulationFeedbackCharacteristic); 
		novusDeviceService.addCharacteristic(lowerEPGStimulationFeedbackCharacteristic);
		// Added with its configuration descriptor already attached, since the descriptor was added
		// while the characteristic was being created.
		novusDeviceService.addCharacteristic(notificationOrCommandCharacteristic);
		novusDeviceService.addCharacteristic(centralDoneProcessingUUIDsCharacteristic);
		novusDeviceService.addCharacteristic(centralDoneWithConnectionProcessingCharacteristic);
	}
	
	/**
	 * The step order is fixed: create the characteristics, assign the left data service, fill it,
	 * then build the ID characteristics and the left ID service. Calling
	 * addCharacteristicsToDataService before the service assignment would throw, because
	 * novusDeviceService would still be null.
	 */
	private void addLeftCharacteristics()
	{
		CreateCharacteristicsForDataService();
		
		/*
		 * Left Device Service ID
		 */
		
		//convert the service ID to a UUID
		UUID uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOVUS_DATA__SERVICE_ID_LEFT);
		
		//Create novusDeviceService (left leg) , primary service type
		novusDeviceService = new BluetoothGattService(uuid,BluetoothGattService.SERVICE_TYPE_PRIMARY);
	
		addCharacteristicsToDataService();
		
		/*
		 * Add UUID for Device Info Service ("DEVICE ID SERVICE") & Characteristics for both legs
		 */
		
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID);
		// The ID characteristics are built only after the data service is complete. Their UUIDs do
		// not depend on the leg, and both are read/write like the data characteristics.
		peripheralDeviceInfoCharacteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
	
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID);
		centralDeviceInfoCharacteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		
		// This UUID and the data service UUID above are the only two values that mark these
		// services as left; a right build uses the matching _RIGHT constants instead.
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_LEFT);	
		/*
		 * Left Device ID Service 
		 */
		novusDeviceIDService = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		
		//add characteristics to device ID Service
		novusDeviceIDService.addCharacteristic(peripheralDeviceInfoCharacteristic);
		// Both ID characteristics are added only after the service object exists; the service
		// reaches a server only when AddDeviceIDService is called.
		novusDeviceIDService.addCharacteristic(centralDeviceInfoCharacteristic);
	}
		
	/**
	 * Mirrors addLeftCharacteristics in the same step order, differing only in the two _RIGHT
	 * service UUIDs. A change to one path's characteristics has to be repeated in the other to
	 * keep both legs alike.
	 */
	private void addRightCharacteristics()
	{
		CreateCharacteristicsForDataService();
		
		//add the right leg characteristics.
		UUID uuid = AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOVUS_DATA__SERVICE_ID_RIGHT);
		
		//Create novusDeviceService, primary service type
		novusDeviceService = new BluetoothGattService(uuid,BluetoothGattService.SERVICE_TYPE_PRIMARY);
		
		addCharacteristicsToDataService();	
		
		// Same UUID, properties and permissions as the left path's peripheral device info
		// characteristic.
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID);
		peripheralDeviceInfoCharacteristic = new BluetoothGattCharacteristic(
				uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if(peripheralDeviceInfoCharacteristic == null) Log.d("BLE:", "Peripheral Device Info Characteristics is NULL");
		
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID);
		centralDeviceInfoCharacteristic = new BluetoothGattCharacteristic(
				uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if(centralDeviceInfoCharacteristic == null) Log.d("BLE:", "Central Device Info Characteristics is NULL");
		
		// Right-leg ID service UUID; together with the right data service UUID, this is what
		// distinguishes a right build's services from a left build's.
		uuid = AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_RIGHT); 
		// Built as a primary service like the data service, so a central discovering primary
		// services finds both.
		novusDeviceIDService = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		
		novusDeviceIDService.addCharacteristic(peripheralDeviceInfoCharacteristic);
		novusDeviceIDService.addCharacteristic(centralDeviceInfoCharacteristic);
	}
}//End Add Characteristics
