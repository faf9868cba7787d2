package com.ixdanix.spilsdk.gamedata;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.internal.GameDataEvent;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.gamedata.shop.Tab;
import com.ixdanix.spilsdk.models.userdata.UserData;
import com.ixdanix.spilsdk.models.userdata.wallet.PlayerCurrency;
import com.ixdanix.spilsdk.models.userdata.wallet.Wallet;
import com.ixdanix.spilsdk.userdata.UserDataManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *         The GameDataMananger handles game data.
 */
public class SpilGameDataManager {
  /**
   * One manager per process. Volatile makes sure a thread that skips the lock sees a fully built
   * instance.
   */
  private static volatile SpilGameDataManager mInstance = null; // stores the
                                                                // singleton
  // instance, make volatile
  // for
  // double-checked locking
  private static final Object lock = new Object();

  private StorageUtil storageUtil;
  private Gson gson;

  private SpilGameData spilGameData = null;

  private Context context;

  // Used to check that it only fires once the error if it cannot find the game
  // data JSON
  public boolean loadFailedFired;

  /**
   * Class constructor.
   * 
   * @param context
   *            Application context from the Spil SDK
   */

  private SpilGameDataManager(Context context) {
    this.context = context;
    this.gson = SpilSdk.getInstance(context).getGson();
    this.storageUtil = SpilSdk.getInstance(context).getStorageUtil();
  }

  /**
   * 
   * This class follows the singleton pattern, use this getter method to return
   * the singleton instance of this class. This method will create the
   * singleton instance if needed.
   * 
   * @param context
   *            Application context from the Spil SDK
   * @return the game data manager singleton
   */
  public static SpilGameDataManager getInstance(Context context) {
    // The context only matters on the first call. Later calls get the existing instance and ignore
    // their argument until resetGameData clears it.
    if (mInstance == null) {
      synchronized (lock) {
        if (mInstance == null) {
          mInstance = new SpilGameDataManager(context);
        }
      }
    }
    return mInstance;
  }

