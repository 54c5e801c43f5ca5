package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.List;

public interface IBookDetailView extends IMVPView {

    void onLoadBookData(ReaderBook data);

    /**
     * Delivers the source search result with an error code, so the view can handle failure
     * separately from the list.
     */
    void onSearchSource(List<ReaderSource> list, int errCode);

    void onAddBookshelf(ReaderBook book);

    void onSwitchSource(ReaderBook book);

    void onDetail(ReaderBook book);

    void onReadBook(ReaderBook book);
}
