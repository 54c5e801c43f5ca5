/*
 * Holder for one book's page on a site; both fields are public and unchecked.
 */
package com.jalbenex.realbird.ireader.model;

/**
 * A book's page on one site: the domain chooses the crawl rules and link is the page.
 */
public class Source {
    public String domain;
    public String link;
}
