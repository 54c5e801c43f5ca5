/*
 * Scrapes book sites described by Site and BookPath rules. search and discover turn a results page
 * into Book objects, while chapters, detail and content read a book's chapter list, its detail
 * fields and a chapter's text. Pages are fetched with Jsoup for static HTML or with HtmlUnit when
 * a rule asks for JavaScript, and each fetched page becomes a JXDocument queried by XPath. Fields
 * are read through match, which takes the first XPath hit and optionally a regex group, and
 * through verifyURL, which prefixes relative links with the rule's base value. Network failures
 * surface as CommonException with RESULT_NETWORK_ERROR, most others as RESULT_UNKNOWN.
 */
package com.jalbenex.realbird.ireader.crawler;

import static com.jalbenex.realbird.ireader.api.ResultCode.RESULT_NETWORK_ERROR;
import static com.jalbenex.realbird.ireader.api.ResultCode.RESULT_UNKNOWN;

import android.text.TextUtils;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.crawler.model.Match;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;
import cn.wanghaomiao.xpath.model.JXNode;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Crawler {

    /**
     * Log tag; search logging uses the derived TAG_SEARCH so search lines can be filtered
     * separately.
     */
    private static final String TAG = "RealBird/CRAWLER";
    private static final String TAG_SEARCH = TAG + "/SEARCH";

    /**
     * Desktop browser identity sent on the Jsoup requests that call userAgent; the detail request
     * and the HtmlUnit fetches don't use it.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.102 Safari/537.36";
    /**
     * Milliseconds; used as the HtmlUnit JavaScript timeout and as the Jsoup timeout in
     * searchStatic and discover only, so chapters, content and detail run with the libraries'
     * defaults.
     */
    private static final int TIMEOUT = 5000;

    // 使用htmlunit解析动态站点, 支持javascript
    @SuppressWarnings("unchecked")
    private static JXDocument searchDynamic(Site site, String keyword, int pageNo) throws CommonException {

        // Page 1 with form elements goes through the form; every other case builds a query URL.
        // Returns null instead of a page when the form fields are not both found, or when the URL
        // branch has no PAGE param; search treats null as no results.
        JXDocument doc = null;
        WebClient wc = new WebClient();
        wc.setJavaScriptTimeout(TIMEOUT);

        try {
            List<Site.Element> elements = site.url.elements;

            // 第1页时使用表单的提交方式, 必须获取并填写表单元素
            if(pageNo <= 1 && elements != null) {
                // Loads the form page itself; the URL params are not used on this path.
                HtmlPage page = wc.getPage(site.url.path);
                HtmlTextInput keywordInput = null;
                HtmlElement submitButton = null;
                // Each element is classified by its type, and if several share a type the last one
                // wins; an element that is not a text input fails the cast and ends up as
                // RESULT_UNKNOWN.
                for(int i = 0; i < elements.size(); i++) {
                    Site.Element element = elements.get(i);
                    if(Site.Element.TYPE_INPUT.equals(element.type))    keywordInput = (HtmlTextInput) page.getElementById(element.id);
                    if(Site.Element.TYPE_SUBMIT.equals(element.type))    submitButton = (HtmlElement) page.getElementById(element.id);
                }
                if(keywordInput != null && submitButton != null) {
                    keywordInput.focus();
                    // The keyword is typed as it is; the form encodes it in the page's charset when
                    // it is submitted.
                    keywordInput.type(keyword);
                    // click returns the page the submit leads to, so the results are read from
                    // that new page rather than from the form page.
                    page = submitButton.click();
                    doc = new JXDocument(page.asXml());
                }
            } else {
                // Set only when a PAGE param exists; without one this branch fetches nothing and
                // returns null, which includes page 1 on sites whose rule has no form elements.
                boolean isParamExist = false;
                StringBuilder url = new StringBuilder(site.url.path);
                List<Site.URL.Param> params = site.url.params;
                if(params != null && params.size() > 0) {
                    url.append("?");
                    for(Site.URL.Param param : params) {
                        // The keyword is URL-encoded with the charset of site.path, not site.url;
                        // when that charset is empty the raw keyword goes into the URL unescaped.
                        if(param.type == Site.URL.Param.KEYWORD) {   // 关键字
                            if (!TextUtils.isEmpty(site.path.charset)) {
                                url.append(param.name).append("=").append(URLEncoder.encode(keyword, site.path.charset)).append("&");
                            } else {
                                url.append(param.name).append("=").append(keyword).append("&");
                            }
                        } else if(param.type == Site.URL.Param.PAGE) {    // 页码
                            // Unlike searchStatic, the page number is appended for any pageNo,
                            // including 0 or negative values.
                            isParamExist = true;
                            url.append(param.name).append("=").append(pageNo).append("&");
                        } else {
                            url.append(param.name).append("=").append(param.value).append("&");
                        }
                    }
                    url.deleteCharAt(url.length() - 1);
                }
                if(isParamExist) {  // 有页码参数
                    HtmlPage page = wc.getPage(url.toString());
                    doc = new JXDocument(page.asXml());
                }
            }
        } catch (UnknownHostException | SocketException | SocketTimeoutException e) {
            // UnknownHost, Socket and SocketTimeout exceptions map to RESULT_NETWORK_ERROR, which
            // search rethrows; everything else becomes RESULT_UNKNOWN.
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        } finally {
            // Closing in finally releases the WebClient on every path, including the throws above.
            wc.close();
        }
        return doc;
    }

    // 使用jsoup解析静态站点, 不支持javascript
    @SuppressWarnings("unchecked")
    private static JXDocument searchStatic(Site site, String keyword, int pageNo) throws CommonException {
        // Builds the query URL the same way as searchDynamic, but appends the page param only for
        // pageNo >= 1, and returns null for later pages of sites without a page param so search
        // stops instead of refetching page 1.
        try {
            boolean isParamExist = false;
            StringBuilder url = new StringBuilder(site.url.path);
            List<Site.URL.Param> params = site.url.params;
            if(params != null && params.size() > 0) {
                url.append("?");
                for(Site.URL.Param param : params) {
                    if(param.type == Site.URL.Param.KEYWORD) {   // 关键字
                        if (!TextUtils.isEmpty(site.path.charset)) {
                            url.append(param.name).append("=").append(URLEncoder.encode(keyword, site.path.charset)).append("&");
                        } else {
                            url.append(param.name).append("=").append(keyword).append("&");
                        }
                    } else if(param.type == Site.URL.Param.PAGE) {    // 页码
                        // With pageNo 0 or below the request carries no page number at all.
                        if(pageNo >= 1) {
                            isParamExist = true;
                            url.append(param.name).append("=").append(pageNo).append("&");
                        }
                    } else {
                        url.append(param.name).append("=").append(param.value).append("&");
                    }
                }
                url.deleteCharAt(url.length() - 1);
            }
            // E.g. no PAGE param and pageNo 2 gives null; with pageNo 1 the keyword-only URL is
            // still fetched.
            if(!isParamExist && pageNo > 1) {  // 1.1 无页码参数
                url = null;     // 1.2 不返回第二页的数据
            }
            if(url == null) {
                return null;
            } else {
                // Jsoup fetches and parses the HTML here; JXDocument wraps it for XPath queries.
                return new JXDocument(Jsoup.connect(url.toString()).userAgent(USER_AGENT).timeout(TIMEOUT).get());
            }
        } catch (UnknownHostException | SocketException | SocketTimeoutException e) {
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Returns the books found on one results page. An empty list means no page, no matches or a
     * swallowed non-network failure, while network failures and XPath or URL errors are thrown.
     */
    @SuppressWarnings("unchecked")
    public static List<Book> search(Site site, String keyword, int pageNo) throws CommonException {
        List<Book> books = new ArrayList<>();
        try {
            Logger.i(TAG_SEARCH, "START SEARCH >>> url: %s, keyword: %s, page: %d", site.domain, keyword, pageNo);

            // 1. 拼接URL
            JXDocument doc;
            // Form elements force the HtmlUnit path even when hasJS is false.
            if(site.url.hasJS || site.url.elements != null) {   // 动态模式
                doc = searchDynamic(site, keyword, pageNo);
            } else {
                doc = searchStatic(site, keyword, pageNo);
            }
            // Null comes from the helpers' no-page cases, e.g. searchStatic past page 1 without a
            // page param.
            if(doc == null) return books;

            // 3. 匹配节点
            List<JXNode> nodes = doc.selN(site.path.xpath);
            // Each node matched by path.xpath is one candidate book, and its fields are read by
            // XPath relative to that node.
            for (JXNode node : nodes) {
                Book book = new Book();
                if (site.path.title != null)    book.setTitle(match(node, site.path.title));
                // The cover goes through match first, so its regex applies before verifyURL
                // prefixes cover.value.
                if (site.path.cover != null)    book.setCover(verifyURL(match(node, site.path.cover), site.path.cover.value));
                if (site.path.author != null)   book.setAuthor(match(node, site.path.author));
                if (site.path.category != null) book.setCategory(match(node, site.path.category));
                if (site.path.desc != null)     book.setDesc(match(node, site.path.desc));
                if (site.path.update != null)   book.setUpdate(match(node, site.path.update));
                if (site.path.chapter != null)  book.setChapter(match(node, site.path.chapter));
                if (site.path.status != null)   book.setStatus(match(node, site.path.status));
                // A node is kept only if the rule has a link and it yields a non-empty URL; the
                // other fields may be missing. The link skips match, so no regex is applied to it.
                if (site.path.link != null) {
                    String link = verifyURL(getNodeValue(node, site.path.link.xpath), site.path.link.value);
                    if (!TextUtils.isEmpty(link)) {
                        book.setSource(site.name);
                        book.setDomain(site.domain);
                        book.setLink(link);
                        books.add(book);

                        Logger.i(TAG_SEARCH, "SEARCH FINISH >>> url: %s, keyword: %s, author: %s, page: %d", site.domain, keyword, book.getAuthor(), pageNo);
                    }
                }
            }
        } catch (XpathSyntaxErrorException | URISyntaxException e) {
            Logger.e(TAG_SEARCH, "SEARCH ERROR >>> message: %s, url: %s, keyword: %s, page: %d", e.getMessage(), site.domain, keyword, pageNo);
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        } catch (CommonException e) {
            // Only network errors propagate; other CommonExceptions are logged and the list built
            // so far is returned, so the caller sees them as an empty result.
            Logger.e(TAG_SEARCH, "SEARCH ERROR >>> message: %s, url: %s, keyword: %s, page: %d", e.getMessage(), site.domain, keyword, pageNo);
            if(e.getCode() == RESULT_NETWORK_ERROR) throw e;
        }
        return books;
    }

    /**
     * Fetches a listing page from the given url, not from site.url.path, and parses it with the
     * same rules as search; there is no keyword handling and no JavaScript path.
     */
    public static List<Book> discover(String url, Site site, int pageNo) throws CommonException {
        List<Book> books = new ArrayList<>();
        Logger.i(TAG, "===> Start discover <domain: %s>", site.domain);
        // 1. 拼接URL
        try {
            StringBuilder pathUrl = new StringBuilder(url);
            List<Site.URL.Param> params = site.url.params;
            if(params != null && params.size() > 0) {
                if(pathUrl.indexOf("?") < 0) {
                    pathUrl.append("?");
                } else {
                    pathUrl.append("&");
                }
                for(Site.URL.Param param : params) {
                    // For pageNo below 1 the PAGE param falls back to its configured value; params
                    // of every other type, a keyword included, also use their value.
                    if(param.type == Site.URL.Param.PAGE && pageNo >= 1) {    // 页码
                        pathUrl.append(param.name).append("=").append(pageNo).append("&");
                    } else {
                        pathUrl.append(param.name).append("=").append(param.value).append("&");
                    }
                }
                pathUrl.deleteCharAt(pathUrl.length() - 1);
            }

            Logger.i(TAG, "==> discover <url: %s>", pathUrl.toString());

            // Jsoup uses the shared user agent and the 5000 ms timeout here.
            Document urlDoc = Jsoup.connect(pathUrl.toString()).userAgent(USER_AGENT).timeout(TIMEOUT).get();
            JXDocument doc = new JXDocument(urlDoc);

            // 3. 匹配节点
            List<JXNode> nodes = doc.selN(site.path.xpath);
            for (JXNode node : nodes) {
                Book book = new Book();
                if (site.path.title != null)    book.setTitle(match(node, site.path.title));
                if (site.path.cover != null)    book.setCover(verifyURL(match(node, site.path.cover), site.path.cover.value));
                if (site.path.author != null)   book.setAuthor(match(node, site.path.author));
                if (site.path.category != null) book.setCategory(match(node, site.path.category));
                if (site.path.desc != null)     book.setDesc(match(node, site.path.desc));
                if (site.path.update != null)   book.setUpdate(match(node, site.path.update));
                if (site.path.chapter != null)  book.setChapter(match(node, site.path.chapter));
                if (site.path.status != null)   book.setStatus(match(node, site.path.status));
                if (site.path.link != null) {
                    String link = verifyURL(getNodeValue(node, site.path.link.xpath), site.path.link.value);
                    if (!TextUtils.isEmpty(link)) {
                        book.setSource(site.name);
                        book.setDomain(site.domain);
                        book.setLink(link);
                        books.add(book);

                        Logger.i(TAG, "==> <discover> %s", book.toString());
                    }
                }
            }
        } catch (UnknownHostException | SocketException e) {
            // SocketTimeoutException is not a SocketException, so a timeout here goes to the
            // generic branch as RESULT_UNKNOWN.
            Logger.e(TAG, "==> <discover> error: %s", e.getMessage());
            e.printStackTrace();
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            // This also catches XPath and URL errors raised while parsing the nodes.
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        }

        return books;
    }

    /**
     * Returns null, not an empty list, when the chapter XPath matches nothing, so callers must
     * check for it; nodes without a link are skipped.
     */
    @SuppressWarnings("unchecked")
    public static List<Chapter> chapters(BookPath path, String link) throws CommonException {
        WebClient wc = null;
        Logger.i(TAG, "==> Start chapters <link: %s>", link);
        List<Chapter> chapters;
        try {
            JXDocument doc;
            // The static path uses Jsoup with the shared user agent but its default timeout; the
            // JavaScript path renders the page with HtmlUnit.
            if(!path.chapter.hasJS) {   // 静态
                doc = new JXDocument(Jsoup.connect(link).userAgent(USER_AGENT).get());
            } else {
                wc = new WebClient();
                HtmlPage page = wc.getPage(link);
                doc = new JXDocument(page.asXml());
            }

            List<JXNode> nodes = doc.selN(path.chapter.xpath);
            if (nodes != null && nodes.size() != 0) {
                chapters = new ArrayList<>();
                for (JXNode node : nodes) {
                    Chapter chapter = new Chapter();
                    String linkTemp = getNodeValue(node, path.chapter.link.xpath);
                    if(!TextUtils.isEmpty(linkTemp)) {
                        chapter.domain = path.domain;
                        // Relative links get path.chapter.link.value as prefix; the title is the
                        // raw first XPath hit, or an empty string if there is none.
                        chapter.link = verifyURL(linkTemp, path.chapter.link.value);
                        chapter.title = getNodeValue(node, path.chapter.title.xpath);
                        chapters.add(chapter);
                    }
                }
                Logger.i(TAG, "==> <chapters> count: %d", chapters.size());
            } else {
                Logger.w(TAG, "==> <chapters> empty");
                // The finally block still runs, so a WebClient is closed before null is returned.
                return null;
            }
        } catch (SocketTimeoutException | UnknownHostException | SSLHandshakeException e) {
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        } finally {
            // wc is non-null only on the JavaScript path.
            if (wc != null) wc.close();
        }
        Logger.w(TAG, "==> Finish chapters <link: %s>", link);
        return chapters;
    }

    /**
     * Fills the given ReaderBook in place and returns the same instance. Fields whose rule is null
     * keep their old values, while domain and source are always overwritten. The page is fetched
     * with Jsoup, without the shared user agent or timeout.
     */
    @SuppressWarnings("unchecked")
    public static ReaderBook detail(BookPath path, String link, ReaderBook book) throws CommonException {
        try {
            Logger.i(TAG, "==> detail <url: %s>", link);
            // 获取DOM文档
            JXDocument doc = new JXDocument(Jsoup.connect(link).get());
            // 获取封面、简介、更新时间、最新章节
            if (path.detail.cover != null)  book.setCover(match(doc, path.detail.cover));
            if (path.detail.desc != null)   book.setDesc(match(doc, path.detail.desc));
            if (path.detail.update != null) book.setUpdateTime(match(doc, path.detail.update));
            if (path.detail.chapter != null)book.setLastChapter(match(doc, path.detail.chapter));
            book.setDomain(path.domain);
            book.setSource(path.name);

        } catch (SocketTimeoutException | UnknownHostException | SSLHandshakeException e) {
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        }
        return book;
    }

    /**
     * Returns the chapter text as indented lines, one per space-separated piece of the XPath
     * results; no hits give an empty string.
     */
    @SuppressWarnings("unchecked")
    public static String content(BookPath path, String link) throws CommonException {
        WebClient wc = null;
        Logger.i(TAG, "==> Start content <link: %s>", link);
        try {
            JXDocument doc;
            if(!path.content.hasJS) {   // 静态
                doc = new JXDocument(Jsoup.connect(link).userAgent(USER_AGENT).get());
            } else {
                wc = new WebClient();
                HtmlPage page = wc.getPage(link);
                doc = new JXDocument(page.asXml());
            }

            // sel returns all hits; each one is turned into a string and joined to the rest with
            // single spaces.
            List<Object> nodes = doc.sel(path.content.xpath);
            StringBuilder content = new StringBuilder();
            for (Object node : nodes) {
                content.append(node.toString()).append(" ");
            }
            // Splitting on ' ' breaks at every space, including those inside a node's text: hits
            // "Hi there" and "End" give "Hi", "there" and "End".
            String[] paragraphs = content.toString().split(" ");
            content.delete(0, content.length());
            for(String paragraph : paragraphs) {
                // StringUtils.trim strips surrounding whitespace and control characters, so pieces
                // that held only line breaks or tabs become empty and are dropped.
                paragraph = StringUtils.trim(paragraph);
                if(!TextUtils.isEmpty(paragraph)) {
                    // Eight spaces indent each piece and a newline ends it, so the example above
                    // becomes three indented lines.
                    content.append("        ").append(paragraph).append("\n");
                }
            }
            Logger.i(TAG, "==> Finish content: %s", content.toString());
            return content.toString();
        } catch (SocketTimeoutException | UnknownHostException | SSLHandshakeException e) {
            throw new CommonException(RESULT_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            throw new CommonException(RESULT_UNKNOWN, e.getMessage());
        } finally {
            if(wc != null) wc.close();
        }
    }

    /**
     * Reads the first XPath hit and, if a pattern is set, replaces it with group mark.index of the
     * first regex match; with no match the raw text is kept. E.g. "Chapter 12" with pattern
     * "(\d+)" and index 1 gives "12". An optional group that did not take part gives null, which
     * is returned as null.
     */
    private static String match(Object document, Match mark) throws XpathSyntaxErrorException {
        String value = getNodeValue(document, mark.xpath);
        if(!TextUtils.isEmpty(mark.pattern)) {
            Pattern pattern = Pattern.compile(mark.pattern);
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()) {
                value = matcher.group(mark.index);
            }
        }
        return value != null ? value.trim() : null;
    }

    /**
     * Accepts a JXDocument or a JXNode; any other object, or no hit, yields an empty string rather
     * than null.
     */
    private static String getNodeValue(Object document, String xpath) throws XpathSyntaxErrorException {
        List<?> elements = new ArrayList<>();
        if(document instanceof JXDocument) {
            elements = ((JXDocument) document).sel(xpath);
        } else if(document instanceof JXNode) {
            elements = ((JXNode) document).sel(xpath);
        }
        if(elements != null && elements.size() > 0) {
            // Only the first hit is used; later hits are ignored.
            return elements.get(0).toString();
        }
        return "";
    }

    private static String verifyURL(String url, String include) throws URISyntaxException {
        if(TextUtils.isEmpty(url)) return url;
        // url不为空, include不为空, url不以http://或https://开头  说明URL不是完整地址, 需要补全
        if(!TextUtils.isEmpty(include) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = include + url;
        }
        return url;
    }
}
