/*
 * Names the device ID service, its separate left and right variants, and two device-info
 * characteristic IDs, all as four-hex-digit strings.
 */
package telverio.com.telverio.constants.uuiddata;

public class NovusDeviceIDServiceUUID {
    /**
     * Device Information Service (Peripheral Server) - Conveys Basic Information about Device
     */
    public static String BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID = "F001";
    public static String BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_LEFT = "F003";
    public static String BNS_BT_NOVUS_DEVICE_ID__SERVICE_ID_RIGHT = "F005";
    public static String BNS_BT_PERIPHERAL_DEVICE_INFO__CHARACTERISTIC_ID = "2100";
    public static String BNS_BT_CENTRAL_DEVICE_INFO__CHARACTERISTIC_ID = "2101";
}
