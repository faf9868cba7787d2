/*
 * Static handlers for SDK start-up. initializeSDK tracks an initialize event, first loading
 * features locally when there is no internet, and the process methods apply JSON supplied by the
 * caller: a feature list, a game version status and a user-ID change request. A requested ID
 * change is kept in the static uidChange and announced to the app after a delay. It is applied
 * only when confirmUserIdChange is called, which regenerates the ID, resets data and tracks the
 * switch.
 */
package io.pelradex.sdk.initialization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.InitializeSDKEvent;
import io.pelradex.sdk.models.feature.Feature;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializationManager
{
    /**
     * Holds the pending change between processUidChange and confirmUserIdChange, and null means no
     * change is pending.
     */
    private static JSONObject uidChange = null;

    public static void initializeSDK(Context context)
    {
        LoggingUtil.v("Called ConfigManager.requestConfig(Context context)");

        // When offline, features are initialised directly before the event is tracked; when
        // online, that step is skipped here.
        if(!NetworkUtil.isInternetAvailable(context))
            PelradexSDK.getInstance(context).initFeatures();

        InitializeSDKEvent event = new InitializeSDKEvent(context);
        event.setInitializeSDK();

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void processFeaturesInitialisation(Context context, JSONArray featuresArray)
    {
        // Features are merged by name into the shared map, so a repeated name overwrites and names
        // absent from the array keep their earlier entries. Entries that fail to read are skipped,
        // and the whole map is then saved under "featuresInfo".
        for(int i = 0; i < featuresArray.length(); i++)
        {
            try
            {
                Feature feature = PelradexSDK.getInstance(context).getGson().fromJson(featuresArray.getJSONObject(i).toString(), Feature.class);
                FeaturesUtil.getFeatures().put(feature.getName(), feature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String featuresString = PelradexSDK.getInstance(context).getGson().toJson(FeaturesUtil.getFeatures());
        PelradexSDK.getInstance(context).getStorageUtil().putString("featuresInfo", featuresString);
    }

    public static void processGameVersionStatus(Context context, JSONObject gameVersionInfo)
    {
        // Without an "update" key no callback fires.
        if(gameVersionInfo.has("update"))
        {
            try {
                String updateString = gameVersionInfo.getString("update");
                PelradexSDK.getInstance(context).getInitializationDataCallbacks().gameVersionStatus(updateString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void processUidChange(final Context context, JSONObject uidChange)
    {
        // The request is stored before targetUid is checked, and a newer call replaces any pending
        // request.
        InitializationManager.uidChange = uidChange;

        if(InitializationManager.uidChange.has("targetUid"))
        {
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main thread after 10000 ms. It reads the static field at that time, so a
            // request replaced within those 10 seconds announces the newer target.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String targetUid = InitializationManager.uidChange.getString("targetUid");

                        PelradexSDK.getInstance(context).getInitializationDataCallbacks().userIdChangeRequest(targetUid);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 10000);
        }
    }

    public static void confirmUserIdChange(Context context)
    {
        if(uidChange == null)
        {

            return;
        }

        try
        {
            String targetUid = uidChange.getString("targetUid");

            // The old UID is read before manualUUIDGeneration so the event can record both the old
            // and the new value.
            String oldUid = PelradexSDK.getInstance(context).getPelradexUID();

            UserIDGenerator.manualUUIDGeneration(context, targetUid);

            PelradexSDK.getInstance(context).resetData();

            InitializeSDKEvent event = new InitializeSDKEvent(context);
            event.setUserChanged();
            event.addCustomData("oldUid", oldUid);
            event.addCustomData("newUid", targetUid);

            PelradexSDK.getInstance(context).trackEvent(event, null);

            PelradexSDK.getInstance(context).getInitializationDataCallbacks().userIdChangeCompleted();
            // The request is cleared only after success; on a JSONException it stays pending.
            uidChange = null;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
