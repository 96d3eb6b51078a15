package telverio.com.telverio.fragment.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.fragment.SettingsFragment;
import telverio.com.telverio.model.Database.SystemSettings;

/** J16: units, first day of week and daily goal are stored and read back on the next start. */
public class SettingsTest extends GatedScreenTestBase {

    @Test
    public void choicesAreStoredAndReadBackOnTheNextStart() {
        SettingsFragment settings = openSettings();
        tap(view(settings, R.id.metrics));
        tap(view(settings, R.id.sunday_first));
        EditText goal = view(settings, R.id.daily_goal_value);
        goal.setText("50");
        goal.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.idle();
        // Below the minimum goal: the minimum is taken.
        assertEquals("100", goal.getText().toString());

        // A new process starts with the settings unset; the app reads them from system_settings.
        SystemSettings.useMetric = 0;
        SystemSettings.firstDayOfWeek = 0;
        SystemSettings.dailyGoal = 0;
        AppHost.reset();
        main = AppHost.startMain();
        settings = openSettings();

        assertEquals(Color.WHITE, ((TextView) view(settings, R.id.metrics)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(settings, R.id.sunday_first)).getCurrentTextColor());
        assertEquals("100", ((TextView) view(settings, R.id.daily_goal_value)).getText().toString());
    }
}
