/*
 * Receives whether the age gate was passed and the age.
 */
package io.pelradex.sdk.utils.agegate;

public interface OnAgeGateListener {
    void AgeGateStatus(boolean ageGatePassed, int age);
}
