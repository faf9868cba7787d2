package io.pelradex.sdk.models.gamedata;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game data: currencies, items and bundles keyed by id, and the shop. Parsed from the
 * "currencies", "items", "bundles" and "shop" arrays, whose lists Build turns into the maps.
 */
public class PelradexGameData {
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Bundle> bundles = new ArrayList<>();
    private ArrayList<Tab> shop = new ArrayList<>();

    /**
     * Filled by Build() from the lists above, or replaced by the setters.
     */
    private HashMap<Integer, Currency> currenciesMap = new HashMap<>();
    private HashMap<Integer, Item> itemsMap = new HashMap<>();
    private HashMap<Integer, Bundle> bundlesMap = new HashMap<>();

    /**
     * Fills the id maps from the parsed lists.
     */
    public PelradexGameData Build() {
        // Cleared first, so calling Build again drops ids that are no longer in the lists.
        currenciesMap.clear();
        for (Currency currency : currencies) {
            // A later entry with the same id replaces an earlier one, so a duplicate id keeps the
            // last entry.
            currenciesMap.put(currency.getId(), currency);
        }

        itemsMap.clear();
        for (Item item : items) {
            itemsMap.put(item.getId(), item);
        }

        bundlesMap.clear();
        for (Bundle bundle : bundles) {
            bundlesMap.put(bundle.getId(), bundle);
        }

        return this;
    }

    /**
     * Returns the game data as the game receives it: the "currencies", "items" and "bundles"
     * arrays read from the maps of the given game data, and its "shop".
     */
    public String Build(PelradexGameData gameData) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();

        // Map values are copied into lists so each one serialises as a JSON array. Their order
        // follows the HashMap, not the parsed lists.
        json.add("currencies", gson.toJsonTree(new ArrayList<>(gameData.getCurrenciesMap().values())));
        json.add("items", gson.toJsonTree(new ArrayList<>(gameData.getItemsMap().values())));
        json.add("bundles", gson.toJsonTree(new ArrayList<>(gameData.getBundlesMap().values())));
        json.add("shop", gson.toJsonTree(gameData.getShop()));

        return json.toString();
    }

    public HashMap<Integer, Currency> getCurrenciesMap() {
        return currenciesMap;
    }

    public void setCurrenciesMap(HashMap<Integer, Currency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public HashMap<Integer, Item> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(HashMap<Integer, Item> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public HashMap<Integer, Bundle> getBundlesMap() {
        return bundlesMap;
    }

    public void setBundlesMap(HashMap<Integer, Bundle> bundlesMap) {
        this.bundlesMap = bundlesMap;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    public void setShop(ArrayList<Tab> shop) {
        this.shop = shop;
    }
}
