// Stand-in for the Play billing helper IabResult: the outcome of a billing call (0 is success).
package io.pelradex.sdk.utils.IAP.google;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Lacks the helper's "IabResult: " prefix.
     */
    @Override
    public String toString() {
        return message + " (" + IabHelper.getResponseDesc(response) + ")";
    }
}
