/*
 * Decodes payloads that leg devices write to Bluetooth characteristics and stores the results in
 * shared singletons (SetupUtil, SDKUtil, DeviceDetailsUtil, ManageDeviceUtil), the step-count
 * database, preferences and EventBus messages. Each payload is split into a string array with
 * AppUtil.getValueArray, and each element is turned into an int with convertHexValueToInt. Several
 * handlers also reply by building a payload with SDKUtil.getNotification and sending it with an id
 * chosen by the upper/lower flag. The class keeps no state of its own, so handlers share data only
 * through those singletons. The leg status handler sets the left/right leg values and the position
 * flags that the step count handler, requestStepCount and the done-with-connection handler read
 * later, so a leg status write must be handled first for those to pick a leg. Multi-element fields
 * are joined with the higher index first, and int results are 0 or 0x101, where 0x101 marks a
 * rejected payload.
 */
package telverio.com.telverio.Characteristics;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.format.Time;
import android.util.Log;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.constants.DeviceDetails;
import telverio.com.telverio.constants.FootSensor;
import telverio.com.telverio.constants.HandleCentralDeviceInfo;
import telverio.com.telverio.constants.LegStatusConsts;
import telverio.com.telverio.constants.PatientDataLogStructure;
import telverio.com.telverio.constants.uuiddata.NovusDataServiceUUID;
import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BleDeviceDetails;
import telverio.com.telverio.model.CentralDeviceInfo;
import telverio.com.telverio.model.StepCount;
import telverio.com.telverio.model.StepData;
import telverio.com.telverio.utill.AppUtil;
import telverio.com.telverio.utill.DeviceDetailsUtil;
import telverio.com.telverio.utill.ManageDeviceUtil;
import telverio.com.telverio.utill.SDKUtil;
import telverio.com.telverio.utill.SetupUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Eagerly created singleton. It has no instance fields, so every call goes through getInstance and
 * works only on state held in the other singletons.
 */
public class WriteCharacteristics {
    /**
     * Assigned once in the static initializer and never reassigned in this class.
     */
    private static WriteCharacteristics ourInstance;

    static {
        // Runs during class initialization, which the JVM performs once and under a lock, so
        // getInstance never returns null and needs no synchronization.
        ourInstance = new WriteCharacteristics();
    }

    /**
     * Returns the same shared object on every call.
     */
    public static WriteCharacteristics getInstance() {
        return ourInstance;
    }

    /**
     * Validates the central device info payload and returns 0 when it is accepted or 0x101 when it
     * is rejected. Each failing check adds 0x101 to a zero code and the method then returns, so no
     * other value is possible. A payload is rejected when it has fewer than six elements, a major
     * version above HandleCentralDeviceInfo.BNS_SYSTEM_VERSION__MAJOR_VERSION, or a leg network
     * type other than 0 or 1. An unrecognised node position is only logged and does not reject.
     */
    public int handleCentralDeviceInfoCharacteristicWriteRequest(byte[] value) {
        Log.v("Write request1", "handleCentralDeviceInfoCharacteristicWriteRequest");
        int errorCode = 0x000;
        final String data[] = AppUtil.getInstance().getValueArray(value);
        // Indexes 0 to 5 are read below, so six elements are the minimum; shorter input returns
        // before any parsing.
        if (data.length < 6) {
            errorCode += 0x101;
            return errorCode;
        }

        // Element 1 is placed before element 0, so the later element supplies the high-order
        // digits of the 16-bit version.
        int fwVersion = AppUtil.getInstance().convertHexValueToInt(data[1] + data[0]);
        int nodePosition = AppUtil.getInstance().convertHexValueToInt(data[2]);

        int capabilities = AppUtil.getInstance().convertHexValueToInt(data[3]);
        int legNetworkType = AppUtil.getInstance().convertHexValueToInt(data[4]);

        int centralFunctionList = AppUtil.getInstance().convertHexValueToInt(data[5]);

        // The major version is the upper byte: a fwVersion of 0x0305 (773) shifts to 3.
        int majorVersion = (fwVersion >> 8);

        // Only a central newer than this build is rejected; an equal or older major version
        // passes.
        if (majorVersion > HandleCentralDeviceInfo.BNS_SYSTEM_VERSION__MAJOR_VERSION) {
            Log.v("", "******ERROR***** Central's majorVersion:" + majorVersion +
                    " is greater than this device's major version " + HandleCentralDeviceInfo.BNS_SYSTEM_VERSION__MAJOR_VERSION);

            errorCode += 0x101;
            return errorCode;
        }
        // Every branch of this switch only logs, so the node position never changes the result or
        // any state here.
        switch (nodePosition) {
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__NOT_APPLICABLE:
                Log.v("", "centralDeviceIDData.nodePosition: Not Applicable");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult upper left leg");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult lower left leg");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult upper right leg");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult lower right leg");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Small lower left leg");
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Small lower right leg");
                break;

