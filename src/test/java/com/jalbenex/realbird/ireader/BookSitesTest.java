package com.jalbenex.realbird.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.Channel;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.data.DatabaseManager;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.model.SearchSite;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.BookDetailPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.ChapterListPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.DiscoverPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.SearchPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookDetailView;
import com.jalbenex.realbird.ireader.ui.mvp.view.IChapterListView;
import com.jalbenex.realbird.ireader.ui.mvp.view.IDiscoverView;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISearchView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The crawl jobs against the stub sites, with the sites and rules ETOApplication loads from assets/template. */
@RunWith(AppTestRunner.class)
public class BookSitesTest {

    private static final String A = "127.0.0.1:8601";
    private static final String B = "127.0.0.1:8602";

    private ETOApplication app;
    private final ViewCalls view = new ViewCalls();

    @Before
    public void setUp() throws Exception {
        StubSites.start();
        app = (ETOApplication) RuntimeEnvironment.getApplication();
    }

    private static List<String> titles(List<ReaderBook> books) {
        List<String> titles = new ArrayList<>();
        for (ReaderBook book : books) titles.add(book.getTitle());
        return titles;
    }

    private static List<String> domains(List<Site> sites) {
        List<String> domains = new ArrayList<>();
        for (Site site : sites) domains.add(site.domain);
        return domains;
    }

    @Test
    public void loadsTheTemplatesAndKeepsTheSearchSitesInTheTable() {
        TemplateManager templates = app.getTemplateManager();
        assertSame(TemplateManager.getInstance(), templates);
        assertEquals(List.of(A, B), domains(templates.getSearchSites()));
        assertEquals(List.of(A, B), domains(templates.getHomeSites()));
        assertEquals(6, templates.getFemaleChannel(B).parts.size());
        assertEquals(B, templates.getBookPath(B).domain);

        List<SearchSite> table = DatabaseManager.getInstance().readSearchSite();
        assertEquals(2, table.size());
        for (SearchSite site : table) {
            if (site.getDomain().equals(B)) {
                site.setSelected(false);
                DatabaseManager.getInstance().updateSearchSite(site);
            }
        }
        templates.refresh(app);
        assertEquals(List.of(A), domains(templates.getSearchSites()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchesBothSitesAndMergesTheirBooks() throws Exception {
        // the presenter subscribes to its keyword subject on io; subscribed in place, no keyword is lost
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SearchPresenter presenter = new SearchPresenter(app, view.as(ISearchView.class));
        RxJavaPlugins.reset();
        presenter.search(new Keyword("星", 1));
        Map<String, List<String>> found = new TreeMap<>();
        for (ReaderBook book : (List<ReaderBook>) view.await("onLoadResult", 0)[1]) {
            List<String> domains = new ArrayList<>();
            for (ReaderSource source : book.getSources()) domains.add(source.getDomain());
            domains.sort(null);
            found.put(book.getTitle(), domains);
        }
        // page 1 of each site: A (jsoup) lists b1 and b3, B (form) lists b1 and b4
        assertEquals(Map.of("星河拾遗", List.of(A, B), "长街星火", List.of(A), "云间书", List.of(B)), found);

        presenter.search(new Keyword("无此书", 1));
        assertEquals(List.of(), view.await("onLoadResult", 1)[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsAChannelPageByPageThenABooksDetailChaptersAndText() throws Exception {
        // the male channel of site B as the home list asks for it: four books, two a page
        Channel.Gender male = app.getTemplateManager().getMaleChannel(B);
        Discover discover = new Discover();
        discover.setDomain(B);
        discover.setUrl(male.path);
        DiscoverPresenter discoverPresenter = new DiscoverPresenter(app, view.as(IDiscoverView.class));
        discoverPresenter.discover(discover);
        assertEquals(List.of("星河拾遗", "青锋客"), titles((List<ReaderBook>) view.await("onLoadResult", 0)[1]));
        discoverPresenter.discover(discover.increase());
        List<ReaderBook> page2 = (List<ReaderBook>) view.await("onLoadResult", 1)[1];
        assertEquals(List.of("云间书", "雾港来信"), titles(page2));

        BookDetailPresenter detailPresenter = new BookDetailPresenter(app, view.as(IBookDetailView.class));
        detailPresenter.loadBookData(page2.get(0));
        detailPresenter.detail((ReaderBook) view.await("onLoadBookData", 0)[1]);
        ReaderBook book = (ReaderBook) view.await("onDetail", 0)[1];
        assertEquals(List.of("云端之上有一座书阁，守阁人等待着能读懂天书的人。", "http://" + B + "/cover/b4.png", "第三章 云梯", 0),
                List.of(book.getDesc(), book.getCover(), book.getLastChapter(), book.getStatus()));

        new ChapterListPresenter(app, view.as(IChapterListView.class)).loadChapters(book, false);
        List<Chapter> chapters = (List<Chapter>) view.await("onLoadChapters", 0)[1];
        assertEquals(List.of(3, "第二章 天书"), List.of(chapters.size(), chapters.get(1).title));
        assertEquals("        她翻开第一本书，纸页上浮现出细小的光。\n        光点排成了她从未见过的文字。\n        守阁人第一次露出了笑容。\n",
                Crawler.content(app.getTemplateManager().getBookPath(B), chapters.get(1).link));
    }
}
