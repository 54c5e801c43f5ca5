/*
 * Plain holder of a chapter's title and text with its identifying hashes and id.
 */
package com.jalbenex.realbird.reader.model;

public class ChapterContent {
    public long id;
    public String bookHash;
    public String chapterHash;
    public String title;
    public String content;
}
