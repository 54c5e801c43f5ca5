/*
 * Pages chapters from files already on disk and marks a chapter failed as soon as its file is
 * missing.
 */
package com.jalbenex.realbird.reader.core.loader;

import com.jalbenex.realbird.reader.core.ReaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;

/**
 * 本地书籍：章节文本都在本地，缺失的章节无处下载，显示加载失败
 */
public class LocalPageLoader extends PageLoader {

    public LocalPageLoader(ReaderView readerView, ReaderBook readerBook) {
        super(readerView, readerBook);
    }

    @Override
    protected void requestChapters() {
        // loadChapter sets LOADING before this call, so this turns it straight into the error tip.
        status = STATUS_ERROR;
    }
}
