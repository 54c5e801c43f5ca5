/*
 * Holds one integer that Gson reads from the JSON key "version".
 */
package com.jalbenex.realbird.ireader.crawler.model;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("version")
    public  int version;
}
