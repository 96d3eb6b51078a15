/*
 * Holds the set-up choices as a single shared instance from getInstance: four flags for which leg
 * positions are in use, codes for each leg, the foot sensor and the upper or lower position, and a
 * leg-type string. Every field is volatile, so a value written on one thread, such as a timer
 * thread, is seen by readers on others, though a read followed by a write is not atomic.
 */
package telverio.com.telverio.utill;

/**
 * Which legs and EPG positions are set up. -1 means unset for the leg, foot sensor and
 * upper/lower choice.
 */
public class SetupUtil {

    private static SetupUtil ourInstance = new SetupUtil();

    private volatile boolean lowerRightLegPosition;
    private volatile boolean upperRightLegPosition;
    private volatile boolean lowerLeftLegPosition;
    private volatile boolean upperLeftLegPosition;
    /**
     * Leg codes start at -1, so a getter returning -1 means no choice has been stored for that leg
     * yet.
     */
    private volatile int leftLeg = -1;
    private volatile int rightLeg = -1;
    private volatile boolean legSelected;
    private volatile String legType = "";
    /**
     * Starts at -1 until setFootSensor stores a value.
     */
    private volatile int footSensor = -1;
    /** 0 lower right, 1 lower left, 2 upper right, 3 upper left; -1 no explicit choice. */
    private volatile int legUpperLower = -1;

    public static SetupUtil getInstance() {
        return ourInstance;
    }

    public boolean isLowerRightLegPosition() {
        return lowerRightLegPosition;
    }

    public void setLowerRightLegPosition(boolean lowerRightLegPosition) {
        this.lowerRightLegPosition = lowerRightLegPosition;
    }

    public boolean isUpperRightLegPosition() {
        return upperRightLegPosition;
    }

    public void setUpperRightLegPosition(boolean upperRightLegPosition) {
        this.upperRightLegPosition = upperRightLegPosition;
    }

    public boolean isLowerLeftLegPosition() {
        return lowerLeftLegPosition;
    }

    public void setLowerLeftLegPosition(boolean lowerLeftLegPosition) {
        this.lowerLeftLegPosition = lowerLeftLegPosition;
    }

    public boolean isUpperLeftLegPosition() {
        return upperLeftLegPosition;
    }

    public void setUpperLeftLegPosition(boolean upperLeftLegPosition) {
        this.upperLeftLegPosition = upperLeftLegPosition;
    }

    public int getLeftLeg() {
        return leftLeg;
    }

    public void setLeftLeg(int leftLeg) {
        this.leftLeg = leftLeg;
    }

    public int getRightLeg() {
        return rightLeg;
    }

    public void setRightLeg(int rightLeg) {
        this.rightLeg = rightLeg;
    }

    public void setLegSelected(boolean legSelected) {
        this.legSelected = legSelected;
    }

    public void setLegType(String legType) {
        this.legType = legType;
    }

    public void setFootSensor(int footSensor) {
        this.footSensor = footSensor;
    }

    /**
     * Returns one of the codes listed on the field; callers must treat -1 as the case where no
     * position was picked.
     */
    public int getLegUpperLower() {
        return legUpperLower;
    }
}
