/*
 * Shows short toasts from a resource id or a string, and does nothing when there is no context.
 */
package com.jalbenex.common.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * A resource id of 0 shows nothing: ExceptionParser.parseMessage returns 0 when no message
     * should be shown.
     */
    public static void show(Context context, int resId) {
        // A null context returns early, so a caller may pass a context it no longer holds.
        if (context == null || resId == 0) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        // Unlike the id form, the string itself is passed on unchecked.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
