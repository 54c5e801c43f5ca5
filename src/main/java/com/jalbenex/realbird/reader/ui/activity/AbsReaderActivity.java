/*
 * Runs a book reader screen built around a ReaderView and its PageLoader, which handles paging,
 * while this activity handles the menus, catalog drawer, settings dialog, brightness and
 * lifecycle. onCreate reads the book from the launching intent, wires the views and asks the
 * presenter to read the book. Results arrive through the IReaderView callbacks: onInitBook asks
 * for chapters, and onInitChapter or onLoadChapter passes the list to the page loader. The page
 * loader reports chapter and page changes back through pageLoaderListener, which keeps the catalog
 * adapter and the page seek bar in step. The battery and time receiver and the system brightness
 * observer are registered in onCreate and released in onDestroy, which skips cleanup when onCreate
 * ended early; subclasses supply the configuration through buildConfigure.
 */
package com.jalbenex.realbird.reader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.common.Logger;
import com.jalbenex.common.utility.BrightnessUtils;
import com.jalbenex.common.utility.SystemBarUtils;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.ReaderUtils;
import com.jalbenex.realbird.reader.api.RemoteBookLoader;
import com.jalbenex.realbird.reader.core.ReaderView;
import com.jalbenex.realbird.reader.core.loader.PageLoader;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.settings.ReaderSettingManager;
import com.jalbenex.realbird.reader.ui.adapter.ChapterListAdapter;
import com.jalbenex.realbird.reader.ui.dialog.ReaderSettingDialog;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity hands itself to the presenter twice and serves as the click listener for catalog
 * items, so subclasses only need to provide buildConfigure plus anything RemoteBookLoader asks
 * for.
 */
public abstract class AbsReaderActivity extends FragmentActivity implements ChapterListAdapter.OnItemClickListener, IReaderView, RemoteBookLoader {

    private static final String TAG = "RealBird/Reader";

    protected Context context;
    /**
     * Assigned only after a book was found in the intent, so onDestroy treats null as a sign that
     * nothing was registered.
     */
    protected ReaderPresenter presenter;
    protected ReaderConfigure configure;
    protected ReaderBook readerBook;

    private ReaderSettingManager settingManager;
    private List<ReaderChapter> chapterList;
    private ChapterListAdapter adapter;
    private DrawerLayout drawerView;
    private ReaderSettingDialog settingDialog;
    private View topBarView, bottomMenuView;
    private TextView pageTipView;
    private TextView addBookshelfView;
    private View bottomHolderView;
    private Animation topInAnimation, topOutAnimation;
    private Animation bottomInAnimation, bottomOutAnimation;
    private boolean isNightMode;
    private SeekBar chapterProgress;
    private TextView nightModeView;
    private PageLoader pageLoader;
    private ReaderView readerView;
    /**
     * Chapter index taken from the launching intent, defaulting to 0; only a positive value causes
     * a jump once the chapter list arrives, so 0 leaves the starting position to the page loader.
     */
    private int chapterPosition;

    private PageLoader.OnPageChangeListener pageLoaderListener = new PageLoader.OnPageChangeListener() {
        @Override
        public void onChapterChange(int pos) {
            adapter.setCurrentChapter(pos);
        }

        @Override
        public void requestChapters(List<ReaderChapter> requestChapters) {
            // Content is requested by the book's md5 together with the chapters the loader asked
            // for, and the catalog highlight is synced to the loader's own position.
            presenter.loadContent(readerBook.getMd5(), requestChapters);
            adapter.setCurrentChapter(pageLoader.getChapterPosition());
            // 当前章节页码进度提示
            pageTipView.setVisibility(View.GONE);
        }

        @Override
        public void onChapterFinish(List<ReaderChapter> chapters) {
            adapter.refreshChapter(chapters);
        }

        @Override
        public void onPageCountChange(int count) {
            // Pages are indexed from 0, so a chapter of 10 pages gives a range of 0..9, and a
            // count of 0 is clamped to a maximum of 0 instead of -1.
            chapterProgress.setMax(Math.max(0, count - 1));
            chapterProgress.setProgress(0);
            // 页面状态为1或3时禁止拖动进度
            if (pageLoader.getPageStatus() == PageLoader.STATUS_LOADING
                    || pageLoader.getPageStatus() == PageLoader.STATUS_ERROR) {
                // Dragging is disabled while the chapter is loading or has failed, because there
                // are no real pages to jump to.
                chapterProgress.setEnabled(false);
            } else {
                chapterProgress.setEnabled(true);
            }
        }

        @Override
        public void onPageChange(int pos) {
            chapterProgress.setProgress(pos);
        }
    };

