/*
 * Runs the set-up screen. It shows the upper and lower EPG icons and the foot-sensor icons for
 * each leg, drawing them from the BNSBodyData singleton, and lets the user start Bluetooth
 * pairing. Tapping the Bluetooth button opens a popup, starts advertising from the GUI and
 * schedules a timeout. EventBus MessageEvents, delivered on the main thread, then redraw the
 * icons, show or hide a spinner and close the popup once the connect process completes. The dialog
 * field doubles as the flag that says pairing is in progress, and showPairingMessage decides
 * whether a success toast appears. onResume resumes advertising and onPause stops it, so the two
 * calls must stay paired.
 */
package telverio.com.telverio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.activity.PageViewActivity;
import telverio.com.telverio.bluetooth.BLEService;
import telverio.com.telverio.bluetooth.NovusLegacyBLEManager;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.BNSLegData;
import telverio.com.telverio.model.Database.SystemSettings;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.SetupUtil;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TelverioServiceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BLE:";
    /**
     * Request code checked in onActivityResult, where any result other than RESULT_OK shows the
     * Bluetooth-not-enabled toast.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    static final int SETUP_INSTRUCTIONS_REQUEST = 11;
    static final int ADVERTISE_TIMEOUT_REQUEST = 12;
    private ImageView rightView;
    private ImageView rightLowerEpgView;
    private ImageView rightUpperEpgView;
    private ImageView leftLowerEpgView;
    private ImageView leftUpperEpgView;
    private TextView bleCheck;
    private ImageButton bluetoothBtn;
    private ImageView leftFootSensorView;
    private ImageView rightFootSensorView;

    /**
     * Popup shown while pairing from the button. The field keeps its reference after dismiss, so
     * callers test isShowing() rather than null to tell whether pairing is in progress.
     */
    private Dialog dialog = null;
    /**
     * Set true only in handleBluetoothClickEvent. It is cleared on cancel, on dismissal in
     * clearAdvertisingDialog, or right after the toast is shown.
     */
    private boolean showPairingMessage = false; //show "Pairing Successful" Toast when connection finished.

    /**
     * Swiping is disabled in getViews, so this layout serves only as a spinner that
     * showRefreshWheel and hideRefershWheel toggle from code.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Delay passed to scheduleRunnable with connectTimeoutRunnable, so the spinner is hidden even
     * if no connect-completed event arrives.
     */
    final int CONNECTION_TIMEOUT = 3000;

    /**
     * Delay passed to scheduleRunnable with advertisingTimeoutRunnable. When it runs out before
     * pairing completes, the attempt is treated as failed.
     */
    final int ADVERTISING_TIMEOUT = 30000;
    private ImageView setupManView;

    /**
     * Inflates the layout, has the host activity highlight the set-up background and show its
     * bottom bar, and binds the views. It then creates the gestureDetector that EPG touch handling
     * reads and resets showPairingMessage, so a toast left pending from an earlier view never
     * fires. On the first launch it also plays a one-time hint animation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.advertise, container, false);

        // set Background according to the active fragment
        ((AdvertiseActivity) getActivity()).getImageBackground(R.id.set_up);
        mContext = inflater.getContext();

        if (getActivity() instanceof AdvertiseActivity) {
            // set visibility of bottom menu as visible
            ((AdvertiseActivity) getActivity()).visibleBottomBar();
        }
        getViews(root);

        gestureDetector = new GestureDetector(getContext(), new BaseFragment.GestureListener());
        showPairingMessage = false;

        SystemSettings.initSystemSettings();

        final ImageView fingerImage = (ImageView) root.findViewById(R.id.finger_image);

        // The flag is written true before the animation starts, so the hint plays only once even
        // if the fragment is destroyed mid-animation. For example, a first launch reads false,
        // stores true and animates; every later launch reads true and hides the finger.
        boolean setupFirst = TelverioPreferences.getInstance().getBooleanFromPrefs(getContext(), "Set_UP_first_time");
        if (!setupFirst) {

            TelverioPreferences.getInstance().putBooleanInPrefs(getContext(), "Set_UP_first_time", true);

            fingerImage.setVisibility(View.VISIBLE);
            ViewPropertyAnimator animator = fingerImage.animate();
            // CycleInterpolator(3) runs the scale and alpha change as three sine cycles within the
            // 1250 duration. Because a sine cycle ends where it began, the finger pulses three
            // times and finishes at its original size and alpha.
            animator.scaleX(0.8f).scaleY(0.8f).setDuration(1250).alpha(0.8f);
            animator.setInterpolator(new CycleInterpolator(3));
            // When the pulse finishes, the finger is hidden and the setup question flow opens, so
            // the first-run tutorial follows the hint with no tap.
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    fingerImage.setVisibility(View.GONE);
                    showSetupQuestion();
                }
            });
            animator.start();
        } else {
            fingerImage.setVisibility(View.GONE);
        }

        return root;
    }


    /**
     * Binds the view fields the rest of the class uses, sets the upper-cased header text, and
     * underlines the Bluetooth warning text so it reads as a link. Only legType is null-checked;
     * every other view used here must exist in the layout, or a NullPointerException follows.
     */
    private void getViews(View view) {
        // Header Title
        TextView headerTitle = (TextView) view.findViewById(R.id.header);
        headerTitle.setText(getText(R.string.set_up).toString().toUpperCase());

        LinearLayout legType = (LinearLayout) view.findViewById(R.id.select_leg_type);
        ImageView setupQuestion = (ImageView) view.findViewById(R.id.set_up_question);
        rightView = (ImageView) view.findViewById(R.id.right_view);
        setupManView = (ImageView) view.findViewById(R.id.ble_connection);
        leftLowerEpgView = (ImageView) view.findViewById(R.id.left_lower_epg);
        leftUpperEpgView = (ImageView) view.findViewById(R.id.left_upper_epg);
        rightLowerEpgView = (ImageView) view.findViewById(R.id.right_lower_epg);
        rightUpperEpgView = (ImageView) view.findViewById(R.id.right_upper_epg);
        leftFootSensorView = (ImageView) view.findViewById(R.id.left_fs);
        rightFootSensorView = (ImageView) view.findViewById(R.id.right_fs);
        bleCheck = (TextView) view.findViewById(R.id.ble_check);

        bluetoothBtn = (ImageButton) view.findViewById(R.id.bluetooth_btn);

        bleCheck.setPaintFlags(bleCheck.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //Swipe refresh view
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);


        int progressBackgroundColor = Color.parseColor("#d5d8dc");
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(progressBackgroundColor);
        // The spinner starts hidden and pull-to-refresh is disabled. The refresh listener
        // therefore has nothing to do, and the wheel appears only when showRefreshWheel is called.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        if (legType != null) {
            legType.setOnClickListener(this);
        }
        // This fragment is the click listener for all four views, and onClick tells them apart by
        // view id.
        setupQuestion.setOnClickListener(this);
        rightView.setOnClickListener(this);
        bleCheck.setOnClickListener(this);
        bluetoothBtn.setOnClickListener(this);

        if (!"limited".equals("limited"))
        {
            leftLowerEpgView.setOnTouchListener(leftLowerTouchListener);
            leftUpperEpgView.setOnTouchListener(leftUpperTouchListener);
            rightLowerEpgView.setOnTouchListener(rightLowerTouchListner);
            rightUpperEpgView.setOnTouchListener(rightUpperTouchListner);
        }
    }

    /**
     * Resets the selected leg type and the stored "manage_fragment" value to -1. It then brings
     * the screen in line with the current Bluetooth state before redrawing every icon.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Reset the selected leg type
        SetupUtil.getInstance().setLegType("");
        TelverioPreferences.getInstance().putIntegerInPrefs(getActivity(), "manage_fragment", -1);
        AdvertiseActivity activity = ((AdvertiseActivity) getActivity());

        Log.d(TAG, "TelverioServiceFragment onResume");

        // Get Novus/Legacy BLEManager instance
        NovusLegacyBLEManager manager = NovusLegacyBLEManager.getInstance();

        if (activity.isBluetoothEnabled())
        {
            bleCheck.setVisibility(View.GONE);

            if (manager != null)
            {
                // The code pairs isLegConnected(false) with RIGHT_LEG and isLegConnected(true)
                // with LEFT_LEG, so a true argument stands for the left leg. Each leg without a
                // connection gets its own MSG_DISCONNECTED post.
                if (!manager.isLegConnected(false))
                {
                    EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", Enums.LegType.RIGHT_LEG));
                }

                if (!manager.isLegConnected(true))
                {
                    EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", Enums.LegType.LEFT_LEG));
                }

                // Advertising resumes only after the manager reports that its Bluetooth setup is
                // complete. The false argument matches the stopAdvertising(false) call in onPause.
                if (manager.isBluetoothInitCompleted())
                {
                    // Resume Advertising
                    manager.startAdvertising(false);
                }
            }
        }
        else
        {
            // With Bluetooth off, both legs are reported disconnected regardless of what the
            // manager last knew, and the warning link is shown.
            bleCheck.setVisibility(View.VISIBLE);

            if (manager != null)
            {
                EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", Enums.LegType.LEFT_LEG));
                EventBus.getDefault().post(new MessageEvent("MSG_DISCONNECTED", Enums.LegType.RIGHT_LEG));
            }
        }

        UpdateAllEpgs();

        // The background and bottom bar are set again only when this fragment is found under its
        // class-name tag and is visible. A hidden instance resuming therefore does not repaint the
        // host activity's chrome.
        final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(TelverioServiceFragment.class.getName());
        if(fragment!=null && fragment.isVisible() && getActivity() instanceof AdvertiseActivity) {
            ((AdvertiseActivity) getActivity()).getImageBackground(R.id.set_up);
            ((AdvertiseActivity) getActivity()).visibleBottomBar();
            Log.d(TAG,"TelverioServiceFragment onResume");
        }
        Log.d(TAG,"TelverioServiceFragment onResume");
    }

    /**
     * Fragments shown again through a hide/show transaction do not get onResume, so the icons are
     * redrawn here to pick up state changes made while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden)
        {
            UpdateAllEpgs();
        }
    }

    /**
     * Stops the advertising that onResume resumed. Advertising started from the pairing popup is
     * stopped separately, through stopAdvertistingUI.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Cancel Advertising
        ((AdvertiseActivity) getActivity()).getBluetoothManager().stopAdvertising(false);
    }


    /**
     * The four EPG touch listeners differ only in their log text. Each forwards to
     * handleEpgTouchedEvent and returns true, which consumes the whole gesture so the detector
     * receives both the down and the up events.
     */
    private ImageView.OnTouchListener leftLowerTouchListener = new ImageView.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "Left Lower EPG View Touched");

            handleEpgTouchedEvent(event);
            return true;
        }
    };

    private ImageView.OnTouchListener leftUpperTouchListener = new ImageView.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "Left Upper EPG View Touched");

            handleEpgTouchedEvent(event);
            return true;
        }
    };

    private ImageView.OnTouchListener rightLowerTouchListner = new ImageView.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "Right Lower EPG View Touched");

            handleEpgTouchedEvent(event);
            return true;
        }
    };

    private ImageView.OnTouchListener rightUpperTouchListner = new ImageView.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "Right Upper EPG Vie Touched");

            handleEpgTouchedEvent(event);
            return true;
        }
    };

    /**
     * Feeds every touch event to gestureDetector and acts only when it reports a gesture. It then
     * reads the inherited mDoubleTapped and mSingleTapped flags. A double tap on an EPG stores the
     * choice in ManageDeviceFragment.selectedEPG and opens the control screen; a single tap only
     * shows a hint to double-tap. Each flag is reset after use, and a gesture outside every EPG
     * clears both, so a stale flag cannot trigger navigation on a later tap.
     */
    private void handleEpgTouchedEvent(MotionEvent event)
    {
        if (gestureDetector.onTouchEvent(event))
        {
            Enums.SelectedDeviceType doubleTappedEPG = isEpgTouched(event);
            if (doubleTappedEPG != null)
            {
                if (mDoubleTapped)
                {
                    ManageDeviceFragment.selectedEPG = doubleTappedEPG;
                    showControlDevicesFragment();
                    mDoubleTapped = false;
                }
                else if (mSingleTapped)
                {
                    AppUtil.showToast(getString(R.string.double_tap), getActivity());
                    mSingleTapped = false;
                }
            }
            else
            {
                mDoubleTapped = false;
                mSingleTapped = false;
            }
        }
    }

    private boolean selectDropDown = false;

    /**
     * Tests the views in a fixed order: left lower, left upper, right lower, then right upper. The
     * first hit wins, so where views overlap the earlier one is chosen. It returns null when the
     * event lies in none of them.
     */
    protected Enums.SelectedDeviceType isEpgTouched(MotionEvent event)
    {
        Enums.SelectedDeviceType doubleTappedEPG = null;

        if (isEpgTouched(leftLowerEpgView, event))
        {
            Log.d(TAG, "Left Lower EPG Double Tapped");
            doubleTappedEPG =  Enums.SelectedDeviceType.LowerLeft;
        }
        else if (isEpgTouched(leftUpperEpgView, event))
        {
            Log.d(TAG, "Left Upper EPG Double Tapped");
            doubleTappedEPG =  Enums.SelectedDeviceType.UpperLeft;
        }
        else if (isEpgTouched(rightLowerEpgView, event))
        {
            Log.d(TAG, "Right Lower EPG Double Tapped");
            doubleTappedEPG =  Enums.SelectedDeviceType.LowerRight;
        }
        else if (isEpgTouched(rightUpperEpgView, event))
        {
            Log.d(TAG, "Right Upper EPG Double Tapped");
            doubleTappedEPG =  Enums.SelectedDeviceType.UpperRight;
        }
        return doubleTappedEPG;
    }

    @Override
    public void onClick(View v) {

        AdvertiseActivity activity = (AdvertiseActivity) getActivity();

        // Of the clicks handled here, the setup question reopens the tutorial flow and the
        // Bluetooth button starts pairing.
        switch (v.getId()) {

            case R.id.select_leg_type:
                break;

            case R.id.set_up_question:
                showSetupQuestion();
                break;

            case R.id.right_view:
                break;

            case R.id.bluetooth_btn:
                handleBluetoothClickEvent(v);
                break;

            default:
                break;
        }
    }

    private void showSetupQuestion() {

        if ("limited".equals("limited"))
        {
            // Show First Tutorial Fragment
            AppUtil.getInstance().replaceFragment(
                    TutorialFirstFragment.newInstance("single", ""),
                    getActivity().getSupportFragmentManager(),
                    R.id.fragment_container, true);
        }
        else
        {
            // Launch "Setup Instructions.." fragment activity
            Intent setupInstructionIntent = new Intent(getActivity(), PageViewActivity.class);
            setupInstructionIntent.putExtra("skip", "setup");

            startActivityForResult(setupInstructionIntent, SETUP_INSTRUCTIONS_REQUEST);
        }
    }

    /**
     * With Bluetooth off, it shows a warning dialog the user cannot cancel. Otherwise it starts a
     * pairing attempt: it sets the toast flag, turns the button blue, shows the popup, starts GUI
     * advertising and arms the timeout.
     */
    private void handleBluetoothClickEvent(View v) {
        AdvertiseActivity activity = (AdvertiseActivity) getActivity();

        if (!activity.isBluetoothEnabled()) {

            new AlertDialogTelverio.Builder(getActivity())
                    .setCancel(false)
                    .setDialogType(AlertDialogTelverio.dialog_type.warning)
                    .setMessage(getString(R.string.bluetoothNotEnabled))
                    .setTitle(getActivity().getString(R.string.warning))
                    .setOKBtnText(getActivity().getString(R.string.ok))
                    .show();
        }
        else {

            // While the popup is showing, further taps are ignored, so a second dialog or timer is
            // never stacked on the first.
            if ((!isAdvertisingGUI()))
            {
                showPairingMessage = true;
                // Blue marks pairing in progress; clearAdvertisingDialog sets the button back to
                // green on every exit path.
                bluetoothBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));

                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.popupdevice);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The popup takes 80% of the screen width. For example, 1080 px gives (int)(1080 *
                // 0.80) = 864 px, with height wrapped to content.
                int width = (int) (metrics.widthPixels * 0.80);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageView iv = ((ImageView) dialog.findViewById(R.id.loader));
                // The loader's background is cast to AnimationDrawable, so the popup layout must
                // give it a frame-animation background or a ClassCastException follows. The
                // animation is started only if it is not already running.
                final AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
                if (!frameAnimation.isRunning()) {
                    frameAnimation.start();
                }

                // Runs when the user backs out or touches outside the popup. Cancelling never
                // reaches the timeout handler, so it does not navigate to the tutorial.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Already dismissed here, so clearAdvertisingDialog would leave it set.
                        showPairingMessage = false;

                        // Cancel pending Runnable
                        cancelAdvertisingTimer();

                        // Stop Advertising
                        if (((AdvertiseActivity) getActivity()).getBluetoothManager().isAdvertising())
                        {
                            stopAdvertistingUI();
                        }
                        else
                        {
                            clearAdvertisingDialog();
                        }
                    }
                });

                // Once shown, the dialog makes isAdvertisingGUI true. ViewConnectedHander then
                // skips its spinner while the popup has its own loader.
                dialog.show();

                // Start Advertising
                activity.getBluetoothManager().startAdvertisingFromGUI();

                // The timer is cancelled on user cancel, on connect completion, and at the start
                // of its own handler.
                scheduleRunnable(advertisingTimeoutRunnable, ADVERTISING_TIMEOUT);
            }
        }
    }

    /**
     * Stops GUI-started advertising first, then restores the button and closes the popup.
     */
    private void stopAdvertistingUI()
    {
        // Stop Advertising
        ((AdvertiseActivity) getActivity()).getBluetoothManager().stopAdvertisingFromGUI();

        clearAdvertisingDialog();
    }

    /**
     * Always turns the button green, but clears the toast flag and dismisses only when the popup
     * is showing. dismiss() does not call the OnCancelListener, so closing here never re-enters
     * the cancel path.
     */
    private void clearAdvertisingDialog()
    {
        bluetoothBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green));

        if (dialog != null && dialog.isShowing())
        {
            showPairingMessage = false;

            dialog.dismiss();
        }
    }

    /**
     * Pairing counts as in progress exactly while the popup is on screen.
     */
    private boolean isAdvertisingGUI()
    {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * Fired by the scheduler after ADVERTISING_TIMEOUT when no connect-completed event has
     * cancelled it first.
     */
    public Runnable advertisingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            advertisingUnsuccessfulHandler();
        }
    };

    /**
     * Treats the pairing attempt as failed. It stops advertising if needed, closes the popup and
     * cancels the timer, then replaces the container with a new TutorialFirstFragment. The
     * back-stack counts are logged before and after the replace so the change can be traced.
     */
    private void advertisingUnsuccessfulHandler()
    {
        // Stop Advertising
        if (((AdvertiseActivity) getActivity()).getBluetoothManager().isAdvertising())
        {
            stopAdvertistingUI();
        }
        else
        {
            clearAdvertisingDialog();
        }

        // Cancel pending Runnable
        cancelAdvertisingTimer();

        Log.d("BLE", "Fragment Before Stack Entry Count : " + getActivity().getSupportFragmentManager().getBackStackEntryCount());

        // Display the first tutorial page after failed pairing
        AppUtil.getInstance().replaceFragment(
                new TutorialFirstFragment(),
                getActivity().getSupportFragmentManager(),
                R.id.fragment_container, true);

        Log.d("BLE", "Fragment After Stack Entry Count : " + getActivity().getSupportFragmentManager().getBackStackEntryCount());
    }

    private void cancelAdvertisingTimer()
    {
        cancelRunnable(advertisingTimeoutRunnable);
    }

    /**
     * Only REQUEST_ENABLE_BT results lead to any action here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any result other than RESULT_OK means the user did not turn Bluetooth on.
                if (resultCode != Activity.RESULT_OK) {
                    AppUtil.showToast(getString(R.string.bluetoothNotEnabled), getActivity());
                }
                break;
            case SETUP_INSTRUCTIONS_REQUEST:
                break;
            case ADVERTISE_TIMEOUT_REQUEST:
                break;
            default:
                break;
        }
    }

    /**
     * Because the subscriber runs in MAIN mode, each runOnUiThread below executes its Runnable at
     * once, in order. Events with a null id are dropped before the base class sees them. The rest
     * go first to handleMessageEvent and then to the switch, which compares exact strings, so an
     * id such as "BLE OFF" must match the poster's spelling and spacing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {

        if (event.eventID == null){
            return;
        }

        handleMessageEvent(event);

        switch(event.eventID)
        {
            case "MSG_STOP_ADVERTISING":

                break;

            case "NOTIFY_LEG_STATUS":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewLegStatusHandler(event);
                    }
                });

                break;

            case "NOTIFY_CONNECTED":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewConnectedHander(event);
                    }
                });

                break;

            case "NOTIFY_DISCONNECTED":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewDisconnectedHander(event);
                    }
                });

                break;

            case "NOTIFY_FOOT_SENSOR_STATUS":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewFootSensorStatus(event);
                    }
                });

                break;

            case "NOTIFY_EPG_CONFIGURATION":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewEpgConfiguration(event);
                    }
                });

                break;

            // ViewConnectionProcessingCompleted reads showPairingMessage before
            // clearAdvertisingDialog clears it. If the order were swapped, the pairing-successful
            // toast would never appear. Cancelling the timer afterwards stops the timeout handler
            // from later sending a paired user to the tutorial.
            case "NOTIFY_CONNECT_PROCESS_COMPLETED":

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ViewConnectionProcessingCompleted(event);

                        // Clean Advertising Dilaog
                        clearAdvertisingDialog();

                        // Cancel pending Runnable
                        cancelAdvertisingTimer();
                    }
                });

                break;

            // Bluetooth turned off: the icons are redrawn from current body data and the warning
            // link is shown. "BLE ON" below does the reverse.
            case "BLE OFF":
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        UpdateAllEpgs();
                        bleCheck.setVisibility(View.VISIBLE);
                    }

                });
                break;

            case "BLE ON":
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        UpdateAllEpgs();
                        bleCheck.setVisibility(View.GONE);
                    }
                });
                    break;

            case "MSG_DID_SUBSCRIBE":

                break;
        }
    }

    /**
     * Redraws the icons only while BLEService's manager reports Bluetooth enabled. With it off, a
     * late status event leaves the icons as they are.
     */
    private void ViewLegStatusHandler(MessageEvent event) {

        AdvertiseActivity activity = ((AdvertiseActivity) getActivity());

        // Check if Bluetooth is Enabled before processing event
        if (!BLEService.getNovusBluetoothManager().isBluetoothEnabled()) return;

        UpdateAllEpgs();
    }

    /**
     * A connection that arrives outside a pairing popup shows the spinner. It is hidden when the
     * connect process completes, or after CONNECTION_TIMEOUT (3000) at the latest.
     */
    private void ViewConnectedHander(MessageEvent event) {

        {
            if(!isAdvertisingGUI()) {
                showRefreshWheel();
                scheduleRunnable(connectTimeoutRunnable, CONNECTION_TIMEOUT);
            }
        }
    }

    private void ViewDisconnectedHander(MessageEvent event) {

        BNSBodyData.getSingleton();

        UpdateAllEpgs();
    }

    /**
     * Reads the leg named by event.legPosition. A fault id above zero is passed to
     * HandleFaultStatus; zero means no fault. The foot-sensor icons are redrawn either way.
     */
    private void ViewFootSensorStatus(MessageEvent event)
    {
        final BNSBodyData bodyData = BNSBodyData.getSingleton();

        BNSLegData legData = bodyData.getLegData(event.legPosition);

        // Report a foot sensor fault if one is set
        if (legData.fs_faultID > 0)
        {
            HandleFaultStatus(legData.fs_faultID);
        }

        UpdateAllFootSensors();
    }

    /**
     * Redraws only the foot-sensor icons, since their placement check depends on each leg's upper
     * EPG data.
     */
    private void ViewEpgConfiguration(MessageEvent event)
    {
        final BNSBodyData bodyData = BNSBodyData.getSingleton();
        BNSLegData legData = bodyData.getLegData(event.legPosition);

        UpdateAllFootSensors();
    }

    /**
     * Hides the spinner and cancels its timeout, redraws all icons, and shows the success toast
     * once, only for a pairing started from the button.
     */
    private void ViewConnectionProcessingCompleted(MessageEvent event) {

        CancelWaitCursor();

        UpdateAllEpgs();

        if(showPairingMessage)
        {
            AppUtil.showToast(getString(R.string.pair_successful), getActivity());
            showPairingMessage = false;
        }
    }

    private Runnable connectTimeoutRunnable = new Runnable() { public void run() { CancelWaitCursor(); } };

    /**
     * Reached from both the timeout runnable and connect completion. Whichever comes first cancels
     * the other's pending timer before the spinner is hidden.
     */
    private void CancelWaitCursor() {

        cancelRunnable(connectTimeoutRunnable);

        hideRefershWheel();
    }

    /**
     * Posting to the layout delays the change until the view can run it. The spinner is placed at
     * half the screen height; for example, 1920 px gives an offset of 960 for both start and end,
     * so it appears mid-screen rather than sliding down from the top. Any exception, for example
     * from getActivity() returning null after detach, is logged instead of thrown.
     */
    public void showRefreshWheel() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                try {


                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;

                    int offset = height /2;
                    mSwipeRefreshLayout.setProgressViewOffset(true, offset, offset);

                    mSwipeRefreshLayout.setRefreshing(true);
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e.getMessage());
                }
            }
        });
    }

    public void hideRefershWheel() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Each icon is hidden when its device is unavailable. Otherwise it is shown fully opaque when
     * touchEnabled is true and at half alpha when false. An upper EPG may be drawn on the opposite
     * side: the left-upper icon shows when either upper device counts as left. For example, if
     * upperRightIsAvailableAsLeft() is true, leftUpperEpgView is shown and its alpha comes from
     * rightUpperEpgData. Lower icons always use their own leg's data. The method ends by redrawing
     * the foot-sensor icons.
     */
    public void UpdateAllEpgs()
    {
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        BNSEpgData leftLowerEpgData = bodyData.leftLegData.lowerEpgData;
        BNSEpgData rightLowerEpgData = bodyData.rightLegData.lowerEpgData;
        BNSEpgData leftUpperEpgData = bodyData.leftLegData.upperEpgData;
        BNSEpgData rightUpperEpgData = bodyData.rightLegData.upperEpgData;

        if (bodyData.upperLeftIsAvailableAsLeft() || bodyData.upperRightIsAvailableAsLeft()) {

            leftUpperEpgView.setVisibility(View.VISIBLE);
            // The ternary chooses whose touchEnabled decides the alpha: the right upper data when
            // it is the one standing in as left, otherwise the left upper data. The right-upper
            // block below mirrors this.
            if (bodyData.upperRightIsAvailableAsLeft() ?
                    rightUpperEpgData.touchEnabled :
                    leftUpperEpgData.touchEnabled) {

                leftUpperEpgView.setAlpha(1f);
            }
            else {

                leftUpperEpgView.setAlpha(0.5f);
            }
        }
        else {
            leftUpperEpgView.setVisibility(View.GONE);
        }

        if (leftLowerEpgData.isEpgAvail) {

            leftLowerEpgView.setVisibility(View.VISIBLE);
            if (leftLowerEpgData.touchEnabled) {

                leftLowerEpgView.setAlpha(1f);
            } else {

                leftLowerEpgView.setAlpha(0.5f);
            }
        }
        else {

            leftLowerEpgView.setVisibility(View.GONE);
        }

        if (bodyData.upperRightIsAvailableAsRight() || bodyData.upperLeftIsAvailableAsRight()) {

            rightUpperEpgView.setVisibility(View.VISIBLE);
            if (bodyData.upperLeftIsAvailableAsRight() ?
                    leftUpperEpgData.touchEnabled :
                    rightUpperEpgData.touchEnabled) {

                rightUpperEpgView.setAlpha(1f);
            }
            else {

                rightUpperEpgView.setAlpha(0.5f);
            }
        }
        else {

            rightUpperEpgView.setVisibility(View.GONE);
        }

        if (rightLowerEpgData.isEpgAvail) {

            rightLowerEpgView.setVisibility(View.VISIBLE);
            if (rightLowerEpgData.touchEnabled) {

                rightLowerEpgView.setAlpha(1f);
            } else {

                rightLowerEpgView.setAlpha(0.5f);
            }
        }
        else {

            rightLowerEpgView.setVisibility(View.GONE);
        }

        UpdateAllFootSensors();
    }

    /**
     * A leg's sensor data counts only when that leg is connected, has a sensor present and has its
     * placement initialized. A placement issue is flagged when fs_plcaement differs from whether
     * that leg's upper EPG is available on the opposite leg. An issue moves the icon to the other
     * side.
     */
    public void UpdateAllFootSensors()
    {
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        BNSLegData leftLegData = bodyData.leftLegData;
        BNSLegData rightLegData = bodyData.rightLegData;

        BNSEpgData leftUpperEpgData = bodyData.leftLegData.upperEpgData;
        BNSEpgData rightUpperEpgData = bodyData.rightLegData.upperEpgData;

        boolean showLeftLegFSPlacementIssue = false;
        boolean showRightLegFSPlacementIssue = false;

        boolean showLeftLegFSData = (leftLegData.isConnected && leftLegData.fs_present && leftLegData.fs_placement_initialized);
        boolean showRightLegFSData = (rightLegData.isConnected && rightLegData.fs_present && rightLegData.fs_placement_initialized);

        // Foot sensor placement differs from the upper EPG's leg side
        if ( leftLegData.fs_plcaement != (leftUpperEpgData.isEpgAvail && leftUpperEpgData.isOppositeLeg()) )
        {

            showLeftLegFSPlacementIssue = true;
        }

        if ( rightLegData.fs_plcaement != (rightUpperEpgData.isEpgAvail && rightUpperEpgData.isOppositeLeg()) )
        {
            showRightLegFSPlacementIssue = true;
        }

        // Worked case: the right leg is connected with an initialized sensor, fs_plcaement is
        // true, and its upper EPG is not opposite. The right leg then has an issue, so
        // showLeftFSIcon is true through the second term, and showRightFSIcon is false unless the
        // left leg also has data with an issue.
        boolean showLeftFSIcon = ( ((showLeftLegFSData && !showLeftLegFSPlacementIssue) || (showRightLegFSData && showRightLegFSPlacementIssue)) ? true : false);

        boolean showRightFSIcon = ((showRightLegFSData && !showRightLegFSPlacementIssue) || (showLeftLegFSData && showLeftLegFSPlacementIssue) ? true : false);

        if (showLeftFSIcon) {
            leftFootSensorView.setVisibility(View.VISIBLE);
        }
        else {
            leftFootSensorView.setVisibility(View.GONE);
        }

        if (showRightFSIcon) {
            rightFootSensorView.setVisibility(View.VISIBLE);
        }
        else {
            rightFootSensorView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the host background to the manage-device look first. The body data's
     * canBeInUniversalMode then chooses between the managed-devices and quick-controls screens.
     */
    private void showControlDevicesFragment() {

        // Get Body data singleton
        BNSBodyData bodyData = BNSBodyData.getSingleton();

        // set Background according to the active fragment
        ((AdvertiseActivity) getActivity()).getImageBackground(R.id.manage_device);
        if (bodyData.canBeInUniversalMode)
        {
            showManagedDevicesFragment();
        }
        else
        {
            showQuickControlsFragment();
        }
    }

    /**
     * An existing ManageDeviceFragment is reused when checkIfFragmentExists finds one, so
     * navigating here twice does not build a second instance. showQuickControlsFragment follows
     * the same pattern.
     */
    private void showManagedDevicesFragment() {

        Fragment fragment = AppUtil.getInstance().checkIfFragmentExists(ManageDeviceFragment.class);
        if (fragment != null) {
            AppUtil.getInstance().replaceFragment(fragment, getFragmentManager(), R.id.fragment_container, true);
        } else {
            AppUtil.getInstance().replaceFragment(new ManageDeviceFragment(), getFragmentManager(), R.id.fragment_container, true);
        }
    }

    private void showQuickControlsFragment() {

        Fragment fragment = AppUtil.getInstance().checkIfFragmentExists(QuickControlFragment.class);
        if (fragment != null) {
            AppUtil.getInstance().replaceFragment(fragment, getFragmentManager(), R.id.fragment_container, true);
        } else {
            AppUtil.getInstance().replaceFragment(new QuickControlFragment(), getFragmentManager(), R.id.fragment_container, true);
        }
    }

    /**
     * Shows the host activity's bottom bar when the timer fires. Exceptions are caught and logged
     * because an uncaught exception in a TimerTask ends the Timer's thread and stops all its later
     * tasks.
     */
    class bottomToolBarTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (getActivity() instanceof AdvertiseActivity) {
                    ((AdvertiseActivity) getActivity()).visibleBottomBar();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    }


}
