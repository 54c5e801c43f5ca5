/*
 * Builds a change to one record row's chapter, page and update time as ContentValues, keyed by a
 * positive id. The Builder's add methods chain and overwrite earlier values for the same column;
 * build validates the id and non-empty values and shares the builder's ContentValues with the
 * result.
 */
package com.jalbenex.realbird.reader.data.updater;

import android.content.ContentValues;

public class RecordUpdater {
    private long id;
    private ContentValues values;

    private RecordUpdater() {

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

        public Builder addChapter(int chapter) {
            this.values.put("_chapter", chapter);
            return this;
        }

        public Builder addPage(int page) {
            this.values.put("_page", page);
            return this;
        }

        public Builder addUpdateTime(long updateTime) {
            this.values.put("_update_time", updateTime);
            return this;
        }

        /**
         * For example, new Builder(5).addPage(3).build() succeeds, while new
         * Builder(0).addPage(3).build() or new Builder(5).build() throws IllegalArgumentException.
         */
        public RecordUpdater build() {
            if (this.id <= 0)
                throw new IllegalArgumentException("The id must be set.");

            if (this.values.size() == 0)
                throw new IllegalArgumentException("ContentValues is empty.");

            RecordUpdater updater = new RecordUpdater();
            updater.id = this.id;
            updater.values = this.values;
            return updater;
        }
    }
}
