/*
 * Stores where reading of one book stopped: chapter, page, owning book id, row id and a
 * last-change time. Each field has a plain getter and setter with no checks.
 */
package com.jalbenex.realbird.reader.model;

/**
 * The reading position of one book: chapter index and page within it.
 */
public class BookRecord {
    private long id;
    private long bookId;
    /**
     * Chapter and page are taken as given; no range or sign is checked, so a negative value is
     * kept.
     */
    private int chapter;
    private int page;
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
