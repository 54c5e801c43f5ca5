/*
 * Carries one download job as a mutable bean: its row id, the book it belongs to, a status code,
 * display counts and a last-change time. It holds no logic; every value comes in and goes out
 * through plain accessors.
 */
package com.jalbenex.realbird.reader.model;

/**
 * One download row. Title, done and waiting are not stored with the task; BookDatabase fills them
 * from the book table and the progress view when it reads a task back.
 */
public class DownloadTask {
    private long id;
    private long bookId;
    private String title;
    /**
     * Status is a bare int; this class defines no codes and accepts any value.
     */
    private int status;
    /**
     * done and waiting are set independently, so nothing here keeps them in step.
     */
    private int done;
    private int waiting;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
