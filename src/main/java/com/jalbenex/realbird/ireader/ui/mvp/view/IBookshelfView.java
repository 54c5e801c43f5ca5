/*
 * Callback interface, extending IMVPView, that receives the bookshelf's book list and a book
 * chosen for reading.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public interface IBookshelfView extends IMVPView {

    void onRefreshBookshelf(List<ReaderBook> list);

    void onReadBook(ReaderBook readerBook);
}
