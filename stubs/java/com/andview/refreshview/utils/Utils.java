package com.andview.refreshview.utils;

import java.util.Locale;

/**
 * Small replacement for the outside XRefreshView library, written for this project from its
 * callers.
 */
public class Utils {
    public static String format(String format, int value) {
        return String.format(Locale.getDefault(), format, value);
    }
}