  /**
   * Loads the game data JSON file embedded in the assets folder.
   * 
   * @return the game data JSON, or null if the file cannot be read
   */
  private String loadGameDataFromAssets() {
    String json = null;
    try {
      InputStream is = context.getAssets().open("defaultGameData.json");
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      LoggingUtil.d("The 'defaultGameData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
      return null;
    }

    return json;
  }

  /**
   * Returns an ArrayList with all Gacha Items.
   */
  public ArrayList<Item> getAllGachas() {
    SpilGameData mGameData = getGameData();
    ArrayList<Item> gachas = new ArrayList<Item>();
    if (mGameData != null) {
      for (Item item : mGameData.getItemsMap().values()) {
        if (item.isGacha() == true) {
          gachas.add(item);
        }
      }
    } else {
      // Null means no game data at all. An empty list means data loaded but no item is a gacha.
      gachas = null;
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
    }
    return gachas;
  }

  /**
   * Returns a Bundle with the given ID
   * 
   * @param id
   *            The Bundle's in-game identifier
   */
  public Bundle getBundle(int id) {
    Bundle bundle = null;
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      // An unknown id returns null with no callback. The error only fires when no game data could
      // be loaded.
      bundle = mGameData.getBundlesMap().get(id);
    } else {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.BundleNotFound);
    }
    return bundle;
  }

  /**
   * Returns a Currency with the given ID
   * 
   * @param id
   *            The Currency's in-game identifier
   */
  public Currency getCurrency(int id) {
    Currency currency = null;
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      currency = mGameData.getCurrenciesMap().get(id);
    } else {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
    }
    return currency;
  }

  /**
   * Returns a Gacha with the given ID; If Item is not a Gacha, it returns null
   * 
   * @param id
   *            The Gacha's in-game identifier
   */
  public Item getGacha(int id) {
    Item gacha = null;
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      gacha = mGameData.getItemsMap().get(id);
      // Unknown ids and items that exist but are not gachas both report GachaNotFound and return
      // null.
      if (gacha == null || !gacha.isGacha()) {
        SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
        gacha = null;
      }
    } else {
      gacha = null;
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
    }
    return gacha;
  }

  /**
   * 
   * @return the game data object cached in memory
   */
  public SpilGameData getGameData() {
    // Lookup order is memory, then the "spilGameData" storage key, then the bundled asset. The
    // first source that yields data is cached in memory, so later calls never reach storage or
    // assets.
    SpilGameData gameData = null;
    // First try to use the in memory object.
    if (this.spilGameData != null) {
      gameData = spilGameData;
    } else {
      // Second try to load it from storage.
      String storedGameData = storageUtil.getString("spilGameData", null);
      if (storedGameData != null) {
        this.spilGameData = gson.fromJson(storedGameData, SpilGameData.class);
        gameData = spilGameData;
      } else {
        // Third, try to load it from assets.
        String gameDataJSON = loadGameDataFromAssets();
        if (gameDataJSON != null && gameDataJSON.length() > 0) {
          this.spilGameData = gson.fromJson(gameDataJSON, SpilGameData.class);
          spilGameData.Build();
          storageUtil.putString("spilGameData", gson.toJson(spilGameData));
          gameData = spilGameData;
        } else {
          // Only this method's LoadFailed report is limited to once per instance. Callers such as
          // getAllGachas add their own error on a null result, so the first failure can raise two
          // callbacks.
          if (!this.loadFailedFired) {
            SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            this.loadFailedFired = true;
          }
        }
      }
    }
    return gameData;
  }

  /**
   * @return the GameData object in JSON format
   */
  public String getGameDataJSON() {
    String mSpilGameDataJSON = null;
    // Only the in-memory copy is checked. This returns null until getGameData or processGameData
    // has filled it, without trying storage or assets.
    if (spilGameData != null) {
      mSpilGameDataJSON = spilGameData.Build(getGameData());
    }

    return mSpilGameDataJSON;
  }

  /**
   * Returns an Item with the given ID
   * 
   * @param id
   *            The Item's in-game identifier
   */
  public Item getItem(int id) {
    Item item = null;
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      item = mGameData.getItemsMap().get(id);
    } else {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
    }
    return item;
  }

  /**
   * Returns the JSON for the current shop
   */
  public String getShop() {
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      // Validate the existence of every Bundle in the shop
      for (int tab = 0; tab < mGameData.getShop().size(); tab++) {
        Tab curTab = mGameData.getShop().get(tab);
        for (int entry = 0; entry < curTab.getEntries().size(); entry++) {
          if (!mGameData.getBundlesMap().containsKey(curTab.getEntries().get(entry).getId())) {
            SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            requestGameData();
            return null;
          }
        }
      }

      return gson.toJson(mGameData.getShop());
    } else {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
      return null;
    }
  }

  /**
   * Loads the given game data in the manager.
   * 
   * @param mCurrenciesMap
   *            The map of Currencies to be associated with this game data model
   * @param mItemsMap
   *            The map of Items to be associated with this game data model
   * @param mBundlesMap
   *            The map of Bundles to be associated with this game data model
   * @param mShop
   *            The Shop to be associated with this game data model
   */
  public void processGameData(HashMap<Integer, Currency> mCurrenciesMap, HashMap<Integer, Item> mItemsMap,
 HashMap<Integer, Bundle> mBundlesMap,
      ArrayList<Tab> mShop) {
    // New data is merged into an existing model. If none can be loaded, the call does nothing and
    // fires no callback.
    SpilGameData mGameData = getGameData();
    if (mGameData != null) {
      mGameData.setCurrenciesMap(mCurrenciesMap);
      mGameData.setItemsMap(mItemsMap);
      mGameData.setBundlesMap(mBundlesMap);
      mGameData.setShop(mShop);
      try {
        // Add any additional currencies to the player's wallet
        Wallet wallet = UserDataManager.getInstance(context).getUserData().getWallet();
        // Currencies new to the game data get a fresh wallet entry. Existing entries are left
        // untouched, so balances survive the update.
        for (Map.Entry<Integer, Currency> curCurrency : mGameData.getCurrenciesMap().entrySet()) {
          if (!wallet.getCurrenciesMap().containsKey(curCurrency.getKey())) {
            wallet.getCurrenciesMap().put(curCurrency.getValue().getId(), new PlayerCurrency(curCurrency.getValue()));
          }
        }
        // Get the currencies that are in the wallet but not in the new GameData
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        Iterator<Map.Entry<Integer, PlayerCurrency>> entries = wallet.getCurrenciesMap().entrySet().iterator();
        while (entries.hasNext()) {
          Map.Entry<Integer, PlayerCurrency> entry = entries.next();
          if (!mGameData.getCurrenciesMap().containsKey(entry.getKey())) {
            toRemove.add(entry.getKey());
          }
        }
        // Remove those currencies that are not in the new GameData
        for (Integer currencyId : toRemove) {
          wallet.getCurrenciesMap().remove(currencyId);
        }
      } catch (ClassCastException ex) {
        ex.printStackTrace();
      }
      updateGameData(mGameData);
      spilGameData = mGameData;
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataAvailable();
    }
  }

  public void requestGameData() {
    GameDataEvent gameDataEvent = new GameDataEvent(context);
    gameDataEvent.setRequestGameData();
    SpilSdk.getInstance(context).trackEvent(gameDataEvent, null);
  }

  /**
   * Clears all the local stored game data
   */
  public void resetGameData() {
    // The stored copy is dropped and the singleton cleared. The next getInstance builds a new
    // manager, which falls back to the bundled asset.
    this.context = null;
    this.spilGameData = null;
    storageUtil.remove("spilGameData");
    mInstance = null;
  }

  /**
   * Sets the currency limit by the given ID
   * 
   * @param id
   *            The Currency's in-game identifier
   * @param limit
   *            The new limit
   */
  public void setCurrencyLimit(int id, int limit) {
    SpilGameData mGameData = getGameData();
    UserData mUserData = UserDataManager.getInstance(context).getUserData();

    // Checks run in this order: game data, user data, then the currency in game data. Only the
    // first failing check reports an error.
    if (mGameData == null) {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
    } else if (mUserData == null) {
      SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
    } else if (!mGameData.getCurrenciesMap().containsKey(id)) {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
    } else {
      // The game-data limit is saved before the wallet is checked. A currency missing from the
      // wallet still keeps its new game-data limit, and the error goes to the user-data callbacks.
      mGameData.getCurrenciesMap().get(id).setLimit(limit);
      updateGameData(mGameData);
      if (!mUserData.getWallet().getCurrenciesMap().containsKey(id)) {
        SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
      } else {
        mUserData.getWallet().getCurrenciesMap().get(id).setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(mUserData);
        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetCurrencyLimit();
        gameDataEvent.addCustomData("id", id);
        gameDataEvent.addCustomData("name", mUserData.getWallet().getCurrenciesMap().get(id).getName());
        gameDataEvent.addCustomData("limit", limit);
        SpilSdk.getInstance(context).trackEvent(gameDataEvent, null);
      }
    }
  }

  /**
   * Sets the item limit by the given ID
   * 
   * @param id
   *            The Item's in-game identifier
   * @param limit
   *            The new limit
   */
  public void setItemLimit(int id, int limit) {
    SpilGameData mGameData = getGameData();
    UserData mUserData = UserDataManager.getInstance(context).getUserData();

    if (mGameData == null) {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
    } else if (mUserData == null) {
      SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
    } else if (!mGameData.getItemsMap().containsKey(id)) {
      SpilSdk.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
    } else {
      getGameData().getItemsMap().get(id).setLimit(limit);
      updateGameData(mGameData);
      // Unlike setCurrencyLimit, an item missing from the inventory is skipped with no error
      // callback. The game-data limit has already been saved.
      if (mUserData.getInventory().getItemsMap().containsKey(id)) {
        mUserData.getInventory().getItemsMap().get(id).setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(mUserData);
        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetItemLimit();
        gameDataEvent.addCustomData("id", id);
        gameDataEvent.addCustomData("name", mUserData.getInventory().getItemsMap().get(id).getName());
        gameDataEvent.addCustomData("limit", limit);
        SpilSdk.getInstance(context).trackEvent(gameDataEvent, null);
      }
    }
  }

  /**
   * 
   * Updates the given SpilGameData object, syncing it to storage and
   * in memory object.
   * 
   * @param mSpilGameData
   *            The GameData model to update
   */
  public void updateGameData(SpilGameData mSpilGameData) {
    // Storage is written before the in-memory copy is replaced. If serialization throws, memory
    // keeps the previous data.
    storageUtil.putString("spilGameData", gson.toJson(mSpilGameData));
    spilGameData = mSpilGameData;
  }
}
