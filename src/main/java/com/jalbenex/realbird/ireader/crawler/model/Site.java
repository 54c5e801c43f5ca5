/*
 * Describes one crawlable site read by Gson from JSON: its id, name, domain and enable flag, how
 * its request URL is built from a path, parameters and form elements, and the Match rules that
 * pull book fields such as title, author, link and cover from result pages. equals and hashCode
 * use only domain, so two Sites with the same domain count as one in sets and map keys whatever
 * their other fields hold.
 */
package com.jalbenex.realbird.ireader.crawler.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class Site {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("domain")
    public String domain;
    @SerializedName("enable")
    public boolean enable;

    /**
     * Has no SerializedName, so Gson binds it by its field name, the JSON key "status".
     */
    public int status;

    @SerializedName("url")
    public URL url;
    @SerializedName("path")
    public Path path;

    public static class URL {
        @SerializedName("path")
        public String path;
        @SerializedName("params")
        public List<Param> params;
        @SerializedName("elements")
        public List<Element> elements;
        @SerializedName("hasJS")
        public boolean hasJS = false;

        /**
         * type holds one of the three constants below, telling whether the value carries the
         * search keyword, the page number, or needs no special handling.
         */
        public static class Param {

            //参数值是否包含搜索关键字
            public final static int KEYWORD = 0;
            //参数值是否包含页数
            public final static int PAGE = 1;
            //不需要特殊处理
            public final static int OTHER = 2;


            @SerializedName("name")
            public String name;
            /**
             * The JSON key "default" is a Java keyword, so the default parameter value lands in
             * the field value.
             */
            @SerializedName("default")
            public String value;
            @SerializedName("type")
            public int type;
        }
    }

    public static class Path {
        @SerializedName("xpath")
        public String xpath;
        @SerializedName("charset")
        public String charset;
        @SerializedName("title")
        public Match title;
        @SerializedName("author")
        public Match author;
        @SerializedName("link")
        public Match link;
        @SerializedName("category")
        public Match category;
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

    public static class Element {
        @SerializedName("type")
        public String type;
        @SerializedName("id")
        public String id;

        /**
         * The two values the type field is compared against: a text input and a submit control.
         */
        public static final String TYPE_INPUT = "input";
        public static final String TYPE_SUBMIT = "submit";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Site site = (Site) o;
        // Requires this Site's domain to be non-null; a null domain throws NullPointerException
        // here.
        return domain.equals(site.domain);
    }

    @Override
    public int hashCode() {
        // Hashes only domain, matching equals, so sites that are equal always share a hash.
        return Objects.hash(domain);
    }
}
