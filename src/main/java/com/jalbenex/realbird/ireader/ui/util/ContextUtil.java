/*
 * Static helpers that build intents and start screens, system settings, the reader and the
 * download service, plus one that renders a view into a bitmap. Most screens take their payload
 * under the "extra_data" key; the reader instead uses ReaderUtils keys. Helpers that add
 * FLAG_ACTIVITY_NEW_TASK work from any Context, while those without it rely on the caller passing
 * an Activity context.
 */
package com.jalbenex.realbird.ireader.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.service.DownloadService;
import com.jalbenex.realbird.ireader.ui.activity.BookDetailActivity;
import com.jalbenex.realbird.ireader.ui.activity.CategoryMoreActivity;
import com.jalbenex.realbird.ireader.ui.activity.ChapterListActivity;
import com.jalbenex.realbird.ireader.ui.activity.HistoryActivity;
import com.jalbenex.realbird.ireader.ui.activity.WebViewActivity;
import com.jalbenex.realbird.reader.ReaderUtils;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

/**
 * 跳转工具类
 */
public class ContextUtil {

    /**
     * 跳转程序系统设置详情页
     */
    public static void openAppInfo(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds a "package:" URI holding this app's package name, which points the
        // settings screen at this app's detail page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws,
        // so this flag lets callers pass an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	
	/**
     * 跳转搜索页
     */
	public static void startSearchActivity(Context context) {
        Intent intent = new Intent();
        // This is an implicit intent matched by action only; if no activity declares
        // ACTION_SEARCH, startActivity throws ActivityNotFoundException.
        intent.setAction(Constants.ACTION_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/**
     * 启动书籍详情Activity
     *
     * @param context    Context
     * @param book       Book
     */
    public static void startBookDetailActivity(Context context, ReaderBook book) {
        // Passing null source means the "extra_source" extra is left out entirely.
        startBookDetailActivity(context, book, null);
    }

    /**
     * 启动书籍详情Activity
     *
     * @param context    Context
     * @param book       Book
     * @param source     ReaderSource
     */
    public static void startBookDetailActivity(Context context, ReaderBook book, ReaderSource source) {
        Intent intent = new Intent();
        intent.setClass(context, BookDetailActivity.class);
        // putExtra only accepts a ReaderBook here because it is Parcelable or Serializable, so the
        // receiver gets a copy, not the caller's object.
        intent.putExtra("extra_data", book);
        // The extra is added only when present, so the detail screen can tell "no source" apart by
        // the key being absent.
        if (source != null) {
            intent.putExtra("extra_source", source);
        }
        context.startActivity(intent);
    }

    /**
     * 启动分类Activity
     *
     */
    public static void startCategoryActivity(Context context, Discover discover) {
        // No NEW_TASK flag is added here, so context must be an Activity.
        Intent intent = new Intent();
        intent.setClass(context, CategoryMoreActivity.class);
        intent.putExtra("extra_data", discover);
        context.startActivity(intent);
    }

    /**
     * 启动章节列表Activity
     *
     */
    public static void startChapterListActivity(Context context, ReaderBook book) {
        Intent intent = new Intent();
        intent.setClass(context, ChapterListActivity.class);
        intent.putExtra("extra_data", book);
        context.startActivity(intent);
    }

    /**
     * 启动阅读Activity
     */
    public static void startReaderActivity(Context context, ReaderBook book) {
        // Opens the reader at chapter 0.
        startReaderActivity(context, book, 0);
    }

    /**
     * 启动阅读Activity
     */
    public static void startReaderActivity(Context context, ReaderBook book, int chapter) {
        Intent intent = new Intent();
        // This action and the "extras_" keys are the reader's own (ReaderUtils), not Constants or
        // the "extra_" keys used elsewhere.
        intent.setAction(ReaderUtils.ACTION_READER);
        intent.putExtra(ReaderUtils.EXTRAS_READER_BOOK, book);
        intent.putExtra(ReaderUtils.EXTRAS_READER_CHAPTER, chapter);
        // setFlags replaces the whole flag set, unlike addFlags elsewhere; the intent is fresh, so
        // NEW_TASK ends up as the only flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到网页页面
     * @param url
     * @param title
     */
    public static void startWebViewActivity(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", url);
        intent.putExtra("extra_title", title);
        intent.setClass(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动阅读历史
     * @param context
     */
    public static void startHistoryActivity(Context context) {
        // Like the category and chapter-list helpers, this adds no NEW_TASK flag and needs an
        // Activity context.
        Intent intent = new Intent();
        intent.setClass(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动下载服务
     * @param context
     */
    public static void startDownloadService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    public static Bitmap convertViewToBitmap(View view){
        // The bitmap takes the view's current size; before layout width or height is 0 and
        // createBitmap throws. At ARGB_8888 each pixel uses 4 bytes, so a 1080x1920 view allocates
        // 1080*1920*4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and its children into the bitmap through the canvas, without
        // showing anything on screen.
        view.draw(canvas);
        return bitmap;
    }
}
