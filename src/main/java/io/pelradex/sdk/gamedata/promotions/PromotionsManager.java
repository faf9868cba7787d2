package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.PromotionEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.models.gamedata.promotion.AffectedEntity;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the promotions from the server, stored under "spilPromotions". A promotion
 * names the bundles ("BUNDLE", by bundle id) and packages ("PACKAGE", by package id) it applies
 * to. The objects handed out are the stored ones, so a purchase counted on them is kept.
 */
public class PromotionsManager {

    /**
     * volatile lets the unlocked check in getInstance see only a fully built instance.
     */
    private static volatile PromotionsManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * This is the context of the first getInstance call; contexts passed later are not used.
     */
    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;
    private ArrayList<Promotion> promotions;

    private PromotionsManager(Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
        // Before anything is saved, the default "[]" gives an empty list, so promotions starts
        // non-null.
        this.promotions = gson.fromJson(storageUtil.getString("spilPromotions", "[]"), new TypeToken<ArrayList<Promotion>>(){}.getType());
    }

    public static PromotionsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PromotionsManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestPromotions() {
        PromotionEvent event = new PromotionEvent(context);
        event.setRequestPromotions();
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Takes the promotions from the server in place of the ones held. A null list keeps them.
     */
    public void processPromotions(ArrayList<Promotion> promotions) {
        if (promotions == null) {
            return;
        }

        // An empty list replaces the held one too, and then promotionsNotAvailable is reported.
        this.promotions = promotions;
        savePromotions();

        if (!this.promotions.isEmpty()) {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable();
        } else {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
        }
    }

    private void savePromotions() {
        storageUtil.putString("spilPromotions", gson.toJson(promotions));
    }

    public String getAllPromotions() {
        return gson.toJson(promotions);
    }

    /**
     * The promotion of the bundle as JSON, or null when it has none.
     */
    public String getBundlePromotion(int bundleId) {
        Promotion promotion = getBundlePromotionObject(bundleId);
        return promotion != null ? gson.toJson(promotion) : null;
    }

    /**
     * The promotion of the package as JSON, or null when it has none.
     */
    public String getPackagePromotion(String packageId) {
        Promotion promotion = getPackagePromotionObject(packageId);
        return promotion != null ? gson.toJson(promotion) : null;
    }

    /**
     * Returns the first promotion, in list order, that has an entity of this type and id. Later
     * matches are never returned.
     */
    private Promotion getPromotionObject(String type, int id) {
        for (Promotion promotion : promotions) {
            for (AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                // Calling equals on type lets an entity whose type is null be skipped without
                // throwing.
                if (type.equals(affectedEntity.getType()) && affectedEntity.getId() == id) {
                    return promotion;
                }
            }
        }
        return null;
    }

    /**
     * The first promotion that applies to the bundle, valid or not, or null.
     */
    public Promotion getBundlePromotionObject(int bundleId) {
        return getPromotionObject(PlayerDataManager.BundleCheck, bundleId);
    }

    /**
     * The first promotion that applies to the package with this store id, valid or not, or null.
     */
    public Promotion getPackagePromotionObject(String packageId) {
        // Entities hold the package's numeric id, so the store id is mapped to it first. A package
        // that is unknown has no promotion.
        Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);
        if (gamePackage == null) {
            return null;
        }
        return getPromotionObject(PlayerDataManager.PackageCheck, gamePackage.getId());
    }

    /**
     * Called after a purchase under the bundle's promotion was counted: keeps the count and tells
     * the server.
     */
    public void sendBoughtPromotion(int bundleId) {
        sendBoughtPromotion(getBundlePromotionObject(bundleId));
    }

    /**
     * The package counterpart of sendBoughtPromotion(int).
     */
    public void sendBoughtPromotion(String packageId) {
        sendBoughtPromotion(getPackagePromotionObject(packageId));
    }

    /**
     * A bundle or package without a promotion sends nothing and saves nothing.
     */
    private void sendBoughtPromotion(Promotion promotion) {
        if (promotion == null) {
            return;
        }

        // Nothing on the promotion changes here. The save keeps the purchase count the caller
        // already changed on the shared stored object.
        savePromotions();

        PromotionEvent event = new PromotionEvent(context);
        event.setBoughtPromotion();
        event.addCustomData("promotionId", promotion.getId());
        // This reads the count after the caller's change, so the server gets the new total.
        event.addCustomData("amountPurchased", promotion.getAmountPurchased());
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Asks the server for the screen of the promotion; it comes back as an overlay to show.
     */
    public void showPromotionScreen(int promotionId) {
        PromotionEvent event = new PromotionEvent(context);
        event.setShowPromotionScreen();
        // The promotion id is sent as given, whether or not a promotion with that id is held.
        event.addCustomData("promotionId", promotionId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void getBundlePromotionForWeb(int bundleId) {
        sendPromotionToWeb("getBundlePromotion", getBundlePromotionObject(bundleId));
    }

    public void getPackagePromotionForWeb(String packageId) {
        sendPromotionToWeb("getPackagePromotion", getPackagePromotionObject(packageId));
    }

    /**
     * Answers the open web view: "success" tells whether a promotion was found, "data" holds it.
     */
    private void sendPromotionToWeb(String methodName, Promotion promotion) {
        // Without an open web view, the answer is dropped rather than queued.
        if (WebViewActivity.getActivity() == null) {
            LoggingUtil.d("No web view active. No message will be sent.");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", promotion != null);
            // When nothing matched, data is an empty object rather than null, so the page gets
            // {"success":false,"data":{}}.
            jsonObject.put("data", promotion != null ? new JSONObject(gson.toJson(promotion)) : new JSONObject());

            WebViewActivity.getActivity().javascriptBridge.nativeMessage(methodName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
