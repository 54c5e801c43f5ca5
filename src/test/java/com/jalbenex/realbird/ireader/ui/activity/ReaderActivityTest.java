/*
 * Exercises ReaderActivity on a book found by searching the first search site, saved as shelved
 * before each test. open() starts the reader with the book in the intent and blocks until the
 * PageLoader reports a finished page; the fields activity, view and loader are set by open(), so
 * helpers that use them must run after it. Settings go through the ReaderSettingManager singleton
 * before open() so the new activity starts with them. Touch helpers drive the ReaderView directly,
 * and page colours are read back by drawing the view into a bitmap under native graphics.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.AppTestRunner;
import com.jalbenex.realbird.ireader.StubSites;
import com.jalbenex.realbird.ireader.ViewCalls;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.ui.AppDriver;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.ReaderUtils;
import com.jalbenex.realbird.reader.core.FlipMode;
import com.jalbenex.realbird.reader.core.ReaderView;
import com.jalbenex.realbird.reader.core.loader.PageLoader;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.settings.ReaderSettingManager;
import com.jalbenex.realbird.reader.ui.activity.IReaderView;
import com.jalbenex.realbird.reader.ui.activity.ReaderPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The reader on a book of the stub site 1 (127.0.0.1:8601), shelved the way the app stores books.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderActivityTest {

    /**
     * Singleton shared with the reader; tests write flip mode, text size, night mode and volume
     * turning here before open().
     */
    private final ReaderSettingManager settings = ReaderSettingManager.getInstance();
    private ReaderBook book;
    private ReaderActivity activity;
    private ReaderView view;
    private PageLoader loader;

    @Before
    public void shelveBook() throws Exception {
        StubSites.start();
        // Takes the first hit of a search on the first search site and turns it into a ReaderBook;
        // setBookshelf(true) before saving stores it as a shelved book.
        book = ModelBuilder.buildReaderBook(Crawler.search(TemplateManager.getInstance().getSearchSites().get(0), "星河拾遗", 1).get(0));
        book.setBookshelf(true);
        BookDatabase.getInstance().saveBook(book);
    }

    /**
     * Returns the controller so a test can pause, stop and destroy this instance and then call
     * open() again; each call overwrites activity, view and loader.
     */
    private ActivityController<ReaderActivity> open() throws Exception {
        Intent intent = new Intent(ReaderUtils.ACTION_READER).putExtra(ReaderUtils.EXTRAS_READER_BOOK, book);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.reader_view);
        loader = view.getPageLoader(null);
        waitUntilPage();
        return controller;
    }

    private void waitUntilPage() {
        // Polls until the loader's status is STATUS_FINISH; used after anything that loads a
        // chapter, since chapter text arrives asynchronously.
        AppDriver.waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
    }

    private void touch(int action, float x, float y) {
        // Both times are 0 and there is no meta state; the event goes straight to the reader view
        // rather than through the activity's window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A drag over the page, then the turn runs to its end.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        // After the up the turn animates; each round moves the main looper clock on by 50 ms and
        // calls computeScroll by hand so the view steps its turn, until isRunning is false or 100
        // rounds, 5 seconds of looper time, have passed.
        for (int i = 0; i < 100 && view.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.computeScroll();
        }
    }

    /**
     * Opens the setting dialog from the reader menu and returns the latest dialog; 360,640 is the
     * centre of the 720 by 1280 pixel screen that w360dp-h640dp at xhdpi gives, and idling after
     * the click lets the dialog be shown before it is fetched.
     */
    private Dialog openSettings() {
        // a tap in the middle opens the menu, whose setting button opens the dialog
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        touch(MotionEvent.ACTION_UP, 360, 640);
        activity.findViewById(R.id.bottom_btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Draws the reader view into an ARGB bitmap and samples the pixel two in from the left edge at
     * half height, which the colour tests compare with a theme background.
     */
    private int pageColor() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, view.getHeight() / 2);
    }

    private int pageCount() {
        // The chapter seek bar's maximum is taken as the last page index, so the count is max + 1;
        // a max of 4 gives 5 pages.
        return ((android.widget.SeekBar) activity.findViewById(R.id.chapter_progress)).getMax() + 1;
    }

    @Test
    public void opensFirstPageOfFirstChapterFromTheSite() throws Exception {
        open();
        // A first open with no saved record starts at chapter 0, page 0.
        assertEquals(0, loader.getChapterPosition());
        assertEquals(0, loader.getPagePosition());
        ReaderChapter first = loader.getReaderBook().getChapterList().get(0);
        assertEquals("第一章 观测站", first.getTitle());
        // buildConfigure resolves the chapter's cached file from the book and chapter md5 values;
        // the stored text must begin with an eight-space indent before the first paragraph.
        String text = new String(Files.readAllBytes(new File(activity.buildConfigure()
                .getChapterFile(book.getMd5(), first.getMd5(), false)).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("        山顶的观测站已经废弃多年。\n"));

        // The whole decor view is drawn and written as a PNG under target/screenshots, the folder
        // being created first.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/reader.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the page shows its text on the theme's background
        int background = ContextCompat.getColor(activity, R.color.reader_theme_01_background);
        // Every second pixel in each direction is compared with the theme 01 background; more than
        // 1000 differing samples means text was drawn rather than a blank page.
        int ink = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != background) ink++;
            }
        }
        assertTrue(ink > 1000);
    }

    @Test
    public void volumeKeysTurnPagesAndMenuTurnsChapters() throws Exception {
        // NONE turns without an animation, so a key press changes the page at once; text size 150
        // must spread the first chapter over at least two pages for volume down to reach page 1.
        settings.setFlipMode(FlipMode.NONE);
        settings.setVolumeTurnPage(true);
        settings.setTextSize(150);
        open();
        // onKeyDown is called directly with a null event; volume down goes one page forward and
        // volume up one back, since volume turning was enabled above.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(1, loader.getPagePosition());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(0, loader.getPagePosition());
        activity.findViewById(R.id.chapter_next).performClick();
        waitUntilPage();
        assertEquals(1, loader.getChapterPosition());
        activity.findViewById(R.id.chapter_prev).performClick();
        assertEquals(0, loader.getChapterPosition());
    }

    @Test
    public void opensChapterPickedInDrawer() throws Exception {
        open();
        // The chapter button opens the drawer list; idling lays it out so position 2 has a view
        // holder to click.
        activity.findViewById(R.id.bottom_btn_chapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitUntilPage();
        // Adapter position 2 maps to chapter index 2, the third chapter.
        assertEquals(2, loader.getChapterPosition());
        assertEquals("第三章 出发", loader.getReaderBook().getChapterList().get(2).getTitle());
    }

    @Test
    public void everyFlipModeTurnsAPage() throws Exception {
        open();
        // The ids are listed in the order of FlipMode.values(), so entry i must select
        // FlipMode.values()[i]; reordering either one breaks the check.
        int[] modes = {R.id.setting_flip_none, R.id.setting_flip_simulation, R.id.setting_flip_cover,
                R.id.setting_flip_slide, R.id.setting_flip_scroll};
        for (int i = 0; i < modes.length; i++) {
            openSettings().findViewById(modes[i]).performClick();
            assertEquals(FlipMode.values()[i], settings.getFlipMode());
            // the next touch only closes the dialog
            touch(MotionEvent.ACTION_DOWN, 650, 1000);
            // Each mode starts from the start of chapter 0, so one forward turn has to land in
            // chapter 1; this holds only while chapter 0 fits on a single page at the default text
            // size.
            loader.skipToChapter(0);
            if (FlipMode.values()[i] == FlipMode.SCROLL) {
                // Scroll mode turns by a vertical drag from near the bottom to above the top edge;
                // the other modes by a right-to-left swipe at one height.
                drag(360, 1250, 360, -100);
            } else {
                drag(650, 1000, 100, 1000);
            }
            // The mode's name is the failure message, so a failing check names the mode that did
            // not turn.
            assertEquals(FlipMode.values()[i].name(), 1, loader.getChapterPosition());
        }
    }

    @Test
    public void largerFontGivesMorePages() throws Exception {
        open();
        int pages = pageCount();
        // setTextSize on the loader lays out the open chapter again with no wait, so the seek bar
        // maximum changes straight away.
        loader.setTextSize(150);
        assertTrue(pageCount() > pages);
    }

    @Test
    public void nightModeAndThemeChangePageColour() throws Exception {
        settings.setNightMode(true);
        open();
        // reopened in night mode: a night page, and the button offers the day
        TextView night = activity.findViewById(R.id.bottom_btn_night_mode);
        assertEquals(ContextCompat.getColor(activity, R.color.reader_theme_night_background), pageColor());
        assertEquals(activity.getString(R.string.reader_night_mode_day), night.getText().toString());
        // Switching to day brings back the theme 01 colour and flips the button's text to offer
        // night again.
        night.performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.reader_theme_01_background), pageColor());
        assertEquals(activity.getString(R.string.reader_night_mode_night), night.getText().toString());
        RecyclerView themes = openSettings().findViewById(R.id.setting_theme);
        // Tapping the third theme swatch selects theme 03, whose background the page then takes.
        themes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.theme_color_view).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.reader_theme_03_background), pageColor());
    }

    @Test
    public void reopensAtSavedChapterAndPage() throws Exception {
        settings.setTextSize(150);
        ActivityController<ReaderActivity> controller = open();
        // The wait between the chapter skip and the page skip lets chapter 1's pages exist before
        // page 1 is chosen.
        loader.skipToChapter(1);
        waitUntilPage();
        loader.skipToPage(1);
        // Pausing leads to the reading record being written; the wait polls the database until it
        // holds page 1, so the record is stored before this instance is torn down.
        controller.pause();
        AppDriver.waitFor(() -> BookDatabase.getInstance().readRecord(book.getId()) != null
                && BookDatabase.getInstance().readRecord(book.getId()).getPage() == 1);
        controller.stop().destroy();
        // A new activity for the same book restores chapter 1, page 1 from the stored record.
        open();
        assertEquals(1, loader.getChapterPosition());
        assertEquals(1, loader.getPagePosition());
    }

    /**
     * Deletes the book's row and saves it again with the bookshelf flag off, so the book is stored
     * but not on the shelf.
     */
    private void keepInHistoryOnly() {
        BookDatabase.getInstance().removeBook(book.getId());
        book.setBookshelf(false);
        BookDatabase.getInstance().saveBook(book);
    }

    @Test
    public void addsBookToBookshelf() throws Exception {
        keepInHistoryOnly();
        open();
        View add = activity.findViewById(R.id.add_bookshelf);
        // The add button is visible for the unshelved book; after the click it goes GONE, and the
        // shelf then holds exactly this book.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AppDriver.waitFor(() -> add.getVisibility() == View.GONE);
        List<ReaderBook> shelf = BookDatabase.getInstance().readBookshelf();
        assertEquals(1, shelf.size());
        assertEquals(book.getTitle(), shelf.get(0).getTitle());
    }

    @Test
    public void addsBookPassedWithoutItsStoredId() throws Exception {
        keepInHistoryOnly();
        ReaderBook passed = new ReaderBook();
        // The copy has id 0, as if it came without its stored id, yet adding it must still leave
        // the shelf with one book, not a second row.
        passed.copy(book);
        passed.setId(0);
        ViewCalls view = new ViewCalls();
        // The presenter reports to a recording IReaderView; await waits for the onAddBookshelf
        // call, whose argument 1 is the book and must come back shelved.
        new ReaderPresenter(org.robolectric.RuntimeEnvironment.getApplication(), view.as(IReaderView.class), null, null).addBookshelf(passed);
        assertTrue(((ReaderBook) view.await("onAddBookshelf", 0)[1]).isBookshelf());
        assertEquals(1, BookDatabase.getInstance().readBookshelf().size());
    }

    @Test
    public void addsBookWhoseRowWasRemovedWhileReading() throws Exception {
        keepInHistoryOnly();
        open();
        // The row is deleted after the reader opened, so adding must still save the book even
        // though its stored row is gone.
        BookDatabase.getInstance().removeBook(book.getId());
        activity.findViewById(R.id.add_bookshelf).performClick();
        AppDriver.waitFor(() -> BookDatabase.getInstance().readBookshelf().size() == 1);
    }

    @Test
    public void opensALocalBookFromItsStoredRow() throws Exception {
        // Stores the book as local and unshelved, then opens it; the add button must appear, and
        // it is waited for since it may change after setup.
        BookDatabase.getInstance().removeBook(book.getId());
        book.setLocal(true);
        book.setBookshelf(false);
        BookDatabase.getInstance().saveBook(book);
        activity = Robolectric.buildActivity(ReaderActivity.class, new Intent(ReaderUtils.ACTION_READER)
                .putExtra(ReaderUtils.EXTRAS_READER_BOOK, book)).setup().get();
        View add = activity.findViewById(R.id.add_bookshelf);
        AppDriver.waitFor(() -> add.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutABookTheReaderClosesAtOnce() {
        // An intent with no book extra makes the activity finish during setup; the controller is
        // still taken through pause, stop and destroy to end the lifecycle.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(ReaderUtils.ACTION_READER)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void windowFollowsSystemBrightness() throws Exception {
        open();
        // Writing the system brightness and idling lets the activity react; 200 of 255 becomes a
        // window brightness of about 0.784.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void switchingSourceLoadsNewSourcesChapters() throws Exception {
        open();
        // Site 1 lists four chapters of this book, which tells it apart from the three site 2
        // lists.
        assertEquals(4, loader.getReaderBook().getChapterList().size());
        activity.findViewById(R.id.switch_source).performClick();
        AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("source dialog") != null);
        DialogFragment sources = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("source dialog");
        RecyclerView list = sources.getDialog().findViewById(R.id.list);
        // Every source row whose label contains B is clicked; the confirmation dialog that follows
        // is then accepted.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(com.jalbenex.realbird.ireader.R.id.source)).getText().toString().contains("B")) {
                item.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // site 2 lists three chapters of this book
        AppDriver.waitFor(() -> loader.getReaderBook().getChapterList().size() == 3);
        waitUntilPage();
        // The first chapter's domain shows the chapters now come from site 2.
        assertEquals("127.0.0.1:8602", loader.getReaderBook().getChapterList().get(0).getDomain());
    }
}
