/*
 * Describes one place a book can be read from, tied to its book by bookId and told apart by
 * domain. It parcels every field so it can travel inside a ReaderBook's sources list. Equality
 * ignores everything but bookId and domain, so a copy with other counts or times still counts as
 * the same source in list lookups.
 */
package com.jalbenex.realbird.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One site a book can be read from, stored in the source table. Two sources are equal when they
 * belong to the same book and domain, which is how BookDatabase.saveSource tells an update from an
 * insert.
 */
public class ReaderSource implements Parcelable {
    /**
     * id takes no part in equals: an unsaved source with id 0 and a stored one with id 12 are
     * equal if bookId and domain match.
     */
    private long id;
    private long bookId;
    private String domain;
    private String name;
    private String link;
    private int chapterCount;
    private String lastChapter;
    private String updateTime;
    /**
     * refreshTime is a long, while updateTime is kept as text.
     */
    private long refreshTime;

    /**
     * Used when building a source field by field; all fields start at 0 or null.
     */
    public ReaderSource() {

    }

    /**
     * Field order must match writeToParcel exactly; reordering one side shifts every later read.
     */
    protected ReaderSource(Parcel in) {
        id = in.readLong();
        bookId = in.readLong();
        domain = in.readString();
        name = in.readString();
        link = in.readString();
        chapterCount = in.readInt();
        lastChapter = in.readString();
        updateTime = in.readString();
        refreshTime = in.readLong();
    }

    /**
     * Required by Parcelable; ReaderBook's createTypedArrayList uses it to rebuild each list
     * element.
     */
    public static final Creator<ReaderSource> CREATOR = new Creator<ReaderSource>() {
        @Override
        public ReaderSource createFromParcel(Parcel in) {
            return new ReaderSource(in);
        }

        @Override
        public ReaderSource[] newArray(int size) {
            return new ReaderSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(bookId);
        dest.writeString(domain);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeInt(chapterCount);
        dest.writeString(lastChapter);
        dest.writeString(updateTime);
        dest.writeLong(refreshTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReaderSource that = (ReaderSource) o;
        // Objects.equals makes two null domains match, so two sources of the same book with no
        // domain are equal.
        return bookId == that.bookId && Objects.equals(domain, that.domain);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal sources hash alike in sets and maps.
        return Objects.hash(bookId, domain);
    }
}
