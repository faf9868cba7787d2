/*
 * Tests the user data and game data models with Gson alone, without the Robolectric runner. Gson
 * fills only the lists, so Build has to derive the id-keyed maps before they can be used. The
 * tests check that a store and load round-trip, the BuildForJson output and the merge payload keep
 * every currency, item and unique item. They also check that clone and PlayerItem copy nested
 * objects instead of sharing them.
 */
package io.pelradex.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

import org.junit.Test;

public class UserDataModelsTest {

    /**
     * A wallet with offset 5 and coins at 100 (limit 500), and an inventory with offset 7. The
     * inventory holds two swords, a gacha box with one content entry of weight 3, and unique item
     * a-1. Mission progress, meta and version entries are included too.
     */
    private static final String USER_DATA = "{"
            + "\"userID\":\"u1\",\"provider\":\"facebook\","
            + "\"wallet\":{\"offset\":5,\"currencies\":["
            + "{\"id\":1,\"name\":\"Coins\",\"type\":0,\"currentBalance\":100,\"delta\":0,\"limit\":500}]},"
            + "\"inventory\":{\"offset\":7,\"items\":["
            + "{\"id\":10,\"name\":\"Sword\",\"type\":0,\"amount\":2,\"delta\":0,\"value\":0},"
            + "{\"id\":11,\"name\":\"Box\",\"type\":0,\"amount\":1,\"delta\":0,\"isGacha\":true,"
            + "\"content\":[{\"type\":\"CURRENCY\",\"id\":1,\"amount\":50,\"weight\":3}]}],"
            + "\"uniqueItems\":[{\"uniqueId\":\"a-1\",\"id\":12,\"type\":0,\"amount\":1,\"delta\":0,"
            + "\"status\":\"CREATE\",\"uniqueProperties\":{\"level\":3}}]},"
            + "\"missionData\":{\"containerProgress\":[{\"containerId\":\"c1\",\"status\":\"IN_PROGRESS\"}],"
            + "\"missionProgress\":[{\"missionId\":\"m1\",\"status\":\"IN_PROGRESS\",\"progress\":{\"kills\":4}}]},"
            + "\"userDataMeta\":{\"deviceModel\":\"Pixel\",\"timezoneOffset\":60},"
            + "\"userDataVersions\":[{\"deviceId\":\"d1\",\"version\":3}]}";

    private final Gson gson = new Gson();

    @Test
    public void userDataReadChangedThroughMapsAndWrittenBackKeepsCurrenciesItemsAndUniqueItems() {
        // Build runs right after parsing, because the maps read below exist only after it.
        UserData userData = gson.fromJson(USER_DATA, UserData.class).Build();

        PlayerCurrency coins = userData.getWallet().getCurrenciesMap().get(1);
        // The currency taken from the map is changed and then passed to updateCurrency, and the
        // output shows balance 150 and delta 50.
        coins.setCurrentBalance(150);
        coins.setDelta(50);
        userData.getWallet().updateCurrency(coins);
        // The item amount is changed through the map entry alone, and the stored copy still shows
        // 3.
        userData.getInventory().getItemsMap().get(10).setAmount(3);
        // b-2 is parsed without a uniqueProperties key and is added only to the map.
        UniquePlayerItem added = gson.fromJson("{\"uniqueId\":\"b-2\",\"id\":12,\"amount\":1,\"delta\":1,\"status\":\"CREATE\"}", UniquePlayerItem.class);
        userData.getInventory().getUniqueItemsMap().put(added.getUniqueId(), added);

        // Stored and loaded again as UserDataManager does, then written as the game receives it.
        UserData stored = gson.fromJson(gson.toJson(userData.clone()), UserData.class);
        JsonObject wallet = JsonParser.parseString(gson.toJson(stored.getWallet().BuildForJson())).getAsJsonObject();
        JsonObject inventory = JsonParser.parseString(gson.toJson(stored.getInventory().BuildForJson())).getAsJsonObject();

        assertEquals(5, wallet.get("offset").getAsInt());
        JsonObject currency = wallet.getAsJsonArray("currencies").get(0).getAsJsonObject();
        assertEquals(150, currency.get("currentBalance").getAsInt());
        assertEquals(50, currency.get("delta").getAsInt());
        assertEquals(7, inventory.get("offset").getAsInt());
        assertEquals(2, inventory.getAsJsonArray("items").size());
        JsonArray uniqueItems = inventory.getAsJsonArray("uniqueItems");
        // a-1 and b-2 both appear, so the unique item put only into the map reaches the output.
        assertEquals(2, uniqueItems.size());
        for (int i = 0; i < uniqueItems.size(); i++) {
            JsonObject unique = uniqueItems.get(i).getAsJsonObject();
            // The keys mergeUserData requires of every unique item the game sends back.
            assertTrue(unique.has("uniqueId") && unique.has("status") && unique.has("uniqueProperties"));
        }
        assertEquals(3, stored.getInventory().getItemsMap().get(10).getAmount());
        assertEquals(12, stored.getInventory().getUniqueItemsMap().get("a-1").getId());
        assertEquals("facebook", stored.getProvider());

        // The merge payload leaves out the maps and keeps the "value" key of each item.
        JsonObject mergeInventory = JsonParser.parseString(userData.getInventory().BuildForJson().toJson(gson).toString()).getAsJsonObject();
        assertFalse(mergeInventory.has("itemsMap") || mergeInventory.has("uniqueItemsMap"));
        assertTrue(mergeInventory.getAsJsonArray("items").get(0).getAsJsonObject().has("value"));
        assertFalse(userData.getWallet().toJson(gson).has("currenciesMap"));

        // A merged inventory arrives with only its lists filled; Build makes its maps.
        Inventory merged = gson.fromJson(mergeInventory.toString(), Inventory.class);
        Wallet mergedWallet = gson.fromJson(wallet.toString(), Wallet.class);
        userData.setInventory(merged);
        userData.setWallet(mergedWallet);
        userData.Build();
        // Both unique items, including b-2, come back as map entries after the merge.
        assertEquals(2, userData.getInventory().getUniqueItemsMap().size());
        assertTrue(userData.getInventory().getUniqueItemsMap().containsKey("b-2"));
        assertEquals(150, userData.getWallet().getCurrenciesMap().get(1).getCurrentBalance());
    }

