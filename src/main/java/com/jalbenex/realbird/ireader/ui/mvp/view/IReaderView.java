package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.List;

public interface IReaderView extends IMVPView {

    /**
     * Unlike IBookDetailView.onSearchSource, no load type is passed with this list.
     */
    void onSearchSource(List<ReaderSource> list);

    void onSwitchSource(ReaderBook book);
}
