/*
 * Holds the common state of a BLE characteristic tied to one leg and one EPG position; subclasses
 * decode an incoming byte payload in updateData and supply bytes to send in getData. The EPG
 * position is either set directly or derived from the leg plus an upper or lower flag, and the
 * string helpers turn that position into a display title and into preference and map keys. A
 * subclass may keep a copy of the last payload in rawData and may raise the changed flag, which
 * callers clear through setValueChanged.
 */
package telverio.com.telverio.model;

public abstract class BleCharacteristic {

    /**
     * Gate flag: BleEpgDailyLogData ignores incoming payloads while this is false and clears it
     * itself when the log ends or the EPG reports stimulation mode.
     */
    public boolean uuidInProgress = false;
	/**
	 * Stays null until a subclass's updateData stores a copy, so a getData that returns it
	 * directly yields null before the first payload.
	 */
	protected byte[] rawData = null;
    protected Enums.LegType mLegPosition;
    /**
     * Null until set; while null the description gets no suffix and every key helper below returns
     * an empty string.
     */
    public Enums.EpgPositionType  mEpgPostion = null;
    /**
     * Raised by the BleEpgTime and BleLegStatus decoders; nothing shown here clears it except
     * setValueChanged.
     */
    protected boolean mValueChanged = false;
	
	public BleCharacteristic(Enums.LegType legPosition) {
        this.mLegPosition = legPosition;
    }

	public abstract String getName();
   
    public abstract int updateData(byte[] data);
    
    public abstract byte[] getData();


    /**
     * Appends a readable position to the subclass name, e.g. "EPG Time for" with UpperLeft gives
     * "EPG Time for Upper Left"; returns null when the subclass name is null.
     */
    public String getDescription() {

        if(getName()!=null)
        {
            String title;

            title = getName();

           if(mEpgPostion!=null)
           {
               switch (mEpgPostion)
               {
                   case UpperRight:
                       title +=" Upper Right";
                       break;
                   case UpperLeft:
                       title +=" Upper Left";
                       break;
                   case LowerRight:
                       title +=" Lower Right";
                       break;
                   case LowerLeft:
                       title +=" Lower Left";
                       break;

                   default:
                       break;
               }
           }
            return title;
        }

        return null;
    }

    public void setValueChanged(boolean value) {
        mValueChanged = value;
    }

    public boolean getValueChanged() {
        return mValueChanged;
    }

    public void setEPGPosition(Enums.EpgPositionType epgPosition) {

        mEpgPostion = epgPosition;
    }

    /**
     * Preference key under which BleEpgDailyLogData stores the last served log index for this
     * position.
     */
    public String getEPGPositionStringIndex() {

        if(mEpgPostion==null)
        {
            return "";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerLeft)
        {
            return "LOWER_LEFT_START_INDEX";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerRight)
        {
            return "LOWER_RIGHT_START_INDEX";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperLeft)
        {
            return "UPPER_LEFT_START_INDEX";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperRight)
        {
            return "UPPER_RIGHT_START_INDEX";
        }

        return "";
    }

    /**
     * Used as the key of the inner per-position map in the shared daily log store.
     */
    public String getEPGPositionString() {

        if(mEpgPostion==null)
        {
            return "";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerLeft)
        {
            return "LOWER_LEFT";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerRight)
        {
            return "LOWER_RIGHT";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperLeft)
        {
            return "UPPER_LEFT";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperRight)
        {
            return "UPPER_RIGHT";
        }

        return "";
    }

    /**
     * Preference key for the boolean that BleEpgDailyLogData sets once a full log has been read.
     */
    public String getEPGHasLogDataString() {

        if(mEpgPostion==null)
        {
            return "";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerLeft)
        {
            return "LOWER_LEFT_HAS_LOG_DATA";
        }

        else if(mEpgPostion == Enums.EpgPositionType.LowerRight)
        {
            return "LOWER_RIGHT_HAS_LOG_DATA";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperLeft)
        {
            return "UPPER_LEFT_HAS_LOG_DATA";
        }

        else if(mEpgPostion == Enums.EpgPositionType.UpperRight)
        {
            return "UPPER_RIGHT_HAS_LOG_DATA";
        }

        return "";
    }

    /**
     * Reads mLegPosition, so it only works after the constructor has stored the leg; e.g.
     * RIGHT_LEG with true gives UpperRight, LEFT_LEG with false gives LowerLeft, and any other leg
     * value leaves the position unchanged.
     */
    public void setEPGPosition(boolean isUpperEpg) {

        if(mLegPosition == Enums.LegType.RIGHT_LEG)
        {
            if(isUpperEpg)
            {
                mEpgPostion = Enums.EpgPositionType.UpperRight;
            }

            else
            {
                mEpgPostion = Enums.EpgPositionType.LowerRight;
            }
        }

        else if(mLegPosition == Enums.LegType.LEFT_LEG)
        {
            if(isUpperEpg)
            {
                mEpgPostion = Enums.EpgPositionType.UpperLeft;
            }

            else
            {
                mEpgPostion = Enums.EpgPositionType.LowerLeft;
            }
        }
    }

}
