/*
 * Holds today's step counts from four leg positions and reduces them to one daily figure.
 * stepCountToday passes the four stored counts to calculateStepCountUsingUpperLeft. That method
 * takes the larger count on each leg, then the larger of the two leg totals. The result is
 * therefore one position's count rather than a sum.
 */
package telverio.com.telverio.model;

public class StepData {
    private int stepCountTodayUpperLeft;
    private int stepCountTodayUpperRight;
    private int stepCountTodayLowerLeft;
    private int stepCountTodayLowerRight;

    public int getStepCountTodayUpperLeft() {
        return stepCountTodayUpperLeft;
    }

    public void setStepCountTodayUpperLeft(int stepCountTodayUpperLeft) {
        this.stepCountTodayUpperLeft = stepCountTodayUpperLeft;
    }

    public int getStepCountTodayUpperRight() {
        return stepCountTodayUpperRight;
    }

    public void setStepCountTodayUpperRight(int stepCountTodayUpperRight) {
        this.stepCountTodayUpperRight = stepCountTodayUpperRight;
    }

    public int getStepCountTodayLowerLeft() {
        return stepCountTodayLowerLeft;
    }

    public void setStepCountTodayLowerLeft(int stepCountTodayLowerLeft) {
        this.stepCountTodayLowerLeft = stepCountTodayLowerLeft;
    }

    public int getStepCountTodayLowerRight() {
        return stepCountTodayLowerRight;
    }

    public void setStepCountTodayLowerRight(int stepCountTodayLowerRight) {
        this.stepCountTodayLowerRight = stepCountTodayLowerRight;
    }

    public long stepCountToday(){
        return calculateStepCountUsingUpperLeft(getStepCountTodayUpperLeft(),
                getStepCountTodayLowerLeft(),
                getStepCountTodayUpperRight(),
                getStepCountTodayLowerRight());
    }

    /**
     * A zero count on one position lets the other be used as is; when both are nonzero the larger
     * wins, and a tie takes the lower count. Example: upper left 500, lower left 480, upper right
     * 0, lower right 510 gives left 500 and right 510, and returns 510.
     */
    public long calculateStepCountUsingUpperLeft(int upperLeft, int lowerLeft, int upperRight, int lowerRight) {

        long leftTotal = 0;
        long rightTotal = 0;

        //step calculation for left leg
        if (lowerLeft == 0) {
            leftTotal = upperLeft;
        } else if (upperLeft == 0) {
            leftTotal = lowerLeft;
        } else {
            if (upperLeft > lowerLeft) {
                leftTotal = upperLeft;
            } else
            {
                leftTotal = lowerLeft;
            }
        }

        //step calculation for right leg
        if (lowerRight == 0) {
            rightTotal = upperRight;
        } else if (upperRight == 0) {
            rightTotal = lowerRight;
        } else {
            if (upperRight > lowerRight) {
                rightTotal = upperRight;
            } else
            {
                rightTotal = lowerRight;
            }
        }

        //step calculation for lower and upper body
        if ((leftTotal == 0) || ((rightTotal != 0) && (rightTotal > leftTotal))) {
            // Reached when left is 0 or right is larger; if both totals are 0 this returns 0 from
            // rightTotal.
            return rightTotal;
        } else {
            return leftTotal;
        }
    }
}
