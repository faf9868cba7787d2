// Stand-in for the Play billing helper SkuDetails: a product's details from the store's JSON.
package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * itemType is ignored here, unlike the Play helper, which keeps it.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        price = json.optString("price");
        priceCurrencyCode = json.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
