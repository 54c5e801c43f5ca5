/*
 * Contract for a remote book provider: it loads a book's chapter list and a chapter's text, both
 * failing with CommonException, and it reacts to a switch-source request.
 */
package com.jalbenex.realbird.reader.api;

import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import java.util.List;

public interface RemoteBookLoader {

    void onSwitchSourceClick(ReaderBook book);

    List<ReaderChapter> loadChapters(ReaderBook book) throws CommonException;

    String loadContent(ReaderChapter chapter) throws CommonException;

}
