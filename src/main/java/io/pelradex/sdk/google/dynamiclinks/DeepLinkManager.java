/*
 * Handles incoming deep links from Adjust and Firebase Dynamic Links, both of which go through
 * processDeepLink. Each new URL is tracked as a "deepLinkClicked" event and then branches. A link
 * whose "type" is "attribution" becomes an attribution event carrying its query parameters. A link
 * with no type is treated as a reward link: it hands a token and rewards to the reward callbacks,
 * can request a splash screen, and forwards the URL to the deep link callbacks. The static
 * processedDeepLinkUrl, shared by both sources, stops the same URL from being handled twice in a
 * row.
 */
package io.pelradex.sdk.google.dynamiclinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class DeepLinkManager {

    /**
     * Holds only the last URL handled, so only an immediate repeat is skipped; the sequence A, B,
     * A processes A twice.
     */
    public static String processedDeepLinkUrl;

    public static final String DeepLink = "deeplink";

    public static void processDeepLink(Context context, String deepLinkUrl) {
        if (processedDeepLinkUrl != null && processedDeepLinkUrl.equals(deepLinkUrl))
            return;
        processedDeepLinkUrl = deepLinkUrl;

        Event event = new Event(context);
        event.setName("deepLinkClicked");
        event.addCustomData("deepLink", deepLinkUrl);

        PelradexSDK.getInstance(context).trackEvent(event, null);

        Uri deepLink = Uri.parse(deepLinkUrl);

        String type = deepLink.getQueryParameter("type");

        // A type other than "attribution" gets the click event and nothing more.
        if (type != null) {
            if (type.equals("attribution")) {
                event = new Event(context);
                event.setName("attribution");

                // Every parameter name, "type" included, becomes custom data with its first value,
                // since getQueryParameter returns the first occurrence.
                Set<String> keys = deepLink.getQueryParameterNames();
                for (String key : keys) {
                    event.addCustomData(key, deepLink.getQueryParameter(key));
                }

                PelradexSDK.getInstance(context).trackEvent(event, null);

            }
        } else {
            String token = deepLink.getQueryParameter("token");
            String reward = deepLink.getQueryParameter("reward");

            String logMessage;

            // The reward callback fires whenever a token exists, and rewards stays an empty array
            // if "reward" is missing or does not parse.
            if (token != null) {
                JSONArray rewards = new JSONArray();

                if (reward != null) {
                    try {
                        rewards = new JSONArray(reward);

                        for (int i = 0; i < rewards.length(); i++) {
                            if (rewards.getJSONObject(i).has("id")) {
                                // String ids are moved to "externalId", while numeric ids stay as
                                // "id". For example, [{"id":"gem_pack"}] becomes
                                // [{"externalId":"gem_pack"}], but [{"id":5}] is left unchanged.
                                if (rewards.getJSONObject(i).get("id") instanceof String) {
                                    rewards.getJSONObject(i).put("externalId", rewards.getJSONObject(i).get("id"));
                                    rewards.getJSONObject(i).remove("id");
                                }
                            } else
                                LoggingUtil.d("Deep Link Reward Id not found. Make sure the deep link is in the correct format.");
                        }
                    } catch (JSONException ex) {
                        // If the array parses but a later element is not an object, rewards keeps
                        // the parsed, partly rewritten array rather than an empty one.
                        LoggingUtil.e("Deep Link Reward parameter could not be retrieved! Not a valid JSON format!");
                    }
                }

                PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenReceived(token, rewards, DeepLink);

                logMessage = "Values for link: token = " + token + ", reward = " + reward;
            } else {
                logMessage = "No reward attached to link";
            }

            LoggingUtil.d(logMessage);

            String splashscreen = deepLink.getQueryParameter("splashscreen");

            if (splashscreen != null) {
                LoggingUtil.d("Requesting splash screen from deeplink: " + splashscreen);
                PelradexSDK.getInstance(context).requestSplashScreen(splashscreen);
            }

            // processedDeepLinkUrl equals deepLinkUrl at this point, having been set at the top of
            // the method.
            PelradexSDK.getInstance(context).getDeepLinkCallbacks().deepLinkReceived(processedDeepLinkUrl);
        }
    }

    public static void requestAdjustDynamicLink(Context context, Uri deepLink) {
        LoggingUtil.v("Called requestAdjustDynamicLink(Context context, Uri deepLink)");

        if (deepLink != null) {

            String link = deepLink.toString();

            // Only links with a custom (non-http) scheme are handled here
            if (link.matches("^(?!http|https).*://.*")) {
                LoggingUtil.d("Deep Link found from Adjust: " + link);
                processDeepLink(context, deepLink.toString());
                Adjust.appWillOpenUrl(deepLink, context);
            }
        } else
            LoggingUtil.d("No deep link found for Adjust!");
    }

    /**
     * The context must be an Activity; otherwise the ClassCastException is caught and only a
     * warning is logged. The listeners are registered against that activity, so they are tied to
     * its lifecycle.
     */
    public static void requestFirebaseDynamicLinkApi(final Context context) {
        LoggingUtil.v("Called requestFirebaseDynamicLinkApi(GoogleApiManager googleApiManager, final Context context)");

        try {

            Activity activity = (Activity) context;

            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData deepLinkData) {
                            LoggingUtil.v("Called onResult(@NonNull AppInviteInvitationResult result)");

                            if (deepLinkData != null) {
                                // Firebase links go through the same deduplication as Adjust
                                // links, so a link already seen from Adjust is not processed
                                // again.
                                String link = deepLinkData.getLink().toString();

                                LoggingUtil.d("Deep Link found from Firebase: " + link);
                                processDeepLink(context, link);
                            } else {
                                LoggingUtil.d("No deep link found for Firebase!");
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LoggingUtil.d("No deep link found for Firebase!");
                        }
                    });

        } catch (NullPointerException | IllegalStateException | ClassCastException e) {
            LoggingUtil.w("Error processing the Deeplink request! Context not of type Activity");
        }
    }
}
