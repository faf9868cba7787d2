package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class containing the current player inventory.
 * Has its own updateItem command, an itemsMap keyed by item id and a uniqueItemsMap keyed by
 * unique id.
 * Can turn itself into a JSONObject using Gson without the maps.
 */
public class Inventory {

	private ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<Integer, PlayerItem>();

	private ArrayList<PlayerItem> items = new ArrayList<PlayerItem>();

	private ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<String, UniquePlayerItem>();

	private ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<UniquePlayerItem>();
	private String logic;
	private long offset;

	/**
	 * Rebuilds both maps from the lists, as after Gson has filled only the lists.
	 */
	public Inventory Build() {
		this.itemsMap.clear();
		for (PlayerItem item : this.items) {
			this.itemsMap.put(item.getId(), item);
		}

		this.uniqueItemsMap.clear();
		for (UniquePlayerItem uniqueItem : this.uniqueItems) {
			this.uniqueItemsMap.put(uniqueItem.getUniqueId(), uniqueItem);
		}

		return this;
	}

	/**
	 * Builds a data transfer object out of the current inventory,
	 * skipping items whose amount and delta are both zero.
	 */
	public Inventory BuildForJson() {

		Inventory forJson = new Inventory();

		// Reads the map, not the items list. The result holds these same item objects, and its own
		// map stays empty.
		for (PlayerItem item : this.itemsMap.values()) {
			// An item is dropped only when both values are zero; amount 0 with delta -2 is still
			// sent.
			if (item.getAmount() != 0 || item.getDelta() != 0) {
				forJson.items.add(item);
			}
		}

		// Unique items follow the same rule, so a removed one (amount 0, delta -1) is still sent.
		for (UniquePlayerItem uniqueItem : this.uniqueItemsMap.values()) {
			if (uniqueItem.getAmount() != 0 || uniqueItem.getDelta() != 0) {
				forJson.uniqueItems.add(uniqueItem);
			}
		}

		forJson.setOffset(this.offset);
		forJson.setLogic(this.logic);
		return forJson;

	}

	/**
	 * Clones the inventory object to a new inventory object.
	 */
	public Inventory clone() {
		Inventory copy = new Inventory();

		// The map and the list are copied separately, so an item held in both becomes two
		// independent clones.
		if (this.itemsMap != null) {
			Iterator<Map.Entry<Integer, PlayerItem>> it = this.itemsMap.entrySet().iterator();
			Map.Entry<Integer, PlayerItem> entry;
			while (it.hasNext()) {
				entry = it.next();
				copy.getItemsMap().put(entry.getKey(), entry.getValue().clone());
			}
		}

		if (this.items != null) {
			for (PlayerItem item : this.items) {
				copy.getItems().add(item.clone());
			}
		}

		if (this.uniqueItemsMap != null) {
			for (Map.Entry<String, UniquePlayerItem> uniqueEntry : this.uniqueItemsMap.entrySet()) {
				copy.getUniqueItemsMap().put(uniqueEntry.getKey(), uniqueEntry.getValue().clone());
			}
		}

		if (this.uniqueItems != null) {
			for (UniquePlayerItem uniqueItem : this.uniqueItems) {
				copy.getUniqueItems().add(uniqueItem.clone());
			}
		}

		copy.setOffset(this.offset);
		copy.setLogic(this.logic);
		return copy;
	}

	/**
	 * @return Return a list of only the gacha's
	 */
	public ArrayList<PlayerItem> getGachas() {
		ArrayList<PlayerItem> gachas = new ArrayList<PlayerItem>();
		// Reads the items list, not the map, and returns the same item objects in a new list.
		for (PlayerItem item : this.getItems()) {
			if (item.isGacha()) {
				gachas.add(item);
			}
		}
		return gachas;
	}

	public ArrayList<PlayerItem> getItems() {
		return items;
	}

	public ConcurrentHashMap<Integer, PlayerItem> getItemsMap() {
		return itemsMap;
	}

	public ArrayList<UniquePlayerItem> getUniqueItems() {
		return uniqueItems;
	}

	public ConcurrentHashMap<String, UniquePlayerItem> getUniqueItemsMap() {
		return uniqueItemsMap;
	}

	public String getLogic() {
		return this.logic;
	}

	public long getOffset() {
		return offset;
	}

	public void setItems(ArrayList<PlayerItem> items) {
		this.items = items;
	}

	public void setItemsMap(ConcurrentHashMap<Integer, PlayerItem> itemsMap) {
		this.itemsMap = itemsMap;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Converts the inventory into a JSONObject without the items and unique items maps.
	 *
	 * @param gson
	 *        The gson object to use for creating the JSON
	 * @return JSONObject representing the inventory, or null if parsing failed.
	 */
	public JSONObject toJson(Gson gson) {
		JSONObject response = null;
		try {
			// Gson also writes both maps, so they are removed afterwards; on a JSONException the
			// method returns null.
			response = new JSONObject(gson.toJson(this));
			response.remove("itemsMap");
			response.remove("uniqueItemsMap");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public void updateItem(PlayerItem item) {
		// The item's id must already be a key in the map, or get returns null and this throws.
		// Only amount and delta are copied.
		itemsMap.get(item.getId()).setAmount(item.getAmount());
		itemsMap.get(item.getId()).setDelta(item.getDelta());
	}
}
