/*
 * Mutable record of one search site, its selection by the user and its status, with plain getters
 * and setters.
 */
package com.jalbenex.realbird.ireader.model;

/**
 * A search site row: whether the user selected it and its status (below 0 leaves it out).
 */
public class SearchSite {
    /**
     * 0 until set.
     */
    private long id;
    private String domain;
    private boolean selected;
    /**
     * Defaults to 0, which is not below 0, so a new row is included.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "SearchSite{" +
                "id=" + id +
                ", domain='" + domain + '\'' +
                ", selected=" + selected +
                ", status=" + status +
                '}';
    }
}
