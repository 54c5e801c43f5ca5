/*
 * Receives the result of a permission request as a single granted flag.
 */
package com.jalbenex.realbird.ireader.ui.abs;

public interface IPermissionCallback {
    void onResultPermission(boolean granted);
}
