/*
 * Hosts the app's screens in one fragment container under a four-tab bottom bar, binds to and
 * starts the BLE service, and turns the service's bus events into updates of the shared body data
 * singleton. Each MessageEvent id goes through onMessageEvent to a handler that updates
 * BNSBodyData, may clear the static ManageDeviceFragment.selectedEPG, then posts a matching
 * NOTIFY_ event for the fragments and may recompute the bottom bar's alpha. A broadcast receiver,
 * registered from onResume and removed in onPause, passes bond changes to the service binder and
 * turns adapter on and off changes into bus events. The binder field mIL300Go is null until the
 * connection callback runs and again after a disconnect, so code that uses it must check it first.
 */
package telverio.com.telverio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.bluetooth.BLEService;
import telverio.com.telverio.bluetooth.IL300Go;
import telverio.com.telverio.bluetooth.NovusLegacyBLEManager;
import telverio.com.telverio.custom.GoalAxisValueFormatter;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.fragment.TelverioServiceFragment;
import telverio.com.telverio.fragment.ManageDeviceFragment;
import telverio.com.telverio.fragment.MoreFragment;
import telverio.com.telverio.fragment.QuickControlFragment;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSLegData;
import telverio.com.telverio.model.BleEpgStimulationTiming;
import telverio.com.telverio.model.Database.EPGParams;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AlertDialogListener;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.SetupUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single onClick serves every tab layout that gets this activity as its listener and switches on
 * the view id.
 */
