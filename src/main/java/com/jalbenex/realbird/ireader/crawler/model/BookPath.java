/*
 * Describes, per site domain, where a book's detail page, chapter list and chapter text are found.
 * Gson binds each JSON key to the public field named in its SerializedName annotation. Detail
 * groups the Match rules for description, status, update, cover and chapter link. Chapter and
 * Content each hold an XPath string plus a hasJS flag.
 */
package com.jalbenex.realbird.ireader.crawler.model;

import com.google.gson.annotations.SerializedName;

public class BookPath {

    @SerializedName("domain")
    public String domain;
    @SerializedName("name")
    public String name;
    @SerializedName("detail")
    public Detail detail;
    @SerializedName("chapter")
    public Chapter chapter;
    @SerializedName("content")
    public Content content;

    public static class Detail {
        @SerializedName("desc")
        public Match desc;
        @SerializedName("status")
        public Match status;
        @SerializedName("update")
        public Match update;
        @SerializedName("cover")
        public Match cover;
        @SerializedName("chapter")
        public Match chapter;
    }

    public static class Chapter {
        @SerializedName("xpath")
        public String xpath;
        @SerializedName("title")
        public Match title;
        @SerializedName("link")
        public Match link;
        /**
         * Keeps false when the JSON omits hasJS, because Gson builds this class through its no-arg
         * constructor, which runs the initializer.
         */
        @SerializedName("hasJS")
        public boolean hasJS = false;
    }

    public static class Content {
        @SerializedName("xpath")
        public String xpath;
        @SerializedName("hasJS")
        public boolean hasJS = false;
    }

}
