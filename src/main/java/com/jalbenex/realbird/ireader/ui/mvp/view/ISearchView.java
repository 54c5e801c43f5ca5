/*
 * Callback interface, extending IMVPView, that receives the list of ReaderBook results for a
 * search.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public interface ISearchView extends IMVPView {

    void onLoadResult(List<ReaderBook> list);
}
