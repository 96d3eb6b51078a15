/*
 * Drives a device-management screen where the user picks one stimulation cuff position, or all of
 * them together (Universal), and then toggles gait, bike, training and manual stimulation modes,
 * audio, vibration, intensity and bike crank angles. Each toggle updates its icon at once, sends a
 * device command and schedules a timeout runnable. Device replies arrive as EventBus
 * MessageEvents; their handlers cancel the matching timeout and redraw from the BNSBodyData
 * singleton, and a timeout that expires first redraws from the model anyway. The static
 * selectedEPG picks the branch every Update method takes, and checkFirmware must set
 * bikeModeSupported before buttons are enabled.
 */
package telverio.com.telverio.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import telverio.com.telverio.Characteristics.WriteCharacteristics;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.activity.PageViewActivity;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.custom.BatteryImageView;
import telverio.com.telverio.custom.BikeSettingsView;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the panel buttons and as the BikeSettingsView delegate, so both
 * the X button and angle edits in the bike settings panel call back into this class.
 */
public class ManageDeviceFragment extends BaseFragment implements View.OnClickListener,
        BikeSettingsView.BikeSettingsViewDelegate
{
    private static final String TAG = "BLE:";
    /**
     * Static, so the choice survives view recreation and is shared by every instance of this
     * fragment. NoSelection greys out the controls, Universal addresses every cuff at once, and
     * the four positional values address one cuff; nearly every Update method branches on this
     * value.
     */
    public static Enums.SelectedDeviceType selectedEPG = Enums.SelectedDeviceType.NoSelection;
    private BatteryImageView batteryStatusIM;
    private ImageView trainingModeIM, gaitModeIM, bikeModeIM, vibrationIM, volumeIM, stimulationTouchIM,
            intensityIM, bikeSettingsIM, plusIM, minusIM, manImage, leftLowerEpgImage, leftUpperEpgImage,
            rightLowerEpgImage, rightUpperEpgImage, dropDownView;
    private TextView selectSystemText, changeIntensity;
    private LinearLayout intensityView, selectLegType;
    private BikeSettingsView bikeSettingsView;
    /**
     * Maps a stimulation level to its drawable, with index equal to the level. adjustIntensity
     * uses its length of 10 as the bound, so only levels 0 to 9 are ever sent.
     */
    private int[] intensityLevelImages;

    private ConstraintLayout bikeSettingsConstraintLayout;
    /**
     * Both sets are cloned from the same layout in getViews. The show set hides the body figure
     * and reveals the bike settings panel; the hide set keeps the original layout and gets the
     * bike button's visibility set just before each apply.
     */
    private ConstraintSet constraintSetHide = new ConstraintSet();
    private ConstraintSet constraintSetShow = new ConstraintSet();

    private Timer stepCountTimer;
    /**
     * Records the position and angles of the last angle command sent from the settings panel.
     * ViewStimulationTiming compares an incoming timing notification against them to recognise the
     * device's answer to that command.
     */
    private Enums.EpgPositionType positionAdjusted = null;
    /**
     * Mirrors which constraint set was applied last. showBikeSettings returns early when asked for
     * the state it already holds, and onDestroyView resets it because a freshly inflated layout
     * always starts in the hidden arrangement.
     */
    private Boolean bikeSettingsVisible = false;
    /**
     * True only while a single cuff position is selected (set in UpdateBikeSettingsUI). It decides
     * whether closing the settings panel brings the bike settings button back.
     */
    private Boolean canShowBikeSettings = false;
    /**
     * Written only by checkFirmware. Read by the button-enabling code, so the bike button stays
     * disabled even when the other mode buttons are enabled.
     */
    private Boolean bikeModeSupported = false;
    private float lastAdjustStartAngle = 0;
    private float lastAdjustedEndAngle = 0;
    /**
     * Holds at most one pending intensity-confirmation runnable per EPG data object. While the map
     * is non-empty, UpdateIntensityUI disables the plus and minus buttons, so a second change
     * cannot be sent before the first is confirmed or times out.
     */
    private HashMap<BNSEpgData, Runnable> adjustIntensityRunnables = new HashMap<>();

    /**
     * Filled with the affected EPGs when a stimulation mode is switched on. ViewStimulationLevel
     * removes an EPG once the device reports a level for it.
     */
    private ArrayList<BNSEpgData> resetIntensity = new ArrayList<>();
    /**
     * True from startRefreshTimer until the first leg-status reply that gets through, or until the
     * refresh timeout fires. While it is set, leg-status events are skipped as long as the model
     * still reports a pending request.
     */
    private boolean refreshInProgress = false;

    /**
     * Milliseconds to wait for a device reply before the refresh, button and status timeouts
     * redraw from the model. The intensity and bike-angle timeouts use a separate 2000 ms delay.
     */
    final int COMMAND_RESPONSE_TIMEOUT = 3500;

    private boolean fragmentBack = false;

    public ManageDeviceFragment() {
        super();
    }

    /**
     * Inflates the layout, sets the header and background, and builds the gesture detector before
     * getViews. The touch listeners wired in getViews use that detector, so it has to exist first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.manage_device, container, false);
        // mContext is kept for later preference reads and writes and for the dp-to-pixel
        // conversion in the cuff-selection popup.
        mContext = inflater.getContext();

        TextView textView = view.findViewById(R.id.header);
        textView.setText(getString(R.string.manage_devices).toUpperCase());

        if (getActivity() instanceof AdvertiseActivity) {
            ((AdvertiseActivity) getActivity()).visibleBottomBar();
        }



        // The four mode touch listeners feed every MotionEvent to this detector and then read the
        // double-tap and single-tap flags right after the call.
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        ((AdvertiseActivity) getActivity()).getImageBackground(R.id.manage_device);

        // Must run before any Update method, because those methods dereference the view fields
        // assigned here.
        getViews(view);


        return view;
    }

    /**
     * Get the Views defined in the xml file
     * @param view View
     */
    private void getViews(View view){

        // The whole lookup sits in one try block, so a missing view id stops all later wiring,
        // checkFirmware and UpdateView; the exception is only logged.
        try {
            ImageView rightViewImageView = view.findViewById(R.id.right_view);
            rightViewImageView.setVisibility(View.GONE);

            trainingModeIM = view.findViewById(R.id.training_mode);
            gaitModeIM = view.findViewById(R.id.gait_mode);
            bikeModeIM = view.findViewById(R.id.bike_mode);
            vibrationIM = view.findViewById(R.id.vibration);
            volumeIM = view.findViewById(R.id.volume);
            bikeSettingsIM = view.findViewById(R.id.bike_settings_button);
            // Starts hidden. checkFirmware shows the button only when every reported cuff supports
            // bike mode.
            bikeSettingsIM.setVisibility(View.GONE);



            selectLegType = view.findViewById(R.id.select_leg_type);
            selectLegType.setOnClickListener(this);

            minusIM = view.findViewById(R.id.minus);
            plusIM = view.findViewById(R.id.plus);
            intensityIM = view.findViewById(R.id.intensity_level);

            // Ten entries for levels 0 through 9. The array length doubles as the valid-range
            // check in adjustIntensity.
            intensityLevelImages = new int[10];
            intensityLevelImages[0] = R.drawable.volume_level00;
            intensityLevelImages[1] = R.drawable.volume_level01;
            intensityLevelImages[2] = R.drawable.volume_level02;
            intensityLevelImages[3] = R.drawable.volume_level03;
            intensityLevelImages[4] = R.drawable.volume_level04;
            intensityLevelImages[5] = R.drawable.volume_level05;
            intensityLevelImages[6] = R.drawable.volume_level06;
            intensityLevelImages[7] = R.drawable.volume_level07;
            intensityLevelImages[8] = R.drawable.volume_level08;
            intensityLevelImages[9] = R.drawable.volume_level09;

            bikeSettingsView = view.findViewById(R.id.bike_settings_view);
            // Registers this fragment for the panel's X-button and angle-change callbacks.
            bikeSettingsView.delegate = this;

            batteryStatusIM = view.findViewById(R.id.battery);

            selectSystemText = view.findViewById(R.id.select_system_text);
            dropDownView = view.findViewById(R.id.drop_down_view);

            manImage = view.findViewById(R.id.man_image);
            leftLowerEpgImage = view.findViewById(R.id.left_lower_epg_m);
            leftUpperEpgImage = view.findViewById(R.id.left_upper_epg_m);
            rightLowerEpgImage = view.findViewById(R.id.right_lower_epg_m);
            rightUpperEpgImage = view.findViewById(R.id.right_upper_epg_m);
            ImageView setUpQuestionIM = view.findViewById(R.id.set_up_question);
            changeIntensity = view.findViewById(R.id.change_intensity);
            stimulationTouchIM = view.findViewById(R.id.stimulation_touch);
            setUpQuestionIM.setOnClickListener(this);
            stimulationTouchIM.setOnClickListener(this);

            intensityView = view.findViewById(R.id.intensity_view);

            // These four icons are driven only by touch listeners. Each listener returns true and
            // consumes every event, so the view's own click handling never runs; the stimulation
            // icon's click listener set above therefore never fires, and the toggles happen only
            // on a double tap.
            trainingModeIM.setOnTouchListener(trainingTouchListener);
            bikeModeIM.setOnTouchListener(bikeTouchListener);
            gaitModeIM.setOnTouchListener(gaitTouchListner);
            stimulationTouchIM.setOnTouchListener(manualStimTouchListener);



            volumeIM.setOnClickListener(this);
            vibrationIM.setOnClickListener(this);
            bikeSettingsIM.setOnClickListener(this);
            minusIM.setOnClickListener(this);
            plusIM.setOnClickListener(this);

            bikeSettingsConstraintLayout = view.findViewById(R.id.bike_settings_constraint_layout);
            // Both clones must happen after the constraint layout is found and before either set
            // is applied. The show set then swaps body-figure visibility for panel visibility.
            constraintSetHide.clone(bikeSettingsConstraintLayout);
            constraintSetShow.clone(bikeSettingsConstraintLayout);
            constraintSetShow.setVisibility(R.id.man_view, View.GONE);
            constraintSetShow.setVisibility(R.id.bike_settings_view, View.VISIBLE);

            //Check Firmware
            checkFirmware();

            // Update the Views to default state
            UpdateView();

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Sets the same alpha on the mode and status icons
     * @param alpha float
     */
    private void setShade(float alpha){

        trainingModeIM.setAlpha(alpha);
        gaitModeIM.setAlpha(alpha);
        bikeModeIM.setAlpha(alpha);
        vibrationIM.setAlpha(alpha);
        volumeIM.setAlpha(alpha);
    }

    /**
     * Shows the setup view unless the model reports the managed screen as active and the Bluetooth
     * adapter is enabled. Otherwise it re-requests the full device status through refreshUI.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Check if the bluetooth adapter is active?
        BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();

        BNSBodyData model = BNSBodyData.getSingleton();

        Log.d(TAG, "ManageDeviceFragment onResume");

        // When MoreFragment is visible, the activity's background and bottom bar are restored for
        // this screen before the refresh.
        if(model.managedScreenActive && adapter.isEnabled()) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());
            if (f != null && f.isVisible()) {
                if (getActivity() instanceof AdvertiseActivity) {
                    ((AdvertiseActivity) getActivity()).getImageBackground(R.id.manage_device);
                    ((AdvertiseActivity) getActivity()).visibleBottomBar();
                }
            }
            refreshUI();
        }else {
            ((AdvertiseActivity) getActivity()).showSetupView();
        }
    }


    /**
     * Resets the panel flag, because the next onCreateView inflates the layout in its hidden
     * arrangement; a stale true would make showBikeSettings(true) return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        bikeSettingsVisible = false;
    }

    /**
     * onResume does not run when the fragment is only hidden and shown inside the same activity,
     * so becoming visible again triggers the same status refresh here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);

            if (!hidden) {
                refreshUI();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }


    }

    /**
     * Redraws from cached model data, then asks the device for fresh status and locks the mode
     * buttons and cuff selector. The lock is released by ViewLegStatusHandler when a reply gets
     * through, or by refreshTimeoutRunnable after COMMAND_RESPONSE_TIMEOUT.
     */
    private void refreshUI(){
        UpdateSelectedSystemText();
        UpdateEpgUI();
        checkFirmware();
        // Hidden while the refresh is in flight. checkFirmware, called again on the reply or
        // timeout path, makes the button visible again if bike mode is supported.
        bikeSettingsIM.setVisibility(View.GONE);

        //Refresh with device to have latest status
        TelverioCommands.sendRefreshStatusCommand();
        // Marks one leg-status characteristic as pending for each listed EPG, the upper-leg one
        // when isCuffUpper is set and the lower-leg one otherwise. ViewLegStatusHandler uses the
        // pending state to hold off redraws.
        ArrayList<BNSEpgData> epgsToServe = BNSBodyData.getSingleton().getAllEpgData(true);
        for (BNSEpgData epgsData: epgsToServe) {
            String legStatus = epgsData.isCuffUpper ? NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID : NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID;
            TelverioCommands.setUUIDPending(epgsData.position, legStatus);
        }
        // Done after the command is sent, so the user cannot switch modes against stale state
        // while the reply is outstanding.
        EnableTouchables(false);
        selectLegType.setEnabled(false);
        startRefreshTimer();
    }

    /**
     * Sets the flag after scheduling, so the flag and the pending timeout are raised together in
     * one call on the UI thread.
     */
    private void startRefreshTimer() {
        scheduleRunnable(refreshTimeoutRunnable, COMMAND_RESPONSE_TIMEOUT);
        refreshInProgress = true;
    }

    /**
     * Clears the flag before cancelling, so a leg-status reply arriving now is no longer treated
     * as part of the refresh.
     */
    private void stopRefreshTimer() {
        try {
            refreshInProgress = false;
            cancelRunnable(refreshTimeoutRunnable);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Fallback when no leg-status reply ends the refresh in time. It re-evaluates bike support,
     * unlocks the cuff selector and redraws from whatever the model holds.
     */
    private Runnable refreshTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                refreshInProgress = false;
                checkFirmware();
                selectLegType.setEnabled(true);
                UpdateUI();
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };

    // Mode buttons react to a double tap; a single tap only shows a hint
    private View.OnTouchListener gaitTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Both tap flags are read and cleared right after the detector runs, so one double
                // tap toggles gait mode once rather than on every following MotionEvent of the
                // same gesture.
                gestureDetector.onTouchEvent(event);
                if (mDoubleTapped) {
                    gaitModeTouchEvent();
                    mDoubleTapped = false;
                } else if (mSingleTapped) {
                    AppUtil.showToast(getString(R.string.double_tap), getActivity());
                    mSingleTapped = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
            return true;
        }
    };

    /**
     * Same gesture pattern as the gait listener, but a double tap toggles bike mode through
     * bikeModeTouchEvent.
     */
    private View.OnTouchListener bikeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                gestureDetector.onTouchEvent(event);
                if (mDoubleTapped) {
                    bikeModeTouchEvent();
                    mDoubleTapped = false;
                } else if (mSingleTapped) {
                    AppUtil.showToast(getString(R.string.double_tap), getActivity());
                    mSingleTapped = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
            return true;
        }
    };

    /**
     * Same gesture pattern, but a double tap toggles training mode, either for all cuffs or for
     * the selected one.
     */
    private View.OnTouchListener trainingTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                gestureDetector.onTouchEvent(event);
                if (mDoubleTapped) {
                    trainingModeTouchEvent();
                    mDoubleTapped = false;
                } else if (mSingleTapped) {
                    AppUtil.showToast(getString(R.string.double_tap), getActivity());
                    mSingleTapped = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
            return true;
        }
    };

    /**
     * Same gesture pattern, but a double tap toggles manual stimulation, which only sends a
     * command when a single cuff is selected.
     */
    private View.OnTouchListener manualStimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                gestureDetector.onTouchEvent(event);
                if (mDoubleTapped) {
                    manualStimulationTouchEvent();
                    mDoubleTapped = false;
                } else if (mSingleTapped) {
                    AppUtil.showToast(getString(R.string.double_tap), getActivity());
                    mSingleTapped = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
            return true;
        }
    };

    /**
     * Bike mode counts as supported only if every listed EPG has appVersion1 of at least 2 and is
     * not an L100; an empty list leaves it supported. Example: cuffs with appVersion1 3 and 1 give
     * false. If any cuff already reports bike mode on while support is false, bike mode is
     * switched off for all cuffs.
     */
    private void checkFirmware() {
        try {
            ArrayList<BNSEpgData> allEpgsToCheck = BNSBodyData.getSingleton().getAllEpgData(true);

            boolean epgRequiringUpdateOn = false;
            // A local that shadows the field, so the field changes only once, after the loop has
            // seen every EPG.
            boolean bikeModeSupported = true;
            for (int index = 0; index < allEpgsToCheck.size(); index++) {
                BNSEpgData epgsData = allEpgsToCheck.get(index);
                if (epgsData.isBikeOn()) {
                    epgRequiringUpdateOn = true;
                }

                // Any single cuff below version 2 disables bike mode for the whole screen, because
                // bike commands are sent universally.
                if (epgsData.appVersion1 < 2) {
                    bikeModeSupported = false;

                }

                if (epgsData.isL100()) {
                    bikeModeSupported = false;
                }


            }

            this.bikeModeSupported = bikeModeSupported;

            // When supported, the button appears unless the panel is already open. This branch
            // never hides the button; refreshUI and UpdateBikeSettingsUI do that.
            if (bikeModeSupported) {
                if (!bikeSettingsVisible)
                    bikeSettingsIM.setVisibility(View.VISIBLE);
            } else {
                bikeSettingsIM.setVisibility(View.GONE);
                // The panel closes with animation whenever support is lost, even while it is open.
                showBikeSettings(false, true);
            }

            // Turn bike mode off when a connected cuff can't support it
            if (!bikeModeSupported && epgRequiringUpdateOn) {
                TelverioCommands.sendStimulationBikeModeCommandUniversal(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * EventBus calls this on the main thread because of ThreadMode.MAIN. Events with a null id are
     * ignored before the base class sees them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        if (event.eventID == null) {
            return;
        }
        //handle the connection in the base Fragment
        handleMessageEvent(event);

        // Each recognised id is posted to a dedicated handler through runOnUiThread. Unknown ids
        // fall to the empty default and change nothing here.
        switch (event.eventID) {
            case "NOTIFY_CONNECTED":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewConnectedHander(event);
                    }
                });
                break;
            case "NOTIFY_DISCONNECTED":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewDisconnectedHander(event);
                    }
                });
                break;
            case "NOTIFY_LEG_STATUS":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewLegStatusHandler(event);
                    }
                });
                break;
            case "NOTIFY_STIMULATION_LEVEL":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewStimulationLevel(event);
                    }
                });
                break;
            case "NOTIFY_STIMULATION_TIMING":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewStimulationTiming(event);
                    }
                });
                break;
            case "NOTIFY_VIBRATION_FEEDBACK":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewVibrationFeedback(event);
                    }
                });
                break;
            // Bluetooth turning off leaves this screen by popping the back stack, not by
            // redrawing.
            case "BLE OFF":
                getFragmentManager().popBackStack();
                break;
            default:
        }
    }

    /**
     * Enable the views from the banel area
     * @param enable boolean
     */
    private void EnableClickables(boolean enable){

        // Covers the lower panel row (plus, minus, audio, vibration) and changes only clickability
        // and alpha; the enabled state of these views is set separately in UpdateUISelection and
        // UpdateUINoSelection.
        try {

            Log.d(TAG, "Manage Devices, Enable Clicables : " + enable);
            minusIM.setClickable(enable);
            plusIM.setClickable(enable);
            volumeIM.setClickable(enable);
            vibrationIM.setClickable(enable);
            plusIM.setAlpha(enable ? 1.0f : 0.5f);
            minusIM.setAlpha(enable ? 1.0f : 0.5f);
            volumeIM.setAlpha(enable ? 1.0f : 0.5f);
            vibrationIM.setAlpha(enable ? 1.0f : 0.5f);


        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Enabled views are fully opaque and disabled ones are drawn at half alpha, so the alpha
     * always tells the user whether a double tap will be accepted.
     */
    private void EnableTouchImage(ImageView touchImage, boolean enable){

        try {

            touchImage.setEnabled(enable);
            if(enable){
                touchImage.setAlpha(1.0f);
            } else {
                touchImage.setAlpha(0.5f);
            }

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Switches all four mode icons together. The bike icon additionally needs bikeModeSupported to
     * be enabled, but its alpha follows enable alone.
     */
    private void EnableTouchables(boolean enable){

        try {
            gaitModeIM.setEnabled(enable);
            bikeModeIM.setEnabled(enable && bikeModeSupported);
            trainingModeIM.setEnabled(enable);
            stimulationTouchIM.setEnabled(enable);
            if(enable){
                gaitModeIM.setAlpha(1.0f);
                bikeModeIM.setAlpha(1.0f);
                trainingModeIM.setAlpha(1.0f);
                stimulationTouchIM.setAlpha(1.0f);
            } else {
                gaitModeIM.setAlpha(0.5f);
                bikeModeIM.setAlpha(0.5f);
                trainingModeIM.setAlpha(0.5f);
                stimulationTouchIM.setAlpha(0.5f);
            }

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }



    /**
     * Runs for every leg-status notification. It can leave the screen when universal mode is not
     * possible, ends a status refresh, re-checks firmware, cancels the button and status timeouts
     * and redraws everything.
     */
    private void ViewLegStatusHandler(MessageEvent event) {

        try {

            BNSBodyData model = BNSBodyData.getSingleton();
            // The setup view is shown only if this fragment currently exists and is visible, so a
            // hidden instance ignores the change.
            if (!model.canBeInUniversalMode) {
                Fragment f = AppUtil.getInstance().checkIfFragmentExists(ManageDeviceFragment.class);
                if(f != null && f.isVisible()){
                    ((AdvertiseActivity) getActivity()).showSetupView();
                    return;
                }
            }

            // While waiting for a universal or refresh batch, an event is ignored as long as the
            // model still reports a leg-status request as pending. If none gets through,
            // refreshTimeoutRunnable or refreshButtonsRunnable redraws instead.
            if ( (selectedEPG == Enums.SelectedDeviceType.Universal || refreshInProgress) && model.isLegStatusRequestPending()) {
                Log.d(TAG, "Skipping Leg Status due to Pending UUID");
                return;
            }

            // The first accepted reply ends the refresh: the timeout is cancelled and the cuff
            // selector unlocked.
            if (refreshInProgress) {
                stopRefreshTimer();
                selectLegType.setEnabled(true);
            }

            if (selectedEPG != Enums.SelectedDeviceType.NoSelection) {
                EnableClickables(true);
            }

            checkFirmware();
            // A fresh status makes the pending button and status timeouts unnecessary, so both are
            // cancelled before the redraw.
            cancelRefreshButtonsTimer();
            cancelRefreshStatusTimer();
            UpdateView();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }


    private void ViewConnectedHander(MessageEvent event) {

    }

    /**
     * Without the ability to run in universal mode the screen falls back to the setup view;
     * otherwise the remaining cuffs are re-checked for bike support and the UI is redrawn.
     */
    private void ViewDisconnectedHander(MessageEvent event) {

        try {

            BNSBodyData model = BNSBodyData.getSingleton();
            if (!model.canBeInUniversalMode) {
                ((AdvertiseActivity) getActivity()).showSetupView();
            } else {
                checkFirmware();
                UpdateView();
            }

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * The device confirmed a level for this EPG, so its pending timeout is dropped first.
     * adjustIntensityComplete can then store the reported level and re-enable the intensity
     * buttons, which stay disabled while the map holds an entry.
     */
    private void ViewStimulationLevel(MessageEvent event) {

        BNSEpgData data = BNSBodyData.getSingleton().getEpgData(event.epgPosition);

        cancelIntensityAdjustTimer(data);

        if (resetIntensity.contains(data)) {
            resetIntensity.remove(data);
        }

        // Overwrites the stored preference with the device-reported stimulationLevel, so the next
        // plus or minus starts from the level the device actually uses.
        adjustIntensityComplete(data);
    }

    /**
     * Handles a bike-angle notification. If it echoes the last command from the settings panel,
     * the fallback is cancelled and the panel unlocked; if it is for the selected position, the
     * panel shows the reported angles.
     */
    private void ViewStimulationTiming(MessageEvent event) {

        try {

            BNSBodyData model = BNSBodyData.getSingleton();
            BNSEpgData data = model.getEpgData(event.epgPosition);
            float start = data.bikeStartAngle;
            float end = data.bikeEndAngle;
            // An exact float comparison. Example: a command sent with 30 and 150 for a position
            // unlocks the panel only when the reported angles are exactly 30 and 150; otherwise
            // the 2000 ms fallback unlocks it later.
            if(positionAdjusted == event.epgPosition && lastAdjustStartAngle == start && lastAdjustedEndAngle == end) {
                cancelRunnable(updateBikeSettingsRunnable);
                bikeSettingsView.setEnabled(true);
            }
            // Notifications for other positions update the model only, so the panel never shows
            // another cuff's angles.
            if(event.epgPosition == model.getEpgPosition(selectedEPG)) {
                updateBikeModeSettings(event.epgPosition);
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * The device answered the vibration change, so the status timeout is cancelled and the icon is
     * redrawn from the model and made clickable again.
     */
    private void ViewVibrationFeedback(MessageEvent event) {


        try {

            cancelRefreshStatusTimer();

            UpdateVibrationStatus();
            vibrationIM.setAlpha(1.0f);
            vibrationIM.setClickable(true);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Update the UI
     */
    private void UpdateView(){

        // Redraws the selector text, the cuff markers and then every control in that order;
        // UpdateUI draws the markers a second time when a cuff is selected.
        try {

            UpdateSelectedSystemText();
            UpdateEpgUI();
            UpdateUI();

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * NoSelection greys everything out through one method. Any other selection enables the panel
     * and redraws each control from the model.
     */
    private void UpdateUI(){

        try {

            if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
                UpdateUINoSelection();
            } else {
                UpdateUISelection();
                UpdateBatteryStatus();
                UpdateTrainingMode();
                UpdateGaitMode();
                UpdateBikeMode();
                UpdateManualStimMode();
                UpdateManualStimStatus();
                UpdateAudioStatus();
                UpdateVibrationStatus();
                UpdateIntensityUI();
                UpdateEpgUI();
                // Must come after the mode and stimulation updates above. Those call
                // EnableTouchables(false) through the *OnUI helpers, and only this call enables
                // the right mode buttons again.
                UpdateButtonsUI();
                UpdateBikeSettingsUI();
            }

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * Disables and dims every control while no cuff is chosen. The intensity, manual stimulation
     * and battery views are still redrawn so they show their greyed or hidden state.
     */
    private void UpdateUINoSelection(){

        batteryStatusIM.setEnabled(false);
        EnableTouchables(false);
        EnableClickables(false);
        minusIM.setEnabled(false);
        plusIM.setEnabled(false);
        volumeIM.setEnabled(false);
        vibrationIM.setEnabled(false);

        //Intensity Image
        UpdateIntensityUI();


        // Hide the Settings Icon on the top
        bikeSettingsIM.setVisibility(View.GONE);
        UpdateManualStimMode();

        UpdateBatteryStatus();

    }

    /**
     * Re-enables the panel views that UpdateUINoSelection disabled; clickability is handled
     * separately by EnableClickables.
     */
    private void UpdateUISelection(){

        try {

            batteryStatusIM.setEnabled(true);
            minusIM.setEnabled(true);
            plusIM.setEnabled(true);
            volumeIM.setEnabled(true);
            vibrationIM.setEnabled(true);

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * Universal reads the aggregated battery flags from the model, and a single cuff reads its own
     * flags. A low battery wins over a warning, and the percentage fill is drawn only when neither
     * flag is set.
     */
    private void UpdateBatteryStatus() {

        try {

            batteryStatusIM.setEnabled(true);
            boolean lowBattery;
            boolean warningBattery;
            int percentage = 0;
            BNSBodyData model = BNSBodyData.getSingleton();
            if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
                batteryStatusIM.setVisibility(View.INVISIBLE);
            } else {
                if (selectedEPG == Enums.SelectedDeviceType.Universal) {
                    lowBattery = model.getBatteryLow();
                    warningBattery = model.getBatteryWarn();
                } else {
                    BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(selectedEPG);
                    lowBattery = epgData.getBatteryLow();
                    warningBattery = epgData.getBatteryWarn();
                }

                batteryStatusIM.setVisibility(View.VISIBLE);
                // The warning icons carry a percentage of 0, so the fill from an earlier normal
                // reading is not drawn over them.
                if (lowBattery) {
                    batteryStatusIM.setImageResource(R.drawable.low_battery);
                    batteryStatusIM.setPercentage(0);
                } else if (warningBattery) {
                    batteryStatusIM.setImageResource(R.drawable.battery_warn);
                    batteryStatusIM.setPercentage(0);
                } else {

                    // The percentage comes from the model for the selected device type, including
                    // Universal.
                    percentage = model.getBatteryVoltagePercentage(selectedEPG);
                    batteryStatusIM.setImageResource(R.drawable.battery_box);
                    batteryStatusIM.setPercentage(percentage);
                }
            }

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }



    }

    private void UpdateTrainingMode(){

        try {
            if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
                trainingModeIM.setAlpha(0.5f);
            } else {
                trainingModeIM.setAlpha(1.0f);
                trainingOnUI(getTrainingMode());
            }
        }catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * Reads the mode from the model for Universal and from the selected cuff otherwise. Any
     * exception during the lookup is logged and reported as off.
     */
    private boolean getTrainingMode() {

        try {
            BNSBodyData model = BNSBodyData.getSingleton();
            BNSEpgData data = model.getEpgData(selectedEPG);

            if (selectedEPG == Enums.SelectedDeviceType.NoSelection) {
                return false;
            } else if (selectedEPG == Enums.SelectedDeviceType.Universal) {
                return model.isTrainingOn();
            } else {
                return data.isTrainingOn();
            }

        }catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
            return false;

        }
    }

    private void UpdateGaitMode(){

        try {
            if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
                gaitModeIM.setAlpha(0.5f);
            } else {
                gaitModeIM.setAlpha(1.0f);
                gaitOnUI(getGaitMode());
            }

        }catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * When bike mode is unsupported the icon is dimmed and forced to the off image, even if the
     * device reports bike mode on; checkFirmware switches it off in that case.
     */
    private void UpdateBikeMode() {

        if (selectedEPG == Enums.SelectedDeviceType.NoSelection || !bikeModeSupported) {
            bikeModeIM.setAlpha(0.5f);
            if(!bikeModeSupported){
                bikeOnUI(false);
            }
        } else {
            bikeModeIM.setAlpha(1.0f);
            bikeOnUI(getBikeMode());

        }

    }

    /**
     * Manual stimulation exists only for a single cuff, so the icon is invisible (space kept) for
     * NoSelection and Universal.
     */
    private void UpdateManualStimMode(){

         if(selectedEPG == Enums.SelectedDeviceType.NoSelection || selectedEPG == Enums.SelectedDeviceType.Universal){
            stimulationTouchIM.setVisibility(View.INVISIBLE);
        } else {
            stimulationTouchIM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lookup rule as getTrainingMode, without the exception guard.
     */
    private boolean getGaitMode() {
        BNSBodyData model = BNSBodyData.getSingleton();
        BNSEpgData data = model.getEpgData(selectedEPG);

        if (selectedEPG == Enums.SelectedDeviceType.NoSelection) {
            return false;
        } else if (selectedEPG == Enums.SelectedDeviceType.Universal) {
            return model.isGaitOn();
        } else {
            return data.isGaitOn();
        }
    }

    private boolean getBikeMode() {
        BNSBodyData model = BNSBodyData.getSingleton();
        BNSEpgData data = model.getEpgData(selectedEPG);

        if (selectedEPG == Enums.SelectedDeviceType.NoSelection) {
            return false;
        } else if (selectedEPG == Enums.SelectedDeviceType.Universal) {
            return model.isBikeOn();
        } else {
            return data.isBikeOn();
        }
    }



    /**
     * Universal reads the model's aggregated audio flag; a single cuff reads its own. NoSelection
     * only dims the icon and leaves its image unchanged.
     */
    private void UpdateAudioStatus() {

        BNSBodyData model = BNSBodyData.getSingleton();
        BNSEpgData data = model.getEpgData(selectedEPG);
        boolean audio = false;

        if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
            volumeIM.setAlpha(0.5f);
        } else {
            volumeIM.setAlpha(1.0f);
            if (selectedEPG == Enums.SelectedDeviceType.Universal) {
                audio = model.audioOn;
            } else {
                audio = data.audioOn;
            }
            if (audio) {
                volumeIM.setImageResource(R.drawable.audio_on);
            } else {
                volumeIM.setImageResource(R.drawable.audio_off);
            }
        }

    }

    /**
     * Same rule as UpdateAudioStatus, for the vibration flag and icon.
     */
    private void UpdateVibrationStatus() {

        BNSBodyData model = BNSBodyData.getSingleton();
        BNSEpgData data = model.getEpgData(selectedEPG);
        boolean vibration = false;

        if(selectedEPG == Enums.SelectedDeviceType.NoSelection){
            vibrationIM.setAlpha(0.5f);
        } else {
            vibrationIM.setAlpha(1.0f);
            if (selectedEPG == Enums.SelectedDeviceType.Universal) {
                vibration = model.isVibrationOn();
            } else {
                vibration = data.isVibrationOn();
            }
            if (vibration) {
                vibrationIM.setImageResource(R.drawable.vibration_on);
            } else {
                vibrationIM.setImageResource(R.drawable.vibration_off);
            }
        }

    }

    /**
     * Redraws the manual stimulation icon only for a single cuff, matching where
     * UpdateManualStimMode makes it visible.
     */
    private void UpdateManualStimStatus(){

        if(selectedEPG != Enums.SelectedDeviceType.Universal && selectedEPG != Enums.SelectedDeviceType.NoSelection){
            stimulationOnUI(getManualStimMode());
        }

    }

    private boolean getManualStimMode(){

        BNSBodyData model = BNSBodyData.getSingleton();
        BNSEpgData data = model.getEpgData(selectedEPG);

        if (selectedEPG == Enums.SelectedDeviceType.NoSelection) {
            return false;
        } else if (selectedEPG == Enums.SelectedDeviceType.Universal) {
            return false;
        } else {
            return data.manualStimOn;
        }
    }

    /**
     * Only one mode may run at a time, so only the active mode's button stays enabled, letting the
     * user turn it off. The modes are checked in order gait, bike, training, manual. Example: gait
     * and training both reported on leaves only the gait button enabled.
     */
    private void UpdateButtonsUI(){

        BNSEpgData data = BNSBodyData.getSingleton().getEpgData(selectedEPG);

        boolean gaitModeOn = getGaitMode();
        boolean bikeModeOn = getBikeMode();
        boolean trainingMode = getTrainingMode();
        boolean manualStimOn = getManualStimMode();

        if (gaitModeOn) {

            EnableTouchImage(gaitModeIM, true);
            EnableTouchImage(bikeModeIM, false);
            EnableTouchImage(trainingModeIM, false);
            EnableTouchImage(stimulationTouchIM, false);
        } else if (bikeModeOn) {

            EnableTouchImage(gaitModeIM, false);
            EnableTouchImage(bikeModeIM, bikeModeSupported);
            EnableTouchImage(trainingModeIM, false);
            EnableTouchImage(stimulationTouchIM, false);

        } else if (trainingMode) {

            EnableTouchImage(gaitModeIM, false);
            EnableTouchImage(bikeModeIM, false);
            EnableTouchImage(trainingModeIM, true);
            EnableTouchImage(stimulationTouchIM, false);
        } else if (manualStimOn) {
            EnableTouchImage(gaitModeIM, false);
            EnableTouchImage(bikeModeIM, false);
            EnableTouchImage(trainingModeIM, false);
            EnableTouchImage(stimulationTouchIM, true);
        } else {

            // With no mode active, every button that applies is enabled. Bike still needs firmware
            // support, and manual stimulation needs a single cuff.
            EnableTouchImage(gaitModeIM, true);
            EnableTouchImage(bikeModeIM, bikeModeSupported);
            EnableTouchImage(trainingModeIM, true);

            if (selectedEPG != Enums.SelectedDeviceType.Universal && selectedEPG != Enums.SelectedDeviceType.NoSelection) {
                EnableTouchImage(stimulationTouchIM, true);
            } else {
                EnableTouchImage(stimulationTouchIM, false);
            }
        }
    }

    /**
     * NoSelection closes the panel without animation and Universal with animation. A single cuff
     * allows the panel, shows the button when the panel is closed and bike is supported, and loads
     * that cuff's angles.
     */
    private void UpdateBikeSettingsUI(){

        switch (selectedEPG) {
            case NoSelection:
                canShowBikeSettings = false;
                bikeSettingsIM.setVisibility(View.GONE);
                showBikeSettings(false, false);
                break;
            case Universal:
                canShowBikeSettings = false;
                bikeSettingsIM.setVisibility(View.GONE);
                showBikeSettings(false, true);
                break;
            case LowerLeft:
            case LowerRight:
            case UpperLeft:
            case UpperRight:
                canShowBikeSettings = true;

                if (!bikeSettingsVisible && bikeModeSupported) {
                    bikeSettingsIM.setVisibility(View.VISIBLE);
                } else {
                    bikeSettingsIM.setVisibility(View.GONE);
                }

                updateBikeModeSettings(BNSBodyData.getSingleton().getEpgPosition(selectedEPG));
                break;
        }

    }

    /**
     * Called after a popup choice. It makes the selector usable, relabels it, unlocks the panel
     * row and redraws every control for the new selection.
     */
    private void UpdateEpgSelectionUI(){

            selectLegType.setClickable(true);
            dropDownView.setVisibility(View.VISIBLE);
            //Set the Selected System Text
            UpdateSelectedSystemText();
            EnableClickables(true);
            UpdateUI();
    }

    /*
     * UI Aspects Of Single Leg Selector of Active One is enabled
     * Else All based On Availibility of Cuff on current Position are enabled
     * */
    private void UpdateSelectedSystemText(){

        // Returns early when getViews has not assigned the label, so an early refresh does nothing
        // here instead of throwing.
        if (selectSystemText == null) {
            return;
        }

        BNSBodyData model = BNSBodyData.getSingleton();

        if(selectedEPG == Enums.SelectedDeviceType.UpperRight){
            // An upper cuff can be worn on the opposite leg, so the label follows the leg it is
            // available on, not the selected position. Example: UpperRight that is not available
            // as right is labelled left upper.
            if(model.upperRightIsAvailableAsRight()) {
                selectSystemText.setText(getString(R.string.right_upper_cuff));
            } else {
                selectSystemText.setText(getString(R.string.left_upper_cuff));
            }
        } else if(selectedEPG == Enums.SelectedDeviceType.UpperLeft){
            if(model.upperLeftIsAvailableAsLeft()) {
                selectSystemText.setText(getString(R.string.left_upper_cuff));
            } else {
                selectSystemText.setText(getString(R.string.right_upper_cuff));
            }
        } else if(selectedEPG == Enums.SelectedDeviceType.LowerRight){
            selectSystemText.setText(getString(R.string.right_lower_cuff));
        } else if(selectedEPG == Enums.SelectedDeviceType.LowerLeft){
            selectSystemText.setText(getString(R.string.left_lower_cuff));
        } else if(selectedEPG == Enums.SelectedDeviceType.Universal){
            selectSystemText.setText(getString(R.string.universal));
        } else { // NoSelection
            selectSystemText.setText(getString(R.string.select_system_to_mange));
        }
    }

    /**
     * A single cuff shows only its own marker on the body figure. NoSelection and Universal show
     * every available marker through ViewEpgUI.
     */
    private void UpdateEpgUI() {

        if(selectedEPG != Enums.SelectedDeviceType.NoSelection && selectedEPG != Enums.SelectedDeviceType.Universal) {

            clearEpgs();
            Enums.SelectedDeviceType selectedEPGTemp = selectedEPG;

            BNSEpgData rightUpperData = BNSBodyData.getSingleton().rightLegData.upperEpgData;
            BNSEpgData leftUpperData = BNSBodyData.getSingleton().leftLegData.upperEpgData;

            // Swaps the marker side for an upper cuff worn on the opposite leg. Example:
            // UpperRight whose data reports isOppositeLeg lights the left upper marker.
            if (selectedEPGTemp == Enums.SelectedDeviceType.UpperRight && rightUpperData.isOppositeLeg()) {
                selectedEPGTemp = Enums.SelectedDeviceType.UpperLeft;
            } else if (selectedEPGTemp == Enums.SelectedDeviceType.UpperLeft && leftUpperData.isOppositeLeg()) {
                selectedEPGTemp = Enums.SelectedDeviceType.UpperRight;
            }

            if(selectedEPGTemp == Enums.SelectedDeviceType.UpperRight){
                rightUpperEpgImage.setVisibility(View.VISIBLE);
            } else if(selectedEPGTemp == Enums.SelectedDeviceType.UpperLeft) {
                leftUpperEpgImage.setVisibility(View.VISIBLE);
            }else if(selectedEPGTemp == Enums.SelectedDeviceType.LowerRight) {
                rightLowerEpgImage.setVisibility(View.VISIBLE);
            }else if(selectedEPGTemp == Enums.SelectedDeviceType.LowerLeft) {
                leftLowerEpgImage.setVisibility(View.VISIBLE);
            }
        } else {
            //No single cuff selected, show every available one
            ViewEpgUI();
        }
    }


    /**
     * Uses INVISIBLE rather than GONE, so the body figure layout keeps its size while markers
     * change.
     */
    private void clearEpgs() {

        rightUpperEpgImage.setVisibility(View.INVISIBLE);
        rightLowerEpgImage.setVisibility(View.INVISIBLE);
        leftUpperEpgImage.setVisibility(View.INVISIBLE);
        leftLowerEpgImage.setVisibility(View.INVISIBLE);
    }

   private void ViewEpgUI(){

        // An upper marker shows if either upper cuff is available on that side; a lower marker
        // needs both isEpgAvail and touchEnabled. These are the same rules handleEpgSelection uses
        // for the popup rows.
        BNSBodyData model = BNSBodyData.getSingleton();

        //Man View should always be visible
        manImage.setVisibility(View.VISIBLE);

        //Logic For Upper Right
       if(!model.upperRightIsAvailableAsRight() && !model.upperLeftIsAvailableAsRight()){
           rightUpperEpgImage.setVisibility(View.INVISIBLE);
       } else {
           rightUpperEpgImage.setVisibility(View.VISIBLE);
       }
       //Logic For Lower Right
       if(model.rightLegData.lowerEpgData.isEpgAvail && model.rightLegData.lowerEpgData.touchEnabled){
           rightLowerEpgImage.setVisibility(View.VISIBLE);
       } else {
           rightLowerEpgImage.setVisibility(View.INVISIBLE);
       }

       //Logic For Upper Left
       if(!model.upperLeftIsAvailableAsLeft() && !model.upperRightIsAvailableAsLeft()){
           leftUpperEpgImage.setVisibility(View.INVISIBLE);
       } else {
           leftUpperEpgImage.setVisibility(View.VISIBLE);
       }
       //Logic For Lower Left
       if(model.leftLegData.lowerEpgData.isEpgAvail && model.leftLegData.lowerEpgData.touchEnabled){
           leftLowerEpgImage.setVisibility(View.VISIBLE);
       } else {
           leftLowerEpgImage.setVisibility(View.INVISIBLE);
       }





    }

    /**
     * For a single cuff, the buttons are enabled only while gait, training or bike is on and no
     * intensity change awaits confirmation. The image and number show that cuff's
     * stimulationLevel, which must be 0 to 9 for the lookup.
     */
    private void UpdateIntensityUI(){
        int intensityLevelIndex;
        float alpha;
        boolean clickable;

        if (selectedEPG != Enums.SelectedDeviceType.Universal && selectedEPG != Enums.SelectedDeviceType.NoSelection){

            BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(selectedEPG);

            clickable = epgData.isTrainingOn() || epgData.isGaitOn()|| epgData.isBikeOn();

            if(clickable) {
                intensityLevelIndex = epgData.stimulationLevel;
                // Stay disabled while an intensity change is awaiting confirmation
                clickable = adjustIntensityRunnables.size() == 0;
                alpha = clickable ? 1.0f : 0.5f;
            } else {
                // With no stimulation mode on, a fixed mid-scale level 5 is drawn dimmed instead
                // of the cuff's stored level.
                intensityLevelIndex = 5;
                alpha = 0.5f;
            }

            intensityIM.setImageResource(intensityLevelImages[intensityLevelIndex]);
            changeIntensity.setText(String.format("%d", intensityLevelIndex));

        } else {
            // mutate gives this view its own drawable state, so the grey filter does not tint
            // other users of the same level-5 resource.
            Drawable d = getResources().getDrawable(intensityLevelImages[5]).mutate();
            d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            alpha = 0.5f;
            clickable = false;
            changeIntensity.setText("");
            intensityIM.setImageDrawable(d);
        }

        // Applies to every branch: clickable enables the buttons and label, and alpha dims them
        // together with the level image.
        plusIM.setEnabled(clickable);
        minusIM.setEnabled(clickable);
        changeIntensity.setEnabled(clickable);

        plusIM.setAlpha(alpha);
        minusIM.setAlpha(alpha);
        changeIntensity.setAlpha(alpha);
        intensityIM.setAlpha(alpha);
    }

    /**
     * Sets the gait icon and locks all mode buttons. They stay locked until UpdateButtonsUI runs,
     * either in UpdateUI or from the button timeout after a toggle.
     */
    private void gaitOnUI(boolean on){
        EnableTouchables(false);

        if(on){
            gaitModeIM.setImageResource(R.drawable.gait_mode_selected_m);
        } else {
            gaitModeIM.setImageResource(R.drawable.gait_mode_m);
        }
    }

    /**
     * Same pattern as gaitOnUI for the bike icon.
     */
    private void bikeOnUI(boolean on){
        EnableTouchables(false);

        if(on){
            bikeModeIM.setImageResource(R.drawable.bike_mode_selected_m);
        } else {
            bikeModeIM.setImageResource(R.drawable.bike_mode_m);
        }
    }

    private void trainingOnUI(boolean on){
        EnableTouchables(false);
        if(on){
            trainingModeIM.setImageResource(R.drawable.training_mode_selected_m);
        } else {
            trainingModeIM.setImageResource(R.drawable.training_mode_m);
        }
    }

    private void stimulationOnUI(boolean on){
        EnableTouchables(false);
        if(on){
            stimulationTouchIM.setImageResource(R.drawable.touch_o);
        } else {
            stimulationTouchIM.setImageResource(R.drawable.touch);
        }
    }

    /**
     * Shows the requested vibration state at once but leaves the icon dimmed and unclickable until
     * ViewVibrationFeedback or the status timeout restores it.
     */
    private void vibrationFeedbackOnUI(boolean on){

        try {

            vibrationIM.setClickable(false);
            vibrationIM.setAlpha(0.5f);

            if(on) {
                vibrationIM.setImageResource(R.drawable.vibration_on);
            } else {
                vibrationIM.setImageResource(R.drawable.vibration_off);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Shows the requested audio state at once and locks the icon. refreshStatusRunnable redraws it
     * from the model and unlocks it after COMMAND_RESPONSE_TIMEOUT.
     */
    private void audioOnUI(boolean on){

        try {

            volumeIM.setAlpha(0.5f);
            volumeIM.setClickable(false);

            if(on) {
                volumeIM.setImageResource(R.drawable.audio_on);
            } else {
                volumeIM.setImageResource(R.drawable.audio_off);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The help pages receive a skip extra of "bike" or "manage", depending on whether the
            // bike panel is open.
            case R.id.set_up_question: {
                Intent intent = new Intent(getActivity(), PageViewActivity.class);
                if (bikeSettingsVisible) {
                    intent.putExtra("skip", "bike");
                } else {
                    intent.putExtra("skip", "manage");
                }
                startActivity(intent);
                break;
            }
            case R.id.gait_mode:
                gaitModeTouchEvent();
                break;
            case R.id.bike_mode:
                bikeModeTouchEvent();
                break;
            case R.id.vibration:
                vibrationTouchEvent();
                break;
            case R.id.volume:
                audioTouchEvent();
                break;
            case R.id.bike_settings_button:
                bikeSettingsTouchEvent();
                break;
            case R.id.plus:
                intensityUpTouchEvent();
                break;
            case R.id.minus:
                intensityDownTouchEvent();
                break;
            case R.id.select_leg_type:
                handleEpgSelection(view);
                break;
            case R.id.training_mode:
                trainingModeTouchEvent();
                break;
            case R.id.stimulation_touch:
                manualStimulationTouchEvent();
                break;
        }
    }

    /**
     * Opens a popup with one row per cuff position that can currently be selected, plus Universal
     * when allowed. Each row sets selectedEPG, dismisses the popup and redraws through
     * UpdateEpgSelectionUI.
     */
    private void handleEpgSelection(View view) {

        BNSBodyData model = BNSBodyData.getSingleton();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.pop_up, null);

        // The last argument makes the popup focusable, so touches outside it dismiss it.
        final PopupWindow pw = new PopupWindow(inflatedView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // Anchored at the top of the window with an 85 dp offset converted to pixels for the
        // current screen density.
        pw.showAtLocation(view, Gravity.TOP, 0, (int) AppUtil.getInstance().convertDpToPixel(85, mContext));

        TextView upperRight = inflatedView.findViewById(R.id.upper_right);
        final TextView lowerRight = inflatedView.findViewById(R.id.lower_right);
        TextView upperLeft = inflatedView.findViewById(R.id.upper_left);
        final TextView lowerLeft = inflatedView.findViewById(R.id.lower_left);
        TextView universal = inflatedView.findViewById(R.id.universal);

        final View lowerRightDivider = inflatedView.findViewById(R.id.lower_right_divider);
        final View upperLeftDivider = inflatedView.findViewById(R.id.upper_left_divider);
        final View lowerLeftDivider = inflatedView.findViewById(R.id.lower_left_divider);
        final View universalDivider = inflatedView.findViewById(R.id.universal_divider);

        if (!model.upperRightIsAvailableAsRight() && !model.upperLeftIsAvailableAsRight()) {
            upperRight.setVisibility(View.GONE);
        } else {
            upperRight.setVisibility(View.VISIBLE);
            // The upper-right row selects whichever physical upper cuff sits on the right leg.
            // Example: an upper-left cuff available as right makes this row select UpperLeft.
            final Enums.SelectedDeviceType type = model.upperLeftIsAvailableAsRight() ? Enums.SelectedDeviceType.UpperLeft : Enums.SelectedDeviceType.UpperRight;
            upperRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEPG = type;
                    pw.dismiss();
                    UpdateEpgSelectionUI();
                }
            });
        }

        // A lower row appears only when its cuff is available and touch-enabled, and its divider
        // is hidden with it.
        if (!model.rightLegData.lowerEpgData.isEpgAvail || !model.rightLegData.lowerEpgData.touchEnabled) {
            lowerRight.setVisibility(View.GONE);
            lowerRightDivider.setVisibility(View.GONE);
        } else {
            lowerRightDivider.setVisibility(View.VISIBLE);
            lowerRight.setVisibility(View.VISIBLE);
            lowerRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEPG = Enums.SelectedDeviceType.LowerRight;
                    pw.dismiss();
                    UpdateEpgSelectionUI();
                }
            });
        }

        if (!model.upperLeftIsAvailableAsLeft() && !model.upperRightIsAvailableAsLeft()) {
            upperLeftDivider.setVisibility(View.GONE);
            upperLeft.setVisibility(View.GONE);
        } else {
            upperLeftDivider.setVisibility(View.VISIBLE);
            upperLeft.setVisibility(View.VISIBLE);
            // Mirror of the upper-right rule: an upper-right cuff worn on the left leg is chosen
            // by the upper-left row.
            final Enums.SelectedDeviceType type = model.upperRightIsAvailableAsLeft() ? Enums.SelectedDeviceType.UpperRight : Enums.SelectedDeviceType.UpperLeft;
            upperLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEPG = type;
                    pw.dismiss();
                    UpdateEpgSelectionUI();
                }
            });
        }

        if (!model.leftLegData.lowerEpgData.isEpgAvail || !model.leftLegData.lowerEpgData.touchEnabled) {
            lowerLeftDivider.setVisibility(View.GONE);
            lowerLeft.setVisibility(View.GONE);
        } else {
            lowerLeftDivider.setVisibility(View.VISIBLE);
            lowerLeft.setVisibility(View.VISIBLE);
            lowerLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEPG = Enums.SelectedDeviceType.LowerLeft;
                    pw.dismiss();
                    UpdateEpgSelectionUI();
                }
            });
        }

        // Universal is offered only when the model allows universal mode.
        if (!model.canBeInUniversalMode) {
            universalDivider.setVisibility(View.GONE);
            universal.setVisibility(View.GONE);
        } else {
            universalDivider.setVisibility(View.VISIBLE);
            universal.setVisibility(View.VISIBLE);
            universal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEPG = Enums.SelectedDeviceType.Universal;
                    pw.dismiss();
                    UpdateEpgSelectionUI();
                }
            });
        }
    }

    /**
     * Swaps between the two constraint sets. When animated, beginDelayedTransition must be called
     * before applyTo so the transition records the layout change.
     */
    private void showBikeSettings(Boolean visible, Boolean animated){
        // do not try to show if we are in that state yet
        if(bikeSettingsVisible == visible) return;
        // Set before the layout change, so a second call for the same state returns at the early
        // check.
        bikeSettingsVisible = visible;
        if(animated) {
            TransitionManager.beginDelayedTransition(bikeSettingsConstraintLayout);
        }
        if(visible) {
            constraintSetShow.applyTo(bikeSettingsConstraintLayout);
        } else {
            // Closing the panel brings the button back only when bike mode is supported and a
            // single cuff is selected; otherwise it stays gone.
            int visibility = (bikeModeSupported && canShowBikeSettings) ? View.VISIBLE : View.GONE;
            constraintSetHide.setVisibility(R.id.bike_settings_button, visibility);
            constraintSetHide.applyTo(bikeSettingsConstraintLayout);
        }
    }

    /**
     * Gait is always toggled for every cuff, whatever is selected. The icon flips at once, and
     * after COMMAND_RESPONSE_TIMEOUT the button timeout redraws from the model unless a leg-status
     * reply cancels it first.
     */
    private void gaitModeTouchEvent() {

        boolean mode = !getGaitMode();

        gaitOnUI(mode);

        if (mode) {
            // Turning a mode on records all EPGs in resetIntensity, replacing any earlier list.
            resetIntensity = BNSBodyData.getSingleton().getAllEpgData(true);
        }

        TelverioCommands.sendStimulationGaitModeCommandUniversal(mode);

        startRefreshButtonsTimer();
    }

    /**
     * Same flow as gaitModeTouchEvent, with the universal bike-mode command.
     */
    private void bikeModeTouchEvent() {

        boolean mode = !getBikeMode();

        bikeOnUI(mode);

        if (mode) {
            resetIntensity = BNSBodyData.getSingleton().getAllEpgData(true);
        }

        TelverioCommands.sendStimulationBikeModeCommandUniversal(mode);

        startRefreshButtonsTimer();
    }

    /**
     * Universal sends one command for all cuffs; a single cuff gets a command for its own
     * position. NoSelection sends nothing but still starts the button timeout.
     */
    private void trainingModeTouchEvent(){

        BNSBodyData model = BNSBodyData.getSingleton();

        boolean mode = !getTrainingMode();

        trainingOnUI(mode);

        if (selectedEPG == Enums.SelectedDeviceType.Universal) {

            if(mode) {
                resetIntensity = BNSBodyData.getSingleton().getAllEpgData(true);
            }

            TelverioCommands.sendStimulationTrainingModeCommandUniversal(mode);
        } else if (selectedEPG != Enums.SelectedDeviceType.NoSelection) {
            BNSEpgData data = model.getEpgData(selectedEPG);

            // The contains check keeps the single cuff from being added twice.
            if(mode && !resetIntensity.contains(data)) {
                resetIntensity.add(data);
            }

            TelverioCommands.sendStimulationTrainingModeCommand(mode, data.position);
        }

        startRefreshButtonsTimer();
    }

    /**
     * The inverse of the current manual-stimulation state is sent only for a single cuff. The
     * button timeout starts in every case, so the locked buttons are released again.
     */
    private void manualStimulationTouchEvent(){

        try {

            BNSBodyData model = BNSBodyData.getSingleton();

            boolean mode = !getManualStimMode();

            stimulationOnUI(mode);

            if(selectedEPG != Enums.SelectedDeviceType.NoSelection && selectedEPG != Enums.SelectedDeviceType.Universal) {
                TelverioCommands.sendManualStimulationCommand(mode, model.getEpgPosition(selectedEPG));
            }

            startRefreshButtonsTimer();

        } catch (Exception e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * Vibration is flipped from the model's current flag, for all cuffs or the selected one. The
     * status timeout, not the button timeout, restores the icon if no reply arrives.
     */
    private void vibrationTouchEvent(){

        try {

            BNSBodyData model = BNSBodyData.getSingleton();
            BNSEpgData data = model.getEpgData(selectedEPG);

            if (selectedEPG == Enums.SelectedDeviceType.Universal) {

                boolean mode = !model.isVibrationOn();

                vibrationFeedbackOnUI(mode);

                TelverioCommands.sendVibrationFeedbackCommandUniversal(mode);

            } else if (selectedEPG != Enums.SelectedDeviceType.NoSelection) {

                boolean mode = !data.isVibrationOn();

                vibrationFeedbackOnUI(mode);

                TelverioCommands.sendVibrationFeedbackCommand(mode, model.getEpgPosition(selectedEPG));
            }

            startRefreshStatusTimer();

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Same flow as vibrationTouchEvent for audio. No audio notification is handled on this screen,
     * so the status timeout is what redraws and unlocks the icon.
     */
    private void audioTouchEvent(){

        try {

            BNSBodyData model = BNSBodyData.getSingleton();
            BNSEpgData data = model.getEpgData(selectedEPG);

            if (selectedEPG == Enums.SelectedDeviceType.Universal) {

                boolean mode = !model.audioOn;
                audioOnUI(mode);

                TelverioCommands.sendAudioOnOffCommandUniversal(mode);
            } else if (selectedEPG != Enums.SelectedDeviceType.NoSelection) {

                boolean mode = !data.audioOn;
                audioOnUI(mode);
                TelverioCommands.sendAudioOnOffCommand(mode, model.getEpgPosition(selectedEPG));
            }

            startRefreshStatusTimer();

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Opens the panel with animation; closing happens through the panel's X button or through
     * checkFirmware and UpdateBikeSettingsUI.
     */
    private void bikeSettingsTouchEvent(){
        showBikeSettings(true, true);
    }

    /**
     * The new level is based on the stored preference, not the device-reported level. Example: a
     * stored 0 gives -1, which adjustIntensity rejects, so nothing is sent.
     */
    private void intensityDownTouchEvent(){

        BNSEpgData data = BNSBodyData.getSingleton().getEpgData(selectedEPG);
        int current = PreferencesUtil.getIntensity(mContext, data.position);
        int decreased = current - 1;

        adjustIntensity(data, decreased);

    }

    /**
     * Example: a stored 9 gives 10, which is outside the image table, so adjustIntensity drops it.
     */
    private void intensityUpTouchEvent(){

        BNSEpgData data = BNSBodyData.getSingleton().getEpgData(selectedEPG);
        int current = PreferencesUtil.getIntensity(mContext, data.position);
        int increased = current + 1;

        adjustIntensity(data, increased);

    }

    /**
     * Accepts only levels 0 to 9. It stores the level before sending, starts the confirmation
     * timeout and redraws, which disables the buttons because the timeout is now in the map.
     */
    private void adjustIntensity(BNSEpgData data, int level) {
        if(level > -1 && level < intensityLevelImages.length) {

            // save intensity level new value
            PreferencesUtil.setIntensity(mContext, level, data.position);

            TelverioCommands.sendStimulationLevel(level, data.position);

           Log.d(TAG, "Sending Stimulation Level : " + level + " for " + data.position );

            // The timer has to be registered before UpdateIntensityUI, since that method checks
            // the map to decide whether the buttons are enabled.
            startIntensityAdjustTimer(data);
            UpdateIntensityUI();
        }
    }

    /**
     * Any earlier timeout for the same EPG is replaced, so the map and the scheduled runnables
     * stay one-to-one.
     */
    private void startIntensityAdjustTimer(BNSEpgData data) {

        cancelIntensityAdjustTimer(data);

        Runnable runnable = adjustIntensityTimeout(data);
        scheduleRunnable(runnable, 2000);
        adjustIntensityRunnables.put(data, runnable);

    }

    /**
     * Cancels and removes the entry only if one exists, so calling it for an EPG with nothing
     * pending does nothing.
     */
    private void cancelIntensityAdjustTimer(BNSEpgData data) {
        Runnable runnable = adjustIntensityRunnables.get(data);
        if(runnable != null) {
            cancelRunnable(runnable);
            adjustIntensityRunnables.remove(data);
        }
    }

    /**
     * On timeout without confirmation, the stored preference falls back to the level the model
     * reports. Example: a 5 was sent, no reply came and the model still says 4, so the preference
     * returns to 4.
     */
    private Runnable adjustIntensityTimeout(BNSEpgData epgData) {
        return new Runnable() {
            @Override
            public void run() {
                adjustIntensityRunnables.remove(epgData);
                adjustIntensityComplete(epgData);
            }
        };

    }

    /**
     * Shared end of both the confirmation and the timeout paths; the redraw re-enables the buttons
     * once no adjustment is pending.
     */
    private void adjustIntensityComplete(BNSEpgData data) {
        PreferencesUtil.setIntensity(mContext, data.stimulationLevel, data.position);
        UpdateIntensityUI();
    }

    private void cancelStepCountTimer() {
        if (stepCountTimer != null) {
            stepCountTimer.cancel();
        }
    }

    private void checkStepCount() {
        stepCountTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                WriteCharacteristics.getInstance().requestStepCount();
            }
        };

        stepCountTimer.scheduleAtFixedRate(timerTask,
                /*time after which task is to be done*/ 2000 ,
                /*time after which task is re-done*/ 20000);

    }

    /**
     * Button fallback after a mode toggle. It clears the model's leg-status pending state so later
     * leg-status events are not skipped, then redraws every control from the model.
     */
    private Runnable refreshButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            BNSBodyData.getSingleton().setLegStatusPending(false);
            UpdateUI();
        }
    };

    /**
     * Cancelling first leaves only one pending fallback, so repeated toggles push the redraw 3500
     * ms past the last one.
     */
    private void startRefreshButtonsTimer() {

        cancelRefreshButtonsTimer();
        scheduleRunnable(refreshButtonsRunnable, COMMAND_RESPONSE_TIMEOUT);
    }



    private void cancelRefreshButtonsTimer() {
        cancelRunnable(refreshButtonsRunnable);
    }


    /**
     * Status fallback after an audio or vibration toggle. It redraws both icons and intensity from
     * the model and makes the panel row clickable again.
     */
    private Runnable refreshStatusRunnable = new Runnable() {
        @Override
        public void run() {

            UpdateAudioStatus();
            UpdateVibrationStatus();
            EnableClickables(true);
            UpdateIntensityUI();
        }
    };

    /**
     * Same restart rule as startRefreshButtonsTimer.
     */
    private void startRefreshStatusTimer() {

        cancelRefreshStatusTimer();
        scheduleRunnable(refreshStatusRunnable, COMMAND_RESPONSE_TIMEOUT);
    }


    private void cancelRefreshStatusTimer() {
        cancelRunnable(refreshStatusRunnable);
    }


    /**
     * Closes the panel with animation; the bike button's return depends on support and selection
     * inside showBikeSettings.
     */
    @Override
    public void bikeSettingsViewXButtonPressed(BikeSettingsView view) {
        showBikeSettings(false, true);
    }

    /**
     * Fallback when no matching timing notification arrives within 2000 ms. It unlocks the panel
     * and reloads the selected cuff's angles from the model, discarding the unconfirmed edit.
     */
    private Runnable updateBikeSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            bikeSettingsView.setEnabled(true);
            updateBikeModeSettings(BNSBodyData.getSingleton().getEpgPosition(selectedEPG));
        }

    };

    /**
     * Sends the panel's current start and end angles for the selected cuff and locks the panel
     * until the device echoes them or the 2000 ms fallback fires.
     */
    @Override
    public void bikeSettingsViewDidUpdateAngles(BikeSettingsView view, boolean start, boolean end) {

        try {

            cancelRunnable(updateBikeSettingsRunnable);
            bikeSettingsView.setEnabled(false);
            // Recorded before sending, so a notification that arrives right after the command can
            // already be matched in ViewStimulationTiming.
            positionAdjusted = BNSBodyData.getSingleton().getEpgPosition(selectedEPG);
            lastAdjustStartAngle = view.getStartAngle();
            lastAdjustedEndAngle = view.getEndAngle();

            TelverioCommands.sendBikeModeAnglesUpdateCommand(positionAdjusted, bikeSettingsView.getStartAngle(),
                    bikeSettingsView.getEndAngle());

            // Restarted on every edit after the cancel above, so only the latest command has a
            // pending fallback.
            scheduleRunnable(updateBikeSettingsRunnable, 2000);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * Copies the model's angles for the given position into the panel; both ViewStimulationTiming
     * and the fallback use it.
     */
    private void updateBikeModeSettings(Enums.EpgPositionType position) {
        BNSEpgData data = BNSBodyData.getSingleton().getEpgData(position);
        bikeSettingsView.setStartAngle(data.bikeStartAngle);
        bikeSettingsView.setEndAngle(data.bikeEndAngle);
    }

}
