/*
 * Checks the alert dialogs that unit reports raise: a fault in the leg status, a daily-log request
 * while the unit is stimulating, and a status the app finds firmware-incompatible. Each test sets
 * the unit's state before connecting. It then compares the showing dialog's message and title with
 * strings built from resources.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J22: the fault and warning alerts the units' reports raise on the screen showing. */
public class FaultAlertTest extends ScreenTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * title is a string resource id and message the full expected text. If no dialog is showing,
     * dialogText fails with a NullPointerException.
     */
    private void assertAlert(String message, int title) {
        assertEquals(message, dialogText(R.id.alert_message));
        assertEquals(context.getString(title), dialogText(R.id.alert_title));
    }

    @Test
    public void faultInLegStatusShowsItsError() {
        AppHost.startMain();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        // Set before connect, so the fault is part of the status the unit reports when it
        // connects. The expected text pairs it with the shorted_electrode strings.
        unit.setFault(12);

        AppHost.connect(unit);

        assertAlert(context.getString(R.string.shorted_electrode) + ". " + context.getString(R.string.shorted_electrode_details), R.string.alert_msg);
    }

    @Test
    public void logRequestWhileStimulatingShowsAWarning() {
        AppHost.startMain();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        unit.setMode(0x01);
        AppHost.connect(unit);

        // What the Activity screen's refresh sends; that screen is gated off in this build.
        TelverioCommands.sendDailyLogCommands();
        // The warning comes only after the unit answers the command, so the test polls until a
        // dialog shows instead of idling once.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog() != null;
            }
        });

        // The resource text is followed directly by a code and a period, with no space between
        // them.
        assertAlert(context.getString(R.string.daily_log_stim_active) + "1001.", R.string.warning);
    }

    @Test
    public void unitWithIncompatibleFirmwareShowsAnError() {
        AppHost.startMain();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        unit.setLegStatus(new byte[]{0x00, 0x50, 0x03, 0x06, 0x00, (byte) 0xD8, 0x0E, 0x01, 0x34, 0x00, 0x01, 0x00, 0x00, 0x05, 0x00, 0x00});

        AppHost.connect(unit);

        assertAlert(context.getString(R.string.fw_not_compatible) + " " + context.getString(R.string.error_code) + "1002.", R.string.alert_msg);
    }
}
