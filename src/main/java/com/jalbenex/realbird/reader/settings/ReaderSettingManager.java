/*
 * Stores and reads reader display preferences in one SharedPreferences file named reader_settings
 * through a single shared instance. initialize must run first, since it sets the context and
 * preferences that every getter and setter uses; a call before it fails with NullPointerException.
 * Each setter writes one key and calls apply, so the value is visible to the next getter at once
 * while the disk write happens in the background. Enum settings are kept as ordinals, and getters
 * fall back to fixed defaults when a key is absent.
 */
package com.jalbenex.realbird.reader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbenex.common.utility.ResourceUtil;
import com.jalbenex.realbird.reader.core.FlipMode;
import com.jalbenex.realbird.reader.core.ReaderTheme;

public class ReaderSettingManager {

    /**
     * Kept for getTextSize, which needs it to convert the default size to pixels.
     */
    private Context context;
    private SharedPreferences preferences;

    private ReaderSettingManager() {

    }

    /**
     * Holder's field is created when Holder is first loaded, which happens on the first call here;
     * class initialization makes that creation happen once even across threads.
     */
    public static ReaderSettingManager getInstance() {
        return Holder.manager;
    }

    /**
     * Calling this again replaces the context and preferences for every later call.
     */
    public void initialize(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void setReaderTheme(ReaderTheme theme) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Only the ordinal is stored, so reordering or inserting ReaderTheme constants changes
        // which theme an existing saved value maps to.
        editor.putInt(KEY_READER_THEME, theme.ordinal());
        editor.apply();
    }

    public ReaderTheme getReaderTheme() {
        int index = this.preferences.getInt(KEY_READER_THEME, ReaderTheme.THEME_01.ordinal());
        // A stored index at or beyond the number of constants makes this throw
        // ArrayIndexOutOfBoundsException.
        return ReaderTheme.values()[index];
    }

    public void setBrightness(int brightness) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(KEY_READER_BRIGHTNESS, brightness);
        editor.apply();
    }

    public int getBrightness() {
        return this.preferences.getInt(KEY_READER_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public void setAutoBrightness(boolean auto) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(KEY_READER_BRIGHTNESS_AUTO, auto);
        editor.apply();
    }

    public boolean isAutoBrightness() {
        // With nothing stored this returns true; getBrightness separately falls back to 50.
        return this.preferences.getBoolean(KEY_READER_BRIGHTNESS_AUTO, true);
    }

    public void setDefaultTextSize(boolean defaultTextSize) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(KEY_READER_TEXT_DEFAULT, defaultTextSize);
        editor.apply();
    }

    public boolean isDefaultTextSize() {
        return this.preferences.getBoolean(KEY_READER_TEXT_DEFAULT, false);
    }

    public void setTextSize(int textSize) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(KEY_READER_TEXT_SIZE, textSize);
        editor.apply();
    }

    public int getTextSize() {
        // Only the fallback is converted: 15 sp passed through ResourceUtil.sp2px with the stored
        // context, while a saved value is returned exactly as it was set.
        int defaultValue = ResourceUtil.sp2px(this.context, DEFAULT_TEXT_SIZE);
        return this.preferences.getInt(KEY_READER_TEXT_SIZE, defaultValue);
    }

    public void setFlipMode(FlipMode mode) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(KEY_READER_FLIP_MODE, mode.ordinal());
        editor.apply();
    }

    public FlipMode getFlipMode() {
        // Same ordinal rule as the theme: SCROLL is the default, and the constant order in
        // FlipMode must stay stable for saved values to keep their meaning.
        int index = this.preferences.getInt(KEY_READER_FLIP_MODE, FlipMode.SCROLL.ordinal());
        return FlipMode.values()[index];
    }

    public void setNightMode(boolean nightMode) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(KEY_READER_NIGHT_MODE, nightMode);
        editor.apply();
    }

    public boolean isNightMode() {
        return this.preferences.getBoolean(KEY_READER_NIGHT_MODE, false);
    }

    public void setVolumeTurnPage(boolean volumeTurnPage) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(KEY_READER_VOLUME_TURN_PAGE, volumeTurnPage);
        editor.apply();
    }

    public boolean isVolumeTurnPage() {
        return this.preferences.getBoolean(KEY_READER_VOLUME_TURN_PAGE, false);
    }

    public void setFullScreen(boolean fullScreen) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(KEY_READER_FULL_SCREEN, fullScreen);
        editor.apply();
    }

    public boolean isFullScreen() {
        return this.preferences.getBoolean(KEY_READER_FULL_SCREEN, true);
    }

    public void setConvertType(int convertType) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(KEY_READER_CONVERT_TYPE, convertType);
        editor.apply();
    }

    public int getConvertType() {
        // What each convert type means is left to callers; 0 is returned when nothing is stored.
        return this.preferences.getInt(KEY_READER_CONVERT_TYPE, 0);
    }

    private static class Holder {
        private static ReaderSettingManager manager = new ReaderSettingManager();
    }

    private static final String PREFERENCE_NAME = "reader_settings";

    private static final String KEY_READER_THEME = "key_reader_theme";

    private static final String KEY_READER_BRIGHTNESS = "key_reader_brightness";

    private static final String KEY_READER_BRIGHTNESS_AUTO = "key_reader_brightness_auto";

    private static final String KEY_READER_TEXT_DEFAULT = "key_reader_text_default";

    private static final String KEY_READER_TEXT_SIZE = "key_reader_text_size";

    private static final String KEY_READER_FLIP_MODE = "key_reader_flip_mode";

    private static final String KEY_READER_NIGHT_MODE = "key_reader_night_mode";

    private static final String KEY_READER_VOLUME_TURN_PAGE = "key_reader_volume_turn_page";

    private static final String KEY_READER_FULL_SCREEN = "key_reader_full_screen";

    private static final String KEY_READER_CONVERT_TYPE = "key_reader_convert_type";

    /**
     * In sp, converted on each getTextSize call that finds no saved size.
     */
    private static final int DEFAULT_TEXT_SIZE = 15;

    private static final int DEFAULT_BRIGHTNESS = 50;

}
