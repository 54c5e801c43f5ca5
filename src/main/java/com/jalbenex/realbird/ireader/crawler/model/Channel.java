/*
 * Holds a channel's name and domain plus its gender entries, read by Gson from JSON. Each Gender
 * carries a label, an index, a path and param string, and a list of Parts, each an id and name.
 */
package com.jalbenex.realbird.ireader.crawler.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Channel {
    @SerializedName("name")
    public String name;
    @SerializedName("domain")
    public String domain;
    /**
     * The JSON key is the singular "gender", mapped to the list field genders; "part" maps to
     * parts the same way.
     */
    @SerializedName("gender")
    public List<Gender> genders;

    public static class Gender{
        @SerializedName("label")
        public String label;
        @SerializedName("index")
        public int index;
        @SerializedName("path")
        public String path;
        @SerializedName("param")
        public String param;
        @SerializedName("part")
        public List<Part> parts;
    }
    public static class Part{
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }
}
