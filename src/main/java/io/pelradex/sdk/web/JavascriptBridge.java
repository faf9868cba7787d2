/*
 * Connects a page running in a WebView to the Android SDK. Each @JavascriptInterface method can be
 * called from the page's JavaScript and passes its arguments to an SDK singleton or callback,
 * using the hosting activity as context. The constructor takes the action listener and event data
 * from the launch Bundle. getEventData returns the event data to the page, and native code can
 * replace it through setEventData. Getters return strings to the page at once, action methods
 * return nothing, and nativeMessage calls back into the page on the UI thread.
 */
package io.pelradex.sdk.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.response.OverlayResponseEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptBridge {

    /**
     * Hosting activity, used as the context for every singleton lookup and for posting to the UI
     * thread; closeOverlay finishes it.
     */
    private Activity activity;
    private WebView webView;
    /**
     * Listener name read from the Bundle and passed with every parsed event in onEventReceived; it
     * is null when the Bundle has no such key.
     */
    private String actionListener;
    /**
     * Payload the page reads through getEventData; it starts from the Bundle and setEventData can
     * overwrite it.
     */
    private String eventData;


    /**
     * The Bundle must be non-null, because getString is called on it directly; a missing key
     * leaves the matching field null.
     */
    public JavascriptBridge(Activity activity, WebView webview, Bundle bundle) {
        LoggingUtil.v("Called JavascriptBridge.constructor(Activity activity, String actionListener)");
        this.activity = activity;
        this.webView = webview;
        this.actionListener = bundle.getString("actionListener");
        this.eventData = bundle.getString("eventData");
    }

    @JavascriptInterface
    public void addCurrency(int currencyId, int amount, String reason, String reasonDetails, String location) {
        LoggingUtil.v("Called JavascriptBridge.addCurrency(int currencyId, int amount, String reason, String reasonDetails, String location)");
        // The sign of amount picks the call: a positive amount adds to the wallet, and zero or a
        // negative amount goes to subtractCurrencyFromWallet unchanged, so -5 is passed as -5.
        if (amount > 0) {
            PelradexSDK.getInstance(activity).addCurrencyToWallet(currencyId, amount, reason, reasonDetails, location, null, false);
        } else {
            PelradexSDK.getInstance(activity).subtractCurrencyFromWallet(currencyId, amount, reason, reasonDetails, location, null, false);
        }
    }

    @JavascriptInterface
    public void addItem(int itemId, int amount, String reason, String reasonDetails, String location) {
        LoggingUtil.v("Called JavascriptBridge.addItem(int itemId, int amount, String reason, String reasonDetails, String location)");
        // Same split as addCurrency: a positive amount adds items, and zero or a negative amount
        // goes unchanged to subtractItemFromInventory.
        if (amount > 0) {
            PelradexSDK.getInstance(activity).addItemToInventory(itemId, amount, reason, reasonDetails, location, null, false);
        } else {
            PelradexSDK.getInstance(activity).subtractItemFromInventory(itemId, amount, reason, reasonDetails, location, null, false);
        }
    }

    @JavascriptInterface
    public void buyBundle(int bundleId, String reason, String reasonDetails, String location) {
        LoggingUtil.v("Called JavascriptBridge.buyBundle(int bundleId, String reason, String reasonDetails, String location)");
        PelradexSDK.getInstance(activity).buyBundle(bundleId, reason, reasonDetails, location, null, null);
    }

    @JavascriptInterface
    public void claimTierReward(int tieredEventId, int tierId) {
        LoggingUtil.v("Called JavascriptBridge.claimTierReward(int tieredEventId, int tierId)");
        PelradexSDK.getInstance(activity).claimTierReward(tieredEventId, tierId);
    }

    @JavascriptInterface
    public void closeOverlay() {
        LoggingUtil.v("Called JavascriptBridge.closeOverlay()");
        activity.finish();
    }

    @JavascriptInterface
    public void collect() {
        LoggingUtil.v("Called JavascriptBridge.collect()");
        DailyBonusManager.getInstance(activity).sendCollectDailyBonus();
    }

    @JavascriptInterface
    public void createUniqueItem(int itemId ) {
        LoggingUtil.v("Called JavascriptBridge.createUniqueItem(int itemId, String reason, String reasonDetails, String location)");

        // An unknown item ID is reported once through the user data error callback with
        // ItemNotFound, and no item is built.
        Item item = PelradexGameDataManager.getInstance(activity).getItem(itemId);
        if (item == null) {
            PelradexSDK.getInstance(activity).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
            return;
        }

        // The item gets a fresh random UUID as its unique ID; this method itself does not store
        // it, it only hands it to the playerDataNewUniqueItem callback with three zero values and
        // a fixed source string.
        UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(item);
        uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());
        PelradexSDK.getInstance(activity).getUserDataCallbacks().playerDataNewUniqueItem(uniquePlayerItem, 0,0,0, "PelradexSplashscreen");
    }

    @JavascriptInterface
    public void displayMessage(final String message) {
       // Toasts show only in debug mode. They are posted to the UI thread because WebView calls
       // JavaScript interface methods on a background thread.
       if (PelradexConfigManager.getInstance(activity).isDebugModeEnabled()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @JavascriptInterface
    public void getBundlePromotion(int bundleId) {
        // No value goes back to the page from this call itself.
        PromotionsManager.getInstance(activity).getBundlePromotionForWeb(bundleId);
    }

    @JavascriptInterface
    public String getEventData() {
        LoggingUtil.v("Called JavascriptBridge.getEventData()");
        return eventData;

    }

    @JavascriptInterface
    public String getGameData() {
        LoggingUtil.v("Called JavascriptBridge.getGameData()");
        return PelradexGameDataManager.getInstance(activity).getGameDataJSON();
    }

    @JavascriptInterface
    public String getIapDetails(String skuIdList) {
        LoggingUtil.v("Called JavascriptBridge.getIapDetails(String skuIdList)");
        return PelradexSDK.getInstance(activity).getIapDetails(skuIdList);
    }

    @JavascriptInterface
    public String getInventory() {
        LoggingUtil.v("Called JavascriptBridge.getInventory()");
        return UserDataManager.getInstance(activity).getPlayerDataManager().getInventory();
    }

    @JavascriptInterface
    public void getPackagePromotion(String packageId) {
        PromotionsManager.getInstance(activity).getPackagePromotionForWeb(packageId);
    }

    @JavascriptInterface
    public String getStore() {
        // Reads IAPUtil's static store value at call time, so the page sees any change made after
        // the bridge was built.
        return IAPUtil.store;
    }

    @JavascriptInterface
    public String getTieredEvents() {
        LoggingUtil.v("Called JavascriptBridge.getTieredEvents()");

        return PelradexSDK.getInstance(activity).getAllTieredEvents();
    }

    @JavascriptInterface
    public String getWallet() {
        LoggingUtil.v("Called JavascriptBridge.getWallet()");
        return UserDataManager.getInstance(activity).getPlayerDataManager().getWallet();
    }

    @JavascriptInterface
    public void hideLoader() {
        LoggingUtil.v("Called JavascriptBridge.onPageLoaded()");
        // The static accessor can return null when no WebViewActivity instance is set; the check
        // skips the spinner call in that case.
        if (WebViewActivity.getActivity() != null) {
            WebViewActivity.getActivity().hideSpinner();
        }
    }

    @JavascriptInterface
    public void iapPurchaseRequest(String skuId, String customData) {
        LoggingUtil.v("Called JavascriptBridge.iapPurchaseRequest(String skuId)");
        PelradexSDK.getInstance(activity).getIapCallbacks().iapRequestPurchase(skuId, customData);
    }

    @JavascriptInterface
    public void nativeMessage(final String methodName, final String data) {
        // The WebView must be touched on the UI thread. evaluateJavascript exists from KITKAT on,
        // and older devices run the same call through a javascript: URL. methodName is wrapped in
        // single quotes, but data is inserted as is, so it must already be a JavaScript
        // expression: methodName "x" with data {"a":1} becomes a call to the page's nativeMessage
        // function with 'x' and {"a":1}.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("Spil.nativeMessage('" + methodName + "', " + data + ");", null);
                        } else {
                            webView.loadUrl("javascript:Spil.nativeMessage('" + methodName + "' , " + data + ");");
                        }
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void onEventReceived(String rawData) {
        LoggingUtil.v("Called JavascriptBridge.onEventReceived(String rawData)");
        Log.i("PelradexSDK Event", rawData);
        // The keys action, name and type are required. If any is missing, or if data is present
        // but is not an object, the exception is logged and the method returns, so the event is
        // never processed.
        ResponseEvent responseEvent = new OverlayResponseEvent();
        try {
            JSONObject receivedEvent = new JSONObject(rawData);
            responseEvent.setAction(receivedEvent.getString("action"));
            responseEvent.setName(receivedEvent.getString("name"));
            responseEvent.setType(receivedEvent.getString("type"));
            if (receivedEvent.has("data")) {
                responseEvent.responseData =  receivedEvent.getJSONObject("data");
            }
        } catch (Exception e) {
            Log.i("JavascriptBridge", "error parsing json " + e.getMessage());
            return;
        }

        // Reached only after the whole parse succeeds; the stored actionListener tells the SDK
        // where the response belongs.
        PelradexSDK.getInstance(activity).processResponseEvent(responseEvent, actionListener);

    }

    @JavascriptInterface
    public void openBundle(int bundleId, int quantity, String reason, String reasonDetails, String location) {
        LoggingUtil.v("Called JavascriptBridge.buyBundle(int bundleId, int amount, String reason, String reasonDetails, String location)");
        PelradexSDK.getInstance(activity).openBundle(bundleId, quantity, reason, reasonDetails, location, null);
    }

    @JavascriptInterface
    public void openGacha(int gachaId, String reason, String reasonDetails, String location) {
        LoggingUtil.v("Called JavascriptBridge.openGacha(int gachaId, String reason, String reasonDetails, String location)");
        PelradexSDK.getInstance(activity).openGacha(gachaId, reason, reasonDetails, location, null, false);
    }

    @JavascriptInterface
    public void openGameShop() {
        LoggingUtil.v("Called JavascriptBridge.openGameShop()");
        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenOpenShop();
    }

    @JavascriptInterface
    public void openUrl(String data) {
        LoggingUtil.v("Called JavascriptBridge.openUrl()");
        // The string is parsed as a URI and opened with a VIEW intent. startActivity throws
        // ActivityNotFoundException when no installed app can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        activity.startActivity(i);
    }

    @JavascriptInterface
    public void receiveReward(String rewardList) {
        LoggingUtil.v("Called JavascriptBridge.receiveReward(String data)");
        PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusReward(rewardList);
    }

    @JavascriptInterface
    public void sendDataToGame(String data) {
        LoggingUtil.v("Called JavascriptBridge.sendDataToGame(String payload)");
        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenData(data);
    }

    @JavascriptInterface
    public void sendEvent (String eventName, String customData) {
        // The event is built and tracked even when customData is null; it then carries only its
        // name.
        Event event = new Event(activity);
        event.setName(eventName);
        if (customData != null) {
            try {
                // Each top-level key is copied with its JSON type kept. For example,
                // {"lvl":3,"name":"a","ok":true} adds lvl as the int 3, name as "a" and ok as
                // true. org.json gives Integer for small whole numbers, Long for larger ones and
                // Double for decimals, which is what the branches test for.
                JSONObject jsObj = new JSONObject(customData);
                for (int i = 0; i < jsObj.length(); i++) {
                    // names() lists the object's keys, so index i runs over the same count that
                    // length() reports.
                    String key = jsObj.names().getString(i);
                    //get the key as a string
                    String value = "INVALID PARAMETER TYPE";
                    if (jsObj.get(key) instanceof String) {
                        value = jsObj.getString(key);
                        event.addCustomData(key, value);
                    } else if (jsObj.get(key) instanceof Integer) {
                        event.addCustomData(key, jsObj.getInt(key));
                    } else if (jsObj.get(key) instanceof Boolean) {
                        event.addCustomData(key, jsObj.getBoolean(key));
                    } else if (jsObj.get(key) instanceof Double) {
                        event.addCustomData(key, jsObj.getDouble(key));
                    } else if (jsObj.get(key) instanceof Long) {
                        event.addCustomData(key, jsObj.getLong(key));
                    } else if (jsObj.get(key) instanceof JSONObject) {
                        event.addCustomData(key, jsObj.getJSONObject(key));
                    } else {
                        // Arrays, JSON null and any other value type are recorded as the
                        // placeholder string instead of their content.
                        event.addCustomData(key, value);
                    }
                }
            } catch (JSONException jsonEx) {
                // A parse failure adds one "invalid" entry. If the failure happens partway
                // through, keys already copied stay on the event, and it is still tracked below.
                jsonEx.printStackTrace();
                event.addCustomData("invalid", "INVALID PARAMETER TYPE");

            }
        }

        PelradexSDK.getInstance(activity).trackEvent(event, null);
    }




    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    @JavascriptInterface
    public void showLoader() {
        LoggingUtil.v("Called JavascriptBridge.onPageStart()");
        // The spinner is drawn with this bridge's activity as the argument, even though the target
        // is the activity returned by the static accessor.
        if (WebViewActivity.getActivity() != null) {
            WebViewActivity.getActivity().showAdvanceSpinner(activity);
        }
    }
}
