package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.bundles.BundleItem;
import io.pelradex.sdk.models.gamedata.bundles.BundlePrice;
import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkAddition;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.perk.PerkPriceReduction;
import io.pelradex.sdk.models.gamedata.promotion.ExtraEntity;
import io.pelradex.sdk.models.gamedata.promotion.PriceOverride;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.tier.TieredEvent;
import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.models.tier.TieredEventTier;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class holds all operations for the PlayerDataManager to operate on the current user.
 */
public class PlayerDataOperations {

    /**
     * Holds the id of the Gacha box currently being drawn
     */
    public static int gachaId;

    /**
     * Resets the inventory to its initial values.
     *
     * @param playerData Holds the users playerData.
     * @param gameData   Holds the current game data.
     * @return Returns a filled UserData object with every Item in its initial state.
     */
    public static UserData resetInventory(UserData playerData, PelradexGameData gameData) {
        // Every owned item goes back to its initial value from the game data. The change is added
        // to its pending delta so it is sent as a change: holding 7 with an initial value of 2
        // adds -5. An item missing from the game data fails with a null value.
        for (PlayerItem playerItem : playerData.getInventory().getItemsMap().values()) {
            int diff = gameData.getItemsMap().get(playerItem.getId()).getInitialValue() - playerItem.getAmount();
            playerItem.setAmount(gameData.getItemsMap().get(playerItem.getId()).getInitialValue());
            playerItem.setDelta(diff + playerItem.getDelta());
            playerData.getInventory().updateItem(playerItem);
        }
        // Unique items are dropped outright, without REMOVE records or deltas.
        playerData.getInventory().getUniqueItemsMap().clear();
        return playerData;
    }

    /**
     * Resets the entire user profile to its initial state. Sets every currency and item to its initial value
     *
     * @param playerData Holds the users playerData
     * @param gameData   Holds the current game data.
     * @return Returns a filled UserData object with every Item and Currency in its initial state.
     */
    public static UserData resetUserProfile(UserData playerData, PelradexGameData gameData) {
        // The wallet is reset first and the inventory after that, on the same user data object.
        playerData = resetInventory(resetWallet(playerData, gameData), gameData);
        return playerData;
    }

    /**
     * Resets the wallet to its initial state. Sets every currency to its initial value
     *
     * @param playerData Holds the users playerData
     * @param gameData   Holds the current game data.
     * @return Returns a filled UserData object with every Currency in its initial state.
     */
    public static UserData resetWallet(UserData playerData, PelradexGameData gameData) {
        for (PlayerCurrency playerCurrency : playerData.getWallet().getCurrenciesMap().values()) {
            // A balance of 30 with an initial value of 100 adds +70 to the pending delta.
            int diff = gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue() - playerCurrency.getCurrentBalance();
            playerCurrency.setCurrentBalance(gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue());
            playerCurrency.setDelta(diff + playerCurrency.getDelta());
            playerData.getWallet().updateCurrency(playerCurrency);
        }
        return playerData;
    }

    /**
     * Adds a unique item to the users inventory.
     *
     * @param context  {@link Context} is used to receive the SDK instances.
     * @param userData Current userData.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param item     Unique item to be added to the inventory.
     * @param reason 	Holds the event, which caused the user profile to change.
     * @param reasonDetails 	Holds details of the reason for the changes.
     * @return Returns an UpdatedUserData object, which holds only the changes in the user profile after adding a unique item.
     */
    public static UpdatedUserData addUniqueItemToInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {
        UpdatedUserData updatedData = new UpdatedUserData();

        // A unique id that is already present is rejected, so the same unique item can't be
        // created twice.
        if (userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UniqueItemAdd);
            return null;
        }

        // A unique item always counts as one; the status tells which change is being sent.
        item.setAmount(1);
        item.setDelta(1);
        item.setStatus("CREATE");
        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        updatedData.uniqueItems.add(item.clone());

