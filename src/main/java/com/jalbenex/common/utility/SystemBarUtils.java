/*
 * Shows and hides the system bars by editing the decor view's system UI visibility flags. Every
 * show or hide call goes through setFlags. It keeps the current flags, adds the fixed layout
 * flags, and then sets or clears one bar's flag, so the other bar's state stays as it was. Bar
 * heights come from the framework's own dimension resources. checkNavigationBarShow compares the
 * full display with the app's area.
 */
package com.jalbenex.common.utility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Shows and hides the status and navigation bars of an activity's window.
 */
public class SystemBarUtils {

    // The layout flags stay set when a bar shows again, so the content does not move.
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    private static int getDimension(Context context, String name) {
        // getIdentifier returns 0 when the framework has no such resource, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the display is taller than the app's area, that is a navigation bar takes room.
     */
    public static boolean checkNavigationBarShow(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics cover the whole display, system bars included; getMetrics gives only the
        // area the app gets.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics app = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(app);
        // Width is checked too, because in landscape the navigation bar can sit at the side.
        // Example: real height 1920 against app height 1794 gives true.
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    public static void hideStatusBar(Activity activity) {
        setFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN, true);
    }

    public static void showStatusBar(Activity activity) {
        setFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN, false);
    }

    public static void hideNavigationBar(Activity activity) {
        setFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }

    public static void showNavigationBar(Activity activity) {
        setFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false);
    }

    private static void setFlags(Activity activity, int flags, boolean add) {
        View decor = activity.getWindow().getDecorView();
        // The layout flags are added on every call, so they stay set whichever bar changes.
        int visibility = decor.getSystemUiVisibility() | LAYOUT_FLAGS;
        // Example: hideStatusBar sets FULLSCREEN and leaves HIDE_NAVIGATION as it was.
        decor.setSystemUiVisibility(add ? visibility | flags : visibility & ~flags);
    }
}
