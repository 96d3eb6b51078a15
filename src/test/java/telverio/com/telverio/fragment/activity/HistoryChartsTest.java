package telverio.com.telverio.fragment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.model.Database.DailyLogRecords;
import telverio.com.telverio.model.Database.EPGData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J15: the daily-log download from both units and the week, month and year charts drawn from it. */
public class HistoryChartsTest extends GatedScreenTestBase {

    @Test
    public void pullToRefreshDownloadsBothLogsAndChartsThem() {
        // Two days of the week two weeks back, both in one month; each day keeps the larger count
        // of the two units.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7) - 14);
        if (first.get(Calendar.DAY_OF_MONTH) == first.getActualMaximum(Calendar.DAY_OF_MONTH))
            first.add(Calendar.DAY_OF_MONTH, 1);
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.DAY_OF_MONTH, 1);
        WornUnit left = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        WornUnit right = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        addLog(right, 1, first, 3000);
        addLog(right, 2, second, 700);
        addLog(left, 7, first, 2000);
        addLog(left, 8, second, 1400);
        AppHost.connect(left, right);
        ActivityFragment activity = openActivityTab();
        tap(view(activity, R.id.weekly));
        int rightBefore = right.commands().size();

        pull(activity);

        assertArrayEquals(new byte[]{0x17, 0x30}, right.commands().get(rightBefore + 1));
        List<Integer> stored = new ArrayList<Integer>();
        for (DailyLogRecords record : DailyLogRecords.fetchAllRecords())
            stored.add(record.stepCount);
        assertEquals(Arrays.asList(3000, 1400), stored);
        assertEquals(4, EPGData.fetchAllRecords().size());

        ViewPager pager = view(activity, R.id.bar_graph_pager);
        TextView average = view(activity, R.id.graph_title_view);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        swipeToFirstPage(pager);
        // 4400 steps over the 7 days of that week.
        assertEquals("Daily average: 629 steps", average.getText().toString());
        // Every page draws the goal line at the daily goal.
        assertEquals(5000f, ((BarChart) pager.getChildAt(0)).getAxisLeft().getLimitLines().get(0).getLimit(), 0f);

        tap(view(activity, R.id.distance_layout));
        swipeToFirstPage(pager);
        // 4400 steps of 69 cm (the default step length) over 7 days, in miles.
        assertEquals("Daily average: 0.27 mi", average.getText().toString());
        // Distance pages show no step-goal label on the right.
        for (int i = 0; i < pager.getChildCount(); i++)
            assertFalse(((BarChart) pager.getChildAt(i)).getAxisRight().isEnabled());

        tap(view(activity, R.id.step_layout));
        tap(view(activity, R.id.monthly));
        swipeToFirstPage(pager);
        assertEquals(averageText(daysUpToToday(first, Calendar.MONTH, Calendar.DAY_OF_MONTH)), average.getText().toString());

        tap(view(activity, R.id.yearly));
        swipeToFirstPage(pager);
        assertEquals(averageText(daysUpToToday(first, Calendar.YEAR, Calendar.DAY_OF_YEAR)), average.getText().toString());
    }

    @Test
    public void unfinishedDownloadIsAskedForOnceMoreAfterFiveSeconds() {
        // The unit holds no log, so its download never ends.
        WornUnit right = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        AppHost.connect(right);
        ActivityFragment activity = openActivityTab();
        tap(view(activity, R.id.monthly));

        pull(activity);
        AppHost.idleFor(Duration.ofSeconds(5));
        assertEquals(2, logRequests(right));
        SwipeRefreshLayout layout = view(activity, R.id.swipe_refresh_layout);
        assertTrue(layout.isRefreshing());

        AppHost.idleFor(Duration.ofSeconds(10));
        assertEquals(2, logRequests(right));
        assertFalse(layout.isRefreshing());
    }

    private static int logRequests(WornUnit unit) {
        int count = 0;
        for (byte[] command : unit.commands()) {
            if (Arrays.equals(new byte[]{0x17, 0x30}, command))
                count++;
        }
        return count;
    }

    private static void addLog(WornUnit unit, int index, Calendar day, int steps) {
        unit.addDailyLog(index, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), steps);
    }

    private static void swipeToFirstPage(ViewPager pager) {
        pager.setCurrentItem(0);
        AppHost.idle();
    }

    /** The days of the month or year holding the day, up to today. */
    private static int daysUpToToday(Calendar day, int period, int dayField) {
        Calendar today = Calendar.getInstance();
        boolean current = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && (period == Calendar.YEAR || day.get(Calendar.MONTH) == today.get(Calendar.MONTH));
        return current ? today.get(dayField) : day.getActualMaximum(dayField);
    }

    private static String averageText(int days) {
        return "Daily average: " + (int) Math.ceil(4400.0 / days) + " steps";
    }

    /**
     * Pull to refresh: the layout calls its listener when the spinner's animation ends, which
     * Robolectric does not draw, so the listener is called as the layout would call it.
     */
    private static void pull(ActivityFragment activity) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.getView().findViewById(R.id.swipe_refresh_layout);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        AppHost.idle();
    }
}
