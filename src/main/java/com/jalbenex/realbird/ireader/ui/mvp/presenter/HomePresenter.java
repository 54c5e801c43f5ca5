/*
 * Loads the home screen's recommended books. It builds a URL from a Discover setting, crawls it on
 * the io scheduler with the site template for its domain, and turns up to maxCount results into
 * ReaderBooks, each with one ReaderSource. The view receives onStartLoad, onLoadResult and
 * onFinishLoad on the main thread, and the finish always passes false as the empty flag.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IHomeView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter<IHomeView> {

    private static final String TAG = "RealBird/CRAWLER";

    /**
     * 从网上发现新书籍
     */
    public static final int TYPE_DISCOVER = 1;

    /**
     * Taken once from ETOApplication in the constructor and read on the io thread during each
     * discover call.
     */
    private TemplateManager templateManager;

    public HomePresenter(Context context, IHomeView view) {
        super(context, view);

        ETOApplication coreApplication = ETOApplication.get(context);
        templateManager = coreApplication.getTemplateManager();
    }

    /**
     * 加载每日推荐
     *
     * @param discover load discover setting
     */
    public void discover(Discover discover) {
        DisposableObserver<List<ReaderBook>> observer = new DisposableObserver<List<ReaderBook>>() {

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_DISCOVER);
            }

            @Override
            public void onNext(List<ReaderBook> list) {
                view.onLoadResult(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_DISCOVER, tipMessage);
            }

            @Override
            public void onComplete() {
                // The empty flag is fixed at false, even when onLoadResult received an empty list.
                view.onFinishLoad(TYPE_DISCOVER, false);
            }
        };

        Observable.just(discover)
                .map(new Function<Discover, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(Discover discover) throws Exception {
                        Site site = templateManager.getHomeSite(discover.getDomain());

                        StringBuilder url = new StringBuilder(discover.getUrl());
                        // Appends one param=value pair: with param page and value 2, list?type=a
                        // becomes list?type=a&page=2 and plain list becomes list?page=2. An empty
                        // param leaves the url as given.
                        if (!TextUtils.isEmpty(discover.getParam())) {
                            if (url.indexOf("?") < 0) {
                                url.append("?");
                            } else {
                                url.append("&");
                            }
                            url.append(discover.getParam());
                            url.append("=");
                            url.append(discover.getValue());
                        }

                        List<Book> books = Crawler.discover(url.toString(), site, discover.getPage());

                        int maxCount = discover.getMaxCount();
                        // maxCount is a hard cap here. Zero yields an empty list, and a negative
                        // value makes the ArrayList constructor throw IllegalArgumentException,
                        // which reaches onError.
                        List<ReaderBook> data = new ArrayList<>(maxCount);

                        for (int i = 0; i < books.size(); i++) {
                            // Example: maxCount 6 with 20 crawled books converts books 0 to 5.
                            if (i >= maxCount) {
                                break;
                            }

                            Book book = books.get(i);
                            List<ReaderSource> sources = new ArrayList<>(1);
                            ReaderSource source = new ReaderSource();
                            source.setDomain(book.getDomain());
                            source.setName(book.getSource());
                            source.setLink(book.getLink());
                            // Update time and last chapter are copied only when the crawled text
                            // is non-empty.
                            if (!TextUtils.isEmpty(book.getUpdate())) {
                                source.setUpdateTime(book.getUpdate());
                            }
                            if (!TextUtils.isEmpty(book.getChapter())) {
                                source.setLastChapter(book.getChapter());
                            }
                            sources.add(source);

                            ReaderBook readerBook = ModelBuilder.buildReaderBook(book);
                            readerBook.setSources(sources);
                            data.add(readerBook);

                        }

                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }
}