    @Test
    public void cloneGivesCopiesThatShareNoState() {
        UserData userData = gson.fromJson(USER_DATA, UserData.class).Build();
        // A private game state is set so that clone has to copy it as well.
        userData.setPrivateGameState(new GameState("private"));
        userData.getPrivateGameState().setData("{\"level\":1}");
        UserData copy = userData.clone();

        // Changes the copy at every nesting level: currency, gacha content, unique item, mission
        // progress, container status, meta, version and game state.
        copy.getWallet().getCurrenciesMap().get(1).setCurrentBalance(0);
        copy.getInventory().getItemsMap().get(11).getContent().get(0).setWeight(99);
        copy.getInventory().getUniqueItemsMap().get("a-1").setAmount(0);
        copy.getInventory().getUniqueItemsMap().remove("a-1");
        copy.getMissionData().getMissionProgress().get(0).getProgress().addProperty("kills", 9);
        copy.getMissionData().getContainerProgress().get(0).setStatus("COMPLETED");
        copy.getUserDataMeta().deviceModel = "Other";
        copy.getUserDataVersions().get(0).setVersion(4);
        copy.getPrivateGameState().setData("{}");

        // Each original value is unchanged, so clone copied every one of these nested objects
        // instead of sharing it.
        assertEquals(100, userData.getWallet().getCurrenciesMap().get(1).getCurrentBalance());
        assertEquals(3, userData.getInventory().getItemsMap().get(11).getContent().get(0).getWeight());
        assertEquals(1, userData.getInventory().getUniqueItemsMap().get("a-1").getAmount());
        assertEquals(4, userData.getMissionData().getMissionProgress().get(0).getProgress().get("kills").getAsInt());
        assertEquals("IN_PROGRESS", userData.getMissionData().getContainerProgress().get(0).getStatus());
        assertEquals("Pixel", userData.getUserDataMeta().deviceModel);
        assertEquals(3, userData.getUserDataVersions().get(0).getVersion());
        assertEquals("{\"level\":1}", userData.getPrivateGameState().getData());
        assertEquals("u1", copy.getUserID());
        // Even items left unchanged are separate instances in the copy.
        assertNotSame(userData.getInventory().getItemsMap().get(10), copy.getInventory().getItemsMap().get(10));
    }

    @Test
    public void gameDataBuildsItsMapsAndOwnedItemsCopyTheirDefinition() {
        // One currency with initial value 20, gacha box 11 with limit 5 and one content entry of
        // weight 2, bundle 3 priced 10 coins, and a shop with one entry.
        PelradexGameData gameData = gson.fromJson("{"
                + "\"currencies\":[{\"id\":1,\"name\":\"Coins\",\"initialValue\":20}],"
                + "\"items\":[{\"id\":11,\"name\":\"Box\",\"isGacha\":true,\"limit\":5,"
                + "\"content\":[{\"type\":\"ITEM\",\"id\":10,\"amount\":1,\"weight\":2}],\"properties\":{\"rare\":true}}],"
                + "\"bundles\":[{\"id\":3,\"prices\":[{\"currencyId\":1,\"value\":10}],\"items\":[{\"type\":\"ITEM\",\"id\":11,\"amount\":1}]}],"
                + "\"shop\":[{\"entries\":[{\"id\":3}]}]}", PelradexGameData.class).Build();

        assertEquals(20, gameData.getCurrenciesMap().get(1).getInitialValue());
        assertEquals(10, gameData.getBundlesMap().get(3).getPrices().get(0).getValue());
        // Build(gameData) returns the JSON string the game receives, which still holds the items
        // and the shop entries.
        JsonObject forGame = JsonParser.parseString(gameData.Build(gameData)).getAsJsonObject();
        assertEquals(11, forGame.getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(3, forGame.getAsJsonArray("shop").get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("id").getAsInt());

        // Stored maps come back as they were, as the manager loads stored game data without Build.
        PelradexGameData stored = gson.fromJson(gson.toJson(gameData), PelradexGameData.class);
        Item box = stored.getItemsMap().get(11);
        assertTrue(box.isGacha());

        // The owned item copies limit, gacha flag and content from its definition, so setting the
        // weight to 50 leaves the box's weight at 2.
        PlayerItem owned = new PlayerItem(box);
        owned.getContent().get(0).setWeight(50);
        assertEquals(5, owned.getLimit());
        assertTrue(owned.isGacha());
        assertEquals(2, box.getContent().get(0).getWeight());
    }
}
