/*
 * Keeps a process-wide cache of tiered events and their progress, and turns game calls into
 * tracked TierEvents. The request, show-progress, update-progress and claim calls only send events
 * through PelradexSDK.trackEvent; the cache is filled by the process methods, which parse JSON
 * payloads with the SDK's Gson and report through the tiered-event callbacks. Calls that take an
 * event id look it up in the cache first, so processRequestTieredEvent must already have stored
 * that event before they succeed. Claimed rewards are paid into wallet or inventory, and the claim
 * payload is echoed to an open WebView.
 */
package io.pelradex.sdk.tier;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.TierEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.tier.TieredEvent;
import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.models.tier.TieredEventTier;
import io.pelradex.sdk.models.tier.TieredEventsOverview;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TieredEventsManager {
    //FEATURE NAME
    public final static String FEATURE_NAME = "tieredEvents";

    // TIER EVENT KEYS
    public final static String TieredEvents = "tieredEvents";
    /**
     * Together with the TieredEvents key above, this names one of the two arrays
     * processRequestTieredEvent reads; if either is missing, the whole response is reported as not
     * available.
     */
    public final static String Progress = "progress";

    /**
     * These keys label custom data on outgoing TierEvents; TieredEventId also serves as the
     * event-id key read from a claim payload.
     */
    public final static String TieredEventId = "tieredEventId";
    public final static String TierEventName = "tieredEventName";
    public final static String EntityId = "entityId";
    public final static String EntityType = "entityType";
    public final static String EntityAmount = "entityAmount";
    public final static String TierName = "tierName";

    /**
     * Keys read from claim payloads: Tiers is an array of objects, each with an Id and a Rewards
     * array.
     */
    public final static String Id = "id";
    public final static String Tiers = "tiers";
    public final static String Rewards = "rewards";

    // TIER ENTITY TYPES
    public final static String Currency = "CURRENCY";
    /**
     * Shares its name with the imported Item model class. In type positions such as the local item
     * declaration, Java still resolves the name to the class, which is why reward checks qualify
     * this field as TieredEventsManager.Item.
     */
    public final static String Item = "ITEM";
    /**
     * A Gacha reward is paid out the same way as an Item reward.
     */
    public final static String Gacha = "GACHA";

    // LOCALS
    private static volatile TieredEventsManager mInstance = null;
    /**
     * Used only for the first construction in getInstance; no other method synchronizes on it.
     */
    private static final Object lock = new Object();

    /**
     * Context from whichever call created the instance; contexts passed to later getInstance calls
     * are ignored until resetTieredEvents clears the instance.
     */
    private Context context;
    private Gson gson;

    /**
     * Starts empty, so id-based calls made before any request response fail with error callbacks.
     * Entries are added or overwritten by id and never removed one by one; resetTieredEvents
     * replaces the whole object.
     */
    private TieredEventsOverview tieredEventsOverview = new TieredEventsOverview();

    private TieredEventsManager(Context context) {
        this.context = context;
        // Gson is fetched once, so every parse and serialization here uses the SDK's
        // configuration.
        gson = PelradexSDK.getInstance(context).getGson();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static TieredEventsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new TieredEventsManager(context);
                }
            }
        }
        return mInstance;
    }

    //region API
    public void claimTierReward(int tieredEventId, int tierId) {
        // Ensure the feature is enabled.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // Only the event is checked here; an unknown tierId still sends the event, with an empty
        // tier name.
        if (tieredEventsOverview.getTieredEvents().get(tieredEventId) == null) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
            return;
        }

        TierEvent event = new TierEvent(context);
        event.setClaimTierReward();
        event.addCustomData(TieredEventId, tieredEventId);
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());
        String tierName = "";
        // Linear search by id, with the first match winning. For tiers 1 "Bronze" and 2 "Silver",
        // tierId 2 gives "Silver", while tierId 7 leaves "".
        for (TieredEventTier tier : tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
            if (tier.getId() == tierId) {
                tierName = tier.getName();
                break;
            }
        }
        event.addCustomData(TierName, tierName);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public String getAllTieredEvents() {
        // Ensure the feature is enabled.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            // Serializes to "[]", so callers get the same shape as an enabled feature that has no
            // events.
            return gson.toJson(new ArrayList<TieredEvent>());
        }
        // Copies the map values into a list so Gson emits a JSON array; element order follows the
        // map's iteration order.
        ArrayList<TieredEvent> tieredEvents = new ArrayList<>(tieredEventsOverview.getTieredEvents().values());
        return gson.toJson(tieredEvents);
    }

    public String getTieredEvent(int tieredEventId) {
        // No feature check here; an unknown id makes get return null, which Gson writes as the
        // string "null".
        return gson.toJson(tieredEventsOverview.getTieredEvents().get(tieredEventId));
    }

    public String getTieredEventProgress(int tieredEventId) {
        return gson.toJson(tieredEventsOverview.getProgress().get(tieredEventId));
    }

    public TieredEventsOverview getTieredEventsOverview() {
        // Returns the held object itself, so callers see later updates until resetTieredEvents
        // swaps in a new one.
        return tieredEventsOverview;
    }

    /**
     * Pays out a claim response. Example payload: tieredEventId 3 with tiers [{id 2, rewards
     * [{type CURRENCY, id 5, amount 100}]}] adds 100 of currency 5 to the wallet, with tier 2's
     * name as context. Any exception, including missing keys or an event id absent from the cache,
     * is caught and reported as TieredEventClaimTierError.
     */
    public void processClaimTierReward(JSONObject data) {
        try {
            int tieredEventId = data.getInt(TieredEventId);

            JSONArray tiers = data.getJSONArray(Tiers);

            // Process each tier.
            for (int i = 0; i < tiers.length(); i++) {
                int tierId = tiers.getJSONObject(i).getInt(Id);
                String tierName = "";

                // Determine tier name based on tieredEventId and tierId.
                for (TieredEventTier tier : tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
                    if (tier.getId() == tierId) {
                        tierName = tier.getName();
                        break;
                    }
                }

                JSONArray rewards = tiers.getJSONObject(i).getJSONArray(TieredEventsManager.Rewards);

                // Process each reward in the tier.
                for (int j = 0; j < rewards.length(); j++) {
                    // Each reward is read through Gson into type, id and amount; a reward type
                    // other than the three constants is skipped.
                    Reward reward = gson.fromJson(rewards.getJSONObject(j).toString(), Reward.class);

                    if (reward.type.equals(TieredEventsManager.Currency)) {
                        // Add currency to wallet.
                        PelradexSDK.getInstance(context).addCurrencyToWallet(reward.id, reward.amount, "Tiered Reward From Client", tierName, "sdk", null, false);
                    } else if (reward.type.equals(TieredEventsManager.Item) || reward.type.equals(TieredEventsManager.Gacha)) {
                        Item item = PelradexGameDataManager.getInstance(context).getItem(reward.id);
                        // Check if item configuration exists.
                        if (item == null) {
                            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                            return;
                        }

                        // Handle unique items separately.
                        if (item.isUnique()) {
                            // A unique item gets a fresh random UUID and is reported through
                            // playerDataNewUniqueItem with zero bundle and gacha ids; this branch
                            // does not call addItemToInventory.
                            UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
                            uniqueItem.setUniqueId(UUID.randomUUID().toString());
                            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniqueItem, 0, 0, tierId, "Tiered Reward From Client");
                        } else {
                            // Add regular item to inventory.
                            PelradexSDK.getInstance(context).addItemToInventory(reward.id, reward.amount, "Tiered Reward From Client", tierName, "sdk", null, false);
                        }
                    }
                }
            }

            // Send reward claim information to the WebView.
            if (WebViewActivity.getActivity() != null) {
                // Forwards the original claim payload unchanged.
                WebViewActivity.getActivity().javascriptBridge.nativeMessage("claimTierReward", data.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
        }
    }


    /**
     * Merges the response into the cache. Events are keyed by their own id and progress by its
     * tieredEventId, so repeated responses overwrite matching entries and keep others. If the
     * progress array fails to parse, events stored earlier in this call remain.
     */
    public void processRequestTieredEvent(JSONObject data) {
        try {
            JSONArray events = data.getJSONArray(TieredEvents);
            for (int i = 0; i < events.length(); i++) {
                TieredEvent tieredEvent = gson.fromJson(events.getJSONObject(i).toString(), TieredEvent.class);
                tieredEventsOverview.getTieredEvents().put(tieredEvent.getId(), tieredEvent);
            }

            JSONArray progress = data.getJSONArray(Progress);
            for (int i = 0; i < progress.length(); i++) {
                TieredEventProgress tieredEventProgress = gson.fromJson(progress.getJSONObject(i).toString(), TieredEventProgress.class);
                tieredEventsOverview.getProgress().put(tieredEventProgress.getTieredEventId(), tieredEventProgress);
            }


            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsAvailable();
        } catch (Exception e) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsNotAvailable();
            e.printStackTrace();
        }
    }

    public void processUpdateTierProgress(JSONObject data) {
        try {
            // The whole payload is one progress object; it replaces any earlier progress for that
            // event rather than merging fields into it.
            TieredEventProgress tieredEventProgress = gson.fromJson(data.toString(), TieredEventProgress.class);
            tieredEventsOverview.getProgress().put(tieredEventProgress.getTieredEventId(), tieredEventProgress);

            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventUpdated(tieredEventProgress);

        } catch (Exception e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventUpdateProgressError);
        }
    }

    /**
     * Sends a request-type TierEvent with no custom data; nothing in the cache changes here.
     */
    public void requestTieredEvents() {
        // Ensure the feature is enabled.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        TierEvent event = new TierEvent(context);
        event.setRequestTieredEvent();
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void resetTieredEvents() {
        // Clearing the singleton makes the next getInstance build a new manager; holders of this
        // instance keep using the new empty overview assigned here.
        tieredEventsOverview = new TieredEventsOverview();
        mInstance = null;
    }

    public void showTierProgress(int tieredEventId) {
        // Ensure the feature is enabled.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // Validates against the cache so the event name can be attached below.
        if (tieredEventsOverview.getTieredEvents().get(tieredEventId) == null) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
            return;
        }

        TierEvent event = new TierEvent(context);
        event.setShowTierProgress();
        event.addCustomData(TieredEventId, tieredEventId);
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Only reports progress; the local cache is unchanged here, and tierId is used only to resolve
     * a tier name, which is empty if no tier matches.
     */
    public void updateTierProgress(int tieredEventId, int tierId, int entityId, String entityType, int entityAmount) {
        // Ensure the feature is enabled.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        if (tieredEventsOverview.getTieredEvents().get(tieredEventId) == null) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventUpdateProgressError);
            return;
        }

        TierEvent event = new TierEvent(context);
        event.setUpdateTierProgress();
        event.addCustomData(TieredEventId, tieredEventId);
        event.addCustomData(TierEventName, tieredEventsOverview.getTieredEvents().get(tieredEventId).getName());
        event.addCustomData(EntityId, entityId);
        event.addCustomData(EntityType, entityType);
        event.addCustomData(EntityAmount, entityAmount);
        String tierName = "";
        for (TieredEventTier tier : tieredEventsOverview.getTieredEvents().get(tieredEventId).getTiers()) {
            if (tier.getId() == tierId) {
                tierName = tier.getName();
                break;
            }
        }
        event.addCustomData(TierName, tierName);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }
    //endregion


}
