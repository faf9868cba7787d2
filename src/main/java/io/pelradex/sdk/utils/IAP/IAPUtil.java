/*
 * Static helpers that turn store purchases into tracked SDK events and relay server validation
 * results. initIAP records the store and, for Google Play or no store, builds the shared
 * IabHelper; its asynchronous setup callback sets isInitialised, and until then Google price
 * lookups and purchase enrichment fall back. processIapPurchaseEvent copies an event's custom
 * data. The Google path queues that data per SKU, queries the inventory on the UI thread and, in
 * the callback, adds local price, currency and token. checkAndSendIAPEvent then drops duplicates,
 * counts promotions and tracks the event. processValidateIAP forwards server replies to
 * IAPCallbacks and remembers valid subscriptions, so validateSubscription can answer them locally.
 */
package io.pelradex.sdk.utils.IAP;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.JsonElement;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.iap.IAPProduct;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.Inventory;
import io.pelradex.sdk.utils.IAP.google.Purchase;
import io.pelradex.sdk.utils.IAP.google.SkuDetails;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtil {
    /**
     * Pending purchase custom data keyed by SKU, guarded by synchronizing on the map itself. Data
     * is added before the inventory query starts, and a SKU's whole list is removed when a query
     * returns that product. Two purchases of one SKU made before the first answer are therefore
     * both sent by whichever query returns first.
     */
    private static final HashMap<String, List<HashMap<String, String>>> queuedIAPPurchasedSkus = new HashMap<>();
    /**
     * Set by initIAP; null is treated like "GooglePlay" both there and in processIapPurchaseEvent.
     */
    public static String store = null;
    /**
     * Set to true only in the IabHelper setup callback on success; nothing in this class sets it
     * back to false.
     */
    private static boolean isInitialised = false;
    /**
     * Created by initGoogleIAP before setup finishes, so it can be non-null while isInitialised is
     * still false; callers check both.
     */
    public static IabHelper mHelper = null;

    /**
     * Checks if the event is not duplicate, increases the promotion counter and sends the event
     *
     * @param event
     * @param context
     */
    private synchronized static void checkAndSendIAPEvent(Event event, Context context) {
        // The duplicate loop below calls equals on skuId and transactionId, so both must be
        // present whenever a token is present.
        String skuId = event.getCustomDataAsString("skuId");
        String transactionId = event.getCustomDataAsString("transactionId");

        //check for token
        String token;
        if (event.customData.has("token")) {
            token = event.getCustomDataAsString("token");
        } else {
            token = null;
        }
        // An absent or empty token skips the duplicate check and the promotion count and renames
        // the event iapPurchasedNoToken, because the token is what marks a repeat.
        if (token != null && !token.equals("")) {
            ArrayList<Event> purchasedEvents = EventManager.getInstance(context).getRecentIAPEvents().list;

            //duplicate check:
            for (int i = 0; i < purchasedEvents.size(); i++) {
                // A duplicate must match a recent IAP event on skuId, transactionId and token. If
                // sku A, transaction T and token X arrive twice, the first is tracked normally and
                // the second is tracked as iapPurchasedDuplicate.
                if (skuId.equals(purchasedEvents.get(i).getCustomDataAsString("skuId")) && transactionId.equals(purchasedEvents.get(i).getCustomDataAsString("transactionId"))) {
                    if (purchasedEvents.get(i).customData.has("token") && token.equals(purchasedEvents.get(i).getCustomDataAsString("token"))) {
                        LoggingUtil.w("IAP Purchased event already sent! Removing duplicate! Creating duplicate event for tracking!");
                        event.setName("iapPurchasedDuplicate");
                        PelradexSDK.getInstance(context).trackEvent(event, null);
                        return;
                    }
                }
            }

            // Only SKUs with a package promotion are counted; amountPurchased goes from n to n+1
            // before sendBoughtPromotion reports it.
            if (PromotionsManager.getInstance(context).getPackagePromotionObject(skuId) != null) {
                int newAmount = PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).getAmountPurchased() + 1;
                PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).setAmountPurchased(newAmount);
                PromotionsManager.getInstance(context).sendBoughtPromotion(skuId);
            }
            // The event is recorded before tracking so that a later call with the same values is
            // caught by the loop above. Because the method is static synchronized, two threads
            // cannot both pass the check for the same purchase.
            EventManager.getInstance(context).getRecentIAPEvents().add(event);
            PelradexSDK.getInstance(context).trackEvent(event, null);
        } else {
            LoggingUtil.w("IAP Purchased is missing the token! Canceling sending the original event! Sending a NO TOKEN event!");
            event.setName("iapPurchasedNoToken");
            PelradexSDK.getInstance(context).trackEvent(event, null);
        }

    }

    /**
     * Amazon IAP details are not retrieved; this method always returns an empty String.
     *
     * @param context The context of the app
     * @return An empty String
     */
    public static String getAmazonIapDetails(Context context, ArrayList<String> sku) {
        return "";
    }

    /**
     * This method retrieves the local price and local currency from the IAP Store, and returns them in the form
     * of a IAPProduct ArrayList, in the form of a JSON String, for easier parsing in Unity. It can return an empty array in case of error, but never null
     *
     * @param context The context of the app
     * @return The JSONArray containing the IAPProduct items as a plain String
     */
    public static String getGooglePlayIapDetails(Context context, ArrayList<String> sku) {
        // Setup must have succeeded. Otherwise, or when sku is null, the result is the literal
        // "[]".
        if (mHelper != null && isInitialised) {
            if (sku != null) {
                ArrayList<IAPProduct> returnedObject = new ArrayList<>();
                try {
                    Bundle skuDetails = new Bundle();
                    skuDetails.putStringArrayList("ITEM_ID_LIST", sku);
                    // Queries the billing service held by mHelper synchronously on the calling
                    // thread, using API version 3 and item type "inapp", so subscriptions are not
                    // included.
                    Bundle querySkus = mHelper.mService.getSkuDetails(3, context.getPackageName(), "inapp", skuDetails);

                    // A bundle without DETAILS_LIST yields "[]" whether or not its response code
                    // reports an error.
                    if (!querySkus.containsKey("DETAILS_LIST")) {
                        int response = mHelper.getResponseCodeFromBundle(querySkus);
                        if (response != 0) {
                            LoggingUtil.d("getSkuDetails() failed: " + IabHelper.getResponseDesc(response));
                        } else {
                            LoggingUtil.d("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                        }
                        return "[]";
                    }

                    ArrayList<String> responseList = querySkus.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {
                        for (String thisResponse : responseList) {
                            // Each detail string is parsed as JSON into SkuDetails, and only the
                            // SKU, formatted price and currency code are kept.
                            SkuDetails d = new SkuDetails("inapp", thisResponse);

                            IAPProduct obj = new IAPProduct();
                            obj.skuId = d.getSku();
                            obj.price = d.getPrice();
                            obj.currency = d.getPriceCurrencyCode();
                            returnedObject.add(obj);
                        }
                    }
                } catch (NullPointerException | JSONException | RemoteException e) {
                    // After a failure partway through the list, the products already parsed are
                    // still returned, so the array can be partial.
                    LoggingUtil.d("getSkuDetails() failed: \n" + e.getMessage());
                }
                // Serialised with the SDK's Gson into a JSON array of IAPProduct objects.
                return PelradexSDK.getInstance(context).getGson().toJson(returnedObject);
            } else {
                LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because SKU list was null.");
            }
        } else {
            LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
        }
        return "[]";
    }

    private static void initGoogleIAP(Context context) {
        String googleIapKey = PelradexConfigManager.getInstance(context).googleServices.IAPKey;
        // Once isInitialised is true, later calls take the else branch and log its error. A setup
        // that is still pending or has failed leaves the flag false, so a repeat call builds a new
        // helper.
        if (context != null && googleIapKey != null && googleIapKey.length() > 0 && !isInitialised) {
            try {
                mHelper = new IabHelper(context, googleIapKey);
                // Setup completes asynchronously, so a price lookup or purchase made right after
                // initIAP can still find isInitialised false and fall back.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh no, there was a problem.
                            LoggingUtil.d("PelradexSDK IAP: Problem setting up In-app Billing: " + result);
                        } else {
                            LoggingUtil.d("PelradexSDK IAP: In-app Billing is fully set up!");
                            isInitialised = true;
                        }
                    }
                });
            } catch (Error e) {
                // Catching Error means a billing library that cannot be loaded, such as one
                // raising NoClassDefFoundError, only produces a log entry.
                e.printStackTrace();
                LoggingUtil.e("Could not initialise Google in-app purchases library.");
            }
        } else {
            LoggingUtil.e("Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
        }
    }

    /**
     * Initialises the Android IAP, depending on the given store.
     *
     * @param context the Unity activity
     * @param store   the name of the store. Either "Amazon" or "GooglePlay"
     */
    public static void initIAP(Context context, String store) {
        // Any value is stored. A non-null string other than the two names initialises nothing, and
        // processIapPurchaseEvent later ignores purchases for it.
        IAPUtil.store = store;
        if (store != null) {
            if (store.equals("Amazon")) {
                // Nothing to initialise for Amazon
            } else if (store.equals("GooglePlay")) {
                initGoogleIAP(context);
            }
        } else {
            // A null store defaults to Google Play.
            initGoogleIAP(context);
        }
    }

    /**
     * Rebuilds the purchase as a fresh IAPEvent from the copied custom data, with no price lookup.
     * If building it throws, the original event is sent unchanged. skuId is not used.
     */
    private static void processAmazonIapPurchaseEvent(Context context, Event originalEvent, String skuId, HashMap<String, String> customData) {
        try {
            IAPEvent event = new IAPEvent(context);
            event.setIAPPurchasedEvent();
            if (customData != null && !customData.isEmpty()) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    event.addCustomData(entry.getKey(), entry.getValue());
                }
            }
            checkAndSendIAPEvent(event, context);
        } catch (Exception e) {
            checkAndSendIAPEvent(originalEvent, context);
        }
    }

    private static void processGoogleIapPurchaseEvent(final Context context, final Event originalEvent, final String skuId, final HashMap<String, String> customData) {
        LoggingUtil.d("Google IAP Purchase detected, retrieving price and currency for SKU \"" + skuId + "\"");
        try {
            // A missing helper, unfinished setup or null SKU sends the original event without
            // enrichment, after the logging in the else branch.
            if (mHelper != null && isInitialised && skuId != null) {
                //syncronize list entry
                synchronized (queuedIAPPurchasedSkus) {
                    List<HashMap<String, String>> queuedPurchaseList;
                    queuedPurchaseList = queuedIAPPurchasedSkus.get(skuId);
                    if (queuedPurchaseList == null) {
                        queuedPurchaseList = new ArrayList<>();
                    }
                    // A list, rather than a single entry, keeps every purchase of this SKU made
                    // while a query is still pending.
                    queuedPurchaseList.add(customData);
                    queuedIAPPurchasedSkus.put(skuId, queuedPurchaseList);
                }

                IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        try {
                            // After a failed query the queued data stays in the map and no event
                            // is sent. A later successful query for the same SKU removes and sends
                            // it.
                            if (result.isFailure()) {
                                LoggingUtil.d("PelradexSDK: queryAvailableProducts onQueryInventoryFinished FAILED");
                                return;
                            }

                            LoggingUtil.d("PelradexSDK: queryAvailableProducts onQueryInventoryFinished SUCCESS");

                            // The query asks for exactly one SKU, so at most one product is
                            // expected.
                            List<SkuDetails> products = inventory.getAllProducts();

                            if (products.size() > 1) {
                                LoggingUtil.e("PelradexSDK: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Pelradex SDK team.");
                            }

                            if (products.size() == 0) {
                                LoggingUtil.e("PelradexSDK: Provided SKU could not retrieve any products. Please revise the SKU parameter that is being sent to the SDK!");
                            }

                            for (SkuDetails sku : products) {
                                List<HashMap<String, String>> queuedPurchases;
                                synchronized (queuedIAPPurchasedSkus) {
                                    // Removing the list under the lock means only one callback can
                                    // claim a given batch.
                                    queuedPurchases = queuedIAPPurchasedSkus.remove(sku.getSku());
                                }

                                if (queuedPurchases != null && queuedPurchases.size() > 0) {
                                    for (HashMap<String, String> queuedPurchaseCustomData : queuedPurchases) {
                                        IAPEvent event = new IAPEvent(context);
                                        event.setIAPPurchasedEvent();
                                        if (queuedPurchaseCustomData != null && !queuedPurchaseCustomData.isEmpty()) {
                                            for (Map.Entry<String, String> entry : queuedPurchaseCustomData.entrySet()) {
                                                event.addCustomData(entry.getKey(), entry.getValue());
                                            }
                                        }

                                        String price = sku.getPrice();
                                        // Keeps only digits, '.' and ','. For example, "$1,299.99"
                                        // becomes "1,299.99" and "€4,99" becomes "4,99", so the
                                        // decimal separator stays as the store formatted it. A
                                        // null or empty price passes through unchanged.
                                        if (price != null && price.length() > 0) {
                                            String priceStripped = "";
                                            char[] chars = price.toCharArray();
                                            for (char c : chars) {
                                                if (Character.isDigit(c)) {
                                                    priceStripped += c;
                                                } else if (c == '.') {
                                                    priceStripped += c;
                                                } else if (c == ',') {
                                                    priceStripped += c;
                                                }
                                            }
                                            price = priceStripped;
                                        }
                                        event.addCustomData("localPrice", price);
                                        event.addCustomData("localCurrency", sku.getPriceCurrencyCode());
                                        // rawPrice keeps the unstripped store string next to the
                                        // stripped localPrice.
                                        event.addCustomData("rawPrice", sku.getPrice());


                                        //add token data
                                        Purchase purchase = inventory.getPurchase(sku.getSku());
                                        // A token already in the caller's custom data is kept.
                                        // Only an absent, null or empty token is filled in here.
                                        if (!event.customData.has("token") || event.customData.get("token") == null || event.customData.get("token").getAsString().equals("")) {
                                            //use google token data if available
                                            if (purchase != null) {
                                                // The inventory's Purchase for this SKU supplies the
                                                // token first.
                                                String token = purchase.getToken();
                                                event.addCustomData("token", token);
                                            } else { //use transaction id if needed
                                                // Without a Purchase, the transactionId becomes the
                                                // token unless it starts with "GPA.". In that case
                                                // no token is added, and checkAndSendIAPEvent sends
                                                // the event as iapPurchasedNoToken.
                                                String transactionId = event.getCustomDataAsString("transactionId");
                                                if (!transactionId.startsWith("GPA.")) {
                                                    event.addCustomData("token", transactionId);
                                                }
                                            }
                                        }


                                        checkAndSendIAPEvent(event, context);
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            // Any remaining purchases in this batch are dropped here, because the
                            // batch was already removed from the map before the loop.
                            e.printStackTrace();
                            LoggingUtil.w("One or more required values has a null value. Please verify that you send the correct IAP information!");
                        }
                    }
                };

                // context must be an Activity, since the query is posted through runOnUiThread
                // after a cast. The Thread below serves only as a Runnable; runOnUiThread calls
                // its run method and no separate thread starts.
                final ArrayList<String> additionalSkuList = new ArrayList<>();
                additionalSkuList.add(skuId);

                ((Activity) context).runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If another async operation is in progress, this query is skipped and
                            // the purchase stays queued until a later query for the SKU succeeds.
                            mHelper.queryInventoryAsync(true, additionalSkuList, null, mQueryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            LoggingUtil.d("PelradexSDK IAP: Error: " + e.toString());
                        }
                    }
                }));
            } else {
                // Only a missing helper or a null SKU is logged; a helper whose setup has not
                // finished falls through without a message.
                if (mHelper == null) {
                    LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                }
                if (skuId == null) {
                    LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because SKU was null.");
                }
                checkAndSendIAPEvent(originalEvent, context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            LoggingUtil.w("One or more required values has a null value. Please verify that you send the correct IAP information!");
        }
    }

    /**
     * Processes an IAP purchase event for the configured store.
     *
     * @param context
     * @param originalEvent
     * @param skuId
     */
    public static void processIapPurchaseEvent(Context context, Event originalEvent, String skuId) {
        // Every custom data value is copied as a string. For Google Play or a null store,
        // caller-supplied localPrice and localCurrency are dropped so that store values replace
        // them; for Amazon they are kept.
        HashMap<String, String> customData = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : originalEvent.customData.getAsJsonObject().entrySet()) {
            if ((store == null || store.equals("GooglePlay")) && (entry.getKey().equals("localPrice") || entry.getKey().equals("localCurrency"))) {
                continue;
            }
            customData.put(entry.getKey(), entry.getValue().getAsString());
        }
        if (store != null) {
            if (store.equals("Amazon")) {
                processAmazonIapPurchaseEvent(context, originalEvent, skuId, customData);
            } else if (store.equals("GooglePlay")) {
                processGoogleIapPurchaseEvent(context, originalEvent, skuId, customData);
            }
        } else {
            // A null store takes the Google path, matching initIAP.
            processGoogleIapPurchaseEvent(context, originalEvent, skuId, customData);
        }
    }

    /**
     * SKUs the server has confirmed as valid subscriptions, kept for the life of the process.
     * Entries are only ever added, and only the keys are read.
     */
    private static HashMap<String, Boolean> validatedSubscriptions = new HashMap<>();

    /**
     * Used internally to process the server's IAP validation response. Calls the iapValid / iapInvalid method accordingly
     *
     * @param context
     * @param data
     */
    public static void processValidateIAP(Context context, String data) {
        // A reply without skuId passes this initial value to the callbacks.
        String skuId = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // valid is required. A missing key throws JSONException, which is only printed, so
            // neither callback fires.
            boolean valid = jsonObject.getBoolean("valid");
            String reason = null;
            boolean isSubscription = false;
            if (jsonObject.has("reason")) {
                reason = jsonObject.getString("reason");
            }
            if (jsonObject.has("isSubscription")) {
                isSubscription = jsonObject.getBoolean("isSubscription");
            }
            if (jsonObject.has("skuId")) {
                skuId = jsonObject.getString("skuId");
            }

            if (valid) {
                if (isSubscription) {
                    // Only valid subscriptions are cached, which lets later validateSubscription
                    // calls for this SKU answer locally; one-time purchases are not cached.
                    validatedSubscriptions.put(skuId, true);
                }
                PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
            } else {
                PelradexSDK.getInstance(context).getIapCallbacks().iapInvalid(skuId, reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates a subscription. If the SkuId was already validated, iapValid is called immediately;
     * otherwise a validation event is sent and the result arrives through iapValid or iapInvalid.
     *
     * @param skuId
     * @param transactionId
     * @param token
     */
    public static void validateSubscription(Context context, String skuId, String transactionId, String token) {
        // A cached SKU is answered with iapValid whatever the transactionId or token.
        if (validatedSubscriptions.containsKey(skuId)) {
            PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
        } else {
            IAPEvent iapEvent = new IAPEvent(context);
            iapEvent.setValidateSubscription();
            iapEvent.addCustomData("skuId", skuId);
            iapEvent.addCustomData("transactionId", transactionId);
            iapEvent.addCustomData("token", token);
            // The event carries skuId, transactionId and token for the server. Nothing is cached
            // until a reply marks the SKU as a valid subscription.
            PelradexSDK.getInstance(context).trackEvent(iapEvent, null);
        }
    }
}
