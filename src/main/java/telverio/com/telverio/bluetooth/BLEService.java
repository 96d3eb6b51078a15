/*
 * Android Service that takes the system BluetoothManager in onCreate and passes it, together with
 * itself, to NovusLegacyBLEManager.getInstance. onStartCommand also calls initBLE, while onBind
 * returns that manager as the binder. The manager is held in a static field, so
 * getNovusBluetoothManager works without binding, but it returns null until onStartCommand or
 * onBind has run.
 */
package telverio.com.telverio.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * This Service is used to bind/connect to the Novus Manager and return it to the activity calling this
 * 
 */

public class BLEService extends Service {
	private final static String TAG = "BLE:";
	private BluetoothManager mBluetoothManager;
	private static NovusBluetoothManager mNovusBluetoothManager;

	@Override
	public void onCreate(){
		Log.d(TAG, "Creating BLE Service");
		//get BLUETOOTH MANAGER
		mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(TAG, "BLEService, onDestory called");
		
		//log any devices that are still connected
		if(mBluetoothManager != null){
			try{
				List<BluetoothDevice> mDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
				if(mDevices.size() > 0){
					for(BluetoothDevice b : mDevices){
						try{ 
							Log.d(TAG,"*** Device already connected. " + b.getName()+" " + b.getAddress());					
						}catch(Exception e){
						}
					}
				}
			}
			catch(Exception e)
			{
				Log.d(TAG, "Error trying to get list of connected devices : " + e.toString());
			}
		}
		
		mBluetoothManager = null;
		stopSelf();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "BLE Service.onStartCommand");
		
		super.onStartCommand(intent, flags, startId);
		// Runs on every start request, so initBLE is called again each time the service is
		// started.
		mNovusBluetoothManager = NovusLegacyBLEManager.getInstance(mBluetoothManager, BLEService.this);
		mNovusBluetoothManager.initBLE();
		return Service.START_NOT_STICKY;  //the service is not restarted after being killed
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Binding to NovusBluetoothManager");

		mNovusBluetoothManager = NovusLegacyBLEManager.getInstance(mBluetoothManager, BLEService.this);
		// Returned directly as the IBinder, so NovusBluetoothManager must be an IBinder type for
		// this to compile.
		return mNovusBluetoothManager;
	}
	
	@Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again later.
        super.onUnbind(intent);
        Log.d(TAG, "BLEService, onUnbind called");
        // All clients have unbound with unbindService()
        return false;
    }

	public static NovusBluetoothManager getNovusBluetoothManager(){
		return mNovusBluetoothManager;
	}
}
