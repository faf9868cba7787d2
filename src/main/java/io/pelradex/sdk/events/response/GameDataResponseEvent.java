/*
 * Turns a game data response into id-keyed maps of items, bundles and currencies, an ordered list
 * of shop tabs, and the raw packages array. processData hands all five to the game data manager. A
 * section missing from the response stays null. Any parsing exception is caught and printed, and
 * fields filled before the failure keep their values.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * This entity is used to identify and respond to game data related responses. This includes items and currencies.
 */
public class GameDataResponseEvent extends ResponseEvent {
	
	/**
	 * Keyed by getId(); if two entries share an id, the later one overwrites the earlier.
	 */
	private HashMap<Integer, Bundle> bundles = null;
	private HashMap<Integer, Item> items = null;
	private HashMap<Integer, Currency> currencies = null;
	private ArrayList<Tab> shop = null;
	private JSONArray packages = null;
	
	GameDataResponseEvent(ResponseEvent responseEvent) {
		try {
			
			// Parse JSON
			Gson gson = new Gson();
			JSONArray jsonArray;
		
			if (responseEvent.responseData.has("items")) {
				items = new HashMap<Integer, Item>();		
				jsonArray = responseEvent.responseData.getJSONArray("items");
				// Used to turn each item's properties into a Gson tree.
				JsonParser parser = new JsonParser();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Item item = gson.fromJson(jsonArray.getJSONObject(i).toString(), Item.class);
					// Properties are carried over by string round-trip from org.json to a Gson
					// JsonObject. The cast requires the value to be an object.
					if (jsonArray.getJSONObject(i).has("properties"))
						item.setProperties((JsonObject) parser.parse(jsonArray.getJSONObject(i).getJSONObject("properties").toString()));
	
					items.put(item.getId(), item);
				}
			}
			
			if (responseEvent.responseData.has("bundles")) {
				bundles = new HashMap<Integer, Bundle>();
				jsonArray = responseEvent.responseData.getJSONArray("bundles");		
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Bundle bundle = gson.fromJson(jsonArray.getJSONObject(i).toString(), Bundle.class);
					bundles.put(bundle.getId(), bundle);
				}
			}
			
			if (responseEvent.responseData.has("currencies")) {
				currencies = new HashMap<Integer, Currency>();
				jsonArray = responseEvent.responseData.getJSONArray("currencies");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Currency currency = gson.fromJson(jsonArray.getJSONObject(i).toString(), Currency.class);
					currencies.put(currency.getId(), currency);
				}
			}
			
			if (responseEvent.responseData.has("shop")) {
				// A list, not a map, so tabs keep the order they had in the response.
				shop = new ArrayList<Tab>();
				jsonArray = responseEvent.responseData.getJSONArray("shop");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Tab tab = gson.fromJson(jsonArray.getJSONObject(i).toString(), Tab.class);
					shop.add(tab);
				}
			}
			
			// Unlike getJSONArray above, optJSONArray returns null instead of throwing when
			// packages is missing or not an array.
			packages = responseEvent.responseData.optJSONArray("packages");
			
			// Set response event type and data
			setName(responseEvent.getName());
			// Name, type, action and data are copied only once all parsing has succeeded; an
			// earlier exception leaves them unset.
			setType(responseEvent.getType());
			setAction(responseEvent.getAction());
			this.responseData = responseEvent.responseData;
			
		} catch (Exception e) {
			   e.printStackTrace();
		}
	}
	
	/**
	 * Passes along every collection as it is, including ones left null because the response lacked
	 * them.
	 */
	public void processData(Context context) {
		LoggingUtil.d("Processing data for GameDataResponseEvent");
		
		PelradexGameDataManager.getInstance(context).processGameData(currencies, items, bundles, shop, packages);
	}
}
