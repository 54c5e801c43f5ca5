/*
 * Callback interface, extending IMVPView, that receives a book's loaded chapters and the
 * ReaderBook to open for reading.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public interface IChapterListView extends IMVPView {

    void onLoadChapters(List<Chapter> chapters);
    void onReadBook(ReaderBook readerBook);
}
