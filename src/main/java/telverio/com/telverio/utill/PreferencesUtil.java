/*
 * Reads and writes one stored stimulation level per EPG position. Each position maps to its own
 * preference key, and a null position or a missing stored value yields DEFAULT_INTENSITY.
 */
package telverio.com.telverio.utill;

import android.content.Context;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.constants.PrefConstants;
import telverio.com.telverio.model.Enums;

/**
 * The last stimulation level chosen for each EPG position, kept in the app preferences.
 */
public class PreferencesUtil {

    /** The device's own default stimulation level, used until a level is stored. */
    private static final int DEFAULT_INTENSITY = 5;

    public static int getIntensity(Context context, Enums.EpgPositionType position) {
        // A null position is answered here because switching on a null enum in intensityKey would
        // throw a NullPointerException.
        if (position == null)
            return DEFAULT_INTENSITY;
        return TelverioPreferences.getInstance().getIntegerFromPrefs(context, intensityKey(position), DEFAULT_INTENSITY);
    }

    public static void setIntensity(Context context, int level, Enums.EpgPositionType position) {
        // A null position is dropped without writing, so no key receives the level.
        if (position == null)
            return;
        TelverioPreferences.getInstance().putIntegerInPrefs(context, intensityKey(position), level);
    }

    private static String intensityKey(Enums.EpgPositionType position) {
        switch (position) {
            case UpperLeft:
                return PrefConstants.UPPER_LEFT_INTENSITY;
            case LowerLeft:
                return PrefConstants.LOWER_LEFT_INTENSITY;
            case UpperRight:
                return PrefConstants.UPPER_RIGHT_INTENSITY;
            // LowerRight and any other value land here; for example UpperLeft reads and writes
            // UPPER_LEFT_INTENSITY, while LowerRight uses LOWER_RIGHT_INTENSITY.
            default:
                return PrefConstants.LOWER_RIGHT_INTENSITY;
        }
    }
}
