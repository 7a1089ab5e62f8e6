/*
 * Holder with final fields for one activation call: the license key, the hardware info whose
 * segment 1 LicenseManager.activate uses to pick an endpoint, and the app version sent as a query
 * parameter.
 */
package fennelor;

public class LicenseRequest {

    private final String licenseKey;
    private final HardwareInfo hardwareInfo;
    private final String appVersion;

    public LicenseRequest(final String licenseKey, final HardwareInfo hardwareInfo, final String appVersion) {
        this.licenseKey = licenseKey;
        this.hardwareInfo = hardwareInfo;
        this.appVersion = appVersion;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
