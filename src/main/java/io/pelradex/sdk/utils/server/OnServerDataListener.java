package io.pelradex.sdk.utils.server;

public interface OnServerDataListener {
    /**
     * Gets the server time when registered with ServerDataCallbacks; Unity then gets nothing.
     */
    void ServerTimeRequestSuccess(long serverTime);
}
