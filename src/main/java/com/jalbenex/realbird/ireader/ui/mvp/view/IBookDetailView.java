package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.List;

public interface IBookDetailView extends IMVPView {

    void onLoadBookData(ReaderBook data);

    /**
     * Delivers the source search result with the load type the search was started with, so the
     * view can tell its two searches apart.
     */
    void onSearchSource(List<ReaderSource> list, int type);

    void onAddBookshelf(ReaderBook book);

    void onSwitchSource(ReaderBook book);

    void onDetail(ReaderBook book);

    void onReadBook(ReaderBook book);
}
