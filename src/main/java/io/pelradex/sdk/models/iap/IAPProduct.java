package io.pelradex.sdk.models.iap;

/**
 * A store product with its localised price and currency code.
 */
public class IAPProduct {
    public String skuId;
    /**
     * The store's localised price string, not a number.
     */
    public String price;
    public String currency;
}
