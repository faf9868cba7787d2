/*
 * Fires the two promotion availability signals that PromotionsManager.processPromotions chooses
 * after it stores a new list. Each signal goes to the listener set at construction or, when there
 * is none, to Unity as a message of the same name.
 */
package io.pelradex.sdk.gamedata.promotions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers promotion availability to the registered listener, or, when there is none, to the
 * Unity object "PelradexSDK" through UnitySendMessage. The promotions themselves are read with
 * getAllPromotions.
 */
public class PromotionsCallbacks {

    /**
     * Null when built with the no-argument constructor, which sends every call down the Unity
     * path.
     */
    private OnPromotionsListener promotionsListener;

    public PromotionsCallbacks() {
        this.promotionsListener = null;
    }

    public PromotionsCallbacks(OnPromotionsListener promotionsListener) {
        this.promotionsListener = promotionsListener;
    }

    public void promotionsAvailable() {
        if (promotionsListener != null) {
            promotionsListener.PromotionsAvailable();
        } else {
            try {
                // Both signals carry no data, so the Unity message argument is empty.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PromotionsAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PromotionsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void promotionsNotAvailable() {
        if (promotionsListener != null) {
            promotionsListener.PromotionsNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "PromotionsNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PromotionsListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
