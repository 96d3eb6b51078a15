package telverio.com.telverio.bluetooth;

import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSLegData;
import telverio.com.telverio.model.BleEpgStimulationFeedback;
import telverio.com.telverio.model.BleEpgStimulationLevel;
import telverio.com.telverio.model.BleEpgStimulationTiming;
import telverio.com.telverio.model.Enums;

/**
 * Static helpers that turn a request into one BLE command per EPG. The position picks the lower or
 * upper command and the left or right leg. Shared state is read from and written to the
 * BNSBodyData singleton.
 */
public class TelverioCommands {

    /**
     * Uses {@link NovusBluetoothManager#sendBleNotificationCommand(byte[], Enums.LegType, boolean)} to send
     * command to the relevant leg.
     *
     * @param bleCommand command bytes to send; nothing is sent when null.
     * @param epgPos     EPG position used to pick the leg.
     */
    public static void sendBleNotificationCommand(byte[] bleCommand, Enums.EpgPositionType epgPos) {
        // A null command is dropped without choosing a leg and without reaching the Bluetooth
        // manager.
        if (bleCommand != null) {
            Enums.LegType legType = Enums.LegType.LEFT_LEG;
            // Only LowerLeft and UpperLeft go to the left leg. Every other value, null included,
            // goes to the right leg, so the starting value never survives.
            if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.UpperLeft) {
                legType = Enums.LegType.LEFT_LEG;
            } else {
                legType = Enums.LegType.RIGHT_LEG;
            }
            BLEService.getNovusBluetoothManager().sendBleNotificationCommand(bleCommand, legType, true);
        }
    }

    /**
     * This function will start or stop gait mode depending on the boolean value passed.
     *
     * @param start  to select weather gait mode needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendStimulationGaitModeCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        // Only LowerLeft and LowerRight take the lower branch, so null or any other position gets
        // the upper status flag and upper commands. The flag is set before the command is handed
        // over for sending.
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_GAIT_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_GAIT_MODE_OFF_COMMAND_ID;

        } else {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_GAIT_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_GAIT_MODE_OFF_COMMAND_ID;
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    /**
     * This function will start or stop bike mode depending on the boolean value passed.
     *
     * @param start  to select weather bike mode needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendStimulationBikeModeCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_BIKE_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_BIKE_MODE_OFF_COMMAND_ID;

        } else {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_BIKE_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_BIKE_MODE_OFF_COMMAND_ID;
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    public static void sendStimulationBikeModeCommandUniversal(boolean isStart) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // One command per available EPG, sent in the order lower-left, upper-left, lower-right,
        // upper-right. With no EPG available, nothing is sent.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendStimulationBikeModeCommand(isStart, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendStimulationBikeModeCommand(isStart, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendStimulationBikeModeCommand(isStart, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendStimulationBikeModeCommand(isStart, Enums.EpgPositionType.UpperRight);
        }
    }


    public static void setUUIDPending(Enums.EpgPositionType epgPos, String uuid) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // The lower and upper EPGs of one leg share that leg's uuidLegData, so only the
        // characteristic id separates them.
        BNSLegData bnsLegData = bnsBodyData.getLegData(bnsBodyData.getLegPosition(epgPos));
        // If get returns null for this id, the field write throws NullPointerException before any
        // command is sent.
        bnsLegData.uuidLegData.get(uuid).uuidInProgress = true;
    }


    /**
     * One command per available EPG, sent in the order lower-left, upper-left, lower-right,
     * upper-right. With no EPG available, nothing is sent.
     */
    public static void sendStimulationGaitModeCommandUniversal(boolean start) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendStimulationGaitModeCommand(start, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendStimulationGaitModeCommand(start, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendStimulationGaitModeCommand(start, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendStimulationGaitModeCommand(start, Enums.EpgPositionType.UpperRight);
        }

    }

    /**
     * This function will start or stop training mode depending on the boolean value passed.
     *
     * @param start  to select weather training mode needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendStimulationTrainingModeCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_TRAINING_MODE_OFF_COMMAND_ID;

        } else {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_MODE_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_TRAINING_MODE_OFF_COMMAND_ID;
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    /**
     * Which starts or stop all the epgs which are found in the session status report.
     *
     * @param start should the epgs be started or stopped.
     */
    public static void sendStimulationTrainingModeCommandUniversal(boolean start) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // Each EPG's availability flag is checked on its own, so a leg with both EPGs gets two
        // commands.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendStimulationTrainingModeCommand(start, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendStimulationTrainingModeCommand(start, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendStimulationTrainingModeCommand(start, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendStimulationTrainingModeCommand(start, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * This function will start or stop manual stimulation depending on the boolean value passed.
     *
     * @param start  to select weather manual stimulation needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendManualStimulationCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        // Unlike the gait, bike, training and audio commands, this one marks no status
        // characteristic as in progress.
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_OFF_COMMAND_ID;

        } else {
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_OFF_COMMAND_ID;
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    public static void sendManualStimulationCommandUniversal(boolean start) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // One command per available EPG, sent in the same order as the other universal methods. No
        // in-progress flag is set.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendManualStimulationCommand(start, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendManualStimulationCommand(start, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendManualStimulationCommand(start, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendManualStimulationCommand(start, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * This function will change the stimulation level based on the level passed.
     *
     * @param level  new stimulation level needed.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendStimulationLevel(int level, Enums.EpgPositionType epgPos) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        byte[] bleCommand;
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_LEVEL_COMMAND_ID;
        } else {
            bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_LEVEL_COMMAND_ID;
        }

        BleEpgStimulationLevel bleEpgStimulationLevel = null;
        // Each position has its own entry under a lower or upper id, looked up in that leg's data.
        // An unlisted position leaves the entry null.
        if (epgPos == Enums.EpgPositionType.LowerLeft) {
            bleEpgStimulationLevel = (BleEpgStimulationLevel) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.LowerRight) {
            bleEpgStimulationLevel = (BleEpgStimulationLevel) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperLeft) {
            bleEpgStimulationLevel = (BleEpgStimulationLevel) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperRight) {
            bleEpgStimulationLevel = (BleEpgStimulationLevel) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_USER_STIMULATION_LEVEL_CHARACTERISTIC_ID);
        }
        // The cast keeps only the low 8 bits of level. For example 200 is stored as 0xC8 (-56 as a
        // signed byte) and 300 wraps to 44.
        if (bleEpgStimulationLevel != null)
            bleEpgStimulationLevel.stimulationLevel = (byte) level;

        // The level command is sent even when no level entry was found, for instance when epgPos
        // is null. In that case the stored level is left unchanged.
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    /**
     * This function will change the stimulation levels on all available EPG's..
     *
     * @param level new stimulation level needed.
     */
    public static void sendStimulationLevelUniversal(int level) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // Each available EPG gets the same level. Because every call casts the level to a byte,
        // wrapping applies to all of them alike.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendStimulationLevel(level, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendStimulationLevel(level, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendStimulationLevel(level, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendStimulationLevel(level, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * This function will start or stop audio depending on the boolean value passed.
     *
     * @param start  to select weather audio needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendAudioOnOffCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_LOWER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_AUDIO_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_AUDIO_OFF_COMMAND_ID;

        } else {
            setUUIDPending(epgPos, NovusDataServiceUUID.BNS_BT_UPPER_LEG_STATUS__CHARACTERISTIC_ID);
            if (start)
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_AUDIO_ON_COMMAND_ID;
            else
                bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_AUDIO_OFF_COMMAND_ID;
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

    /**
     * which starts or stop all the audio of which are found in the session status report.
     *
     * @param start should the audio be started or stopped.
     */
    public static void sendAudioOnOffCommandUniversal(boolean start) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // One audio command per available EPG. Each call flags its leg's lower or upper status
        // characteristic as in progress.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendAudioOnOffCommand(start, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendAudioOnOffCommand(start, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendAudioOnOffCommand(start, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendAudioOnOffCommand(start, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * This function will start or stop vibration depending on the boolean value passed.
     *
     * @param start  to select weather vibration needs to start or stop.
     * @param epgPos to select which EPG need this operation to be performed.
     */
    public static void sendVibrationFeedbackCommand(boolean start, Enums.EpgPositionType epgPos) {
        byte[] bleCommand = null;
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        BleEpgStimulationFeedback bleEpgStimulationFeedback = null;

        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_STIMULATION_FEEDBACK_COMAMND_ID;
        } else {
            bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_STIMULATION_FEEDBACK_COMMAND_ID;
        }

        // The entry is looked up the same way as the level: by position, in the leg's data, under
        // a lower or upper id.
        if (epgPos == Enums.EpgPositionType.LowerLeft) {
            bleEpgStimulationFeedback = (BleEpgStimulationFeedback) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.LowerRight) {
            bleEpgStimulationFeedback = (BleEpgStimulationFeedback) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperLeft) {
            bleEpgStimulationFeedback = (BleEpgStimulationFeedback) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperRight) {
            bleEpgStimulationFeedback = (BleEpgStimulationFeedback) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_FEEDBACK_CHARACTERISTIC_ID);
        }
        // Unlike the level and timing commands, nothing is sent when the leg holds no feedback
        // entry for this id.
        if (bleEpgStimulationFeedback != null) {
            // Training and gait vibration are always switched together, to 0x01 for on and 0x00
            // for off.
            bleEpgStimulationFeedback.trainingVibrationOn = start ? (byte) 0x01 : 0x00;
            bleEpgStimulationFeedback.gaitVibrationOn = start ? (byte) 0x01 : 0x00;
            sendBleNotificationCommand(bleCommand, epgPos);
        }
    }

    /**
     * which starts or stop all the vibration of which are found in the session status report.
     *
     * @param start should the vibration be started or stopped.
     */
    public static void sendVibrationFeedbackCommandUniversal(boolean start) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        // An EPG whose leg holds no feedback entry is skipped by sendVibrationFeedbackCommand even
        // when it is available.
        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendVibrationFeedbackCommand(start, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail) {
            sendVibrationFeedbackCommand(start, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendVibrationFeedbackCommand(start, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail) {
            sendVibrationFeedbackCommand(start, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * Stimulation-in-progress is cleared on both legs before any request goes out. Each leg gets
     * at most one request: the lower EPG when available, otherwise the upper. A leg with both EPGs
     * only gets the lower request, and a leg with neither gets none.
     */
    public static void sendTodayStepCountCommand() {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        bnsBodyData.leftLegData.resetStimulationInProgress();
        bnsBodyData.rightLegData.resetStimulationInProgress();

        if (bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_DAILY_STEP_COUNT__COMMAND_ID, Enums.EpgPositionType.LowerLeft);
        }
        if (bnsBodyData.leftLegData.upperEpgData.isEpgAvail && !bnsBodyData.leftLegData.lowerEpgData.isEpgAvail) {
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_DAILY_STEP_COUNT__COMMAND_ID, Enums.EpgPositionType.UpperLeft);
        }
        if (bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_DAILY_STEP_COUNT__COMMAND_ID, Enums.EpgPositionType.LowerRight);
        }
        if (bnsBodyData.rightLegData.upperEpgData.isEpgAvail && !bnsBodyData.rightLegData.lowerEpgData.isEpgAvail) {
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_DAILY_STEP_COUNT__COMMAND_ID, Enums.EpgPositionType.UpperRight);
        }
    }

    /**
     * The right leg's log commands are always issued before the left leg's.
     */
    public static void sendDailyLogCommands() {

        sendDailyLogCommandForLegType(Enums.LegType.RIGHT_LEG);
        sendDailyLogCommandForLegType(Enums.LegType.LEFT_LEG);
    }

    public static void sendDailyLogCommandForLegType(Enums.LegType legPos) {

        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        BNSLegData bnsLegData;
        NovusBluetoothManager nbtManager = BLEService.getNovusBluetoothManager();
        if (legPos == Enums.LegType.LEFT_LEG) {
            bnsLegData = bnsBodyData.leftLegData;
        } else if (legPos == Enums.LegType.RIGHT_LEG) {
            bnsLegData = bnsBodyData.rightLegData;
        } else {
            // A null or unlisted leg type returns without sending anything.
            return;
        }

        // The lower EPG is preferred, so the second argument is true only when the leg has an
        // upper EPG and no lower one. With neither available, nothing is sent.
        if (bnsLegData.lowerEpgData.isEpgAvail) {
            nbtManager.sendDailyLogCommands(legPos, false);
        } else if (bnsLegData.upperEpgData.isEpgAvail) {
            nbtManager.sendDailyLogCommands(legPos, true);
        }
    }

    /**
     * As with the step count, stimulation-in-progress is cleared on both legs before the refresh
     * is requested.
     */
    public static void sendRefreshStatusCommand() {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        bnsBodyData.leftLegData.resetStimulationInProgress();
        bnsBodyData.rightLegData.resetStimulationInProgress();

        // The same refresh command goes once to each connected leg. LowerLeft and LowerRight here
        // only pick the leg in sendBleNotificationCommand; EPG availability is not checked.
        if (bnsBodyData.leftLegData.isConnected)
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_REFRESH_STATUS_COMMAND_ID, Enums.EpgPositionType.LowerLeft);
        if (bnsBodyData.rightLegData.isConnected)
            sendBleNotificationCommand(NovusDataServiceUUID.BNS_BT_REQUEST_REFRESH_STATUS_COMMAND_ID, Enums.EpgPositionType.LowerRight);
    }

    public static void sendBikeModeAnglesUpdateCommand(Enums.EpgPositionType epgPos, float hipAngle, float kneeAngle) {
        BNSBodyData bnsBodyData = BNSBodyData.getSingleton();
        byte[] bleCommand;
        if (epgPos == Enums.EpgPositionType.LowerLeft || epgPos == Enums.EpgPositionType.LowerRight) {
            bleCommand = NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_COMMAND_ID;
        } else {
            bleCommand = NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_COMMAND_ID;
        }
        BleEpgStimulationTiming bleEpgStimulationTiming = null;
        // The entry is looked up the same way as the level: by position, in the leg's data, under
        // a lower or upper id.
        if (epgPos == Enums.EpgPositionType.LowerLeft) {
            bleEpgStimulationTiming = (BleEpgStimulationTiming) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.LowerRight) {
            bleEpgStimulationTiming = (BleEpgStimulationTiming) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_LOWER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperLeft) {
            bleEpgStimulationTiming = (BleEpgStimulationTiming) bnsBodyData.leftLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
        } else if (epgPos == Enums.EpgPositionType.UpperRight) {
            bleEpgStimulationTiming = (BleEpgStimulationTiming) bnsBodyData.rightLegData.uuidLegData.get(NovusDataServiceUUID.BNS_BT_UPPER_EPG_STIMULATION_TIMING_CHARACTERISTIC_ID);
        }
        // Bytes 16 and 17 are only written when the leg holds a timing entry for this id. The
        // timing command at the end is sent either way.
        if (bleEpgStimulationTiming != null) {
            // Angles are stored in steps of 5 degrees at bytes 16 and 17.
            byte[] timingData = bleEpgStimulationTiming.getData();
            // Float-to-byte keeps whole 5-degree steps, truncating toward zero, then keeps only
            // the low 8 bits. For example 47.0 gives 9, -12.0 gives -2, and 700.0 gives 140, which
            // is stored as 0x8C.
            timingData[16] = (byte) (hipAngle / 5);
            timingData[17] = (byte) (kneeAngle / 5);
        }
        sendBleNotificationCommand(bleCommand, epgPos);
    }

}
