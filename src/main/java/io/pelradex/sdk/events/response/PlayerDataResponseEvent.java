/*
 * Converts a generic response into a player data answer. The constructor parses the wallet and
 * inventory up front with Gson. processData picks the UserDataManager handler by the action,
 * lower-cased and trimmed, so "LockError" and " update " both match. Unlike some answers, the
 * message is copied too, because the dropped case passes it on. Actions not listed are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to updatePlayerData. "update" carries the server's wallet and inventory (either may be
 * absent); "dropped", "lockError" and "syncError" report that the update was not taken.
 */
public class PlayerDataResponseEvent extends ResponseEvent {
    /**
     * Each stays null when its key is missing or parsing fails, and is then passed as null to
     * processPlayerDataUpdate.
     */
    private Wallet wallet = null;
    private Inventory inventory = null;

    PlayerDataResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called PlayerDataResponseEvent.constructor(ResponseEvent responseEvent)");
        try {
            Gson gson = new Gson();

            // Gson fills only the lists; Build makes the id maps the processing reads.
            if (responseEvent.responseData.has("wallet")) {
                wallet = gson.fromJson(responseEvent.responseData.getJSONObject("wallet").toString(), Wallet.class).Build();
            }

            if (responseEvent.responseData.has("inventory")) {
                inventory = gson.fromJson(responseEvent.responseData.getJSONObject("inventory").toString(), Inventory.class).Build();
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for PlayerDataResponseEvent");
        // Only the update case reads the parsed wallet and inventory; the other cases use the
        // message or nothing beyond the action.
        switch (getAction().toLowerCase().trim()) {
            case "update":
                UserDataManager.getInstance(context).getPlayerDataManager().processPlayerDataUpdate(wallet, inventory);
                break;
            case "dropped":
                UserDataManager.getInstance(context).processDroppedResponse(getMessage());
                break;
            case "lockerror":
                UserDataManager.getInstance(context).processLockError();
                break;
            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();
                break;
        }
    }
}
