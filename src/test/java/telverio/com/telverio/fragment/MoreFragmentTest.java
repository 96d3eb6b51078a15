/*
 * Opens More, taps About and checks that the dialog shows the app name as its title. It also
 * checks that the version text is a version and a fixed second line, separated by a blank line.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;

/** J18: About on the More screen. */
public class MoreFragmentTest extends ScreenTestBase {

    @Test
    public void aboutShowsTheVersionWithoutTheFlavourAndTheFixedLine() {
        AdvertiseActivity main = AppHost.startMain();
        tap(main, R.id.more_layout);
        assertTrue(showing(main, MoreFragment.class));

        tap(main, R.id.about);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shadowOf(about).getTitle().toString());
        // The expected text is a literal, so any change to the version shown breaks this check.
        assertEquals("2.0.2\n\nLG4-8101", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
