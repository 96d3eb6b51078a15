package telverio.com.telverio.model.Charts;

import telverio.com.telverio.constants.StepCountLogic;
import telverio.com.telverio.model.Database.SystemSettings;

/**
 * Converts step counts to distance in the user's unit (km when useMetric is 1, else miles).
 */
public class ChartDailyLogType {

    public static double getDistance(double stepCount) {
        double unitFactor = (SystemSettings.useMetric == 1) ? StepCountLogic.distanceToKM : StepCountLogic.distanceToMiles;
        return stepCount * SystemSettings.stepLength * unitFactor;
    }
}
