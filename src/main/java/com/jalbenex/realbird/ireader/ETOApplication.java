/*
 * Starts the app's singletons when the process begins, and lets other code reach them through the
 * application object that get returns. onCreate initializes the settings and database managers
 * before it builds the reader configuration and loads the crawl templates, so later code finds
 * them ready. Only the ReaderConfigure is held here; the other getters return the singletons
 * directly.
 */
package com.jalbenex.realbird.ireader;

import android.app.Application;
import android.content.Context;

import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.data.DatabaseManager;
import com.jalbenex.realbird.ireader.settings.SettingManager;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.settings.ReaderSettingManager;

/**
 * The application: starts the managers once and hands out the same instances their getInstance()
 * gives.
 */
public class ETOApplication extends Application {

    /**
     * Built once in onCreate, and null before that runs.
     */
    private ReaderConfigure readerConfigure;

    public static ETOApplication get(Context context) {
        // Works from any Context because it always uses the application context. The cast succeeds
        // only while this class is the app's Application.
        return (ETOApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each manager gets the application itself as its context, which lives as long as the
        // process.
        SettingManager.getInstance().initialize(this);
        DatabaseManager.getInstance().initialize(this);
        BookDatabase.getInstance().initialize(this);
        ReaderSettingManager.getInstance().initialize(this);
        // Built after ReaderSettingManager is initialized, in the order onCreate follows.
        readerConfigure = new ReaderConfigure.Builder(this).build();
        // refresh runs checkVersion first, which copies the bundled templates when needed.
        TemplateManager.getInstance().initialize(this);
        TemplateManager.getInstance().refresh(this);
    }

    public TemplateManager getTemplateManager() {
        return TemplateManager.getInstance();
    }

    public BookDatabase getBookDatabase() {
        return BookDatabase.getInstance();
    }

    public ReaderConfigure getReaderConfigure() {
        return readerConfigure;
    }

    public SettingManager getSettingManager() {
        return SettingManager.getInstance();
    }
}
