package com.ixdanix.spilsdk.google.playgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.google.playgames.achievements.AchievementManager;
import com.ixdanix.spilsdk.google.playgames.leaderboards.LeaderboardsManager;
import com.ixdanix.spilsdk.google.playgames.stats.StatsManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Singleton owning the GoogleApiClient for Play Games. Every outcome goes out through SpilSdk's
 * PlayGameServicesCallbacks. setup() must run before any method that uses mGoogleApiClient, which
 * is null until then.
 */
public class PlayGameServicesManager implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  private Context context;
  private Activity activity;

  private GoogleApiClient mGoogleApiClient;
  private GoogleApiClient.Builder mGoogleApiClientBuilder;
  private ConnectionResult mConnectionResult = null;

  private static final int DEFAULT_MAX_SIGN_IN_ATTEMPTS = 3;

  /**
   * Automatic resolution runs only while the persisted cancellation count is below this value.
   */
  private int mMaxAutoSignInAttempts = DEFAULT_MAX_SIGN_IN_ATTEMPTS;

  private static final int RC_UNUSED = 9002;

  private static final int RC_SIGN_IN = 9001;

  private SignInFailureReason mSignInFailureReason = null;

  private static PlayGameServicesManager mInstance = null;
  private boolean mSetupDone = false;
  /**
   * True while a connection attempt is in flight; beginUserInitiatedSignIn refuses to start
   * another while it is set.
   */
  private boolean mConnecting = false;

  // Are we expecting the result of a resolution flow?
  private boolean mExpectingResolution = false;

  // Did the user cancel the sign-in flow?
  private boolean mSignInCancelled = false;

  // Should we automatically connect in onStart()?
  private boolean mConnectOnStart = true;

  /**
   * Set by beginUserInitiatedSignIn to force resolution in onConnectionFailed regardless of past
   * cancellations; cleared on success or cancellation.
   */
  private boolean mUserInitiatedSignIn = false;

  private boolean mShowErrorDialogs = true;

  private PlayGameServicesManager(Context ctx) {
    context = ctx;
  }

  /**
   * Returns a singleton instance of PlayGameServicesManager.
   *
   * @param ctx Context (Activity or Service)
   * @return A new or existing instance of PlayGameServicesManager
   */
   public static PlayGameServicesManager getInstance(Context ctx) {
    // The first context is kept for the process lifetime; later calls ignore their argument.
    if (mInstance == null) {
      mInstance = new PlayGameServicesManager(ctx);
    }
    return mInstance;
  }

  /**
   * Connects the GoogleApiClient.
   */
  private void connect() {
    if (mGoogleApiClient.isConnected()) {
      return;
    }

    mConnecting = true;
    mGoogleApiClient.connect();
  }

  /**
   * Creates the GoogleApiClient.Builder.
   */
  private GoogleApiClient.Builder createApiClientBuilder() {
    // Casts the stored context to Activity for the popup view, so getInstance must have received
    // an Activity.
    GoogleApiClient.Builder b = new GoogleApiClient.Builder(context, this, this);
    b.addApi(Games.API);
    b.addScope(Games.SCOPE_GAMES);

    // show the Games popups over the Activity's content view
    b.setViewForPopups(((Activity)context).findViewById(android.R.id.content));

    mGoogleApiClientBuilder = b;
    return mGoogleApiClientBuilder;
  }

  /*
   * COMMUNICATIONS WITH THE API
   */

  /**
   * Disconnects the GoogleApiClient.
   */
  private void disconnect() {
    if (mGoogleApiClient.isConnected()) {
      LoggingUtil.d("Disconnecting client.");
      mGoogleApiClient.disconnect();
    } else {
      LoggingUtil.w("disconnect() called when client was already disconnected.");
    }
  }

  /**
   * Gets the SharedPreferences which contains all the cancellations.
   *
   * @return Integer with the amount of cancellations
   */
  private int getSignInCancellations() {
    // Stored in the package-named SharedPreferences so it survives restarts; 0 when never written.
    SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    return sp.getInt("SPIL_KEY_SIGN_IN_CANCELLATION", 0);
  }

  /**
   * Ends an attempt with an error. reason must be non-null, since its activity result code is
   * read.
   */
  private void giveUp(SignInFailureReason reason) {
    // Clear out our "connect on start" flag, to avoid auto reconnection
    // next time the activity is started, until the user explicitly
    // clicks the "Sign In" button.
    mConnectOnStart = false;

    disconnect();
    mSignInFailureReason = reason;
    if (reason.mActivityResultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED) {
      // print debug info for the developer
      PlayGameServicesTools.printMisconfiguredDebugInfo(context);
    }

    // Runs after mSignInFailureReason is set; showFailureDialog does nothing while it is null.
    showFailureDialog();
    mConnecting = false;

    notifyListener(false);
  }

  /**
   * Increments the count of cancellations.
   *
   * @return Integer with the amount of cancellations
   */
  private int incrementSignInCancellations() {
    int cancellations = getSignInCancellations();
    SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
    editor.putInt("SPIL_KEY_SIGN_IN_CANCELLATION", cancellations + 1);
    editor.apply();
    return cancellations + 1;
  }

  /**
   * Notifies the listeners of sign in success/failure.
   *
   * @param success Did it go as planned?
   */
  private void notifyListener(boolean success) {
    LoggingUtil.d("Notifying LISTENER of sign-in " + (success ? "SUCCESS" :
        mSignInFailureReason != null ? "FAILURE (error)" : "FAILURE (no error)"));
    if (success) {
      SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signInSuccessful();
    } else {
      SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signInFailed();
    }
  }

  /**
   * Reset the SharedPreferences values for cancellations.
   */
  private void resetSignInCancellations() {
    SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
    editor.putInt("SPIL_KEY_SIGN_IN_CANCELLATION", 0);
    editor.apply();
  }

  /**
   * The call back for a pending ConnectionResult from a previous call to onConnectionFailed.
   */
  private void resolveConnectionResult() {
    // Try to resolve the problem
    if (mExpectingResolution) {
      // Prevents a second resolution UI while one is outstanding; onActivityResult, onStop and a
      // failed launch clear the flag.
      LoggingUtil.d("We're already expecting the result of a previous resolution.");
      return;
    }

    // Without an Activity, as after onStop, nothing is launched and mConnectionResult is kept for
    // a later attempt.
    if(this.activity != null) {
      LoggingUtil.d("trying to resolve result: " + mConnectionResult);
      // Callers only get here with mConnectionResult set: onConnectionFailed stores it first and
      // beginUserInitiatedSignIn checks it.
      if (mConnectionResult.hasResolution()) {
        // This problem can be fixed. So let's try to fix it.
        LoggingUtil.d("Result has resolution. Starting it.");
        // mExpectingResolution is raised before the launch so a re-entrant call returns early.
        try {
          // launch appropriate UI flow (which might, for example, be the sign-in
          // flow); the result arrives in onActivityResult
          mExpectingResolution = true;
          mConnectionResult.startResolutionForResult(this.activity, RC_SIGN_IN);
        } catch (IntentSender.SendIntentException e) {
          // Try connecting again; no resolution is outstanding, so a new failure can be resolved
          LoggingUtil.w("SendIntentException, so connecting again.");
          mExpectingResolution = false;
          connect();
        }
      } else {
        // not resolvable... so show an error message
        LoggingUtil.w("result has no resolution. Giving up.");
        giveUp(new SignInFailureReason(mConnectionResult.getErrorCode()));
        // Cleared so the next user-initiated sign-in starts a fresh connect rather than reusing
        // this unresolvable result.
        mConnectionResult = null;
      }
    } else {
      LoggingUtil.d("No need to resolve issue, activity does not exist anymore");
    }
  }

  /**
   * Show the error dialog (when necessary).
   */
  private void showFailureDialog() {
    // No-op without a recorded reason, as after a cancellation, which clears it.
    if (mSignInFailureReason != null) {
      int errorCode = mSignInFailureReason.getServiceErrorCode();
      int actResp = mSignInFailureReason.getActivityResultCode();

      if (mShowErrorDialogs) {
        PlayGameServicesTools.showFailureDialog(activity, actResp, errorCode);
      } else {
        LoggingUtil.d("Not showing error dialog because mShowErrorDialogs==false. " +
            "Error was: " + mSignInFailureReason);
      }
    }
  }

  /**
   * Handles success on signing in.
   */
  private void succeedSignIn() {
    // Re-enables auto-connect before reporting. The stored cancellation count is left as is; only
    // beginUserInitiatedSignIn resets it.
    LoggingUtil.d("succeedSignIn");
    mSignInFailureReason = null;
    // The handled failure is dropped, so a later sign-in connects afresh.
    mConnectionResult = null;
    mConnectOnStart = true;
    mUserInitiatedSignIn = false;
    mConnecting = false;
    notifyListener(true);
  }

  /*
   * PUBLIC METHODS
   */

  /**
   * Starts a user-initiated sign-in flow. This should be called when the user
   * clicks on a "Sign In" button. As a result, authentication/consent dialogs
   * may show up. At the end of the sign-in flow, the
   * notifyListener(true) method will be called, so
   * that the game can be notified that the user has signed in.
   */
  public void beginUserInitiatedSignIn() {
    // An explicit sign-in wipes the cancellation history, so automatic resolution is allowed again
    // on later failures.
    resetSignInCancellations();
    mSignInCancelled = false;
    mConnectOnStart = true;
    if (mGoogleApiClient.isConnected()) {
      // nothing to do
      LoggingUtil.w("beginUserInitiatedSignIn() called when already connected. " +
          "Calling listener directly to notify of success.");
      notifyListener(true);
    } else if (mConnecting) {
      LoggingUtil.w("beginUserInitiatedSignIn() called when already connecting. "
          + "Be patient! You can only call this method after you get an "
          + "onSignInSucceeded() or onSignInFailed() callback. Suggestion: disable "
          + "the sign-in button on startup and also when it's clicked, and re-enable "
          + "when you get the callback.");
    } else {
      // Starting the sign-in flow!
      LoggingUtil.d("Starting USER-INITIATED sign-in flow.");

      mUserInitiatedSignIn = true;

      // A failure kept from an earlier attempt is resolved directly instead of connecting again.
      if (mConnectionResult != null) {
        LoggingUtil.d("continuing pending sign-in flow.");
        mConnecting = true;
        resolveConnectionResult();
      } else {
        // Plunge into the flow
        LoggingUtil.d("starting new sign-in flow.");
        mConnecting = true;
        connect();
      }
    }
  }

  /**
   * Check PlayerStats and send to PlayGameServices
   */
  public void checkPlayerStats() {
    LoggingUtil.v("Called PlayGameServicesManager.checkPlayerStats()");
    // Like the other game calls below, this is silently skipped when not connected.
    if (mGoogleApiClient.isConnected()) {
      StatsManager.sendPlayerStats(mGoogleApiClient);
    }
  }

  /**
   * Returns the error that happened during the sign-in process, null if no
   * error occurred
   *
   * @return SignInFailureReason or null
   */
  public SignInFailureReason getSignInError() {
    return mSignInFailureReason;
  }

  /**
   * Has an error occurred in the previous sign in attempt?
   *
   * @return If there is or is not a sign in error
   */
  public boolean hasSignInError() {
    return mSignInFailureReason != null;
  }

  /**
   * Check if the GoogleAccount is still connecting
   *
   * @return Is still connecting or not
   */
  public boolean isConnecting() {
    return mConnecting;
  }

  /**
   * Check if the GoogleAccount is connected
   *
   * @return Is connected or not
   */
  public boolean isSignedIn() {
    // The only accessor that tolerates setup() not having run.
    return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
  }

  /**
   * Will load a player's score by ID
   *
   * @param leaderboardId Id of the board to load the score from
   * @param timeSpan For which time span the score needs to be loaded
   * @param isSocial Whether the social or the public score needs to be loaded
   */
  public void loadPlayerScore(String leaderboardId, int timeSpan, boolean isSocial) {
    LoggingUtil.v("Called PlayGameServicesManager.loadPlayerScore(String leaderboardId, int timeSpan, boolean isSocial)");
    if (mGoogleApiClient.isConnected()) {
      LeaderboardsManager.loadPlayerScore(mGoogleApiClient, leaderboardId, timeSpan, isSocial);
    }
  }

  /**
   * Must be forwarded from the host Activity's onActivityResult. Every request code is handled as
   * the answer to a resolution; requestCode is only logged.
   */
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    LoggingUtil.d("req="
        + (requestCode == RC_SIGN_IN ? "RC_RESOLVE" : String.valueOf(requestCode))
        + ", resp=" + PlayGameServicesTools.activityResponseCodeToString(responseCode));
    // Cleared before the early return so a result that is ignored never blocks a later resolution.
    mExpectingResolution = false;

    // Results after success, give-up, cancellation or onStop are dropped, because each of those
    // clears mConnecting.
    if (!mConnecting) {
      LoggingUtil.d("Ignoring because we are not connecting.");
      return;
    }

    // We're coming back from an activity that was launched to resolve a
    // connection problem. For example, the sign-in UI.
    if (responseCode == Activity.RESULT_OK) {
      // Ready to try to connect again.
      LoggingUtil.d("Resolution was RESULT_OK, so connecting current client again.");
      connect();
    } else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
      LoggingUtil.d("Resolution was RECONNECT_REQUIRED, so reconnecting.");
      connect();
    } else if (responseCode == Activity.RESULT_CANCELED) {
      // The user cancelled the sign-in flow.
      LoggingUtil.d("Got a cancellation result, so disconnecting.");
      // Cancelling is not an error: no failure reason or dialog, auto-connect off, and the
      // persisted counter moves toward mMaxAutoSignInAttempts.
      mSignInCancelled = true;
      mConnectOnStart = false;
      mUserInitiatedSignIn = false;
      mSignInFailureReason = null; // cancelling is not a failure!
      mConnecting = false;
      mGoogleApiClient.disconnect();

      // increment # of cancellations
      int prevCancellations = getSignInCancellations();
      int newCancellations = incrementSignInCancellations();
      LoggingUtil.d("# of cancellations " + prevCancellations + " --> "
          + newCancellations + ", max " + mMaxAutoSignInAttempts);

      notifyListener(false);
    } else {
      // whatever the problem we were trying to solve, it was not
      // solved. So give up and show an error message.
      LoggingUtil.d("responseCode="
          + PlayGameServicesTools.activityResponseCodeToString(responseCode)
          + ", so giving up.");
      // Relies on mConnectionResult still holding the failure whose resolution just returned.
      giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
    }
  }

  /**
   * Triggered when the GoogleApiClient has connected successfully
   *
   * @param connectionHint SignIn Connection Hint
   */
  @Override
  public void onConnected(@Nullable Bundle connectionHint) {
    succeedSignIn();
  }

  /**
   * Triggered when the GoogleApiClient fails to connect
   *
   * @param result ConnectionResult
   */
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult result) {
    // Kept so a later beginUserInitiatedSignIn can resume resolution of this failure.
    mConnectionResult = result;

    LoggingUtil.w("Connection failure:");
    LoggingUtil.w("   - code: "
        + PlayGameServicesTools.errorCodeToString(mConnectionResult.getErrorCode()));
    LoggingUtil.w("   - resolvable: " + mConnectionResult.hasResolution());
    LoggingUtil.w("   - details: " + mConnectionResult.toString());

    int cancellations = getSignInCancellations();
    boolean shouldResolve;

    // Precedence: an explicit sign-in always resolves; a cancellation earlier in this session
    // blocks automatic prompts; otherwise the persisted count decides. With the default max of 3,
    // stored counts 0 to 2 resolve and 3 or more fail quietly.
    if (mUserInitiatedSignIn) {
      LoggingUtil.w("WILL resolve because user initiated sign-in.");
      shouldResolve = true;
    } else if (mSignInCancelled) {
      LoggingUtil.w("WILL NOT resolve (user already cancelled once).");
      shouldResolve = false;
    } else if (cancellations < mMaxAutoSignInAttempts) {
      LoggingUtil.w("WILL resolve because we have below the max# of " +
          "attempts, " + cancellations + " < " + mMaxAutoSignInAttempts);
      shouldResolve = true;
    } else {
      shouldResolve = false;
      LoggingUtil.w("Will NOT resolve; not user-initiated and max attempts " +
          "reached: " + cancellations + " >= " + mMaxAutoSignInAttempts);
    }

    // Quiet failure: no reason is recorded and no dialog is shown; the result waits for an
    // explicit sign-in.
    if (!shouldResolve) {
      // Fail and wait for the user to want to sign in.
      LoggingUtil.w("since we won't resolve, failing now.");
      mConnectionResult = result;
      mConnecting = false;
      notifyListener(false);
    } else {
      resolveConnectionResult();
    }
  }

  /**
   * Triggered when the GoogleApiClient connection was suspended
   *
   * @param i Cause of the suspension
   */
  @Override
  public void onConnectionSuspended(int i) {
    // Only repeats the dialog for an earlier recorded failure; it neither reconnects nor changes
    // mConnecting.
    if (mSignInFailureReason != null) {
      int errorCode = mSignInFailureReason.getServiceErrorCode();
      int actResp = mSignInFailureReason.getActivityResultCode();

      if (mShowErrorDialogs) {
        PlayGameServicesTools.showFailureDialog(activity, actResp, errorCode);
      } else {
        LoggingUtil.d("Not showing error dialog because mShowErrorDialogs==false. " +
            "Error was: " + mSignInFailureReason);
      }
    }
  }

  /**
   * Called in the OnStart state of the Activity
   */
  public void onStart(Activity act) {
    // Must be called from the host Activity's onStart after setup().
    this.activity = act;

    // With auto-connect off the listener still gets a failure, so the game learns it is signed
    // out. The Handler binds to the calling thread's Looper, so onStart must run on a Looper
    // thread such as the main thread.
    if (mConnectOnStart) {
      if (mGoogleApiClient.isConnected()) {
        LoggingUtil.w("PlayGameServicesManager client already connected on onStart()");
      } else {
        mConnecting = true;
        mGoogleApiClient.connect();
      }
    } else {
      //give it one second timeout to make sure the notifyListener works
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          notifyListener(false);
        }
      }, 1000);
    }
  }

  /**
   * Called in the onStop state of the Activity
   */
  public void onStop() {
    // disconnect GoogleApiClient if connected
    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }

    // Clearing activity makes later resolutions skip; clearing mExpectingResolution lets the next
    // one start. mConnectOnStart is kept, so the next onStart reconnects unless it was turned off.
    mConnecting = false;
    mExpectingResolution = false;
    activity = null;
  }

  /**
   * Reconnect the GoogleApiClient if not connected yet
   */
  public void reconnectClient() {
    if (!mGoogleApiClient.isConnected()) {
      LoggingUtil.w("reconnectClient() called when client is not connected.");
      connect();
    } else {
      LoggingUtil.d("Reconnecting client.");
      mGoogleApiClient.reconnect();
    }
  }

  /**
   * Will reveal an achievement by ID
   *
   * @param achievementId ID of the achievement
   */
  public void revealAchievement(String achievementId) {
    LoggingUtil.v("Called PlayGameServicesManager.revealAchievement(String achievementId)");
    if (mGoogleApiClient.isConnected()) {
      AchievementManager.revealAchievement(mGoogleApiClient, achievementId, this.activity);
    }
  }

  /**
   * Read only in onStart; sign-in outcomes also overwrite it.
   */
  public void setConnectOnStart(boolean connectOnStart) {
    mConnectOnStart = connectOnStart;
  }

  public void setShowErrorDialogs(boolean show) {
    mShowErrorDialogs = show;
  }

  /**
   * Call once, after getInstance received an Activity and before onStart. The builder is dropped
   * after building, so the client is never rebuilt here.
   */
  public void setup() {
    if (mSetupDone) {
      LoggingUtil.e("GameHelper: you cannot call GameHelper.setup() more than once!");
    } else {
      if (mGoogleApiClientBuilder == null) {
        // we don't have a builder yet, so create it
        createApiClientBuilder();
      }

      mGoogleApiClient = mGoogleApiClientBuilder.build();
      mGoogleApiClientBuilder = null;
      mSetupDone = true;
    }
  }

  public void showAchievements() {
    LoggingUtil.v("Called PlayGameServicesManager.showAchievements()");
    if (mGoogleApiClient.isConnected()) {
      AchievementManager.showAchievements(mGoogleApiClient, this.activity);
    }
  }

  /**
   * Show the leaderboard by ID
   *
   * @param leaderboardId ID of the leaderboard
   */
  public void showLeaderboard(String leaderboardId) {
    LoggingUtil.v("Called PlayGameServicesManager.showLeaderboard(String leaderboardId)");
    if (mGoogleApiClient.isConnected()) {
      LeaderboardsManager.showLeaderboard(mGoogleApiClient, leaderboardId, this.activity);
    }
  }

  /**
   * Will send a sign out request to the GoogleApiClient
   */
  public void signOut() {
    // Not connected: nothing happens and no sign-out callback is sent.
    if (!mGoogleApiClient.isConnected()) {
      return;
    }

    Games.signOut(mGoogleApiClient);

    // prevent non explicit reconnection
    mConnectOnStart = false;
    mConnecting = false;
    mGoogleApiClient.disconnect();

    // Reported right after disconnecting; the result of Games.signOut is not awaited.
    SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signOutSuccessful();
  }

  /**
   * Will unlock an achievement by ID
   *
   * @param achievementId ID of the achievement
   */
  public void unlockAchievement(String achievementId) {
    LoggingUtil.v("Called PlayGameServicesManager.unlockAchievement(String achievementId)");
    if (mGoogleApiClient.isConnected()) {
      AchievementManager.unlockAchievement(mGoogleApiClient, achievementId, this.activity);
    }
  }

  /**
   * Will unlock an incremental achievement by ID
   *
   * @param achievementId ID of the incremental achievement
   * @param incrementAmount Amount of increments completed
   */
  public void unlockIncrementalAchievement(String achievementId, int incrementAmount) {
    LoggingUtil.v("Called PlayGameServicesManager.unlockIncrementalAchievement(String achievementId, int increment)");
    if (mGoogleApiClient.isConnected()) {
      AchievementManager.unlockIncrementalAchievement(mGoogleApiClient, achievementId, incrementAmount, this.activity);
    }
  }

  /**
   * Will update a player's score by ID
   *
   * @param leaderboardId ID of the leaderboard
   * @param score The score that the specified player has achieved
   */
  public void updatePlayerScore(String leaderboardId, int score) {
    LoggingUtil.v("Called PlayGameServicesManager.updatePlayerScore(String leaderboardId, int score)");
    if (mGoogleApiClient.isConnected()) {
      LeaderboardsManager.updatePlayerScore(mGoogleApiClient, leaderboardId, score);
    }
  }

}
