/*
 * Drives a quick-control screen for a device connected over Bluetooth. It draws battery, mode,
 * audio, vibration, intensity and bike-angle state from the BNSBodyData singleton for the EPG
 * named by ManageDeviceFragment.selectedEPG, and sends toggle commands when the user taps
 * controls. Each command first updates the button image and dims controls, then arms a timeout
 * runnable. A matching MessageEvent arriving on EventBus cancels that timeout and redraws from the
 * model; if no reply comes, the timeout redraws from the model instead. The bike-settings panel
 * opens and closes by applying one of two ConstraintSets cloned from the layout, animated with an
 * AutoTransition.
 */
package telverio.com.telverio.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import telverio.com.telverio.Characteristics.WriteCharacteristics;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.activity.PageViewActivity;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.custom.BatteryImageView;
import telverio.com.telverio.custom.BikeSettingsView;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.PreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the plain buttons and acts as the BikeSettingsView delegate, so the panel
 * reports its close button and angle edits back here.
 */
public class QuickControlFragment extends BaseFragment implements View.OnClickListener, BikeSettingsView.BikeSettingsViewDelegate {

    private String TAG = "Quick Controls";
    private ImageView trainingModeIM, gaitModeIM, bikeModeIM, vibrationIM, volumeIM, minusIM, plusIM, stimulationTouchIM;
    private ImageView intensityIM;
    private TextView changeIntensity;
    /**
     * Drawable ids indexed by stimulation level. getViews fills ten entries for levels 0 through
     * 9, and the array length also sets the range that adjustIntensity accepts.
     */
    private int[] intensityLevelImages;
    /**
     * Created only by checkStepCount, so cancelStepCountTimer checks it for null in case it never
     * started.
     */
    private Timer stepCountTimer;
    private BatteryImageView batteryStatusIM;
    private BikeSettingsView bikeSettingsView;
    private ConstraintLayout constraintLayout;
    /**
     * Both sets are cloned from the inflated layout in getViews. The hide set keeps the layout as
     * inflated; the show set hides the mode buttons and reveals the bike panel.
     */
    private ConstraintSet constraintSetHide = new ConstraintSet();
    private ConstraintSet constraintSetShow = new ConstraintSet();
    private ImageView bikeSettingIM;
    /**
     * Set when a mode toggle turns a mode on, and cleared when a stimulation-level report for the
     * selected EPG arrives.
     */
    private boolean resetIntensity = false;
    /**
     * True while an intensity change waits for its reply. UpdateIntensityUI then greys and
     * disables plus, minus and the level text.
     */
    private boolean updatingIntensity = false;

    private String legPosition = "";
    /**
     * Records which ConstraintSet was applied last. showBikeSettings uses it to ignore repeated
     * requests, and onDestroyView clears it so it matches a newly inflated layout, which has the
     * hide set's arrangement.
     */
    private boolean bikeSettingsVisible = false;
    /**
     * Recomputed by checkFirmware. It decides whether the bike-settings button shows and whether
     * the bike mode button can be enabled when no mode is running.
     */
    private boolean bikeModeSupported = false;

    /**
     * Milliseconds to wait for a device reply before the UI redraws from the model. Intensity
     * changes use this value minus 1000, which gives 2000 ms.
     */
    final int COMMAND_RESPONSE_TIMEOUT = 3000;

    /**
     * Clears any leftover intensity wait. If the managed screen is active and Bluetooth is on, it
     * redraws and requests fresh status; otherwise it sends the user back to the setup view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        updatingIntensity = false;
        BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();
        if (BNSBodyData.getSingleton().managedScreenActive && btAdapter.isEnabled()) {
            // checkFirmware runs before UpdateUI because UpdateButtonsStates reads the
            // bikeModeSupported value that checkFirmware sets.
            checkFirmware();
            UpdateUI();

            // If a MoreFragment is currently visible, this restores the host activity's
            // manage-device tab background and its bottom bar.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                if (getActivity() instanceof AdvertiseActivity) {
                    ((AdvertiseActivity) getActivity()).getImageBackground(R.id.manage_device);
                    ((AdvertiseActivity) getActivity()).visibleBottomBar();
                }
            }
            // refreshUI runs last, so the cached state drawn above stays visible, dimmed, until
            // the device answers.
            refreshUI();
        } else {
            ((AdvertiseActivity) getActivity()).showSetupView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bikeSettingsVisible = false;
    }

    /**
     * A fragment shown again after hide does not get onResume, so unhiding starts the same status
     * refresh. Any exception here is logged and swallowed.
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
     * Asks the device for a status report and greys the four mode buttons. They are restored by
     * ViewLegStatusHandler when the selected EPG reports, or by refreshTimeoutRunnable after 3000
     * ms.
     */
    private void refreshUI() {
        //Send "Refresh Status" Command
        TelverioCommands.sendRefreshStatusCommand();

        //Disable User Touch
        EnableTouchables(false);

        //Start 3 Seconds Timer
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        scheduleRunnable(refreshTimeoutRunnable, COMMAND_RESPONSE_TIMEOUT);
    }

