/*
 * Holds one site's crawl outcome for a keyword and author. The identifying fields are fixed by the
 * constructor, and the book list is attached later through setData.
 */
package com.jalbenex.realbird.ireader.crawler.model.worker;

import com.jalbenex.realbird.ireader.model.Book;

import java.util.List;

/**
 * The books one site returned for a keyword and author. data stays null until set, which marks a
 * failed crawl.
 */
public class SearchResult {
    private String domain;
    private String source;
    private String keyword;
    private String author;
    /**
     * setData(null) puts a result back into the failed state.
     */
    private List<Book> data;

    public SearchResult(String domain, String siteName, String keyword, String author) {
        this.domain = domain;
        // The constructor's siteName is stored here as source.
        this.source = siteName;
        this.keyword = keyword;
        this.author = author;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The site's name.
     */
    public String getSource() {
        return source;
    }

    public List<Book> getData() {
        return data;
    }

    public void setData(List<Book> data) {
        this.data = data;
    }
}
