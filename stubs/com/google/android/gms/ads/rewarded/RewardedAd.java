// Stand-in for Google Mobile Ads' RewardedAd (pre-20 API): an ad unit loads on the main thread;
// show() reports opened, one reward of 1 "Reward" and closed to the callback.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public final class RewardedAd {

    private final String adUnitId;
    /**
     * These options are held but never sent, unlike the real SDK, which passes them to the
     * verification callback.
     */
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private ResponseInfo responseInfo;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(callback);
    }

    public void loadAd(PublisherAdRequest adRequest, RewardedAdLoadCallback callback) {
        load(callback);
    }

    private void load(final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        // An ad is shown once.
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                // The reward is always 1 "Reward", granted at once, whereas the real one is the ad
                // unit's reward, granted after watching.
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "Reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
