package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to userLogin. "login" carries the backend's token for the user, the socialProvider and
 * socialId logged in with, and resetData (whether the game should drop its local data);
 * "loginFailed" carries the reason in "message".
 */
public class SocialLoginResponseEvent extends ResponseEvent {

    SocialLoginResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called SocialLoginResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.setMessage(responseEvent.getMessage());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for SocialLoginResponseEvent");
        // The action is lower-cased and trimmed before matching; an action that matches no case is
        // ignored.
        switch (getAction().toLowerCase().trim()) {
            case "login":
                // A missing token, socialProvider or socialId arrives as null. A missing resetData
                // arrives as false.
                SocialManager.getInstance(context).processUserLogin(responseData.optString("token", null), responseData.optString("socialProvider", null), responseData.optString("socialId", null), responseData.optBoolean("resetData"));
                break;
            case "loginfailed":
                // The server's message travels inside the LoginServerError code.
                SocialManager.getInstance(context).processUserLoginFailed(ErrorCodes.LoginServerError.setMessage(getMessage()));
                break;
        }
    }
}
