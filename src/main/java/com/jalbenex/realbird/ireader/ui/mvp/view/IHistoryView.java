/*
 * Callback interface, extending IMVPView, that receives the list of ReaderBook entries making up
 * the reading history.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public interface IHistoryView extends IMVPView {

    void onReadHistory(List<ReaderBook> data);

}
