/*
 * Applies player-driven changes to the wallet and inventory held in a UserData object: bundle
 * purchases and openings, gacha draws, direct currency and item changes, and server-ordered
 * resets. Each mutating path edits the in-memory wallet or inventory, bumps the user data version
 * and meta through UserDataManager, persists it, reports the changed entries through the
 * playerDataUpdated callback, and sends a player data event through PlayerDataSending. Currency
 * and item changes are also fed to updateTieredEvent, which advances progress on the matching
 * active tiered event. Amounts above a positive limit are clamped, and the excess is added to the
 * entry's overflow.
 */
package com.ixdanix.spilsdk.userdata.playerdata.functions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.gamedata.promotions.PromotionsManager;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.bundles.BundleItem;
import com.ixdanix.spilsdk.models.gamedata.bundles.BundlePrice;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.gacha.GachaContent;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.gamedata.promotion.ExtraEntity;
import com.ixdanix.spilsdk.models.gamedata.promotion.PriceOverride;
import com.ixdanix.spilsdk.models.gamedata.promotion.Promotion;
import com.ixdanix.spilsdk.models.tier.TieredEvent;
import com.ixdanix.spilsdk.models.tier.TieredEventProgress;
import com.ixdanix.spilsdk.models.tier.TieredEventTier;
import com.ixdanix.spilsdk.models.userdata.UpdatedUserData;
import com.ixdanix.spilsdk.models.userdata.UserData;
import com.ixdanix.spilsdk.models.userdata.inventory.PlayerItem;
import com.ixdanix.spilsdk.models.userdata.wallet.PlayerCurrency;
import com.ixdanix.spilsdk.tier.TieredEventsManager;
import com.ixdanix.spilsdk.userdata.UserDataManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to maintain and modify player data related information
 */
public class PlayerDataOperations
{
	/**
	 * This function purchases a bundle depending on the bundle ID that
	 * is sent. The wallet and inventory are updated accordingly with
	 * the items/amount found in the bundle.
	 * 
	 * @param context to access preferences
	 * @param userData object 
	 * @param bundle object 
	 * @param gson object
	 * @param reason 
	 * @param reasonDetail 
	 * @param location offer screen in game that has triggered this bundle purchase
	 * @param receipt actual receipt for real currency purchases
	 */
	public static void buyBundle(Context context, UserData userData, Bundle bundle, Gson gson, String reason, String reasonDetail, String location, String receipt)
	{
		// Collects only the currencies and items that this call changed; it is the payload handed
		// to playerDataUpdated near the end.
		UpdatedUserData updatedUserData = new UpdatedUserData();

		// The promotion counts only when one exists for this bundle id and isValid returns true;
		// validPromotion then gates the price override, the extra entities and the purchase count.
		Promotion promotion = PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId());
		boolean validPromotion = false;
		if(promotion!=null)
		{
			validPromotion = promotion.isValid();
		}

		//get bundle price
		ArrayList<BundlePrice> prices = new ArrayList<>();

		if(validPromotion)
		{
			// Each price override becomes a BundlePrice; if the promotion has no overrides, the
			// list stays empty and the bundle's own prices are used below.
			for(PriceOverride priceOverride : promotion.getPriceOverride())
			{
				BundlePrice overridePrice = new BundlePrice();
				overridePrice.setCurrencyId(priceOverride.getId());
				overridePrice.setValue(priceOverride.getAmount());
				prices.add(overridePrice);
			}
		}

		if(prices.isEmpty())
		{
			prices = bundle.getPrices();
		}

		// Writing the effective prices back onto the bundle means the Bundle later passed to
		// sendUpdatePlayerDataEvent carries the promoted prices, not the catalogue ones.
		bundle.setPrices(prices);

		//check if player can afford every price before any currency is charged
		for(BundlePrice bundlePrice : prices)
		{
			// This first pass only checks balances, so a bundle priced in two currencies is
			// refused before either is charged; for example, a price of 100 coins and 5 gems
			// against 200 coins and 3 gems fails on gems with no balance touched.
			PlayerCurrency spentCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());

