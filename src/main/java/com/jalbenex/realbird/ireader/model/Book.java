/*
 * Bean for one book that a site returned in a search or listing, with a getter and setter for
 * every field. equals and hashCode use only title and author and ignore which site the book came
 * from. Hash-based collections therefore keep one Book for each title and author pair.
 */
package com.jalbenex.realbird.ireader.model;

import java.util.Objects;

/**
 * One book as a site lists it, filled by the crawler. update and chapter are the site's update
 * time and latest chapter title; source is the site's name.
 */
public class Book {
    /**
     * Every field stays null until the crawler sets it; no setter checks its input.
     */
    private String title;
    private String cover;
    private String author;
    private String category;
    private String desc;
    private String update;
    private String chapter;
    private String status;
    private String source;
    private String domain;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The same title and author from different sites are one book, so search results merge on
     * these two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // Book.
        if (o == null || getClass() != o.getClass()) return false;
        Book book = (Book) o;
        // Objects.equals treats two nulls as equal, so two books with null titles and the same
        // author match. Example: title X by Y from site A equals title X by Y from site B, even
        // though their link and source differ.
        return Objects.equals(title, book.title) && Objects.equals(author, book.author);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps equal books in the same hash
        // bucket. Changing title or author after a Book is put in a HashSet makes it unreachable
        // there.
        return Objects.hash(title, author);
    }

    @Override
    public String toString() {
        // Shows only title, author, source and link; the other fields stay out of log output.
        return "Book{" +
                "title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", source='" + source + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
