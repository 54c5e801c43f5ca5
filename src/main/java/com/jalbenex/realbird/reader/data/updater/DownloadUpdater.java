/*
 * Builds a status and update-time change for one download row, identified by id, as ContentValues;
 * the nested Builder fills the values and build turns them into a DownloadUpdater only when the id
 * is positive and at least one value was added.
 */
package com.jalbenex.realbird.reader.data.updater;

import android.content.ContentValues;

public class DownloadUpdater {
    private long id;
    private ContentValues values;

    private DownloadUpdater() {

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

        public Builder addStatus(int status) {
            this.values.put("_status", status);
            return this;
        }

        public Builder addUpdateTime(long updateTime) {
            this.values.put("_update_time", updateTime);
            return this;
        }

        /**
         * A builder with only the id set fails here, because the values stay empty until addStatus
         * or addUpdateTime is called.
         */
        public DownloadUpdater build() {
            if (this.id <= 0)
                throw new IllegalArgumentException("The id must be set.");

            if (this.values.size() == 0)
                throw new IllegalArgumentException("ContentValues is empty.");

            DownloadUpdater updater = new DownloadUpdater();
            updater.id = this.id;
            updater.values = this.values;
            return updater;
        }
    }
}
