package telverio.com.telverio.constants;

import telverio.com.telverio.model.CentralDeviceInfo;

/**
 * Highest central major version accepted, the same value CentralDeviceInfo checks against.
 */
public class HandleCentralDeviceInfo {

    public static final byte BNS_SYSTEM_VERSION__MAJOR_VERSION = CentralDeviceInfo.BNS_SYSTEM_VERSION__MAJOR_VERSION;
}
