// Stand-in for the Play billing helper IabHelper. There is no Play Store here: setup succeeds, the
// store knows no products and the user owns nothing. Only a test's own call (addTestProduct,
// addTestPurchase) puts a product or a purchase in the store.
package io.pelradex.sdk.utils.IAP.google;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    // The stand-in store: product JSON by SKU, and the purchases owned.
    private static final Map<String, String> storeProducts = new HashMap<>();
    private static final Map<String, Purchase> storePurchases = new HashMap<>();

    public IInAppBillingService mService;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Both arguments are ignored in this stub, while the Play helper keeps the key to check
     * purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public static synchronized void addTestProduct(String sku, String jsonSkuDetails) {
        storeProducts.put(sku, jsonSkuDetails);
    }

    public static synchronized void addTestPurchase(Purchase purchase) {
        storePurchases.put(purchase.getSku(), purchase);
    }

    /**
     * Reports success at once, on the caller's thread; the Play helper first binds to the billing
     * service and reports once that is done.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new IInAppBillingService() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                synchronized (IabHelper.class) {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (storeProducts.containsKey(sku))
                            details.add(storeProducts.get(sku));
                    }
                }
                Bundle result = new Bundle();
                result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }
        };
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null)
            return BILLING_RESPONSE_RESULT_OK;
        return ((Number) code).intValue();
    }

    public static String getResponseDesc(int code) {
        return code == BILLING_RESPONSE_RESULT_OK ? "OK" : "billing error " + code;
    }

    /**
     * Runs the listener before returning, not from a background thread as the Play helper does;
     * subscription SKUs are ignored and a query already in progress is never refused.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : storePurchases.values()) {
                inventory.addPurchase(purchase);
            }
            if (querySkuDetails && moreItemSkus != null) {
                for (String sku : moreItemSkus) {
                    if (storeProducts.containsKey(sku)) {
                        try {
                            inventory.addSkuDetails(new SkuDetails("inapp", storeProducts.get(sku)));
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }
}
