/*
 * Runs the app's search and source-refresh presenters against the two local stub sites and checks
 * what they report through a recording view. Each test starts the stub servers, takes the
 * Robolectric application and its TemplateManager, and reads results with ViewCalls.await, which
 * drives the main looper until the presenter's callback arrives. Two tests point a loaded site at
 * a dead port by changing the site list in place.
 */
package com.jalbenex.realbird.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.data.DatabaseManager;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.model.SearchSite;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.BookDetailPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.SearchPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookDetailView;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISearchView;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The crawl jobs against the stub sites, with the sites and rules ETOApplication loads from assets/template. */
@RunWith(AppTestRunner.class)
public class BookSitesTest {

    /**
     * Host and port of stub sites one and two; they must match the ports StubSites starts and the
     * domains in the templates.
     */
    private static final String A = "127.0.0.1:8601";
    private static final String B = "127.0.0.1:8602";

    private ETOApplication app;
    private final ViewCalls view = new ViewCalls();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; once the servers are up, later calls find the ports bound and
        // keep using them.
        StubSites.start();
        app = (ETOApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps the list's order, so the assertions below also check the order the templates give.
     */
    private static List<String> domains(List<Site> sites) {
        List<String> domains = new ArrayList<>();
        for (Site site : sites) domains.add(site.domain);
        return domains;
    }

    @Test
    public void loadsTheTemplatesAndKeepsTheSearchSitesInTheTable() {
        TemplateManager templates = app.getTemplateManager();
        // The application hands out the same singleton instance.
        assertSame(TemplateManager.getInstance(), templates);
        assertEquals(List.of(A, B), domains(templates.getSearchSites()));
        assertEquals(List.of(A, B), domains(templates.getHomeSites()));
        assertEquals(6, templates.getFemaleChannel(B).parts.size());
        assertEquals(B, templates.getBookPath(B).domain);

        // The search site table holds one row per loaded search site; unselecting B there and
        // calling refresh must drop it from the search list, which shows that refresh reads the
        // selection back from the table.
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
        // The handler is reset right after the presenter is built, so only its subscription runs
        // in place and the searches themselves use the normal schedulers.
        SearchPresenter presenter = new SearchPresenter(app, view.as(ISearchView.class));
        RxJavaPlugins.reset();
        presenter.search(new Keyword("星", 1));
        Map<String, List<String>> found = new TreeMap<>();
        // Index 0 of an awaited call is the method name, so [1] is the list passed to
        // onLoadResult.
        for (ReaderBook book : (List<ReaderBook>) view.await("onLoadResult", 0)[1]) {
            List<String> domains = new ArrayList<>();
            for (ReaderSource source : book.getSources()) domains.add(source.getDomain());
            // Domains are sorted so the comparison does not depend on the order in which the sites
            // answered.
            domains.sort(null);
            found.put(book.getTitle(), domains);
        }
        // page 1 of each site: A (jsoup) lists b1 and b3, B (form) lists b1 and b4
        assertEquals(Map.of("星河拾遗", List.of(A, B), "长街星火", List.of(A), "云间书", List.of(B)), found);

        // A keyword that no site lists yields a second onLoadResult call (n = 1) with an empty
        // list, not an onLoadError, which await would treat as a failure.
        presenter.search(new Keyword("无此书", 1));
        assertEquals(List.of(), view.await("onLoadResult", 1)[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSiteThatCannotBeReachedLeavesTheOtherSitesBooksAndTheStoredSources() throws Exception {
        int closed;
        // Binding port 0 picks a free loopback port; closing the socket at once leaves a port on
        // which connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        List<Site> sites = app.getTemplateManager().getSearchSites();
        // Site index 1 is B; its search path now points at the closed port, while A is left as it
        // is.
        sites.get(1).url.path = "http://127.0.0.1:" + closed + "/search";
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SearchPresenter search = new SearchPresenter(app, view.as(ISearchView.class));
        RxJavaPlugins.reset();
        search.search(new Keyword("星", 1));
        List<String> titles = new ArrayList<>();
        // Only A's books are expected, and B's failure must not surface as onLoadError, which
        // await fails on.
        for (ReaderBook book : (List<ReaderBook>) view.await("onLoadResult", 0)[1]) titles.add(book.getTitle());
        titles.sort(null);
        assertEquals(List.of("星河拾遗", "长街星火"), titles);

        // a stored source due for a refresh stays when no site answers
        sites.get(0).url.path = sites.get(1).url.path;
        ReaderBook book = new ReaderBook();
        book.setTitle("星河拾遗");
        book.setAuthor("林秋白");
        book.setDomain(A);
        book.setLink("http://127.0.0.1:8601/book/b1");
        // saveBook returns the stored book, whose id the source is then saved under.
        book = BookDatabase.getInstance().saveBook(book);
        ReaderSource stored = new ReaderSource();
        stored.setDomain(A);
        stored.setName(A);
        stored.setLink(book.getLink());
        BookDatabase.getInstance().saveSource(List.of(stored), book.getId());
        new BookDetailPresenter(app, view.as(IBookDetailView.class)).searchSource(new Keyword(book.getTitle(), book.getAuthor()), book, 3);
        List<ReaderSource> sources = (List<ReaderSource>) view.await("onSearchSource", 0)[1];
        // The one stored source comes back, with the same count and domain.
        assertEquals(1, sources.size());
        assertEquals(A, sources.get(0).getDomain());
    }
}
