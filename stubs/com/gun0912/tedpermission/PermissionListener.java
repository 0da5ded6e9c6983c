/*
 * Stand-in for TedPermission's PermissionListener, written for this app from its callers
 * (CommonLib.askForPermissions). Receives the outcome of TedPermission check().
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