    // 监听触摸事件
    private ReaderView.OnTouchListener readerViewTouchListener = new ReaderView.OnTouchListener() {
        @Override
        public boolean onTouch() {
            // Returns false when this touch closed the menu or the settings dialog, so the reader
            // view is told the touch was used only for dismissing.
            return !hideReadMenu();
        }

        @Override
        public void center() {
            // A tap in the middle opens or closes the menu; when closing, the system bars are
            // hidden again.
            toggleMenu(true);
        }

        @Override
        public void prev() {

        }

        @Override
        public void next() {

        }

        @Override
        public void cancel() {

        }
    };

    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);

    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

    /**
     * Unlike the two URIs above, this one is built from a plain settings key string with no
     * platform constant.
     */
    private final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * Registered on Settings.System.CONTENT_URI with descendants included, so it sees every system
     * setting change and filters by URI below.
     */
    private ContentObserver brightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The older callback has no URI, so forwarding null matches none of the checks below
            // and nothing happens.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Changes made by this process are ignored, and so is everything while the reader's
            // own brightness is not set to follow the system.
            if (selfChange || !settingDialog.isBrightFollowSystem()) {
                return;
            }
            if (BRIGHTNESS_MODE_URI.equals(uri)) {
                // brightness mode change needs no handling
                return;
            }
            // In manual mode the new system level is copied into the window; in auto mode only the
            // adjustment key is acted on, and the window is reset to the default brightness.
            if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtils.isAutoBrightness(AbsReaderActivity.this)) {
                // brightness set from 0 to 255 in manual brightness mode
                // 在非亮度模式下，设置系统亮度才会有效果，否则会被自动亮度覆盖
                int brightness = BrightnessUtils.getScreenBrightness(AbsReaderActivity.this);
                BrightnessUtils.setBrightness(AbsReaderActivity.this, brightness);
            } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtils.isAutoBrightness(AbsReaderActivity.this)) {
                // brightness adj only works in auto brightness mode 在亮度模式下，设置屏幕亮度才有效果，否则会被手动亮度覆盖
                BrightnessUtils.setDefaultBrightness(AbsReaderActivity.this);
            }
        }
    };

    // 接受电池信息和时间更新的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Defaults to 0 when the broadcast has no level extra.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                pageLoader.updateBattery(level);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // TIME_TICK is sent once a minute, which keeps the clock drawn on the page
                // current.
                pageLoader.updateTime();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        // The application context is kept, so the adapter, toasts and configuration never hold on
        // to this activity.
        context = getApplicationContext();
        configure = buildConfigure();
        // A subclass may return null from buildConfigure, and then the default built configuration
        // is used.
        if (configure == null) {
            configure = new ReaderConfigure.Builder(context).build();
        }
        readerBook = getIntent().getParcelableExtra(ReaderUtils.EXTRAS_READER_BOOK);
        // With no book the activity finishes right away; presenter stays null, so onDestroy
        // releases nothing.
        if (readerBook == null) {
            finish();
            return;
        }
        chapterPosition = getIntent().getIntExtra(ReaderUtils.EXTRAS_READER_CHAPTER, 0);
        presenter = new ReaderPresenter(context, this, this, configure);
        settingManager = ReaderSettingManager.getInstance();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is sticky, so the current level is delivered soon after
        // registering; onReceive runs later on the main thread, by which time pageLoader has been
        // assigned below.
        registerReceiver(this.receiver, intentFilter);

        // 初始化屏幕亮度
        if (settingManager.isAutoBrightness()) {
            // The stored reader setting decides between the default window brightness and a fixed
            // saved level.
            BrightnessUtils.setDefaultBrightness(this);
        } else {
            BrightnessUtils.setBrightness(this, settingManager.getBrightness());
        }

        // 阅读内容
        readerView = findViewById(R.id.reader_view);
        readerView.setTouchListener(readerViewTouchListener);
        pageTipView = findViewById(R.id.page_tip);
        // The loader is obtained for this book and gets its listener and configuration before any
        // data is requested in initData.
        pageLoader = readerView.getPageLoader(readerBook);
        // 监听章节变化回调
        pageLoader.setOnPageChangeListener(pageLoaderListener);
        pageLoader.setReaderConfigure(configure);

        // 侧滑
        drawerView = findViewById(R.id.reader_slide);
        // The catalog drawer cannot be swiped open; it opens only through the chapter button.
        drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerView.setFocusableInTouchMode(false);
        RecyclerView catalogListView = findViewById(R.id.list);
        catalogListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration itemDecoration = new DividerDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(context.getDrawable(R.color.reader_divider));
        itemDecoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.reader_widget_gap), 0, context.getResources().getDimensionPixelSize(R.dimen.reader_widget_gap), 0);
        catalogListView.addItemDecoration(itemDecoration);
        // The adapter starts with an empty list and is updated later through refreshChapter and
        // notifyDataSetChanged.
        chapterList = new ArrayList<>();
        adapter = new ChapterListAdapter(context, readerBook.getMd5(), chapterList, configure);
        adapter.setItemClickListener(this);
        catalogListView.setAdapter(adapter);

        // 工具条
        // 章节跳转处理
        chapterProgress = findViewById(R.id.chapter_progress);
        chapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tip is shown only while the bottom menu is visible. For example, progress 4
                // with a maximum of 9 shows page 5 of 10.
                if (bottomMenuView.getVisibility() == View.VISIBLE) {
                    pageTipView.setText(getString(R.string.reader_chapter_tips, progress + 1, chapterProgress.getMax() + 1));
                    pageTipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump happens only when the finger is lifted, and only if the chosen page
                // differs from the current one.
                int pagePosition = seekBar.getProgress();
                if (pagePosition != pageLoader.getPagePosition()) {
                    pageLoader.skipToPage(pagePosition);
                }
                pageTipView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.chapter_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skipPrevChapter returns true only when the chapter actually changed, so the
                // highlight is updated only then.
                if (pageLoader.skipPrevChapter()) {
                    // 切换到上一章
                    int position = pageLoader.getChapterPosition();
                    Logger.i(TAG, "onChapterPrev, position: %d", position);
                    adapter.setCurrentChapter(position);
                }
            }
        });
        findViewById(R.id.chapter_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageLoader.skipNextChapter()) {
                    // 切换到下一章
                    int position = pageLoader.getChapterPosition();
                    Logger.i(TAG, "onChapterNext, position: %d", position);
                    adapter.setCurrentChapter(position);
                }
            }
        });
        // 菜单
        findViewById(R.id.bottom_btn_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is synced only when the catalog has items to mark.
                if (adapter.getItemCount() > 0) {
                    adapter.setCurrentChapter(pageLoader.getChapterPosition());
                }
                // With the menu open, this closes it and hides the system bars before the drawer
                // slides in.
                toggleMenu(true);
                drawerView.openDrawer(Gravity.START);
            }
        });
        addBookshelfView = findViewById(R.id.add_bookshelf);
        addBookshelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addBookshelf(readerBook);
            }
        });
        findViewById(R.id.switch_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitchSourceClick(readerBook);
            }
        });
        nightModeView = findViewById(R.id.bottom_btn_night_mode);
        nightModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag is flipped first, and then both the page rendering and the button
                // label follow it.
                isNightMode = !isNightMode;
                pageLoader.setNightMode(isNightMode);
                toggleNightMode();
            }
        });
        topBarView = findViewById(R.id.tool_bar_layout);
        bottomMenuView = findViewById(R.id.bottom_menu_layout);
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The dialog is created before the brightness observer is registered, because onChange
        // reads the dialog's follow-system state.
        settingDialog = new ReaderSettingDialog(this, pageLoader);
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, brightObserver);
        findViewById(R.id.bottom_btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.show();
                // Passing false closes the menu without hiding the system bars while the dialog is
                // shown.
                toggleMenu(false);
            }
        });
        ImageView homeView = findViewById(R.id.home);
        Drawable drawable = getDrawable(R.drawable.ic_arrow_back);
        if (drawable != null) {
            // The back arrow is tinted to the menu text color; nothing is set when the drawable is
            // missing.
            drawable.setTint(context.getResources().getColor(R.color.reader_menu_text));
            homeView.setImageDrawable(drawable);
        }
        bottomHolderView = findViewById(R.id.bottom_holder);

        // 加载配置
        hideSystemBar();
        screenOn(this);

        // initData sets isNightMode before toggleNightMode so the button label matches the stored
        // mode, and it asks the presenter to read the book.
        initData();
        toggleNightMode();
        initMenuBar();
    }

    // 初始化书籍数据
    private void initData() {
        isNightMode = settingManager.isNightMode();
        presenter.readBook(readerBook);
    }

    private void initMenuBar() {
        // The top padding equals the status bar height, so the toolbar's content sits below the
        // status bar when the bars are shown.
        topBarView.setPadding(0, SystemBarUtils.getStatusBarHeight(context), 0, 0);

        // 判断是否全面屏隐藏navigation bar，底部沉浸式bottomMenuView会被navigation bar挡住
        if (SystemBarUtils.checkNavigationBarShow(this)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomHolderView.getLayoutParams();
            layoutParams.height = SystemBarUtils.getNavigationBarHeight(context);
            bottomHolderView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomHolderView.getLayoutParams();
            layoutParams.height = 0;
            bottomHolderView.setLayoutParams(layoutParams);
        }
    }

    private void initAnimation() {
        // topInAnimation serves as the marker that all four animations were loaded, so they load
        // only once.
        if (topInAnimation != null) {
            return;
        }

        topInAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_slide_top_in);
        topOutAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_slide_top_out);
        bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_slide_bottom_in);
        bottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_slide_bottom_out);
        // 设置退出的动画时间短一些
        topOutAnimation.setDuration(200);
        bottomOutAnimation.setDuration(200);
    }

    /**
     * The toolbar's visibility decides the direction. hideStatusBar matters only when closing,
     * opening always shows the system bars, and the page tip is hidden either way.
     */
    private void toggleMenu(boolean hideStatusBar) {
        initAnimation();

        if (topBarView.getVisibility() == View.VISIBLE) {
            // 关闭
            topBarView.startAnimation(topOutAnimation);
            bottomMenuView.startAnimation(bottomOutAnimation);
            topBarView.setVisibility(View.GONE);
            bottomMenuView.setVisibility(View.GONE);
            bottomOutAnimation.start();
            if (hideStatusBar) {
                hideSystemBar();
            }
        } else {
            topBarView.setVisibility(View.VISIBLE);
            bottomMenuView.setVisibility(View.VISIBLE);
            topBarView.startAnimation(topInAnimation);
            bottomMenuView.startAnimation(bottomInAnimation);
            showSystemBar();
        }
        pageTipView.setVisibility(View.GONE);
    }

    // 日夜间模式的切换
    private void toggleNightMode() {
        // The label shows the mode that a tap would switch to, so night mode shows the day text
        // and icon.
        if (isNightMode) {
            nightModeView.setText(R.string.reader_night_mode_day);
            Drawable picture = getDrawable(R.drawable.ic_reader_menu_day);
            nightModeView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, picture, null, null);
        } else {
            nightModeView.setText(R.string.reader_night_mode_night);
            Drawable picture = getDrawable(R.drawable.ic_reader_menu_night);
            nightModeView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, picture, null, null);
        }
    }

    /**
     * 隐藏状态栏和导航栏
     */
    private void hideSystemBar() {
        SystemBarUtils.hideStatusBar(this);
        SystemBarUtils.hideNavigationBar(this);
    }

    /**
     * 显示状态栏和导航栏
     */
    private void showSystemBar() {
        SystemBarUtils.showStatusBar(this);
        SystemBarUtils.showNavigationBar(this);
    }

    /**
     * 隐藏菜单界面或设置界面，有界面被隐藏时返回true
     */
    private boolean hideReadMenu() {
        // System bars are always hidden first. The menu takes priority over the settings dialog,
        // and at most one of them is closed per call.
        hideSystemBar();
        if (topBarView.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (settingDialog.isShowing()) {
            settingDialog.dismiss();
            return true;
        }
        return false;
    }

    private void screenOn(Activity activity) {
        // 窗口保持屏幕亮
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onInitBook(ReaderBook result) {
        // The result is copied into the existing object rather than replacing it, so the instance
        // handed to getPageLoader in onCreate sees the new values.
        readerBook.copy(result);
        if (!readerBook.isBookshelf()) {
            addBookshelfView.setVisibility(View.VISIBLE);
        } else {
            addBookshelfView.setVisibility(View.GONE);
        }
        // Loading the book leads straight into loading its chapter list.
        presenter.readChapter(result);
    }

    @Override
    public void onInitChapter(List<ReaderChapter> result) {
        // A null list is ignored and leaves the loader unchanged.
        if (result != null) {
            pageLoader.getReaderBook().setChapterList(result);
            pageLoader.refreshChapterList();
            if (chapterPosition > 0) {
                pageLoader.skipToChapter(chapterPosition);
            }
        }
    }

    @Override
    public void onAddBookshelf(ReaderBook result) {
        readerBook.copy(result);
        // The bookshelf flag of the result picks both the toast and whether the add button stays
        // visible.
        if (result.isBookshelf()) {
            Toast.makeText(context, R.string.reader_bookshelf_add_success, Toast.LENGTH_SHORT).show();
            addBookshelfView.setVisibility(View.GONE);
        } else {
            Toast.makeText(context, R.string.reader_bookshelf_add_failed, Toast.LENGTH_SHORT).show();
            addBookshelfView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(ReaderChapter item, int position) {
        // After the jump, the highlight is taken from the loader's actual chapter position rather
        // than from the clicked position.
        drawerView.closeDrawer(Gravity.START);
        // 切换到目录listView点击的章节
        pageLoader.skipToChapter(position);
        adapter.setCurrentChapter(pageLoader.getChapterPosition());
        // 记录调用目录跳转章节
        Logger.i(TAG, "onItemClick, position: %d", position);
    }

    /**
     * 加载章节列表
     */
    @Override
    public void onLoadChapter(List<ReaderChapter> result) {
        // This can arrive after onDestroy has set pageLoader to null, and in that case the list is
        // dropped.
        if (pageLoader != null) {
            pageLoader.getReaderBook().setChapterList(result);
            pageLoader.refreshChapterList();
            if (chapterPosition > 0) {
                pageLoader.skipToChapter(chapterPosition);
            }
        }
    }

    @Override
    public void onFinishChapter() {
        // 当完成章节的时候，刷新列表
        if (pageLoader.getPageStatus() == PageLoader.STATUS_LOADING) {
            pageLoader.openChapter();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorChapter(int resId) {
        // Only a positive resource id shows a toast; the loader is put into its error state in
        // every case.
        if (resId > 0) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
        pageLoader.chapterError();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 存储阅读记录
        Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                // pageLoader may already be null here if destroy has run, and destroy may clear it
                // at any moment, so it is read once.
                PageLoader loader = pageLoader;
                if (loader != null) {
                    loader.saveRecord();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in this order: the menu (unless the full-screen setting is on, in
        // which case the activity is left even with the menu shown), then the dialog, then the
        // drawer, and only after that the default behavior.
        if (topBarView.getVisibility() == View.VISIBLE) {
            if (!settingManager.isFullScreen()) {
                toggleMenu(true);
                return;
            }
            super.onBackPressed();
        } else if (settingDialog.isShowing()) {
            settingDialog.dismiss();
            return;
        } else if (drawerView.isDrawerOpen(Gravity.START)) {
            drawerView.closeDrawer(Gravity.START);
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未完成初始化就结束时没有需要释放的资源
        if (presenter == null) {
            return;
        }
        // The receiver and observer are released only here, matching their registration in
        // onCreate.
        unregisterReceiver(receiver);
        getContentResolver().unregisterContentObserver(brightObserver);
        presenter.unsubscribe();
        pageLoader.closeBook();
        // Setting pageLoader to null lets a background save from onPause and a late onLoadChapter
        // find no loader and skip their work.
        pageLoader = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys turn pages only when the setting is on, and then the loader's result
        // decides whether the key was consumed; otherwise the default volume behavior applies.
        boolean isVolumeTurnPage = settingManager.isVolumeTurnPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeTurnPage) {
                    return pageLoader.skipToPrevPage();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeTurnPage) {
                    return pageLoader.skipToNextPage();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called at the start of onCreate; a null return falls back to the default configuration.
     */
    public abstract ReaderConfigure buildConfigure();

}
