/*
 * A one-method callback interface for a screen that must request a permission.
 */
package com.ixrovel.themelibrary.permission;

/**
 * A screen that asks PermissionUtils.requestPermission for the write-settings permission (screen
 * brightness) when the user changes the brightness.
 */
public interface PermissionCallback {
    void onPermissionRequested();
}
