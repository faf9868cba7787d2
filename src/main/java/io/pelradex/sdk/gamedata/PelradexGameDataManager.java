package io.pelradex.sdk.gamedata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.GameDataEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/** Class used for managing the gamedata
 */
public class PelradexGameDataManager {

    public static final String FEATURE_NAME = "virtualGoods";

    /**
     * Volatile is needed so the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile PelradexGameDataManager mInstance = null;
    private static final Object lock = new Object();
    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;
    private PelradexGameData pelradexGameData = null;
    public boolean loadFailedFired;

    private PelradexGameDataManager(Context context)
    {
        this.context = context;
        // Gson and the storage helper are taken from the SDK singleton once, when this manager is
        // constructed.
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /** Get an instance of the PelradexGameDataManager singleton
     * @param context Application context
     * @return PelradexGameDataManager singleton object
     */
    public static PelradexGameDataManager getInstance(Context context) {
        // The first check skips the lock on the common path. The second check, inside the lock,
        // stops two threads from each creating an instance.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexGameDataManager(context);
                }
            }
        }
        return mInstance;
    }

    /** Load default game data from assets */
    private String loadGameDataFromAssets()
    {
        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameData.json");
            // available() is used as the full file size, and a single read() fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // Returns null when the asset cannot be opened; getGameData treats that as a load
            // failure.
            LoggingUtil.e("The 'defaultGameData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
        }

        return json;
    }

    /** Get an ArrayList of all gachas from the gamedata */
    public ArrayList<Item> getAllGachas() {

        ArrayList<Item> returnList = new ArrayList<>();
        // This may load from storage or assets, and it fires a LoadFailed callback at most once.
        PelradexGameData data = getGameData();

        if(data != null) {
            for (Item item : data.getItemsMap().values()) {
                if (item.isGacha())
                    returnList.add(item);
            }

            return returnList;
        } else {
            // Unlike most getters here, this reports LoadFailed. It also fires on every call, even
            // after getGameData has already reported the failure.
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
        }

        return null;
    }

    /** Get a bundle from the last loaded/received gamedata
     * @param id The id of the bundle to return
     */
    public Bundle getBundle(int id)
    {
        PelradexGameData data = getGameData();

        if(data != null)
            return data.getBundlesMap().get(id);
        else
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.BundleNotFound);

        return null;
    }

    /** Get a currency from the last loaded/received gamedata
     * @param id The id of the currency to return
     */
    public Currency getCurrency(int id)
    {
        PelradexGameData data = getGameData();

        if(data != null)
            return data.getCurrenciesMap().get(id);
        else
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);

        return null;
    }

    /** Get a gacha from the last loaded/received gamedata
     * @param id The id of the gacha to return
     */
    public Item getGacha(int id)
    {
        PelradexGameData data = getGameData();

        // The error fires both when no data is loaded and when the id is missing or belongs to an
        // item that is not a gacha.
        if(data != null) {
            Item item = data.getItemsMap().get(id);

            if(item != null && item.isGacha()) {
                return item;
            }
        }

        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
        return null;
    }

    /** Get the last loaded/received gamedata as an object */
    public PelradexGameData getGameData()
    {
        // Load order is the in-memory copy, then stored JSON under "spilGameData", then the
        // bundled default asset. The first source found is used.
        if(pelradexGameData != null)
            return pelradexGameData;

        String storedGameData = storageUtil.getString("spilGameData", null);

        if(storedGameData != null)
        {
            // Stored data is used as saved; Build is not called on it, since it was stored after
            // being built.
            pelradexGameData = gson.fromJson(storedGameData, PelradexGameData.class);
        }
        else
        {
            String jsonString = loadGameDataFromAssets();


            if(jsonString != null && jsonString.length() > 0)
            {
                pelradexGameData = gson.fromJson(jsonString, PelradexGameData.class);
                // Only the asset data is built here. It is then saved, so later loads come from
                // storage instead of the asset.
                pelradexGameData.Build();

                storageUtil.putString("spilGameData", gson.toJson(pelradexGameData));

            }
            else
            {
                // loadFailedFired makes sure LoadFailed fires only once per manager instance.
                // resetGameData clears it by dropping the instance.
                if(!loadFailedFired)
                {
                    PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
                    loadFailedFired = true;
                }

                return null;
            }
        }

        return pelradexGameData;
    }

    /** Get the last loaded/received gamedata as a JSON string */
    public String getGameDataJSON()
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
        {
            return null;
        }

        String json = null;
        // Returns null until game data has been loaded into memory at least once, even when the
        // feature is enabled.
        if(pelradexGameData != null) {
            json =  pelradexGameData.Build(getGameData());
        }

        return json;
    }

    /** Get an item from the gamedata
     * @param id The id of the item
     * @return the item with the given id
     */
    public Item getItem(int id)
    {
        PelradexGameData data = getGameData();

        if(data != null)
            return data.getItemsMap().get(id);
        else
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);

        return null;
    }

    /** Get the Shop from the last loaded/received gamedata as a JSON string */
    public String getShop() {

        PelradexGameData data = getGameData();

        if(data == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return null;
        }

        for(int i = 0; i < data.getShop().size(); i++) {
            Tab tab = data.getShop().get(i);

            for (int j = 0; j < tab.getEntries().size(); j ++) {
                // Every shop entry id must exist in the bundles map. If one does not, the shop is
                // treated as stale, an error is reported, and a fresh game data request is sent.
                if(!data.getBundlesMap().containsKey(tab.getEntries().get(j).getId())) {
                    PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
                    requestGameData();
                    return null;
                }
            }
        }

        return gson.toJson(data.getShop());
    }

    /** Process the gamedata after it has been received
     * @param currencies A HashMap of currencies received
     * @param items A HashMap of items received
     * @param bundles A HashMap of bundles received
     * @param shop An ArrayList of tabs (shop)
     * @param packages An array of packages received
     */
    public void processGameData(HashMap<Integer, Currency> currencies, HashMap<Integer, Item> items, HashMap<Integer, Bundle> bundles, ArrayList<Tab> shop, JSONArray packages)
    {
        // If no base data can be loaded, the received maps are dropped, but packages are still
        // processed below.
        PelradexGameData data = getGameData();
        if(data != null)
        {
            data.setCurrenciesMap(currencies);
            data.setItemsMap(items);
            data.setBundlesMap(bundles);
            data.setShop(shop);

            try {
                // sync wallet currencies with gamedata
                Wallet userWallet = UserDataManager.getInstance(context).getUserData().getWallet();
                for (Map.Entry<Integer, Currency> entry : data.getCurrenciesMap().entrySet()) {
                    // add new currencies from gamedata in wallet
                    if (!userWallet.getCurrenciesMap().containsKey(entry.getKey())) {
                        // New wallet currencies are keyed by the currency's own id, so this
                        // assumes the map key matches getId().
                        userWallet.getCurrenciesMap().put(entry.getValue().getId(), new PlayerCurrency(entry.getValue()));
                    }
                }

                // remove old currencies not active anymore
                ArrayList<Integer> keysToRemove = new ArrayList<>();
                for (Map.Entry<Integer, PlayerCurrency> entry : userWallet.getCurrenciesMap().entrySet()) {
                    if (!data.getCurrenciesMap().containsKey(entry.getKey())) {
                        keysToRemove.add(entry.getKey());
                    }
                }

                for (Integer key : keysToRemove) {
                    userWallet.getCurrenciesMap().remove(key);
                }

            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }


            updateGameData(data);
            pelradexGameData = data;

            // Saving happens before the callback, so the JSON the listener gets reflects the new
            // data.
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable(getGameDataJSON());
        }

        // Packages are processed even when game data failed to load.
        PackageManager.getInstance(context).processPackageJSON(packages);
    }

    /** Send a GameData request */
    public void requestGameData()
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setRequestGameData();
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /** Reset the GameData */
    public void resetGameData()
    {
		this.pelradexGameData = null;
        this.storageUtil.remove("spilGameData");
        // Dropping the singleton means the next getInstance builds a new manager with
        // loadFailedFired false.
        mInstance = null;
    }

    /** Set or update the limit property of a store currency from the gamedata and it's synced wallet currency.
     * @param id The id of the currency whose limit we want to set
     * @param limit The new limit of the currency
     */
    public void setCurrencyLimit(int id, int limit)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        PelradexGameData data = getGameData();
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(data == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return;
        }

        if(!data.getCurrenciesMap().containsKey(id)) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        // The game data limit is saved before the wallet is checked, so a missing wallet currency
        // still leaves the game data updated.
        data.getCurrenciesMap().get(id).setLimit(limit);
        updateGameData(data);

        if (!userData.getWallet().getCurrenciesMap().containsKey(id)) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        // update limit on the wallet currency also
        PlayerCurrency walletCurrency = userData.getWallet().getCurrenciesMap().get(id);
        walletCurrency.setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(userData);

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetCurrencyLimit();
        gameDataEvent.addCustomData("id", id);
        gameDataEvent.addCustomData("name", userData.getWallet().getCurrenciesMap().get(id).getName());
        gameDataEvent.addCustomData("limit", limit);
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /** Set or update the limit property of a store item from the gamedata and it's synced inventory item.
     * @param id The id of the item whose limit we want to set
     * @param limit The new limit of the item
     */
    public void setItemLimit(int id, int limit)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        PelradexGameData data = getGameData();
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(data == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return;
        }

        if(!data.getItemsMap().containsKey(id)) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
            return;
        }

        // This reads getGameData() again, which returns the same in-memory object as data.
        getGameData().getItemsMap().get(id).setLimit(limit);
        updateGameData(data);

        // An item the player does not own is skipped without an error, unlike the currency case,
        // which reports CurrencyNotFound.
        if (!userData.getInventory().getItemsMap().containsKey(id)){
            return;
        }

        PlayerItem playerItem = userData.getInventory().getItemsMap().get(id);
        playerItem.setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(userData);

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetItemLimit();
        gameDataEvent.addCustomData("id", id);
        gameDataEvent.addCustomData("name", userData.getInventory().getItemsMap().get(id).getName());
        gameDataEvent.addCustomData("limit", limit);
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /** Overwrite the stored gamedata
     * @param data The gamedata to overwrite with
     */
    public void updateGameData(PelradexGameData data)
    {
        // Storage is written before the in-memory copy is replaced, so both hold the same data
        // afterwards.
        storageUtil.putString("spilGameData", gson.toJson(data));
        pelradexGameData = data;
    }
}
