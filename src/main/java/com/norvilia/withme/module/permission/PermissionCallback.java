/*
 * Outcome of one PermissionManager request: granted, denied, or blocked until it is enabled in
 * settings.
 */
package com.norvilia.withme.module.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied(Permission permission);

    void onPermanentlyDenied();

}
