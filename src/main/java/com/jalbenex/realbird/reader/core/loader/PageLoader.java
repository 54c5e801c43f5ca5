/*
 * Keeps the reading position as chapterPos and pagePos, turns the chapter file at that position
 * into pages, and draws the header, footer and text of one page into a bitmap the view supplies.
 * Nothing is paged until both prepareDisplay and refreshChapterList have run: the first gives the
 * page size, the second gives the chapter list and the restored position, and each then calls
 * openChapter. prev and next move the position and page a new chapter on a chapter boundary.
 * Before moving, they store a snapshot so that pageCancel can restore it when the view undoes a
 * turn. Setters for text size, theme and flip mode write to the shared settings and redraw, and
 * subclasses decide how a missing chapter file is obtained.
 */
package com.jalbenex.realbird.reader.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.jalbenex.common.utility.IOUtils;
import com.jalbenex.common.utility.ResourceUtil;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.core.FlipMode;
import com.jalbenex.realbird.reader.core.ReaderTheme;
import com.jalbenex.realbird.reader.core.ReaderView;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.data.updater.RecordUpdater;
import com.jalbenex.realbird.reader.model.BookRecord;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.settings.ReaderSettingManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Splits the current chapter's text file into pages for the view size and font size, draws a
 * page (title, text, battery, time, page number) into the bitmap the view hands over, and keeps
 * the reading position (chapter and page), which it saves to and restores from the record table.
 */
public abstract class PageLoader {

    /**
     * Only STATUS_FINISH has pages to draw; the other two draw a centred tip in place of the text.
     */
    public static final int STATUS_LOADING = 1;     // 正在加载
    public static final int STATUS_FINISH = 2;      // 加载完成
    public static final int STATUS_ERROR = 3;       // 加载失败

    protected ReaderView readerView;
    protected ReaderBook readerBook;
    /**
     * Must be set before any chapter is opened, because hasChapterData and loadPages build the
     * file path from it.
     */
    protected ReaderConfigure configure;
    /**
     * Must be set before refreshChapterList, which calls it without a null check.
     */
    protected OnPageChangeListener listener;
    protected List<ReaderChapter> chapterList = new ArrayList<>();

    private Context context;
    private ReaderSettingManager settingManager;

    private Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * textSize and titleSize are also the height of each line in pixels, and the intervals are the
     * gaps after a line.
     */
    private int textSize, titleSize, textInterval, titleInterval;
    /**
     * marginWidth and marginHeight frame the text area, visibleWidth and visibleHeight are what is
     * left inside it, and displayWidth and displayHeight are the whole view.
     */
    private int marginWidth, marginHeight, visibleWidth, visibleHeight, displayWidth, displayHeight;
    private int backgroundColor;
    private FlipMode flipMode;
    /**
     * The percentage used to fill the battery icon; it is 100 until the first update.
     */
    private int battery = 100;

    /**
     * Pages of the current chapter only; the list is empty while the chapter's file is missing.
     */
    private List<TxtPage> pageList = new ArrayList<>();
    private int chapterPos = 0;
    private int pagePos = 0;
    protected int status = STATUS_LOADING;

    /* 翻页取消时恢复的状态 */
    private List<TxtPage> cancelPageList;
    /**
     * saveCancel writes these at the start of every prev and next, so they always describe the
     * position just before the latest turn.
     */
    private int cancelChapterPos, cancelPagePos, cancelStatus;

    /**
     * Both must be true before a chapter is paged; each is set once and never cleared.
     */
    private boolean isDisplayPrepare = false;
    private boolean isChapterListPrepare = false;

    public PageLoader(ReaderView readerView, ReaderBook readerBook) {
        this.readerView = readerView;
        this.readerBook = readerBook;
        this.context = readerView.getContext();
        this.settingManager = ReaderSettingManager.getInstance();

        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 3 the side margins are 48 px and the top and bottom margins 84
        // px; the top and bottom margins hold the header and footer.
        marginWidth = (int) (16 * density);
        marginHeight = (int) (28 * density);
        tipPaint.setTextSize(ResourceUtil.sp2px(context, 12));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        applyTextSize(settingManager.getTextSize());
        // applyColor calls readerView.setBackground, so the view passed in must not be null.
        applyColor();
    }

    /**
     * 请求下载未下载的章节
     */
    protected abstract void requestChapters();

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setReaderConfigure(ReaderConfigure configure) {
        this.configure = configure;
    }

    public ReaderBook getReaderBook() {
        return readerBook;
    }

