/*
 * Plain chapter record whose public fields are read and written directly by Gson and by
 * ModelBuilder.
 */
package com.jalbenex.realbird.ireader.model;

/**
 * One chapter as a site lists it. The public fields are what Gson writes to and reads from the
 * chapter cache file.
 */
public class Chapter {
    /**
     * ModelBuilder takes the domain from an argument rather than from this field.
     */
    public String domain;
    public String title;
    public String link;

    @Override
    public String toString() {
        return "Chapter{" +
                "domain='" + domain + '\'' +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
