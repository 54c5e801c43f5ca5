/*
 * Record of one past search. userId is fixed once the record is built, while keyword and time have
 * setters and can change later.
 */
package com.jalbenex.realbird.ireader.bean;

/**
 * One searched keyword of a user, with the time it was searched in epoch milliseconds.
 */
public class SearchHistory {
    private String userId;
    private String keyword;
    private long time;

    /**
     * Leaves userId and keyword null and time 0.
     */
    public SearchHistory() {

    }

    public SearchHistory(String userId, String keyword, long time) {
        this.userId = userId;
        this.keyword = keyword;
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Gives a readable form of all three fields for logs.
        return "SearchHistory{" +
                "userId='" + userId + '\'' +
                ", keyword='" + keyword + '\'' +
                ", time=" + time +
                '}';
    }
}
