/*
 * Pairs a search keyword with the Site to run it on, as one unit of work. Both public fields are
 * set by the constructor, and toString prints both.
 */
package com.jalbenex.realbird.ireader.crawler.model.worker;

import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.model.Keyword;

public class SearchWorker {
    public Keyword keyword;
    public Site site;

    public SearchWorker(Keyword keyword, Site site) {
        this.keyword = keyword;
        this.site = site;
    }

    @Override
    public String toString() {
        return "SearchWorker{" +
                "keyword=" + keyword +
                ", site=" + site +
                '}';
    }
}