        // The version and meta are updated before storing, and every change below follows this
        // order.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        // When the dispatcher is suppressed, the change is stored but neither sent nor reported; a
        // caller combining several changes reports them itself.
        if (!suppressDispatcher) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, reasonDetails, location, transactionId, null, null);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }
        return updatedData;
    }

    /**
     * Removes a unique item from the users inventory.
     *
     * @param context  {@link Context} is used to receive the SDK instances.
     * @param userData Current userData.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param item     Unique item to be removed from the inventory.
     * @param reason 	Holds the event, which caused the user profile to change.
     * @param reasonDetails 	Holds details of the reason for the changes.
     * @return Returns an UpdatedUserData object, which holds only the changes in the user profile after removing a unique item.
     */
    public static UpdatedUserData removeUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {
        if (!userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        UpdatedUserData updatedData = new UpdatedUserData();

        // Removal keeps the entry in the map with an amount of 0 and REMOVE status, so the removal
        // can still be sent; later checks treat an amount of 0 as not owned.
        item.setAmount(0);
        item.setDelta(-1);
        item.setStatus("REMOVE");
        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        updatedData.uniqueItems.add(item.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        if (!suppressDispatcher) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, reasonDetails, location, transactionId, null, null);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }
        return updatedData;
    }

    /**
     * Updates a unique item from the users inventory.
     *
     * @param context  {@link Context} is used to receive the SDK instances.
     * @param userData Current userData.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param item     Unique item to be updated from the inventory.
     * @param reason 	Holds the event, which caused the user profile to change.
     * @param reasonDetails 	Holds details of the reason for the changes.
     * @return Returns an UpdatedUserData object, which holds only the changes in the user profile after updating a unique item.
     */
    public static UpdatedUserData updateUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {
        if (!userData.getInventory().getUniqueItemsMap().containsKey(item.getUniqueId())) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        UpdatedUserData updatedData = new UpdatedUserData();

        // An update keeps the amount at 1 and records no delta change.
        item.setAmount(1);
        item.setDelta(0);
        item.setStatus("UPDATE");
        userData.getInventory().getUniqueItemsMap().put(item.getUniqueId(), item);
        updatedData.uniqueItems.add(item.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        if (!suppressDispatcher) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, reasonDetails, location, transactionId, null, null);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }
        return updatedData;
    }

    /**
     * Updates the amount of an item in the users inventory by a given amount.
     *
     * @param context   {@link Context} is used to receive the SDK instances.
     * @param userData  Holds the users current profile data.
     * @param item      Holds the item, which should be updated.
     * @param gson      {@link Gson} is needed to convert the updated player data to JSON.
     * @param amount    Holds the amount the item should be added by.
     * @param operation Is either "add" (the item will be added by the amount) or
     *                  "subtract" (the amount will be subtracted from the item).
     * @param reason    Holds the event, which caused the user profile to change.
     * @param reasonDetails Holds details of the reason for the changes.
     */
    public static UpdatedUserData updateInventoryWithItem(Context context, UserData userData, Item item, Gson gson, int amount, String operation, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> activePerks, boolean suppressDispatcher) {
        UpdatedUserData updatedData = new UpdatedUserData();
        PlayerItem itemToUpdate = new PlayerItem(item);

        itemToUpdate.setDelta(amount);

        int itemLimit = itemToUpdate.getLimit();

        // The requested amount itself is capped to the item limit
        if (itemLimit > 0 && amount > itemLimit) {
            itemToUpdate.setOverflow(amount - itemLimit + itemToUpdate.getOverflow());
            amount = itemLimit;
        }
        itemToUpdate.setAmount(amount);

        PlayerItem currentPlayerItem = userData.getInventory().getItemsMap().get(itemToUpdate.getId());

        if (currentPlayerItem != null) {
            int currentAmount = currentPlayerItem.getAmount();

            int delta = 0;

            if (operation.equals("add")) {
                delta = amount;
                currentAmount = currentAmount + amount;
            } else if (operation.equals("subtract")) {
                delta = -amount;
                currentAmount = currentAmount - amount;

                // A subtraction that would go below zero is rejected before anything is changed or
                // stored.
                if (currentAmount < 0) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
                    return null;
                }
            }

            int overflow = 0;

            // The combined amount is capped again after merging. Holding 8 with a limit of 10 and
            // adding 5 gives 13, so 3 goes to overflow and the amount stays at 10.
            if (itemLimit > 0 && currentAmount > itemLimit) {
                overflow = currentAmount - itemLimit;

                currentPlayerItem.setOverflow(overflow + currentPlayerItem.getOverflow());

                currentAmount = itemLimit;
            }

            // The change is added to the pending delta, as in the reward and wallet paths, so
            // changes not yet sent stay in it; the update lists this one change.
            currentPlayerItem.setDelta(currentPlayerItem.getDelta() + delta);
            currentPlayerItem.setAmount(currentAmount);

            userData.getInventory().updateItem(currentPlayerItem);
            PlayerItem updatedItem = currentPlayerItem.clone();
            updatedItem.setDelta(delta);
            updatedData.items.add(updatedItem);
        } else {
            // Adding an item that isn't owned yet stores the new entry with the capped amount and
            // the full requested delta.
            if (operation.equals("add")) {
                userData.getInventory().getItemsMap().put(itemToUpdate.getId(), itemToUpdate);
                updatedData.items.add(itemToUpdate.clone());
            } else if (operation.equals("subtract")) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
                return null;
            }
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        // Any gacha item with a pending nonzero delta that this update did not already list is
        // added, so listeners also see box changes made earlier in the same draw.
        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            if (playerItem.isGacha() && playerItem.getDelta() != 0) {
                boolean itemAdded = false;
                for (PlayerItem updatePlayerItem : updatedData.items) {
                    if (playerItem.getId() == updatePlayerItem.getId()) {
                        itemAdded = true;
                        break;
                    }
                }

                if (!itemAdded) {
                    updatedData.items.add(playerItem.clone());
                }
            }
        }


        if (gachaId != 0) {
            updatedData.gachaId = gachaId;
        }

        if (!suppressDispatcher) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, reasonDetails, location, transactionId, null, activePerks);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        // Tiered event progress uses the capped amount, so overflow does not count toward
        // progress. A subtraction reaches the tiered events as a negative amount, as spending does.
        if (item.isGacha()) {
            updateTieredEvent(context, item.getId(), operation.equals("subtract") ? -amount : amount, "GACHA");
        } else {
            updateTieredEvent(context, item.getId(), operation.equals("subtract") ? -amount : amount, "ITEM");
        }

        return updatedData;
    }

    /**
     * Updates the value of a specific currency by a given value.
     *
     * @param context  {@link Context} is used to receive the SDK instances.
     * @param userData Current userData.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param amount   Amount of currency to be updated.
     * @param currency Currency which should be updated.
     * @param reason   The UserDataEvent, which has been passed to the update function by the user.
     *                 This is required to return the event to the implemented callback.
     * @return Returns an UpdatedUserData object, which holds only the changes in the user profile.
     */
    public static UpdatedUserData updateWallet(Context context, UserData userData, PlayerCurrency currency, Gson gson, int amount, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> activePerks, boolean suppressDispatcher) {
        // The amount may be negative; a balance that would fall below zero is rejected before
        // anything changes.
        int newBalance = currency.getCurrentBalance() + amount;

        if (newBalance < 0) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
            return null;
        }

        int newCurrencyLimit = currency.getLimit();

        // A limit of zero or less means no cap. Balance 90 with limit 100 plus 20 gives 100, and
        // 10 goes to overflow.
        if (newCurrencyLimit > 0 && newBalance > newCurrencyLimit) {
            currency.setOverflow(newBalance - newCurrencyLimit + currency.getOverflow());
            newBalance = newCurrencyLimit;
        }

        // Deltas build up until the data is sent. If the running delta cancels out to zero, the
        // delta from this single change is kept so the update is not recorded as having no change.
        int newDelta = currency.getDelta() + amount;
        currency.setDelta(newDelta != 0 ? newDelta : amount);
        currency.setCurrentBalance(newBalance);
        UpdatedUserData updatedData = new UpdatedUserData();

        // The update lists this one change, so a sequence adding up its steps counts each once.
        PlayerCurrency updatedCurrency = currency.clone();
        updatedCurrency.setDelta(amount);
        updatedData.currencies.add(updatedCurrency);

        userData.getWallet().updateCurrency(currency);

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            if (playerItem.isGacha() && playerItem.getDelta() != 0) {
                boolean itemAdded = false;
                for (PlayerItem updatePlayerItem : updatedData.items) {
                    if (playerItem.getId() == updatePlayerItem.getId()) {
                        itemAdded = true;
                        break;
                    }
                }

                if (!itemAdded) {
                    updatedData.items.add(playerItem.clone());
                }
            }
        }


        if (gachaId != 0) {
            updatedData.gachaId = gachaId;
        }

        if (!suppressDispatcher) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, reason, reasonDetails, location, transactionId, null, activePerks);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        // Spending reaches the tiered events with a negative amount; "spend" events only accept
        // negative amounts.
        updateTieredEvent(context, currency.getId(), amount, "CURRENCY");

        return updatedData;
    }

    /**
     * @param context  {@link Context} is used to receive the SDK instances
     * @param userData The users playerData, which will be reduced of the currencies the bundle costs.
     *                 The results will be both stored and added to the PlayerDataUpdate.
     * @param bundle   Holds the bundle, which is about to be bought.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param reason   The UserDataEvent, which has been passed to the update function by the user.
     *                 This is required to return the event to the implemented callback.
     */
    public static void buyBundle(Context context, UserData userData, Bundle bundle, Gson gson, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> activePerks) {
        UpdatedUserData updatedData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
        // A valid promotion's price overrides replace the bundle prices; if the promotion has no
        // overrides, the normal prices are used.
        Promotion promotion = PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId());
        boolean hasPromotion = (promotion != null ? promotion.isValid() : false);
        ArrayList<BundlePrice> prices = new ArrayList<>();

        if (hasPromotion) {
            for (PriceOverride override : promotion.getPriceOverride()) {
                BundlePrice price = new BundlePrice();
                price.setCurrencyId(override.getId());
                price.setValue(override.getAmount());
                prices.add(price);
            }
        }

        if (prices.isEmpty()) {
            for (BundlePrice price : bundle.getPrices()) {
                // Prices are copied so perk discounts below never change the bundle's own price
                // objects.
                BundlePrice newPrice = new BundlePrice();
                newPrice.setCurrencyId(price.getCurrencyId());
                newPrice.setValue(price.getValue());
                prices.add(newPrice);
            }
        }

        if (activePerks != null) {
            for (int i = 0; i < prices.size(); i++) {
                int totalDiscountValue = prices.get(i).getValue();

                for (PerkItem perk : activePerks) {
                    for (PerkPriceReduction priceReduction : perk.priceReductions) {
                        if (priceReduction.currencyId == prices.get(i).getCurrencyId()) {
                            // Every matching reduction from every perk is taken off, and the price
                            // never goes below zero. A price of 50 with discounts of 30 and 30
                            // gives 0.
                            totalDiscountValue -= priceReduction.discountValue;

                            if (totalDiscountValue < 0) {
                                totalDiscountValue = 0;
                            }
                        }
                    }
                }

                prices.get(i).setValue(totalDiscountValue);
            }
        }

        // Prices are checked and charged one currency at a time. If a later currency is missing or
        // too low, the currencies charged before it are put back, latest first, before the method
        // returns, so a purchase that fails charges nothing.
        ArrayList<PlayerCurrency> chargedCurrencies = new ArrayList<>();

        for (BundlePrice bundlePrice : prices) {
            PlayerCurrency currencyToUpdate = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());

            if (currencyToUpdate == null) {
                for (int i = chargedCurrencies.size() - 1; i >= 0; i--) {
                    userData.getWallet().updateCurrency(chargedCurrencies.get(i));
                }
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
                return;
            }

            int newBalance = currencyToUpdate.getCurrentBalance() - bundlePrice.getValue();

            if (newBalance < 0) {
                for (int i = chargedCurrencies.size() - 1; i >= 0; i--) {
                    userData.getWallet().updateCurrency(chargedCurrencies.get(i));
                }
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
                return;
            }

            chargedCurrencies.add(currencyToUpdate.clone());

            // A running delta that cancels out to zero is replaced by this charge, the same way as
            // in updateWallet.
            int newDelta = -bundlePrice.getValue() + currencyToUpdate.getDelta();

            currencyToUpdate.setDelta(newDelta != 0 ? newDelta : -bundlePrice.getValue());
            currencyToUpdate.setCurrentBalance(newBalance);

            userData.getWallet().updateCurrency(currencyToUpdate);
            updatedData.currencies.add(currencyToUpdate.clone());
        }

        for (BundleItem rewardItem : bundle.getItems()) {
            if (rewardItem.getType().equals("CURRENCY")) {
                updateCurrencyReward(context, userData, rewardItem.getId(), rewardItem.getAmount(), activePerks, updatedData);
            } else if (rewardItem.getType().equals("ITEM") || rewardItem.getType().equals("GACHA")) {
                updateItemReward(context, userData, rewardItem.getId(), rewardItem.getAmount(), uniqueItems, activePerks, updatedData);
            }
        }

        if (hasPromotion) {
            for (ExtraEntity entity : promotion.getExtraEntities()) {
                if (entity.getType().equals("CURRENCY")) {
                    // Promotion extras are granted without perks, so perk additions apply only to
                    // the bundle's own items.
                    updateCurrencyReward(context, userData, entity.getId(), entity.getAmount(), null, updatedData);
                } else if (entity.getType().equals("ITEM") || entity.getType().equals("GACHA")) {
                    updateItemReward(context, userData, entity.getId(), entity.getAmount(), uniqueItems, null, updatedData);
                }
            }
        }

        if (activePerks != null) {
            ArrayList<PerkItem> perkItems = new ArrayList<>();

            for (PerkItem perkItem : activePerks) {
                perkItems.add(perkItem.clone());
            }

            updatedData.perkItems = perkItems;
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            if (playerItem.isGacha() && playerItem.getDelta() != 0) {
                boolean itemAdded = false;
                for (PlayerItem updatePlayerItem : updatedData.items) {
                    if (playerItem.getId() == updatePlayerItem.getId()) {
                        itemAdded = true;
                        break;
                    }
                }

                if (!itemAdded) {
                    updatedData.items.add(playerItem.clone());
                }
            }
        }

        updatedData.bundleId = bundle.getId();

        if (hasPromotion) {
            // The purchase count is raised on the object the promotions manager holds, then the
            // purchase is sent.
            PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId()).setAmountPurchased(promotion.getAmountPurchased() + 1);
            PromotionsManager.getInstance(context).sendBoughtPromotion(bundle.getId());
        }

        sendWebViewBundleResponse(true, bundle.getId());
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, reason, reasonDetails, location, transactionId, promotion, activePerks);

        for (UniquePlayerItem item : uniqueItems) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(item, bundle.getId(), 0, 0, reason);
        }

        // Each charged price reports progress as a negative currency change, after discounts.
        for (BundlePrice price : prices) {
            updateTieredEvent(context, price.getCurrencyId(), -price.getValue(), "CURRENCY");
        }

        // Bundle purchases always notify listeners; there is no option to hold back the callback
        // here.
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                PelradexSDK.getInstance(context).getWallet(),
                PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Opens a bundle box and adds/removes the items/currencies the bundle rewards.
     *
     * @param context {@link Context} is used to receive the SDK instances.
     * @param userData The users playerData, which will receive the bundle rewards.
     *                 The results will be both stored and added to the PlayerDataUpdate.
     * @param bundle   Holds the bundle, which is about to be opened.
     * @param gson     {@link Gson} is needed to convert the updated player data to JSON.
     * @param reason   The UserDataEvent, which has been passed to the update function by the user.
     *                 This is required to return the event to the implemented callback.
     */
    public static void openBundle(Context context, UserData userData, Bundle bundle, Gson gson, String reason, String reasonDetails, String location, ArrayList<PerkItem> activePerks) {
        UpdatedUserData updatedData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();

        // Opening grants rewards without charging any price; prices and promotions are not used.
        for (BundleItem rewardItem : bundle.getItems()) {
            if (rewardItem.getType().equals("CURRENCY")) {
                updateCurrencyReward(context, userData, rewardItem.getId(), rewardItem.getAmount(), activePerks, updatedData);
            } else if (rewardItem.getType().equals("ITEM") || rewardItem.getType().equals("GACHA")) {
                updateItemReward(context, userData, rewardItem.getId(), rewardItem.getAmount(), uniqueItems, activePerks, updatedData);
            }
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            if (playerItem.isGacha() && playerItem.getDelta() != 0) {
                boolean itemAdded = false;
                for (PlayerItem updatePlayerItem : updatedData.items) {
                    if (playerItem.getId() == updatePlayerItem.getId()) {
                        itemAdded = true;
                        break;
                    }
                }

                if (!itemAdded) {
                    updatedData.items.add(playerItem.clone());
                }
            }
        }

        updatedData.bundleId = bundle.getId();
        if (gachaId != 0) {
            updatedData.gachaId = gachaId;
        }
        // Sends the bundle as the cause of the change but with no transaction id or promotion.
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, reason, reasonDetails, location, null, null, activePerks);

        for (UniquePlayerItem item : uniqueItems) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(item, bundle.getId(), 0, 0, reason);
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedData,
                PelradexSDK.getInstance(context).getWallet(),
                PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Adds a reward amount plus perk additions to a currency and keeps a single up-to-date copy of
     * that currency in updatedData. It changes memory only; storing is left to the caller.
     */
    public static void updateCurrencyReward(Context context, UserData userData, int currencyId, int amount, ArrayList<PerkItem> activePerks, UpdatedUserData updatedData) {
        PlayerCurrency currencyToUpdate = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(currencyId);

        if (currencyToUpdate == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        int addition = 0;

        if (activePerks != null) {
            for (PerkItem perkItem : activePerks) {
                for (PerkAddition perkAddition : perkItem.additions) {
                    // Only the first matching addition from each perk counts, because of the
                    // break.
                    if (perkAddition.type.equals("CURRENCY") && perkAddition.id == currencyToUpdate.getId()) {
                        addition += perkAddition.additionValue;
                        break;
                    }
                }
            }
        }

        int newBalance = currencyToUpdate.getCurrentBalance() + amount + addition;
        int newCurrencyLimit = currencyToUpdate.getLimit();

        if (newCurrencyLimit > 0 && newBalance > newCurrencyLimit) {
            currencyToUpdate.setOverflow(newBalance - newCurrencyLimit + currencyToUpdate.getOverflow());
            newBalance = newCurrencyLimit;
        }

        currencyToUpdate.setCurrentBalance(newBalance);
        // Unlike updateWallet, the delta is always added up here, even when the total is zero.
        currencyToUpdate.setDelta(currencyToUpdate.getDelta() + amount + addition);
        userData.getWallet().updateCurrency(currencyToUpdate);

        PlayerCurrency existingPlayerCurrency = null;

        for (PlayerCurrency playerCurrency : updatedData.currencies) {
            if (playerCurrency.getId() == currencyId) {
                existingPlayerCurrency = playerCurrency;
                break;
            }
        }

        // Any earlier copy of this currency is replaced so the update lists it once with its
        // latest state.
        if (existingPlayerCurrency != null) {
            updatedData.currencies.remove(existingPlayerCurrency);
        }
        updatedData.currencies.add(currencyToUpdate.clone());
    }

    /**
     * Grants an item reward. Unique items only get a new unique id and are collected in
     * uniqueItems for the caller to announce; plain items are merged into the inventory with perk
     * additions and the item limit applied.
     */
    public static void updateItemReward(Context context, UserData userData, int itemId, int amount, ArrayList<UniquePlayerItem> uniqueItems, ArrayList<PerkItem> activePerks, UpdatedUserData updatedData) {
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);

        if (item == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
            return;
        }

        if (item.isUnique()) {
            UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
            uniqueItem.setUniqueId(UUID.randomUUID().toString());
            uniqueItems.add(uniqueItem);
            return;
        }

        PlayerItem playerItemToUpdate = new PlayerItem(item);
        PlayerItem existingPlayerItem = userData.getInventory().getItemsMap().get(playerItemToUpdate.getId());
        int addition = 0;

        int newItemLimit = playerItemToUpdate.getLimit();

        if (activePerks != null) {
            for (PerkItem perkItem : activePerks) {
                for (PerkAddition perkAddition : perkItem.additions) {
                    if (perkAddition.type.equals("ITEM") && perkAddition.id == item.getId()) {
                        addition += perkAddition.additionValue;
                        break;
                    }
                }
            }
        }

        if (existingPlayerItem != null) {
            // Overflow is worked out from the combined amount, but the delta records the full
            // granted amount, overflow included.
            int newAmount = existingPlayerItem.getAmount() + amount + addition;

            if (newItemLimit > 0 && newAmount > newItemLimit) {
                existingPlayerItem.setOverflow(newAmount - newItemLimit + existingPlayerItem.getOverflow());
                newAmount = newItemLimit;
            }

            existingPlayerItem.setDelta(existingPlayerItem.getDelta() + amount + addition);
            existingPlayerItem.setAmount(newAmount);
            userData.getInventory().updateItem(existingPlayerItem);

            PlayerItem existingUpdatedDataPlayerItem = null;

            for (PlayerItem playerItem : updatedData.items) {
                if (playerItem.getId() == existingPlayerItem.getId()) {
                    existingUpdatedDataPlayerItem = playerItem;
                    break;
                }
            }

            if (existingUpdatedDataPlayerItem != null) {
                updatedData.items.remove(existingUpdatedDataPlayerItem);
            }

            updatedData.items.add(existingPlayerItem.clone());

            return;
        }

        // A new entry starts from the granted amount, capped at the limit, and its delta equals
        // the stored amount.
        int newItemAmount = amount + addition;

        if (newItemLimit > 0 && newItemAmount > newItemLimit) {
            playerItemToUpdate.setOverflow(newItemAmount - newItemLimit + playerItemToUpdate.getOverflow());
            newItemAmount = newItemLimit;
        }

        playerItemToUpdate.setDelta(newItemAmount);
        playerItemToUpdate.setAmount(newItemAmount);

        userData.getInventory().getItemsMap().put(playerItemToUpdate.getId(), playerItemToUpdate);
        if (updatedData != null) {
            updatedData.items.add(playerItemToUpdate.clone());
        }
    }

    /**
     * Only the first unique entry with this item id is checked; an amount above zero counts as
     * owned.
     */
    private static boolean hasUniqueItemInInventory(UserData userData, int itemId) {
        for (UniquePlayerItem uniquePlayerItem : userData.getInventory().getUniqueItemsMap().values()) {
            if (uniquePlayerItem.getId() == itemId) {
                return uniquePlayerItem.getAmount() > 0;
            }
        }

        return false;
    }

    /**
     * Only item and gacha content can be duplicates; currencies, bundles and null always count as
     * new.
     */
    private static boolean isDuplicateGachaContentResult(Context context, UserData userData, GachaContent gachaContent) {
        if (gachaContent == null) {
            return false;
        }

        if (!gachaContent.getType().equals("ITEM") && !gachaContent.getType().equals("GACHA")) {
            return false;
        }

        Item contentItem = PelradexGameDataManager.getInstance(context).getItem(gachaContent.getId());
        // Unique items are checked in the unique items map, and everything else by a positive
        // amount in the regular inventory.
        if (contentItem != null && contentItem.isUnique()) {
            return hasUniqueItemInInventory(userData, contentItem.getId());
        }

        PlayerItem existingPlayerItem = userData.getInventory().getItemsMap().get(gachaContent.getId());
        return existingPlayerItem != null && existingPlayerItem.getAmount() > 0;
    }

    private static void sendWebViewBundleResponse(boolean success, int bundleId) {
        // Web messages are sent only while the splash activity is open; otherwise the call only
        // logs.
        if (WebViewActivity.getActivity() == null) {
            LoggingUtil.d("No Splash Screen active. No message will be sent.");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("success", success);

            JSONObject eventObject = new JSONObject();
            eventObject.put("bundleId", bundleId);
            jsonObject.put("data", eventObject);

            WebViewActivity.getActivity().javascriptBridge.nativeMessage("buyBundle", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this function to draw a gacha box.
     *
     * @param context  {@link Context} is used to receive the SDK instances
     * @param userData The users playerData, which will be reduced by the drawn box and receive its reward.
     *                 The results will be both stored and added to the PlayerDataUpdate.
     * @param box      {@link PlayerItem} is the gacha box, which will be drawn.
     * @param reason   The UserDataEvent, which has been passed to the update function by the user.
     *                 This is required to return the event to the implemented callback.
     */
    public static UpdatedUserData openGacha(Context context, UserData userData, PlayerItem box, String reason, String reasonDetails, String location, ArrayList<PerkItem> activePerks, boolean suppressDispatcher) {
        UpdatedUserData updatedData = new UpdatedUserData();

        if (box.getAmount() < 1) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughGachaBoxes);
            return null;
        }

        if (box.getContent().isEmpty()) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            return null;
        }

        ArrayList<GachaContent> content = box.clone().getContent();
        GachaContent rolledContent = null;
        int weightSum = 0;

        // Perk weights are set on a copy of the box content, so the box keeps its own weights
        // once the perk ends.
        if (activePerks != null) {
            for (PerkItem perk : activePerks) {
                for (int i = 0; i < content.size(); i++) {
                    for (int j = 0; j < perk.gachaWeights.size(); j++) {
                        // An entry matches only when both id and type agree, since an item and a
                        // currency can share an id.
                        if (perk.gachaWeights.get(j).id == content.get(i).getId() && perk.gachaWeights.get(j).type.equals(content.get(i).getType())) {
                            content.get(i).setWeight(perk.gachaWeights.get(j).weight);
                        }
                    }
                }
            }
        }

        ArrayList<GachaContent> availableContent = new ArrayList<>();

        // With rerolling on, entries the player already owns are removed before the roll, so the
        // draw only lands on new content; if every entry is owned the list ends up empty and the
        // duplicate reward is given instead.
        if (!box.doesAllowDuplicates() && box.shouldReroll()) {
            for (int i = 0; i < content.size(); i++) {
                if (!isDuplicateGachaContentResult(context, userData, content.get(i))) {
                    availableContent.add(content.get(i));
                }
            }
            content = availableContent;
        }

        if (content.size() != 0) {
            for (int i = 0; i < content.size(); i++) {
                weightSum += content.get(i).getWeight();
            }

            // nextInt requires a positive bound, so the summed weights of the remaining content
            // must be above zero; all-zero weights make this throw instead of rolling.
            int oddsValue = new Random().nextInt(weightSum);
            weightSum = 0;

            // Picks the first entry whose running weight total exceeds the roll. With weights 5,
            // 3, 2 (sum 10) a roll of 0-4 picks the first, 5-7 the second and 8-9 the third.
            for (int i = 0; i < content.size(); i++) {
                weightSum += content.get(i).getWeight();

                if (oddsValue < weightSum) {
                    rolledContent = content.get(i);
                    break;
                }
            }

            // Without rerolling the roll happens over all content, and only an owned result is
            // swapped for the duplicate reward afterwards.
            if (!box.doesAllowDuplicates() && !box.shouldReroll() && isDuplicateGachaContentResult(context, userData, rolledContent)) {
                rolledContent = box.getDuplicateReward();
            }
        } else {
            rolledContent = box.getDuplicateReward();
        }


        // The duplicate reward may be null, in which case no box is consumed and a gacha error is
        // reported.
        if (rolledContent != null) {
            PlayerItem playerItemToUpdate = box;

            // One box is used per draw; the box object passed in is changed directly and written
            // back under its own id.
            playerItemToUpdate.setAmount(box.getAmount() - 1);
            playerItemToUpdate.setDelta(playerItemToUpdate.getDelta() - 1);

            userData.getInventory().getItemsMap().put(playerItemToUpdate.getId(), playerItemToUpdate);

            // The used box is stored before the reward is granted, so the reward calls below start
            // from an inventory that already has one box fewer.
            UserDataManager.getInstance(context).updateUserData(userData);
            // Set while the reward is granted so the nested wallet and inventory updates report
            // this box as their gacha source; cleared again after a successful draw.
            gachaId = playerItemToUpdate.getId();
            // Added without cloning, unlike the other changed entries, so it points at the same
            // object that sits in the inventory.
            updatedData.items.add(playerItemToUpdate);

            switch (rolledContent.getType()) {
                case "CURRENCY":
                    int currencyRewardValue = rolledContent.getAmount();
                    int currencyValueAddition = 0;

                    if (activePerks != null) {
                        for (PerkItem perkItem : activePerks) {
                            for (int i = 0; i < perkItem.additions.size(); i++) {
                                if (perkItem.additions.get(i).id == rolledContent.getId() && perkItem.additions.get(i).type.equals("CURRENCY")) {
                                    currencyValueAddition += perkItem.additions.get(i).additionValue;
                                }
                            }
                        }
                    }

                    UpdatedUserData updatedWallet = UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(rolledContent.getId(), currencyRewardValue + currencyValueAddition, reason, reasonDetails, location, null, activePerks, suppressDispatcher);
                    updatedData.currencies.addAll(updatedWallet.currencies);

                    break;
                case "ITEM":
                    Item item = PelradexGameDataManager.getInstance(context).getItem(rolledContent.getId());

                    if (item == null) {
                        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                        return null;
                    }

                    // A unique item gets a fresh random unique id but is only announced through
                    // the callback and not put into the unique items map here.
                    if (item.isUnique()) {
                        UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(item);
                        uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());

                        if (!suppressDispatcher) {
                            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, reason, reasonDetails, location, null, null, activePerks);
                        }

                        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniquePlayerItem, 0, gachaId, 0, reason);
                        break;
                    }

                    int rewardValue = rolledContent.getAmount();
                    int valueAddition = 0;

                    if (activePerks != null) {
                        for (PerkItem perkItem : activePerks) {
                            for (int i = 0; i < perkItem.additions.size(); i++) {
                                if (perkItem.additions.get(i).id == rolledContent.getId() && perkItem.additions.get(i).type.equals("ITEM")) {
                                    valueAddition += perkItem.additions.get(i).additionValue;
                                }
                            }
                        }
                    }

                    UpdatedUserData updatedInventory = UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(rolledContent.getId(), rewardValue + valueAddition, "add", reason, reasonDetails, location, null, activePerks, suppressDispatcher);
                    updatedData.items.addAll(updatedInventory.items);
                    break;
                case "GACHA":
                    int gachaRewardValue = rolledContent.getAmount();
                    int gachaValueAddition = 0;

                    if (activePerks != null) {
                        for (PerkItem perkItem : activePerks) {
                            for (int i = 0; i < perkItem.additions.size(); i++) {
                                // Gacha rewards look up additions of type ITEM, the same as plain
                                // item rewards.
                                if (perkItem.additions.get(i).id == rolledContent.getId() && perkItem.additions.get(i).type.equals("ITEM")) {
                                    gachaValueAddition += perkItem.additions.get(i).additionValue;
                                }
                            }
                        }
                    }

                    UpdatedUserData updatedGachaInventory = UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(rolledContent.getId(), gachaRewardValue + gachaValueAddition, "add", reason, reasonDetails, location, null, activePerks, suppressDispatcher);
                    updatedData.items.addAll(updatedGachaInventory.items);
                    break;
                case "BUNDLE":
                    // The bundle is opened through the player data manager, which reports its own
                    // update; its changes are not merged into this call's returned data.
                    UserDataManager.getInstance(context).getPlayerDataManager().openBundle(rolledContent.getId(), rolledContent.getAmount(), reason, reasonDetails, location, activePerks);
                    break;
                // An empty draw still stores a new user data version and meta, because the used
                // box has to be kept.
                case "NONE":
                    UserData newStoredUserData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
                    newStoredUserData = UserDataManager.getInstance(context).updateUserDataMeta(newStoredUserData);
                    UserDataManager.getInstance(context).updateUserData(newStoredUserData);
                    PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataEmptyGacha();
                    break;
                // An unknown content type returns null after the box has already been consumed and
                // stored.
                default:
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
                    return null;
            }

            // Sends the drawn content to the splash web view only when one is open; a JSON failure
            // is only logged.
            if (WebViewActivity.getActivity() != null) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("success", true);

                    JSONObject eventObject = new JSONObject();
                    JSONObject gachaItemObject = new JSONObject(new Gson().toJson(rolledContent));
                    eventObject.put("gachaItem", gachaItemObject);
                    jsonObject.put("data", eventObject);

                    WebViewActivity.getActivity().javascriptBridge.nativeMessage("openGacha", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reset so later wallet or inventory updates that are not part of a draw carry no
            // gacha id; the draw's own update keeps it.
            updatedData.gachaId = gachaId;
            gachaId = 0;

            return updatedData;
        } else {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            return null;
        }
    }

    private static void updateTieredEvent(Context context, int entityId, int entityAmount, String entityType) {
        if (TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().isEmpty()) {
            return;
        }

        TieredEvent requestedTieredEvent = null;

        for (TieredEvent tieredEvent : TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().values()) {
            // Events whose end time has passed are skipped. If several live events track the same
            // entity, the last one found wins.
            if (tieredEvent.getEndDate() <= Calendar.getInstance().getTimeInMillis()) {
                continue;
            }

            for (TieredEventTier tier : tieredEvent.getTiers()) {
                if (tier.getEntityId() == entityId && tier.getEntityType().equals(entityType)) {
                    requestedTieredEvent = tieredEvent;
                    break;
                }
            }
        }

        if (requestedTieredEvent == null) {
            return;
        }

        // A "spend" event counts only decreases and any other event only gains; the rest is
        // ignored.
        if (requestedTieredEvent.getType().equals("spend") ? entityAmount > 0 : entityAmount < 0) {
            LoggingUtil.d("Entity operation not meeting Tiered Event requirements. Tiered Event progress will not be updated.");
            return;
        }

        TieredEventProgress progress = TieredEventsManager.getInstance(context).getTieredEventsOverview().getProgress().get(requestedTieredEvent.getId());

        // No progress record, or a completed one, means no update.
        if (progress == null || progress.isCompleted()) {
            return;
        }

        TieredEventTier currentTier = null;

        for (TieredEventTier tier : requestedTieredEvent.getTiers()) {
            if (tier.getId() == progress.getCurrentTierId()) {
                currentTier = tier;
                break;
            }
        }

        if (currentTier == null) {
            return;
        }

        // Progress is always sent as a positive amount, so a spend of -20 counts as 20.
        if (entityAmount < 0) {
            entityAmount = -entityAmount;
        }

        TieredEventsManager.getInstance(context).updateTierProgress(requestedTieredEvent.getId(), currentTier.getId(), entityId, entityType, entityAmount);
    }
}
