/*
 * Static converters from crawler results to the reader's book and chapter models, with no state
 * kept between calls. buildReaderBook also turns the site's free-text status into a number through
 * parseStatus.
 */
package com.jalbenex.realbird.ireader.model;

import com.jalbenex.common.utility.MD5Util;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;

/**
 * Turns crawled models into the reader's models.
 */
public class ModelBuilder {

    /**
     * The chapter's file name (md5) is the MD5 of its link, which is unique within a book.
     */
    public static ReaderChapter buildReaderChapter(long bookId, int index, String domain, Chapter chapter) {
        // The domain argument is stored, not chapter.domain.
        ReaderChapter readerChapter = new ReaderChapter();
        readerChapter.setBookId(bookId);
        readerChapter.setIndex(index);
        readerChapter.setDomain(domain);
        readerChapter.setTitle(chapter.title);
        readerChapter.setLink(chapter.link);
        // MD5Util always returns 32 lower-case hex characters, so the name has a fixed length
        // whatever the link's length.
        readerChapter.setMd5(MD5Util.hash(chapter.link));
        return readerChapter;
    }

    /**
     * Carries the site's fields over; the site's latest chapter and update time become the book's,
     * and the site's name becomes its source.
     */
    public static ReaderBook buildReaderBook(Book book) {
        ReaderBook readerBook = new ReaderBook();
        readerBook.setTitle(book.getTitle());
        readerBook.setAuthor(book.getAuthor());
        readerBook.setCategory(book.getCategory());
        // The status text becomes 1, 0 or -1 here; every other field is copied unchanged, nulls
        // included.
        readerBook.setStatus(parseStatus(book.getStatus()));
        readerBook.setCover(book.getCover());
        readerBook.setDesc(book.getDesc());
        readerBook.setLink(book.getLink());
        readerBook.setDomain(book.getDomain());
        readerBook.setSource(book.getSource());
        readerBook.setLastChapter(book.getChapter());
        readerBook.setUpdateTime(book.getUpdate());
        return readerBook;
    }

    /**
     * Site text to status: 完 (完结, 完本) is 1 finished, 连载 is 0 serializing, anything else -1
     * unknown.
     */
    private static int parseStatus(String status) {
        if (status == null) {
            return -1;
        }
        // This is tested before 连载, so a text holding both counts as finished. Example: "连载完结"
        // gives 1, "连载中" gives 0, and "暂停" gives -1.
        if (status.contains("完")) {
            return 1;
        }
        if (status.contains("连载")) {
            return 0;
        }
        return -1;
    }
}
