/*
 * Parcelable query for one category listing, so it can travel in an Intent or Bundle together with
 * its current page. Setters fill the listing's fields, and only reset and increase move the page.
 */
package com.jalbenex.realbird.ireader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category listing on a home site: url plus an optional param=value, read page by page from 1.
 * maxCount caps the books kept; 0 or less keeps all.
 */
public class Discover implements Parcelable {
    private String domain;
    private String url;
    private String param;
    private String name;
    private String value;
    private int maxCount;
    /**
     * Starts at 1 and has no setter.
     */
    private int page = 1;

    public Discover() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every value after it.
     */
    protected Discover(Parcel in) {
        domain = in.readString();
        url = in.readString();
        param = in.readString();
        name = in.readString();
        value = in.readString();
        maxCount = in.readInt();
        page = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild the object from a Parcel.
     */
    public static final Creator<Discover> CREATOR = new Creator<Discover>() {
        @Override
        public Discover createFromParcel(Parcel in) {
            return new Discover(in);
        }

        @Override
        public Discover[] newArray(int size) {
            return new Discover[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(url);
        dest.writeString(param);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(maxCount);
        // The page is parcelled too, so a restored query carries on from the same page.
        dest.writeInt(page);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getPage() {
        return page;
    }

    /**
     * Back to the first page; returns this query.
     */
    public Discover reset() {
        this.page = 1;
        return this;
    }

    /**
     * On to the next page; returns this query.
     */
    public Discover increase() {
        // Example: a new Discover is on page 1; increase().increase() leaves it on page 3, and
        // reset() brings it back to 1.
        this.page++;
        return this;
    }
}
