package telverio.com.telverio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import telverio.com.telverio.R;
import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.fragment.CheckBLEFragment;
import telverio.com.telverio.model.Database.BNSDatabaseController;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AppUtil;

public class SplashActivity extends BaseActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the root of the task shows the splash screen
        if (!isTaskRoot()) {
            finish();
            return;
        }

        mContext = this;
        setContentView(R.layout.activity_splash);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // This is null on devices without Bluetooth. The delayed check and isBluetoothSupported
        // both handle that case.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Create an instance
        BNSDatabaseController.createDBInstance();

        // Initialize DB
        BNSDatabaseController.initDatabase();

        // create a instance of DatabaseHelper
        DatabaseHelper.createInstance(this);
        
        // Setup DB
        BNSDatabaseController.setupDatabase();

        // Load all Epg params
        BNSDatabaseController.loadAllEPGParams();

        // After 3000 ms there are three outcomes. If Bluetooth is present but off,
        // CheckBLEFragment is shown. If it is missing or lacks the needed features, an error
        // dialog appears and the splash stays open. Otherwise the splash finishes and
        // AdvertiseActivity starts. A splash destroyed before then drops the check.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    CheckBLEFragment checkBLEFragment = new CheckBLEFragment();
                    AppUtil.getInstance().replaceFragment(checkBLEFragment, getSupportFragmentManager(), R.id.fragment_container, false);
                } else if (!isBluetoothSupported()) {
                    AppUtil.getInstance().alertDialog(getString(R.string.bluetoothAdvertisingNotSupported), SplashActivity.this, AlertDialogTelverio.dialog_type.error);
                } else {
                    finish();
                    Intent intent = new Intent(SplashActivity.this, AdvertiseActivity.class);
                    startActivity(intent);
                }
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back pops a fragment only while more than one entry is stacked. With one or none, the
        // whole activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    // Check Bluetooth support
    private boolean isBluetoothSupported() {

        // All three of multiple advertisement, offloaded filtering and offloaded scan batching are
        // required. A null adapter counts as unsupported.
        if (mBluetoothAdapter != null) {

            if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                return false;
            }
            if (!mBluetoothAdapter.isOffloadedFilteringSupported()) {
                return false;
            }
            if (!mBluetoothAdapter.isOffloadedScanBatchingSupported()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
