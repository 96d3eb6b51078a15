/*
 * Checks the audio and vibration buttons on the Manage devices screen with the right unit chosen.
 * Audio sends different commands to switch on and to switch off, and changes its icon. Vibration
 * also writes the gait and training flags of that cuff's EPGParams record, which storedVibration
 * reads back. An audio change the unit does not confirm shows at once, locks the button and is
 * undone after the timeout.
 */
package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.model.Database.EPGParams;
import telverio.com.telverio.model.Enums;

/** J11: audio and vibration feedback on and off. */
public class FeedbackTest extends ControlTestBase {

    /** The stored vibration feedback of a position: gait and training. */
    private boolean[] storedVibration(Enums.EpgPositionType position) {
        // Records are matched on the enum's ordinal; with no matching record, the null return
        // makes the indexing below throw rather than fail an assertion.
        for (EPGParams record : EPGParams.fetchAllRecords()) {
            if (record.epgPosition == position.ordinal())
                return new boolean[]{record.gaitVibrationFeedback, record.trainingVibrationFeedback};
        }
        return null;
    }

    @Test
    public void audioAndVibrationToggleOnTheChosenUnit() {
        openOnRightUnit();

        tap(view(R.id.volume));
        assertEquals(asList("0B30"), newCommands(lowerRight));
        assertEquals(R.drawable.audio_on, image(R.id.volume));
        tap(view(R.id.volume));
        assertEquals(asList("0D30"), newCommands(lowerRight));
        assertEquals(R.drawable.audio_off, image(R.id.volume));

        tap(view(R.id.vibration));
        assertEquals(asList("1700"), newCommands(lowerRight));
        assertEquals(R.drawable.vibration_on, image(R.id.vibration));
        // One tap sets both flags: index 0 is gait and index 1 is training.
        assertTrue(storedVibration(Enums.EpgPositionType.LowerRight)[0]);
        assertTrue(storedVibration(Enums.EpgPositionType.LowerRight)[1]);
        tap(view(R.id.vibration));
        assertEquals(R.drawable.vibration_off, image(R.id.vibration));
        // Only the gait flag is checked after switching off.
        assertFalse(storedVibration(Enums.EpgPositionType.LowerRight)[0]);

        // The left unit, which is not chosen, received nothing.
        assertEquals(emptyList(), newCommands(lowerLeft));
    }

    @Test
    public void audioTheUnitDoesNotConfirmIsShownAsBeforeAfterTheTimeout() {
        openOnRightUnit();
        lowerRight.setAnswering(false);

        tap(view(R.id.volume));
        assertEquals(R.drawable.audio_on, image(R.id.volume));
        assertFalse(view(R.id.volume).isClickable());
        // The wait here is 3500 ms, longer than the two seconds used for intensity and bike
        // angles.
        AppHost.idleFor(Duration.ofMillis(3500));

        assertEquals(R.drawable.audio_off, image(R.id.volume));
        assertTrue(view(R.id.volume).isClickable());
    }
}
