/*
 * Checks Settings' refresh of all daily logs. After a confirm dialog, the app re-reads each unit's
 * log and moves a progress bar per entry. It ends by restoring the refresh row, or, after a
 * three-second gap, by also showing a timeout note. The test registers on the EventBus only after
 * a first refresh, and onMessageEvent then records the bar's value on each log-index event.
 * settings must be set before any event arrives, because the handler reads it.
 */
package telverio.com.telverio.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.fragment.SettingsFragment;
import telverio.com.telverio.model.Database.DailyLogRecords;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J17: re-reading all logs from Settings, with its progress bar and its timeout. */
public class RefreshLogsTest extends GatedScreenTestBase {

    /**
     * Set by openSettings in each test; onMessageEvent reads its progress bar through it.
     */
    private SettingsFragment settings;
    /** The progress bar as each new log entry leaves it. */
    private final List<Integer> progress = new ArrayList<Integer>();

    @Test
    public void confirmedRefreshRereadsTheRightThenTheLeftLogWithProgress() {
        // Both units hold the same three entries, 10, 5 and 1 days ago, so the two halves of the
        // progress list should match apart from the 50 offset.
        WornUnit left = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        WornUnit right = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        for (WornUnit unit : new WornUnit[]{right, left}) {
            addLog(unit, 1, 10, 1000);
            addLog(unit, 2, 5, 2000);
            addLog(unit, 3, 1, 3000);
        }
        AppHost.connect(left, right);
        settings = openSettings();
        // A first refresh leaves each unit's last index stored: the second must still read all.
        tap(view(settings, R.id.refresh_logs_text));
        // Confirming runs the first refresh before this object is registered, so none of its
        // events reach progress.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // Registered only now, so progress holds the second refresh's events alone.
        EventBus.getDefault().register(this);

        tap(view(settings, R.id.refresh_logs_text));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_all_logs_msg), ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        tap(confirm.findViewById(R.id.alert_positive));

        // An entry before each unit's last moves the bar by the share of the days since the
        // oldest entry: the right unit fills the bar's first half, then the left its second.
        assertEquals(4, progress.size());
        // The right unit's entries leave 0, then a value just over 20 up to 25. The left's start
        // at 50 and repeat the same steps shifted by 50.
        assertEquals(0, (int) progress.get(0));
        assertTrue(progress.get(1) > 20 && progress.get(1) <= 25);
        assertEquals(50, (int) progress.get(2));
        assertTrue(progress.get(3) > 70 && progress.get(3) <= 75);
        // Both units report the same three days, and three records are stored.
        assertEquals(3, DailyLogRecords.fetchAllRecords().size());
        // Once the refresh ends, the progress layout hides, the refresh row returns and no timeout
        // note shows.
        assertEquals(View.INVISIBLE, view(settings, R.id.refreshing_logs_layout).getVisibility());
        assertEquals(View.VISIBLE, view(settings, R.id.refresh_logs_text).getVisibility());
        assertEquals(View.INVISIBLE, view(settings, R.id.refresh_timeout_text).getVisibility());
    }

    @Test
    public void refreshTimesOutThreeSecondsAfterTheLastEntry() {
        WornUnit right = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        AppHost.connect(right);
        settings = openSettings();
        tap(view(settings, R.id.refresh_logs_text));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));

        // The unit holds no log; entries come as written here, then stop.
        right.write("0019", record(1, 10));
        // Gaps of two seconds stay under the three-second timeout, so at four seconds in the
        // refresh is still running.
        AppHost.idleFor(Duration.ofSeconds(2));
        right.write("0019", record(2, 5));
        AppHost.idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, view(settings, R.id.refreshing_logs_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(settings, R.id.refresh_timeout_text).getVisibility());

        // One more second makes three since the last entry. That ends the refresh, with the
        // timeout note shown.
        AppHost.idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, view(settings, R.id.refreshing_logs_layout).getVisibility());
        assertEquals(View.VISIBLE, view(settings, R.id.refresh_logs_text).getVisibility());
        assertEquals(View.VISIBLE, view(settings, R.id.refresh_timeout_text).getVisibility());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // The constant is compared first, so an event with a null id is simply not a match.
        if ("MSG_DAILY_LOG_INDEX".equals(event.eventID))
            progress.add(((ProgressBar) view(settings, R.id.refreshing_logs_progress_bar)).getProgress());
    }

    /**
     * Calendar.add carries into the month and year, so days before the 1st land in the previous
     * month.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static void addLog(WornUnit unit, int index, int daysAgo, int steps) {
        Calendar day = daysAgo(daysAgo);
        // Calendar months start at 0, while addDailyLog is given months that start at 1.
        unit.addDailyLog(index, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), steps);
    }

    /** A unit's daily-log record, not its last, as WornUnit sends them. */
    private static byte[] record(int index, int daysAgo) {
        // Byte 0 holds the index and bytes 17 to 19 hold the year less 2000, the 1-based month and
        // the day. Every other byte stays zero.
        Calendar day = daysAgo(daysAgo);
        byte[] record = new byte[20];
        record[0] = (byte) index;
        record[17] = (byte) (day.get(Calendar.YEAR) - 2000);
        record[18] = (byte) (day.get(Calendar.MONTH) + 1);
        record[19] = (byte) day.get(Calendar.DAY_OF_MONTH);
        return record;
    }
}
