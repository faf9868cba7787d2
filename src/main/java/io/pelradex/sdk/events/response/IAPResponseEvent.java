package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to a purchase or subscription validation. A "validate" answer carries valid, skuId and
 * optionally reason and isSubscription, which IAPUtil turns into iapValid or iapInvalid.
 */
public class IAPResponseEvent extends ResponseEvent {

    IAPResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called IAPResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for IAPResponseEvent");
        // The match ignores case and surrounding spaces. Any other action is ignored.
        if (getAction().toLowerCase().trim().equals("validate")) {
            // The whole response goes to IAPUtil as a string, and it reads valid, skuId and the
            // optional fields from it.
            IAPUtil.processValidateIAP(context, responseData.toString());
        }
    }
}
