/*
 * Holds one extraction rule read from JSON: an XPath, a pattern string, an index and a value.
 * toString prints all four, with the string fields quoted.
 */
package com.jalbenex.realbird.ireader.crawler.model;

import com.google.gson.annotations.SerializedName;

public class Match {
    @SerializedName("xpath")
    public String xpath;
    @SerializedName("pattern")
    public String pattern;
    @SerializedName("index")
    public int index;
    @SerializedName("value")
    public String value;

    @Override
    public String toString() {
        return "Match{" +
                "xpath='" + xpath + '\'' +
                ", pattern='" + pattern + '\'' +
                ", index=" + index +
                ", value='" + value + '\'' +
                '}';
    }
}
