/*
 * Pairs a device id with the version number reached on it. clone copies both values through the
 * setters into a new object, so changing the copy's version leaves this one as it was.
 */
package io.pelradex.sdk.models.userdata;

/**
 * The user data version reached on one device.
 */
public class UserDataVersion {
    private String deviceId;
    private int version;

    public UserDataVersion clone() {
        UserDataVersion copy = new UserDataVersion();
        copy.setDeviceId(this.deviceId);
        copy.setVersion(this.version);
        return copy;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
