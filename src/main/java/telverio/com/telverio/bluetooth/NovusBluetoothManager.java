/*
 * Runs the phone as a BLE GATT peripheral for two legs: it opens one GATT server, has a left and a
 * right NovusLegNetwork register their services, and advertises as one leg at a time under a
 * leg-specific adapter name and service UUID. The GATT server callback sorts each connection, read
 * and write to a leg by device name, stored MAC address or owning service, and posts MSG_CONNECTED
 * or MSG_DISCONNECTED on EventBus. Advertising changes go stop, then a 100 ms timer, then start,
 * carried by mAdvertisePending; a 5 s switch timer alternates legs while neither is connected.
 * Startup runs initBLE, then initBluetooth after 100 ms, then addServices and addNextService.
 * Outgoing notifications pass through a FIFO queue that waits for a done-processing write or a 3 s
 * timeout.
 */
package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.constants.uuiddata.NovusDeviceIDServiceUUID;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.SDKUtil;
import telverio.com.telverio.utill.SetupUtil;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Kept as a process-wide singleton, so GATT callbacks, Handler runnables and Timer threads all
 * change the same fields; most entry points are synchronized on this instance for that reason.
 */
public class NovusBluetoothManager extends Binder implements IL300Go {
    private final static String TAG = "BLE Manager:";

    /**
     * Created by the two-argument getInstance on its first call; the no-argument getInstance
     * returns null until then.
     */
    private static NovusBluetoothManager anInstance;

    protected BluetoothGattServer mGattServer;
    protected BluetoothLeAdvertiser mAdvertiser;

    /**
     * Both leg objects are null until initBluetooth builds them and become null again in
     * resetBluetoothManager, so helper methods such as shouldAdvertise and isLegConnected check
     * for null before use.
     */
    protected NovusLegNetwork  mLeftLeg = null;
    protected NovusLegNetwork  mRightLeg = null;
    protected BluetoothAdapter mBluetoothAdapter = null;
    protected BluetoothManager mBluetoothManager = null;
    /**
     * Device and MAC fields are filled on connection, by getLegType(device, characteristic) and by
     * setBondedDevice; a disconnect sets the MAC to an empty string, while setBondedDevice(null)
     * sets it to null.
     */
    protected BluetoothDevice  mBluetoothDeviceLeft = null;
    protected BluetoothDevice  mBluetoothDeviceRight = null;
    protected String  mMacAddressLeft = null;
    protected String  mMacAddressRight = null;
    protected Context mContext;

    /**
     * Handlers built with no Looper argument attach to the looper of the thread that constructs
     * the manager, so posted runnables run there and not on the GATT callback thread.
     */
    protected Handler mHandler = new Handler();
    protected Handler mAdvertiseHandler = new Handler();
    /**
     * Used for the 2500 ms re-advertise after a requested disconnect and for
     * sendDelayedDisconnectCommand.
     */
    private Handler mDisconnectHandler = new Handler();

    /**
     * The head of the queue is the command currently sent; it stays there until a done-processing
     * write or the 3000 ms CommandTimerTask removes it.
     */
    private Queue<BLECommand> cmdQueue = new LinkedList<>();
    final int CMD_DELAY = 250;

    /**
     * Non-null from when a command that needs a response is sent until cancelQueueCommandTimer
     * runs.
     */
    private Timer mCommandTimer = null;
    final int COMMAND_TIMEOUT = 3000;
    /**
     * Scheduled by advertiseBleData and cancelled on a correct-leg connection or before each new
     * advertisement; firing re-picks the leg to advertise.
     */
    private Timer mLegSwitchTimer = null;
    final int LEG_SWITCH_TIMEOUT = 5000;

    protected Timer mInitTimer = null;
    final int STARTUP_DELAY = 100;

    private Timer mStopAndStartAdvertiseTimer = null;
    final int STOP_ADVERTISING_DELAY = 100;

    /**
     * While false, onConnectionStateChange ignores new connections; set true by the first
     * advertiseBleData call or by the runnable posted after the last service is added.
     */
    protected boolean mBluetoothInitCompleted = false;
    private Handler mCbHandler;

    /**
     * Last leg that connected; reset to NA on any disconnect and used by sendDisconnectCommand
     * when it is given NA.
     */
    private Enums.LegType mConnectedLeg = Enums.LegType.NA;
    /**
     * The leg the advertiser currently presents; isWrongConnection compares against it and
     * stopAdvertising(boolean) uses it to choose which callback to stop.
     */
    private Enums.LegType mAdvertiseLeg = Enums.LegType.NA;

    // The leg to be disconnected or are in the process of being disconnected.
    private Enums.LegType mSwitchDisconnectLeg = Enums.LegType.NA;

    /**
     * Set when a start request arrives while already advertising; StopAndStartTimerTask consumes
     * it 100 ms after the stop and clears both pending fields.
     */
    private boolean mAdvertisePending = false;
    private Enums.LegType mAdvertisePendingLeg = Enums.LegType.NA;

    /**
     * True from startAdvertisingFromGUI until the central writes the
     * done-with-connection-processing characteristic or stopAdvertisingFromGUI runs; while true,
     * the switch timer uses the GUI leg-choice rules.
     */
    protected boolean mAdvertisingFromGUI = false;

    /**
     * Read by the runnable posted in addNextService, which sends a disconnect to each recorded
     * device and then clears these fields.
     */
    protected boolean mTooEarlyConnection = false;
    protected BluetoothDevice mTooEarlyLeftDevice = null;
    protected BluetoothDevice mTooEarlyRightDevice = null;
    protected boolean mTooEarlyLeftDetected = false;
    protected boolean mTooEarlyRightDetected = false;
    /**
     * Cursor of the service registration sequence: leftDeviceIDService, leftDeviceDataService,
     * rightDeviceIDService, rightDeviceDataService, then NA.
     */
    protected Enums.BleServiceType mCurService = Enums.BleServiceType.NA;

