/*
 * Runs the GATT server side of one leg, left or right: it answers the remote side's characteristic
 * reads and writes and queues outgoing commands through the shared NovusBluetoothManager. Reads
 * and writes are dispatched by characteristic UUID to BleCharacteristic objects kept in this leg's
 * map inside the BNSBodyData singleton, and an upper/lower flag chooses the EPG position stamped
 * on each object. Most successful writes are posted to EventBus as MessageEvents, and some also
 * queue follow-up commands. Two timers drive the connection handshake: a one-shot connection timer
 * that sends a refresh command, and a retry timer that resends that refresh once. Bonding progress
 * is kept in curEpgState and persisted under per-leg TelverioPreferences keys, and AddServices
 * must run before any command is sent.
 */
package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.constants.LegStatusConsts;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.constants.uuiddata.NovusDeviceIDServiceUUID;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.BleCharacteristic;
import telverio.com.telverio.model.BleEpgConfiguration;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.model.BleEpgStimulationFeedback;
import telverio.com.telverio.model.BleEpgStimulationLevel;
import telverio.com.telverio.model.BleEpgStimulationTiming;
import telverio.com.telverio.model.BleEpgTime;
import telverio.com.telverio.model.BleFootSensorStatus;
import telverio.com.telverio.model.BleLegStatus;
import telverio.com.telverio.model.CentralDeviceInfo;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NovusLegNetwork {

    /**
     * Log tag used by most log lines here; the EPG time read logs use "BLE" instead.
     */
    private static final String TAG = "BLE:";
    private BluetoothManager mBluetoothManager;
    /**
     * Only stored by deviceConnected and returned by getConnectedStatus; nothing else in this
     * class reads it.
     */
    private boolean isConnected = false;
    /**
     * Set to true when the central writes its device info, and nothing in this class sets it back
     * to false.
     */
    private boolean bondingInProgress = false;
    /**
     * Starts as NotBonded, or BondedAppStarting if preferences show a bond. It moves to
     * BondingInProgress on a central device info write and to BondedNormal when the lower EPG's
     * training settings are written. It is public, and connectionProcessingTimer reads it.
     */
    public EpgState curEpgState = EpgState.NotBonded;
    /**
     * Set by initLegNetwork so that the first completed connection processing requests EPG times.
     * handleConnectionProcessingCompleted clears it, so the request happens once per init.
     */
    private boolean mUpdateEpgTime = false;

    /**
     * Created by AddServices and set to null by RemoveServices. Every send path reads its
     * notificationOrCommandCharacteristic, so it must be non-null before any command is queued.
     */
    public AddCharacteristics mServiceCharacteristics;

    public NovusBluetoothManager mNovusBluetoothManager;

    /**
     * Default target for commands. connectionProcessingTimer, sendRefreshCommand and central
     * device info writes update it. The timer tasks and the send overloads that take no device
     * read it.
     */
    public BluetoothDevice mLastCmdBluetoothDevice;
    /**
     * Kept next to mLastCmdBluetoothDevice so the connection timer task can pass both to
     * sendRefreshCommand.
     */
    public BluetoothGattServer mLastBluetoothGattServer;

    private Enums.LegType legPosition;
    private Context mContext;

    /**
     * Periodic timer started by sendRefreshCommand. The task, sendRefreshCommand and
     * cancelRetryTimer all use it under this object's monitor.
     */
    private Timer mRetryTimer = null;
    /**
     * Delay in milliseconds before the first retry check after a refresh command.
     */
    final int CMD_TIMEOUT = 5000;
    /**
     * Period in milliseconds between later retry checks; together with CMD_TIMEOUT, the checks
     * fall at 5 s and 10 s after the refresh.
     */
    final int CMD_RETRY_TIMEOUT = 5000;
    /**
     * Counts retry timer runs since the last refresh; sendRefreshCommand resets it to 0.
     */
    private int retryCounter = 0;

    /**
     * One-shot timer armed by connectionProcessingTimer. While it is non-null a refresh is still
     * owed, and ConnectionProcessingCompletedSendRefreshIfNeeded reads that as its signal.
     */
    private Timer mConnectionTimer = null;
    /**
     * CONNECTION_TIMEOUT and RECONNECTION_TIMEOUT are both 6000 ms, so the two branches of
     * connectionProcessingTimer wait the same time.
     */
    final int CONNECTION_TIMEOUT = 6000;
    final int RECONNECTION_TIMEOUT = 6000;

    /**
     * Starts with no services, not connected and NotBonded. initLegNetwork may raise the state
     * from saved preferences.
     */
    public NovusLegNetwork(Enums.LegType legPosition, Context context, NovusBluetoothManager novusBluetoothManager) {
        this.legPosition = legPosition;
        this.mContext = context;
        mServiceCharacteristics = null;
        isConnected = false;
        bondingInProgress = false;
        curEpgState = EpgState.NotBonded;
        this.mNovusBluetoothManager = novusBluetoothManager;
    }

    /**
     * Reads both saved bonded flags but applies only the one for legPosition. Example: a RIGHT_LEG
     * instance with BONDED_RIGHT true starts in BondedAppStarting even when BONDED_LEFT is false.
     */
    public void initLegNetwork(BluetoothManager bluetoothManager) {

        this.mBluetoothManager = bluetoothManager;

        // Check Bonding State
        TelverioPreferences prefs = TelverioPreferences.getInstance();
        boolean leftBonded = prefs.getBooleanFromPrefs(mContext.getApplicationContext(), "BONDED_LEFT");
        boolean rightBonded = prefs.getBooleanFromPrefs(mContext.getApplicationContext(), "BONDED_RIGHT");


        // Check to see if we are bonded, if so set current state to BondedAppStarting
        if (legPosition == Enums.LegType.LEFT_LEG && leftBonded) {
            curEpgState = EpgState.BondedAppStarting;
        }
        if (legPosition == Enums.LegType.RIGHT_LEG && rightBonded) {
            curEpgState = EpgState.BondedAppStarting;
        }

        // Request the EPG time once connection processing completes
        mUpdateEpgTime = true;
    }

    /**
     * Builds the characteristics only when none exist; a second call leaves the existing object
     * and does not touch the server. Exceptions are logged and swallowed, so a failed construction
     * leaves mServiceCharacteristics null.
     */
    public void AddServices(BluetoothGattServer server) {
        Log.d(TAG, "Adding Services for : " + legPosition);
        try {
            if (mServiceCharacteristics == null) {
                mServiceCharacteristics = new AddCharacteristics(server,legPosition);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Unexpected Error adding Services for : " + legPosition + ". Error : " + e.toString());
        }
    }

    /**
     * Delegates to the object built by AddServices. If AddServices has not run, the null
     * dereference is caught and only logged.
     */
    public void AddDeviceDataService(BluetoothGattServer server) {
        try {
            mServiceCharacteristics.AddDeviceService(server);
        }
        catch (Exception e) {
            Log.d(TAG, "Unexpected Error adding Data Services for : " + legPosition + ". Error : " + e.toString());
        }
    }

    /**
     * Has the same precondition as AddDeviceDataService: mServiceCharacteristics must already
     * exist, or the error is only logged.
     */
    public void AddDeviceIDService(BluetoothGattServer server) {
        try {
            mServiceCharacteristics.AddDeviceIDService(server);
        }
        catch (Exception e) {
            Log.d(TAG, "Unexpected Error adding Data ID Services for : " + legPosition + ". Error : " + e.toString());
        }
    }

    /**
     * Clears every service on the given server, not only this leg's, and only when this leg had
     * built characteristics. Setting the field to null lets a later AddServices build them again.
     */
    public void RemoveServices(BluetoothGattServer server) {
        try {
            Log.d(TAG, "Removing Services for : " + legPosition);
            if (mServiceCharacteristics != null) {
                server.clearServices();
                mServiceCharacteristics = null;
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Unexpected Error removing Services for : " + legPosition + ". Error : " + e.toString());
        }
    }

    /**
     * Arms the connection timer for a new connection and records the device and server the refresh
     * will go to. Any earlier timer is cancelled first, so only one is ever pending. If the
     * central finishes connection processing first,
     * ConnectionProcessingCompletedSendRefreshIfNeeded sends the refresh at once instead. A device
     * info read or a lower training settings write cancels the timer with no refresh.
     */
    public void connectionProcessingTimer(BluetoothGattServer gattServer, BluetoothDevice device) {
        mLastCmdBluetoothDevice = device;
        mLastBluetoothGattServer = gattServer;
        cancelConnectionTimer();
        mConnectionTimer = new Timer();
        // Both constants are 6000 ms, so either branch fires after 6 seconds.
        if (curEpgState == EpgState.BondedNormal) {
            mConnectionTimer.schedule(new ConnectionTimerTask(), CONNECTION_TIMEOUT);
        }
        else {
            mConnectionTimer.schedule(new ConnectionTimerTask(), RECONNECTION_TIMEOUT);
        }
    }

    /**
     * Runs on the Timer's thread, drops the timer and sends the refresh to the server and device
     * recorded when the timer was started or last updated.
     */
    class ConnectionTimerTask extends TimerTask {
        @Override
        public void run() {

            // Connection processing timed out, ask the central for a refresh.
            cancelConnectionTimer();
            // cancelConnectionTimer has already set the field to null, so a later completion write
            // finds no timer and does not send a second refresh.
            sendRefreshCommand(mLastBluetoothGattServer,mLastCmdBluetoothDevice);
        }
    }

    /**
     * Called from outside on connection changes; the value is only stored here.
     */
    public void deviceConnected(boolean connectedStatus) {
        isConnected = connectedStatus;
    }

    public boolean getConnectedStatus() {
        return isConnected;
    }

    public boolean isBondingInProgress() {
        return bondingInProgress;
    }

    /**
     * Cancels and clears the timer without sending anything. A second call finds the field null
     * and does nothing.
     */
    public void cancelConnectionTimer() {
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
            mConnectionTimer = null;
        }
    }

    /**
     * Returns true only when a connection timer was still pending; it then cancels the timer and
     * sends the refresh at once to the recorded server and device. It returns false when the timer
     * already fired or was cancelled, and handleConnectionProcessingCompleted takes that as the
     * cue to check firmware instead.
     */
    public boolean ConnectionProcessingCompletedSendRefreshIfNeeded() {

        boolean isNeededHandlingCompleted = false;

        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
            mConnectionTimer = null;

            // Kick off the processing for first connect here.
            // This will allow us to initiate communication with network.
            sendRefreshCommand(mLastBluetoothGattServer,mLastCmdBluetoothDevice);
            isNeededHandlingCompleted = true;
        }

        return isNeededHandlingCompleted;
    }

   /**
    * Returns a fresh record with status 0, the value of BluetoothGatt.GATT_SUCCESS, and data null.
    */
   public BleResponseType getBleResponseRec() {
       return new BleResponseType();
   }
   /**
    * Carries the GATT status and bytes that onCharacteristicReadRequest hands back for the caller
    * to send in its response.
    */
   public class BleResponseType{
        public int status;
        public byte[] data;
   }
    /**
     * Synchronized on this object, the same monitor used by retryCmdTask and cancelRetryTimer, so
     * a refresh cannot interleave with a retry run. The device and server passed in become the
     * defaults for later commands. Call it only after AddServices, because sendNotificationCommand
     * reads mServiceCharacteristics.
     */
    public synchronized void sendRefreshCommand(BluetoothGattServer gattServer, BluetoothDevice device) {
        mLastCmdBluetoothDevice = device;
        mLastBluetoothGattServer = gattServer;
        // The device must be non-null here, since its address is read for the log.
        Log.d(TAG, "Sending Refresh Command for " + AppUtil.getBluetoothDeviceName(mLastCmdBluetoothDevice) + " " + mLastCmdBluetoothDevice.getAddress());
        sendNotificationCommand(gattServer, device, NovusDataServiceUUID.BNS_BT_REQUEST_DATA_REFRESH_COMMAND_ID, true);

        // Resetting the counter and replacing any running retry timer gives each refresh its own
        // two checks.
        retryCounter = 0;
        cancelRetryTimer();
        mRetryTimer = new Timer();
        // Example: the refresh is sent at 0 ms, the check at 5000 ms resends it, and the check at
        // 10000 ms gives up. A central done processing write cancels the timer before that if it
        // arrives.
        mRetryTimer.schedule(new retryCmdTask(), CMD_TIMEOUT, CMD_RETRY_TIMEOUT);
    }

    /**
     * Runs on the retry timer's thread once per period until cancelRetryTimer is called.
     */
    class retryCmdTask extends TimerTask {
        @Override
        public void run() {
            // Uses the same monitor as the synchronized methods, so the counter and the timer
            // field do not change during a run.
            synchronized (NovusLegNetwork.this) {
                retryCounter++;
                // Only the first run resends, so one refresh gets at most one retry.
                if (retryCounter <= 1) {
                    Log.d(TAG, "Refresh Command Timed Out for " + AppUtil.getBluetoothDeviceName(mLastCmdBluetoothDevice) + " " + mLastCmdBluetoothDevice.getAddress());

                    // Builds the command directly instead of calling sendRefreshCommand, so the
                    // counter and the running timer are kept.
                    BLECommand bleCommand = new BLECommand(mLastCmdBluetoothDevice,mServiceCharacteristics.notificationOrCommandCharacteristic,NovusDataServiceUUID.BNS_BT_REQUEST_DATA_REFRESH_COMMAND_ID, true);

                    mNovusBluetoothManager.queueCommand(bleCommand);

                } else {
                    // Calling Timer.cancel inside its own task lets this run finish and stops
                    // later runs; the timeout is then only logged.
                    cancelRetryTimer();
                    Log.d(TAG, "Refresh Command Timed Out. Disconnecting... " + String.valueOf(legPosition));
                }
            }
        }
    }

    /**
     * Wraps the bytes with the leg's notification or command characteristic and puts them on the
     * manager's queue. blnWaitForResp is passed through to tell the queue whether to wait for a
     * response.
     */
    public void sendNotificationCommand(BluetoothGattServer gattServer, BluetoothDevice device, byte[] cmd, boolean blnWaitForResp) {

        BLECommand bleCommand = new BLECommand(device,mServiceCharacteristics.notificationOrCommandCharacteristic,cmd, blnWaitForResp);

        mNovusBluetoothManager.queueCommand(bleCommand);

    }

    /**
     * Same as the overload above, addressed to the given device.
     */
    public void sendNotificationCommand(BluetoothDevice device,  byte[] cmd, boolean blnWaitForResp) {

        BLECommand bleCommand = new BLECommand(device,mServiceCharacteristics.notificationOrCommandCharacteristic,cmd, blnWaitForResp);

        mNovusBluetoothManager.queueCommand(bleCommand);

    }

    /**
     * Addresses the command to mLastCmdBluetoothDevice, so one of the methods that record a device
     * must have run first.
     */
    public void sendNotificationCommand(byte[] cmd, boolean blnWaitForResp) {
        sendNotificationCommand(mLastCmdBluetoothDevice,  cmd, blnWaitForResp);
    }

    /**
     * Synchronized so it cannot run in the middle of a retry task. Later calls do nothing once the
     * field is null.
     */
    public synchronized void cancelRetryTimer() {
        if (mRetryTimer != null) {
            mRetryTimer.cancel();
            mRetryTimer = null;
        }
    }

    /**
     * Answers a read by finding this leg's stored BleCharacteristic for the requested UUID and
     * returning its current bytes. The upper and lower variants set mEpgPostion before getData, so
     * the object encodes the EPG that was asked for. The caller always receives GATT_SUCCESS,
     * because failures are only logged and then masked in the finally block.
     */
    public BleResponseType onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                               int offset,
                                               BluetoothGattCharacteristic characteristic) {

        BleResponseType res=new BleResponseType();
        // When no UUID matches, this empty array is the answer and is reported as success.
        byte[] byteval = new byte[0];

        try
        {

            BNSBodyData.getSingleton();

            if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDeviceIDServiceUUID.BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID))) {

                BleCharacteristic bleCharacteristic = getBleCharacteristic(NovusDeviceIDServiceUUID.BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID);

                if (bleCharacteristic != null) {
                    byteval = bleCharacteristic.getData();
                    // Reading the peripheral device info also cancels the connection timer, so the
                    // timeout path sends no refresh afterwards.
                    cancelConnectionTimer();

                    Log.d(TAG,bleCharacteristic.getName() + " Read Request : " + legPosition);
                }
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID))) {
                byteval = handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID,true);
                // Assumes the value has at least six bytes. A null or shorter value throws here,
                // the catch sets failure, and res.data stays null.
                Log.d("BLE","Upper EPG Time Year : " + byteval[0] + ", Month : " + byteval[1] + ", Day : " + byteval[2] + ", Hour : " + byteval[3] + ", Min : " + byteval[4] + ", Sec : " + byteval[5]);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID))) {
                byteval = handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID,false);
                Log.d("BLE","Lower EPG Time Year : " + byteval[0] + ", Month : " + byteval[1] + ", Day : " + byteval[2] + ", Hour : " + byteval[3] + ", Min : " + byteval[4] + ", Sec : " + byteval[5]);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID))) {
                byteval=handleEPGStartingLogIndexReadRequest(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID))) {
                byteval=handleEPGStartingLogIndexReadRequest(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID, false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID,true);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID,true);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID,true);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID,true);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID,true);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID))) {
                byteval=handleReadRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID,false);
            }
            res.data=byteval;
            // The whole value is returned from index 0 whatever the offset. A non-zero offset only
            // changes the status, and the finally block resets that status anyway.
            if (offset != 0) {
                res.status= BluetoothGatt.GATT_INVALID_OFFSET;
            } else {
                res.status= BluetoothGatt.GATT_SUCCESS;
            }
            // A lookup that returned null, meaning the UUID is not in this leg's map, is marked as
            // a failure.
            if(res.data==null){
                res.status= BluetoothGatt.GATT_FAILURE;
            }

        }catch (Exception e){
            res.status=BluetoothGatt.GATT_FAILURE;
        }
        finally {
            // Returning from finally means every path, including an exception, answers
            // GATT_SUCCESS; the real status survives only in the log.
            if (res.status!=BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,"(%@) READ ERROR RESPONSE %@ with status: "+res.status+". But sending GATT_SUCCESS to EPG.");
                res.status=BluetoothGatt.GATT_SUCCESS;
            }
            return res;
        }

    }
    /**
     * Stamps the upper or lower EPG position on the stored object before getData. Returns null
     * when the UUID is not in this leg's map.
     */
    private byte[] handleReadRequests(String uuid, boolean isUpperLeg) {
        BNSBodyData.getSingleton();
        BleCharacteristic bleCharacteristic = getBleCharacteristic(uuid);
        byte[] byteval = null;

        if (bleCharacteristic != null) {
            bleCharacteristic.mEpgPostion = getEpgPosition(isUpperLeg);
            byteval = bleCharacteristic.getData();
            Log.d(TAG,bleCharacteristic.getName() + " Read Request : " + legPosition + ", isUpper : " + isUpperLeg);
        }
        return byteval;
    }
    /**
     * Does the same lookup and position stamping as handleReadRequests, but without logging.
     */
    private byte[] handleEPGStartingLogIndexReadRequest(String uuid, boolean isUpperLeg) {
        byte[] byteval = null;
        BleCharacteristic bleCharacteristic = getBleCharacteristic(uuid);

        if (bleCharacteristic != null) {
            bleCharacteristic.mEpgPostion = getEpgPosition(isUpperLeg);
            byteval = bleCharacteristic.getData();
        }
        return byteval;
    }
    /**
     * Handles every characteristic write from the remote side. Each write is dispatched by full
     * UUID to a handler that stores the bytes through BleCharacteristic.updateData; most handlers
     * then post an EventBus message or queue a follow-up command. The method returns GATT_SUCCESS
     * on every path. Follow-up commands go to mLastCmdBluetoothDevice; only the central device
     * info handler records the device argument.
     */
    public int onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        int status=BluetoothGatt.GATT_SUCCESS;
        try {

            // The short UUID is used only to find a name for the log line; the dispatch below
            // compares full UUIDs.
            String writeID = AppUtil.getShortUUID(characteristic.getUuid());

            if (writeID != null) {
                writeID = writeID.toUpperCase();
                BleCharacteristic bleCharacteristic = getBleCharacteristic(writeID);
                // Both null checks guard only the log line, which names the characteristic and the
                // last command device.
                if ((bleCharacteristic != null) && (mLastCmdBluetoothDevice != null)) {
                    Log.d(TAG, "Write Request for Characteristic: " + bleCharacteristic.getName() + " on " + AppUtil.getBluetoothDeviceName(mLastCmdBluetoothDevice) + " " +mLastCmdBluetoothDevice.getAddress());
                }
                else {
                    Log.d(TAG, "Write Request for ID: " + writeID);
                }
            }
            if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDeviceIDServiceUUID.BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID))) {
                status=handleCentralDeviceInfoWriteRequests(device, NovusDeviceIDServiceUUID.BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID))) {
                status=handleEPGTimeWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID))) {
                status=handleEPGTimeWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID))) {
                status=handleEPGLegStatusWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID))) {
                status=handleEPGLegStatusWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_FOOT_SENSOR_STATUS__CHARACTERISTIC_ID))) {
                status=handleFootSensorStatusWriteRequests(NovusDataServiceUUID.BNS_BT_FOOT_SENSOR_STATUS__CHARACTERISTIC_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID))) {
                status=handleEPGConfigurationWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CONFIGURATION__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID))) {
                status=handleEPGConfigurationWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CONFIGURATION__CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID))) {
                status=handleEPGChannelAmplitudeGaitModeWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID))) {
                status=handleEPGChannelAmplitudeGaitModeWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_GAIT_CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID))) {
                status=handleEPGStimulationTimingWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID))) {
                status=handleEPGStimulationTimingWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID))) {
                status=handleEPGChannelAmplitudeTrainingModeWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID))) {
                status=handleEPGChannelAmplitudeTrainingModeWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_CHANNEL_AMPLITUDE_TRAINING_CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID))) {
                status=handleEPGTrainingSettingsWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID))) {
                status=handleEPGTrainingSettingsWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_SETTINGS_CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID))) {
                status=handleDailyStepCountWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_DAILY_STEP_COUNT__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID))) {
                status=handleDailyStepCountWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_DAILY_STEP_COUNT__CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID))) {
                status=handleDailyLogChannelWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID))) {
                status=handleDailyLogChannelWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID, value,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_ID, value,false);

            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_1_CHRACTERISTICS_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_1_CHRACTERISTICS_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_2_CHRACTERISTICS_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_2_CHRACTERISTICS_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_3_CHRACTERISTICS_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_3_CHRACTERISTICS_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_4_CHRACTERISTICS_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_PATIENT_INFO_FIELD_4_CHRACTERISTICS_ID, value);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID))) {
                status=handleEpgStimulationLevelWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID))) {
                status=handleEpgStimulationLevelWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID, value,false);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID))) {
                status=handleEpgStimulationFeedbackWriteRequests(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID, value,true);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID))) {
                status=handleEpgStimulationFeedbackWriteRequests(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID, value,false);
            }else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_REMOTE_PATIENT_INFO_TRANFER_CHARACTERISTICS_ID))) {
                status=handleWriteRequests(NovusDataServiceUUID.BNS_BT_REMOTE_PATIENT_INFO_TRANFER_CHARACTERISTICS_ID, value);
            }
            else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID))) {
                // The central finished processing, so the pending refresh retry is stopped and
                // nothing is resent.
                cancelRetryTimer();
                Log.d(TAG, "Central Done Processing Command : " + AppUtil.bytesToHex(value) + " for " + legPosition);
            } else if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_WITH_CONNECTION_PROCESSING__CHARACTERISTIC_ID))) {
                Log.d(TAG, "Central Done Connection Processing Write Request : " + legPosition);
                // Runs the completion sequence: it saves the bond, requests EPG times once, then
                // either sends the owed refresh or checks firmware.
                handleConnectionProcessingCompleted();
            }else{
                // This marks an unknown characteristic; the check below turns it into success.
                status=BluetoothGatt.GATT_FAILURE;
            }

            // A plain GATT_FAILURE is answered as success without logging
            if (status == BluetoothGatt.GATT_FAILURE) {
                status=BluetoothGatt.GATT_SUCCESS;
            }
            // Any other non-success status from a handler is logged and then replaced with
            // success.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,"(%@) WRITE RESPONSE %@ with status: "+status+". But sending GATT_SUCCESS to EPG.");
                status=BluetoothGatt.GATT_SUCCESS;
            }
            return status;

        }catch (Exception e){
            // Exceptions from any handler are logged and also answered as success.
            Log.d(TAG,"onCharacteristicWriteRequest (Leg) : "+e.toString());
            return BluetoothGatt.GATT_SUCCESS;
        }
    }

    /**
     * Stamps the EPG position, stores the written bytes, and clears uuidInProgress, which the
     * daily log code sets while it waits for data. Returns updateData's status, or GATT_FAILURE
     * when the UUID is not in the map.
     */
    private int handleWriteRequests(String uuid, byte[] value,boolean isUpperLeg) {
        int status= BluetoothGatt.GATT_FAILURE;
        BleCharacteristic bleCharacteristic = getBleCharacteristic(uuid);
        if (bleCharacteristic != null) {
            bleCharacteristic.mEpgPostion = getEpgPosition(isUpperLeg);
            status=bleCharacteristic.updateData(value);
            bleCharacteristic.uuidInProgress = false;
        }
        return status;
    }

    /**
     * Variant for characteristics not tied to an upper or lower EPG; it leaves the stored
     * mEpgPostion unchanged.
     */
    private int handleWriteRequests(String uuid, byte[] value) {
        int status= BluetoothGatt.GATT_FAILURE;
        BleCharacteristic bleCharacteristic = getBleCharacteristic(uuid);
        if (bleCharacteristic != null) {
            status=bleCharacteristic.updateData(value);
            bleCharacteristic.uuidInProgress = false;
        }
        return status;
    }

    /**
     * After a successful store, reads the updateEPGTime flag from the parsed BleEpgTime. If the
     * flag is set, it queues the matching upper or lower time notification to the last command
     * device.
     */
    private int handleEPGTimeWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The cast assumes the map holds a BleEpgTime under this UUID. Any other type throws,
            // and the catch in onCharacteristicWriteRequest absorbs it.
            BleEpgTime bleCharacteristic = (BleEpgTime) getBleCharacteristic(uuid);

            if (bleCharacteristic.updateEPGTime) {
                if (isUpperLeg) {
                    sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID, true);
                }
                else {
                    sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID, true);
                }
            }
        }
        return status;
    }

    /**
     * After a successful store, posts MSG_EPG_CONFIGURATION with the stored position and the
     * object.
     */
    private int handleEPGConfigurationWriteRequests(String uuid, byte[] value,boolean isUpperLeg) {
        int status= BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleEpgConfiguration bleCharacteristic = (BleEpgConfiguration) getBleCharacteristic(uuid);
            EventBus.getDefault().post(new MessageEvent("MSG_EPG_CONFIGURATION", bleCharacteristic.mEpgPostion, bleCharacteristic));
        }
        return status;
    }

    /**
     * A successful central device info write persists the bond flag and moves the state to
     * BondingInProgress. It also stores, under this leg's keys, the writer's address and whether
     * the central node is an upper EPG; isCentralUpper reads that flag later.
     */
    private int handleCentralDeviceInfoWriteRequests(BluetoothDevice device,String uuid, byte[] value) {
        int status= BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Any legPosition other than LEFT_LEG ends up with the right-leg key.
            String bondedKey = "BONDED_LEFT";
            if (legPosition == Enums.LegType.LEFT_LEG) {
                bondedKey = "BONDED_LEFT";
            }
            else {
                bondedKey = "BONDED_RIGHT";
            }
            TelverioPreferences prefs = TelverioPreferences.getInstance();
            prefs.putBooleanInPrefs(mContext.getApplicationContext(), bondedKey, true);
            curEpgState = EpgState.BondingInProgress;
            bondingInProgress = true;


            CentralDeviceInfo centralDeviceInfo = (CentralDeviceInfo) getBleCharacteristic(uuid);
            boolean blnForUpper = false;
            // Only the two upper node positions give true; every other node position stores false.
            if(centralDeviceInfo.nodePosition==CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_LEFT_LEG || centralDeviceInfo.nodePosition==CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_RIGHT_LEG){
                blnForUpper=true;
            }
            // From here on, the device that wrote its info becomes the default target for
            // commands.
            mLastCmdBluetoothDevice = device;
            if (legPosition == Enums.LegType.RIGHT_LEG) {
                prefs.putStringInPrefs(mContext.getApplicationContext(), "MAC_ID_RIGHT", mLastCmdBluetoothDevice.getAddress());
                prefs.putBooleanInPrefs(mContext.getApplicationContext(), "RIGHT_UPPER_IS_CENTRAL", blnForUpper);
            }
            else if (legPosition == Enums.LegType.LEFT_LEG) {
                prefs.putStringInPrefs(mContext.getApplicationContext(), "MAC_ID_LEFT", mLastCmdBluetoothDevice.getAddress());
                prefs.putBooleanInPrefs(mContext.getApplicationContext(), "LEFT_UPPER_IS_CENTRAL", blnForUpper);
            }
        }
        return status;
    }

    /**
     * Posts MSG_FAULT_STATUS only when faultID is positive, then always posts MSG_LEG_STATUS with
     * the position and the object. Example: a faultID of 0 produces only the leg status event.
     */
    private int handleEPGLegStatusWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleLegStatus bleCharacteristic = (BleLegStatus) getBleCharacteristic(uuid);

            // Post a fault status if there is an error
            if (bleCharacteristic.faultID > 0) {
                Log.d(TAG,"Alert Message ID from " + bleCharacteristic.mEpgPostion + " : " + bleCharacteristic.faultID);
                EventBus.getDefault().post(new MessageEvent("MSG_FAULT_STATUS",bleCharacteristic.faultID));
            }
            EventBus.getDefault().post(new MessageEvent("MSG_LEG_STATUS",bleCharacteristic.mEpgPostion,bleCharacteristic));
        }
        return status;
    }

    /**
     * The event carries legPosition rather than an EPG position, and the store uses the variant
     * that sets no position.
     */
    private int handleFootSensorStatusWriteRequests(String uuid, byte[] value) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleFootSensorStatus bleCharacteristic = (BleFootSensorStatus) getBleCharacteristic(uuid);
            EventBus.getDefault().post(new MessageEvent("MSG_FOOT_SENSOR_STATUS",legPosition, bleCharacteristic));
        }
        return status;
    }

    /**
     * Posts MSG_TODAY_STEP_COUNT with only legPosition, so listeners must read the count from the
     * stored object.
     */
    private int handleDailyStepCountWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            EventBus.getDefault().post(new MessageEvent("MSG_TODAY_STEP_COUNT",legPosition));
        }
        return status;
    }

    /**
     * Pages through daily logs. Valid data either ends the log with MSG_DAILY_LOG_END_OF_LOG, or,
     * when requestForNextDay is set, asks for the next day and then reports MSG_DAILY_LOG_INDEX.
     * Invalid data with requestForNextDay starts the log request over through
     * sendStartDailyLogCommand.
     */
    private int handleDailyLogChannelWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleEpgDailyLogData bleCharacteristic = (BleEpgDailyLogData) getBleCharacteristic(uuid);

            // This check is independent of validity, so the fault event is posted even when valid
            // data follows.
            if (bleCharacteristic.inStimulationMode) {
                EventBus.getDefault().post(new MessageEvent("MSG_FAULT_STATUS",LegStatusConsts.EPGStimEnabledNoDailyLogData));
            }
            if (bleCharacteristic.isDataValid) {
                if (bleCharacteristic.endOfLog) {
                    EventBus.getDefault().post(new MessageEvent("MSG_DAILY_LOG_END_OF_LOG",legPosition, bleCharacteristic));
                }
                else {
                    if (bleCharacteristic.requestForNextDay) {
                        if (isUpperLeg) {
                            sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_LOG_NEXT_COMMAND_ID, true);
                        }
                        else {
                            sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_LOG_NEXT_COMMAND_ID, true);
                        }
                        // handleWriteRequests cleared the flag; setting it again here marks that
                        // another page is awaited.
                        bleCharacteristic.uuidInProgress = true;
                    }

                    EventBus.getDefault().post(new MessageEvent("MSG_DAILY_LOG_INDEX",legPosition, bleCharacteristic));
                }
            }
            else {
                if (bleCharacteristic.requestForNextDay) {
                    sendStartDailyLogCommand(isUpperLeg);
                }
            }
        }
        return status;
    }

    /**
     * Queues the starting log index notification first and then the log request command, both to
     * mLastCmdBluetoothDevice. It marks the leg's daily log object as in progress when present,
     * and it always returns GATT_SUCCESS.
     */
    public int sendStartDailyLogCommand(boolean isUpperLeg){

        BleEpgDailyLogData bleCharacteristic;
        if(isUpperLeg){
            bleCharacteristic= (BleEpgDailyLogData) getBleCharacteristic(NovusDataServiceUUID.BNS_BT_UPPER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID);
            sendNotificationCommand(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID, true);
            sendNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_LOGS__COMMAND_ID, true);
        }
        else {
            bleCharacteristic= (BleEpgDailyLogData) getBleCharacteristic(NovusDataServiceUUID.BNS_BT_LOWER_EPG_DAILY_LOG_CHANNEL__CHARACTERISTIC_ID);
            sendNotificationCommand(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID, true);
            sendNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_LOGS__COMMAND_ID, true);
        }
        if(bleCharacteristic!=null)
            bleCharacteristic.uuidInProgress=true;
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Only stores the value; no event is posted for gait amplitude writes.
     */
    private int handleEPGChannelAmplitudeGaitModeWriteRequests(String uuid, byte[] value , boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);
        return status;
    }

    /**
     * Only stores the value; no event is posted for training amplitude writes.
     */
    private int handleEPGChannelAmplitudeTrainingModeWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);
        return status;
    }

    /**
     * After a successful store, posts MSG_STIMULATION_TIMING with the stored position and the
     * object.
     */
    private int handleEPGStimulationTimingWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleEpgStimulationTiming bleCharacteristic = (BleEpgStimulationTiming) getBleCharacteristic(uuid);
            EventBus.getDefault().post(new MessageEvent("MSG_STIMULATION_TIMING",bleCharacteristic.mEpgPostion, bleCharacteristic));
        }
        return status;
    }

    /**
     * Only a successful lower EPG write ends connection processing. It sets the state to
     * BondedNormal, drops the connection timer without sending a refresh, calls
     * startAdvertising(false) and posts MSG_CONNECT_COMPLTED. Upper writes are only stored.
     */
    private int handleEPGTrainingSettingsWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            if (!isUpperLeg) {
                curEpgState = EpgState.BondedNormal;
                cancelConnectionTimer();

                // Connection processing for this leg is done
                mNovusBluetoothManager.startAdvertising(false);
                EventBus.getDefault().post(new MessageEvent("MSG_CONNECT_COMPLTED",legPosition));
                Log.d(TAG, "Sending Connect Process Completed MSG for : " + legPosition);
            }
        }
        return status;
    }

    /**
     * After a successful store, posts MSG_STIMULATION_LEVEL with the stored position and the
     * object.
     */
    private int handleEpgStimulationLevelWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleEpgStimulationLevel bleCharacteristic = (BleEpgStimulationLevel) getBleCharacteristic(uuid);
            EventBus.getDefault().post(new MessageEvent("MSG_STIMULATION_LEVEL",bleCharacteristic.mEpgPostion, bleCharacteristic));
        }
        return status;
    }
    /**
     * After a successful store, posts MSG_VIBRATION_FEEDBACK with the stored position and the
     * object.
     */
    private int handleEpgStimulationFeedbackWriteRequests(String uuid, byte[] value, boolean isUpperLeg) {
        int status = BluetoothGatt.GATT_SUCCESS;
        status = handleWriteRequests(uuid, value,isUpperLeg);

        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            BleEpgStimulationFeedback bleCharacteristic = (BleEpgStimulationFeedback) getBleCharacteristic(uuid);
            EventBus.getDefault().post(new MessageEvent("MSG_VIBRATION_FEEDBACK",bleCharacteristic.mEpgPostion, bleCharacteristic));
        }
        return status;
    }
    /**
     * The order matters: the bond flag is saved and EPG times are requested first. Only then is
     * the pending refresh sent, or, when none is owed, firmware compatibility checked.
     */
    private void handleConnectionProcessingCompleted() {
        String bondedKey = "BONDED_LEFT";
        if (legPosition == Enums.LegType.LEFT_LEG) {
            bondedKey = "BONDED_LEFT";
        }
        else {
            bondedKey = "BONDED_RIGHT";
        }
        // Both getEpgData lookups below must return non-null data, because isEpgAvail is read from
        // them directly.
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();

        TelverioPreferences prefs = TelverioPreferences.getInstance();
        prefs.putBooleanInPrefs(mContext.getApplicationContext(), bondedKey, true);

        // Request this leg's EPG times once after connecting.
        if (mUpdateEpgTime) {

            BNSEpgData BNSUpperEpgData = null;
            BNSEpgData BNSLowerEpgData = null;

            if (legPosition == Enums.LegType.RIGHT_LEG) {
                BNSUpperEpgData = bnsBodyData.getEpgData(Enums.EpgPositionType.UpperRight);
                BNSLowerEpgData = bnsBodyData.getEpgData(Enums.EpgPositionType.LowerRight);
            }
            else {
                BNSUpperEpgData = bnsBodyData.getEpgData(Enums.EpgPositionType.UpperLeft);
                BNSLowerEpgData = bnsBodyData.getEpgData(Enums.EpgPositionType.LowerLeft);
            }

            // Once connection processing completed if we are still avail we will send request time.
            if (BNSUpperEpgData.isEpgAvail) {
                    Log.d(TAG, "Request Upper EPG Time Notification Command for " + legPosition);
                    sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_TIME__COMMAND_ID, true);
            }
            if (BNSLowerEpgData.isEpgAvail) {
                    Log.d(TAG, "Request Lower EPG Time Notification Command for " + legPosition);
                    sendNotificationCommand(mLastCmdBluetoothDevice,NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_TIME__COMMAND_ID, true);
            }

            // Cleared so that later completions after the same init skip the time requests.
            mUpdateEpgTime = false;
        }
       // A true return means the refresh was just sent, and the firmware check is skipped on this
       // pass.
       if(!ConnectionProcessingCompletedSendRefreshIfNeeded()) {
           // Check for compatible firmware if we did not need to request refresh.
           if (!bnsBodyData.checkCompatibleFirmware(legPosition))
           {
               EventBus.getDefault().post(new MessageEvent("MSG_FAULT_STATUS",LegStatusConsts.EPGFirmwareNotCompatible));

           }
       }
    }

    /**
     * Listed in handshake order; see curEpgState for the transitions.
     */
    public enum EpgState {
        NotBonded,BondingInProgress,BondedAppStarting,BondedNormal
    }

    /**
     * Returns this leg's UUID-keyed map from the shared singleton, or null when legPosition is
     * neither leg.
     */
    public HashMap<String, BleCharacteristic> getBleLegData() {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();

        HashMap<String, BleCharacteristic> dataStorage = null;
        if (legPosition == Enums.LegType.LEFT_LEG) {
            dataStorage = bnsBodyData.leftLegData.uuidLegData;
        }
        else if (legPosition == Enums.LegType.RIGHT_LEG) {
            dataStorage = bnsBodyData.rightLegData.uuidLegData;
        }

        return dataStorage;
    }

    /**
     * Depends on legPosition being LEFT_LEG or RIGHT_LEG, since otherwise the map is null and the
     * get throws. Returns null for a UUID that is not in the map.
     */
    public BleCharacteristic getBleCharacteristic(String uuid) {
        BleCharacteristic bleCharacteristic = null;

        HashMap<String, BleCharacteristic> dataStorage = getBleLegData();
        bleCharacteristic = dataStorage.get(uuid);

        return bleCharacteristic;
    }

    /**
     * Maps the leg and the upper flag to an EPG position. Example: RIGHT_LEG with true gives
     * UpperRight, and LEFT_LEG with false gives LowerLeft.
     */
    public Enums.EpgPositionType getEpgPosition(boolean isUpperLeg){

        if (legPosition == Enums.LegType.RIGHT_LEG){
            if(isUpperLeg){
                return Enums.EpgPositionType.UpperRight;
            }
            else
                return Enums.EpgPositionType.LowerRight;
        }
        else if (legPosition == Enums.LegType.LEFT_LEG) {
            if(isUpperLeg){
                return Enums.EpgPositionType.UpperLeft;
            }
            else
                return Enums.EpgPositionType.LowerLeft;
        }

        // Reached only when legPosition is neither leg.
        return Enums.EpgPositionType.LowerLeft;
    }
    /**
     * Reads the flag that handleCentralDeviceInfoWriteRequests saved for this leg, and returns
     * false for any other legPosition.
     */
    public boolean isCentralUpper() {

        boolean blnCentralUpper = false;

        if (legPosition == Enums.LegType.RIGHT_LEG) {
            TelverioPreferences prefs = TelverioPreferences.getInstance();
            blnCentralUpper = prefs.getBooleanFromPrefs(mContext.getApplicationContext(), "RIGHT_UPPER_IS_CENTRAL");
        }
        else if (legPosition == Enums.LegType.LEFT_LEG) {
            TelverioPreferences prefs = TelverioPreferences.getInstance();
            blnCentralUpper = prefs.getBooleanFromPrefs(mContext.getApplicationContext(), "LEFT_UPPER_IS_CENTRAL");
        }

        return blnCentralUpper;
    }
}
