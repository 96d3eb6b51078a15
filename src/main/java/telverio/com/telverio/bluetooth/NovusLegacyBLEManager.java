/*
 * Runs the phone side of a BLE link to two leg devices, left and right. It opens a GATT server,
 * builds one NovusLegNetwork per leg, adds services, and advertises a fixed service UUID while a
 * bonded leg is disconnected. The GATT server callback maps each connection, read and write to a
 * leg with getLegType. It hands the event to that leg's network, posts connection processing on
 * handlers, sends MSG_CONNECTED or MSG_DISCONNECTED on the EventBus, and may restart advertising.
 * Device, MAC, advertising and GUI flags are inherited fields shared by callbacks, handler posts
 * and GUI calls.
 */
package telverio.com.telverio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.SDKUtil;
import telverio.com.telverio.utill.SetupUtil;

import java.util.Timer;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class NovusLegacyBLEManager extends NovusBluetoothManager {

	/**
	 * Created by the first two-argument getInstance call; the no-argument getInstance returns null
	 * until that has happened.
	 */
	private static NovusLegacyBLEManager anInstance = null;

	private static final String TAG = "BLE:";

	protected NovusLegacyBLEManager(BluetoothManager bluetoothManager, Context context)
	{
		super(bluetoothManager, context);
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore what they pass.
	 */
	public static NovusLegacyBLEManager getInstance(BluetoothManager bluetoothManager,
			Context context)
	{
		if (anInstance == null)
			anInstance = new NovusLegacyBLEManager(bluetoothManager, context);

		return anInstance;
	}

	public static NovusLegacyBLEManager getInstance()
	{
		return anInstance;
	}

	@Override
	public void initBLE()
	{
		// Resets inherited manager state, then defers startup work by STARTUP_DELAY on a new
		// Timer, replacing any earlier mInitTimer reference.
		resetBluetoothManager();
		mInitTimer = new Timer();
		mInitTimer.schedule(new InitStartupTimerTask(), STARTUP_DELAY);
	}

	@Override
	public void initBluetooth()
	{
		// Create server
		mGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallbackLegacy);

		// Each call opens a new GATT server and re-adds services, but the leg networks below are
		// built only the first time.
		Log.d(TAG, "After openGattServer (2) : " + mGattServer);

		if(mLeftLeg==null) {
			// Create left leg network
			mLeftLeg = new NovusLegNetwork(Enums.LegType.LEFT_LEG, mContext, this);
			mLeftLeg.initLegNetwork(mBluetoothManager);
		}

		// Create right leg network
		if(mRightLeg == null) {
			mRightLeg = new NovusLegNetwork(Enums.LegType.RIGHT_LEG, mContext, this);
			mRightLeg.initLegNetwork(mBluetoothManager);
		}

		// Service adding continues in onServiceAdded, which posts addNextService 100 ms after each
		// success, so services go in one at a time.
		addServices();
	}

	@Override
	public synchronized void startAdvertising(boolean fromConnect)
	{
		// Advertises when at least one bonded leg is disconnected and advertising is not already
		// on. Otherwise it stops advertising, unless fromConnect is true, in which case current
		// advertising is left untouched.
		if ( shouldAdvertiseLegacy())
		{
			if (!mIsAdvertising)
			{
				advertiseBleDataLegacy();
			}
		}
		else if (!fromConnect)
		{
			if (mIsAdvertising)
				stopAdvertising();
		}
	}

	@Override
	public synchronized void startAdvertisingFromGUI()
	{
		// Unlike startAdvertising, this ignores the bonding flags and mIsAdvertising: any
		// disconnected leg is enough. mAdvertisingFromGUI is cleared again by
		// stopAdvertisingFromGUI or by a write to the done-with-connection-processing
		// characteristic.
		if ( !bothLegsConnected()) {

			mAdvertisingFromGUI = true;
			advertiseBleDataLegacy();
		}
	}

	@Override
	public synchronized void stopAdvertisingFromGUI()
	{
		mAdvertisingFromGUI = false;
		stopAdvertising();
	}

	@Override
	public synchronized void stopAdvertising(boolean stop)
	{
		// With stop true, advertising is always stopped; with false, only when mIsAdvertising is
		// set. Exceptions are swallowed.
		try {
			if ( stop)
			{
				stopAdvertising();
			}
			else if (mIsAdvertising)
			{
				stopAdvertising();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void stopAdvertising()
	{
		try {
			Log.d(TAG, "Stop Advertising");
			// The advertiser is fetched again from the default adapter. Stopping uses
			// mAdvLeftCallback, the same callback passed when starting. mIsAdvertising is cleared
			// only if the stop call does not throw.
			mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
			mAdvertiser.stopAdvertising(mAdvLeftCallback);
			mIsAdvertising = false;
		}catch (Exception e){

		}
	}


	public boolean bothLegsConnected()
	{
		// A leg whose network has not been built counts as disconnected.
		boolean leftConnected = mLeftLeg != null ? mLeftLeg.getConnectedStatus(): false;
		boolean rightConnected = mRightLeg != null ? mRightLeg.getConnectedStatus(): false;

		if ( leftConnected && rightConnected )
			return true;
		else return false;
	}

	/**
	 * Check if you should advertise.
	 */
	@Override
	public boolean shouldAdvertise(Enums.LegType leg)
	{
		// Bonding comes from the BONDED_LEFT and BONDED_RIGHT preferences. Example: for RIGHT_LEG
		// with BONDED_RIGHT true and the right leg disconnected, the result is true whatever the
		// left leg's state.
		boolean bondedLeft = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(),  "BONDED_LEFT");
		boolean bondedRight = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(), "BONDED_RIGHT");

		boolean leftConnected = mLeftLeg != null ? mLeftLeg.getConnectedStatus(): false;
		boolean rightConnected = mRightLeg != null ? mRightLeg.getConnectedStatus(): false;

		if ( (leg == Enums.LegType.LEFT_LEG) && bondedLeft && (!leftConnected) )
			return true;
		else if ( (leg == Enums.LegType.RIGHT_LEG) && bondedRight && (!rightConnected)  )
			return true;
		else
			return false;
	}

	@Override
	public boolean shouldStartSwitchTimer()
	{
		boolean bondedLeft = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(),  "BONDED_LEFT");
		boolean bondedRight = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(), "BONDED_RIGHT");

		boolean leftConnected = mLeftLeg != null ? mLeftLeg.getConnectedStatus(): false;
		boolean rightConnected = mRightLeg != null ? mRightLeg.getConnectedStatus(): false;

		// Needs both legs bonded and both disconnected, whereas shouldAdvertiseLegacy needs only
		// one of them.
		if ( (bondedLeft && !leftConnected) && (bondedRight && !rightConnected))
			return true;
		else
			return false;
	}

	@Override
	public boolean shouldStartSwitchTimerGUI()
	{
		boolean leftConnected = mLeftLeg != null ? mLeftLeg.getConnectedStatus(): false;
		boolean rightConnected = mRightLeg != null ? mRightLeg.getConnectedStatus(): false;

		// Ignores bonding and is true only when neither leg is connected.
		if ( !leftConnected && !rightConnected )
			return true;
		else
			return false;
	}

	public boolean shouldAdvertiseLegacy()
	{
		boolean bondedLeft = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(),  "BONDED_LEFT");
		boolean bondedRight = TelverioPreferences.getInstance().getBooleanFromPrefs(mContext.getApplicationContext(), "BONDED_RIGHT");
		boolean leftConnected = mLeftLeg != null ? mLeftLeg.getConnectedStatus(): false;
		boolean rightConnected = mRightLeg != null ? mRightLeg.getConnectedStatus(): false;

		// Example: left bonded and connected, right not bonded gives false; if right were bonded
		// and disconnected it would give true.
		if ( (bondedLeft && !leftConnected) || (bondedRight && !rightConnected))
			return true;
		else
			return false;
	}

	private synchronized void advertiseBleDataLegacy() {

		try {
			// With the adapter off, this returns without advertising and without touching
			// mIsAdvertising.
			if (!mBluetoothAdapter.isEnabled())
			{
				return;
			}

			mAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
			// Balanced interval, high transmit power, connectable, and a timeout of 0, which means
			// Android keeps advertising until it is stopped.
			AdvertiseSettings settings = new AdvertiseSettings.Builder()
					.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
					.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
					.setConnectable(true)
					.setTimeout(0)
					.build();

			// Advertise under a fixed name so centrals can find us by name
			BluetoothAdapter.getDefaultAdapter().setName("MDroid");

			// The payload holds the 128-bit service UUID plus the adapter name. Both must fit in
			// one legacy advertising packet, or the stack reports a failure through the callback.
			AdvertiseData dataLegacy = getAdvertiseDataLegacy();

			if ( dataLegacy != null )
			{
				// Started with mAdvLeftCallback, so stopAdvertising must use the same callback
				// object to stop it.
				mAdvertiser.startAdvertising(settings, dataLegacy, mAdvLeftCallback);
				Log.d(TAG, "Started Advertising MDroid.");
			}
		} catch (Exception e) {
			Log.d("TAG", "advertiseBleDataLegacy exception : " + e.toString());
		}
	}

	public AdvertiseData getAdvertiseDataLegacy()
	{
		// getAdvertiseService always returns a new non-null value, and the builder returns an
		// object, so the null returns below are fallbacks that callers still check for.
		ParcelUuid parcelUuid = getAdvertiseService();

		if ( parcelUuid != null )
		{
			AdvertiseData data = new AdvertiseData.Builder()
					.addServiceUuid(parcelUuid)
					.setIncludeDeviceName(true)
					.build();

			if ( data != null )
				return data;
		}
		return null;
	}

	private ParcelUuid getAdvertiseService()
	{
		// Parsed from the fixed string on every call.
		return new ParcelUuid(UUID.fromString("c113f010-632f-4648-b494-b69bed68c72d")); // UUID for configuration.
	}

	/**
	 * Used only in onDescriptorWriteRequest, where a match just adds a log line.
	 */
	public static UUID ClientCharacteristicConfigurationUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Passed to openGattServer in initBluetooth. Its synchronized methods lock this callback
	 * object, not the manager, so they do not exclude the manager's synchronized methods.
	 */
	public BluetoothGattServerCallback mGattServerCallbackLegacy = new BluetoothGattServerCallback() {

		@Override
		public synchronized void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			super.onConnectionStateChange(device, status, newState);

			// A non-success status is only logged; leg state, devices and advertising stay
			// unchanged.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				boolean startAdvertising = false;
				boolean isBonded = false;
				boolean resetTimer = false;

				if (newState == BluetoothGatt.STATE_CONNECTED) {
					Enums.LegType leg = getLegType(device);

					// Can't process until done initializing.
					if (!mBluetoothInitCompleted) {
						Log.d(TAG, "Ignoring too early connection : " + AppUtil.getBluetoothDeviceName(device) + " " + device.getAddress());

						// Save it for checked later after init complete.
						mTooEarlyConnection = true;
						// Only a left or right device is remembered. An unmapped device sets
						// mTooEarlyConnection but stores nothing.
						if (leg == Enums.LegType.RIGHT_LEG)
							mTooEarlyRightDevice = device;
						else if (leg == Enums.LegType.LEFT_LEG)
							mTooEarlyLeftDevice = device;

						return;
					}

					// Records the device and MAC for the leg and makes it the leg network's last
					// command device, before looking at the EPG state.
					NovusLegNetwork novusLegNetwork;
					if (leg == Enums.LegType.LEFT_LEG) {
						novusLegNetwork = mLeftLeg;
						mBluetoothDeviceLeft = device;
						mMacAddressLeft = device.getAddress();
						mLeftLeg.mLastCmdBluetoothDevice = device;
					} else if (leg == Enums.LegType.RIGHT_LEG) {
						novusLegNetwork = mRightLeg;
						mBluetoothDeviceRight = device;
						mMacAddressRight = device.getAddress();
						mRightLeg.mLastCmdBluetoothDevice = device;
					} else {
						novusLegNetwork = null;
					}

					// Now determine leg network
					if (novusLegNetwork != null) {
						// BondedAppStarting and BondingInProgress restart connection processing
						// without advertising. BondedNormal also schedules advertising. Any other
						// state does neither, but the leg is still marked connected below.
						switch (novusLegNetwork.curEpgState) {
							
						case BondedAppStarting:
							startAdvertising = false;
							isBonded = true;
							resetTimer = true;
							break;
							
						case BondingInProgress:
							startAdvertising = false;
							isBonded = false;
							resetTimer = true;
							break;
							
						case BondedNormal:
							startAdvertising = true;
							isBonded = true;
							resetTimer = true;
							break;
							
						default:
							startAdvertising = false;
							isBonded = false;
							resetTimer = false;
							break;
						}
						
						// Called for every EPG state, including the default case.
						novusLegNetwork.deviceConnected(true);

						// The posted runnables read mBluetoothDeviceLeft or mBluetoothDeviceRight
						// when they run, so they use whatever device is current at that moment.
						if (resetTimer) {
							// Restart connection processing for the leg that connected.
							if (leg == Enums.LegType.LEFT_LEG) {
								if ( mTooEarlyLeftDetected )
									mTooEarlyLeftDetected = false;
								// Posted so the work runs on the handler thread outside this
								// synchronized callback. It reads the device field when it runs,
								// not now, and skips a leg that has disconnected since.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothDeviceLeft != null)
											mLeftLeg.connectionProcessingTimer(mGattServer, mBluetoothDeviceLeft);
									}
								});
							} else if (leg == Enums.LegType.RIGHT_LEG) {
								if ( mTooEarlyRightDetected )
									mTooEarlyRightDetected = false;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mBluetoothDeviceRight != null)
											mRightLeg.connectionProcessingTimer(mGattServer, mBluetoothDeviceRight);
									}
								});
							}
						}
						
						if (startAdvertising)
						{
							// The bonded path waits 5000 ms, then calls startAdvertising(false),
							// which can also stop advertising. Example: both legs bonded, left
							// connects while right is down; after 5 s advertising runs for right,
							// but if right has connected meanwhile it is stopped.
							if (isBonded)
							{
								// Start advertising.
								mAdvertiseHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startAdvertising(false);
									}
								}, 5000L);
							}
							else
							{
								// Start advertising.
								startAdvertising(false);
							}
						}


						Log.d(TAG, "Connected Device Name : " + AppUtil.getBluetoothDeviceName(device) + " " + device.getAddress());

						// Posted after connection processing is queued, so subscribers may run
						// before that processing has started.
						EventBus.getDefault().post(new MessageEvent("MSG_CONNECTED", leg));
					} else {

						// So we are connected to something but bonding hasn't started, for example.  Okay.

						Log.d(TAG, "Connected but not bonded yet.");
					}
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {

					NovusLegNetwork novusLegNetwork;
					Enums.LegType leg = getLegType(device);
					Log.d(TAG, "Disconnected for : " + AppUtil.getBluetoothDeviceName(device) + ", Status : " + status + ", For Leg : " + leg);
					// These are reset here and then set again by the EPG state of the leg that
					// disconnected.
					startAdvertising = false;
					isBonded = false;

					if (leg == Enums.LegType.LEFT_LEG) {
						novusLegNetwork = mLeftLeg;
					} else if (leg == Enums.LegType.RIGHT_LEG) {
						novusLegNetwork = mRightLeg;
					} else {
						novusLegNetwork = null;
					}

					if (novusLegNetwork != null) {
						Log.d("BLE", "Disconnect : EPG State ("   + novusLegNetwork.curEpgState.toString() + ")");
						// BondingInProgress advertises only if not already advertising. Both
						// bonded states always ask to advertise. Any other state does not.
						switch (novusLegNetwork.curEpgState) {
							case BondingInProgress:
								Log.d(TAG, "Bondng In Progress (Disconnect) : " + isAdvertising());
								if ( !isAdvertising() )
									startAdvertising = true;
								isBonded = false;
								break;

							case BondedNormal:
								startAdvertising = true;
								isBonded = true;
								break;

							case BondedAppStarting:
								startAdvertising = true;
								isBonded = true;
								break;

							default:
								startAdvertising = false;
								isBonded = false;
								break;
						}
					} else {
						startAdvertising = false;
						isBonded = false;
					}

					// For LEFT_LEG or RIGHT_LEG the network chosen above is non-null. For NA
					// nothing is cleared and no event is posted.
					if (leg != Enums.LegType.NA) {

						novusLegNetwork.deviceConnected(false);
						// Both per-leg timers are cancelled, so a pending retry or connection
						// timeout cannot fire against the disconnected device.
						novusLegNetwork.cancelRetryTimer();
						novusLegNetwork.cancelConnectionTimer();

						if (leg == Enums.LegType.LEFT_LEG) {
						    // SDK device records and the setup leg index (set to -1) are cleared
						    // only when an SDK device entry exists. The device field and MAC are
						    // always cleared, the MAC to an empty string rather than null.
						    if(SDKUtil.getInstance().getBleLeftDevices() != null) {
                                SDKUtil.getInstance().getBleLeftDevices().setBleDevices(null);
                                SDKUtil.getInstance().setDeviceLeftStatus(false);
                                SetupUtil.getInstance().setLeftLeg(-1);
                            }
							mBluetoothDeviceLeft = null;
							mMacAddressLeft = "";
						} else if (leg == Enums.LegType.RIGHT_LEG) {
                            if(SDKUtil.getInstance().getBleRightDevices() != null) {
                                SDKUtil.getInstance().getBleRightDevices().setBleDevices(null);
                                SDKUtil.getInstance().setDeviceRightStatus(false);
                                SetupUtil.getInstance().setRightLeg(-1);
                            }
							mBluetoothDeviceRight = null;
							mMacAddressRight = "";
						}
						
						// Both branches pass fromConnect true, so if no bonded leg is still
						// disconnected, existing advertising is kept rather than stopped.
						if (startAdvertising) {
							if (isBonded) {
								startAdvertising(true);
							} else {

								// Start advertising if we weren't from being bonded.  For example, from
								// not yet bonded or from bonding failure.
								startAdvertising(true);
							}
						}

						// Posted after the leg's device fields and SDK records have been cleared.
						EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", leg));
					} else {

						// Disconnecting from a device that isn't mapped to a leg.
						device.getBondState();
					}
				}
			} else {
				Log.d(TAG, "onConnectionStateChange status (Unexpected) : " + status);
			}
		}

		@Override
		public synchronized void onServiceAdded(int status, BluetoothGattService service) {
			super.onServiceAdded(status, service);
			// A failed add returns without calling addNextService, so the chain of service
			// additions ends at this service.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "Service add failed : " + service.getUuid() + ", Error : " + status);

				return;
			}
			Log.d(TAG, "Service added successfully : " + service.getUuid());
			// Each success schedules the next service on mAdvertiseHandler after 100 ms, so only
			// one add is in flight at a time.
			mAdvertiseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addNextService();
				}
			}, 100L);
		}

		@Override
		public synchronized void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
			super.onDescriptorReadRequest(device, requestId, offset, descriptor);
			// Only logs; this method calls no sendResponse.
			Log.i(TAG, "Descriptor Read Request");
		}

		@Override
		public synchronized void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);

			Enums.LegType leg = getLegType(device);

			// A match only logs the characteristic's short UUID and whether a response is needed.
			if (descriptor.getUuid().equals(ClientCharacteristicConfigurationUUID)) {
				Log.i(TAG, "Client Characteristic value written " + AppUtil.getShortUUID(descriptor.getCharacteristic().getUuid()) + (responseNeeded ? ". Respond" : ". Don't Respond"));
			}

			// Every descriptor write gets GATT_SUCCESS with the written value echoed back,
			// whatever the descriptor and whether or not responseNeeded is set.
			mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
		}

		@Override
		public synchronized void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {

			try {
				super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

				NovusLegNetwork.BleResponseType bleResponseType;

				Log.d(TAG, "Read Request for " + AppUtil.getBluetoothDeviceName(device) + " " + characteristic.getUuid().toString());

				// The two-argument getLegType also takes the characteristic into account when
				// choosing the leg.
				Enums.LegType leg = getLegType(device, characteristic);

				if (leg == Enums.LegType.LEFT_LEG) {

					bleResponseType = mLeftLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);
				} else if (leg == Enums.LegType.RIGHT_LEG) {

					bleResponseType = mRightLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);
				} else {

					// Device info reads for an unknown leg are served by the left leg network.
					if (characteristic.getUuid().equals(mLeftLeg.mServiceCharacteristics.peripheralDeviceInfoCharacteristic.getUuid())) {

						bleResponseType = mLeftLeg.onCharacteristicReadRequest(device, requestId, offset, characteristic);
					} else {

						// All other leg reads should fail as we don't know the leg type.
						bleResponseType = mLeftLeg.getBleResponseRec();
						// This sets the status on the left network's response record, which is
						// then used for the reply below.
						bleResponseType.status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
					}
				}

				// On success the leg network's data is returned at the requested offset; on any
				// other status the reply carries null data. If an exception is thrown, it is
				// logged and no reply is sent.
				if (bleResponseType.status == BluetoothGatt.GATT_SUCCESS)
					mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, bleResponseType.data);
				else
					mGattServer.sendResponse(device, requestId, bleResponseType.status, offset, null);
			} catch (Exception e) {
				Log.d(TAG, "onCharacteristicReadRequest Exception : " + e.toString());
			}
		}

		@Override
		public synchronized void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			// Starts at -1 and is replaced on both the left/right and unknown-leg paths before any
			// response is sent.
			int status = -1;
			NovusLegNetwork network = null;

			try {
				super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

				Enums.LegType leg = getLegType(device, characteristic);

				if (leg == Enums.LegType.LEFT_LEG) {
					network = mLeftLeg;
					status = BluetoothGatt.GATT_SUCCESS;
				} else if (leg == Enums.LegType.RIGHT_LEG) {
					network = mRightLeg;
					status = BluetoothGatt.GATT_SUCCESS;
				} else {
					status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
					Log.d(TAG, "Write Request.  Unable to determine Leg Type, sending GATT_REQUEST_NOT_SUPPORTED.");
				}

				// Send status based on leg type.
				if (responseNeeded) {
					// The response goes out before the leg network sees the write. It always uses
					// offset 0 and echoes the written value, with GATT_REQUEST_NOT_SUPPORTED when
					// the leg is unknown.
					mGattServer.sendResponse(device, requestId, status, 0, value);
					Log.d(TAG, "Sending Write Response for " + characteristic.getUuid() + " status : " + status + " " + device.getAddress());
				}

				// Central done processing: release the next queued command.
				if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_PROCESSING_UUIDS__CHARACTERISTIC_ID))) {
					// Runs for any leg, including unknown: the queue timeout is cancelled before
					// the next command is dequeued, so it cannot fire for a command that has
					// already finished.
					cancelQueueCommandTimer();
					deQueueCommand();
				}

				// An unknown leg leaves network null, so the write is answered but not processed.
				if ( network != null )
					network.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

				// Connection processing is done, so advertising from the GUI ends.
				if (characteristic.getUuid().equals(AppUtil.setUuid(NovusDataServiceUUID.BNS_BT_CENTRAL_DONE_WITH_CONNECTION_PROCESSING__CHARACTERISTIC_ID))) {
					// Checked after the leg network has handled the write.
					mAdvertisingFromGUI = false;
				}
			} catch (Exception e) {
				Log.d(TAG, "onCharacteristicWriteRequest, Exception : " + e.toString());
			}
		}

		@Override
		public void onNotificationSent(BluetoothDevice device, int status) {
			super.onNotificationSent(device, status);
			Log.d(TAG, "Notification sent. Status: " + status + " for " + AppUtil.getBluetoothDeviceName(device) + " " + device.getAddress());
		}
	};


}
