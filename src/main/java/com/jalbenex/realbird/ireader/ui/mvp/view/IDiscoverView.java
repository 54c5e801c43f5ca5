/*
 * Callback interface, extending IMVPView, that receives one list of ReaderBook results for the
 * discover screen.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public interface IDiscoverView extends IMVPView {

    void onLoadResult(List<ReaderBook> list);
}
