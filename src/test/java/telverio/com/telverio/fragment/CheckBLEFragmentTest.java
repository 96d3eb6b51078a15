/*
 * Walks the enable-Bluetooth dialog the splash shows when the adapter is off, using ScreenTestBase
 * helpers for the shown dialog, its text and taps. Each test disables the adapter, launches the
 * splash and idles past its delay, then taps allow or deny. Allow sends ACTION_REQUEST_ENABLE, and
 * the test feeds the system's answer back. Checks cover the BLE_CHECK and splash preferences, the
 * skip extra on the started main screen, and the ble_check view there.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;

/** J2: the splash asks to enable Bluetooth when it is off; allow and deny. */
public class CheckBLEFragmentTest extends ScreenTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Launches the app with Bluetooth off and lets the splash pass to the enable dialog. */
    private FragmentActivity splashWithBluetoothOff() {
        BluetoothAdapter.getDefaultAdapter().disable();
        FragmentActivity splash = (FragmentActivity) AppHost.launch();
        AppHost.idleFor(Duration.ofSeconds(3));
        // The dialog text shows the enable dialog is up before the test goes on.
        assertEquals(context.getString(R.string.bluetoothNotEnabled), dialogText(R.id.dialog_info));
        return splash;
    }

    /** Taps allow; the app asks the system to enable Bluetooth, whose answer is returned. */
    private void allowAndAnswer(FragmentActivity splash, int result) {
        tap(shownDialog().findViewById(R.id.dialog_allow));
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // For an accepted answer the test turns the adapter on itself, as the system would. A
        // canceled answer leaves it off.
        if (result == Activity.RESULT_OK)
            BluetoothAdapter.getDefaultAdapter().enable();
        // Hands the answer to the splash as the result of its enable request.
        shadowOf(splash).receiveResult(request, result, null);
        AppHost.idle();
    }

    /** Starts the main screen the splash asked for and waits until its GATT server is up. */
    private static AdvertiseActivity openMainScreen(FragmentActivity splash) {
        AdvertiseActivity main = (AdvertiseActivity) AppHost.next(splash);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The manager is null until the main screen's service is up, so it is checked
                // first.
                return AppHost.manager() != null && AppHost.manager().isBluetoothInitCompleted();
            }
        });
        return main;
    }

    private boolean pref(String key) {
        return TelverioPreferences.getInstance().getBooleanFromPrefs(context, key);
    }

    @Test
    public void allowingTurnsBluetoothOnAndOpensTheMainScreen() {
        FragmentActivity splash = splashWithBluetoothOff();

        allowAndAnswer(splash, Activity.RESULT_OK);

        // A first-run accept sets both marks.
        assertTrue(pref("BLE_CHECK"));
        assertTrue(pref("splash"));
        assertTrue(splash.isFinishing());
        // Peek leaves the intent queued for openMainScreen to start.
        assertEquals("splash", shadowOf(splash).peekNextStartedActivity().getStringExtra("skip"));
        AdvertiseActivity main = openMainScreen(splash);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(TelverioServiceFragment.class.getName()));
        // With Bluetooth on, the main screen hides ble_check.
        assertEquals(View.GONE, main.findViewById(R.id.ble_check).getVisibility());
    }

    @Test
    public void refusingInTheSystemPromptEndsTheApp() {
        FragmentActivity splash = splashWithBluetoothOff();

        allowAndAnswer(splash, Activity.RESULT_CANCELED);

        assertEquals(context.getString(R.string.bluetoothNotEnabled), dialogText(R.id.alert_message));
        // The refusal alert cannot be cancelled, so OK is the only way out.
        assertFalse(shadowOf(shownDialog()).isCancelable());
        assertFalse(splash.isFinishing());
        tap(shownDialog().findViewById(R.id.alert_ok));
        // OK finishes the splash without starting any screen, and BLE_CHECK stays unset.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(pref("BLE_CHECK"));
    }

    @Test
    public void denyingOpensTheMainScreenWithBluetoothStillOff() {
        FragmentActivity splash = splashWithBluetoothOff();

        // Deny skips the system prompt entirely.
        tap(shownDialog().findViewById(R.id.dialog_deny));

        assertTrue(pref("BLE_CHECK"));
        assertTrue(pref("splash"));
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertEquals("splash", next.getStringExtra("skip"));
        AdvertiseActivity main = openMainScreen(splash);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(TelverioServiceFragment.class.getName()));
        // Bluetooth is still off, so ble_check stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ble_check).getVisibility());
    }

    @Test
    public void laterRunsOpenTheMainScreenWithoutTheFirstRunMark() {
        // A preset BLE_CHECK marks a later run.
        TelverioPreferences.getInstance().putBooleanInPrefs(context, "BLE_CHECK", true);
        FragmentActivity splash = splashWithBluetoothOff();

        tap(shownDialog().findViewById(R.id.dialog_deny));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdvertiseActivity.class.getName(), next.getComponent().getClassName());
        // A later run starts the main screen with no skip extra and leaves the splash mark unset.
        assertNull(next.getStringExtra("skip"));
        assertFalse(pref("splash"));
        assertTrue(splash.isFinishing());
    }
}
