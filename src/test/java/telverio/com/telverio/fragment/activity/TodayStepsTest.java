/*
 * Checks the Activity tab's step and distance readout against two connected worn units, and the
 * storing of a day's step count by date. The first test records how many commands each unit had
 * before the tab opens, so the first command sent on opening can be picked out. The display then
 * shows the larger count, and a tap on the distance area switches it to a distance whose unit
 * follows the Settings choice. The second test goes straight to the database helper, with no
 * screen.
 */
package telverio.com.telverio.fragment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.fragment.SettingsFragment;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.model.StepCount;
import telverio.com.telverio.testunit.WornUnit;

/** J14: today's steps and distance on the Activity tab. */
public class TodayStepsTest extends GatedScreenTestBase {

    @Test
    public void showsTheLargerCountOfTheUnitsAndItsDistanceInTheChosenUnit() {
        WornUnit left = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        WornUnit right = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        left.setStepCount(4200);
        right.setStepCount(6150);
        AppHost.connect(left, right);
        // Counts taken after connecting, so the index used in the checks below points at the first
        // command sent because the tab opened.
        int leftBefore = left.commands().size();
        int rightBefore = right.commands().size();

        ActivityFragment activity = openActivityTab();

        assertArrayEquals(new byte[]{0x15, 0x30}, left.commands().get(leftBefore));
        assertArrayEquals(new byte[]{0x15, 0x30}, right.commands().get(rightBefore));
        TextView total = view(activity, R.id.total_daily_step_count);
        // 6150 beats 4200, and it is shown with a thousands separator.
        assertEquals("6,150", total.getText().toString());

        tap(view(activity, R.id.distance_layout));
        // 6150 steps of 69 cm (the default step length) in miles, then in kilometres once metric is chosen.
        assertEquals("2.64 mi", total.getText().toString());
        SettingsFragment settings = openSettings();
        tap(view(settings, R.id.metrics));
        tap(view(settings, R.id.left_view));
        tap(view(openActivityTab(), R.id.distance_layout));
        // 6150 steps × 0.69 m = 4243.5 m, which is 4.24 km; the same distance over 1609.344 m per
        // mile is 2.637, shown earlier as 2.64 mi.
        assertEquals("4.24 km", total.getText().toString());
    }

    @Test
    public void aDaysStepCountIsStoredAndReadBackByItsDate() {
        StepCount steps = new StepCount();
        steps.setDate("2024-03-05");
        steps.setStepCount(6150);
        DatabaseHelper.getInstance().insertEveryDay(steps);

        // The same date string is the key both for writing and for reading back.
        assertEquals(6150, DatabaseHelper.getInstance().getStepCountOfCurrentDay("2024-03-05"));
    }
}
