/*
 * Gathers column changes for one chapter row, identified by a positive id, through chained Builder
 * calls, then exposes the id and the ContentValues for the caller's update. build rejects a
 * missing id or an empty set of values, and the readable flag is stored as 1 or 0.
 */
package com.jalbenex.realbird.reader.data.updater;

import android.content.ContentValues;

public class ChapterUpdater {
    private long id;
    private ContentValues values;

    private ChapterUpdater() {

    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }


    public static class Builder {
        private long id;
        private ContentValues values;

        public Builder(long id) {
            this.id = id;
            this.values = new ContentValues();
        }

        public Builder addTitle(String title) {
            this.values.put("_title", title);
            return this;
        }

        public Builder addLink(String link) {
            this.values.put("_link", link);
            return this;
        }

        public Builder addStart(long start) {
            this.values.put("_start", start);
            return this;
        }

        public Builder addEnd(long end) {
            this.values.put("_end", end);
            return this;
        }

        public Builder addTask(String task) {
            this.values.put("_task", task);
            return this;
        }

        /**
         * Converted to 1 or 0 so the stored column holds an integer.
         */
        public Builder addReadable(boolean readable) {
            this.values.put("_readable", readable ? 1 : 0);
            return this;
        }

        public Builder addDomain(String domain) {
            this.values.put("_domain", domain);
            return this;
        }

        public Builder addMD5(String md5) {
            this.values.put("_md5", md5);
            return this;
        }

        /**
         * Throws for an id of 0 or below, and when no add method was called; the returned updater
         * shares this builder's ContentValues rather than a copy, so later add calls reach it too.
         */
        public ChapterUpdater build() {
            if (this.id <= 0)
                throw new IllegalArgumentException("The id must be set.");

            if (this.values.size() == 0)
                throw new IllegalArgumentException("ContentValues is empty.");

            ChapterUpdater updater = new ChapterUpdater();
            updater.id = this.id;
            updater.values = this.values;
            return updater;
        }
    }

}
