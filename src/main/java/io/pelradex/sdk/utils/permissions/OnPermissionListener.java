/*
 * Receives each requested permission's name and whether it was granted.
 */
package io.pelradex.sdk.utils.permissions;

public interface OnPermissionListener {
    void PermissionResponse(String permission, boolean granted);
}
