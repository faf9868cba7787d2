/*
 * Callback contract for three Play Games events: sign-in failed, sign-in succeeded and sign-out
 * succeeded.
 */
package com.ixdanix.spilsdk.google.playgames;

public interface OnPlayGameServicesListener {
  void SignInFailed();
  void SignInSuccessful();
  void SignOutSuccessful();
}
