package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player's wallet and inventory to the server as an "updatePlayerData" event, with the
 * pending change (delta) of every currency and item. Once the event is made those changes count as
 * sent: the deltas are set back to 0 and the user data is stored.
 */
public class PlayerDataSending {

    /**
     * @param bundle The bundle bought or opened, if any
     * @param reason What caused the change, for example "Reset" or "Initial Value"
     * @param reasonDetails More about the reason
     * @param location Where in the game the change happened
     * @param transactionId The transaction the change belongs to
     * @param promotion The promotion the bundle was bought under, if any
     * @param perks The perks applied to the change, if any
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, Bundle bundle, String reason, String reasonDetails, String location, String transactionId, Promotion promotion, ArrayList<PerkItem> perks) {
        UserDataEvent event = new UserDataEvent(context);
        event.setUpdatePlayerData();

        try {
            JSONObject playerData = new JSONObject();
            // The wallet and inventory JSON is built here, while the deltas are still set. The
            // deltas are only cleared after the event is tracked.
            playerData.put(UserDataManager.Wallet, userData.getWallet().BuildForJson().toJson(gson));
            playerData.put(UserDataManager.Inventory, userData.getInventory().BuildForJson().toJson(gson));
            event.addCustomData(UserDataManager.PlayerData, playerData);

            if (bundle != null) {
                event.addCustomData(PlayerDataManager.Bundle, new JSONObject(gson.toJson(bundle)));
            }

            if (promotion != null) {
                event.addCustomData(PlayerDataManager.Promotion, new JSONObject(gson.toJson(promotion)));
            }

            if (perks != null && !perks.isEmpty()) {
                event.addCustomData(PlayerDataManager.Perk, new JSONArray(gson.toJson(perks)));
            }

            // The meta data is only sent when the user data has some.
            if (userData.getUserDataMeta() != null) {
                event.addCustomData(UserDataManager.MetaData, new JSONObject(gson.toJson(userData.getUserDataMeta())));
            }
        } catch (JSONException e) {
            // After a JSON error the event is still tracked with what was added, and the deltas
            // are still cleared.
            e.printStackTrace();
        }

        // The reason, details, location and transaction id are each only added when given.
        if (reason != null) {
            event.addCustomData(PlayerDataManager.Reason, reason);
        }
        if (reasonDetails != null) {
            event.addCustomData(PlayerDataManager.ReasonDetails, reasonDetails);
        }
        if (location != null) {
            event.addCustomData(PlayerDataManager.Location, location);
        }
        if (transactionId != null) {
            event.addCustomData(PlayerDataManager.TransactionId, transactionId);
        }

        // With COPPA enabled, an empty object is sent instead of the device versions, as in the
        // user data request.
        event.addCustomData(UserDataManager.DeviceVersions, !PelradexSDK.getInstance(context).isCoppaEnabled() ? UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()) : new JsonObject());

        // No callback is passed, so the deltas below are cleared whether or not the server gets
        // the event.
        PelradexSDK.getInstance(context).trackEvent(event, null);

        // Every delta, including unique items, goes back to 0, so the same change is not sent
        // twice.
        for (PlayerCurrency currency : userData.getWallet().getCurrenciesMap().values()) {
            currency.setDelta(0);
        }
        for (PlayerItem item : userData.getInventory().getItemsMap().values()) {
            item.setDelta(0);
        }
        for (UniquePlayerItem uniqueItem : userData.getInventory().getUniqueItemsMap().values()) {
            uniqueItem.setDelta(0);
        }

        // The cleared deltas are stored, so they stay cleared after a restart.
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * Sends the current user data with no reason attached.
     */
    public static void sendUpdatePlayerDataEvent(Context context, UserData userData) {
        // Uses the SDK's own Gson instance.
        sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, null, null, null, null, null, null);
    }

    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, String reason) {
        sendUpdatePlayerDataEvent(context, gson, userData, null, reason, null, null, null, null, null);
    }
}