    public int getChapterPosition() {
        return chapterPos;
    }

    public int getPagePosition() {
        return pagePos;
    }

    public int getPageStatus() {
        return status;
    }

    public int getMarginHeight() {
        return marginHeight;
    }

    /**
     * The view's size is known: the page area is computed and the flip mode set.
     */
    public void prepareDisplay(int w, int h) {
        displayWidth = w;
        displayHeight = h;
        // For example, a 1080 by 1920 view with the margins above leaves a text area of 984 by
        // 1752.
        visibleWidth = w - marginWidth * 2;
        visibleHeight = h - marginHeight * 2;
        isDisplayPrepare = true;
        // The flip mode is read here and not in the constructor; a setFlipMode before this point
        // only saves it to settings.
        flipMode = settingManager.getFlipMode();
        readerView.setFlipMode(flipMode);
        openChapter();
    }

    /**
     * The book's chapter list was set. The first time, the saved reading position is restored.
     */
    public void refreshChapterList() {
        chapterList = readerBook.getChapterList() != null ? readerBook.getChapterList() : new ArrayList<ReaderChapter>();
        listener.onChapterFinish(chapterList);
        if (!isChapterListPrepare) {
            isChapterListPrepare = true;
            // A book without a positive id has no record, so its position stays where it was.
            BookRecord record = readerBook.getId() > 0 ? BookDatabase.getInstance().readRecord(readerBook.getId()) : null;
            if (record != null) {
                chapterPos = record.getChapter();
                pagePos = record.getPage();
            }
        }
        // Clamps a restored or stale chapter index. With an empty list, size - 1 is -1, so
        // chapterPos becomes 0. loadChapter clamps pagePos later.
        chapterPos = Math.max(0, Math.min(chapterPos, chapterList.size() - 1));
        openChapter();
        listener.onChapterChange(chapterPos);
    }

    /**
     * 打开当前章节的pagePos页并绘制
     */
    public void openChapter() {
        if (!isDisplayPrepare) {
            return;
        }
        // If the display is ready but no chapter list has arrived yet, status still holds its
        // LOADING start value, so the loading tip is drawn.
        if (isChapterListPrepare) {
            if (chapterList.isEmpty()) {
                status = STATUS_ERROR;
            } else {
                loadChapter(pagePos);
            }
        }
        readerView.drawCurrentPage(false);
    }

    /**
     * Pages the current chapter when its text is on disk, otherwise asks for it. page < 0 opens
     * the last page.
     */
    private void loadChapter(int page) {
        ReaderChapter chapter = chapterList.get(chapterPos);
        if (hasChapterData(chapter)) {
            pageList = loadPages(chapter);
            status = pageList.isEmpty() ? STATUS_ERROR : STATUS_FINISH;
        } else {
            pageList = new ArrayList<>();
            status = STATUS_LOADING;
            requestChapters();
        }
        // For example, with 12 pages, page -1 opens page 11 and page 20 also opens page 11; with
        // no pages, pagePos becomes 0.
        int last = Math.max(0, pageList.size() - 1);
        pagePos = page < 0 ? last : Math.min(page, last);
        listener.onPageCountChange(pageList.size());
        listener.onPageChange(pagePos);
    }

    protected boolean hasChapterData(ReaderChapter chapter) {
        File file = new File(configure.getChapterFile(readerBook.getMd5(), chapter.getMd5(), readerBook.isLocal()));
        // An empty file counts as missing, so it is requested again.
        return file.exists() && file.length() > 0;
    }

