package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

import java.util.ArrayList;

/**
 * Only the changes of one user data operation, as reported to the game. perkItems stays null
 * when no perks were applied.
 */
public class UpdatedUserData {
    /**
     * All lists except perkItems start empty and are never null unless reassigned.
     */
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    public int gachaId;
    public int bundleId;
    /**
     * Null rather than empty when no perks were applied, so check for null before reading it.
     */
    public ArrayList<PerkItem> perkItems;
    public ArrayList<String> claimedContainers = new ArrayList<>();
    public ArrayList<String> claimedMissions = new ArrayList<>();
    public String transactionId;
}
