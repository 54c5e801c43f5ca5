package com.jalbenex.realbird.ireader.crawler;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertEquals;

import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.crawler.model.Match;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Crawler against pages this test serves itself, read with a hand-made Site and BookPath. */
@RunWith(AppTestRunner.class)
public class CrawlerTest {

    private HttpServer server;
    private String host;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            String body = path.startsWith("/s?q=sea&p=1") ? "<div class='b'><a href='/book/7'>海</a><i>甲</i></div>"
                    + "<div class='b'><a href='/book/8'>海风</a><i>乙</i></div>"
                    : path.equals("/book/7") ? "<ul><li><a href='/book/7/1'>一</a></li><li><a href='/book/7/2'>二</a></li></ul>"
                    : path.equals("/book/7/2") ? "<div id='c'><p>潮水退了。</p><p>船靠岸。</p></div>" : "";
            byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Match match(String xpath, String value) {
        Match match = new Match();
        match.xpath = xpath;
        match.value = value;
        return match;
    }

    private static Site.URL.Param param(String name, int type) {
        Site.URL.Param param = new Site.URL.Param();
        param.name = name;
        param.type = type;
        return param;
    }

    @Test
    public void readsASearchPageAChapterListAndAChapter() throws Exception {
        Site site = new Site();
        site.name = "test";
        site.domain = "127.0.0.1";
        site.url = new Site.URL();
        site.url.path = host + "/s";
        site.url.params = Arrays.asList(param("q", Site.URL.Param.KEYWORD), param("p", Site.URL.Param.PAGE));
        site.path = new Site.Path();
        site.path.xpath = "//div[@class='b']";
        site.path.title = match("./a/text()", null);
        site.path.author = match("./i/text()", null);
        site.path.link = match("./a/@href", host);
        List<Book> books = Crawler.search(site, "sea", 1);
        assertEquals(2, books.size());
        assertEquals(Arrays.asList("海风", "乙", host + "/book/8"),
                Arrays.asList(books.get(1).getTitle(), books.get(1).getAuthor(), books.get(1).getLink()));

        BookPath path = new BookPath();
        path.chapter = new BookPath.Chapter();
        path.chapter.xpath = "//li";
        path.chapter.title = match("./a/text()", null);
        path.chapter.link = match("./a/@href", host);
        path.content = new BookPath.Content();
        path.content.xpath = "//div[@id='c']/p/text()";
        List<Chapter> chapters = Crawler.chapters(path, books.get(0).getLink());
        assertEquals(2, chapters.size());
        assertEquals("二", chapters.get(1).title);

        assertEquals("        潮水退了。\n        船靠岸。\n", Crawler.content(path, chapters.get(1).link));
    }
}
