package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;

/**
 * Takes the wallet and inventory the server sends into the user data. The server's balances and
 * amounts are taken, with the changes made here that it has not been sent yet (the pending
 * deltas) kept on top. Entries the server does not send are left as they are. userData.updated is
 * set when a balance, amount or unique item changed; a new offset alone does not count.
 */
public class PlayerDataProcessing {

    /**
     * The wallet from the user data request. When the server holds no wallet for the user yet
     * (sendToServer), the currencies get their initial values, which are then sent as the user's
     * first data.
     */
    public static UserData walletInit(Context context, UserData userData, Wallet wallet, boolean sendToServer) {
        PlayerDataManager playerDataManager = UserDataManager.getInstance(context).getPlayerDataManager();

        // The server's wallet is not merged and the "walletInit" flag is not set here. The initial
        // values become pending deltas to send.
        if (sendToServer) {
            return playerDataManager.setWalletInitialValues(userData);
        }

        // The user already has a wallet on the server, so the initial values must never be added
        // to it later.
        playerDataManager.storageUtil.putBoolean("walletInit", true);

        return walletUpdate(userData, wallet);
    }

    /**
     * The inventory counterpart of walletInit.
     */
    public static UserData inventoryInit(Context context, UserData userData, Inventory inventory, boolean sendToServer) {
        PlayerDataManager playerDataManager = UserDataManager.getInstance(context).getPlayerDataManager();

        if (sendToServer) {
            return playerDataManager.setInventoryInitialValues(userData);
        }

        // The server already holds an inventory for the user, so the initial values must never be
        // added to it later.
        playerDataManager.storageUtil.putBoolean("inventoryInit", true);

        return inventoryUpdate(context, userData, inventory);
    }

    public static UserData walletUpdate(UserData userData, Wallet wallet) {
        for (PlayerCurrency serverCurrency : wallet.getCurrenciesMap().values()) {
            // Server currencies are matched to the local wallet by id.
            PlayerCurrency currency = userData.getWallet().getCurrenciesMap().get(serverCurrency.getId());

            // A currency missing from the game data is not kept in the wallet.
            if (currency == null) {
                continue;
            }

            // The pending delta is kept on top of the server balance. Example: server 100 with a
            // local delta of -30 not yet sent gives 70.
            int balance = serverCurrency.getCurrentBalance() + currency.getDelta();
            // updated is only set when the balance actually changes.
            if (balance != currency.getCurrentBalance()) {
                currency.setCurrentBalance(balance);
                userData.updated = true;
            }
        }

        // The offset is always taken, even when no balance changed.
        userData.getWallet().setOffset(wallet.getOffset());

        return userData;
    }

    public static UserData inventoryUpdate(Context context, UserData userData, Inventory inventory) {
        Inventory localInventory = userData.getInventory();

        for (PlayerItem serverItem : inventory.getItemsMap().values()) {
            // Server items are matched to the local inventory by id.
            PlayerItem item = localInventory.getItemsMap().get(serverItem.getId());

            if (item == null) {
                Item gameDataItem = PelradexGameDataManager.getInstance(context).getItem(serverItem.getId());

                // An item missing from the game data is not kept in the inventory.
                if (gameDataItem == null) {
                    continue;
                }

                item = new PlayerItem(gameDataItem);
                localInventory.getItemsMap().put(item.getId(), item);
            }

            // Example: server amount 5 with a pending delta of +2 gives 7.
            int amount = serverItem.getAmount() + item.getDelta();
            if (amount != item.getAmount()) {
                item.setAmount(amount);
                userData.updated = true;
            }
        }

        for (UniquePlayerItem serverUniqueItem : inventory.getUniqueItemsMap().values()) {
            UniquePlayerItem uniqueItem = localInventory.getUniqueItemsMap().get(serverUniqueItem.getUniqueId());

            // A unique item with a change not sent yet keeps that change.
            if (uniqueItem != null && uniqueItem.getDelta() != 0) {
                continue;
            }

            // Game data values are filled into the server's item. Without game data it is still
            // kept as sent, unlike a regular item.
            Item gameDataItem = PelradexGameDataManager.getInstance(context).getItem(serverUniqueItem.getId());
            if (gameDataItem != null) {
                serverUniqueItem.populateValues(gameDataItem);
            }

            // updated is set for a unique item new here, or one whose amount differs.
            if (uniqueItem == null || uniqueItem.getAmount() != serverUniqueItem.getAmount()) {
                userData.updated = true;
            }

            // The server's item holds no change still to be sent from here.
            serverUniqueItem.setDelta(0);
            // The server's object replaces the local one under the same unique id. Local unique
            // items the server does not send stay.
            localInventory.getUniqueItemsMap().put(serverUniqueItem.getUniqueId(), serverUniqueItem);
        }

        // The offset is always taken, even when nothing changed.
        localInventory.setOffset(inventory.getOffset());

        return userData;
    }
}
