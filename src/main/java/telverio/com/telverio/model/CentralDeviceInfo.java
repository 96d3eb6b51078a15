/*
 * Parses a central node's identity packet and decides whether to accept it. updateData copies the
 * first six bytes into public fields, marks the value changed, then returns the result of
 * validateData. validateData checks the major version and logs the node position, recording
 * upper-leg positions in isCentralUpper. It then compares the leg position with the leg given to
 * the constructor and rejects bond-error codes. getData does not encode any of these fields; it
 * returns a blank 20-byte buffer.
 */
package telverio.com.telverio.model;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CentralDeviceInfo extends BleCharacteristic {


    /**
     * Tag for the log lines in validateData except the major-version message, which logs with an
     * empty tag.
     */
    public final String TAG = "BLE:";

    /**
     * Set to true by validateData for node positions 2 and 4; nothing here resets it, so after one
     * upper-leg packet it stays true for later packets on this object.
     */
    public boolean isCentralUpper = false;

    /**
     * Only the major version is checked: validateData rejects a central whose major byte exceeds
     * 1, and the minor constant is not used in this class.
     */
    public static final byte BNS_SYSTEM_VERSION__MAJOR_VERSION	= 0x01;
    public static final byte BNS_SYSTEM_VERSION__MINOR_VERSION    = 0x00;

    /**
     * validateData names codes 1 through 7; codes 8, 9 and 10 reach its default branch and are
     * logged as unknown.
     */
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__NOT_APPLICABLE=1 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_LEFT_LEG=2 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_LEFT_LEG=3 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_RIGHT_LEG=4 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_RIGHT_LEG=5 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_LEFT_LEG=6 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_RIGHT_LEG=7 ;
    public static final byte BNS_BT_CENTRAL_DATA_NODE_POSITION_DFU_MODE=8 ;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__L100_LOWER_LEFT_LEG =9;
    public static final byte BNS_BT_CENTRAL_DATA__NODE_POSITION__L100_LOWER_RIGHT_LEG=10;

    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__SUCCESS=0;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__REPLACE_SUCCESS=1;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__WRONG_NODE_FAILED=2;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__WRONG_LEG_FAILED=3;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__INVALID_BLUETOOTH_VERSION_FAILED=4;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__INVALID_DEVICE_DATA_FAILED=5;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__CHARACTERISTIC_DISCOVERY_FAILED=6;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__NOT_IN_PROXIMITY_FAILED=7;
    public static final byte BNS_BT_CENTRAL_DATA__BOND_STATUS__UNKNOWN_ERROR=8;

    /**
     * Compared in validateData with the superclass leg; an object built with NA matches neither
     * and so always gets GATT_FAILURE.
     */
    public static final byte BNS_BT_CENTRAL_DATA__LEG_POSITION__LEFT=0;
    public static final byte BNS_BT_CENTRAL_DATA__LEG_POSITION__RIGHT=1;

    public byte minorVer;
    public byte majorVer;
    public byte nodePosition;
    public byte legPosition;
    public byte bondStatus;
    public byte transmitPower;

    public CentralDeviceInfo(Enums.LegType leg){
        super(leg);
    }

    @Override
    public byte[] getData(){
        // A fresh zero-filled array on each call; none of the parsed fields is written into it.
        byte [] data = new byte[20];
        return data;
    }


    @Override
    public int updateData( byte[] data)
    {

        // Each field is one byte, so the little-endian order does not change the values read. An
        // array shorter than six bytes makes get throw BufferUnderflowException before
        // mValueChanged is set, and bytes after the sixth are ignored.
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Wire order: minor version, major version, node position, leg position, bond status,
        // transmit power.
        minorVer = bb.get();
        majorVer = bb.get();

        nodePosition = bb.get();
        legPosition = bb.get();
        bondStatus = bb.get();
        transmitPower = bb.get();

        // Set before validation, so the value counts as changed even when validateData returns
        // GATT_FAILURE.
        mValueChanged = true;

        return validateData();
    }

    @Override
    public String getName(){
        return "Central Device Info for";
    }


    /**
     * Returns 0 when accepted and GATT_FAILURE (0x101) otherwise. The node position never changes the result.
     */
    public int validateData() {

        // returned when the major version is too new, the leg position is unknown or another leg's, or the bond status is an error
        int err = BluetoothGatt.GATT_FAILURE;

        // The comparison is on signed bytes: 0x02 fails, but a byte of 0x80 or above reads as
        // negative and passes.
        if ( majorVer > BNS_SYSTEM_VERSION__MAJOR_VERSION ) {
            Log.d("", "******ERROR***** Central's majorVersion:" + majorVer + " is greater than this device's major version " + BNS_SYSTEM_VERSION__MAJOR_VERSION );
            return err;
        }

        switch ( nodePosition ) {
            case BNS_BT_CENTRAL_DATA__NODE_POSITION__NOT_APPLICABLE:
                Log.d(TAG, "centralDeviceIDData.nodePosition: Not Applicable");
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_LEFT_LEG:
                Log.d(TAG, "centralDeviceIDData.nodePosition: Adult upper left leg");
                isCentralUpper = true;
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_LEFT_LEG:
                Log.d(TAG, "centralDeviceIDData.nodePosition: Adult lower left leg");
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_UPPER_RIGHT_LEG:
                Log.d(TAG, "centralDeviceIDData.nodePosition: Adult upper right leg");
                isCentralUpper = true;
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__ADULT_LOWER_RIGHT_LEG:
                Log.d(TAG,  "centralDeviceIDData.nodePosition: Adult lower right leg");
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_LEFT_LEG:
                Log.d(TAG,  "centralDeviceIDData.nodePosition: Small lower left leg");
                break;

            case BNS_BT_CENTRAL_DATA__NODE_POSITION__SMALL_LOWER_RIGHT_LEG:
                Log.d(TAG,  "centralDeviceIDData.nodePosition: Small lower right leg");
                break;

            default:
                 Log.d(TAG,  "*** ERROR *** : centralDeviceIDData.nodePosition: UNKNOWN RESERVED: %d for %@" + nodePosition);
                break;
        }

        // This is the only step that clears err, so success requires the central's leg, LEFT or
        // RIGHT, to be the constructor's leg.
        if ( legPosition == BNS_BT_CENTRAL_DATA__LEG_POSITION__LEFT && mLegPosition == Enums.LegType.LEFT_LEG) {
            Log.d(TAG,  "*** Central leg position and self.legPosition are both LEFT. This is correct.");
            err = 0;
        } else if ( legPosition == BNS_BT_CENTRAL_DATA__LEG_POSITION__RIGHT && mLegPosition == Enums.LegType.RIGHT_LEG) {
            Log.d(TAG,  "*** Central leg position and self.legPosition are both RIGHT. This is correct.");
            err = 0;
        } else {
            Log.d(TAG, "*** ERROR *** : INCORRECT OR UNKNOWN LEG NETWORK POSITION TYPE: %d should be %lu for %@" + legPosition );
        }

        Log.d(TAG, "EPG Bond Status : " + bondStatus );

        // anything other than success, replace success or unknown is a bond error; it is logged and fails the result
        if ((!(bondStatus  == BNS_BT_CENTRAL_DATA__BOND_STATUS__SUCCESS) &&
                (bondStatus != BNS_BT_CENTRAL_DATA__BOND_STATUS__REPLACE_SUCCESS))
                && (bondStatus != BNS_BT_CENTRAL_DATA__BOND_STATUS__UNKNOWN_ERROR)
                )
        {

            Log.d(TAG,  "*** Bond Status indicates an Error : " + bondStatus );

            // Runs after the leg check, so it overrides a leg match: leg LEFT on a LEFT_LEG object
            // sets err to 0, and bond status 3 then sets it back to GATT_FAILURE.
            err = BluetoothGatt.GATT_FAILURE;
        }

        return err;
    }
}