            default:
                Log.v("", "******ERROR***** centralDeviceIDData.nodePosition: UNKNOWN RESERVED: %d for %@" + nodePosition);
        }

        // Network type 0 is logged as left and 1 as right; any other value adds 0x101, which the
        // following return passes back.
        if (legNetworkType == 0) {
            Log.v("", "*** Central leg position and self.legPosition are both LEFT. This is correct.");
        } else {
            if (legNetworkType == 1) {
                Log.v("", "*** Central leg position and self.legPosition are both RIGHT. This is correct.");
            } else {
                Log.v("", "*** UNLIKELY ERROR: INCORRECT OR UNKNOWN LEG NETWORK POSITION TYPE: %d should be %lu for %@" + legNetworkType);
                errorCode += 0x101;
            }
        }
        return errorCode;
    }

    /**
     * Reads a six-element timestamp from the EPG: year offset from 2000, month 1-12, day, hour,
     * minute and second. It turns the timestamp into epoch milliseconds in the device's default
     * time zone and compares it with the current time. When the gap exceeds five minutes in either
     * direction it sends a time notification to the upper or lower device. Payloads under six
     * elements are ignored.
     */
    public void handleEPGTimeCharacteristicWriteRequest(byte[] value, boolean isUpper) {
        Log.v("Write request2", "handleEPGTimeCharacteristicWriteRequest");
        final String[] data = AppUtil.getInstance().getValueArray(value);
        if (data.length < 6) {
            return;
        }
        // The year arrives as an offset and is added to 2000 below, both in the Time object and in
        // the date string.
        int myYear = AppUtil.getInstance().convertHexValueToInt(data[0]);
        int myMonth = AppUtil.getInstance().convertHexValueToInt(data[1]);
        int myDay = AppUtil.getInstance().convertHexValueToInt(data[2]);
        int myHour = AppUtil.getInstance().convertHexValueToInt(data[3]);
        int myMinute = AppUtil.getInstance().convertHexValueToInt(data[4]);
        int mySecond = AppUtil.getInstance().convertHexValueToInt(data[5]);

        // mytime is used only for the DateTime log line below; the time difference is computed
        // from the parsed string instead.
        Time mytime = new Time();
        // android.text.format.Time takes a zero-based month, hence myMonth - 1, while the date
        // string keeps the 1-12 value that the MM pattern expects.
        mytime.set(mySecond, myMinute, myHour, myDay, myMonth - 1, myYear + 2000);

        // Without an explicit zone, SimpleDateFormat parses in the JVM default zone, the same zone
        // Calendar.getInstance uses below, so both sides of the difference use the same local
        // clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateString = myYear + 2000 + "-" + myMonth + "-" + myDay + " " + myHour + ":" + myMinute + ":" + mySecond;
        Date d;
        // If parsing fails this stays 0, so the difference below becomes the full current epoch
        // time, always exceeds five minutes and triggers a resync.
        long timeReceived = 0;
        try {
            d = sdf.parse(dateString);
            timeReceived = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        long timeNow = calendar.getTimeInMillis();
        Log.i("DateTime", mytime.format("%d.%m.%Y %H:%M:%S"));
        // Positive when the EPG clock is behind the phone; Math.abs below makes the check
        // two-sided. Example: received 10:00:00 with now at 10:06:00 gives 360000 ms, above
        // 300000, so a notification is sent; a gap of 299000 ms only logs.
        long epgTimeDiff = timeNow - timeReceived;

        // Re-sync the EPG clock when it drifts more than 5 minutes (in milliseconds)
        if (Math.abs(epgTimeDiff) > 300 * 1000L) {
            // isUpper true selects the UPPER id and false the LOWER id; the same rule applies in
            // every handler that takes isUpper.
            byte[] insertId = NovusDataServiceUUID.BNS_BT_UPPER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID;
            if (!isUpper) {
                insertId = NovusDataServiceUUID.BNS_BT_LOWER_EPG_TIME__CHARACTERISTIC_NOTIFICATION_ID;
            }
            // The payload comes from SDKUtil.getNotification and is sent with an empty leg string,
            // the same pattern the other notification senders here use.
            byte[] dataSet = SDKUtil.getInstance().getNotification();
            SDKUtil.getInstance().sendNotificationToDevices(dataSet, insertId, "");
        } else {
            Log.v("", "%@ EPG Time is within 5 min of MAPP. This is normal" + (isUpper ? "Upper" : "Lower"));
        }
    }

    /**
     * Parses a leg status payload of at least seven elements and updates shared state in this
     * order: stimulation volume, leg side and device records from the node position, optional
     * version details, battery status, the upper/lower active flags, then EventBus messages. The
     * leg value set by the switch ("left", "right" or empty) gates every later per-leg update, so
     * an unknown node position changes volume and battery status but no leg-specific state.
     * bluetoothDevice must be non-null for every known leg position, since its address is read
     * there.
     */
    public void handleLegStatusCharacteristicWriteRequest(byte[] value, boolean isUpper, BluetoothDevice bluetoothDevice) {
        Log.v("Write request3", "handleLegStatusCharacteristicWriteRequest");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        // Fewer than seven elements returns before any state is touched; indexes 0 to 6 are read
        // unconditionally.
        if (arrayData.length < 7) {
            return;
        }
        String leg = "";
        Log.v("", "legNetworkType WRITE request %@ %@LegStatusCharacteristic:" + Arrays.toString(value));
        int faultMessageCode = AppUtil.getInstance().convertHexValueToInt(arrayData[0]);
        int patientBatteryCondition = AppUtil.getInstance().convertHexValueToInt(arrayData[1]);
        int nodePosition = AppUtil.getInstance().convertHexValueToInt(arrayData[2]);
        int legDeviceCondition = AppUtil.getInstance().convertHexValueToInt(arrayData[3]);
        int legStimulationVolume = AppUtil.getInstance().convertHexValueToInt(arrayData[4]);
        // The volume is applied before the node position is examined, so it is stored even when
        // the position is unknown.
        ManageDeviceUtil.getInstance().setVolumeData(legStimulationVolume);
        // Two-element field, with element 6 placed first so it supplies the high-order digits.
        int epgConfigVersion = AppUtil.getInstance().convertHexValueToInt(arrayData[6] + arrayData[5]);
        switch (nodePosition) {
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__NOT_APPLICABLE:
                Log.v("", "centralDeviceIDData.nodePosition: Not Applicable");
                break;

            // Upper-leg positions mark the side as present but, unlike the lower positions, store
            // no BleDeviceDetails and leave legSelected unchanged.
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult upper left leg");
                Log.v("AlexLeft", "Connected from device" + bluetoothDevice.getAddress());
                leg = "left";
                SDKUtil.getInstance().setDeviceLeftStatus(true);
                SetupUtil.getInstance().setLeftLeg(1);
                break;

            // Lower left records the device and its MAC address as the left device in SDKUtil and
            // sets legSelected to false.
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult lower left leg");
                Log.v("AlexLeft", "Connected from device" + bluetoothDevice.getAddress());
                leg = "left";
                SDKUtil.getInstance().setDeviceLeftStatus(true);
                SetupUtil.getInstance().setLeftLeg(1);

                BleDeviceDetails bleDeviceDetailsLeft = new BleDeviceDetails();
                bleDeviceDetailsLeft.setBleDevices(bluetoothDevice);
                bleDeviceDetailsLeft.setLegPosition("left");
                bleDeviceDetailsLeft.setMacAddress(bluetoothDevice.getAddress());
                SDKUtil.getInstance().setBleLeftDevices(bleDeviceDetailsLeft);
                SetupUtil.getInstance().setLegSelected(false);
                break;

            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult upper right leg");
                leg = "right";
                Log.v("AlexRight", "Connected from device" + bluetoothDevice.getAddress());
                SDKUtil.getInstance().setDeviceRightStatus(true);
                SetupUtil.getInstance().setRightLeg(1);
                break;

            // Mirrors lower left for the right side, except that legSelected is set to true.
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Adult lower right leg");
                Log.v("AlexLRight", "Connected from device" + bluetoothDevice.getAddress());
                leg = "right";
                SDKUtil.getInstance().setDeviceRightStatus(true);
                SetupUtil.getInstance().setLegSelected(true);
                SetupUtil.getInstance().setRightLeg(1);

                BleDeviceDetails bleDeviceDetailsRight = new BleDeviceDetails();
                bleDeviceDetailsRight.setBleDevices(bluetoothDevice);
                bleDeviceDetailsRight.setLegPosition("right");
                bleDeviceDetailsRight.setMacAddress(bluetoothDevice.getAddress());
                SDKUtil.getInstance().setBleRightDevices(bleDeviceDetailsRight);
                break;

            // Same effects as the adult lower left case; only the logged label differs.
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_LEFT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Small lower left leg");
                Log.v("AlexLeft", "Connected from device" + bluetoothDevice.getAddress());
                leg = "left";
                SDKUtil.getInstance().setDeviceLeftStatus(true);
                SetupUtil.getInstance().setLeftLeg(1);

                BleDeviceDetails bleDeviceDetailsLefts = new BleDeviceDetails();
                SetupUtil.getInstance().setLegSelected(false);
                bleDeviceDetailsLefts.setBleDevices(bluetoothDevice);
                bleDeviceDetailsLefts.setLegPosition("left");
                bleDeviceDetailsLefts.setMacAddress(bluetoothDevice.getAddress());
                SDKUtil.getInstance().setBleLeftDevices(bleDeviceDetailsLefts);
                break;

            // Same effects as the adult lower right case; only the logged label differs.
            case CentralDeviceInfo.BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_RIGHT_LEG:
                Log.v("", "centralDeviceIDData.nodePosition: Small lower right leg");
                Log.v("AlexRight", "Connected from device" + bluetoothDevice.getAddress());
                leg = "right";
                SDKUtil.getInstance().setDeviceRightStatus(true);
                SetupUtil.getInstance().setLegSelected(true);
                SetupUtil.getInstance().setRightLeg(1);

                BleDeviceDetails bleDeviceDetailsRightS = new BleDeviceDetails();
                bleDeviceDetailsRightS.setBleDevices(bluetoothDevice);
                bleDeviceDetailsRightS.setLegPosition("right");
                bleDeviceDetailsRightS.setMacAddress(bluetoothDevice.getAddress());
                SDKUtil.getInstance().setBleRightDevices(bleDeviceDetailsRightS);
                break;
            // Not-applicable and unknown positions leave leg as the empty string, which no later
            // leg.equals check matches.
            default:
                Log.v("", "******ERROR***** centralDeviceIDData.nodePosition: UNKNOWN RESERVED: %d for %@" + nodePosition);
        }
        // The version triples need indexes 7 to 15, so this block runs only for payloads of 16 or
        // more elements. Each element is converted separately and joined with dots, so elements
        // converting to 1, 2 and 3 give "1.2.3".
        if (arrayData.length > 15) {
            String batt = AppUtil.getInstance().convertHexValueToInt(arrayData[7]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[8]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[9]);
            String app = AppUtil.getInstance().convertHexValueToInt(arrayData[10]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[11]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[12]);
            String soft = AppUtil.getInstance().convertHexValueToInt(arrayData[13]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[14]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[15]);

            // isUpper picks the Top or Lower slot, and the reported leg picks left or right. At most
            // one slot changes per call, because leg is either "left" or "right".
            if (isUpper) {
                // The slot is first set to null and then to a fresh DeviceDetails. batt goes into
                // the application software field, soft goes into the software field, and the
                // device type is the current getLeftLeg value.
                if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                    DeviceDetailsUtil.getInstance().setDeviceDetailsLeftTop(null);
                    DeviceDetails details = new DeviceDetails();
                    details.setDeviceType(SetupUtil.getInstance().getLeftLeg());
                    details.setApplicationSoftwareVersion(batt);
                    details.setSoftwareVersion(soft);
                    DeviceDetailsUtil.getInstance().setDeviceDetailsLeftTop(details);
                }
                if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                    DeviceDetailsUtil.getInstance().setDeviceDetailsRightTop(null);
                    DeviceDetails details = new DeviceDetails();
                    details.setDeviceType(SetupUtil.getInstance().getRightLeg());
                    details.setApplicationSoftwareVersion(batt);
                    details.setSoftwareVersion(soft);
                    DeviceDetailsUtil.getInstance().setDeviceDetailsRightTop(details);
                }
            } else {
                // The lower slots are filled the same way as the top slots above.
                if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                    DeviceDetailsUtil.getInstance().setDeviceDetailsLeftLower(null);
                    DeviceDetails details = new DeviceDetails();
                    details.setDeviceType(SetupUtil.getInstance().getLeftLeg());
                    details.setApplicationSoftwareVersion(batt);
                    details.setSoftwareVersion(soft);
                    DeviceDetailsUtil.getInstance().setDeviceDetailsLeftLower(details);
                }
                if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                    DeviceDetailsUtil.getInstance().setDeviceDetailsRightLower(null);
                    DeviceDetails details = new DeviceDetails();
                    details.setDeviceType(SetupUtil.getInstance().getRightLeg());
                    details.setApplicationSoftwareVersion(batt);
                    details.setSoftwareVersion(soft);
                    DeviceDetailsUtil.getInstance().setDeviceDetailsRightLower(details);
                }
            }

        }

        // Only a condition of exactly 0 counts as normal; every other value, including unexpected
        // ones, is reported as low.
        String batteryStatus;
        if (patientBatteryCondition == 0) {
            batteryStatus = "normal";
        } else {
            batteryStatus = "low";
        }
        AppUtil.getInstance().setBatteryStatus(batteryStatus);

        // Conditions 1-3, 6-9 and 16 mark the leg position as active; all others clear it
        switch (legDeviceCondition) {
            case LegStatusConsts.BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_ENABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__BIKE_MODE_STIM_ENABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__GAIT_MODE_STIM_DISABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__MANUAL_STIM:
            case LegStatusConsts.BNS_BT_EPG_STATUS__TRAINING_MODE_STIM_DISABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__BIKE_MODE_STIM_DISABLED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__BONDING:
                // Only the flag matching isUpper and the reported leg is set. With leg "" no flag
                // changes.
                if (isUpper) {
                    if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                        SetupUtil.getInstance().setUpperLeftLegPosition(true);
                    }
                    if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                        SetupUtil.getInstance().setUpperRightLegPosition(true);
                    }
                } else {
                    if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                        SetupUtil.getInstance().setLowerLeftLegPosition(true);
                    }
                    if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                        SetupUtil.getInstance().setLowerRightLegPosition(true);
                    }
                }
                break;
            // These idle-type states and any value not listed above fall through to clearing the
            // matching flag, using the same isUpper and leg gating as the set branch.
            case LegStatusConsts.BNS_BT_EPG_STATUS__NOT_PRESENT:
            case LegStatusConsts.BNS_BT_EPG_STATUS__PRESENT_BUT_NOT_CONNECTED:
            case LegStatusConsts.BNS_BT_EPG_STATUS__IDLE:
            default:
                if (isUpper) {
                    if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                        SetupUtil.getInstance().setUpperLeftLegPosition(false);
                    }
                    if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                        SetupUtil.getInstance().setUpperRightLegPosition(false);
                    }
                } else {
                    if (SetupUtil.getInstance().getLeftLeg() == 1 && leg.equals("left")) {
                        SetupUtil.getInstance().setLowerLeftLegPosition(false);
                    }
                    if (SetupUtil.getInstance().getRightLeg() == 1 && leg.equals("right")) {
                        SetupUtil.getInstance().setLowerRightLegPosition(false);
                    }
                }

        }

        // Fault codes 1 through 23 are forwarded with their code: 23 posts an event, while 0 or 24
        // post nothing.
        if (faultMessageCode >= 1
                && faultMessageCode <= 23) {
            Log.d("BLE:", "Alert Message ID : " + faultMessageCode);
            EventBus.getDefault().post(new MessageEvent("Fault message", faultMessageCode));
        }
        // Posted on every call that passed the length check, after all state updates, including
        // calls with an unknown node position.
        EventBus.getDefault().post(new MessageEvent("Leg Position"));
    }

    /**
     * Handles a daily step count payload and returns 0 or 0x101. The first element is a command: 0
     * is accepted with no effect, 1 carries today's count, and any other value returns 0x101. An
     * empty payload, or a command-1 payload under three elements, also returns 0x101. A nonzero
     * count is stored in the database under today's local date, saved in preferences and announced
     * on the EventBus; activity supplies the context for the database helper and preferences.
     */
    public int handleDailyStepCountCharacteristicWriteRequest(Activity activity, byte[] value, boolean isUpper) {
        Log.v("Write request4", "handleDailyStepCountCharacteristicWriteRequest");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar localCalendar = Calendar.getInstance();
        // Today's date in yyyy-MM-dd, in the local time zone, is the key that decides whether the
        // day's database row is updated or inserted.
        long time = Calendar.getInstance().getTimeInMillis();
        localCalendar.setTimeInMillis(time);
        String strDate = sdf.format(localCalendar.getTime());
        int errorCode = 0x000;
        final String arrayData[] = AppUtil.getInstance().getValueArray(value);
        if (arrayData.length < 1) {
            errorCode += 0x101;
            return errorCode;
        }

        int command = AppUtil.getInstance().convertHexValueToInt(arrayData[0]);
        StepData stepData = new StepData();

        switch (command) {
            case 0:
                break;
            case 1:
                // Command 1 needs the two count elements at indexes 1 and 2; a shorter payload
                // breaks out with 0x101 and writes nothing.
                if (arrayData.length < 3) {
                    errorCode += 0x101;
                    break;
                }
                if (isUpper) {
                    // Left is tested before right, so if both getLeftLeg and getRightLeg are 1 the
                    // count goes only to the left field; if neither is 1, no field is set. These
                    // values are set by the leg status handler.
                    if (SetupUtil.getInstance().getLeftLeg() == 1) {
                        // Element 2 is placed before element 1, so it supplies the high-order
                        // digits of the 16-bit count.
                        stepData.setStepCountTodayUpperLeft(AppUtil.getInstance().convertHexValueToInt(arrayData[2] + arrayData[1]));
                    } else if (SetupUtil.getInstance().getRightLeg() == 1) {
                        stepData.setStepCountTodayUpperRight(AppUtil.getInstance().convertHexValueToInt(arrayData[2] + arrayData[1]));
                    }
                } else {
                    if (SetupUtil.getInstance().getLeftLeg() == 1) {
                        stepData.setStepCountTodayLowerLeft(AppUtil.getInstance().convertHexValueToInt(arrayData[2] + arrayData[1]));
                    } else if (SetupUtil.getInstance().getRightLeg() == 1) {
                        stepData.setStepCountTodayLowerRight(AppUtil.getInstance().convertHexValueToInt(arrayData[2] + arrayData[1]));
                    }
                }

                // A zero count skips the database, preferences and event entirely, so a reported 0
                // never overwrites a stored count.
                if (stepData.stepCountToday() != 0) {

                    StepCount stepCount = new StepCount();
                    stepCount.setStepCount(stepData.stepCountToday());
                    stepCount.setDate(strDate);
                    stepCount.setTime(Calendar.getInstance().getTimeInMillis());
                    DatabaseHelper databaseHelper = DatabaseHelper.createInstance(activity);
                    // A result of -1 leads to an insert; any other value is handed to
                    // updateEveryDay together with the new record.
                    int count = databaseHelper.checkCurrentDayStepCount(strDate);
                    if (count != -1) {
                        databaseHelper.updateEveryDay(stepCount, count);
                    } else {
                        databaseHelper.insertEveryDay(stepCount);
                    }

                    // The helper is closed after the single write, and the preference update and
                    // event both follow the database update.
                    databaseHelper.closeDB();
                    // Stored as a long under the key "step_today", separate from the dated
                    // database row.
                    TelverioPreferences.getInstance().putLongInPrefs(activity, "step_today", stepData.stepCountToday());
                    EventBus.getDefault().post(new MessageEvent("Step Count"));
                }
                break;
            default:
                errorCode += 0x101;
        }
        return errorCode;
    }

    /**
     * Parses a foot sensor status payload of at least nine elements: a fault id, a pairing count,
     * a status byte, and two version triples at indexes 3-5 and 6-8. When both triples are nonzero
     * and no known foot sensor has the same first triple, a new foot sensor list is set in
     * DeviceDetailsUtil and a "Foot Sensor" event is posted. Fault ids in the ranges below are
     * forwarded as a "Fault message" event.
     */
    public void handleFootSensorStatusCharacteristicWriteRequest(byte[] value) {
        Log.v("Write request5", "handleFootSensorStatusCharacteristicWriteRequest");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        if (arrayData.length < 9) {
            return;
        }
        int faultMessageId = AppUtil.getInstance().convertHexValueToInt(arrayData[0]);
        int footSensorPairingCount = AppUtil.getInstance().convertHexValueToInt(arrayData[1]);
        int footSensorStatus = AppUtil.getInstance().convertHexValueToInt(arrayData[2]);

        // Paired, Fault and Disabled are the status byte masked with the FootSensor bit constants;
        // each is nonzero exactly when its bit is set.
        int Paired = (footSensorStatus & FootSensor.BNSFootSensorStatusPaired);
        int Present = FootSensor.BNSFootSensorStatusPresent;
        int Fault = (footSensorStatus & FootSensor.BNSFootSensorStatusFaulted);
        int Disabled = (footSensorStatus & FootSensor.BNSFootSensorStatusDisabled);

        String batt = AppUtil.getInstance().convertHexValueToInt(arrayData[3]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[4]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[5]);
        String soft = AppUtil.getInstance().convertHexValueToInt(arrayData[6]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[7]) + "." + AppUtil.getInstance().convertHexValueToInt(arrayData[8]);

        // A triple of "0.0.0" in either version skips the list update, but the SetupUtil value
        // below is still set.
        if (!soft.equalsIgnoreCase("0.0.0") && !batt.equalsIgnoreCase("0.0.0")) {
            boolean isContained = false;
            // Matches only on batt, which is stored in the application software field. soft is not
            // compared, so a sensor with the same batt and a different soft counts as already
            // known.
            for (int i = 0; i < DeviceDetailsUtil.getInstance().getDeviceFootSensor().size(); i++) {
                if (((DeviceDetails) DeviceDetailsUtil.getInstance().getDeviceFootSensor().get(i)).getApplicationSoftwareVersion().equalsIgnoreCase(batt)) {
                    isContained = true;
                    break;
                }
            }
            // The list passed to setDeviceFootSensor is new and holds only this sensor.
            if (!isContained) {
                ArrayList<DeviceDetails> detailsArrayList = new ArrayList<>();
                DeviceDetails details1 = new DeviceDetails();
                details1.setApplicationSoftwareVersion(batt);
                details1.setSoftwareVersion(soft);
                detailsArrayList.add(details1);
                DeviceDetailsUtil.getInstance().setDeviceFootSensor(detailsArrayList);
                SetupUtil.getInstance().setFootSensor(1);
                EventBus.getDefault().post(new MessageEvent("Foot Sensor"));
            }
        }
        // Runs on every call that passed the length check, after the optional set to 1 above, so
        // -1 is the last value passed on each such call.
        SetupUtil.getInstance().setFootSensor(-1);

        // Leg fault codes 1-23 and foot sensor fault codes 100-102
        if ((faultMessageId >= 1
                && faultMessageId <= 23)
                || (faultMessageId >= 100
                && faultMessageId <= 102)) {
            // Example: fault id 101 posts an event with that id, while 24 or 99 post nothing.
            EventBus.getDefault().post(new MessageEvent("Fault message", faultMessageId));
        }
    }

    /**
     * Requires at least 18 elements (indexes 0 to 17) and returns early otherwise. It then decodes
     * the therapy configuration into local values; the on/off field and the stimulation frequency
     * each span two elements, with the higher index supplying the high-order digits.
     */
    public void handleEPGConfigurationCharacteristicWriteRequest(byte[] value, boolean isUpper) {
        Log.v("Write request6", "handleEPGConfigurationCharacteristicWriteRequest");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        if (arrayData.length < 18) {
            return;
        }
        int therapyOnOff = AppUtil.getInstance().convertHexValueToInt(arrayData[1] + arrayData[0]);
        int legStimulationVolume = AppUtil.getInstance().convertHexValueToInt(arrayData[2]);
        int legStimulationModulation = AppUtil.getInstance().convertHexValueToInt(arrayData[3]);
        int therapyStartTimeHR = AppUtil.getInstance().convertHexValueToInt(arrayData[4]);
        int therapyStartTimeMIN = AppUtil.getInstance().convertHexValueToInt(arrayData[5]);
        int therapyStopTimeHR = AppUtil.getInstance().convertHexValueToInt(arrayData[6]);
        int therapyStopTimeMIN = AppUtil.getInstance().convertHexValueToInt(arrayData[7]);
        int therapyRampUpTimeMIN = AppUtil.getInstance().convertHexValueToInt(arrayData[8]);
        int therapyRampDownTimeMIN = AppUtil.getInstance().convertHexValueToInt(arrayData[9]);
        int therapeuticStimulationFrequencyHz = AppUtil.getInstance().convertHexValueToInt(arrayData[11] + arrayData[10]);
        int number = AppUtil.getInstance().convertHexValueToInt(arrayData[12]);
        int volHalfMax = AppUtil.getInstance().convertHexValueToInt(arrayData[13]);
        int volQuarter = AppUtil.getInstance().convertHexValueToInt(arrayData[14]);
        int normalStateThreshold = AppUtil.getInstance().convertHexValueToInt(arrayData[15]);
        int walkingState = AppUtil.getInstance().convertHexValueToInt(arrayData[16]);
        int steppingState = AppUtil.getInstance().convertHexValueToInt(arrayData[17]);
    }

    /**
     * Parses one EPG daily log packet and always returns 0. The first two elements form a status
     * word whose two request bits give a status of 0-3. Status 1 returns at once, status 2 asks
     * the device to reset the starting log index and then returns, and statuses 0 and 3 continue.
     * Processing then stops if the corrupt-or-invalid bit is set or the packet has fewer than 19
     * elements; otherwise the record fields at indexes 2 to 18 are decoded.
     */
    public int handleEpgDailyLogChannelCharacteristicWriteRequest(byte[] value, boolean isUpper) {
        Log.v("Write request7", "handleEpgDailyLogChannelCharacteristicWriteRequest");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        // A payload under two elements returns 0 before the status word is read, the same value
        // that success returns.
        if (arrayData.length < 2) {
            return 0;
        }

        // Element 1 supplies the high-order digits of the 16-bit status word.
        int logInfo = AppUtil.getInstance().convertHexValueToInt(arrayData[1] + arrayData[0]);

        // Two status bits combined into a request status of 0-3
        int status = ((logInfo & PatientDataLogStructure.BNSEpgDailyLogStatusLogRequestStatusBit0) == 0) ? 0 : 1;
        // Bit1 is shifted left one place, so Bit0 alone gives 1, Bit1 alone gives 2, and both
        // together give 3.
        status += (((logInfo & PatientDataLogStructure.BNSEpgDailyLogStatusLogRequestStatusBit1) == 0) ? 0 : 1) << 1;

        switch (status) {
            case 0:
                Log.v("", "LogRequestStatus: 0 = successful.");
                break;
            case 1:
                return 0;
            case 2:
                Log.v("", "LogRequestStatus: 2. REQUEST FAILED BECAUSE INVALID INDEX. Resetting index to None, so gets all data next time.");
                // Status 2 sends the starting-log-index notification for the upper or lower device
                // and returns without reading the record.
                byte[] insertId = NovusDataServiceUUID.BNS_BT_UPPER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID;
                if (!isUpper) {
                    insertId = NovusDataServiceUUID.BNS_BT_LOWER_EPG_STARTING_LOG_INDEX__CHARACTERISTIC_NOTIFICATION_ID;
                }
                byte[] dataSet = SDKUtil.getInstance().getNotification();
                SDKUtil.getInstance().sendNotificationToDevices(dataSet, insertId, "");
                return 0;

            case 3:
                Log.v("", "LogRequestStatus: 3. RESERVED. Not expected in this version of the app. Ignoring and continuing.");
                break;
            default:
                Log.v("", "WARNING: UNKNOWN LogRequestStatus. Ignoring and continuing. Status reported: %ld." + status);
        }

        // Processing continues only when the BNSEpgDailyLogStatusLogDataCorruptOrInvalid bit is
        // clear.
        if ((logInfo & PatientDataLogStructure.BNSEpgDailyLogStatusLogDataCorruptOrInvalid) != 0) {
            return 0;
        }

        // The record fields read below reach index 18, so 19 elements are required.
        if (arrayData.length < 19) {
            return 0;
        }

        int indexInEveryDayLog = AppUtil.getInstance().convertHexValueToInt(arrayData[3] + arrayData[2]);
        int channelOfDatapoint = AppUtil.getInstance().convertHexValueToInt(arrayData[4]);
        int packedDateTimeOfEvent = AppUtil.getInstance().convertHexValueToInt(arrayData[6] + arrayData[5]);
        int packedTimeElapsedOfEvent = AppUtil.getInstance().convertHexValueToInt(arrayData[8] + arrayData[7]);
        // Three-element field, with element 11 as the most significant part.
        int dataPointOfThisChannelAtThisEvent = AppUtil.getInstance().convertHexValueToInt(arrayData[11] + arrayData[10] + arrayData[9]);
        int errorCodeV = AppUtil.getInstance().convertHexValueToInt(arrayData[13] + arrayData[12]);
        int datapointsInThisLog = AppUtil.getInstance().convertHexValueToInt(arrayData[15] + arrayData[14]);
        int logChannelIndexOfEvent = AppUtil.getInstance().convertHexValueToInt(arrayData[16]);
        int numberOfChannelsInThisLog = AppUtil.getInstance().convertHexValueToInt(arrayData[17]);
        int numberOfBytesInEachDataPoint = AppUtil.getInstance().convertHexValueToInt(arrayData[18]);

        if ((logInfo & PatientDataLogStructure.BNSEpgDailyLogStatusEndOfLogs) == 0) {
            Log.v("", "\n\nEND OF PATIENT LOG DATA. SENDING NOTIFICATION.\n\n");
        }

        return 0;
    }

    /**
     * Checks only the first element of the payload: 0 is logged, while any other value, or an
     * empty payload, does nothing.
     */
    public void handleCentralDoneProcessingUUIDsCharacteristicWriteRequest(byte[] value) {
        Log.v("Write request8", "handleCentralDoneProcessingUUIDsCharacteristicWriteRequest");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        if (arrayData.length < 1) {
            return;
        }
        if (AppUtil.getInstance().convertHexValueToInt(arrayData[0]) == 0) {
            Log.v("", ">>>>>>>>>> EPG CentralDoneProcessingUUIDsCharacteristic completion status is NO (%du). Not sure what to do.");
        }
    }

    /**
     * When the first element is nonzero, sends a request for the EPG time; 0 is only logged and an
     * empty payload is ignored.
     */
    public void handleCentralDoneWithConnectionProcessingCharacteristicWriteRequest(byte[] value) {
        Log.v("Write request9", "handleCentralDoneWithConnectionProcessingCharacteristicWriteRequest");
        Log.v("", "(%@) WRITE request %@ CentralDoneWithConnectionProcessingCharacteristic: %@");
        final String[] arrayData = AppUtil.getInstance().getValueArray(value);
        if (arrayData.length < 1) {
            return;
        }
        if (AppUtil.getInstance().convertHexValueToInt(arrayData[0]) == 0) {
            Log.v("", ">>>>>>>>>> EPG CentralDoneWithConnectionProcessing completion status is NO. Not sure what to do.");
        } else {
            byte[] insertId = NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_TIME__COMMAND_ID;
            // Either lower position flag switches to the lower time request; otherwise the upper
            // request is sent, including when no flag has been set yet. The flags are set by the
            // leg status handler.
            if (SetupUtil.getInstance().isLowerLeftLegPosition() || SetupUtil.getInstance().isLowerRightLegPosition()) {
                insertId = NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_TIME__COMMAND_ID;
            }
            byte[] dataSet = SDKUtil.getInstance().getNotification();
            SDKUtil.getInstance().sendNotificationToDevices(dataSet, insertId, "");
        }
    }

    /**
     * Chooses which device to ask for today's step count, based on SetupUtil. With
     * getLegUpperLower at -1, the position flags decide: any upper flag sends the upper request,
     * and otherwise the lower request is sent whether or not a lower flag is set. Values 0 to 3
     * map to lower right, lower left, upper right and upper left. Any other value sends the lower
     * request with an empty leg.
     */
    public void requestStepCount() {
        Log.v("request", "requestStepCount");
        if (SetupUtil.getInstance().getLegUpperLower() == -1) {
            if (SetupUtil.getInstance().isUpperLeftLegPosition() || SetupUtil.getInstance().isUpperRightLegPosition()) {
                requestStepCountToday(true, "");
            } else {
                if (SetupUtil.getInstance().isLowerLeftLegPosition() || SetupUtil.getInstance().isLowerRightLegPosition()) {
                    requestStepCountToday(false, "");
                } else {
                    requestStepCountToday(false, "");
                }
            }
        } else {
            if (SetupUtil.getInstance().getLegUpperLower() == 0) {
                requestStepCountToday(false, "right");
            } else if (SetupUtil.getInstance().getLegUpperLower() == 1) {
                requestStepCountToday(false, "left");
            } else if (SetupUtil.getInstance().getLegUpperLower() == 2) {
                requestStepCountToday(true, "right");
            } else if (SetupUtil.getInstance().getLegUpperLower() == 3) {
                requestStepCountToday(true, "left");
            } else {
                requestStepCountToday(false, "");
            }
        }
    }

    /**
     * Shared by every branch of requestStepCount; the payload comes from SDKUtil.getNotification.
     */
    private void requestStepCountToday(boolean isUpper, String leg) {
        Log.v("request", "requestStepCountToday");
        // isUpper true sends the UPPER command and false the LOWER command. leg is passed to
        // sendNotificationToDevices unchanged.
        byte[] insertId = NovusDataServiceUUID.BNS_BT_REQUEST_FOR_UPPER_EPG_DAILY_STEP_COUNT__COMMAND_ID;
        if (!isUpper) {
            insertId = NovusDataServiceUUID.BNS_BT_REQUEST_FOR_LOWER_EPG_DAILY_STEP_COUNT__COMMAND_ID;
        }
        byte[] dataSet = SDKUtil.getInstance().getNotification();
        SDKUtil.getInstance().sendNotificationToDevices(dataSet, insertId, leg);
    }

    /**
     * Reads a stimulation feedback status from the first element; an empty payload returns without
     * parsing.
     */
    public void handleEPGStimulationFeedback(byte[] dataSet, boolean isUpper) {
        final String arrayData[] = AppUtil.getInstance().getValueArray(dataSet);
        if (arrayData.length < 1) {
            return;
        }
        int status = AppUtil.getInstance().convertHexValueToInt(arrayData[0]);
    }

    /**
     * Passes the first element, converted to an int, to ManageDeviceUtil.setIntensity; an empty
     * payload is ignored.
     */
    public void handleEPGStimulationLevel(byte[] dataSet, boolean isUpper) {
        final String[] arrayData = AppUtil.getInstance().getValueArray(dataSet);
        if (arrayData.length < 1) {
            return;
        }
        int intensity = AppUtil.getInstance().convertHexValueToInt(arrayData[0]);
        ManageDeviceUtil.getInstance().setIntensity(intensity);
    }
}
