/*
 * Sends sign-in and sign-out results either to a registered listener or, when there is no
 * listener, to Unity through UnitySendMessage with an empty message. Each of the three methods
 * checks for the listener first, so a listener passed to the constructor stops all Unity messages.
 * If the Unity player class cannot be loaded, the NoClassDefFoundError is caught and only a
 * verbose log line is written. Nothing is thrown to the caller in either case.
 */
package com.ixdanix.spilsdk.google.playgames;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

public class PlayGameServicesCallbacks {

  /**
   * Stays null with the no-argument constructor, so every event goes to Unity instead.
   */
  private OnPlayGameServicesListener playGameServicesListener = null;

  public PlayGameServicesCallbacks() {}

  /**
   * @param playGameServicesListener Implementation of the interface that will be called for updates
   */
  public PlayGameServicesCallbacks(OnPlayGameServicesListener playGameServicesListener) {
    this.playGameServicesListener = playGameServicesListener;
  }

  /**
   * Called when the sign in fails
   */
  public void signInFailed() {
    if (playGameServicesListener != null) {
      playGameServicesListener.SignInFailed();
    } else {
      try {
        UnityPlayer.UnitySendMessage("SpilSDK", "SignInFailed", "");
      } catch (NoClassDefFoundError e) {
        LoggingUtil.v("You need to register the PlayGameServicesCallbacks in order to receive information or something went wrong with Unity");
      }
    }
  }

  /**
   * Called when the sign in is successful
   */
  public void signInSuccessful() {
    if (playGameServicesListener != null) {
      playGameServicesListener.SignInSuccessful();
    } else {
      try {
        UnityPlayer.UnitySendMessage("SpilSDK", "SignInSuccessful", "");
      } catch (NoClassDefFoundError e) {
        LoggingUtil.v("You need to register the PlayGameServicesCallbacks in order to receive information or something went wrong with Unity");
      }
    }
  }

  /**
   * Called when the sign out will be successful
   */
  public void signOutSuccessful() {
    if (playGameServicesListener != null) {
      playGameServicesListener.SignOutSuccessful();
    } else {
      try {
        // Uses the same fallback as the sign-in events, with the message name SignOutSuccessful.
        UnityPlayer.UnitySendMessage("SpilSDK", "SignOutSuccessful", "");
      } catch (NoClassDefFoundError e) {
        LoggingUtil.v("You need to register the PlayGameServicesCallbacks in order to receive information or something went wrong with Unity");
      }
    }
  }

}
