package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * This class is used to respond when promotions are requested during a no-internet connection.
 */
public class PromotionEvent extends Event {

	private static final String RequestPromotions		= "requestPromotions";
	private static final String BoughtPromotion			= "boughtPromotion";
	private static final String ShowPromotionScreen		= "showPromotionScreen";
	
	public PromotionEvent(Context context) {
		super(context);
	}
	
	/**
	 * This marks the error handled so repeated calls do nothing. No callback is sent for any
	 * promotion event name.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			// Set as error handled
			setNetworkErrorHandled(true);
		}
	}
	
	public void setBoughtPromotion() {
		setName(BoughtPromotion);
	}

	public void setRequestPromotions() {
		setName(RequestPromotions);
	}

	public void setShowPromotionScreen() {
		setName(ShowPromotionScreen);
	}
}
