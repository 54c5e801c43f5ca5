/*
 * Callbacks through which the reader screen receives book, chapter list, bookshelf and chapter
 * content outcomes, as implemented by AbsReaderActivity.
 */
package com.jalbenex.realbird.reader.ui.activity;

import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import java.util.List;

public interface IReaderView {
    void onInitBook(ReaderBook result);

    void onInitChapter(List<ReaderChapter> result);

    void onAddBookshelf(ReaderBook result);

    void onFinishChapter();

    void onErrorChapter(int resId);

    void onLoadChapter(List<ReaderChapter> result);
}