    private List<TxtPage> loadPages(ReaderChapter chapter) {
        List<TxtPage> pages = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        int titleLines = 0;
        // The height left on the page being filled.
        int rest = visibleHeight;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    configure.getChapterFile(readerBook.getMd5(), chapter.getMd5(), readerBook.isLocal())), "UTF-8"));
            // 第一段是章节标题
            String paragraph = chapter.getTitle() == null ? "" : chapter.getTitle();
            boolean isTitle = true;
            // While isTitle is true the condition short-circuits and readLine is not called, so
            // the title passes through once as the first paragraph; an empty title only clears
            // isTitle.
            while (isTitle || (paragraph = reader.readLine()) != null) {
                // Only trailing whitespace is stripped, so indentation at the start of a paragraph
                // is kept. Blank lines are dropped and add no gap.
                paragraph = paragraph.replaceAll("\\s+$", "");
                if (paragraph.isEmpty()) {
                    isTitle = false;
                    continue;
                }
                Paint paint = isTitle ? titlePaint : textPaint;
                int height = isTitle ? titleSize : textSize;
                int interval = isTitle ? titleInterval : textInterval;
                while (paragraph.length() > 0) {
                    // A new page starts only when the line itself no longer fits, so a line's
                    // trailing gap may run past the bottom.
                    if (rest < height) {
                        pages.add(new TxtPage(lines, titleLines));
                        lines = new ArrayList<>();
                        titleLines = 0;
                        rest = visibleHeight;
                    }
                    // Each line takes at least one character, so the paragraph always shrinks even
                    // when a single character is wider than visibleWidth.
                    int count = Math.max(1, paint.breakText(paragraph, true, visibleWidth, null));
                    String line = paragraph.substring(0, count);
                    paragraph = paragraph.substring(count);
                    // A line that ends a paragraph keeps a trailing "\n" for the paragraph gap.
                    lines.add(paragraph.isEmpty() ? line + "\n" : line);
                    // For example, with textSize 48 the interval is 24, so each line costs 72 px
                    // and a paragraph's end costs 24 more, the same steps drawContent adds.
                    rest -= height + interval;
                    if (isTitle) {
                        titleLines++;
                    }
                }
                rest -= interval;
                isTitle = false;
            }
        } catch (IOException e) {
            // On a read error the pages built so far are kept, and the unfinished page is added
            // below.
            e.printStackTrace();
        } finally {
            IOUtils.close(reader);
        }
        // The loop never closes the last page.
        if (!lines.isEmpty()) {
            pages.add(new TxtPage(lines, titleLines));
        }
        return pages;
    }

    public void drawPage(Bitmap bitmap, boolean isUpdate) {
        if (bitmap == null) {
            return;
        }
        // In scroll mode the header and footer go to the view's back bitmap and the text goes to
        // the given bitmap. With isUpdate true, only the header and footer are redrawn.
        if (flipMode == FlipMode.SCROLL) {
            // 滚动模式：页眉页脚画在背景图上，正文画在页面图上
            drawBackground(readerView.getBackBitmap());
            if (!isUpdate) {
                drawContent(bitmap);
            }
        } else {
            // Otherwise one bitmap gets the background first and the text over it.
            drawBackground(bitmap);
            drawContent(bitmap);
        }
        readerView.invalidate();
    }

    private void drawBackground(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        float tipSize = tipPaint.getTextSize();
        // The baselines sit roughly centred in the margin bands. For example, with marginHeight 84
        // and 36 px tip text on a 1920 px view, the header baseline is at 60 and the footer
        // baseline at 1920 - 24 = 1896.
        float top = (marginHeight + tipSize) / 2;
        float bottom = displayHeight - (marginHeight - tipSize) / 2;
        // 页眉：章节标题
        String title = chapterList.isEmpty() ? readerBook.getTitle() : chapterList.get(chapterPos).getTitle();
        if (title != null) {
            canvas.drawText(title, marginWidth, top, tipPaint);
        }
        // 页脚：页码，时间，电量
        if (status == STATUS_FINISH) {
            canvas.drawText((pagePos + 1) + "/" + pageList.size(), marginWidth, bottom, tipPaint);
        }
        // The battery outline is two tip sizes wide and 0.8 of one high, and the fill sits 2 px
        // inside it. For example, with tipSize 36 and battery 50, the width is 72 and the fill is
        // (72 - 4) * 50 / 100 = 34 px.
        float batteryWidth = tipSize * 2;
        float right = displayWidth - marginWidth;
        tipPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(right - batteryWidth, bottom - tipSize * 0.8f, right, bottom, tipPaint);
        // The paint is shared with the text, so it must go back to FILL after the outline.
        tipPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right - batteryWidth + 2, bottom - tipSize * 0.8f + 2,
                right - batteryWidth + 2 + (batteryWidth - 4) * battery / 100, bottom - 2, tipPaint);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // The time is right-aligned half a tip size to the left of the battery.
        canvas.drawText(time, right - batteryWidth - tipSize / 2 - tipPaint.measureText(time), bottom, tipPaint);
    }

    private void drawContent(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        if (flipMode == FlipMode.SCROLL) {
            // In scroll mode drawBackground does not touch this bitmap, so it is cleared here.
            canvas.drawColor(backgroundColor);
        }
        if (status != STATUS_FINISH) {
            String tip = context.getString(status == STATUS_LOADING ? R.string.reader_page_loading : R.string.reader_page_error);
            // The tip is centred horizontally, with its baseline at mid-height.
            canvas.drawText(tip, (displayWidth - textPaint.measureText(tip)) / 2, displayHeight / 2f, textPaint);
            return;
        }
        TxtPage page = pageList.get(pagePos);
        float y = marginHeight;
        for (int i = 0; i < page.lines.size(); i++) {
            // A page's title lines always come first, so the first titleLines lines are the title.
            boolean isTitle = i < page.titleLines;
            String line = page.lines.get(i);
            // The line height is added before drawing because drawText places the baseline. The
            // interval comes after the line, and a paragraph end adds one more.
            y += isTitle ? titleSize : textSize;
            canvas.drawText(line.replace("\n", ""), marginWidth, y, isTitle ? titlePaint : textPaint);
            y += isTitle ? titleInterval : textInterval;
            if (line.endsWith("\n")) {
                y += isTitle ? titleInterval : textInterval;
            }
        }
    }

    public boolean prev() {
        if (!canTurnPage()) {
            return false;
        }
        // The snapshot is taken before any change so that pageCancel can undo this turn; a turn
        // that returns false has not moved the position.
        saveCancel();
        // A chapter that is loading or failed has no pages, so the turn goes straight to the
        // previous chapter.
        if (status == STATUS_FINISH && pagePos > 0) {
            pagePos--;
            listener.onPageChange(pagePos);
        } else if (chapterPos > 0) {
            chapterPos--;
            // -1 opens the new chapter on its last page.
            loadChapter(-1);
            listener.onChapterChange(chapterPos);
        } else {
            return false;
        }
        // Reached only after the position changed; nothing is drawn when the turn fails.
        readerView.drawNextPage();
        return true;
    }

    public boolean next() {
        if (!canTurnPage()) {
            return false;
        }
        saveCancel();
        if (status == STATUS_FINISH && pagePos < pageList.size() - 1) {
            pagePos++;
            listener.onPageChange(pagePos);
        } else if (chapterPos < chapterList.size() - 1) {
            chapterPos++;
            // 0 opens the next chapter on its first page.
            loadChapter(0);
            listener.onChapterChange(chapterPos);
        } else {
            return false;
        }
        readerView.drawNextPage();
        return true;
    }

    private boolean canTurnPage() {
        return isDisplayPrepare && isChapterListPrepare && !chapterList.isEmpty();
    }

    private void saveCancel() {
        cancelChapterPos = chapterPos;
        cancelPagePos = pagePos;
        cancelPageList = pageList;
        cancelStatus = status;
    }

    /**
     * 翻页取消，回到翻页前的位置
     */
    public void pageCancel() {
        // Within one chapter a turn never changes the page list or status, so only a chapter
        // change needs them restored.
        if (chapterPos != cancelChapterPos) {
            chapterPos = cancelChapterPos;
            pageList = cancelPageList;
            status = cancelStatus;
            listener.onChapterChange(chapterPos);
            listener.onPageCountChange(pageList.size());
            if (status == STATUS_LOADING) {
                // The restored chapter is still missing, so the subclass asks for it again.
                requestChapters();
            }
        }
        pagePos = cancelPagePos;
        listener.onPageChange(pagePos);
        // In scroll mode the header and footer live on the view's back bitmap, apart from the page
        // bitmaps, so they are drawn again for the restored position.
        if (flipMode == FlipMode.SCROLL) {
            drawBackground(readerView.getBackBitmap());
        }
    }

    public boolean skipToPrevPage() {
        return readerView.autoPrevPage();
    }

    public boolean skipToNextPage() {
        return readerView.autoNextPage();
    }

    public void skipToPage(int pos) {
        // Ignored while the chapter is loading or failed, because there are no pages.
        if (status != STATUS_FINISH) {
            return;
        }
        pagePos = Math.max(0, Math.min(pos, pageList.size() - 1));
        listener.onPageChange(pagePos);
        readerView.drawCurrentPage(false);
    }

    public void skipToChapter(int pos) {
        if (!isChapterListPrepare || pos < 0 || pos >= chapterList.size()) {
            return;
        }
        // A chapter jump always opens the first page.
        chapterPos = pos;
        pagePos = 0;
        openChapter();
        listener.onChapterChange(chapterPos);
    }

    public boolean skipPrevChapter() {
        if (!isChapterListPrepare || chapterPos <= 0) {
            return false;
        }
        skipToChapter(chapterPos - 1);
        return true;
    }

    public boolean skipNextChapter() {
        if (!isChapterListPrepare || chapterPos >= chapterList.size() - 1) {
            return false;
        }
        skipToChapter(chapterPos + 1);
        return true;
    }

    /**
     * 下载出错：正在加载的章节显示加载失败
     */
    public void chapterError() {
        // Only a chapter that is still loading turns to failed; a finished chapter keeps its
        // pages.
        if (status == STATUS_LOADING) {
            status = STATUS_ERROR;
            readerView.drawCurrentPage(false);
        }
    }

    public void setNightMode(boolean nightMode) {
        settingManager.setNightMode(nightMode);
        applyColor();
        readerView.drawCurrentPage(false);
    }

    public void setReaderTheme(ReaderTheme theme) {
        settingManager.setReaderTheme(theme);
        applyColor();
        readerView.drawCurrentPage(false);
    }

    public void setTextSize(int textSize) {
        settingManager.setTextSize(textSize);
        applyTextSize(textSize);
        // Repages with the new sizes. pagePos is kept and clamped, so the same index may show
        // different text.
        openChapter();
    }

    public void setFlipMode(FlipMode flipMode) {
        settingManager.setFlipMode(flipMode);
        // Before the display is ready the mode is only stored, and prepareDisplay later reads it
        // from settings.
        if (isDisplayPrepare) {
            this.flipMode = flipMode;
            readerView.setFlipMode(flipMode);
            readerView.drawCurrentPage(false);
        }
    }

    public void updateBattery(int level) {
        battery = level;
        readerView.drawCurrentPage(true);
    }

    public void updateTime() {
        readerView.drawCurrentPage(true);
    }

    /**
     * 保存阅读记录（在子线程调用）
     */
    public void saveRecord() {
        // Nothing is saved before the record was restored, so an early pause keeps the old one.
        if (!isChapterListPrepare || readerBook.getId() <= 0) {
            return;
        }
        BookDatabase bookDatabase = BookDatabase.getInstance();
        BookRecord record = bookDatabase.readRecord(readerBook.getId());
        // The first save for a book inserts a record; later saves update the chapter, page and
        // time of the existing one.
        if (record == null) {
            record = new BookRecord();
            record.setBookId(readerBook.getId());
            record.setChapter(chapterPos);
            record.setPage(pagePos);
            record.setUpdateTime(System.currentTimeMillis());
            bookDatabase.saveRecord(record);
        } else {
            bookDatabase.updateRecord(new RecordUpdater.Builder(record.getId()).addChapter(chapterPos)
                    .addPage(pagePos).addUpdateTime(System.currentTimeMillis()).build());
        }
    }

    public void closeBook() {
        // The position stays, for a save from onPause that runs after this.
        pageList = new ArrayList<>();
        // A draw after this shows the loading tip rather than a page of the closed book.
        status = STATUS_LOADING;
    }

    private void applyTextSize(int size) {
        textSize = size;
        // Title text is 4 sp larger. For example, with size 48 the text interval is 24, and the
        // title interval is half the title size.
        titleSize = size + ResourceUtil.sp2px(context, 4);
        textInterval = textSize / 2;
        titleInterval = titleSize / 2;
        textPaint.setTextSize(textSize);
        titlePaint.setTextSize(titleSize);
    }

    private void applyColor() {
        // Night mode overrides the chosen theme, and the stored theme is left unchanged.
        ReaderTheme theme = settingManager.isNightMode() ? ReaderTheme.NIGHT : settingManager.getReaderTheme();
        int textColor = ContextCompat.getColor(context, theme.getForeground());
        backgroundColor = ContextCompat.getColor(context, theme.getBackground());
        textPaint.setColor(textColor);
        titlePaint.setColor(textColor);
        tipPaint.setColor(textColor);
        readerView.setBackground(backgroundColor);
    }

    /**
     * lines holds the text of each line, ending with "\n" where a paragraph ends; titleLines
     * counts the leading lines drawn as the title.
     */
    private static class TxtPage {
        List<String> lines;
        int titleLines;

        TxtPage(List<String> lines, int titleLines) {
            this.lines = lines;
            this.titleLines = titleLines;
        }
    }

    /**
     * Reports position and page-count changes to the surrounding UI and asks it to fetch chapter
     * files.
     */
    public interface OnPageChangeListener {
        void onChapterChange(int pos);

        void requestChapters(List<ReaderChapter> requestChapters);

        void onChapterFinish(List<ReaderChapter> chapters);

        void onPageCountChange(int count);

        void onPageChange(int pos);
    }
}
