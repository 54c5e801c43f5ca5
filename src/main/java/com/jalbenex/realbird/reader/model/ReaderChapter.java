/*
 * Holds one chapter as a mutable bean: row id, owning book id, position, title, link, a start and
 * end pair, a task string, a readable flag, md5 and domain. Accessors store and return values
 * unchanged.
 */
package com.jalbenex.realbird.reader.model;

/**
 * One chapter row of the chapter table. md5 names the chapter's text file inside the book folder.
 */
public class ReaderChapter {
    private long id;
    private long bookId;
    /**
     * index and id are independent fields; no range or uniqueness is checked for either.
     */
    private int index;
    private String title;
    private String link;
    /**
     * start and end are stored as given, with no check that start does not exceed end.
     */
    private long start;
    private long end;
    private String task;
    /**
     * readable defaults to false until set.
     */
    private boolean readable;
    /**
     * Unlike ReaderBook.getMd5, md5 here is a stored value, not computed from other fields.
     */
    private String md5;
    private String domain;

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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
