package telverio.com.telverio.constants;

/**
 * Step count settings: defaults for a new settings row, the smallest daily goal, and the factors
 * that turn a step length in cm into km or miles.
 */
public class StepCountLogic {

    // cm
    public static final int defaultHeight = 170;
    // step length = height x this factor
    public static final double heightStepCalibration = 0.41;
    public static final int defaultGoalLimit = 5000;
    public static final int minGoalLimit = 100;
    // shown instead of a count when no EPG is connected
    public static final String noDataValue = "--";
    // 1 cm in km and in miles
    public static final double distanceToKM = 0.00001;
    public static final double distanceToMiles = 1 / 160934.4;
}