    private void stopRefreshTimer() {
        cancelRunnable(refreshTimeoutRunnable);
    }

    /**
     * Fallback when no leg-status reply arrives in time. It redraws from whatever the model holds,
     * and UpdateButtonsStates inside UpdateUI re-enables the allowed mode buttons.
     */
    private Runnable refreshTimeoutRunnable = new Runnable() {
        public void run() {
            checkFirmware();
            UpdateUI();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.quick_control, container, false);
        TextView headerText = view.findViewById(R.id.header);
        headerText.setText(getText(R.string.manage_devices).toString().toUpperCase());
        if (getActivity() instanceof AdvertiseActivity) {
            ((AdvertiseActivity) getActivity()).visibleBottomBar();
        }
        // mContext is kept for the PreferencesUtil calls made by the intensity handlers.
        mContext = inflater.getContext();
        // One detector is shared by all four mode-button touch listeners. Each listener feeds it
        // the event and then reads mDoubleTapped and mSingleTapped.
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        ((AdvertiseActivity) getActivity()).getImageBackground(R.id.manage_device);
        // Binding must finish before returning, because every Update method uses the bound views.
        getViews(view);
        return view;
    }


    private boolean fragmentBack = false;

    /**
     * Binds the views, builds the two ConstraintSets, wires the listeners, then draws the first
     * state. It has to run once per inflated view before any redraw.
     */
    private void getViews(View view) {
        view.findViewById(R.id.right_view).setVisibility(View.GONE);

        bikeSettingsView = view.findViewById(R.id.bike_settings_view);
        // Makes this fragment receive the panel's close and angle-change callbacks.
        bikeSettingsView.delegate = this;

        bikeSettingIM = view.findViewById(R.id.bike_settings_button);
        // Hidden here, before the clones below, so both sets start with the button gone.
        // checkFirmware and showBikeSettings later show it when the device supports bike mode.
        bikeSettingIM.setVisibility(View.GONE);

        constraintLayout = view.findViewById(R.id.constraint_layout);
        // Each clone copies the layout at this moment, so later edits to the show set leave the
        // hide set as a copy of the original arrangement.
        constraintSetHide.clone(constraintLayout);
        constraintSetShow.clone(constraintLayout);

        // In the show arrangement only the bike mode button stays among the mode controls, and the
        // panel takes the freed space.
        constraintSetShow.setVisibility(R.id.gait_mode, View.GONE);
        constraintSetShow.setVisibility(R.id.training_mode, View.GONE);
        constraintSetShow.setVisibility(R.id.stimulation_touch, View.GONE);
        constraintSetShow.setVisibility(R.id.bike_settings_button, View.GONE);
        constraintSetShow.setVisibility(R.id.bike_settings_view, View.VISIBLE);

        // Chains the bike button between the panel and the intensity block with 10-pixel margins,
        // but only while the show set is applied.
        constraintSetShow.connect(R.id.bike_mode, ConstraintSet.BOTTOM, R.id.stim_level_layout, ConstraintSet.TOP, 10);
        constraintSetShow.connect(R.id.bike_mode, ConstraintSet.TOP, R.id.bike_settings_view, ConstraintSet.BOTTOM, 10);

        trainingModeIM = view.findViewById(R.id.training_mode);
        gaitModeIM = view.findViewById(R.id.gait_mode);
        bikeModeIM = view.findViewById(R.id.bike_mode);
        vibrationIM = view.findViewById(R.id.vibration);
        volumeIM = view.findViewById(R.id.volume);
        bikeSettingIM = view.findViewById(R.id.bike_settings_button);

        minusIM = view.findViewById(R.id.minus);
        plusIM = view.findViewById(R.id.plus);
        stimulationTouchIM = view.findViewById(R.id.stimulation_touch);
        intensityIM = view.findViewById(R.id.intensity_level);
        batteryStatusIM = view.findViewById(R.id.battery);
        changeIntensity = view.findViewById(R.id.change_intensity);

        ImageView helpMark = view.findViewById(R.id.set_up_question);
        helpMark.setOnClickListener(this);

        stimulationTouchIM.setOnClickListener(this);

        // The index is the displayed level; for example, level 3 shows volume_level03.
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


        bikeSettingIM.setOnClickListener(this);
        // Mode buttons use touch listeners that need a double tap; a single tap only shows a hint
        // toast.
        trainingModeIM.setOnTouchListener(trainingTouchListener);
        gaitModeIM.setOnTouchListener(gaitTouchListner);
        bikeModeIM.setOnTouchListener(bikeTouchListener);
        stimulationTouchIM.setOnTouchListener(manualStimTouchListener);

        // Vibration, volume, minus and plus act on a single click.
        vibrationIM.setOnClickListener(this);
        volumeIM.setOnClickListener(this);
        minusIM.setOnClickListener(this);
        plusIM.setOnClickListener(this);

        // Same order as in onResume: the bike support flag must be known before the button states
        // are computed.
        checkFirmware();
        UpdateUI();
    }

