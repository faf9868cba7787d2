// Stand-in for the Play billing helper Purchase: a product the user owns, with its purchase token.
package io.pelradex.sdk.utils.IAP.google;

public class Purchase {

    private final String sku;
    private final String token;

    /**
     * Takes fields directly; the helper parses purchase JSON.
     */
    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
