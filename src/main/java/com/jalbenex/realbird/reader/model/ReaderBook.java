/*
 * Models a book that is stored, compared and passed between Android components. Stored columns sit
 * beside three in-memory fields, source, sources and chapterList, which copy() leaves untouched.
 * Parcelling writes every field but the chapter list in one fixed order that the Parcel
 * constructor reads back, so both must change together. Identity rests on title, author and the
 * local flag: equals and hashCode use them, and getMd5 derives the book's key from title and
 * author.
 */
package com.jalbenex.realbird.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalbenex.common.utility.MD5Util;

import java.util.List;
import java.util.Objects;

/**
 * One book row of the book table, plus the current source name, the sources found for it and the
 * chapter list the page loader reads, none of which is stored with the book.
 * status: 0 serializing, 1 finished, any other value unknown.
 */
public class ReaderBook implements Parcelable {
    /**
     * id is not part of equals or hashCode, so a book before and after it gets a row id compares
     * equal.
     */
    private long id;
    private String title;
    private String author;
    private String category;
    private int status;
    private String cover;
    private String desc;
    private int reader;
    private String link;
    /**
     * updateTime is kept as text, while lastRead and bookshelfTime are longs; they are parcelled
     * with writeString and writeLong respectively.
     */
    private String updateTime;
    private long lastRead;
    private String lastChapter;
    private int chapterCount;
    private boolean update;
    private boolean local;
    private boolean bookshelf;
    private long bookshelfTime;
    private String domain;

    private String source;
    private List<ReaderSource> sources;
    private List<ReaderChapter> chapterList;

    /**
     * Leaves every field at its default of 0, false or null, with sources and chapterList null
     * until set.
     */
    public ReaderBook() {

    }

    /**
     * The chapter list is not parcelled; the reader loads it again.
     */
    protected ReaderBook(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a field added to one side
        // only would shift every later read.
        id = in.readLong();
        title = in.readString();
        author = in.readString();
        category = in.readString();
        status = in.readInt();
        cover = in.readString();
        desc = in.readString();
        reader = in.readInt();
        link = in.readString();
        updateTime = in.readString();
        lastRead = in.readLong();
        lastChapter = in.readString();
        chapterCount = in.readInt();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        update = in.readByte() != 0;
        local = in.readByte() != 0;
        bookshelf = in.readByte() != 0;
        bookshelfTime = in.readLong();
        domain = in.readString();
        source = in.readString();
        // A null sources list written by writeTypedList comes back as null here, not as an empty
        // list.
        sources = in.createTypedArrayList(ReaderSource.CREATOR);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild a ReaderBook, or
     * an array of them, from a parcel.
     */
    public static final Creator<ReaderBook> CREATOR = new Creator<ReaderBook>() {
        @Override
        public ReaderBook createFromParcel(Parcel in) {
            return new ReaderBook(in);
        }

        @Override
        public ReaderBook[] newArray(int size) {
            return new ReaderBook[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor; chapterList is never written, so
        // a book received from a parcel has it null.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeInt(status);
        dest.writeString(cover);
        dest.writeString(desc);
        dest.writeInt(reader);
        dest.writeString(link);
        dest.writeString(updateTime);
        dest.writeLong(lastRead);
        dest.writeString(lastChapter);
        dest.writeInt(chapterCount);
        dest.writeByte((byte) (update ? 1 : 0));
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (bookshelf ? 1 : 0));
        dest.writeLong(bookshelfTime);
        dest.writeString(domain);
        dest.writeString(source);
        dest.writeTypedList(sources);
    }

    /**
     * Takes over the stored columns of another book, such as the row read back from the database.
     * Source name, sources and chapter list stay as they are.
     */
    public void copy(ReaderBook book) {
        // A null argument leaves this book unchanged rather than clearing it.
        if (book == null) {
            return;
        }
        // Every stored field is overwritten, id included, so this object takes the other book's
        // id.
        this.id = book.id;
        this.title = book.title;
        this.author = book.author;
        this.category = book.category;
        this.status = book.status;
        this.cover = book.cover;
        this.desc = book.desc;
        this.reader = book.reader;
        this.link = book.link;
        this.updateTime = book.updateTime;
        this.lastRead = book.lastRead;
        this.lastChapter = book.lastChapter;
        this.chapterCount = book.chapterCount;
        this.update = book.update;
        this.local = book.local;
        this.bookshelf = book.bookshelf;
        this.bookshelfTime = book.bookshelfTime;
        this.domain = book.domain;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getReader() {
        return reader;
    }

    public void setReader(int reader) {
        this.reader = reader;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isBookshelf() {
        return bookshelf;
    }

    public void setBookshelf(boolean bookshelf) {
        this.bookshelf = bookshelf;
    }

    public long getBookshelfTime() {
        return bookshelfTime;
    }

    public void setBookshelfTime(long bookshelfTime) {
        this.bookshelfTime = bookshelfTime;
    }

    /**
     * The book's key, MD5 of title and author joined with no separator. It is what
     * BookDatabase.readBook looks up and it names the book's folder.
     */
    public String getMd5() {
        // Computed on each call and never cached, so it follows changes to title or author. A null
        // part is joined as the text "null": title "Dune" with a null author hashes "Dunenull".
        return MD5Util.hash(title + author);
    }

    /**
     * The stored column was written from getMd5(), so it is not kept apart from title and author.
     */
    public void setMd5(String md5) {

    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<ReaderSource> getSources() {
        return sources;
    }

    public void setSources(List<ReaderSource> sources) {
        this.sources = sources;
    }

    /**
     * Returns the held list itself, so a caller's changes to it are seen by this book.
     */
    public List<ReaderChapter> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ReaderChapter> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * Equal when title, author and the local flag match, the same key the book table keeps
     * unique, so a book read again from the database equals the one already listed.
     */
    @Override
    public boolean equals(Object o) {
        // getClass() rather than instanceof means a subclass instance never equals a ReaderBook.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReaderBook that = (ReaderBook) o;
        // Objects.equals lets two null titles or two null authors match. Two books with the same
        // title and author but different local flags are different books.
        return local == that.local
                && Objects.equals(title, that.title)
                && Objects.equals(author, that.author);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal books always land in the same
        // bucket of a HashSet or HashMap.
        return Objects.hash(title, author, local);
    }
}