			if(spentCurrency == null)
			{
				SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
				return;
			}
			else if(spentCurrency.getCurrentBalance() - bundlePrice.getValue() < 0)
			{
				SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
				return;
			}
		}

		//charge the player
		for(BundlePrice bundlePrice : prices)
		{
			PlayerCurrency spentCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());

			if(spentCurrency != null)
			{
				int newCurrencyBalance = spentCurrency.getCurrentBalance() - bundlePrice.getValue();

				if(newCurrencyBalance < 0)
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
					return;
				}
				else
				{
					int delta = spentCurrency.getDelta();
					spentCurrency.setDelta(delta - bundlePrice.getValue() == 0 ? -bundlePrice.getValue() : delta - bundlePrice.getValue());

					// The charged balance goes into the wallet and into the report list; nothing
					// is persisted until updateUserData runs after all grants.
					spentCurrency.setCurrentBalance(newCurrencyBalance);
					userData.getWallet().updateCurrency(spentCurrency);
					updatedUserData.currencies.add(spentCurrency);
				}
			}
			else
			{
				SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
				return;
			}
		}

		//after verifying player can afford, update wallet/inventory
		for(BundleItem bundleItem : bundle.getItems())
		{
			// Bundle entries typed "CURRENCY" go to the wallet; every other type is looked up as a
			// game-data Item and goes to the inventory.
			if(bundleItem.getType().equals("CURRENCY"))
			{
				PlayerCurrency updatedCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundleItem.getId());

				if(updatedCurrency != null)
				{
					int newCurrencyBalance = updatedCurrency.getCurrentBalance() + bundleItem.getAmount();

					int currencyLimit = updatedCurrency.getLimit();

					// A limit of zero or less means no cap. Otherwise the excess goes to overflow:
					// a balance of 80, a limit of 100 and a grant of 50 give 130, so overflow
					// rises by 30 and the balance becomes 100, while the delta below still grows
					// by the full 50.
					if(currencyLimit>0 && newCurrencyBalance > currencyLimit)
					{
						updatedCurrency.setOverflow(newCurrencyBalance - currencyLimit + updatedCurrency.getOverflow());
						newCurrencyBalance = currencyLimit;
					}

					updatedCurrency.setCurrentBalance(newCurrencyBalance);
					int delta = updatedCurrency.getDelta();
					updatedCurrency.setDelta(delta + bundleItem.getAmount());

					userData.getWallet().updateCurrency(updatedCurrency);
					updatedUserData.currencies.add(updatedCurrency);
				}
				else
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
					return;
				}
			}
			else
			{
				// A new PlayerItem built from the game-data Item supplies the inventory limit and,
				// when the player does not own the item yet, the new inventory entry.
				Item bundledItem = SpilGameDataManager.getInstance(context).getItem(bundleItem.getId());

				if(bundledItem!=null)
				{
					PlayerItem bundlePlayerItem = new PlayerItem(bundledItem);

					PlayerItem recordedItem = userData.getInventory().getItemsMap().get(bundlePlayerItem.getId());

					int inventoryLimit = bundlePlayerItem.getLimit();
					// For an owned item, the granted amount is added and clamped, and the delta is
					// set to this grant's amount rather than added to the previous delta.
					if(recordedItem != null)
					{
						int updatedAmount = recordedItem.getAmount() + bundleItem.getAmount();

						if(inventoryLimit >0 && updatedAmount > inventoryLimit)
						{
							recordedItem.setOverflow(updatedAmount - inventoryLimit + recordedItem.getOverflow());
							updatedAmount = inventoryLimit;
						}

						recordedItem.setDelta(bundleItem.getAmount());
						recordedItem.setAmount(updatedAmount);

						userData.getInventory().updateItem(recordedItem);
						updatedUserData.items.add(recordedItem);
					}
					else
					{
						// For an item not yet owned, the capped amount becomes both its amount and
						// its delta, and the entry is put straight into the items map.
						int updatedAmount = bundleItem.getAmount();

						if(inventoryLimit >0 && updatedAmount > inventoryLimit)
						{
							bundlePlayerItem.setOverflow(updatedAmount - inventoryLimit + bundlePlayerItem.getOverflow());
							updatedAmount = inventoryLimit;
						}

						bundlePlayerItem.setDelta(updatedAmount);
						bundlePlayerItem.setAmount(updatedAmount);


						userData.getInventory().getItemsMap().put(bundlePlayerItem.getId(), bundlePlayerItem);
						updatedUserData.items.add(bundlePlayerItem);
					}
				}
				else
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
					return;
				}
			}
		}

		if(validPromotion)
		{
			// Promotion extras are granted on top of the bundle contents; entity types other than
			// CURRENCY, ITEM and GACHA are passed over without an error.
			for(ExtraEntity extraEntity: promotion.getExtraEntities())
			{
				if(extraEntity.getType().equals("CURRENCY"))
				{
					PlayerCurrency updatedCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(extraEntity.getId());

					if(updatedCurrency != null)
					{
						int newCurrencyBalance = updatedCurrency.getCurrentBalance() + extraEntity.getAmount();

						int currencyLimit = updatedCurrency.getLimit();
						if(currencyLimit >0 && newCurrencyBalance > currencyLimit)
						{
							updatedCurrency.setOverflow(newCurrencyBalance - currencyLimit + updatedCurrency.getOverflow());
							newCurrencyBalance = currencyLimit;
						}

						updatedCurrency.setCurrentBalance(newCurrencyBalance);
						int delta = updatedCurrency.getDelta();
						updatedCurrency.setDelta(delta + extraEntity.getAmount());

						userData.getWallet().updateCurrency(updatedCurrency);

						// The same currency may already be listed from the price or the bundle
						// contents; the earlier entry is removed so the report holds the latest
						// object for that id.
						PlayerCurrency alreadyRegisteredCurrency = null;
						for (PlayerCurrency tempCurrency : updatedUserData.currencies)
						{
							if(tempCurrency.getId() == extraEntity.getId())
							{
								alreadyRegisteredCurrency = tempCurrency;
								break;
							}
						}
						if(alreadyRegisteredCurrency!=null)
						{
							updatedUserData.currencies.remove(alreadyRegisteredCurrency);
						}

						updatedUserData.currencies.add(updatedCurrency);
					}
					else
					{
						SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
						return;
					}
				}
				else if(extraEntity.getType().equals("ITEM") || extraEntity.getType().equals("GACHA"))
				{
					Item bundledItem = SpilGameDataManager.getInstance(context).getItem(extraEntity.getId());

					if(bundledItem!=null)
					{
						PlayerItem bundlePlayerItem = new PlayerItem(bundledItem);

						PlayerItem recordedItem = userData.getInventory().getItemsMap().get(bundlePlayerItem.getId());

						int inventoryLimit = bundlePlayerItem.getLimit();
						if(recordedItem != null)
						{
							int updatedAmount = recordedItem.getAmount() + extraEntity.getAmount();

							if(inventoryLimit >0 && updatedAmount > inventoryLimit)
							{
								recordedItem.setOverflow(updatedAmount - inventoryLimit + recordedItem.getOverflow());
								updatedAmount = inventoryLimit;
							}

							// Unlike bundle contents, extras add to the item's existing delta, so
							// a bundle item and an extra of the same id both show in the delta.
							int delta = recordedItem.getDelta();
							recordedItem.setDelta(delta + extraEntity.getAmount());
							recordedItem.setAmount(updatedAmount);

							userData.getInventory().updateItem(recordedItem);
							PlayerItem alreadyRegisteredItem = null;
							for (PlayerItem tempItem : updatedUserData.items)
							{
								if(tempItem.getId() == recordedItem.getId())
								{
									alreadyRegisteredItem = tempItem;
									break;
								}
							}
							if(alreadyRegisteredItem!=null)
							{
								updatedUserData.items.remove(alreadyRegisteredItem);
							}

							updatedUserData.items.add(recordedItem);
						}
						else
						{
							int updatedAmount = extraEntity.getAmount();

							if(inventoryLimit >0 && extraEntity.getAmount() > inventoryLimit)
							{
								bundlePlayerItem.setOverflow(updatedAmount - inventoryLimit + bundlePlayerItem.getOverflow());
								updatedAmount = inventoryLimit;
							}

							bundlePlayerItem.setDelta(updatedAmount);
							bundlePlayerItem.setAmount(updatedAmount);

							userData.getInventory().getItemsMap().put(bundlePlayerItem.getId(), bundlePlayerItem);
							updatedUserData.items.add(bundlePlayerItem);
						}
					}
					else
					{
						SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
						return;
					}
				}
			}
		}

		// The version and meta are updated first, and the returned object is what updateUserData
		// persists, so the stored copy carries the new version.
		userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);

		userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

		UserDataManager.getInstance(context).updateUserData(userData);

		// Gacha items with a nonzero pending delta that are not already listed are appended, so
		// the callback also reports them even when this purchase did not touch them.
		for(PlayerItem playerItem : userData.getInventory().getItemsMap().values())
		{
			if(playerItem.isGacha())
			{
				if(playerItem.getDelta()!=0 && !updatedUserData.items.contains(playerItem))
				{
					updatedUserData.items.add(playerItem);
				}
			}
		}
		SpilSdk.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData);

		if(validPromotion)
		{
			// The purchase count is raised on the object held by PromotionsManager, based on the
			// count read at the start, and the bought promotion is then reported.
			PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId()).setAmountPurchased(promotion.getAmountPurchased() + 1);
			PromotionsManager.getInstance(context).sendBoughtPromotion(bundle.getId());
		}

		// The web view learns of success only after the local state has been saved and reported.
		sendWebViewBundleResponse(true, bundle.getId());

		PlayerDataSending.sendUpdatePlayerDataEvent(context,gson, userData,bundle,reason,reasonDetail, location,receipt);

		// Each paid price is passed as a negative amount, which updateTieredEvent counts only for
		// events of type "spend".
		for (BundlePrice price : prices) {
			updateTieredEvent(context,price.getCurrencyId(), -price.getValue(),"CURRENCY");
		}
	}

	/**
	 * This function opens a bundle, updating the player's wallet/inventory accordingly
	 * 
	 * @param context to get preferences
	 * @param userData object 
	 * @param bundle object found in the player's inventory
	 * @param gson object
	 * @param reason 
	 * @param reasonDetail 
	 * @param location 
	 */
	public static void openBundle(final Context context, UserData userData, final Bundle bundle, final Gson gson, final String reason, final String reasonDetail, final String location)
	{
		// Grants the bundle's contents with the same clamping and delta rules as buyBundle, but
		// with no price, no affordability check and no promotion.
		UpdatedUserData updatedUserData = new UpdatedUserData();

		for(BundleItem bundleItem : bundle.getItems())
		{
			if(bundleItem.getType().equals("CURRENCY"))
			{
				PlayerCurrency updatedCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundleItem.getId());

				if(updatedCurrency != null)
				{
					int newCurrencyBalance = updatedCurrency.getCurrentBalance() + bundleItem.getAmount();

					int currencyLimit = updatedCurrency.getLimit();
					if(currencyLimit > 0 && newCurrencyBalance > currencyLimit)
					{
						updatedCurrency.setOverflow(newCurrencyBalance - currencyLimit + updatedCurrency.getOverflow());
						newCurrencyBalance = currencyLimit;
					}

					updatedCurrency.setCurrentBalance(newCurrencyBalance);
					int delta = updatedCurrency.getDelta();
					updatedCurrency.setDelta(delta + bundleItem.getAmount());

					userData.getWallet().updateCurrency(updatedCurrency);
					updatedUserData.currencies.add(updatedCurrency);
				}
				else
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
					return;
				}
			}
			else
			{
				Item bundledItem = SpilGameDataManager.getInstance(context).getItem(bundleItem.getId());

				if(bundledItem!=null)
				{
					PlayerItem bundlePlayerItem = new PlayerItem(bundledItem);
					PlayerItem recordedItem = userData.getInventory().getItemsMap().get(bundlePlayerItem.getId());

					int inventoryLimit = bundlePlayerItem.getLimit();
					if(recordedItem != null)
					{
						int updatedAmount = recordedItem.getAmount() + bundleItem.getAmount();

						

						if(inventoryLimit>0 && updatedAmount > inventoryLimit)
						{
							recordedItem.setOverflow(updatedAmount - inventoryLimit + recordedItem.getOverflow());
							updatedAmount = inventoryLimit;
						}

						recordedItem.setDelta(bundleItem.getAmount());
						recordedItem.setAmount(updatedAmount);

						userData.getInventory().updateItem(recordedItem);
						updatedUserData.items.add(recordedItem);
					}
					else
					{
						int updatedAmount = bundleItem.getAmount();

						if(inventoryLimit>0 && updatedAmount > inventoryLimit)
						{
							bundlePlayerItem.setOverflow(updatedAmount - inventoryLimit + bundlePlayerItem.getOverflow());
							updatedAmount = inventoryLimit;
						}

						bundlePlayerItem.setDelta(updatedAmount);
						bundlePlayerItem.setAmount(updatedAmount);

						userData.getInventory().getItemsMap().put(bundlePlayerItem.getId(), bundlePlayerItem);
						updatedUserData.items.add(bundlePlayerItem);
					}
				}
				else
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
					return;
				}
			}
		}

		userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);

		userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

		UserDataManager.getInstance(context).updateUserData(userData);

		for(PlayerItem playerItem : userData.getInventory().getItemsMap().values())
		{
			if(playerItem.isGacha())
			{
				if(playerItem.getDelta()!=0 && !updatedUserData.items.contains(playerItem))
				{
					updatedUserData.items.add(playerItem);
				}
			}
		}
		SpilSdk.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData);

		// The anonymous Runnable below can capture only a final variable, and userData was
		// reassigned above.
		final UserData finalUserData = userData;
		Handler handler = new Handler(Looper.getMainLooper());
		// The player data event goes out one second later on the main looper, after the local save
		// and the callback have already run; no receipt is sent for an opened bundle.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				PlayerDataSending.sendUpdatePlayerDataEvent(context,gson, finalUserData,bundle,reason,reasonDetail, location,null);
			}
		}, 1000);
	}

	/**
	 * This function opens one gacha box: it picks one content entry by weight, subtracts 1 from
	 * the number of boxes in the player's inventory and hands the picked content (CURRENCY, ITEM,
	 * BUNDLE, GACHA or NONE) to the player.
	 * 
	 * @param context to get preferences
	 * @param userData object 
	 * @param gachaBox object found in the player's inventory
	 * @param reason 
	 * @param reasonDetail 
	 * @param location 
	 */
	public static void openGacha(Context context, UserData userData, PlayerItem gachaBox, String reason, String reasonDetail, String location)
	{
		// Three cases are reported through userDataError and change nothing: no boxes left, an
		// empty content list, or a total weight of zero.
		if(gachaBox.getAmount()<1)
		{
			SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughGachaBoxes);
		}
		else if(gachaBox.getContent().isEmpty())
		{
			SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
		}
		else
		{
			// The weights are summed so that a single random draw can select an entry in
			// proportion to its weight.
			int weightCount=0;
			for(int i=0; i<gachaBox.getContent().size(); i++)
			{
				weightCount += gachaBox.getContent().get(i).getWeight();
			}

			if(weightCount==0)
			{
				SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
			}
			else
			{
				Random random = new Random();
				// The draw falls in 0 to weightCount-1. With weights 1, 3 and 6 the total is 10: a
				// draw of 0 picks the first entry, 1 to 3 the second, and 4 to 9 the third. An
				// entry with weight 0 can never be picked.
				int randomWeight = random.nextInt(weightCount);

				int sum=0;

				for(int i=0; i<gachaBox.getContent().size(); i++)
				{
					GachaContent gachaItem = gachaBox.getContent().get(i);
					sum+=gachaItem.getWeight();
					if(randomWeight < sum)
					{
						// The box count and its delta are reduced and the inventory saved before
						// the reward is dispatched, so the reward calls below start from the
						// stored, decremented box.
						gachaBox.setAmount(gachaBox.getAmount()-1);
						gachaBox.setDelta(gachaBox.getDelta()-1);
						userData.getInventory().getItemsMap().put(gachaBox.getId(), gachaBox);

						UserDataManager.getInstance(context).updateUserData(userData);
						// CURRENCY, ITEM, GACHA and BUNDLE hand the drawn id and amount to the
						// player data manager; ITEM and GACHA both use the "add" operation.
						switch (gachaItem.getType())
						{
						case "CURRENCY":
							
							UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(gachaItem.getId(), gachaItem.getAmount(),reason, reasonDetail,location,null);
							break;

						case "ITEM":
							UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(gachaItem.getId(), gachaItem.getAmount(),"add", reason, reasonDetail,location,null);
							
							break;

						case "BUNDLE":
							UserDataManager.getInstance(context).getPlayerDataManager().openBundle(gachaItem.getId(), gachaItem.getAmount(), reason, reasonDetail, location);
							break;

						case "GACHA":
							UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(gachaItem.getId(), gachaItem.getAmount(),"add", reason, reasonDetail,location,null);
							
							break;

						// A NONE draw gives no reward. The callback reports only the box, so the
						// game sees the decrement, and playerDataEmptyGacha signals the empty
						// draw.
						case "NONE":
							userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);

							userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
							UpdatedUserData updatedUserData = new UpdatedUserData();
							updatedUserData.items.add(gachaBox);
							SpilSdk.getInstance(context).getUserDataCallbacks().playerDataEmptyGacha();
							SpilSdk.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData);

							break;

						// An unknown content type reports GachaOperation and returns, so no web
						// view message is sent for it.
						default:
							SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
							return;
						}

						// With a web view open, the drawn GachaContent is serialised by Gson and
						// sent as the "openGacha" message.
						if(WebViewActivity.getActivity() == null)
						{
							// no web view activity to send message
						}
						else
						{
							try
							{
								JSONObject jsonMessage 					= new JSONObject();
								jsonMessage.put("success",true);

								JSONObject query 					= new JSONObject();
								JSONObject sendGachaItem = new JSONObject(new Gson().toJson(gachaItem));
								query.put("gachaItem",sendGachaItem);

								jsonMessage.put("data", query);

								WebViewActivity.getActivity().javascriptBridge.nativeMessage("openGacha",jsonMessage.toString());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// Ends the search after the first entry whose running sum exceeds the
						// draw, so each call hands out exactly one content entry.
						break;
					}
				}
			}
		}
	}

	/**
	 * This function updates the local accounts data after a 
	 * server instructed reset.
	 * 
	 * @param userData object
	 * @param gameData object
	 * @return userData object
	 */
	public static UserData resetInventory(UserData userData, SpilGameData gameData)
	{
		// Sets each owned item back to its game-data initial value and adds the difference to its
		// delta. For example, an amount of 7 and an initial value of 2 give a delta change of -5.
		// Every inventory id is expected to have an entry in the game data items map.
		for(PlayerItem playerItem : userData.getInventory().getItemsMap().values())
		{
			int delta = gameData.getItemsMap().get(playerItem.getId()).getInitialValue() - playerItem.getAmount();
			playerItem.setAmount(gameData.getItemsMap().get(playerItem.getId()).getInitialValue());
			playerItem.setDelta(playerItem.getDelta() + delta);
			userData.getInventory().updateItem(playerItem);
		}

		return userData;
	}

	/**
	 * This function updates the local accounts data after a 
	 * server instructed reset.
	 * 
	 * @param userData object
	 * @param gameData object
	 */
	public static UserData resetUserProfile(UserData userData, SpilGameData gameData)
	{
		// Resets the wallet and then the inventory on the same object; the two steps do not depend
		// on each other's result.
		userData = resetWallet(userData, gameData);

		userData = resetInventory(userData, gameData);

		return userData;
	}

	/**
	 * This function updates the local accounts data after a 
	 * server instructed reset.
	 * 
	 * @param userData object
	 * @param gameData object
	 */
	public static UserData resetWallet(UserData userData, SpilGameData gameData)
	{
		// Sets each wallet currency back to its game-data initial value and adds the difference to
		// its delta. A balance of 40 and an initial value of 100 add 60 to the delta.
		for (PlayerCurrency playerCurrency : userData.getWallet().getCurrenciesMap().values())
		{
			int delta = gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue() - playerCurrency.getCurrentBalance();
			playerCurrency.setCurrentBalance(gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue());
			playerCurrency.setDelta(playerCurrency.getDelta() + delta);
			userData.getWallet().updateCurrency(playerCurrency);
		}

		return userData;
	}

	/**
	 * This function sends a purchase successful message through the JS bridge  
	 */
	private static void sendWebViewBundleResponse(boolean success, int bundleId)
	{
		// The message is sent only when a WebViewActivity is present; otherwise the call only
		// logs.
		if(WebViewActivity.getActivity() == null)
		{
			LoggingUtil.d("No Splash Screen active. No message will be sent.");
		}
		else
		{
			try
			{
				JSONObject jsonMessage = new JSONObject();
				jsonMessage.put("success",success);

				JSONObject data = new JSONObject();
				data.put("bundleId",bundleId);

				jsonMessage.put("data", data);

				WebViewActivity.getActivity().javascriptBridge.nativeMessage("buyBundle",jsonMessage.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function makes the appropriate updates to playerData given the currency itself and the new balance.
	 * It sends the data back to the server through a playerData update.
	 * 
	 * @param context 
	 * @param userData object 
	 * @param playerCurrency object 
	 * @param gson
	 * @param amountToAdd 
	 * @param reason 
	 * @param reasonDetail 
	 * @param location 
	 * @param receipt actual receipt for real currency purchases
	 */
	public static void updateWallet(Context context,UserData userData, PlayerCurrency playerCurrency, Gson gson, int amountToAdd, String reason, String reasonDetail, String location, String receipt)
	{
		// A negative amountToAdd is a spend. A result below zero is refused before any clamping or
		// state change.
		int newAmount = playerCurrency.getCurrentBalance() + amountToAdd;

		if(newAmount<0)
		{
			SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
		}
		else
		{
			int currencyLimit = playerCurrency.getLimit();
			// Clamping to a positive limit moves the excess to overflow. A balance of 90, a limit
			// of 100 and an addition of 30 give an overflow of 20 and a balance of 100.
			if(currencyLimit > 0 && newAmount>currencyLimit)
			{
				playerCurrency.setOverflow(newAmount - currencyLimit + playerCurrency.getOverflow());
				newAmount = currencyLimit;
			}

			int delta = playerCurrency.getDelta();
			playerCurrency.setDelta(delta + amountToAdd == 0 ? amountToAdd : delta + amountToAdd);

			playerCurrency.setCurrentBalance(newAmount);

			// Only a wallet with "CLIENT" logic is versioned, persisted and reported through the
			// callback here. Any other logic updates the in-memory wallet and sends the event
			// without saving or calling playerDataUpdated.
			if(userData.getWallet().getLogic().equals("CLIENT"))
			{
				UpdatedUserData updatedUserData = new UpdatedUserData();
				updatedUserData.currencies.add(playerCurrency);
				userData.getWallet().updateCurrency(playerCurrency);

				userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);

				userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

				UserDataManager.getInstance(context).updateUserData(userData);

				for(PlayerItem playerItem : userData.getInventory().getItemsMap().values())
				{
					if(playerItem.isGacha())
					{
						if(playerItem.getDelta()!=0 && !updatedUserData.items.contains(playerItem))
						{
							updatedUserData.items.add(playerItem);
						}
					}
				}
				SpilSdk.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData);

				PlayerDataSending.sendUpdatePlayerDataEvent(context,gson, userData,null,reason,reasonDetail, location,receipt);
			}
			else
			{
				userData.getWallet().updateCurrency(playerCurrency);
				PlayerDataSending.sendUpdatePlayerDataEvent(context,gson, userData,null,reason,reasonDetail, location,receipt);
			}
			// Tiered event progress gets the unclamped amountToAdd, so a spend arrives as a
			// negative value.
			updateTieredEvent(context,playerCurrency.getId(),amountToAdd,"CURRENCY");
		}
	}

	/**
	 * This method increments the inventory of the player with the given item and amount
	 * It sends the data back to the server through a playerData update.
	 * 
	 * @param context 
	 * @param userData object 
	 * @param item to be incremented in the inventory
	 * @param gson
	 * @param quantity of items gained or lost
	 * @param operation either add or subtract
	 * @param reason 
	 * @param reasonDetail 
	 * @param location 
	 * @param receipt actual receipt for real currency purchases
	 */
	public static void updateInventoryWithItem(Context context,UserData userData, Item item, Gson gson, int quantity,String operation, String reason, String reasonDetail, String location, String receipt)
	{
		UpdatedUserData updatedUserData = new UpdatedUserData();
		// The new entry from game data carries the item limit and is stored only when the player
		// does not own the item and the operation is "add".
		PlayerItem newItem = new PlayerItem(item);
		newItem.setDelta(quantity);

		int inventoryLimit = newItem.getLimit();
		// The requested quantity is clamped to the limit before either operation. With a limit of
		// 5 and a quantity of 8, only 5 is added or subtracted; the overflow of 3 lands on
		// newItem, which is not used when the item is already owned.
		if(inventoryLimit>0 && quantity > inventoryLimit)
		{
			newItem.setOverflow(quantity - inventoryLimit + newItem.getOverflow());
			quantity = inventoryLimit;
		}

		newItem.setAmount(quantity);

		PlayerItem storedItem = userData.getInventory().getItemsMap().get(newItem.getId());

		if(storedItem!=null)
		{
			int updatedQuantity = storedItem.getAmount();
			int delta = 0;
			// An operation other than "add" or "subtract" leaves the amount unchanged apart from
			// clamping and sets the delta to 0, but still persists and sends the event.
			if(operation.equals("add"))
			{
				updatedQuantity += quantity;
				delta = quantity;
			}
			else if(operation.equals("subtract"))
			{
				updatedQuantity -= quantity;
				delta = -quantity;

				// A subtraction below zero reports ItemAmountToLow and returns before anything is
				// saved.
				if(updatedQuantity <0)
				{
					SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
					return;
				}
			}

			// The owned amount after an "add" is clamped again, and any excess is added to the
			// stored item's overflow.
			if(inventoryLimit >0 && updatedQuantity>inventoryLimit)
			{
				storedItem.setOverflow(updatedQuantity - inventoryLimit + storedItem.getOverflow());
				updatedQuantity = inventoryLimit;
			}

			// The delta is replaced by this change rather than accumulated.
			storedItem.setDelta(delta);

			storedItem.setAmount((updatedQuantity));

			userData.getInventory().updateItem(storedItem);
			updatedUserData.items.add(storedItem);
		}
		else
		{
			// Subtracting from an item the player does not own is an error. Any other operation on
			// an unowned item stores nothing and proceeds to the save.
			if(operation.equals("add"))
			{
				userData.getInventory().getItemsMap().put(newItem.getId(), newItem);
				updatedUserData.items.add(newItem);
			}

			else if(operation.equals("subtract"))
			{
				SpilSdk.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
				return;
			}
		}

		userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);

		userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

		UserDataManager.getInstance(context).updateUserData(userData);

		for(PlayerItem playerItem : userData.getInventory().getItemsMap().values())
		{
			if(playerItem.isGacha())
			{
				if(playerItem.getDelta()!=0 && !updatedUserData.items.contains(playerItem))
				{
					updatedUserData.items.add(playerItem);
				}
			}
		}
		SpilSdk.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData);

		PlayerDataSending.sendUpdatePlayerDataEvent(context,gson, userData,null,reason,reasonDetail, location,receipt);
		// The entity type for tiered events is GACHA or ITEM depending on the item; quantity here
		// is the clamped value, negative for a subtraction.
		updateTieredEvent(context,item.getId(),operation.equals("subtract")?-quantity:quantity, item.isGacha()?"GACHA":"ITEM");
	}

	/**
	 * Feeds an entity change into the tiered event system: it finds an active event with a tier on
	 * this entity, checks the direction of the amount against the event type, and forwards the
	 * absolute amount to the player's current tier.
	 */
	private static void updateTieredEvent(Context context, int entityId, int amount, String entityType)
	{
		if(!TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().isEmpty())
		{
			TieredEvent matchingEvent = null;
			// Only events whose end date is still in the future are scanned. The break leaves the
			// tier loop only, so when several events match, the last one iterated is chosen.
			for (TieredEvent tieredEvent : TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().values())
			{
				if(tieredEvent.getEndDate() > Calendar.getInstance().getTimeInMillis())
				{
					for(TieredEventTier tier : tieredEvent.getTiers())
					{
						// A tier matches only when both the entity id and the entity type
						// ("CURRENCY", "ITEM" or "GACHA") agree.
						if(tier.getEntityId() == entityId && tier.getEntityType().equals(entityType))
						{
							matchingEvent = tieredEvent;
							break;
						}
					}
				}

			}

			if(matchingEvent!=null)
			{
				TieredEventProgress eventProgress;
				// Spend events ignore positive amounts and other events ignore negative ones, so gains
				// never count toward spending and losses never count as gains.
				if((matchingEvent.getType().equals("spend") && amount>0) || (!matchingEvent.getType().equals("spend") && amount<0))
				{
					LoggingUtil.d("Entity operation not meeting Tiered Event requirements. Tiered Event progress will not be updated.");
				}
				else
				{
					eventProgress = TieredEventsManager.getInstance(context).getTieredEventsOverview().getProgress().get(matchingEvent.getId());

					// Progress is updated only when the player has a progress record for the event
					// and the event is not completed.
					if(eventProgress != null && !eventProgress.isCompleted())
					{


						TieredEventTier currentTier = null;
						for (TieredEventTier tier : matchingEvent.getTiers())
						{
							if(tier.getId() == eventProgress.getCurrentTierId())
							{
								currentTier = tier;
								break;
							}
						}

						if(currentTier!=null)
						{
							// The amount is made positive before it is passed on. A spend of -50
							// coins from buyBundle therefore counts as 50 toward a "spend" event.
							amount = amount<0?-amount:amount;
							TieredEventsManager.getInstance(context).updateTierProgress(matchingEvent.getId(), currentTier.getId(), entityId,entityType, amount);
						}
					}
				}
			}
		}
	}
}