    /**
     * Bike mode needs appVersion1 of at least 2 and isL100() false. For example, appVersion1 = 1
     * turns it off, and appVersion1 = 2 with isL100() false turns it on. When supported, the
     * settings button shows only while the panel is closed, because the show set hides it. When
     * unsupported, the button is hidden and an open panel is closed.
     */
    private void checkFirmware() {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);
        bikeModeSupported = epgData.appVersion1 >= 2 && !epgData.isL100();
        if (bikeModeSupported) {
            if (!bikeSettingsVisible) {
                bikeSettingIM.setVisibility(View.VISIBLE);
            }
        } else {
            bikeSettingIM.setVisibility(View.GONE);
            showBikeSettings(false);
        }
    }

    /**
     * Picks the first EPG marked available, in a fixed order: right lower, right upper, left
     * lower, left upper. With only the left upper unit available, UpperLeft is chosen. If none is
     * available, selectedEPG keeps its old value and an error is logged.
     */
    public void setSelectedEpg() {
        BNSBodyData singleton = BNSBodyData.getSingleton();
        if (singleton.rightLegData.lowerEpgData.isEpgAvail) {
            ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.LowerRight;

        } else if (singleton.rightLegData.upperEpgData.isEpgAvail) {
            ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.UpperRight;

        } else if (singleton.leftLegData.lowerEpgData.isEpgAvail) {
            ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.LowerLeft;

        } else if (singleton.leftLegData.upperEpgData.isEpgAvail) {
            ManageDeviceFragment.selectedEPG = Enums.SelectedDeviceType.UpperLeft;

        } else {
            Log.e(TAG, "No EPG listed available.");
        }
    }


    /**
     * Events without an id are dropped before the switch, because switching on a null String
     * throws. The base handling runs for every event first. EventBus already delivers on the main
     * thread here, so runOnUiThread runs each handler at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        if (event.eventID == null) {
            return;
        }

        handleMessageEvent(event);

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

            case "NOTIFY_LEG_STATUS":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewLegStatusHandler(event);
                    }
                });
                break;

            case "BLE OFF":
                // Bluetooth turning off removes this screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
                break;

            default:
        }
    }


    /**
     * If the body data allows universal mode and this screen is visible, it leaves for the setup
     * view. Otherwise, only a report whose position matches the selected EPG counts as the reply:
     * it stops the refresh, buttons and status timeouts, restores the click controls and redraws.
     * Reports from other EPGs leave the wait running.
     */
    private void ViewLegStatusHandler(MessageEvent event) {
        if (BNSBodyData.getSingleton().canBeInUniversalMode) {
            Fragment fragment = AppUtil.getInstance().checkIfFragmentExists(QuickControlFragment.class);
            if (fragment != null && fragment.isVisible()) {
                ((AdvertiseActivity) getActivity()).showSetupView();
                return;
            }
        }
        if (Enums.selectionToPosition(ManageDeviceFragment.selectedEPG) == event.epgPosition) {
            stopRefreshTimer();
            checkFirmware();
            cancelRefreshButtonsTimer();
            cancelRefreshStatusTimer();
            EnableClickables(true);
            UpdateUI();
        }
    }

    /**
     * Sets clickability of the four click controls and resets their alpha to 1.0. The callers here
     * pass true after a reply or a timeout.
     */
    private void EnableClickables(boolean enable) {

        minusIM.setClickable(enable);
        plusIM.setClickable(enable);
        volumeIM.setClickable(enable);
        vibrationIM.setClickable(enable);

        plusIM.setAlpha(1.0f);
        minusIM.setAlpha(1.0f);
        volumeIM.setAlpha(1.0f);
        vibrationIM.setAlpha(1.0f);
    }

    /**
     * An enabled view is drawn fully opaque and a disabled one at 0.5 alpha.
     */
    private void EnableTouchImage(ImageView image, boolean enable) {
        image.setEnabled(enable);
        if (enable) {
            image.setAlpha(1.0f);
        } else {
            image.setAlpha(0.5f);
        }
    }

    /**
     * Greys or restores all four mode buttons at once. Each per-mode OnUI helper calls it with
     * false, so every mode is locked while a command is pending.
     */
    private void EnableTouchables(boolean enable) {
        gaitModeIM.setEnabled(enable);
        bikeModeIM.setEnabled(enable);
        trainingModeIM.setEnabled(enable);
        stimulationTouchIM.setEnabled(enable);

        if (enable) {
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
    }


    private void ViewConnectedHander(MessageEvent event) {
    }

    /**
     * Rechecks bike support for the model's current data before switching to the setup view.
     */
    private void ViewDisconnectedHander(MessageEvent event) {
        checkFirmware();
        ((AdvertiseActivity) getActivity()).showSetupView();
    }

    /**
     * A level report for the selected EPG ends the intensity wait and copies the device's
     * stimulationLevel into preferences, so the next plus or minus starts from the confirmed
     * value.
     */
    private void ViewStimulationLevel(MessageEvent event) {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);

        if (event.epgPosition == epgData.position) {
            cancelIntensityAdjustTimer();

            if (resetIntensity) {
                resetIntensity = false;
            }

            adjustIntensityComplete(epgData);
        }
    }

    /**
     * If the reported angles equal what the panel already shows, the user's edit is confirmed: the
     * 2000 ms unlock timeout is cancelled and the panel unlocks at once. In every case the panel
     * then shows the reported angles.
     */
    private void ViewStimulationTiming(MessageEvent event) {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);

        float startAngle = epgData.bikeStartAngle;
        float endAngle = epgData.bikeEndAngle;

        if (bikeSettingsView.getStartAngle() == startAngle && bikeSettingsView.getEndAngle() == endAngle) {
            cancelRunnable(bikeSettingsAdjustRunnable);
            bikeSettingsView.setEnabled(true);
        }

        bikeSettingsView.setStartAngle(startAngle);
        bikeSettingsView.setEndAngle(endAngle);
    }

    /**
     * Ends the status wait started by vibrationTouchEvent, redraws the vibration icon from the
     * model and restores only that button.
     */
    private void ViewVibrationFeedback(MessageEvent event) {
        cancelRefreshStatusTimer();
        UpdateVibrationStatus();
        vibrationIM.setAlpha(1.0f);
        vibrationIM.setClickable(true);
    }

    /**
     * Recomputes the mode button states at the start, end or cancel of a panel transition. When
     * the panel is closing, it restores the panel's alpha at start, then re-enables the settings
     * button, which was disabled when the panel opened, once the transition ends or is cancelled.
     */
    private Transition.TransitionListener bikeTransitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
            UpdateButtonsStates();
            if (!bikeSettingsVisible) {
                bikeSettingsView.setAlpha(1.0f);
            }
            Log.i(TAG, "Bike settings height is " + bikeSettingsView.getHeight());
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            UpdateButtonsStates();
            if (!bikeSettingsVisible) {
                bikeSettingIM.setEnabled(true);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {
            UpdateButtonsStates();
            if (!bikeSettingsVisible) {
                bikeSettingIM.setEnabled(true);
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    /**
     * Ignores a request that matches the current state. beginDelayedTransition is called before
     * applyTo so the constraint change is animated. Opening disables the settings button. Closing
     * first copies bikeModeSupported into the hide set's button visibility, because that set was
     * cloned while the button was GONE and would otherwise hide it.
     */
    private void showBikeSettings(boolean show) {
        if (show == bikeSettingsVisible) {
            return;
        }
        bikeSettingsVisible = show;

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.addListener(bikeTransitionListener);
        TransitionManager.beginDelayedTransition(constraintLayout, autoTransition);

        if (show) {
            bikeSettingIM.setEnabled(false);
            constraintSetShow.applyTo(constraintLayout);
        } else {
            constraintSetHide.setVisibility(R.id.bike_settings_button, bikeModeSupported ? View.VISIBLE : View.GONE);
            constraintSetHide.applyTo(constraintLayout);
        }
    }


    //Update UI
    private void UpdateUI() {
        UpdateBatteryStatus();
        UpdateTrainingMode();
        UpdateGaitMode();
        UpdateBikeMode();
        UpdateAudioStatus();
        UpdateVibrationStatus();
        UpdateManualStimStatus();
        UpdateIntensityUI();
        // Each mode updater above greys all four mode buttons, so this must run after them to
        // re-enable the allowed ones.
        UpdateButtonsStates();
        UpdateBikeSettings();
    }


    /**
     * A low battery takes precedence over a warning, and both show a 0 percent fill. Only a normal
     * battery shows the selected EPG's voltage percentage. Exceptions are logged and the icon is
     * left as it was.
     */
    private void UpdateBatteryStatus() {
        try {
            int voltagePercentage;
            BNSBodyData singleton = BNSBodyData.getSingleton();

            if (singleton.getBatteryLow()) {
                batteryStatusIM.setImageResource(R.drawable.low_battery);
                batteryStatusIM.setPercentage(0);
            } else if (singleton.getBatteryWarn()) {
                batteryStatusIM.setImageResource(R.drawable.battery_warn);
                batteryStatusIM.setPercentage(0);
            } else {
                voltagePercentage = singleton.getBatteryVoltagePercentage(ManageDeviceFragment.selectedEPG);
                batteryStatusIM.setImageResource(R.drawable.battery_box);
                batteryStatusIM.setPercentage(voltagePercentage);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void UpdateTrainingMode() {
        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();
            trainingOnUI(singleton.isTrainingOn());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void UpdateGaitMode() {
        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();
            gaitOnUI(singleton.isGaitOn());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }


    private void UpdateBikeMode() {
        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();
            bikeOnUI(singleton.isBikeOn());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void UpdateAudioStatus() {
        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();
            if (singleton.audioOn) {
                volumeIM.setImageResource(R.drawable.audio_on);
            } else {
                volumeIM.setImageResource(R.drawable.audio_off);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void UpdateVibrationStatus() {

        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();

            // The icon shows on when either the training or the gait vibration-feedback flag is
            // set.
            if (singleton.vibrationFeedbackTrainOn || singleton.vibrationFeedbackGaitOn) {
                vibrationIM.setImageResource(R.drawable.vibration_on);
            } else {
                vibrationIM.setImageResource(R.drawable.vibration_off);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void UpdateManualStimStatus() {
        BNSBodyData singleton = BNSBodyData.getSingleton();
        stimulationOnUI(singleton.manualStimOn);
    }

    /**
     * Disables all four mode buttons, then enables only the running mode so it can be switched
     * off. With nothing running, all are enabled except bike, which follows bikeModeSupported. If
     * several flags are set, the order gait, bike, training, manual stim decides which one counts
     * as running.
     */
    private void UpdateButtonsStates() {
        BNSBodyData singleton = BNSBodyData.getSingleton();

        EnableTouchImage(gaitModeIM, false);
        EnableTouchImage(bikeModeIM, false);
        EnableTouchImage(trainingModeIM, false);
        EnableTouchImage(stimulationTouchIM, false);

        if (singleton.isGaitOn()) {
            EnableTouchImage(gaitModeIM, true);

        } else if (singleton.isBikeOn()) {
            EnableTouchImage(bikeModeIM, true);

        } else if (singleton.isTrainingOn()) {
            EnableTouchImage(trainingModeIM, true);

        } else if (singleton.manualStimOn) {
            EnableTouchImage(stimulationTouchIM, true);

        } else {
            EnableTouchImage(gaitModeIM, true);
            EnableTouchImage(bikeModeIM, bikeModeSupported);
            EnableTouchImage(trainingModeIM, true);
            EnableTouchImage(stimulationTouchIM, true);
        }
    }

    /**
     * Copies the selected EPG's stored bike angles into the panel.
     */
    private void UpdateBikeSettings() {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);
        bikeSettingsView.setStartAngle(epgData.bikeStartAngle);
        bikeSettingsView.setEndAngle(epgData.bikeEndAngle);
    }

    /**
     * When the selected EPG has training, gait or bike on, this shows its stimulationLevel and
     * enables the controls unless a change is pending. Manual stimulation alone does not count,
     * and then a fixed level 5 is shown dimmed and disabled. The level indexes
     * intensityLevelImages directly, so it must be within 0 to 9.
     */
    private void UpdateIntensityUI() {
        float alpha;

        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);
        int level;
        boolean enabled;
        if (epgData.isTrainingOn() || epgData.isGaitOn() || epgData.isBikeOn()) {
            level = epgData.stimulationLevel;
            alpha = 1.0f;
            enabled = true;
            if (updatingIntensity) {
                enabled = false;
                alpha = 0.5f;
            }
        } else {
            enabled = false;
            level = 5;
            alpha = 0.5f;
        }

        intensityIM.setImageResource(intensityLevelImages[level]);
        changeIntensity.setText(String.format("%d", level));

        plusIM.setEnabled(enabled);
        minusIM.setEnabled(enabled);
        changeIntensity.setEnabled(enabled);

        plusIM.setAlpha(alpha);
        minusIM.setAlpha(alpha);
        changeIntensity.setAlpha(alpha);
        intensityIM.setAlpha(alpha);
    }

    /**
     * Sets the gait icon and greys every mode button. Restoring them is left to
     * UpdateButtonsStates.
     */
    private void gaitOnUI(boolean active) {
        EnableTouchables(false);
        if (active) {
            gaitModeIM.setImageResource(R.drawable.gait_mode_select);
        } else {
            gaitModeIM.setImageResource(R.drawable.gait_mode_unselect);
        }
    }

    /**
     * Same as gaitOnUI for the bike icon.
     */
    private void bikeOnUI(boolean active) {
        EnableTouchables(false);
        if (active) {
            bikeModeIM.setImageResource(R.drawable.bike_mode_selected);
        } else {
            bikeModeIM.setImageResource(R.drawable.bike_mode);
        }
    }

    /**
     * Sends every event to the shared gesture detector. A double tap toggles training mode and a
     * single tap shows the double-tap hint, and each flag is cleared after use so it acts only
     * once. Returning true consumes the event.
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
     * Same double-tap pattern as trainingTouchListener, toggling gait mode.
     */
    private View.OnTouchListener gaitTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {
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
     * Same double-tap pattern, toggling bike mode.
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
     * Same double-tap pattern, toggling manual stimulation.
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
     * Same as gaitOnUI for the training icon.
     */
    private void trainingOnUI(boolean active) {
        EnableTouchables(false);
        if (active) {
            trainingModeIM.setImageResource(R.drawable.training_mode_select);
        } else {
            trainingModeIM.setImageResource(R.drawable.training_mode_unselect);
        }
    }

    /**
     * Same as gaitOnUI for the manual-stimulation icon.
     */
    private void stimulationOnUI(boolean active) {
        EnableTouchables(false);
        if (active) {
            stimulationTouchIM.setImageResource(R.drawable.touch_o);
        } else {
            stimulationTouchIM.setImageResource(R.drawable.touch);
        }
    }


    /**
     * Redraws all four mode icons from the model without changing their enabled state.
     * commandReponseRunnable uses it to undo an icon change that got no reply.
     */
    private void updateStimButtonBackgrounds() {
        try {
            BNSBodyData singleton = BNSBodyData.getSingleton();

            if (singleton.isGaitOn()) {
                gaitModeIM.setImageResource(R.drawable.gait_mode_select);
            } else {
                gaitModeIM.setImageResource(R.drawable.gait_mode_unselect);
            }

            if (singleton.isBikeOn()) {
                bikeModeIM.setImageResource(R.drawable.bike_mode_selected);
            } else {
                bikeModeIM.setImageResource(R.drawable.bike_mode);
            }

            if (singleton.isTrainingOn()) {
                trainingModeIM.setImageResource(R.drawable.training_mode_select);
            } else {
                trainingModeIM.setImageResource(R.drawable.training_mode_unselect);
            }

            if (singleton.manualStimOn) {
                stimulationTouchIM.setImageResource(R.drawable.touch_o);
            } else {
                stimulationTouchIM.setImageResource(R.drawable.touch);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Shows the requested state at once and locks the button at half alpha until
     * ViewVibrationFeedback, a leg-status reply or refreshStatusRunnable restores it.
     */
    private void vibrationFeedbackOnUI(boolean active) {
        try {
            vibrationIM.setClickable(false);
            vibrationIM.setAlpha(0.5f);
            if (active) {
                vibrationIM.setImageResource(R.drawable.vibration_on);
            } else {
                vibrationIM.setImageResource(R.drawable.vibration_off);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Same pattern for audio. A leg-status reply for the selected EPG or refreshStatusRunnable
     * restores the button through EnableClickables.
     */
    private void audioOnUI(boolean active) {
        try {
            volumeIM.setAlpha(0.5f);
            volumeIM.setClickable(false);
            if (active) {
                volumeIM.setImageResource(R.drawable.audio_on);
            } else {
                volumeIM.setImageResource(R.drawable.audio_off);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Dispatches on the view id. The help icon opens PageViewActivity with the extra skip set to
     * bike when the panel is open and to quick otherwise. Exceptions are logged.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.training_mode:
                    trainingModeTouchEvent();
                    break;

                case R.id.bike_settings_button:
                    showBikeSettings(true);
                    break;

                case R.id.gait_mode:
                    gaitModeTouchEvent();
                    break;

                case R.id.stimulation_touch:
                    manualStimulationTouchEvent();
                    break;

                case R.id.vibration:
                    vibrationTouchEvent();
                    break;


                case R.id.volume:
                    audioTouchEvent();
                    break;

                case R.id.minus:
                    intensityDownTouchEvent();
                    break;

                case R.id.plus:
                    intensityUpTouchEvent();
                    break;
                case R.id.set_up_question:
                    Intent intent = new Intent(getActivity(), PageViewActivity.class);
                    if (bikeSettingsVisible) {
                        intent.putExtra("skip", "bike");
                    } else {
                        intent.putExtra("skip", "quick");
                    }
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Toggles against the selected EPG's own gait flag; if that EPG reports gait on, it sends off.
     * The icon flips at once, and commandReponseRunnable, armed for 3000 ms, restores icons and
     * buttons from the model unless a leg-status reply cancels it first.
     */
    private void gaitModeTouchEvent() {
        BNSBodyData singleton = BNSBodyData.getSingleton();
        BNSEpgData epgData = singleton.getEpgData(ManageDeviceFragment.selectedEPG);
        boolean gaitModeOn = !epgData.isGaitOn();

        if (gaitModeOn) {
            resetIntensity = true;
        }
        gaitOnUI(gaitModeOn);

        TelverioCommands.sendStimulationGaitModeCommand(gaitModeOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
        startRefreshButtonsTimer();
    }

    /**
     * Same flow as gaitModeTouchEvent, using the EPG's bike flag and the bike command.
     */
    private void bikeModeTouchEvent() {
        BNSBodyData singleton = BNSBodyData.getSingleton();
        BNSEpgData epgData = singleton.getEpgData(ManageDeviceFragment.selectedEPG);
        boolean bikeModeOn = !epgData.isBikeOn();

        if (bikeModeOn) {
            resetIntensity = true;
        }
        bikeOnUI(bikeModeOn);

        TelverioCommands.sendStimulationBikeModeCommand(bikeModeOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
        startRefreshButtonsTimer();
    }

    /**
     * Unlike gait and bike, this toggles against the body-level isTrainingOn rather than the EPG's
     * own flag.
     */
    private void trainingModeTouchEvent() {
        BNSBodyData singleton = BNSBodyData.getSingleton();
        BNSEpgData epgData = singleton.getEpgData(ManageDeviceFragment.selectedEPG);
        boolean trainingModeOn = !singleton.isTrainingOn();

        if (trainingModeOn) {
            resetIntensity = true;
        }
        trainingOnUI(trainingModeOn);

        TelverioCommands.sendStimulationTrainingModeCommand(trainingModeOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
        startRefreshButtonsTimer();
    }

    /**
     * Toggles the body-level manualStimOn. Unlike the other modes, it does not set resetIntensity.
     */
    private void manualStimulationTouchEvent() {
        BNSBodyData singleton = null;
        try {
            singleton = BNSBodyData.getSingleton();
            boolean manualStimOn = !singleton.manualStimOn;

            stimulationOnUI(manualStimOn);

            TelverioCommands.sendManualStimulationCommand(manualStimOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
            startRefreshButtonsTimer();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Reads the current state from isVibrationOn and arms the 3000 ms status timeout rather than
     * the buttons timeout, so the reply comes through ViewVibrationFeedback.
     */
    private void vibrationTouchEvent() {
        BNSBodyData singleton = null;
        try {
            singleton = BNSBodyData.getSingleton();
            BNSEpgData epgData = singleton.getEpgData(ManageDeviceFragment.selectedEPG);
            boolean vibrationOn = !singleton.isVibrationOn();

            vibrationFeedbackOnUI(vibrationOn);

            TelverioCommands.sendVibrationFeedbackCommand(vibrationOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
            startRefreshStatusTimer();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Same flow as vibrationTouchEvent, toggling the body-level audioOn.
     */
    private void audioTouchEvent() {
        BNSBodyData singleton = null;
        try {
            singleton = BNSBodyData.getSingleton();
            BNSEpgData epgData = singleton.getEpgData(ManageDeviceFragment.selectedEPG);
            boolean audioOn = !singleton.audioOn;

            audioOnUI(audioOn);

            TelverioCommands.sendAudioOnOffCommand(audioOn, singleton.getEpgPosition(ManageDeviceFragment.selectedEPG));
            startRefreshStatusTimer();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Starts from the level stored in preferences for this EPG position, not from the model; a
     * stored 4 sends 5. At a stored 9 the result 10 is rejected by adjustIntensity.
     */
    private void intensityUpTouchEvent() {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);
        int level = PreferencesUtil.getIntensity(mContext, epgData.position);
        level++;

        adjustIntensity(epgData, level);
    }

    /**
     * At a stored 0, the result -1 is rejected by adjustIntensity, so nothing is sent.
     */
    private void intensityDownTouchEvent() {
        BNSEpgData epgData = BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG);
        int level = PreferencesUtil.getIntensity(mContext, epgData.position);
        level--;

        adjustIntensity(epgData, level);
    }

    /**
     * Accepts levels 0 through 9, the length of intensityLevelImages minus one. It saves the
     * level, sends it, then arms the 2000 ms timeout, which sets updatingIntensity before the
     * redraw. The redraw still shows the model's stimulationLevel, now dimmed, with plus and minus
     * disabled.
     */
    private void adjustIntensity(BNSEpgData epgData, int level) {
        if (level > -1 && level < intensityLevelImages.length) {
            PreferencesUtil.setIntensity(mContext, level, epgData.position);
            TelverioCommands.sendStimulationLevel(level, epgData.position);
            Log.d(TAG, "Sending Stimulation Level : " + level + " for " + epgData.position);
            startIntensityAdjustTimer();
            UpdateIntensityUI();
        }
    }

    /**
     * If no level report arrives within 2000 ms, clears the wait and overwrites the stored
     * preference with the model's stimulationLevel, so an unconfirmed change is rolled back.
     */
    private Runnable adjustIntensityTimeout = new Runnable() {
        public void run() {
            updatingIntensity = false;
            adjustIntensityComplete(BNSBodyData.getSingleton().getEpgData(ManageDeviceFragment.selectedEPG));
        }
    };

    /**
     * Cancels first so at most one timeout is pending, and sets the flag after scheduling.
     */
    private void startIntensityAdjustTimer() {
        cancelIntensityAdjustTimer();
        scheduleRunnable(adjustIntensityTimeout, COMMAND_RESPONSE_TIMEOUT - 1000);
        updatingIntensity = true;
    }

    /**
     * Also clears updatingIntensity, so the next redraw enables the controls again.
     */
    private void cancelIntensityAdjustTimer() {
        cancelRunnable(adjustIntensityTimeout);
        updatingIntensity = false;
    }

    /**
     * Syncs the stored preference with the level the device reported, then redraws.
     */
    private void adjustIntensityComplete(BNSEpgData epgData) {
        PreferencesUtil.setIntensity(mContext, epgData.stimulationLevel, epgData.position);
        UpdateIntensityUI();
    }

    private void cancelStepCountTimer() {
        if (stepCountTimer != null) {
            stepCountTimer.cancel();
        }
    }

    /**
     * Runs on a java.util.Timer background thread: the first step-count request after 2 s, then
     * one every 20 s.
     */
    private void checkStepCount() {
        stepCountTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                WriteCharacteristics.getInstance().requestStepCount();
            }
        };
        stepCountTimer.scheduleAtFixedRate(timerTask, 2000, 20000);
    }

    /**
     * Cancelling first means each new toggle restarts the full 3000 ms window.
     */
    private void startRefreshButtonsTimer() {
        try {
            cancelRefreshButtonsTimer();
            scheduleRunnable(commandReponseRunnable, COMMAND_RESPONSE_TIMEOUT);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }


    private void cancelRefreshButtonsTimer() {
        cancelRunnable(commandReponseRunnable);
    }

    //Restores the mode buttons when no command response arrived in time
    private Runnable commandReponseRunnable = new Runnable() {
        public void run() {
            try {
                // UpdateButtonsStates re-enables the mode buttons the OnUI helper greyed, and
                // updateStimButtonBackgrounds reverts the icon to the model's state.
                UpdateButtonsStates();
                updateStimButtonBackgrounds();
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };


    /**
     * Same restart pattern as startRefreshButtonsTimer, for the audio and vibration status wait.
     */
    private void startRefreshStatusTimer() {
        try {
            cancelRefreshStatusTimer();
            scheduleRunnable(refreshStatusRunnable, COMMAND_RESPONSE_TIMEOUT);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void cancelRefreshStatusTimer() {
        cancelRunnable(refreshStatusRunnable);
    }

    //Restores the audio and vibration buttons when no status response arrived in time
    private Runnable refreshStatusRunnable = new Runnable() {
        public void run() {
            try {
                UpdateAudioStatus();
                UpdateVibrationStatus();
                EnableClickables(true);
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };

    /**
     * Unlocks the bike panel 2000 ms after an angle edit unless a matching timing report arrived
     * first.
     */
    private Runnable bikeSettingsAdjustRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                bikeSettingsView.setEnabled(true);
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    };

    /**
     * The panel's X button closes it through the same animated path.
     */
    @Override
    public void bikeSettingsViewXButtonPressed(BikeSettingsView bikeSettingsView) {
        showBikeSettings(false);
    }

    /**
     * Locks the panel, restarts the 2000 ms unlock timeout and sends both current angles.
     * ViewStimulationTiming unlocks early when the device echoes the same angles.
     */
    @Override
    public void bikeSettingsViewDidUpdateAngles(BikeSettingsView view, boolean didUpdateStartAngle, boolean didUpdateEndAngle) {
        try {
            cancelRunnable(bikeSettingsAdjustRunnable);
            bikeSettingsView.setEnabled(false);

            scheduleRunnable(bikeSettingsAdjustRunnable, 2000);

            TelverioCommands.sendBikeModeAnglesUpdateCommand(BNSBodyData.getSingleton().getEpgPosition(ManageDeviceFragment.selectedEPG), bikeSettingsView.getStartAngle(), bikeSettingsView.getEndAngle());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

}
