/*
 * Mutable holder for one book's download counts, with done and waiting kept as separate integers
 * set and read through plain accessors; nothing here computes or checks them.
 */
package com.jalbenex.realbird.reader.model;

public class DownloadProgress {
    private long bookId;
    private int done;
    private int waiting;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }
}
