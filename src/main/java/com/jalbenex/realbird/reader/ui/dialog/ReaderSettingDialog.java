/*
 * Builds the reader settings sheet once in the constructor and wires each control so that a user
 * change is written to the shared ReaderSettingManager singleton, applied to the window through
 * BrightnessUtils, or handed to the PageLoader. Every init method first shows the stored value and
 * only then registers its listener, so restoring the saved state fires no listener and writes
 * nothing back. The brightness seek bar and the follow-system box drive each other: dragging the
 * bar unchecks the box, whose own listener then runs too. Flip mode and theme are passed only to
 * the page loader, and font size goes to the label and the loader.
 */
package com.jalbenex.realbird.reader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.common.utility.BrightnessUtils;
import com.jalbenex.common.utility.ResourceUtil;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.core.FlipMode;
import com.jalbenex.realbird.reader.core.ReaderTheme;
import com.jalbenex.realbird.reader.core.loader.PageLoader;
import com.jalbenex.realbird.reader.settings.ReaderSettingManager;
import com.jalbenex.realbird.reader.ui.adapter.ReaderThemeAdapter;

import java.util.Arrays;

/**
 * Bottom sheet of the reader settings: brightness (or follow system), font size, flip mode,
 * theme, volume-key paging and full screen. Each change is stored in ReaderSettingManager and
 * applied at once, through the page loader where the page changes.
 */
public class ReaderSettingDialog extends Dialog {

    /**
     * Radio button ids in the order of FlipMode's constants: index i stands for
     * FlipMode.values()[i] in both directions, so the array and the enum must keep the same length
     * and order, or initFlipMode throws or checks the wrong button.
     */
    private static final int[] FLIP_MODE_IDS = {R.id.setting_flip_none, R.id.setting_flip_simulation,
            R.id.setting_flip_cover, R.id.setting_flip_slide, R.id.setting_flip_scroll};

    /**
     * Passed to BrightnessUtils on every brightness change.
     */
    private Activity activity;
    private PageLoader pageLoader;
    private ReaderSettingManager settingManager;

    /**
     * Kept as a field because the follow-system box reads its progress when it is unchecked.
     */
    private SeekBar brightnessView;
    /**
     * Kept as a field so the seek bar listener can uncheck it when the user drags.
     */
    private CheckBox brightSystemView;
    /**
     * Shows the size held by settingManager in pixels, since changeTextSize converts its sp step
     * to px before adding it.
     */
    private TextView fontSizeView;

    public ReaderSettingDialog(Activity activity, PageLoader pageLoader) {
        super(activity, R.style.ReaderSettingDialog);
        this.activity = activity;
        this.pageLoader = pageLoader;
        this.settingManager = ReaderSettingManager.getInstance();
        // The content view must be set before the window is sized and before the init methods look
        // up their views with findViewById.
        setContentView(R.layout.dialog_reader_setting);
        // Bottom gravity with full width and wrapped height makes the dialog a sheet along the
        // bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initBrightness();
        initFontSize();
        initFlipMode();
        initTheme();
        initSwitches();
    }

    /**
     * Reads the stored flag rather than the checkbox; the box's listener writes that flag on every
     * toggle, so the two agree.
     */
    public boolean isBrightFollowSystem() {
        return settingManager.isAutoBrightness();
    }

