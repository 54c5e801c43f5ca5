/*
 * Process-wide singleton over the private "settings" SharedPreferences file, holding an install
 * UUID, a first-run flag, policy consent and a reading-interest value. initialize must run before
 * any other method, because every accessor goes through the preferences field, which stays null
 * until then. All writes use apply, so they return before the value reaches disk.
 */
package com.jalbenex.realbird.ireader.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class SettingManager {

    private static final String PREF_KEY_UUID = "key_uuid";
    private static final String PREF_IS_FIRST = "pref_is_first";
    private static final String PREF_AGREE_POLICY = "pref_agree_policy";
    private static final String PREF_READ_INTEREST = "pref_read_interest";
    private static final String TAG = "RealBird/APP";
    private static final String PREFERENCE_NAME = "settings";
    private SharedPreferences preferences;
    private String uuid;

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return Holder.MANAGER;
    }

    /**
     * 初始化
     */
    public void initialize(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The UUID is made once and saved, so later launches read the same value back; a stored
        // empty string counts as missing and is replaced.
        uuid = preferences.getString(PREF_KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_KEY_UUID, uuid);
            editor.apply();
        }
    }

    public String getUUID() {
        // Null until initialize has run.
        return uuid;
    }

    /**
     * 设置阅读人群
     */
    public void setReadInterest(int interest) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_READ_INTEREST, interest);
        editor.apply();
    }

    /**
     * 获取阅读人群标识
     */
    public int getReadInterest() {
        // -1 means no interest has been saved yet.
        return preferences.getInt(PREF_READ_INTEREST, -1);
    }

    /**
     * 是否首次安装运行
     */
    public boolean isFirst() {
        // Reading the flag also clears it, so only the very first call ever returns true; a second
        // call, even in the same launch, returns false.
        boolean result = preferences.getBoolean(PREF_IS_FIRST, true);
        if (result) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREF_IS_FIRST, false);
            editor.apply();
        }
        return result;
    }

    /**
     * 是否同意协议
     */
    public boolean isAgreePolicy() {
        return preferences.getBoolean(PREF_AGREE_POLICY, false);
    }

    /**
     * 同意协议
     */
    public void agreePolicy() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_AGREE_POLICY, true);
        editor.apply();
    }


    private static final class Holder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the single
         * instance lazily under the JVM's class-initialisation locking.
         */
        private static final SettingManager MANAGER = new SettingManager();
    }
}
