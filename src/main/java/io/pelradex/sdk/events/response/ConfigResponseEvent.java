/*
 * Turns a generic response into a config answer by copying its name, type, action and data;
 * processData serializes the data object back to a string for ConfigManager and does no parsing of
 * its own.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to requestConfig: its data is the whole game config.
 */
public class ConfigResponseEvent extends ResponseEvent {

    ConfigResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called ConfigResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");
        ConfigManager.processConfigJSON(responseData.toString(), context);
    }
}