    private void initBrightness() {
        brightnessView = findViewById(R.id.setting_brightness);
        brightSystemView = findViewById(R.id.setting_brightness_system);
        // The initial state is set before the listeners exist, so restoring it neither writes the
        // values back nor changes the brightness.
        brightnessView.setProgress(settingManager.getBrightness());
        brightSystemView.setChecked(settingManager.isAutoBrightness());
        brightnessView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls also reach here with fromUser false; only a drag
                // by the user stores and applies a level.
                if (fromUser) {
                    // 手动调节亮度时不再跟随系统
                    brightSystemView.setChecked(false);
                    settingManager.setBrightness(progress);
                    BrightnessUtils.setBrightness(activity, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        brightSystemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first and then applied: checked hands brightness back to the
                // system default, and unchecked restores the level the bar shows, so turning
                // follow-system off brings back the last manual level.
                settingManager.setAutoBrightness(isChecked);
                if (isChecked) {
                    BrightnessUtils.setDefaultBrightness(activity);
                } else {
                    BrightnessUtils.setBrightness(activity, brightnessView.getProgress());
                }
            }
        });
    }

    private void initFontSize() {
        fontSizeView = findViewById(R.id.setting_font_size);
        fontSizeView.setText(String.valueOf(settingManager.getTextSize()));
        findViewById(R.id.setting_font_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(-2);
            }
        });
        findViewById(R.id.setting_font_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(2);
            }
        });
    }

    /**
     * 字号按sp增减，限制在10sp到40sp之间
     */
    private void changeTextSize(int sp) {
        // Bounds and step go through the same sp2px, so the size stays in pixels; e.g. where 1 sp
        // is 3 px the bounds are 30 and 120, and a size of 117 plus a step of 6 gives 123, which
        // is clamped to 120.
        int min = ResourceUtil.sp2px(getContext(), 10);
        int max = ResourceUtil.sp2px(getContext(), 40);
        // The label is not parsed; the current size is read from settingManager on every click.
        int size = settingManager.getTextSize() + ResourceUtil.sp2px(getContext(), sp);
        size = Math.max(min, Math.min(max, size));
        fontSizeView.setText(String.valueOf(size));
        // Only the label and the page loader receive the clamped size; this method writes nothing
        // to settingManager itself.
        pageLoader.setTextSize(size);
    }

    private void initFlipMode() {
        RadioGroup flipModeView = findViewById(R.id.setting_flip_mode);
        // The stored mode's button is found by ordinal and checked before the listener is set, so
        // this check triggers no mode change.
        flipModeView.check(FLIP_MODE_IDS[settingManager.getFlipMode().ordinal()]);
        flipModeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is looked up in FLIP_MODE_IDS and its index is taken as the
                // ordinal; an id that is not in the array, such as -1 after a cleared check,
                // changes nothing.
                for (int i = 0; i < FLIP_MODE_IDS.length; i++) {
                    if (FLIP_MODE_IDS[i] == checkedId) {
                        // Only the page loader is told; the dialog itself stores no mode.
                        pageLoader.setFlipMode(FlipMode.values()[i]);
                    }
                }
            }
        });
    }

    private void initTheme() {
        RecyclerView themeView = findViewById(R.id.setting_theme);
        // The theme swatches scroll in one horizontal row.
        themeView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 夜间不是主题，由底部菜单切换
        ReaderThemeAdapter adapter = new ReaderThemeAdapter(getContext(), Arrays.asList(ReaderTheme.THEME_01,
                ReaderTheme.THEME_02, ReaderTheme.THEME_03, ReaderTheme.THEME_04, ReaderTheme.THEME_05));
        // Marks the stored theme as current; a click hands the chosen theme to the page loader
        // only.
        adapter.setCurrentTheme(settingManager.getReaderTheme());
        adapter.setOnThemeItemClickListener(new ReaderThemeAdapter.OnThemeItemClickListener() {
            @Override
            public void onItemClick(ReaderTheme theme) {
                pageLoader.setReaderTheme(theme);
            }
        });
        themeView.setAdapter(adapter);
    }

    private void initSwitches() {
        CheckBox volumeView = findViewById(R.id.setting_volume_turn_page);
        // Restored before the listener is attached, so opening the dialog writes nothing back.
        volumeView.setChecked(settingManager.isVolumeTurnPage());
        volumeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stored; nothing in this dialog applies the change while it is open.
                settingManager.setVolumeTurnPage(isChecked);
            }
        });
        CheckBox fullScreenView = findViewById(R.id.setting_full_screen);
        fullScreenView.setChecked(settingManager.isFullScreen());
        fullScreenView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stored, like the volume key setting above.
                settingManager.setFullScreen(isChecked);
            }
        });
    }
}
