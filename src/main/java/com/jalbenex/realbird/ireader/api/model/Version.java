/*
 * Read-only record filled by Gson from the server's reply; it has no setters or constructor.
 */
package com.jalbenex.realbird.ireader.api.model;

/**
 * Gson-mapped newest app version on the server and the address of its package.
 */
public class Version {
    private int versionCode;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
