/*
 * Turns a game data Currency definition into a wallet entry. The constructor copies only the
 * definition fields, so the balance, delta and overflow start at zero. clone copies every field.
 * Since all fields are primitives or strings, the copy is independent of the source.
 */
package io.pelradex.sdk.models.userdata.wallet;

import io.pelradex.sdk.models.gamedata.currencies.Currency;

/**
 * A currency in the player's wallet: the balance, the change not yet sent (delta) and what
 * overflowed the limit, with a copy of the currency's game data definition.
 */
public class PlayerCurrency {
    /**
     * Key under which Wallet stores this currency in its currenciesMap, and the id
     * Wallet.updateCurrency looks up.
     */
    private int id;
    private String name;
    private int type;
    /**
     * Not set from initialValue by the constructor. It stays zero until setCurrentBalance is
     * called.
     */
    private int currentBalance;
    /**
     * Wallet.updateCurrency copies this, together with the balance, onto the stored currency with
     * the same id.
     */
    private int delta;
    private int limit;
    private int overflow;
    private int initialValue;
    private String displayName;
    private String displayDescription;
    private String imageUrl;

    /**
     * Leaves all fields at zero or null, and clone fills them afterwards.
     */
    public PlayerCurrency() {
    }

    public PlayerCurrency(Currency currency) {
        this.id = currency.getId();
        this.name = currency.getName();
        this.type = currency.getType();
        this.displayName = currency.getDisplayName();
        this.displayDescription = currency.getDisplayDescription();
        this.imageUrl = currency.getImageUrl();
        this.initialValue = currency.getInitialValue();
        // The limit comes from the definition. Nothing in this class compares the balance against
        // it.
        this.limit = currency.getLimit();
    }

    public PlayerCurrency clone() {
        PlayerCurrency copy = new PlayerCurrency();
        copy.id = this.id;
        copy.name = this.name;
        copy.type = this.type;
        copy.currentBalance = this.currentBalance;
        copy.delta = this.delta;
        copy.limit = this.limit;
        copy.overflow = this.overflow;
        copy.initialValue = this.initialValue;
        copy.displayName = this.displayName;
        copy.displayDescription = this.displayDescription;
        copy.imageUrl = this.imageUrl;
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    /**
     * No check against limit is made here, and overflow is left unchanged.
     */
    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOverflow() {
        return overflow;
    }

    /**
     * Changed only through this setter, then carried over by clone.
     */
    public void setOverflow(int overflow) {
        this.overflow = overflow;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
