package io.pelradex.sdk.models.userdata;

/**
 * Meta data sent with the user data: times in milliseconds, the device model, the time zone
 * offset in minutes (0 means not set) and the app version.
 */
public class UserDataMeta {
    public long serverTime;
    public long clientTime;
    public String deviceModel;
    public int timezoneOffset;
    public String appVersion;

    /**
     * Every field is a primitive or an immutable String, so a field-by-field copy shares nothing
     * changeable.
     */
    public UserDataMeta clone() {
        UserDataMeta copy = new UserDataMeta();
        copy.serverTime = this.serverTime;
        copy.clientTime = this.clientTime;
        copy.deviceModel = this.deviceModel;
        copy.timezoneOffset = this.timezoneOffset;
        copy.appVersion = this.appVersion;
        return copy;
    }
}
