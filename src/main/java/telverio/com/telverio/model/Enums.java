/*
 * Enumerations for leg, device position, muscle and BLE service choices, plus one mapping from a
 * device selection to a position.
 */
package telverio.com.telverio.model;

public class Enums {

    /**
     * Maps by matching name, not by ordinal, since the two enums list positions in different
     * orders; NoSelection and Universal give null, and a null argument throws NullPointerException
     * at the switch.
     */
    public static EpgPositionType selectionToPosition(SelectedDeviceType type){
        switch (type){
            case NoSelection:
            case Universal:
                return null;
            case UpperRight:
                return EpgPositionType.UpperRight;
            case UpperLeft:
                return EpgPositionType.UpperLeft;
            case LowerRight:
                return EpgPositionType.LowerRight;
            case LowerLeft:
                return EpgPositionType.LowerLeft;
            default:
                return null;
        }
    }

    public enum SelectedDeviceType{
        NoSelection,
        Universal,
        LowerRight,
        UpperRight,
        LowerLeft,
        UpperLeft
    }

    public enum LegType{
        NA,
        LEFT_LEG,
        RIGHT_LEG
    }

    public enum EpgPositionType{
        LowerRight,
        UpperRight,
        LowerLeft,
        UpperLeft
    }

    public enum MuscleSelection {
        Hamstring,
        Quad,
        NA
    }

    public enum BleServiceType{
        leftDeviceIDService,
        leftDeviceDataService,
        rightDeviceIDService,
        rightDeviceDataService,
        NA
    }
}
