/*
 * Drives the Contact screen with real taps in a Robolectric app and checks the intents its rows
 * start. openContact reaches the screen from the More tab and stores the activity in main, which
 * every helper reads, so it runs first in each test. The phone-row tests cover three cases:
 * calling already granted, granted after the runtime request, and refused, where a settings dialog
 * appears instead of a call.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;

/** J19: the Contact screen's mail, web and phone rows. */
public class ContactFragmentTest extends ScreenTestBase {

    /**
     * The application context resolves the expected strings, so the assertions follow whatever the
     * resources hold.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdvertiseActivity main;

    /**
     * Asserts the screen is visible before returning, so a failed navigation fails here rather
     * than at a later tap.
     */
    private void openContact() {
        main = AppHost.startMain();
        tap(main, R.id.more_layout);
        tap(main, R.id.contact);
        assertTrue(showing(main, ContactFragment.class));
    }

    private void assertCallPlaced() {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row check two
        // separate calls rather than the same one twice.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + context.getString(R.string.contact_2_1), call.getData().toString());
    }

    /**
     * Without CALL_PHONE granted, the tap starts the permission-request activity instead of a
     * call. The request is returned so a test can answer it with its own code and permissions.
     */
    private ShadowActivity.PermissionsRequest tapPhoneRowWithoutPermission() {
        openContact();
        tap(main, R.id.contact_phone_number);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        return request;
    }

    @Test
    public void mailAndWebRowsOpenMailAndBrowser() {
        openContact();

        tap(main, R.id.contact2);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{context.getString(R.string.contact_details_2_1)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The mail intent was already taken off the queue above, so this tap's check reads the web
        // intent alone.
        tap(main, R.id.contact3);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://" + context.getString(R.string.contact_details_3), web.getData().toString());
    }

    @Test
    public void phoneRowsCallWhenCallingIsAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openContact();

        tap(main, R.id.contact_phone_number);
        assertCallPlaced();
        tap(main, R.id.contact_other_number);
        assertCallPlaced();
    }

    @Test
    public void phoneRowAsksForCallingAndCallsOnceAllowed() {
        ShadowActivity.PermissionsRequest request = tapPhoneRowWithoutPermission();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Answering through onRequestPermissionsResult with the captured request code stands in
        // for the system dialog. The grant just before keeps the shadow application's permission
        // state in line with the result passed in.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle();

        assertCallPlaced();
    }

    @Test
    public void refusingCallingPlacesNoCallAndPointsToTheSettings() {
        ShadowActivity.PermissionsRequest request = tapPhoneRowWithoutPermission();

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();

        // Null means nothing was started after the permission request, so no call was placed.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.marsh_permission_title_call_grant), dialogText(R.id.alert_title));
    }
}
