/*
 * A stand-in for the novel sites that the app's crawler reads (assets/template), for the app's runs
 * and tests. JDK only. Two sites on localhost, every page computed from stubs/server/books.txt:
 *   site 1 (default port 8601), plain GET pages read with jsoup:
 *     /search?q=&page=, /category/{male|female}?cat=&page=, /book/{id}, /book/{id}/{n}, /cover/{id}.png
 *   site 2 (default port 8602), a search form filled and submitted through HtmlUnit:
 *     /search (the form; with keyword= and p= also the results), /sort/{male|female}?type=&p=,
 *     /info/{id}.html, /read/{id}/{n}.html, /cover/{id}.png
 * A book's own page carries its chapter list. Lists hold PAGE_SIZE books a page.
 * Run: java stubs/server/stubs/site/SiteServer.java [port1 port2 [data file]]   (from the project root)
 */
package stubs.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class SiteServer implements Closeable {

    public static final String DATA = "stubs/server/books.txt";
    private static final int PAGE_SIZE = 2;

    private static final class Book {
        String id, title, author, status, update, desc;
        List<String> cats, sites;
    }

    private static final class Chapter {
        String bookId, title;
        List<String> sites, paragraphs;
    }

    private final Map<String, String> catGender = new HashMap<>();
    private final Map<String, String> catName = new HashMap<>();
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final List<Chapter> chapters = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Starts site 1 on port1 and site 2 on port2 with the data file under the working directory. */
    public static SiteServer start(int port1, int port2) throws IOException {
        return start(Paths.get(DATA), port1, port2);
    }

    public static SiteServer start(Path data, int port1, int port2) throws IOException {
        SiteServer server = new SiteServer();
        server.load(data);
        try {
            server.listen("1", port1);
            server.listen("2", port2);
        } catch (IOException e) {
            server.close();
            throw e;
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port1 = args.length > 1 ? Integer.parseInt(args[0]) : 8601;
        int port2 = args.length > 1 ? Integer.parseInt(args[1]) : 8602;
        start(Paths.get(args.length > 2 ? args[2] : DATA), port1, port2);
        System.out.println("sites on http://127.0.0.1:" + port1 + " and http://127.0.0.1:" + port2);
    }

    @Override
    public void close() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("cat") && f.length == 4) {
                catGender.put(f[1], f[2]);
                catName.put(f[1], f[3]);
            } else if (f[0].equals("book") && f.length == 9) {
                Book b = new Book();
                b.id = f[1]; b.title = f[2]; b.author = f[3]; b.cats = list(f[4]);
                b.status = f[5]; b.update = f[6]; b.sites = list(f[7]); b.desc = f[8];
                books.put(b.id, b);
            } else if (f[0].equals("chapter") && f.length == 5) {
                Chapter c = new Chapter();
                c.bookId = f[1]; c.sites = list(f[2]); c.title = f[3]; c.paragraphs = Arrays.asList(f[4].split("\\|"));
                chapters.add(c);
            } else {
                throw new IOException("bad line: " + line);
            }
        }
    }

    private static List<String> list(String s) {
        return Arrays.asList(s.split(","));
    }

    private void listen(String site, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "http://127.0.0.1:" + port;
        server.createContext("/", exchange -> {
            try {
                handle(site, host, exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        servers.add(server);
    }

    private void handle(String site, String host, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        boolean one = site.equals("1");
        Matcher m;
        String html = null;
        if ((m = match(path, "/cover/(\\w+)\\.png")).matches() && onSite(m.group(1), site)) {
            send(exchange, 200, "image/png", cover(m.group(1)));
            return;
        } else if (path.equals("/search")) {
            String keyword = query.get(one ? "q" : "keyword");
            List<Book> found = new ArrayList<>();
            for (Book b : books.values()) {
                if (keyword != null && !keyword.trim().isEmpty() && onSite(b.id, site)
                        && (b.title.contains(keyword.trim()) || b.author.contains(keyword.trim()))) found.add(b);
            }
            String form = one ? "" : "<form action=\"/search\" method=\"get\"><input type=\"text\" id=\"kw\" name=\"keyword\"/>"
                    + "<input type=\"submit\" id=\"go\" value=\"搜索\"/></form>";
            html = (one || keyword != null) ? form + listPage(site, host, found, query, "/search?" + (one ? "q=" : "keyword=")
                    + URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8")) : form;
        } else if ((m = match(path, one ? "/category/(male|female)" : "/sort/(male|female)")).matches()) {
            String cat = query.get(one ? "cat" : "type");
            List<Book> found = new ArrayList<>();
            for (Book b : books.values()) {
                boolean inGender = false;
                for (String c : b.cats) inGender |= m.group(1).equals(catGender.get(c));
                if (onSite(b.id, site) && inGender && (cat == null || b.cats.contains(cat))) found.add(b);
            }
            html = listPage(site, host, found, query, path + (cat == null ? "?" : (one ? "?cat=" : "?type=") + cat));
        } else if ((m = match(path, one ? "/book/(\\w+)" : "/info/(\\w+)\\.html")).matches() && onSite(m.group(1), site)) {
            html = detail(site, host, books.get(m.group(1)));
        } else if ((m = match(path, one ? "/book/(\\w+)/(\\d+)" : "/read/(\\w+)/(\\d+)\\.html")).matches() && onSite(m.group(1), site)) {
            html = chapter(site, books.get(m.group(1)), Integer.parseInt(m.group(2)));
        }
        if (html == null) {
            send(exchange, 404, "text/html; charset=utf-8", page("404", "<p>没有这个页面</p>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", page(one ? "书站A" : "书站B", html).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of books; site 1 as div blocks with relative links, site 2 as table rows with absolute links. */
    private String listPage(String site, String host, List<Book> found, Map<String, String> query, String base) {
        boolean one = site.equals("1");
        String pageName = one ? "page" : "p";
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault(pageName, "1")));
        } catch (NumberFormatException ignored) { }
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder sb = new StringBuilder(one ? "<div class=\"result\">" : "<table id=\"list\"><tr><th>书名</th><th>作者</th><th>最新章节</th><th>更新</th><th>状态</th></tr>");
        for (Book b : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            List<Chapter> list = chapters(b.id, site);
            String last = list.isEmpty() ? "" : list.get(list.size() - 1).title;
            String cat = catName.get(b.cats.get(0));
            if (one) {
                sb.append("<div class=\"book\"><img src=\"/cover/").append(b.id).append(".png\"/>")
                        .append("<h3><a href=\"/book/").append(b.id).append("\">").append(esc(b.title)).append("</a></h3>")
                        .append("<p class=\"author\">作者：").append(esc(b.author)).append("</p>")
                        .append("<p class=\"cat\">").append(esc(cat)).append("</p>")
                        .append("<p class=\"status\">").append(esc(b.status)).append("</p>")
                        .append("<p class=\"update\">更新：").append(b.update).append("</p>")
                        .append("<p class=\"last\">").append(esc(last)).append("</p>")
                        .append("<p class=\"desc\">").append(esc(b.desc)).append("</p></div>");
            } else {
                sb.append("<tr class=\"item\"><td class=\"name\"><a href=\"").append(host).append("/info/").append(b.id).append(".html\">")
                        .append(esc(b.title)).append("</a> <span class=\"cat\">[").append(esc(cat)).append("]</span></td>")
                        .append("<td class=\"author\">").append(esc(b.author)).append("</td>")
                        .append("<td class=\"last\"><a href=\"/read/").append(b.id).append("/").append(list.size()).append(".html\">")
                        .append(esc(last)).append("</a></td><td class=\"time\">").append(b.update).append("</td>")
                        .append("<td class=\"state\">").append(esc(b.status)).append("</td></tr>");
            }
        }
        sb.append(one ? "</div>" : "</table>").append("<div class=\"pages\">第").append(page).append("/").append(pages).append("页");
        String sep = base.endsWith("?") ? "" : "&";
        if (page > 1) sb.append(" <a href=\"").append(base).append(sep).append(pageName).append("=").append(page - 1).append("\">上一页</a>");
        if (page < pages) sb.append(" <a href=\"").append(base).append(sep).append(pageName).append("=").append(page + 1).append("\">下一页</a>");
        return sb.append("</div>").toString();
    }

    /** A book's page: its details with an absolute cover link, then its chapter list with relative links. */
    private String detail(String site, String host, Book b) {
        boolean one = site.equals("1");
        List<Chapter> list = chapters(b.id, site);
        StringBuilder sb = new StringBuilder();
        if (one) {
            sb.append("<div id=\"info\"><img id=\"cover\" src=\"").append(host).append("/cover/").append(b.id).append(".png\"/>")
                    .append("<h1>").append(esc(b.title)).append("</h1><p class=\"author\">作者：").append(esc(b.author)).append("</p>")
                    .append("<p class=\"status\">状态：").append(esc(b.status)).append("</p>")
                    .append("<p class=\"update\">更新时间：").append(b.update).append("</p>")
                    .append("<p class=\"last\">最新章节：<a href=\"/book/").append(b.id).append("/").append(list.size()).append("\">")
                    .append(esc(list.get(list.size() - 1).title)).append("</a></p>")
                    .append("<div id=\"intro\">").append(esc(b.desc)).append("</div></div><ul id=\"chapters\">");
            for (int i = 0; i < list.size(); i++) {
                sb.append("<li><a href=\"/book/").append(b.id).append("/").append(i + 1).append("\">").append(esc(list.get(i).title)).append("</a></li>");
            }
            return sb.append("</ul>").toString();
        }
        sb.append("<div class=\"box\"><div class=\"pic\"><img src=\"").append(host).append("/cover/").append(b.id).append(".png\"/></div>")
                .append("<div class=\"meta\"><h2>").append(esc(b.title)).append("</h2><span class=\"author\">").append(esc(b.author)).append("</span>")
                .append("<span class=\"state\">").append(esc(b.status)).append("</span><span class=\"time\">").append(b.update).append("</span>")
                .append("<span class=\"last\"><a href=\"/read/").append(b.id).append("/").append(list.size()).append(".html\">")
                .append(esc(list.get(list.size() - 1).title)).append("</a></span></div>")
                .append("<div class=\"summary\">").append(esc(b.desc)).append("</div></div><dl class=\"chapters\"><dt>目录</dt>");
        for (int i = 0; i < list.size(); i++) {
            sb.append("<dd><a href=\"/read/").append(b.id).append("/").append(i + 1).append(".html\">").append(esc(list.get(i).title)).append("</a></dd>");
        }
        return sb.append("</dl>").toString();
    }

    /** Chapter n (from 1) of the book's list on this site; site 1 gives one p a paragraph, site 2 br breaks. */
    private String chapter(String site, Book b, int n) {
        List<Chapter> list = chapters(b.id, site);
        if (n < 1 || n > list.size()) return null;
        List<String> escaped = new ArrayList<>();
        for (String p : list.get(n - 1).paragraphs) escaped.add(esc(p));
        String title = esc(list.get(n - 1).title);
        if (site.equals("1")) {
            return "<h1>" + title + "</h1><div id=\"content\"><p>" + String.join("</p><p>", escaped) + "</p></div>";
        }
        return "<h2>" + title + "</h2><div class=\"text\">" + String.join("<br/>", escaped) + "</div>";
    }

    private List<Chapter> chapters(String bookId, String site) {
        List<Chapter> list = new ArrayList<>();
        for (Chapter c : chapters) if (c.bookId.equals(bookId) && c.sites.contains(site)) list.add(c);
        return list;
    }

    private boolean onSite(String bookId, String site) {
        Book b = books.get(bookId);
        return b != null && b.sites.contains(site);
    }

    /** A plain solid placeholder cover, its colour taken from the book id. */
    private static byte[] cover(String id) throws IOException {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        for (int x = 0; x < 90; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Matcher match(String path, String regex) {
        return Pattern.compile(regex).matcher(path);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
