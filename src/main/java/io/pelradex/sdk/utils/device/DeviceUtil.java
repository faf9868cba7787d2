package io.pelradex.sdk.utils.device;

public class DeviceUtil {

    /**
     * @return True when the text is made only of a-z, A-Z, 0-9, - and _ (event names)
     */
    public static boolean isAlphaNumeric(String text) {
        // matches needs the whole text to match, so an empty string gives false. A null text
        // throws.
        return text.matches("[a-zA-Z0-9_-]+");
    }
}
