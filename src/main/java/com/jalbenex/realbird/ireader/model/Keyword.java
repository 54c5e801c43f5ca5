/*
 * Mutable search query passed from one search call to the next. increase moves the page forward
 * and reset sends it back, and both return the same object so calls can be chained.
 */
package com.jalbenex.realbird.ireader.model;

/**
 * A search query: the keyword (a book title when author is set) and the result page, counted
 * from 1.
 */
public class Keyword {
    private String keyword;
    private String author;
    private int page;

    /**
     * The page is taken as given; nothing keeps it at 1 or above.
     */
    public Keyword(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
    }

    /**
     * Searches the title on the first page; author is what a result must match.
     */
    public Keyword(String title, String author) {
        this.keyword = title;
        this.author = author;
        this.page = 1;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getAuthor() {
        return author;
    }

    public int getPage() {
        return page;
    }

    /**
     * Back to the first page; returns this keyword.
     */
    public Keyword reset() {
        this.page = 1;
        return this;
    }

    /**
     * On to the next page; returns this keyword.
     */
    public Keyword increase() {
        // Example: new Keyword("x", 1).increase() is on page 2, and reset() returns it to 1.
        this.page++;
        return this;
    }

    @Override
    public String toString() {
        return "Keyword{" +
                "keyword='" + keyword + '\'' +
                ", author='" + author + '\'' +
                ", page=" + page +
                '}';
    }
}
