/*
 * Asks the listener to fetch the missing chapter files for the current chapter and the one after
 * it, and leaves paging to the base class.
 */
package com.jalbenex.realbird.reader.core.loader;

import com.jalbenex.realbird.reader.core.ReaderView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络书籍：章节文本不在本地时，通过监听器请求下载当前章和下一章
 */
public class NetPageLoader extends PageLoader {

    public NetPageLoader(ReaderView readerView, ReaderBook readerBook) {
        super(readerView, readerBook);
    }

    @Override
    protected void requestChapters() {
        List<ReaderChapter> chapters = new ArrayList<>();
        // A window of at most two chapters, clamped to the list. For example, at chapter 9 of 10,
        // end is 10 and only chapter 9 is checked.
        int end = Math.min(getChapterPosition() + 2, chapterList.size());
        for (int i = getChapterPosition(); i < end; i++) {
            if (!hasChapterData(chapterList.get(i))) {
                chapters.add(chapterList.get(i));
            }
        }
        // Nothing is requested when both files are already on disk.
        if (!chapters.isEmpty()) {
            listener.requestChapters(chapters);
        }
    }
}
