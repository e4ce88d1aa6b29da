/*
 * Passes the action chosen in a track menu, with its audio id, to the host.
 */
package com.ixrovel.listener;

/**
 * Track popup-menu callback: action 2 means the ringtone waits for the WRITE_SETTINGS grant.
 */
public interface PermissionCallback {
    void onMenuItemClickListener(long audioId, int action);
}
