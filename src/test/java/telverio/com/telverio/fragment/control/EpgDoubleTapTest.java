package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.fragment.ManageDeviceFragment;
import telverio.com.telverio.fragment.QuickControlFragment;
import telverio.com.telverio.fragment.TelverioServiceFragment;
import telverio.com.telverio.model.Enums;

/**
 * J7: a double tap on a unit on the Setup screen opens the control screen for that unit. The
 * limited build attaches no touch listener, so the touches go to the handler those listeners call.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpgDoubleTapTest extends ControlTestBase {

    /** The Setup screen's handler for touches on the unit icons. */
    private Consumer<MotionEvent> unitIcons() {
        final Fragment setup = main.getSupportFragmentManager().findFragmentByTag(TelverioServiceFragment.class.getName());
        return event -> ReflectionHelpers.callInstanceMethod(setup, "handleEpgTouchedEvent",
                ReflectionHelpers.ClassParameter.from(MotionEvent.class, event));
    }

    /**
     * Pixels for dp on the 140 x 250 dp figure the unit icons share: the right leg's cuffs at
     * x 35-53, the left leg's at x 87-105, the lower ones at y 175-211.
     */
    private float dp(float value) {
        return value * main.getResources().getDisplayMetrics().density;
    }

    private Fragment shown() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Test
    public void doubleTapOnAUnitOpensItsControls() {
        AppHost.connect(lowerLeft, lowerRight);
        newCommands(lowerRight);

        taps(unitIcons(), dp(44), dp(193), true);

        assertTrue(shown() instanceof ManageDeviceFragment);
        assertEquals(Enums.SelectedDeviceType.LowerRight, ManageDeviceFragment.selectedEPG);
        assertEquals(main.getString(R.string.right_lower_cuff), text(R.id.select_system_text));
        assertEquals(asList("3930"), newCommands(lowerRight));
    }

    @Test
    public void withOneUnitAvailableTheDoubleTapOpensQuickControls() {
        setStatus(lowerRight, 0x11, 1);
        AppHost.connect(lowerLeft, lowerRight);

        taps(unitIcons(), dp(96), dp(193), true);

        assertTrue(shown() instanceof QuickControlFragment);
        assertEquals(Enums.SelectedDeviceType.LowerLeft, ManageDeviceFragment.selectedEPG);
    }

    @Test
    public void aSingleTapOrATapBesideTheUnitsOpensNothing() {
        AppHost.connect(lowerLeft, lowerRight);

        taps(unitIcons(), dp(44), dp(193), false);
        taps(unitIcons(), dp(44), dp(193), false);
        assertEquals(main.getString(R.string.double_tap), ShadowToast.getTextOfLatestToast());
        taps(unitIcons(), dp(70), dp(20), true);

        assertTrue(shown() instanceof TelverioServiceFragment);
        assertEquals(Enums.SelectedDeviceType.NoSelection, ManageDeviceFragment.selectedEPG);
    }
}