public class AdvertiseActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    /**
     * Every log line in this activity uses this tag, so filtering the log on it shows the whole
     * Bluetooth trace here.
     */
    private final static String TAG = "BLE:";
    public static final int MY_PERMISSION_CALL_PHONE = 2;

    /**
     * Set by casting the binder in onServiceConnected and cleared in onServiceDisconnected; the
     * receiver and the exit dialog check it for null, while getBluetoothManager returns it as is.
     */
    private IL300Go mIL300Go;

    private LinearLayout bottomBarLL;
    /**
     * The one intent is used to bind, start and stop the service, so all three calls reach the
     * same service.
     */
    private Intent mIntent;

    private LinearLayout setUpLayout, activityLayout,
            moreLayout, manageDeviceLayout;
    private ImageView setUpIM, manageDeviceIM,
            activityIM, moreIM;
    private TextView setupText, manageDeviceText,
            activityText, moreText;

    private Timer bottomToolBarTimer = null;
    /**
     * Holds the id of the tab last passed to setImageBackground.
     */
    private int bottomToolBarID = 0;
    private int showBottomBarID = 0;

    /**
     * Tracks whether mBTUpdateReceiver is registered, so registration happens at most once and
     * onDestroy unregisters only a registered receiver; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean bluetoothRadioRegistered = false;

    private static final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before getView, because findViewById finds nothing until the
        // views are inflated.
        setContentView(R.layout.activity_control);

        getView();

        // Keeps the screen on only while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        Log.d(TAG, "BLE bindService called.");

        mIntent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback comes
        // later, so mIL300Go is still null for the rest of onCreate.
        bindService(mIntent,mConn, Context.BIND_AUTO_CREATE);

        // The static fragment map in AppUtil is emptied and the body data reset before the first
        // screen is added, so this activity starts from empty shared state even if the process
        // already held some.
        AppUtil.fragmentHashMap.clear();
        AppUtil.getInstance().replaceFragment(new TelverioServiceFragment(), getSupportFragmentManager(), R.id.fragment_container,true);
        BNSBodyData.getSingleton().resetData();

        this.mContext = this;

        // The thousands label is read from resources, which needs a context, and stored statically
        // so the axis formatter can use it without one.
        String thousandsLabel = this.getResources().getString(R.string.thousand);
        GoalAxisValueFormatter.setThousand(thousandsLabel);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up the bar's views and wires clicks. Setup and More always get this activity as
     * listener. Because serverCheckResult is fixed to "limited", the else branch is not taken:
     * Activity and Manage Device stay at half alpha with no listener, so their onClick cases are
     * not reached from these views.
     */
    private void getView(){
        bottomBarLL = (LinearLayout)findViewById(R.id.bottom_bar);

        setUpIM = (ImageView)findViewById(R.id.set_up);
        manageDeviceIM = (ImageView)findViewById(R.id.manage_device);
        activityIM = (ImageView)findViewById(R.id.activity);
        moreIM = (ImageView)findViewById(R.id.more);

        setUpLayout = (LinearLayout)findViewById(R.id.setup_layout);
        manageDeviceLayout = (LinearLayout)findViewById(R.id.manage_device_layout);
        activityLayout = (LinearLayout)findViewById(R.id.activity_layout);
        moreLayout = (LinearLayout)findViewById(R.id.more_layout);

        setupText = (TextView)findViewById(R.id.set_up_text);
        manageDeviceText = (TextView)findViewById(R.id.manage_device_text);
        activityText = (TextView)findViewById(R.id.activity_text);
        moreText = (TextView)findViewById(R.id.more_text);

        setUpLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // Manage Device starts dimmed; UpdateBottomToolBar sets its alpha again after later BLE
        // events.
        manageDeviceLayout.setAlpha(0.5f);

        String serverCheckResult = "limited";
        if (serverCheckResult.equals("limited")) {
            activityLayout.setAlpha(0.5f);
        } else {
            activityLayout.setOnClickListener(this);
            manageDeviceLayout.setOnClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        NovusLegacyBLEManager.getInstance();
        // Registers on every resume to pair with the unregister in onPause; the flag stops a
        // second registration if BLE_INIT already registered it.
        registerBluetoothReceiver();
    }

    /**
     * Public so the BLE_INIT bus event can call it too. The filter from AppUtil decides which
     * broadcast actions reach mBTUpdateReceiver.
     */
    public void registerBluetoothReceiver(){
        if(bluetoothRadioRegistered == false) {
            Log.d(TAG, "Registering Bluetooth Receiver");
            registerReceiver(mBTUpdateReceiver, AppUtil.getInstance().makeServiceIntentFilter());
            bluetoothRadioRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters without checking the flag, which relies on onResume having registered the
        // receiver first.
        unregisterReceiver(mBTUpdateReceiver);
        bluetoothRadioRegistered = false;

        Log.d(TAG, "UnRegistering Bluetooth Receiver");
    }

    @Override
    protected void onDestroy() {
        // The binding made in onCreate lasts until unbindService, whether or not the service is
        // connected now. The service was also started in onServiceConnected, and a started
        // service keeps running after unbind, so stopService is needed as well.
        Log.d(TAG,"AdvertiseActivity, calling unbindService");
        unbindService(mConn);
        stopService(mIntent);
        // A BLE_INIT event while paused registers the receiver again.
        if (bluetoothRadioRegistered)
            unregisterReceiver(mBTUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With one back stack entry or none, a back press asks to exit instead of popping, so the
        // first screen is never popped away. The pop runs at once, so the tab of the screen it
        // returns to is lit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
            // Lights the tab of the fragment that is now on top, after the pop has completed.
            setToolbarImage();
        } else {
            new AlertDialogTelverio.Builder(this).setCancel(true)
                    .setDialogType(AlertDialogTelverio.dialog_type.question)
                    .setMessage(getString(R.string.exit_instructions))
                    .setTitle(getString(R.string.exit_title))
                    .setNegativeBtnText(getString(R.string.cancel).toUpperCase())
                    .setPositiveBtnText(getString(R.string.exit))
                    .setPositiveBtnBackground(R.color.green_dark)
                    .setNegativeBtnBackground(R.color.yellow_dark)
                    .OnNegativeClicked(null)
                    .OnPositiveClicked(new AlertDialogListener() {
                        @Override
                        public void OnClick() {
                            // Shuts Bluetooth down through the binder if connected, then waits 500
                            // ms on the UI thread before finishing the task and removing it from
                            // recents; an exception thrown by either step is caught and ignored.
                            try {
                                if (mIL300Go != null)
                                    mIL300Go.shutdownBluetooth();
                                Thread.sleep(500);
                                finishAndRemoveTask();
                            } catch (Exception e) {
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns null when the back stack is empty. Otherwise it looks up the fragment whose tag
     * equals the name of the top back stack entry, so it finds a fragment only when it was added
     * with a tag equal to that name, and returns null when none has it.
     */
    public Fragment getTopFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) return null;
        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Maps the top fragment's class to its tab. A fragment of any other class, such as
     * QuickControlFragment shown from the Manage Device tab, leaves the highlighted tab unchanged.
     */
    public void setToolbarImage(){
        Fragment fragment = getTopFragment();
        if(fragment.getClass().getName() == ActivityFragment.class.getName()) {
            this.setImageBackground(R.id.activity);
        }
        else if(fragment.getClass().getName() == TelverioServiceFragment.class.getName()) {
            this.setImageBackground(R.id.set_up);
        }
        else if(fragment.getClass().getName() == ManageDeviceFragment.class.getName()) {
            this.setImageBackground(R.id.manage_device);
        }
        else if(fragment.getClass().getName() == MoreFragment.class.getName()) {
            this.setImageBackground(R.id.more);
        }
    }

    /**
     * Lights the Setup tab first, then shows the TelverioServiceFragment instance that AppUtil
     * reports as existing, or a new one if it reports none, so the same instance is reused across
     * visits.
     */
    public void showSetupView(){
        this.setImageBackground(R.id.set_up);
        Fragment fragment = AppUtil.getInstance().checkIfFragmentExists(TelverioServiceFragment.class);
        if (fragment != null)
            AppUtil.getInstance().replaceFragment(fragment, getSupportFragmentManager(), R.id.fragment_container,true);
        else
            AppUtil.getInstance().replaceFragment(new TelverioServiceFragment(), getSupportFragmentManager(), R.id.fragment_container,true);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        // Fetched up front but read only by the manage device case.
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        switch (view.getId()) {
            case R.id.setup_layout:
                // Clear the selected leg before showing the setup screen
                SetupUtil.getInstance().setLegType("");

                this.showSetupView();
                break;
            case R.id.activity_layout:
                setImageBackground(R.id.activity);
                fragment = AppUtil.getInstance().checkIfFragmentExists(ActivityFragment.class);
                if(fragment != null)
                    AppUtil.getInstance().replaceFragment(fragment, getSupportFragmentManager(), R.id.fragment_container,true);
                else
                    AppUtil.getInstance().replaceFragment(new ActivityFragment(), getSupportFragmentManager(), R.id.fragment_container,true);
                break;
            case R.id.manage_device_layout:
                // Universal mode shows device management, otherwise quick control
                bodyData.UpdateUniversalData();
                // When the managed screen is not active, the click does nothing at all, not even
                // the tab highlight.
                if(bodyData.managedScreenActive == true) {
                    setImageBackground(R.id.manage_device);

                    if (bodyData.canBeInUniversalMode == true) {
                        fragment = AppUtil.getInstance().checkIfFragmentExists(ManageDeviceFragment.class);
                        if (fragment == null)
                            fragment = new ManageDeviceFragment();

                        AppUtil.getInstance().replaceFragment(fragment, getSupportFragmentManager(), R.id.fragment_container, true);
                    } else {
                        // Same reuse pattern as the other tabs: an existing instance is taken from
                        // AppUtil, else a new one is made.
                        fragment = AppUtil.getInstance().checkIfFragmentExists(QuickControlFragment.class);
                        if (fragment == null)
                            fragment = new QuickControlFragment();

                        ((QuickControlFragment) fragment).setSelectedEpg();
                        AppUtil.getInstance().replaceFragment(fragment, getSupportFragmentManager(), R.id.fragment_container, true);
                    }
                }
                break;
            case R.id.more_layout:
                setImageBackground(R.id.more);
                fragment = AppUtil.getInstance().checkIfFragmentExists(MoreFragment.class);
                if(fragment != null)
                    AppUtil.getInstance().replaceFragment(fragment, getSupportFragmentManager(), R.id.fragment_container,true);
                else
                    AppUtil.getInstance().replaceFragment(new MoreFragment(), getSupportFragmentManager(), R.id.fragment_container,true);
                break;
            default:
                break;

        }
    }

    /**
     * Wrapped in runOnUiThread so it may be called from any thread; called on the UI thread it
     * runs at once.
     */
    public void visibleBottomBar(){
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG,"visibleBottomBar called : ");
                bottomBarLL.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * GONE also removes the bar from layout, unlike INVISIBLE, which would keep its space.
     */
    public void inVisibleBottomBar(){
        runOnUiThread(new Runnable() {
            public void run() {
                bottomBarLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * May return null before the service connects or after it disconnects.
     */
    public IL300Go getBluetoothManager(){
        return mIL300Go;
    }

    /**
     * Reads the adapter's state from the system service on each call; nothing is cached.
     */
    public boolean isBluetoothEnabled(){
        BluetoothManager mBluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Repaints all four tabs: the chosen one gets its select drawable and toolbar_color text, the
     * other three their unselect drawable and gray text. An id that matches no case leaves the bar
     * as it is.
     */
    public void getImageBackground(int resourceId){
        Log.d(TAG,"getImageBackground called : "+resourceId);
        switch(resourceId){
            case R.id.set_up:
                setUpIM.setImageResource(R.drawable.setup_select);
                manageDeviceIM.setImageResource(R.drawable.mng_dev_unselect);
                activityIM.setImageResource(R.drawable.activity_unselect);
                moreIM.setImageResource(R.drawable.more_unselect);

                setupText.setTextColor(getResources().getColor(R.color.toolbar_color));
                manageDeviceText.setTextColor(getResources().getColor(R.color.gray));
                activityText.setTextColor(getResources().getColor(R.color.gray));
                moreText.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.manage_device:
                setUpIM.setImageResource(R.drawable.setup_unselect);
                manageDeviceIM.setImageResource(R.drawable.mng_dev_select);
                activityIM.setImageResource(R.drawable.activity_unselect);
                moreIM.setImageResource(R.drawable.more_unselect);

                setupText.setTextColor(getResources().getColor(R.color.gray));
                manageDeviceText.setTextColor(getResources().getColor(R.color.toolbar_color));
                activityText.setTextColor(getResources().getColor(R.color.gray));
                moreText.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.activity:
                setUpIM.setImageResource(R.drawable.setup_unselect);
                manageDeviceIM.setImageResource(R.drawable.mng_dev_unselect);
                activityIM.setImageResource(R.drawable.activity_select);
                moreIM.setImageResource(R.drawable.more_unselect);

                setupText.setTextColor(getResources().getColor(R.color.gray));
                manageDeviceText.setTextColor(getResources().getColor(R.color.gray));
                activityText.setTextColor(getResources().getColor(R.color.toolbar_color));
                moreText.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.more:
                setUpIM.setImageResource(R.drawable.setup_unselect);
                manageDeviceIM.setImageResource(R.drawable.mng_dev_unselect);
                activityIM.setImageResource(R.drawable.activity_unselect);
                moreIM.setImageResource(R.drawable.more_select);

                setupText.setTextColor(getResources().getColor(R.color.gray));
                manageDeviceText.setTextColor(getResources().getColor(R.color.gray));
                activityText.setTextColor(getResources().getColor(R.color.gray));
                moreText.setTextColor(getResources().getColor(R.color.toolbar_color));
                break;
            default:
                break;
        }


    }

    /**
     * Only stores the id; it does not repaint the bar.
     */
    public void setBottomToolBarID(int id){
        bottomToolBarID = id;
    }

    /**
     * Use this rather than getImageBackground directly, so bottomToolBarID stays in step with the
     * highlighted tab.
     */
    public void setImageBackground(int resourceId) {
        this.setBottomToolBarID(resourceId);
        this.getImageBackground(resourceId);
    }


    /**
     * Links the bind from onCreate to mIL300Go; the callbacks run on the main thread.
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {

                // If the binder is not an IL300Go, the cast throws before the assignment, so
                // mIL300Go stays null and the error is only logged.
                mIL300Go = (IL300Go) service;

                // Runs on every connect, including a reconnect after the service process dies;
                // starting a service that is already running just delivers another onStartCommand.
                startService(mIntent);

                Log.d(TAG, "BLE Service connected.");

            } catch (Exception e) {
                Log.d(TAG, "Unexpected error in onServiceConnected : "+e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "BLE Service disconnected. ");
            // From here the null checks in the receiver and the exit dialog skip the service calls
            // until the next connect.
            mIL300Go = null;
        }
    };

    //  BLE EVENTBUS handle
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Dispatches on the exact id string, so a sender must post MSG_CONNECT_COMPLTED spelled as
        // it is here. The fault status, daily log, stop advertising and unknown ids are ignored.
        // ThreadMode.MAIN delivers on the main thread, which lets the handlers touch views.
        switch (event.eventID) {
            case "MSG_CONNECTED":
                BleConnectedHandler(event);
                break;
            case "MSG_DISCONNECTED":
                BleDisconnectedHandler(event);
                break;
            case "MSG_LEG_STATUS":
                BleLegStatusHandler(event);
                break;
            case "MSG_FOOT_SENSOR_STATUS":
                BleFootSensorStatusHandler(event);
                break;
            case "MSG_FAULT_STATUS":
                break;
            case "MSG_CONNECT_COMPLTED":
                BleConnectionProcessingCompletedHandler(event);
                break;
            case "MSG_EPG_CONFIGURATION":
                BleEpgConfigurationHandler(event);
                break;
            case "MSG_TODAY_STEP_COUNT":
                BleTodayStepCount(event);
                break;
            case "MSG_DAILY_LOG_INDEX":
                break;
            case "MSG_DAILY_LOG_END_OF_LOG":
                break;
            case "MSG_STIMULATION_LEVEL":
                BleStimulationLevel(event);
                break;
            case "MSG_STIMULATION_TIMING":
                BleStimulationTiming(event);
                break;
            case "MSG_VIBRATION_FEEDBACK":
                BleVibrationFeedback(event);
                break;
            case "MSG_STOP_ADVERTISING":
                break;
            case "BLE_INIT":
                // Lets the BLE layer ask for the receiver to be registered; the flag makes a
                // repeated request a no-op.
                registerBluetoothReceiver();
                break;
            default:
                break;
        }
    }

    /**
     * Timer tasks run on the timer's own thread, so the run is posted to the UI thread;
     * visibleBottomBar posts again, which is harmless there.
     */
    class bottomToolBarTimerTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    visibleBottomBar();
                }
            });
        }
    }

    /**
     * Public so it can be unregistered by reference; it runs on the main thread for each action in
     * the AppUtil filter.
     */
    public BroadcastReceiver mBTUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // Both states default to ERROR when the extra is missing, which matches neither
                // tested transition, so such a broadcast is ignored.
                final int state        = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,      BluetoothDevice.ERROR);
                final int prevState    = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final String deviceName    = AppUtil.getBluetoothDeviceName(device);

                // Only a BONDING to BONDED transition counts as a new bond, and only BONDED to
                // NONE counts as a removal. Every other transition is ignored. The side is taken
                // from the device name: "Left" is tested first, so a name holding both words is
                // treated as left. A name with neither word is ignored, and so is a change that
                // comes while the service is not connected.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG,"Bonded with EPG : "+deviceName);
                    if(deviceName != null && mIL300Go != null){
                        if(deviceName.contains("Left")){
                            mIL300Go.setBondedDevice(device, true);
                        } else if (deviceName.contains("Right")){
                            mIL300Go.setBondedDevice(device, false);
                        }
                    }
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED){
                    // Reads the same device extra again, so dDevice and dName match device and
                    // deviceName.
                    final BluetoothDevice dDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    final String dName = AppUtil.getBluetoothDeviceName(dDevice);
                    Log.d(TAG,"Deleted Bond with EPG "+dName);
                    if(dName != null && mIL300Go != null) {
                        if (dName.contains("Left")) {
                            mIL300Go.setBondedDevice(null, true);
                        } else if (dName.contains("Right")) {
                            mIL300Go.setBondedDevice(null, false);
                        }
                    }
                }
            }

            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only STATE_OFF and STATE_ON become bus events, "BLE OFF" and "BLE ON"; this
                // activity's own switch has no case for them, so here they fall to default. The
                // two turning states are only logged.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        EventBus.getDefault().post(new MessageEvent("BLE OFF"));

                        Log.d(TAG, "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.v("Turning Bluetooth off","");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        EventBus.getDefault().post(new MessageEvent("BLE ON"));

                        Log.d(TAG, "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "Turning Bluetooth on...");
                        break;
                }
            }

            else if(action.equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)){
                final String adName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                Log.d(TAG,"Advertise Name : "+adName);
            }

            else if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
                // A missing extra defaults to STATE_DISCONNECTED, so it logs as disconnected.
                int connState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if(connState == BluetoothProfile.STATE_CONNECTED){
                    Log.d(TAG,"State Changed : Connected");
                } else {
                    Log.d(TAG,"State Changed : Disconnected");
                }
                Log.d(TAG,"State Changed : "+connState);

                // The list that comes back is not kept here.
                BLEService.getNovusBluetoothManager().getConnectedDevices();
            }
        }
    };

    /**
     * The order matters: the EPG's status is stored first, then touch state for its leg and
     * universal data are updated, so the availability checks read fresh values. For example, with
     * UpperRight selected, if neither upperRightIsAvailableAsRight nor upperRightIsAvailableAsLeft
     * is true after the update, the selection becomes NoSelection. Lower selections are never
     * cleared here. Fragments are notified only after the state is updated.
     */
    private void BleLegStatusHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.getEpgData(event.epgPosition).handleEpgLegStatus(event.epgPosition, event.characteristicData);

        Enums.LegType leg = bodyData.getLegPosition(event.epgPosition);
        bodyData.updateTouchEnabled(leg);

        bodyData.UpdateUniversalData();

        boolean uRightAvailableAsRight = bodyData.upperRightIsAvailableAsRight();
        boolean uRightAvailableAsLeft = bodyData.upperRightIsAvailableAsLeft();
        boolean uLeftAvailableAsRight = bodyData.upperLeftIsAvailableAsRight();
        boolean uLeftAvailableAsLeft = bodyData.upperLeftIsAvailableAsLeft();

        if(ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.UpperRight) {
            if ((uRightAvailableAsRight == false) && (uRightAvailableAsLeft == false)) {
                ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
            }
        } else if(ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.UpperLeft) {
            if ((uLeftAvailableAsLeft == false) && (uLeftAvailableAsRight == false)) {
                ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
            }
        }

        EventBus.getDefault().post(new MessageEvent("NOTIFY_LEG_STATUS",event.epgPosition,event.characteristicData));

        UpdateBottomToolBar();
    }

    /**
     * Only LEFT_LEG and RIGHT_LEG update data; any other leg value still posts the notify event
     * with the unchanged payload.
     */
    private void BleFootSensorStatusHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        if(event.legPosition == Enums.LegType.LEFT_LEG)
            bodyData.leftLegData.handleFootSensorStatus(event.characteristicData);
        else if(event.legPosition == Enums.LegType.RIGHT_LEG)
            bodyData.rightLegData.handleFootSensorStatus(event.characteristicData);

        EventBus.getDefault().post(new MessageEvent("NOTIFY_FOOT_SENSOR_STATUS",event.legPosition,event.characteristicData));
    }

    private void BleFaultStatusHander(MessageEvent event) {
    }

    /**
     * Marks exactly one EPG of the leg as central, from the leg network: if isCentralUpper is
     * true, the upper EPG is central and the lower is not, and the reverse when false.
     */
    private void BleConnectedHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.handleConnectedEvent(event.legPosition);

        BNSLegData legData = bodyData.getLegData(event.legPosition);
        boolean isCentralUpper = BLEService.getNovusBluetoothManager().getLegNetwork(event.legPosition).isCentralUpper();
        legData.lowerEpgData.isCentral = !isCentralUpper;
        legData.upperEpgData.isCentral = isCentralUpper;

        EventBus.getDefault().post(new MessageEvent("NOTIFY_CONNECTED",event.legPosition));

        UpdateBottomToolBar();
    }

    /**
     * Stores the disconnect, then updates the bar before the selection. If the managed screen is
     * now inactive, any selection is cleared; otherwise only a selection on the disconnected leg
     * is. For example, a RIGHT_LEG disconnect with LowerLeft selected keeps LowerLeft.
     */
    private void BleDisconnectedHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.handleDisconnectedEvent(event.legPosition);

        UpdateBottomToolBar();

        if(bodyData.managedScreenActive == false) {
            ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
        } else {
            if (event.legPosition == Enums.LegType.RIGHT_LEG) {
                if ((ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.LowerRight) ||
                        (ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.UpperRight)) {
                    ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
                }
            } else if (event.legPosition == Enums.LegType.LEFT_LEG) {
                if ((ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.LowerLeft) ||
                        (ManageDeviceFragment.selectedEPG == Enums.SelectedDeviceType.UpperLeft)) {
                    ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.NoSelection;
                }
            }
        }

        EventBus.getDefault().post(new MessageEvent("NOTIFY_DISCONNECTED", event.legPosition));
    }

    /**
     * The leg is derived from the EPG position, and the notify event carries that leg rather than
     * the EPG position.
     */
    private void BleEpgConfigurationHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        Enums.LegType leg = bodyData.getLegPosition(event.epgPosition);
        if(leg == Enums.LegType.LEFT_LEG)
            bodyData.leftLegData.handleEPGConfiguration(event.characteristicData);
        else if(leg == Enums.LegType.RIGHT_LEG)
            bodyData.rightLegData.handleEPGConfiguration(event.characteristicData);

        EventBus.getDefault().post(new MessageEvent("NOTIFY_EPG_CONFIGURATION",leg));
    }

    /**
     * The step count is recalculated from the whole body data; the event's leg is only passed
     * through to the notify event.
     */
    private void BleTodayStepCount(MessageEvent event) {
        BNSBodyData bodyData = BNSBodyData.getSingleton();
        bodyData.calculateTodayStepCount();

        EventBus.getDefault().post(new MessageEvent("NOTIFY_TODAY_STEP_COUNT",event.legPosition));
    }

    /**
     * Stores the completed state before the bar update and the notify event, so both see the new
     * state.
     */
    private void BleConnectionProcessingCompletedHandler(MessageEvent event) {

        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.handleConnectionProcessingCompletedEvent(event.legPosition);


        UpdateBottomToolBar();

        EventBus.getDefault().post(new MessageEvent("NOTIFY_CONNECT_PROCESS_COMPLETED",event.legPosition));
    }

    /**
     * The stimulation level is stored on the EPG data first, and the same payload is passed on to
     * the notify event.
     */
    private void BleStimulationLevel(MessageEvent event) {
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.getEpgData(event.epgPosition).handleStimulationLevel(event.epgPosition, event.characteristicData);

        EventBus.getDefault().post(new MessageEvent("NOTIFY_STIMULATION_LEVEL",event.epgPosition,event.characteristicData));
    }

    /**
     * The sender must put a BleEpgStimulationTiming in characteristicData, or the cast throws
     * ClassCastException before anything is stored or posted.
     */
    private void BleStimulationTiming(MessageEvent event) {
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.getEpgData(event.epgPosition).handleStimulationTiming(event.epgPosition, (BleEpgStimulationTiming)event.characteristicData);

        EventBus.getDefault().post(new MessageEvent("NOTIFY_STIMULATION_TIMING",event.epgPosition,event.characteristicData));
    }

    /**
     * Updates the EPG data and universal data, notifies fragments, then saves the EPG's parameters
     * keyed by the enum ordinal, so the saved record depends on the order of the enum constants.
     */
    private void BleVibrationFeedback(MessageEvent event) {
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        bodyData.getEpgData(event.epgPosition).handleVibrationFeedback(event.epgPosition, event.characteristicData);
        bodyData.UpdateUniversalData();

        EventBus.getDefault().post(new MessageEvent("NOTIFY_VIBRATION_FEEDBACK",event.epgPosition,event.characteristicData));

        EPGParams epgParmeter = bodyData.getEPGParams(event.epgPosition);
        EPGParams.insertOrUpdateRecord(epgParmeter, event.epgPosition.ordinal());
    }

    /**
     * Touches a view, so it must run on the main thread, as every bus handler here does. With
     * serverCheckResult fixed to "limited" the condition is false, so Manage Device stays at half
     * alpha whatever managedScreenActive holds.
     */
    private void UpdateBottomToolBar(){
        BNSBodyData bodyData = BNSBodyData.getSingleton();
        String serverCheckResult = "limited";
        if (bodyData.managedScreenActive == true && (serverCheckResult.equals("limited") == false)) {
            manageDeviceLayout.setAlpha(1.0f);
        } else {
            manageDeviceLayout.setAlpha(0.5f);
        }
    }

}
