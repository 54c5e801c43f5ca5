/*
 * Reader colour themes: five numbered ones and a night theme. Each pairs a foreground and a
 * background colour resource id. The getters return those resource ids, not resolved colour
 * values.
 */
package com.jalbenex.realbird.reader.core;

import com.jalbenex.realbird.reader.R;

public enum ReaderTheme {

    THEME_01(R.color.reader_theme_01_foreground, R.color.reader_theme_01_background),

    THEME_02(R.color.reader_theme_02_foreground, R.color.reader_theme_02_background),

    THEME_03(R.color.reader_theme_03_foreground, R.color.reader_theme_03_background),

    THEME_04(R.color.reader_theme_04_foreground, R.color.reader_theme_04_background),

    THEME_05(R.color.reader_theme_05_foreground, R.color.reader_theme_05_background),

    NIGHT(R.color.reader_theme_night_foreground, R.color.reader_theme_night_background);

    ReaderTheme(int foreground, int background) {
        this.foreground = foreground;
        this.background = background;
    }

    private int foreground;

    private int background;

    public int getForeground() {
        return foreground;
    }

    public int getBackground() {
        return background;
    }
}
