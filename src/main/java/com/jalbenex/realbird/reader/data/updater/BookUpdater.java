/*
 * Collects column changes for one book row, keyed by that row's id, into a ContentValues that a
 * caller reads back through getId and getValues. A Builder is created with the id, each add call
 * stores one column value and returns the same builder for chaining, and build checks the id and
 * that at least one column was set before handing both over. addUpdate and addLocal store their
 * flags as the integers 1 or 0.
 */
package com.jalbenex.realbird.reader.data.updater;

import android.content.ContentValues;

public class BookUpdater {
    private long id;
    private ContentValues values;

    /**
     * Private, so instances come only from Builder.build, which has already validated the id and
     * values.
     */
    private BookUpdater() {

    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }


    /**
     * Calling an add method twice for the same column keeps only the later value, since
     * ContentValues.put replaces by key.
     */
    public static class Builder {
        private long id;
        private ContentValues values;

        /**
         * The id is only checked in build, so a builder with an id of 0 or below can be filled but
         * never built.
         */
        public Builder(long id) {
            this.id = id;
            this.values = new ContentValues();
        }

        public Builder addTitle(String title) {
            this.values.put("_title", title);
            return this;
        }

        public Builder addAuthor(String author) {
            this.values.put("_author", author);
            return this;
        }

        public Builder addCategory(String category) {
            this.values.put("_category", category);
            return this;
        }

        public Builder addStatus(int status) {
            this.values.put("_status", status);
            return this;
        }

        public Builder addCover(String cover) {
            this.values.put("_cover", cover);
            return this;
        }

        public Builder addDesc(String desc) {
            this.values.put("_desc", desc);
            return this;
        }

        public Builder addReader(int reader) {
            this.values.put("_reader", reader);
            return this;
        }

        public Builder addLink(String link) {
            this.values.put("_link", link);
            return this;
        }

        public Builder addUpdateTime(String updateTime) {
            this.values.put("_update_time", updateTime);
            return this;
        }

        public Builder addLastRead(long lastRead) {
            this.values.put("_last_read", lastRead);
            return this;
        }

        public Builder addLastChapter(String lastChapter) {
            this.values.put("_last_chapter", lastChapter);
            return this;
        }

        public Builder addChapterCount(int chapterCount) {
            this.values.put("_chapter_count", chapterCount);
            return this;
        }

        /**
         * Stored as 1 for true and 0 for false, so the column receives an integer rather than a
         * boolean.
         */
        public Builder addUpdate(boolean update) {
            this.values.put("_is_update", update ? 1 : 0);
            return this;
        }

        public Builder addLocal(boolean local) {
            this.values.put("_is_local", local ? 1 : 0);
            return this;
        }

        public Builder addBookshelf(boolean bookshelf) {
            this.values.put("_is_bookshelf", bookshelf);
            return this;
        }

        public Builder addBookshelfTime(long bookshelfTime) {
            this.values.put("_bookshelf_time", bookshelfTime);
            return this;
        }

        public Builder addDomain(String domain) {
            this.values.put("_domain", domain);
            return this;
        }

        /**
         * Two checks run in order: the id must be positive (the default 0 fails, as does -1), then
         * at least one add call must have happened, so an empty update is never handed out.
         */
        public BookUpdater build() {
            if (this.id <= 0)
                throw new IllegalArgumentException("The id must be set.");

            if (this.values.size() == 0)
                throw new IllegalArgumentException("ContentValues is empty.");

            BookUpdater updater = new BookUpdater();
            updater.id = this.id;
            // The builder's own ContentValues is passed by reference, not copied, so add calls
            // made on this builder after build also change the returned updater's values.
            updater.values = this.values;
            return updater;
        }
    }

}
