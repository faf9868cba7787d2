package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

/**
 * Creates the user data: from the stored profile, or a new one from the game data, and gives it
 * the initial currency and item values of the game data.
 */
public class PlayerDataInitialisation {

    /**
     * The stored profile holds the wallet and inventory maps as well, so it is used as read.
     */
    public static UserData initUserDataFromPrefs(Context context, Gson gson, String json) {
        // Gson gives null for a null or empty json, so the caller gets null, not an empty profile.
        return gson.fromJson(json, UserData.class);
    }

    /**
     * A new profile from the game data (the stored one, else the bundled defaultGameData.json):
     * every currency at a balance of 0 and an empty inventory. The initial values are given
     * separately, once, by walletInitialValues and inventoryInitialValues.
     */
    public static UserData initUserDataFromAssets(Context context, Gson gson) {
        UserData userData = new UserData();

        Wallet wallet = new Wallet();
        Inventory inventory = new Inventory();

        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Without game data the wallet holds no currencies. walletUpdate then skips every currency
        // the server sends, since it only updates currencies already in the wallet.
        if (gameData != null) {
            for (Currency currency : gameData.getCurrenciesMap().values()) {
                wallet.getCurrenciesMap().put(currency.getId(), new PlayerCurrency(currency));
            }
        }

        userData.setWallet(wallet);
        userData.setInventory(inventory);

        return userData;
    }

    /**
     * Adds each currency's initial value to its balance, as a change still to be sent.
     */
    public static UserData walletInitialValues(UserData userData, Context context) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Without game data the user data is returned unchanged.
        if (gameData == null) {
            return userData;
        }

        // Only currencies already in the wallet get an initial value. A game data currency missing
        // from the wallet is not added.
        for (PlayerCurrency playerCurrency : userData.getWallet().getCurrenciesMap().values()) {
            Currency currency = gameData.getCurrenciesMap().get(playerCurrency.getId());

            // The value is added, not set, so a second call adds it again. Example: initial value
            // 100 on a balance of 20 gives 120 and a delta of +100, sent as a change.
            if (currency != null && currency.getInitialValue() != 0) {
                playerCurrency.setCurrentBalance(playerCurrency.getCurrentBalance() + currency.getInitialValue());
                playerCurrency.setDelta(playerCurrency.getDelta() + currency.getInitialValue());
            }
        }

        return userData;
    }

    /**
     * Adds each item's initial value to the inventory, as a change still to be sent. Unique items
     * are made one at a time by the game and get no initial value.
     */
    public static UserData inventoryInitialValues(UserData userData, Context context) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        // Without game data the user data is returned unchanged.
        if (gameData == null) {
            return userData;
        }

        for (Item item : gameData.getItemsMap().values()) {
            // Items with an initial value of 0, and unique items, are skipped.
            if (item.getInitialValue() == 0 || item.isUnique()) {
                continue;
            }

            PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
            // An item not yet in the inventory is created from the game data before it gets its
            // value.
            if (playerItem == null) {
                playerItem = new PlayerItem(item);
                userData.getInventory().getItemsMap().put(item.getId(), playerItem);
            }

            // Example: initial value 3 on an amount of 1 gives 4 and a delta of +3.
            playerItem.setAmount(playerItem.getAmount() + item.getInitialValue());
            playerItem.setDelta(playerItem.getDelta() + item.getInitialValue());
        }

        return userData;
    }
}
