/*
 * Reads the system brightness mode and level from Settings.System, and sets or releases a
 * brightness override on one activity's window. The override never writes the system setting. It
 * lasts for that window until setDefaultBrightness clears it.
 */
package com.jalbenex.common.utility;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one window (0-255) and the system brightness settings.
 */
public class BrightnessUtils {

    public static boolean isAutoBrightness(Context context) {
        // When the setting is missing, the default of manual mode makes this return false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * The system brightness, 0-255.
     */
    public static int getScreenBrightness(Context context) {
        // When the setting is missing, 128 comes back, the middle of the 0-255 range.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Sets the window's brightness, 0-255 (at least 1, so the screen never goes black).
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The value is clamped to 1-255 and then scaled to 0-1. Example: 128 gives about 0.502, 0
        // becomes 1/255, and 300 becomes 1.0.
        params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        // The changed params take effect only once they are set back on the window.
        activity.getWindow().setAttributes(params);
    }

    /**
     * The window follows the system brightness again.
     */
    public static void setDefaultBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }
}
