/*
 * Settings screen that edits the global unit, week-start and daily-step-goal values held in
 * SystemSettings, and re-reads all daily logs from the connected legs. Each button click or goal
 * edit writes the matching SystemSettings field, repaints the affected controls and persists with
 * SystemSettings.UpdateRecord. A log refresh is a small state machine driven by EventBus messages:
 * refreshLogs sets refreshingLogs and requests the right leg first, newLogEntry moves the progress
 * bar and re-arms a timer, and endOfLogs either moves on to the left leg or finishes. If the timer
 * expires first, handleDailyLogTimeout ends the refresh and shows a timeout note.
 */
package telverio.com.telverio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.application.MyApplication;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.constants.StepCountLogic;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.model.Charts.DailyLog;
import telverio.com.telverio.model.Database.SystemSettings;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AlertDialogListener;
import telverio.com.telverio.utill.AppUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener
{
    private String TAG = "Settings";

    //Fields
    TextView imperialText;
    TextView metricsText;
    TextView sundayText;
    TextView mondayText;
    TextView dailyStepsText;
    EditText stepsGoalEditText;
    ImageView leftArrowImage;
    TextView refreshLogsText;
    TextView refreshTimeoutText;
    LinearLayout refreshingLogsLayout;
    ProgressBar refreshingLogsProgressBar;

    /**
     * Set true each time updateStepCountGoalText rewrites the goal field and reset to false when
     * the view is created.
     */
    boolean bIgnoreEditChange = false;
    /**
     * True only between refreshLogs and the end of logs or the timeout; newLogEntry and endOfLogs
     * ignore events while false.
     */
    boolean refreshingLogs = false;
    /**
     * Span of entry dates seen for the leg being read; newLogEntry turns it into a progress
     * percentage, and both are cleared before each leg's read.
     */
    Date oldestDate = null;
    Date newestDate = null;

    /**
     * Attached to both the root view and the goal field, but it only acts on the goal field's id.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (view.getId() == R.id.daily_goal_value)
            {
                if(hasFocus)
                {
                    stepsGoalEditText.setCursorVisible(true);
                }
                else
                {
                    // On losing focus the keyboard is closed and the text is rebuilt from
                    // SystemSettings.dailyGoal, so digits typed without pressing Done are
                    // discarded.
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    stepsGoalEditText.setCursorVisible(false);
                    updateStepCountGoalText();
                }
            }
        }
    };

    // EventBus method call.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent)
    {
        // Events without an id are dropped before BaseFragment sees them.
        if ( messageEvent.eventID == null )
        {
            return;
        }
        // Refer to BaseFragment handling of the event. Then process based on the fragment class
        // behavior.
        handleMessageEvent( messageEvent );
        // Only the two daily-log messages are handled here; any other id has already been passed
        // to handleMessageEvent.
        switch ( messageEvent.eventID )
        {
            case "MSG_DAILY_LOG_INDEX":
            {
                newLogEntry( messageEvent );
                break;
            }
            case "MSG_DAILY_LOG_END_OF_LOG":
            {
                endOfLogs(messageEvent);
                break;
            }
        }
    }

    // Create the view and hide the bottom bar.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);

        View inflatedView = inflater.inflate(R.layout.settings, container, false);
        mContext = inflater.getContext();

        // The bottom bar is hidden only when the host is AdvertiseActivity; onResume repeats this
        // for when the fragment is shown again.
        if (getActivity() instanceof AdvertiseActivity)
        {
            ((AdvertiseActivity)getActivity()).inVisibleBottomBar();
        }

        bIgnoreEditChange = false;
        getView(inflatedView);

        return inflatedView;
    }

    // Set the header text then get de sub views, initialize the text field, and assign listeners to
    // handle user interaction with the objects.
    private void getView(View view)
    {
        // The listener on the root view ignores it, because its id check fails for any view other
        // than the goal field.
        view.setOnFocusChangeListener(focusChangeListener);

        TextView headerTextTextView = (TextView) view.findViewById(R.id.header);
        headerTextTextView.setText(getText(R.string.settings).toString().toUpperCase());

        view.findViewById(R.id.right_view).setVisibility(View.GONE);

        imperialText = (TextView) view.findViewById(R.id.imperial);
        metricsText = (TextView) view.findViewById(R.id.metrics);
        sundayText = (TextView) view.findViewById(R.id.sunday_first);
        mondayText = (TextView) view.findViewById(R.id.monday_first);
        dailyStepsText = (TextView) view.findViewById(R.id.daily_steps_goal);
        stepsGoalEditText = (EditText) view.findViewById(R.id.daily_goal_value);
        refreshLogsText = (TextView) view.findViewById(R.id.refresh_logs_text);
        refreshTimeoutText = (TextView) view.findViewById(R.id.refresh_timeout_text);
        refreshingLogsLayout = (LinearLayout) view.findViewById(R.id.refreshing_logs_layout);
        refreshingLogsProgressBar = (ProgressBar) view.findViewById(R.id.refreshing_logs_progress_bar);

        imperialText.setOnClickListener(this);
        metricsText.setOnClickListener(this);
        sundayText.setOnClickListener(this);
        mondayText.setOnClickListener(this);
        refreshLogsText.setOnClickListener( this );

        // Done on the keyboard is the only path that saves a typed goal; leaving the field without
        // it restores the stored value.
        stepsGoalEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        stepsGoalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    updateStepCountGoal();
                    return true;
                }

                return false;
            }
        });

        stepsGoalEditText.setOnFocusChangeListener(focusChangeListener);

        // Must run after the views above are found, because it paints them from SystemSettings.
        updateSettingsValues();

        leftArrowImage = (ImageView) view.findViewById(R.id.left_view);
        leftArrowImage.setVisibility(View.VISIBLE);
        // The cast assumes the host is AdvertiseActivity, unlike the checked casts in onCreateView
        // and onResume.
        leftArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((AdvertiseActivity)getActivity()).onBackPressed();
            }
        });
    }

    // Update the step goal
    private void updateStepCountGoal()
    {
        // The parsed double is narrowed to float and then truncated to int, so any fractional part
        // typed is dropped.
        SystemSettings.dailyGoal = (int) AppUtil.localizedStringToDouble(stepsGoalEditText.getText().toString(), 0).floatValue();

        // Goals below StepCountLogic.minGoalLimit are raised to that limit; zero or unparsable
        // text goes the same way if the limit is above the value parsed.
        if(SystemSettings.dailyGoal < StepCountLogic.minGoalLimit)
        {
            SystemSettings.dailyGoal = StepCountLogic.minGoalLimit;
            stepsGoalEditText.setText(String.valueOf(StepCountLogic.minGoalLimit));
        }

        // Rewrites the field in localized form and clears focus before the value is persisted.
        updateStepCountGoalText();
        SystemSettings.UpdateRecord();
    }

    private void updateSettingsValues()
    {
        updateUnitOfMeasure();
        updateDayOfWeek();
        updateStepCountGoalText();
    }

    private void updateUnitOfMeasure()
    {
        // A value of 1 selects metric; every other value is treated as imperial.
        if(SystemSettings.useMetric == 1)
        {
            setButtonColors(false, imperialText);
            imperialText.setBackgroundResource(R.drawable.round_rectangle_left);

            setButtonColors(true, metricsText);
            metricsText.setBackgroundResource(R.drawable.round_rectangle_right_select);
        }
        else
        {
            setButtonColors(true, imperialText);
            imperialText.setBackgroundResource(R.drawable.round_rectangle_left_select);

            setButtonColors(false, metricsText);
            metricsText.setBackgroundResource(R.drawable.round_rectangle_right);
        }
    }

    private void updateDayOfWeek()
    {
        // A value of 0 highlights the Monday button, matching the Monday click handler that stores
        // 0; every other value highlights Sunday.
        if(SystemSettings.firstDayOfWeek == 0)
        {
            setButtonColors(false, sundayText);
            sundayText.setBackgroundResource(R.drawable.round_rectangle_left);

            setButtonColors(true, mondayText);
            mondayText.setBackgroundResource(R.drawable.round_rectangle_right_select);
        }
        else
        {
            setButtonColors(true, sundayText);
            sundayText.setBackgroundResource(R.drawable.round_rectangle_left_select);

            setButtonColors(false, mondayText);
            mondayText.setBackgroundResource(R.drawable.round_rectangle_right);
        }
    }

    private void updateStepCountGoalText()
    {
        bIgnoreEditChange = true;
        stepsGoalEditText.setText(AppUtil.localizeDoubleToString(Double.valueOf(SystemSettings.dailyGoal), 0));
        // When the field held focus, this fires focusChangeListener with hasFocus false, which
        // closes the keyboard and rewrites the text once more.
        stepsGoalEditText.clearFocus();
    }

    private void setButtonColors(boolean active, TextView view)
    {
        if(active)
        {
            view.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
        else
        {
            view.setTextColor(ContextCompat.getColor(mContext, R.color.step_sel_color));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (getActivity() instanceof AdvertiseActivity)
        {
            ((AdvertiseActivity)getActivity()).inVisibleBottomBar();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each settings button stores its value, repaints its pair of buttons and saves the
        // record; the refresh text opens the confirmation flow instead.
        switch(v.getId())
        {
            case R.id.imperial:
                SystemSettings.useMetric = 0;
                updateUnitOfMeasure();
                SystemSettings.UpdateRecord();
                break;
            case R.id.metrics:
                SystemSettings.useMetric = 1;
                updateUnitOfMeasure();
                SystemSettings.UpdateRecord();
                break;
            case R.id.monday_first:
                SystemSettings.firstDayOfWeek = 0;
                SystemSettings.UpdateRecord();
                updateDayOfWeek();
                break;
            case R.id.sunday_first:
                SystemSettings.firstDayOfWeek = 1;
                updateDayOfWeek();
                SystemSettings.UpdateRecord();
                break;
            case R.id.refresh_logs_text :
                refreshLogsPressed();
                break ;

        }
    }

    // Ask the user to confirm before refreshing all logs.
    void refreshLogsPressed()
    {
        BNSBodyData theBNSBodyData = BNSBodyData.getSingleton();

        // With no connection nothing happens and no dialog is shown.
        if ( theBNSBodyData.isConnected() )
        {
            String displayString = getString(R.string.update_all_logs_msg);

            new AlertDialogTelverio.Builder(getActivity())
                    .setDialogType(AlertDialogTelverio.dialog_type.question)
                    .setMessage(displayString)
                    .setNegativeBtnText(getString(R.string.cancel))
                    .setPositiveBtnText(getString(R.string.ok))
                    .OnPositiveClicked(new AlertDialogListener() {
                        @Override
                        public void OnClick()
                        {
                            refreshLogs();
                        }
                    })
                    .show();
        }
    }

    // Start refreshing the daily logs from the connected legs.
    void refreshLogs()
    {
        BNSBodyData theBNSBodyData = BNSBodyData.getSingleton();

        // Checked again because the connection can drop while the confirmation dialog is open.
        if ( theBNSBodyData.isConnected() )
        {
            // Show the progress layout and hide the refresh controls.
            refreshTimeoutText.setVisibility(View.INVISIBLE);
            refreshingLogs = true;
            refreshingLogsLayout.setVisibility(View.VISIBLE);
            refreshLogsText.setVisibility(View.GONE);
            refreshingLogsProgressBar.setProgress(0);
            oldestDate = null;
            newestDate = null;

            // For each leg section whose EPG is available, its start-index preference is set to
            // 0x8000 before the read is requested.
            if ( theBNSBodyData.leftLegData.lowerEpgData.isEpgAvail )
            {
                TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), "LOWER_LEFT_START_INDEX", 0x8000 );
            }

            if ( theBNSBodyData.rightLegData.lowerEpgData.isEpgAvail )
            {
                TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), "LOWER_RIGHT_START_INDEX", 0x8000 );
            }

            if ( theBNSBodyData.leftLegData.upperEpgData.isEpgAvail )
            {
                TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), "UPPER_LEFT_START_INDEX", 0x8000 );
            }

            if ( theBNSBodyData.rightLegData.upperEpgData.isEpgAvail )
            {
                TelverioPreferences.getInstance().putIntegerInPrefs(MyApplication.getInstance().getApplicationContext(), "UPPER_RIGHT_START_INDEX", 0x8000 );
            }

            // Reset log timer.
            resetLogTimer();

            // Prefer the right leg if available.
            if ( theBNSBodyData.rightLegData.isConnected )
            {
                // Only one leg is asked at a time; endOfLogs requests the left leg after the right
                // one ends. If neither leg is connected, no request is sent and the timer ends the
                // refresh.
                TelverioCommands.sendDailyLogCommandForLegType( Enums.LegType.RIGHT_LEG );
            }
            else if ( theBNSBodyData.leftLegData.isConnected )
            {
                TelverioCommands.sendDailyLogCommandForLegType( Enums.LegType.LEFT_LEG );
            }
        }
    }

    // Restart the timeout that fires when no more log entries arrive.
    void resetLogTimer()
    {
        cancelRunnable(refreshLogsRunnable);
        // Cancelling first keeps a single pending timeout; the delay passed is 30 * 100 = 3000 in
        // scheduleRunnable's units.
        scheduleRunnable(refreshLogsRunnable, 30 * 100);
    }

    void cancelLogTimer()
    {
        cancelRunnable(refreshLogsRunnable);
    }

    /**
     * Fires only if no log entry or end-of-log message re-arms or cancels it in time.
     */
    private Runnable refreshLogsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handleDailyLogTimeout();
        }
    };

    // Stop refreshing and show the timeout message.
    void handleDailyLogTimeout()
    {
        Log.e(TAG, "Daily log retrieval timed out.");
        // The flag is cleared even when the fragment is not resumed, so late log messages are
        // ignored; the views are only touched while resumed.
        refreshingLogs = false;
        if( SettingsFragment.this.isResumed() ) {
            refreshingLogsLayout.setVisibility(View.INVISIBLE);
            refreshLogsText.setVisibility(View.VISIBLE);
            refreshTimeoutText.setVisibility(View.VISIBLE);
        }
    }

    // When event comes a new record we will refresh the data.
    void newLogEntry( MessageEvent messageEvent )
    {
        // Messages that arrive when no refresh is running are ignored.
        if ( refreshingLogs )
        {
            // Data will give us the last entry time that might change when legs are doing EPG hence
            // update if newer.
            BleEpgDailyLogData data = (BleEpgDailyLogData) messageEvent.characteristicData;
            // The cast assumes every daily-log index message carries BleEpgDailyLogData.
            Date entryDate = data.logDate.getTime();

            // Progress is the share of the time from the oldest entry to now that the newest entry
            // covers. Example: oldest 10 days ago and newest 5 days ago gives 5/10 * 100 = 50; the
            // first entry gives 0 because oldest equals newest.
            if ((oldestDate == null) || entryDate.before(oldestDate))
            {
                oldestDate = entryDate;
            }
            // Check for and update the newest date.
            if (newestDate == null || entryDate.after(newestDate))
            {
                newestDate = entryDate;
            }

            // Calculate how far we are.
            float updatePercentage = (float) (newestDate.getTime() - oldestDate.getTime()) / (Calendar.getInstance().getTime().getTime() - oldestDate.getTime()) * 100.0f;

            // Then update the current percentage base on the legs found. Single or both legs. We
            // take the partial percentage complete.
            BNSBodyData theBNSBodyData = BNSBodyData.getSingleton() ;
            // With both legs connected, the right leg fills the first half and the left leg the
            // second. Example: 50 becomes 25 for the right leg and 50 + 25 = 75 for the left leg.
            if ( ( messageEvent.legPosition == Enums.LegType.RIGHT_LEG ) && ( theBNSBodyData.leftLegData.isConnected ) )
            {
                updatePercentage = updatePercentage * 0.5f;
            }
            else if ( ( messageEvent.legPosition == Enums.LegType.LEFT_LEG ) && ( theBNSBodyData.rightLegData.isConnected ) )
            {
                updatePercentage = 50.0f + (updatePercentage * 0.5f);
            }

            Log.i(TAG, "Progress: " + updatePercentage);

            // Update the progress bar and reschedule a timer to watch for and end of events.
            refreshingLogsProgressBar.setProgress((int) updatePercentage);
            // Each entry pushes the timeout back, so the refresh only times out after a gap in
            // messages.
            resetLogTimer();
        }
    }

    // Request the left leg logs after the right leg, otherwise finish refreshing.
    void endOfLogs( MessageEvent messageEvent )
    {
        // An end of logs after the timeout, or from a read not started here, is ignored.
        if ( !refreshingLogs )
        {
            return;
        }
        BNSBodyData theBNSBodyData = BNSBodyData.getSingleton();

        // After the right leg ends with the left leg connected, the read moves on to the left leg
        // with fresh dates and a fresh timer.
        if ( ( messageEvent.legPosition == Enums.LegType.RIGHT_LEG ) && ( theBNSBodyData.leftLegData.isConnected ) )
        {
            resetLogTimer();
            newestDate = null;
            oldestDate = null;
            TelverioCommands.sendDailyLogCommandForLegType( Enums.LegType.LEFT_LEG );
        }
        else
        {
            // Reached when the left leg ends, or when the right leg ends with no left leg
            // connected.
            refreshingLogs = false;

            refreshingLogsLayout.setVisibility(View.INVISIBLE);
            refreshLogsText.setVisibility(View.VISIBLE);
            refreshTimeoutText.setVisibility(View.INVISIBLE);

            // Tell the chart's current day log to update from ble.
            DailyLog.sharedInstance().updateDailyLogsFromBle();
            // Stops the pending timeout so it cannot later show the timeout message for a refresh
            // that has finished.
            cancelLogTimer();
        }
    }

}
