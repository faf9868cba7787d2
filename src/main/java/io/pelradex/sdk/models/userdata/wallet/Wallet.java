package io.pelradex.sdk.models.userdata.wallet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class containing the current player wallet.
 * Has its own updateCurrency command and a currenciesMap keyed by currency id.
 * Can turn itself into a JSONObject using Gson without the currencies map.
 */
public class Wallet {

    /**
     * The map is the lookup copy of the list. After Gson fills only the list, Build must run
     * before updateCurrency or any lookup.
     */
    private ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<Integer, PlayerCurrency>();

    private ArrayList<PlayerCurrency> currencies = new ArrayList<PlayerCurrency>();
    private long offset;

    /**
     * Rebuilds the currencies map from the list, as after Gson has filled only the list.
     */
    public Wallet Build() {
        // Clearing first drops currencies no longer in the list. A duplicate id keeps the last
        // one.
        this.currenciesMap.clear();
        for (PlayerCurrency currency : this.currencies) {
            this.currenciesMap.put(currency.getId(), currency);
        }

        return this;
    }

    /**
     * Builds a data transfer object out of the current wallet. It reads the map, holds the same
     * currency objects, and its own map stays empty.
     */
    public Wallet BuildForJson() {
        Wallet forJson = new Wallet();

        // The order comes from the map, not the list. Unlike inventory items, currencies with zero
        // balance and zero delta are still included.
        forJson.currencies.addAll(this.currenciesMap.values());

        forJson.setOffset(this.offset);
        return forJson;
    }

    /**
     * Clones the wallet to a new wallet object.
     */
    public Wallet clone() {
        Wallet copy = new Wallet();

        // The map and the list are cloned separately, so a currency held in both becomes two
        // independent clones.
        for (Map.Entry<Integer, PlayerCurrency> entry : this.currenciesMap.entrySet()) {
            copy.getCurrenciesMap().put(entry.getKey(), entry.getValue().clone());
        }

        if (this.currencies != null) {
            for (PlayerCurrency currency : this.currencies) {
                copy.getCurrencies().add(currency.clone());
            }
        }

        copy.setOffset(this.offset);
        return copy;
    }

    public ArrayList<PlayerCurrency> getCurrencies() {
        return currencies;
    }

    public ConcurrentHashMap<Integer, PlayerCurrency> getCurrenciesMap() {
        return currenciesMap;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Converts the wallet into a JSONObject without the currencies map.
     *
     * @param gson The gson object to use for creating the JSON
     * @return JSONObject representing the wallet, or null if parsing failed.
     */
    public JSONObject toJson(Gson gson) {
        JSONObject response = null;
        try {
            response = new JSONObject(gson.toJson(this));
            response.remove("currenciesMap");
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Copies the balance and delta onto the stored currency with the same id.
     */
    public void updateCurrency(PlayerCurrency currency) {
        // The id must already be a key in the map, or get returns null and this throws. Only
        // balance and delta are copied.
        currenciesMap.get(currency.getId()).setCurrentBalance(currency.getCurrentBalance());
        currenciesMap.get(currency.getId()).setDelta(currency.getDelta());
    }
}
