/*
 * Builds this device's own identity packet for the leg given to the constructor; reading a packet
 * back is not supported, since updateData ignores its input and returns 0.
 */
package telverio.com.telverio.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PeripheralDeviceInfo extends BleCharacteristic {

    public static byte  BNS_BT_PERIPHERAL_DATA__SYSTEM_VERSION__CURRENT_0 = 0x00;
    public static byte BNS_BT_PERIPHERAL_DATA__SYSTEM_VERSION__CURRENT_1 = 0x01;
    public static byte BNS_BT_PERIPHERAL_DATA__NODE_POSITION__NOT_APPLICABLE = 0x01;
    public static byte BNS_BT_PERIPHERAL_DATA__NODE_TYPE__MAPP = 0x02;
    public static byte BNS_BT_PERIPHERAL_DATA_LEFT_LEG = 0x00;
    public static byte BNS_BT_PERIPHERAL_DATA_RIGHT_LEG = 0x01;

    public static byte BNS_BT_PERIPHERAL_DATA_BOND_STATUS_UNKNOWN = 0x08;
    private static byte transmitPower = -47;

    public PeripheralDeviceInfo(Enums.LegType leg){
        super(leg);
    }

    @Override
    public byte[] getData(){
        // Seven bytes are written and the other thirteen of the 20 stay zero: version bytes 0x00
        // and 0x01, node position 1, node type 2, leg code, bond status 8, and transmit power -47,
        // which is 0xD1 as a raw byte.
        byte [] data = new byte[20];
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(BNS_BT_PERIPHERAL_DATA__SYSTEM_VERSION__CURRENT_0);
        bb.put(BNS_BT_PERIPHERAL_DATA__SYSTEM_VERSION__CURRENT_1);
        bb.put(BNS_BT_PERIPHERAL_DATA__NODE_POSITION__NOT_APPLICABLE);
        bb.put(BNS_BT_PERIPHERAL_DATA__NODE_TYPE__MAPP);
        // RIGHT_LEG writes 1, LEFT_LEG writes 0, and NA writes 2.
        if ( mLegPosition == Enums.LegType.RIGHT_LEG )
            bb.put(BNS_BT_PERIPHERAL_DATA_RIGHT_LEG);
        else if ( mLegPosition == Enums.LegType.LEFT_LEG )
            bb.put(BNS_BT_PERIPHERAL_DATA_LEFT_LEG);
        else
            bb.put((byte)2);

        bb.put(BNS_BT_PERIPHERAL_DATA_BOND_STATUS_UNKNOWN);
        bb.put(transmitPower);
        return bb.array();
    }


    @Override
    public int updateData( byte[] data){
        return 0;
    }

    @Override
    public String getName() {
        return "Peripheral Device Info";
    }


}
