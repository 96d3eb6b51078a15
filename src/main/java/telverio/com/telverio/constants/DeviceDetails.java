package telverio.com.telverio.constants;

/**
 * Version details of one device (EPG or foot sensor) as reported in its status payload.
 */
public class DeviceDetails {

    private int deviceType;
    private String applicationSoftwareVersion;
    private String softwareVersion;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getApplicationSoftwareVersion() {
        return applicationSoftwareVersion;
    }

    public void setApplicationSoftwareVersion(String applicationSoftwareVersion) {
        this.applicationSoftwareVersion = applicationSoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
