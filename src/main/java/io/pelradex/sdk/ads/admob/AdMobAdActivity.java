/*
 * Opens as a transparent full-screen screen for a preloaded interstitial or rewarded video. The ad
 * type and provider come from the "adType" and "adProvider" extras. A dimmed layer shows a spinner
 * from the ad callbacks and a cancel button that becomes visible after five seconds. The matching
 * ad is then taken from AdMobManager and shown over this screen; if that ad is null or not yet
 * loaded, the screen finishes at once. The static activity field is shared by the cancel listener
 * and the delayed task, and is cleared in onDestroy.
 */
package io.pelradex.sdk.ads.admob;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Full-screen transparent host that shows a spinner while a preloaded AdMob interstitial or
 * rewarded video is shown, with a cancel button appearing after a delay.
 */
public class AdMobAdActivity extends Activity {

  /*
   * Current instance of the activity, cleared when it is destroyed
   */
  public static Activity activity = null;

  /**
   * The suppression covers the system UI flag constants set below, which lint reports as newer-API
   * constants inlined at compile time.
   */
  @SuppressLint("InlinedApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    LoggingUtil.v("Called AdMobAdActivity.onCreate(Bundle savedInstanceState)");

    //Set fullscreen
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);

    // getActionBar returns null when the theme has no action bar, so the hide call is guarded.
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    /*
     * Transparent main layout
     */
    RelativeLayout mainLayout = new RelativeLayout(this);
    mainLayout.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.setPadding(0, 0, 0, 0);

    // Set before the listeners are created, so the cancel click and the delayed task act on this
    // instance.
    activity = this;

    /*
     * Bottom layout contains the spinner + cancel button
     */
    RelativeLayout bottomLayout = new RelativeLayout(this);
    // An alpha of 179 out of 255 makes the black layer about 70% opaque (179 / 255 ≈ 0.70), so the
    // game stays faintly visible behind the spinner.
    bottomLayout.setBackgroundColor(Color.argb(179, 0, 0, 0));
    RelativeLayout.LayoutParams bottomLayoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    bottomLayoutParams.setMargins(0, 0, 0, 0);

    // Final so the cancel listener below can read the ad type.
    final String adType;
    final String adProvider;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      adType = extras.getString("adType", null);
      adProvider = extras.getString("adProvider", null);

      //No ad type selected -> exit
      if (adType == null) {
        // With no ad type there is nothing to show, so no content view is set and the screen
        // closes.
        finish();
      } else {
        //Add a loading spinner
        View spinnerView =
            PelradexSDK.getInstance(this).getAdCallbacks().showAdvanceSpinner(AdMobAdActivity.this);
        // When the callbacks provide no advanced spinner, the basic spinner is used in its place.
        if (spinnerView == null) {
          spinnerView =
              PelradexSDK.getInstance(this).getAdCallbacks().showBasicSpinner(AdMobAdActivity.this);
        }
        bottomLayout.addView(spinnerView);

        //Set layout params
        RelativeLayout.LayoutParams cancelButtonParams =
            new RelativeLayout.LayoutParams(500, 120);
        // The size of 500 by 120 and the 48 margin are raw pixels, so the button's physical size
        // differs between screen densities.
        cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelButtonParams.bottomMargin = 48;

        //Cancel button
        final Button cancelButton = new Button(AdMobAdActivity.this);
        cancelButton.setText("Cancel ad");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundColor(0xff33a7ff);
        // INVISIBLE keeps the button's space in the layout while hiding it until the delayed task
        // reveals it.
        cancelButton.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            LoggingUtil.d("Canceled playing ad by user.");

            //Notify callback of reason
            if (adType.equals("rewardVideo")) {

              AdEvents.rewardVideoDidNotDisplay(activity);

              PelradexSDK.getInstance(activity)
                  .getAdCallbacks()
                  .AdFinished("AdMob", "rewardVideo",
                      "dismiss");
            }

            if (activity != null) {
              activity.finish();
            }
          }
        });

        //Automatically show button after 5 seconds
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // The static field is null once onDestroy has run, so the button is not touched after
            // the screen is gone.
            if (activity != null && cancelButton != null) {
              cancelButton.setVisibility(View.VISIBLE);
            }
          }
        }, 5000);

        bottomLayout.addView(cancelButton, cancelButtonParams);

        setContentView(bottomLayout, bottomLayoutParams);

        // If the interstitial or reward video are ready an instance of the respective ads should be saved somewhere
        // in AdMobManager; the display events come from the ads' own listeners
        if (adType.equals("interstitial") && "AdManager".equals(adProvider)) {
          PublisherInterstitialAd interstitialAd =
              AdMobManager.getInstance().getAdMobInterstitial().getPublisherInterstitialAd();

          if (interstitialAd == null) {
            LoggingUtil.d("Could not play AdManager interstitial, interstitialAdView was null");
            activity.finish();
          } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
          } else {
            LoggingUtil.d("Could not play AdManager interstitial, interstitialAdView was not loaded");
            activity.finish();
          }
        } else if (adType.equals("interstitial")) {
          InterstitialAd interstitialAd =
              AdMobManager.getInstance().getAdMobInterstitial().getInterstitialAd();

          if (interstitialAd == null) {
            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was null");
            activity.finish();
          } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
          } else {
            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was not loaded");
            activity.finish();
          }
        } else if (adType.equals("rewardVideo")) {
          RewardedAd rewardVideo = AdMobManager.getInstance().getAdMobRewardedVideo().getRewardedVideoAd();

          if (rewardVideo == null) {
            LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was null");
            activity.finish();
          } else if (rewardVideo.isLoaded()) {
            // The rewarded ad needs an activity to show on; its events go to the listener held by
            // AdMobRewardedVideo.
            rewardVideo.show(this, AdMobManager.getInstance().getAdMobRewardedVideo().getRewardedVideoAdListener());
          } else {
            LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was not loaded");
            activity.finish();
          }
        }
      }
    }
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();

    LoggingUtil.d("Closing AdMob Activity");

    // Cleared so the delayed task and cancel listener stop using this instance.
    activity = null;
  }
}
