package io.pelradex.sdk.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in and out with a social account. A logged-in user is one the backend has given a
 * token to; the token goes with every event until logout, play-as-guest or an unauthorized
 * answer drops it.
 */
public class SocialManager {

    private static final String UserLogin = "userLogin";
    private static final String UserLogout = "userLogout";
    private static final String UserPlayAsGuest = "userPlayAsGuest";

    /**
     * Volatile, so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile SocialManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * This is the context of the first getInstance call. Later calls return the same instance and
     * ignore the context they pass.
     */
    private Context context;

    private SocialManager(Context context) {
        this.context = context;
    }

    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SocialManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Asks the backend to log in with the social account. The validation data is sent as a JSON
     * object when it is one, otherwise as text.
     */
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        // Only the validation data is checked for null; id, provider and token are added as given.
        Event event = new Event(context);
        event.setName(UserLogin);
        event.addCustomData("socialId", socialId);
        event.addCustomData("socialProvider", socialProvider);
        event.addCustomData("socialToken", socialToken);

        if (socialValidationData != null) {
            // Text that parses as a JSON object is sent as an object. Anything else, including a
            // JSON array, is sent as the plain string.
            try {
                event.addCustomData("socialValidationData", new JSONObject(socialValidationData));
            } catch (JSONException e) {
                event.addCustomData("socialValidationData", socialValidationData);
            }
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Tells the backend, then forgets the token and the user's id and provider. With global set
     * the backend ends the user's sessions on every device.
     */
    public void userLogout(boolean global) {
        // The event is made while the token is still set, so the backend knows whose session ends.
        Event event = new Event(context);
        event.setName(UserLogout);
        event.addCustomData("global", global);
        PelradexSDK.getInstance(context).trackEvent(event, null);

        // Runs as soon as trackEvent returns, so the local logout does not wait for the backend.
        resetUser();
    }

    /**
     * Goes on without an account: the token and the user's id and provider are dropped, and the
     * game is told it plays as guest.
     */
    public void userPlayAsGuest() {
        Event event = new Event(context);
        event.setName(UserPlayAsGuest);
        PelradexSDK.getInstance(context).trackEvent(event, null);

        // The token is dropped after the event is made, as in userLogout. The game then gets
        // loginSuccessful with isGuest true and a null provider and id.
        resetUser();
        PelradexSDK.getInstance(context).getSocialCallbacks().loginSuccessful(false, null, null, true);
    }

    /**
     * Only the token decides this; the user id is not looked at.
     */
    public boolean isLoggedIn() {
        return PelradexSDK.getInstance(context).getPelradexToken() != null;
    }

    /**
     * Clears the token and the user id together, so they never disagree after a logout, a switch
     * to guest or a 401.
     */
    private void resetUser() {
        PelradexSDK.getInstance(context).setPelradexToken(null);
        PelradexSDK.getInstance(context).setUserId(null, null);
    }

    /**
     * A successful login: the backend's token is kept and the social account becomes the user's
     * id and provider.
     */
    public void processUserLogin(String token, String socialProvider, String socialId, boolean resetData) {
        LoggingUtil.d("User logged in with provider: " + socialProvider);

        // The token is stored before the callback, so isLoggedIn is already true when the game
        // hears of the login.
        PelradexSDK.getInstance(context).setPelradexToken(token);
        PelradexSDK.getInstance(context).setUserId(socialProvider, socialId);

        PelradexSDK.getInstance(context).getSocialCallbacks().loginSuccessful(resetData, socialProvider, socialId, false);
    }

    /**
     * Nothing local is reset on failure; any earlier token stays in place.
     */
    public void processUserLoginFailed(ErrorCodes error) {
        PelradexSDK.getInstance(context).getSocialCallbacks().loginFailed(error);
    }

    /**
     * The backend refused the token (HTTP 401): the user is logged out locally and the game is
     * told, so it can offer to log in again or play as guest (showUnauthorizedDialog).
     */
    public void processUnauthorizedResponse(String message) {
        LoggingUtil.w("Unauthorized: " + message);

        // Dropped before the callback, so isLoggedIn is false by the time the game reacts.
        resetUser();

        PelradexSDK.getInstance(context).getSocialCallbacks().unauthorizedNotification();
    }

    /**
     * Asks the user to log in again or to play as guest. Login hands back to the game, which
     * starts its social login; play as guest is done here.
     */
    public void showUnauthorizedDialog(final String title, final String message, final String loginText, final String playAsGuestText) {
        // A drawable named permission_header_custom in the app replaces the default header.
        // getIdentifier returns 0 when there is none.
        int dialogID = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());

        if (dialogID == 0) {
            dialogID = R.drawable.permission_header;
        }

        final int finalIcon = dialogID;

        // Posted to the main looper because the dialog must be built and shown on the UI thread;
        // the caller may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // autoDismiss(false) keeps the dialog open after a tap, so each handler dismisses
                // it itself after acting.
                new MaterialStyledDialog.Builder(context).setTitle(title).setDescription(message).setHeaderDrawable(finalIcon).autoDismiss(false).withDialogAnimation(true).setPositiveText(loginText).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PelradexSDK.getInstance(context).getSocialCallbacks().requestLogin();
                        dialog.dismiss();
                    }
                }).setNegativeText(playAsGuestText).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        userPlayAsGuest();
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }
}
