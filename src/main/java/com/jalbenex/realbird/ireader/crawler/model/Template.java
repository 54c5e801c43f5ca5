/*
 * Bundles the lists a crawler template holds: sites used for the home page and for search,
 * book-page paths and channels, each behind a getter and setter. The setters store the given list
 * reference as is, so later changes to that list show through the getter.
 */
package com.jalbenex.realbird.ireader.crawler.model;

import java.util.List;

public class Template {
    private List<Site> homeSites;
    private List<Site> searchSites;
    private List<BookPath> bookPaths;
    private List<Channel> channels;


    public List<Site> getHomeSites() {
        return homeSites;
    }

    public void setHomeSites(List<Site> homeSites) {
        this.homeSites = homeSites;
    }

    public List<Site> getSearchSites() {
        return searchSites;
    }

    public void setSearchSites(List<Site> searchSites) {
        this.searchSites = searchSites;
    }

    public List<BookPath> getBookPaths() {
        return bookPaths;
    }

    public void setBookPaths(List<BookPath> bookPaths) {
        this.bookPaths = bookPaths;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }
    public List<Channel> getChannels() {
        return channels;
    }
}
