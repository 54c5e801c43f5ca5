/*
 * Builds file-system paths by appending segments to a mutable buffer, and offers static helpers
 * that split a path string into its last segment, base name, extension and parent. A builder is
 * started with with(), extended by chained get or file calls, and read with build. Each chained
 * call changes and returns the same instance.
 */
package com.jalbenex.common.utility;

import java.io.File;

public class Paths {
    private StringBuffer path;

    public static Paths with() {
        return new Paths(null);
    }

    public static Paths with(String path) {
        return new Paths(path);
    }

    private Paths(String path) {
        if (path != null) {
            this.path = new StringBuffer(path);
        } else {
            this.path = new StringBuffer();
        }
    }

    /**
     * Each node is joined with exactly one leading separator. Example: with("/data").get("a/",
     * "b").build() gives "/data/a/b"; an empty node adds nothing.
     */
    public Paths get(String ... node) {
        for(String s : node){
            this.path.append(normalizeSeparators(s));
        }
        return this;
    }

    /**
     * Unlike get, the name is appended as given after a separator, and a null or empty name is
     * skipped.
     */
    public Paths file(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            this.path.append(File.separator).append(fileName);
        }
        return this;
    }

    public String build() {
        return this.path.toString();
    }

    private String normalizeSeparators(String value){
        String result = value;

        if(!value.startsWith(File.separator)){
            result = File.separator + value;
        }

        if(result.endsWith(File.separator)){
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    public static String nameWithExtension(String path) {
        // split takes a regular expression, and trailing empty tokens are dropped, so "a/b/"
        // yields "b".
        String[] tokens = path.split(File.separator);
        String result;

        if (tokens.length > 0) {
            result = tokens[tokens.length - 1];
        } else {
            result = path;
        }

        return result;
    }

    /**
     * Example: "/x/photo.tar.gz" gives "photo.tar", because only the part after the last dot is
     * removed.
     */
    public static String name(String path) {
        String tmp = nameWithExtension(path);
        int lastDot = tmp.lastIndexOf(".");
        String result;

        if(lastDot >= 0){
            result = tmp.substring(0, lastDot);
        }else{
            result = tmp;
        }

        return result;
    }

    public static String extension(String path) {
        // Works on the whole string, so a dot in a directory name counts when the file itself has
        // no dot.
        int lastDot = path.lastIndexOf(".");
        String result;

        if(lastDot >= 0){
            result = path.substring(lastDot + 1, path.length());
        }else{
            result = "";
        }

        return result;
    }

    public static String parent(String path) {
        int lastSeparator = path.lastIndexOf(File.separator);
        String result;

        if(lastSeparator >= 0){
            result = path.substring(0, lastSeparator);
        }else{
            result = "";
        }

        return result;
    }
}
