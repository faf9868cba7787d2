package com.ixdanix.spilsdk.ads.headerlift;

import com.ixdanix.spilsdk.models.ads.headerlift.TunnlConfig;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Callback for a HeaderLift configuration request; onPostExecute calls it on the main thread.
 */
public interface HeaderLiftRequestListener
{
    /**
     * Called when a HeaderLift configuration request has completed successfully
     * @param tunnlConfig tunnl configuration
     */
    void Success(TunnlConfig tunnlConfig);

    /** Called when a HeaderLift configuration request has failed
     * @param errorCodes Error code as to why the request failed
     */
    void Error(ErrorCodes errorCodes);
}
