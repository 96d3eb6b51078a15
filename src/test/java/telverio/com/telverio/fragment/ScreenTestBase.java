package telverio.com.telverio.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import telverio.com.telverio.AppHost;

/** Base of the screen job tests: a fresh app, taps on real views, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Before
    public void freshApp() {
        AppHost.reset();
    }

    /** The app's Timers run on real threads; they must not reach into the next test's app. */
    @After
    public void stopAppTimers() {
        AppHost.stopTimers();
    }

    /** Taps the view with this id in the activity's window and lets the app act. */
    protected static void tap(FragmentActivity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        AppHost.idle();
    }

    protected static boolean shown(FragmentActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Whether the screen of this class is the one showing in the activity. */
    protected static boolean showing(FragmentActivity activity, Class<? extends Fragment> screen) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
        return fragment != null && fragment.isVisible();
    }

    /** The dialog shown last, or null if it is closed. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the view with this id in the dialog showing. */
    protected static String dialogText(int id) {
        return ((TextView) shownDialog().findViewById(id)).getText().toString();
    }
}
