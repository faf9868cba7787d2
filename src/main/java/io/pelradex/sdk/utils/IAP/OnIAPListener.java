/*
 * Callbacks for one SKU: valid, invalid with a reason, a purchase request with a campaign name, or
 * a server error code.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnIAPListener {
    void IAPValid(String skuId);

    void IAPInvalid(String skuId, String reason);

    void IAPRequestPurchase(String skuId, String campaignName);

    void IAPServerError(ErrorCodes errorCode);
}
