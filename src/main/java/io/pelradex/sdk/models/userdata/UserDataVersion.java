package io.pelradex.sdk.models.userdata;

/**
 * The user data version reached on one device.
 */
public class UserDataVersion {
    private String deviceId;
    private int version;

    public UserDataVersion clone() {
        UserDataVersion no = new UserDataVersion();
        no.setDeviceId(this.deviceId);
        no.setVersion(this.version);
        return no;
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