    //---------------------------------------------------------------------------------
    public AdvertiseCallback mAdvLeftCallback = new AdvertiseCallback() {
        @Override
        public synchronized void onStartFailure(int error) {
            super.onStartFailure(error);
            Log.e("BLE", "Advertising failed: " + error);

            String errorMsg = "Not Advertising";
            switch (error) {
            case ADVERTISE_FAILED_ALREADY_STARTED:
                errorMsg = "App was already advertising";
                break;
            case ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorMsg = "Not Advertising.  Advertisement is larger than 31 bytes";
                break;
            case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                errorMsg = "Not Advertising.  Advertising not supported.";
                break;
            case ADVERTISE_FAILED_INTERNAL_ERROR:
                errorMsg = "Not Advertising.  Internal error occurred.";
                break;
            case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorMsg = "Not Advertising. Too many advertisers.";
                break;
            }
            Log.d("BLE", errorMsg);

            // Retry later unless advertising has already been started.
            if (error != AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                mAdvertiseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAdvertising(true);
                    }
                }, 1000);
            } else {
                mIsAdvertising = true;
            }
        }

        @Override
        public synchronized void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.d(TAG, "Advertising Successful settingsInEffect : " + settingsInEffect.toString());
            Log.d(TAG, "Advertising Successful Name : " + BluetoothAdapter.getDefaultAdapter().getName());
            mIsAdvertising = true;
        }
    };

    /**
     * Right-leg advertise callback, used with the right leg's start and stop calls.
     */
    public AdvertiseCallback mAdvRightCallback = new AdvertiseCallback() {
        @Override
        public synchronized void onStartFailure(int error) {
            super.onStartFailure(error);
            Log.e("BLE", "Advertising failed: " + error);

            String errorMsg = "Not Advertising";
            switch (error) {
            case ADVERTISE_FAILED_ALREADY_STARTED:
                errorMsg = "App was already advertising";
                break;
            case ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorMsg = "Not Advertising.  Advertisement is larger than 31 bytes";
                break;
            case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                errorMsg = "Not Advertising.  Advertising not supported.";
                break;
            case ADVERTISE_FAILED_INTERNAL_ERROR:
                errorMsg = "Not Advertising.  Internal error occurred.";
                break;
            case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorMsg = "Not Advertising. Too many advertisers.";
                break;
            }
            Log.d("BLE", errorMsg);

            // Retry later unless advertising has already been started.
            if (error != AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                mAdvertiseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAdvertising(true);
                    }
                }, 1000);
            }
        }

        @Override
        public synchronized void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.d(TAG, "Advertising Successful settingsInEffect : " + settingsInEffect.toString());
            Log.d(TAG, "Advertising Successful Name : " + BluetoothAdapter.getDefaultAdapter().getName());
            mIsAdvertising = true;
        }
    };



    //---------------------------------------------------------------------------------
    public BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public synchronized void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
            getConnectedDevices();
            super.onConnectionStateChange(device, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Connections that arrive before startup finishes are not processed; the link
                    // itself is left open and no leg state changes.
                    if (!mBluetoothInitCompleted) {
                        Log.d(TAG, "Ignoring too early connection : " + AppUtil.getBluetoothDeviceName(device) + " " + device.getAddress());
                        return;
                    }

                    // Leg chosen by device name containing "Left" or "Right", then by the MAC
                    // addresses saved in preferences.
                    final Enums.LegType legType = getLegType(device);

                    // If we are trying to advertise for left leg, but actually connected to right, we need
                    // to disconnect the right leg.
                    if (isWrongConnection(legType)) {
                        Log.d(TAG, "Connected to the WRONG leg. Send Disconnect " + legType);
                        sendDisconnectCommand(legType, device);
                        return;
                    } else {
                        // Stops the pending leg switch so the advertised leg is not flipped 5 s
                        // after this leg has connected.
                        cancelLegSwitchTimer();
                    }
                    final NovusLegNetwork leg;
                    if (legType == Enums.LegType.LEFT_LEG) {
                        mConnectedLeg = Enums.LegType.LEFT_LEG;
                        leg = mLeftLeg;
                        mBluetoothDeviceLeft = device;
                        mMacAddressLeft = device.getAddress();
                        mLeftLeg.mLastCmdBluetoothDevice = device;
                    } else if (legType == Enums.LegType.RIGHT_LEG) {
                        mConnectedLeg = Enums.LegType.RIGHT_LEG;
                        leg = mRightLeg;
                        mBluetoothDeviceRight = device;
                        mMacAddressRight = device.getAddress();
                        mRightLeg.mLastCmdBluetoothDevice = device;
                    } else {
                        leg = null;
                    }
                    if (leg != null) {
                        // Find out what is the current state.
                        boolean startConnectTimer = false;
                        boolean isAdvertising = false;
                        // BondedNormal starts connection processing and re-advertising,
                        // BondedAppStarting starts processing only, and any other state does
                        // neither while the leg is still marked connected below.
                        switch (leg.curEpgState) {
                        case BondedNormal:
                            startConnectTimer = true;
                            isAdvertising = true;
                            break;

                        case BondedAppStarting:
                            startConnectTimer = true;
                            break;
                        }

                        // Runs before startAdvertising, which reads each leg's getConnectedStatus
                        // when it chooses the next leg to advertise.
                        leg.deviceConnected(true);

                        // Start the connection processing for the connected leg.
                        if (startConnectTimer) {
                            if (legType == Enums.LegType.LEFT_LEG) {
                                // Connection processing is posted to mHandler, so it runs on that
                                // handler's thread after this synchronized callback returns.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLeftLeg.connectionProcessingTimer(mGattServer, mBluetoothDeviceLeft);
                                    }
                                });

                            } else if (legType == Enums.LegType.RIGHT_LEG) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRightLeg.connectionProcessingTimer(mGattServer, mBluetoothDeviceRight);
                                    }
                                });
                            }
                        }

                        // Restart advertising if state machine indicated we need to be advertising.
                        if (isAdvertising) {
                            startAdvertising(false);
                        }
                        Log.d(TAG, "Connected Device Name : " + AppUtil.getBluetoothDeviceName(device) + " " + device.getAddress());
                        // Subscribers get the connected leg type with the MSG_CONNECTED event.
                        EventBus.getDefault().post(new MessageEvent("MSG_CONNECTED", legType));

                    } else {
                        Log.d(TAG, "Connected but not bonded yet.");
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // A disconnect we requested ourselves only needs advertising restarted for that leg.
                    final Enums.LegType aLegType = getLegType(device);
                    // Cleared on any disconnect, including one from the leg that is not the last
                    // connected one.
                    mConnectedLeg = Enums.LegType.NA;
                    // A disconnect this manager asked for only resets the marker and, when the
                    // advertiser still presents that same leg, restarts advertising after 2500 ms;
                    // because both fields start at NA, an unidentified device dropping while no
                    // disconnect is pending also lands here.
                    if (mSwitchDisconnectLeg == aLegType) {
                        Log.d(TAG, "Disconnected by Android Command : " + AppUtil.getBluetoothDeviceName(device));
                        mSwitchDisconnectLeg = Enums.LegType.NA;
                        if (mAdvertiseLeg == aLegType) {
                            mDisconnectHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAdvertising(true);
                                }
                            }, 2500);
                        }
                    } else {
                        Log.d(TAG, "Disconnected for : " + AppUtil.getBluetoothDeviceName(device));
                        NovusLegNetwork leg = null;
                        if (aLegType == Enums.LegType.LEFT_LEG) {
                            leg = mLeftLeg;
                        } else if (aLegType == Enums.LegType.RIGHT_LEG) {
                            leg = mRightLeg;
                        }
                        boolean advertiseEPG = false;
                        boolean advertiseApp = false;

                        // If the last disconnection was not caused by an EPG nor App switch, then we need to advertise right away.
                        if (leg != null) {
                            // Find out the current BLE Leg State.
                            switch (leg.curEpgState) {
                            case BondingInProgress:
                                // Keep the same leg advertising while bonding is in progress.
                                if (isAdvertising() == false) {
                                    // Requested to continue to advertise.
                                    advertiseEPG = true;
                                }
                                break;

                            case BondedNormal:
                            case BondedAppStarting:
                                // We lost connection, we need to start advertising again.
                                advertiseApp = true;
                                break;
                            }
                        }
                        // Cleanup, re-advertising and the MSG_DISCONNECTED event all need a device
                        // name; a device that reports no name leaves its leg marked connected and
                        // posts nothing.
                        if (device.getName() != null) {
                            if (leg != null) {
                                leg.deviceConnected(false);
                                leg.cancelRetryTimer();
                                leg.cancelConnectionTimer();
                            }
                            // The side is chosen again by name here, independently of aLegType;
                            // SDK and setup state for that side are cleared and its leg index set
                            // to -1.
                            if (device.getName().contains("Left")) {
                                if (SDKUtil.getInstance().getBleLeftDevices() != null) {
                                    SDKUtil.getInstance().getBleLeftDevices().setBleDevices(null);
                                    SDKUtil.getInstance().setDeviceLeftStatus(false);
                                    SetupUtil.getInstance().setLeftLeg(-1);
                                }
                                mBluetoothDeviceLeft = null;
                                mMacAddressLeft = "";
                            } else if (device.getName().contains("Right")) {
                                if (SDKUtil.getInstance().getBleRightDevices() != null) {
                                    SDKUtil.getInstance().getBleRightDevices().setBleDevices(null);
                                    SDKUtil.getInstance().setDeviceRightStatus(false);
                                    SetupUtil.getInstance().setRightLeg(-1);
                                }
                                mBluetoothDeviceRight = null;
                                mMacAddressRight = "";
                            }

                            // Start advertising again for the appropriate leg.
                            if (advertiseApp) {
                                startAdvertising(true);
                            } else if (advertiseEPG) {
                                startAdvertising(aLegType);
                            }
                            EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", aLegType));
                        }
                    }
                }
            } else {
                Log.d(TAG, "onConnectionStateChange status (Unexpected) : " + status);
            }
        }

        @Override
        public synchronized void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Service add failed : " + service.getUuid() + ", Error : " + status);
            } else {
                Log.d(TAG, "Service added successfully : " + service.getUuid());
                if (service.getUuid().equals(AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOVUS_DATA__SERVICE_ID_RIGHT))) {
                    mAdvertiseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAdvertising(true);
                        }
                    }, 500);
                }
            }
        }

        @Override
        public synchronized void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            NovusLegNetwork.BleResponseType rec = null;

            Log.d(TAG, "Read Request for " + AppUtil.getBluetoothDeviceName(device) + " " + characteristic.getUuid().toString());

            // Determine Leg Type

            Enums.LegType legType = getLegType(device, characteristic);
            if (legType == Enums.LegType.LEFT_LEG) {
                rec = mLeftLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);

            } else if (legType == Enums.LegType.RIGHT_LEG) {
                rec = mRightLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            } else {
                // The peripheral device info characteristic is handled by the left leg even
                // when the leg type cannot be determined.
                if (characteristic.getUuid().equals(mLeftLeg.mServiceCharacteristics.peripheralDeviceInfoCharacteristic.getUuid())) {
                    rec = mLeftLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                } else {
                    rec = mLeftLeg.getBleResponseRec();
                    rec.status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
                }
            }
            if (rec.status == BluetoothGatt.GATT_SUCCESS) {
                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, rec.data);
            } else {
                mGattServer.sendResponse(device, requestId, rec.status, offset, null);
            }
        }

        @Override
        public synchronized void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            Log.d(TAG, "Write Request for " + AppUtil.getBluetoothDeviceName(device) + " " + characteristic.getUuid().toString());
            int response = BluetoothGatt.GATT_SUCCESS;
            NovusLegNetwork network = null;

            // Determine Leg Type
            Enums.LegType legType = getLegType(device, characteristic);
            if (legType == Enums.LegType.LEFT_LEG) {
                response = BluetoothGatt.GATT_SUCCESS;
                network = mLeftLeg;
            } else if (legType == Enums.LegType.RIGHT_LEG) {
                response = BluetoothGatt.GATT_SUCCESS;
                network = mRightLeg;
            } else {
                Log.d(TAG, "Write Request.  Unable to determine Leg Type, sending GATT_REQUEST_NOT_SUPPORTED.");
                response = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
            if (responseNeeded) {
                mGattServer.sendResponse(device, requestId, response, 0, value);
                Log.d(TAG, "send Response for " + characteristic.getUuid() + " status : " + response + " " + device.getAddress());
            }

            // Special Case for BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID.
            if (characteristic.getUuid().equals(AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID))) {
                cancelQueueCommandTimer();
                deQueueCommand();
            }

            if (network != null) {
                network.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            }
            // The central finishing connection processing ends GUI mode, so later switch timers
            // use the bonded-leg rules.
            if (characteristic.getUuid().equals(AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_WITH_CONNECTION_PROCESSING__CHARACTERISTIC_ID))) {
                mAdvertisingFromGUI = false;
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            Log.d(TAG, "Notification sent. Status: " + status + " for " + AppUtil.getBluetoothDeviceName(device));
        }
    };

    //---------------------------------------------------------------------------------
    protected boolean mIsAdvertising = false;
    /**
     * Stops addServices from registering again; set true when addNextService reaches its last step
     * and reset by resetBluetoothManager.
     */
    protected boolean servicesAdded = false;

    /**
     * The adapter taken from the manager is used for isBluetoothEnabled and the bonded-device
     * lists, while advertising uses BluetoothAdapter.getDefaultAdapter.
     */
    protected NovusBluetoothManager(BluetoothManager aBluetoothManager, Context context) {
        mBluetoothManager = aBluetoothManager;
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mAdvertisingFromGUI = false;
        mContext = context;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static NovusBluetoothManager getInstance(BluetoothManager aBluetoothManager, Context context) {
        if (anInstance == null) {
            anInstance = new NovusBluetoothManager(aBluetoothManager, context);
        }
        return anInstance;
    }
    @Override
    public void setData() {
    }

    public static NovusBluetoothManager getInstance() {
        return anInstance;
    }
    @Override
    public void initBLE() {

        resetBluetoothManager();

        // Initialize the GATT server.
        mGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallback);

        // Turn Bluetooth off and close the GATT server.
        Log.d(TAG, "Turning oFF the Bluetooth...");
        setBluetooth(false);
        // A failing close is ignored so the startup timer is still scheduled.
        try {
            mGattServer.close();
        } catch (Exception e) {
        }

        // Continue the startup after a short delay.
        mInitTimer = new Timer();
        mInitTimer.schedule(new InitStartupTimerTask(), STARTUP_DELAY);
    }

    /**
     * Returns the manager to its pre-startup values: legs, devices, advertise flags and the
     * too-early records are cleared and the service registration can run again.
     */
    protected void resetBluetoothManager() {
        servicesAdded = false;
        mLeftLeg = null;
        mRightLeg = null;
        mBluetoothDeviceLeft = null;
        mBluetoothDeviceRight = null;
        mConnectedLeg = Enums.LegType.NA;
        mAdvertiseLeg = Enums.LegType.NA;
        mSwitchDisconnectLeg = Enums.LegType.NA;
        mAdvertisePending = false;
        mAdvertisePendingLeg = Enums.LegType.NA;
        mAdvertisingFromGUI = false;
        mBluetoothInitCompleted = false;
        mStopAndStartAdvertiseTimer = null;

        mTooEarlyConnection = false;
        mTooEarlyLeftDevice = null;
        mTooEarlyRightDevice = null;
        mTooEarlyLeftDetected = false;
        mTooEarlyRightDetected = false;

        // A new queue discards any commands still waiting.
        cmdQueue = new LinkedList<BLECommand>();
    }

    /**
     * Runs initBluetooth on the Timer's own thread, not on a Looper thread.
     */
    class InitStartupTimerTask extends TimerTask {
        @Override
        public void run() {
            initBluetooth();
        }
    }

    /**
     * Opens a new GATT server and builds both legs before addServices, which skips any leg that is
     * still null.
     */
    public void initBluetooth() {
        mGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallback);
        mLeftLeg = new NovusLegNetwork(Enums.LegType.LEFT_LEG, mContext, this);
        mLeftLeg.initLegNetwork(mBluetoothManager);

        mRightLeg = new NovusLegNetwork(Enums.LegType.RIGHT_LEG, mContext, this);
        mRightLeg.initLegNetwork(mBluetoothManager);
        addServices();
    }

    /**
     * Only logs the GATT devices the manager reports as connected; any failure is logged and
     * swallowed.
     */
    public void getConnectedDevices() {
        // Log the devices that are already connected.
        try {
            List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

            if (devices.size() > 0) {
                for (BluetoothDevice aDevice : devices) {
                    try {
                        Log.d(TAG, "*** Device already connected. " + aDevice.getName() + " " + aDevice.getAddress());
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error trying to get list of connected devices : " + e.toString());
        }
    }

    public boolean isBluetoothInitCompleted() {
        return mBluetoothInitCompleted;
    }

    @Override
    public synchronized void setCallbackHandler(Handler aHandler) {
        mCbHandler = aHandler;
    }

    @Override
    public synchronized void removeCallbackHandler() {
        mCbHandler = null;
    }

    @Override
    public synchronized void startAdvertising(Enums.LegType aLeg) {
        if (mIsAdvertising) {
            // Defer advertising until after we stop advertising.
            stopAdvertising(false);
            mAdvertisePending = true;
            mAdvertisePendingLeg = aLeg;
        } else {
            mAdvertisePending = false;
            advertiseBleData(aLeg);
        }
    }

    /**
     * The leg comes from shouldAdvertiseSwitch; the pending fields are set before the stop so the
     * 100 ms task starts the new leg, and when no leg qualifies the stop runs with nothing pending
     * and the advertised leg becomes NA.
     */
    public synchronized void startAdvertising(boolean clearBondDevice) {
        // Get the leg and check to see if we should be advertising.
        Enums.LegType aLeg = shouldAdvertiseSwitch();
        if (aLeg != Enums.LegType.NA) {
            if (mIsAdvertising) {
                // Defer advertising until after we stop advertising.
                mAdvertisePending = true;
                mAdvertisePendingLeg = aLeg;
                stopAdvertising(clearBondDevice);
            } else {
                mAdvertisePending = false;
                advertiseBleData(aLeg);
            }
        } else {
            if (mIsAdvertising) {
                // Make sure the pending logic is turned off in case it got set from some other means.
                mAdvertisePending = false;
                stopAdvertising(clearBondDevice);
            }
            mAdvertiseLeg = Enums.LegType.NA;
        }
    }

    @Override
    public synchronized void startAdvertisingFromGUI() {
        // Get the leg and check to see if we should be advertising.
        Enums.LegType aLeg = shouldAdvertiseSwitchGUI();
        if (aLeg != Enums.LegType.NA) {
            // Set the flag to know user tapped continue from GUI.
            mAdvertisingFromGUI = true;
            if (mIsAdvertising) {
                // Defer advertising until after we stop advertising.
                stopAdvertising(true);
                mAdvertisePending = true;
                mAdvertisePendingLeg = aLeg;
            } else {
                mAdvertisePending = false;
                advertiseBleData(aLeg);
            }
        } else {
            if (mIsAdvertising) {
                // Make sure the pending logic is turned off in case it got set from some other means.
                mAdvertisePending = false;
                // The no-argument stop ends both advertisements at once and clears mIsAdvertising
                // without waiting for the 100 ms timer.
                stopAdvertising();
                mAdvertisingFromGUI = false;
            }
            mAdvertiseLeg = Enums.LegType.NA;
        }
    }


    @Override
    public synchronized void stopAdvertisingFromGUI() {
        mAdvertisingFromGUI = false;
        stopAdvertising();
    }

    @Override
    public synchronized void stopAdvertising(boolean doRestart) {
        try {
            if (mIsAdvertising == true || doRestart) {
                mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
                Log.d(TAG, "Stop Adverising " + mAdvertiseLeg);
                if (mAdvertiseLeg == Enums.LegType.LEFT_LEG) {
                    // Stop advertising the Left name only.
                    mAdvertiser.stopAdvertising(mAdvLeftCallback);

                } else if (mAdvertiseLeg == Enums.LegType.RIGHT_LEG) {
                    // Stop advertising the Right name only.

                    mAdvertiser.stopAdvertising(mAdvRightCallback);

                }
                stopAndStartAdverisingTimer();
            }
        } catch (Exception e) {
        }
        ;
    }

    /**
     * Acts only while advertising and stops whichever leg mAdvertiseLeg names, then schedules the
     * same 100 ms stop-and-start task.
     */
    public synchronized void stopAdvertising(Enums.LegType aLeg) {
        if (mIsAdvertising) {
            mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
            if (mAdvertiseLeg == Enums.LegType.LEFT_LEG) {
                // Stop advertising the Left name only.
                mAdvertiser.stopAdvertising(mAdvLeftCallback);

            } else if (mAdvertiseLeg == Enums.LegType.RIGHT_LEG) {
                // Stop advertising the Right name only.

                mAdvertiser.stopAdvertising(mAdvRightCallback);

            }
            stopAndStartAdverisingTimer();
        }
    }

    /**
     * Not synchronized and uses no timer; pending fields are left unchanged, and a null advertiser
     * skips the stop calls while the flags are still cleared.
     */
    public void stopAdvertising() {
        // Stop advertising for both legs.
        mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (mAdvertiser != null) {
            mAdvertiser.stopAdvertising(mAdvLeftCallback);
            mAdvertiser.stopAdvertising(mAdvRightCallback);
        }
        mAdvertiseLeg = Enums.LegType.NA;
        mIsAdvertising = false;
    }

    /**
     * Sets the adapter name for the pending leg at once, so the name already changes during the
     * 100 ms gap, then schedules the task that finishes the switch.
     */
    public void stopAndStartAdverisingTimer() {
        // Set the name and start advertising in 100ms.
        if (mAdvertisePending) {
            setAdvertiseName(mAdvertisePendingLeg);
        }
        mStopAndStartAdvertiseTimer = new Timer();
        mStopAndStartAdvertiseTimer.schedule(new StopAndStartTimerTask(), STOP_ADVERTISING_DELAY);
    }

    /**
     * Locks the manager, marks advertising stopped and starts the pending leg if one is set; with
     * nothing pending it only clears the flag.
     */
    class StopAndStartTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (NovusBluetoothManager.this) {
                // We are stopped advertising.  So set the flag as so.
                mIsAdvertising = false;

                // See if we are to advertising something.
                if (mAdvertisePending) {
                    advertiseBleData(mAdvertisePendingLeg);
                    mAdvertisePending = false;
                    mAdvertisePendingLeg = Enums.LegType.NA;
                }
            }
        }
    }

    @Override
    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    @Override
    public Enums.LegType shouldAdvertise() {
        Enums.LegType result = Enums.LegType.NA;
        boolean isLeftBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_LEFT" );
        boolean isRightBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_RIGHT" );
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        if ((isLeftBonded) && (isLeftConnected == false)) {
            result = Enums.LegType.LEFT_LEG;
        } else if ((isRightBonded) && (isRightConnected == false)) {
            result = Enums.LegType.RIGHT_LEG;
        }
        return result;
    }

    /**
     * Ignores bonding and alternates from the leg now advertised; example: advertising LEFT with
     * neither leg connected gives RIGHT, and the next call from RIGHT gives LEFT again.
     */
    public Enums.LegType shouldAdvertiseSwitchGUI() {
        // Keep track of the same BleNetwork.
        Enums.LegType result = Enums.LegType.NA;
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        if ((mAdvertiseLeg == Enums.LegType.NA) || (mAdvertiseLeg == Enums.LegType.RIGHT_LEG)) {
            if (!isLeftConnected) {
                result = Enums.LegType.LEFT_LEG;
            } else if (!isRightConnected) {
                result = Enums.LegType.RIGHT_LEG;
            }
        } else if (mAdvertiseLeg == Enums.LegType.LEFT_LEG) {
            if (!isRightConnected) {
                // Continue to advertise as the right leg.
                result = Enums.LegType.RIGHT_LEG;
            } else if (!isLeftConnected) {
                result = Enums.LegType.LEFT_LEG;
            }
        }
        return result;
    }

    /**
     * True only when the given leg is bonded in preferences and its leg object is not connected;
     * NA always gives false.
     */
    public boolean shouldAdvertise(Enums.LegType aLeg) {
        boolean result = false;
        boolean isLeftBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_LEFT" );
        boolean isRightBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_RIGHT" );
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        if ((aLeg == Enums.LegType.LEFT_LEG) && (isLeftBonded) && (!isLeftConnected)) {
            result = true;
        } else if ((aLeg == Enums.LegType.RIGHT_LEG) && (isRightBonded) && (!isRightConnected)) {
            result = true;
        }
        return result;

    }

    /**
     * Alternates like the GUI version but only among legs bonded and not connected; example: only
     * the left leg bonded while advertising LEFT keeps LEFT, and both bonded and free while
     * advertising LEFT gives RIGHT.
     */
    public Enums.LegType shouldAdvertiseSwitch() {
        // Keep track of the same BleNetwork.
        Enums.LegType result = Enums.LegType.NA;
        boolean isLeftBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_LEFT" );
        boolean isRightBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_RIGHT" );
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        boolean canLeftConnect = ((isLeftBonded) && (!isLeftConnected));
        boolean canRightConnect = ((isRightBonded) && (!isRightConnected));
        if ((mAdvertiseLeg == Enums.LegType.NA) || (mAdvertiseLeg == Enums.LegType.RIGHT_LEG)) {
            if (canLeftConnect) {
                result = Enums.LegType.LEFT_LEG;
            } else if (canRightConnect) {
                result = Enums.LegType.RIGHT_LEG;
            }
        } else if (mAdvertiseLeg == Enums.LegType.LEFT_LEG) {
            if (canRightConnect) {
                // Continue to advertise as the right leg.
                result = Enums.LegType.RIGHT_LEG;
            } else if (canLeftConnect) {
                result = Enums.LegType.LEFT_LEG;
            }
        }
        return result;
    }

    /**
     * True only when both legs are bonded and neither is connected, the one case where
     * shouldAdvertiseSwitch has another leg to switch to.
     */
    public boolean shouldStartSwitchTimer() {
        boolean result = true;
        boolean isLeftBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_LEFT" );
        boolean isRightBonded = TelverioPreferences.getInstance().getBooleanFromPrefs( mContext.getApplicationContext(), "BONDED_RIGHT" );
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        if ((isLeftBonded) && (!isLeftConnected) && (isRightBonded) && (!isRightConnected)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * True when neither leg is connected, whatever the bonding.
     */
    public boolean shouldStartSwitchTimerGUI() {
        boolean result;
        boolean isLeftConnected = false;
        boolean isRightConnected = false;
        if (mLeftLeg != null) {
            isLeftConnected = mLeftLeg.getConnectedStatus();
        }
        if (mRightLeg != null) {
            isRightConnected = mRightLeg.getConnectedStatus();
        }
        if ((!isLeftConnected) && (!isRightConnected)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Advertises connectable, in balanced mode at high transmit power, with timeout 0 so it does
     * not stop by itself; for NA getAdvertiseData returns null, so only the adapter name changes
     * and mAdvertiseLeg stays as it was.
     */
    private synchronized void advertiseBleData(Enums.LegType aLeg) {
        mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();

        // Advertise without a timeout.
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setConnectable(true)
                .setTimeout(0).build();
        setAdvertiseName(aLeg);
        AdvertiseData data = getAdvertiseData(aLeg);
        if (data != null) {
            // Cancel the Switch Timer.  If this entire method is accessed via the Legswitch timer (cancelled previously)
            // this won't do anything.  We need to do this, incase we call advertising from the disconnect event.
            cancelLegSwitchTimer();

            // See if we should start the switch timer.
            boolean doSwitch = false;
            // In GUI mode the timer starts when both legs are free; the bonded rule also applies
            // in either mode. Each start therefore schedules the next switch, giving a new leg
            // about every 5 s while neither leg connects.
            if ((mAdvertisingFromGUI && shouldStartSwitchTimerGUI()) || shouldStartSwitchTimer()) {
                doSwitch = true;
            }
            if (doSwitch) {
                mLegSwitchTimer = new Timer();
                mLegSwitchTimer.schedule(new LegSwitchTimerTask(), LEG_SWITCH_TIMEOUT);
            }

            // Starting Advertising.
            if (aLeg == Enums.LegType.LEFT_LEG) {
                mAdvertiser.startAdvertising(settings, data, mAdvLeftCallback);
            } else {
                mAdvertiser.startAdvertising(settings, data, mAdvRightCallback);
            }
            // Startup counts as complete once a start request is issued, before onStartSuccess
            // reports the result.
            if (!mBluetoothInitCompleted) {
                mBluetoothInitCompleted = true;
            }
            mAdvertiseLeg = aLeg;
            Log.d(TAG, "Started Advertising " + aLeg);
        }
    }

    /**
     * Changes the local adapter name that goes out in the advertisement: "LDroid" for left,
     * "RDroid" for right and an empty name for NA.
     */
    public void setAdvertiseName(Enums.LegType aLeg) {
        String name = "";
        if (aLeg == Enums.LegType.LEFT_LEG) {
            name = "LDroid";
        } else if (aLeg == Enums.LegType.RIGHT_LEG) {
            name = "RDroid";
        }
        BluetoothAdapter.getDefaultAdapter().setName(name);
    }

    /**
     * Holds only the leg's service UUID and the device name; NA yields null, which
     * advertiseBleData treats as nothing to advertise.
     */
    public AdvertiseData getAdvertiseData(Enums.LegType aLeg) {

        ParcelUuid service = null;
        if (aLeg == Enums.LegType.LEFT_LEG) {
            service = getLeftAdvertiseService();
        } else if (aLeg == Enums.LegType.RIGHT_LEG) {
            service = getRightAdvertiseService();
        }
        if (service != null) {
            return new AdvertiseData.Builder().addServiceUuid(service).setIncludeDeviceName(true).build();
        } else {
            return null;
        }
    }

    /**
     * Runs on a Timer thread after LEG_SWITCH_TIMEOUT and acts only if still advertising; the
     * restart goes through the stop-and-start path, and the advertiseBleData call at its end
     * schedules the next switch.
     */
    class LegSwitchTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isAdvertising()) {
                if (mAdvertisingFromGUI) {
                    startAdvertisingFromGUI();
                } else {
                    startAdvertising(false);
                }
            }
        }
    }

    /**
     * Fires 3000 ms after a response-needed command is sent; deQueueCommand then drops that
     * command and sends the next.
     */
    class CommandTimerTask extends TimerTask {

        @Override
        public void run() {
            // Drop the command that timed out and send the next one.
            Log.d(TAG, "Command Timed Out");
            deQueueCommand();
        }
    }

    /**
     * Cancelling a Timer drops its pending task; the field is nulled so later checks see no timer.
     */
    public void cancelLegSwitchTimer() {
        if (mLegSwitchTimer != null) {
            mLegSwitchTimer.cancel();
            mLegSwitchTimer = null;
        }
    }

    private ParcelUuid getAdvertiseService() {
        ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString("c113f010-632f-4648-b494-b69bed68c72d"));

        return parcelUuid;
    }

    /**
     * Returns the adapter's enable or disable result when a change is requested, and true when the
     * adapter is already in the wanted state; example: setBluetooth(false) on a disabled adapter
     * returns true and does nothing.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = adapter.isEnabled();
        if (enable && !isEnabled) {
            return adapter.enable();
        } else if (!enable && isEnabled) {
            return adapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }

    @Override
    public void shutdownBluetooth() {
        try {
            stopAdvertising();
            mGattServer.clearServices();
            mGattServer.close();
        } catch (Exception e) {
            Log.d(TAG, "Error trying to shutdownBluetooth : " + e.toString());
        }
    }

    @Override
    public synchronized void addServices() {
        try {
            if (servicesAdded == false) {
                // Add the LEFT Services.
                if (mLeftLeg != null) {
                    mLeftLeg.AddServices(mGattServer);
                }
                // Add the Right Services.
                if (mRightLeg != null) {
                    mRightLeg.AddServices(mGattServer);
                }
                if (mLeftLeg  != null) {
                    mLeftLeg.AddDeviceIDService(mGattServer);
                    mCurService = Enums.BleServiceType.leftDeviceIDService;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error trying to addServices : " + e.toString());
        }
    }

    /**
     * Each call advances one step; a step whose leg is null does nothing and leaves the cursor, so
     * the next call repeats it, and NA or any unlisted value does nothing.
     */
    public synchronized void addNextService() {
        switch (mCurService) {
        case leftDeviceIDService:
            if (mLeftLeg  != null) {
                mLeftLeg.AddDeviceDataService(mGattServer);
                mCurService = Enums.BleServiceType.leftDeviceDataService;
            }
            break;
        case leftDeviceDataService:
            if (mRightLeg  != null) {
                mRightLeg.AddDeviceIDService(mGattServer);
                mCurService = Enums.BleServiceType.rightDeviceIDService;
            }
            break;
        case rightDeviceIDService:
            if (mRightLeg  != null) {
                mRightLeg.AddDeviceDataService(mGattServer);
                mCurService = Enums.BleServiceType.rightDeviceDataService;
            }
            break;
        case rightDeviceDataService:
            servicesAdded = true;
            mCurService = Enums.BleServiceType.NA;

            // Wait before starting to advertise.
            mAdvertiseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothInitCompleted == false) {
                        mBluetoothInitCompleted = true;
                    }

                    if (mTooEarlyConnection) {
                        if (mTooEarlyLeftDevice != null) {
                            sendDisconnectCommand(Enums.LegType.LEFT_LEG, mTooEarlyLeftDevice);
                            mTooEarlyLeftDetected = true;
                        }
                        if (mTooEarlyRightDevice != null) {
                            sendDisconnectCommand(Enums.LegType.RIGHT_LEG, mTooEarlyRightDevice);
                            mTooEarlyRightDetected = true;
                        }
                        mTooEarlyConnection = false;
                        mTooEarlyLeftDevice = null;
                        mTooEarlyRightDevice = null;
                    }


                    startAdvertising(true);
                }
            }, 500);
            break;
        }
    }
    @Override
    public synchronized void removeServices() {
        if (mLeftLeg != null) {
            mLeftLeg.RemoveServices(mGattServer);
        }
        if (mRightLeg != null) {
            mRightLeg.RemoveServices(mGattServer);
        }
    }

    @Override
    public boolean isBluetoothEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * False when the requested leg object has not been built yet.
     */
    public boolean isLegConnected(boolean aIsLeft) {
        boolean result = false;
        if (aIsLeft) {
            if (mLeftLeg != null) {
                result = mLeftLeg.getConnectedStatus();
            }
        } else {
            if (mRightLeg != null) {
                result = mRightLeg.getConnectedStatus();
            }
        }
        return result;
    }

    /**
     * removeBond is called through reflection on every bonded device whose upper-cased name
     * contains the fixed name; a device with no name throws inside the try, is logged and skipped.
     */
    public synchronized void removePairedDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                try {
                    if (device.getName().toUpperCase().contains("L300 GO")) {
                        Log.d(TAG, "Removing Bonded Device " + device.getName());
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    }
                } catch (Exception e) {
                    Log.v("Removing", e.getMessage() + "");
                }
            }
        }
    }

    /**
     * Also requires the upper-cased name to contain LEFT or RIGHT; for NA the search text is "NA",
     * so only names containing those letters match.
     */
    synchronized void removeEPGPairedDevice(Enums.LegType aLeg) {
        String leg = "NA";
        if (aLeg == Enums.LegType.LEFT_LEG) {
            leg = "LEFT";
        } else if (aLeg == Enums.LegType.RIGHT_LEG) {
            leg = "RIGHT";
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                try {
                    if (device.getName().toUpperCase().contains("L300 GO") && (device.getName().toUpperCase().contains(leg))) {
                        Log.d(TAG, "Removing Bonded Device " + device.getName());
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    }
                } catch (Exception e) {
                    Log.v("Removing", e.getMessage() + "");
                }
            }
        }
    }

    @Override
    public void setBondedDevice(BluetoothDevice device, boolean isLeft) {
        if (isLeft) {
            mBluetoothDeviceLeft = device;
            if (device != null) {
                mMacAddressLeft = device.getAddress();
            } else {
                mMacAddressLeft = null;
            }
        } else {
            mBluetoothDeviceRight = device;
            if (device != null) {
                mMacAddressRight = device.getAddress();
            } else {
                mMacAddressRight = null;
            }
        }
    }

    /**
     * Each leg advertises its own fixed service UUID, so the leg on air can be told apart by UUID
     * as well as by name.
     */
    private ParcelUuid getLeftAdvertiseService() {
        ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString("c113f008-632f-4648-b494-b69bed68c72d"));
        return parcelUuid;
    }

    private ParcelUuid getRightAdvertiseService() {
        ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString("c113f009-632f-4648-b494-b69bed68c72d"));
        return parcelUuid;
    }

    /**
     * Closes the server through shutdownBluetooth; a new server is opened by initBluetooth.
     */
    public void restartGattServer() {
        shutdownBluetooth();

    }

    /**
     * Tries the device name first, then the service that owns the characteristic, matching the
     * left and right data and device-ID services; a leg found either way has its device and MAC
     * recorded here.
     */
    protected Enums.LegType getLegType(BluetoothDevice aBluetoothDevice, BluetoothGattCharacteristic characteristic) {
        Enums.LegType result = Enums.LegType.NA;
        String deviceName = aBluetoothDevice.getName();
        if (deviceName != null) {
            if (result == Enums.LegType.NA) {
                if (deviceName.contains("Left")) {
                    result = Enums.LegType.LEFT_LEG;
                } else if (deviceName.contains("Right")) {
                    result = Enums.LegType.RIGHT_LEG;
                }
            }
        }
        if (result == Enums.LegType.NA) {
            // Fall back to the service the characteristic belongs to.
            if (characteristic.getService().getUuid().equals(AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOVUS_DATA__SERVICE_ID_RIGHT))) {
                result = Enums.LegType.RIGHT_LEG;
            } else if (characteristic.getService().getUuid().equals(AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_RIGHT))) {
                result = Enums.LegType.RIGHT_LEG;
            } else if (characteristic.getService().getUuid().equals(AppUtil.getInstance().setUuid(NovusDataServiceUUID.BNS_BT_NOVUS_DATA__SERVICE_ID_LEFT))) {
                result = Enums.LegType.LEFT_LEG;
            } else if (characteristic.getService().getUuid().equals(AppUtil.getInstance().setUuid(NovusDeviceIDServiceUUID.BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_LEFT))) {
                result = Enums.LegType.LEFT_LEG;
            }
        }
        // Remember the device for the detected leg.
        if (result == Enums.LegType.LEFT_LEG) {
            mMacAddressLeft = aBluetoothDevice.getAddress();
            mBluetoothDeviceLeft = aBluetoothDevice;
        } else if (result == Enums.LegType.RIGHT_LEG) {
            mMacAddressRight = aBluetoothDevice.getAddress();
            mBluetoothDeviceRight = aBluetoothDevice;
        }
        return result;
    }

    /**
     * No side effects: the name is tried first, then the device address against MAC_ID_LEFT and
     * MAC_ID_RIGHT from preferences; example: an unnamed device whose address equals MAC_ID_RIGHT
     * gives RIGHT_LEG.
     */
    public Enums.LegType getLegType(BluetoothDevice aBluetoothDevice) {
        Enums.LegType result = Enums.LegType.NA;
        String deviceAddr = aBluetoothDevice.getAddress();
        String leftAddr =  TelverioPreferences.getInstance().getStringFromPrefs( mContext.getApplicationContext(), "MAC_ID_LEFT" );
        String rightAddr =  TelverioPreferences.getInstance().getStringFromPrefs( mContext.getApplicationContext(), "MAC_ID_RIGHT" );

        if(aBluetoothDevice.getName()!=null)
        {
            if (aBluetoothDevice.getName().contains("Left")) {
                result = Enums.LegType.LEFT_LEG;
            } else if (aBluetoothDevice.getName().contains("Right")) {
                result = Enums.LegType.RIGHT_LEG;
            }
        }

        if (result == Enums.LegType.NA) {
            if (deviceAddr.equals(leftAddr)) {
                result = Enums.LegType.LEFT_LEG;
            } else if (deviceAddr.equals(rightAddr)) {
                result = Enums.LegType.RIGHT_LEG;
            }
        }
        int bondState = aBluetoothDevice.getBondState();
        return result;
    }

    /**
     * Returns null for NA.
     */
    public NovusLegNetwork getLegNetwork(Enums.LegType aLegType) {
        NovusLegNetwork result = null;
        if (aLegType == Enums.LegType.LEFT_LEG) {
            result = mLeftLeg;
        } else if (aLegType == Enums.LegType.RIGHT_LEG) {
            result = mRightLeg;
        }
        return result;
    }

    /**
     * NA is never wrong; a known leg is wrong whenever it differs from mAdvertiseLeg, including
     * when nothing is advertised and mAdvertiseLeg is NA.
     */
    public boolean isWrongConnection(Enums.LegType aLegType) {
        boolean result = false;
        if (aLegType != Enums.LegType.NA) {
            if (mAdvertiseLeg != aLegType) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Any value other than RIGHT_LEG, NA included, goes to the left leg and its stored device.
     */
    public synchronized void sendBleNotificationCommand(byte[] aData, Enums.LegType aLegType, boolean aIsIndicate) {
        if (aLegType == Enums.LegType.RIGHT_LEG) {
            mRightLeg.sendNotificationCommand(mBluetoothDeviceRight, aData, aIsIndicate);
        } else {
            mLeftLeg.sendNotificationCommand(mBluetoothDeviceLeft, aData, aIsIndicate);
        }
    }



    /**
     * With an empty queue the new command is sent at once; otherwise it waits behind the head, and
     * when no command timer exists deQueueCommand removes the head and sends the next. Example:
     * head A with no timer, add B, so A is removed and B is sent.
     */
    public synchronized void queueCommand(BLECommand aCommand) {
        try {
            cmdQueue.add(aCommand);

            if (cmdQueue.size() == 1) {
                // No items are currently queued, so start this command right away.
                sendCommandFromQueue();
            } else if (mCommandTimer == null) {
                // Restart the Command Sequence in case it did not get started.
                deQueueCommand();
            }

        } catch (Exception e) {
            Log.d(TAG, "Error trying to queueCommand " + e.toString());
        }
    }

    /**
     * Drops the head and sends the next command if one remains; an empty queue does nothing.
     */
    public synchronized void deQueueCommand() {
        try {
            if (!cmdQueue.isEmpty()) {
                cmdQueue.remove();
                // See if there are additional commands in the queue.
                if (!cmdQueue.isEmpty()) {
                    sendCommandFromQueue();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error trying to deQueueCommand " + e.toString());
        }
    }

    /**
     * A characteristic without the NOTIFY property gets confirm set to true, sending an
     * indication; a command that needs no response leaves the queue right away and the following
     * command goes out on a later queueCommand or deQueueCommand call.
     */
    public synchronized void sendCommandFromQueue() {
        try {
            if (!cmdQueue.isEmpty()) {
                BLECommand cmd = cmdQueue.peek();
                boolean isNotify = true;
                if ((cmd.mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    isNotify = false;
                }
                cmd.mCharacteristic.setValue(cmd.mCommand);
                mGattServer.notifyCharacteristicChanged(cmd.mDevice, cmd.mCharacteristic, !isNotify);
                // Start Timer in case BLE does not respond.
                if (cmd.mResponseNeeded) {
                    mCommandTimer = new Timer();
                    mCommandTimer.schedule(new CommandTimerTask(), COMMAND_TIMEOUT);
                } else {
                    // Remove it from the queue since not waiting for a response from the app.
                    cmdQueue.remove();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Error trying to send Command : " + e.toString());
        }
    }

    /**
     * Called before dequeuing on a done-processing write so the timeout cannot also remove a
     * command.
     */
    public void cancelQueueCommandTimer() {
        // Ok, we don't need the timer anymore.
        if (mCommandTimer != null) {
            mCommandTimer.cancel();
            mCommandTimer = null;
        }
    }

    /**
     * NA resolves to mConnectedLeg; the request uses the stored device for that leg, and
     * mSwitchDisconnectLeg is set even for NA so the resulting disconnect takes the
     * requested-disconnect path.
     */
    public void sendDisconnectCommand(Enums.LegType aLeg) {
        // Use Current Connected Leg.
        if (aLeg == Enums.LegType.NA) {
            aLeg = mConnectedLeg;
        }
        Log.d(TAG, "Sending Disconnect Command for " + aLeg);
        if (aLeg == Enums.LegType.LEFT_LEG) {
            mLeftLeg.sendNotificationCommand(mGattServer, mBluetoothDeviceLeft, NovusDataServiceUUID.BNS_BT_REQUEST_DISCONNECT_COMMAND_ID, false);
        } else if (aLeg == Enums.LegType.RIGHT_LEG) {
            mRightLeg.sendNotificationCommand(mGattServer, mBluetoothDeviceRight, NovusDataServiceUUID.BNS_BT_REQUEST_DISCONNECT_COMMAND_ID, false);
        } else {
            // No action.
        }
        mSwitchDisconnectLeg = aLeg;
    }

    /**
     * Same as the overload above but sends to the given device, as needed when a wrong leg has
     * connected and the stored device fields do not point at it.
     */
    public void sendDisconnectCommand(Enums.LegType aLeg, BluetoothDevice aDevice) {
        // Use Current Connected Leg.
        if (aLeg == Enums.LegType.NA) {
            aLeg = mConnectedLeg;
        }
        Log.d(TAG, "Sending Disconnect Command for " + aLeg);
        if (aLeg == Enums.LegType.LEFT_LEG) {
            mLeftLeg.sendNotificationCommand(mGattServer, aDevice, NovusDataServiceUUID.BNS_BT_REQUEST_DISCONNECT_COMMAND_ID, false);
        } else if (aLeg == Enums.LegType.RIGHT_LEG) {
            mRightLeg.sendNotificationCommand(mGattServer, aDevice, NovusDataServiceUUID.BNS_BT_REQUEST_DISCONNECT_COMMAND_ID, false);
        } else {
            // No action.
        }
        mSwitchDisconnectLeg = aLeg;
    }

    /**
     * The leg is read when the runnable runs 1000 ms later, so NA resolves to whichever leg is
     * connected at that time.
     */
    public void sendDelayedDisconnectCommand(final Enums.LegType aPosition) {
        mDisconnectHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                sendDisconnectCommand(aPosition);
            }
        }, 1000);
    }

    /**
     * Any value other than RIGHT_LEG, NA included, sends the daily log start to the left leg.
     */
    public void sendDailyLogCommands(Enums.LegType aLeg, boolean aIsUpper) {
        Log.d(TAG, "Sending Daily Log Command to Leg : " + aLeg + ", isUpper : " + aIsUpper);
        if (aLeg == Enums.LegType.RIGHT_LEG) {
            mRightLeg.sendStartDailyLogCommand(aIsUpper);
        } else {
            mLeftLeg.sendStartDailyLogCommand(aIsUpper);
        }
    }

}
