/*
 * Fetches recommended books by building a request URL from a Discover setting, crawling it on the
 * io scheduler, and turning each result into a ReaderBook with a single ReaderSource. Results go
 * to IDiscoverView on the main thread, between onStartLoad and onFinishLoad. onFinishLoad is told
 * whether the list was empty. The site template for the Discover's domain comes from the
 * application's TemplateManager, which is fetched once in the constructor.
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
import com.jalbenex.realbird.ireader.ui.mvp.view.IDiscoverView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPresenter extends BasePresenter<IDiscoverView> {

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

    public DiscoverPresenter(Context context, IDiscoverView view) {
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
            // Set from the one list that map emits before onComplete reads it; if map fails,
            // onComplete is not called.
            private boolean isEmpty = false;

            @Override
            protected void onStart() {
                view.onStartLoad(TYPE_DISCOVER);
            }

            @Override
            public void onNext(List<ReaderBook> list) {
                isEmpty = list.size() == 0;
                view.onLoadResult(list);
            }

            @Override
            public void onError(Throwable e) {
                int tipMessage = ExceptionParser.parseMessage(e);
                view.onLoadError(TYPE_DISCOVER, tipMessage);
            }

            @Override
            public void onComplete() {
                view.onFinishLoad(TYPE_DISCOVER, isEmpty);
            }
        };

        Observable.just(discover)
                .map(new Function<Discover, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(Discover discover) throws Exception {
                        Site site = templateManager.getHomeSite(discover.getDomain());

                        StringBuilder url = new StringBuilder(discover.getUrl());
                        // A non-empty param adds one query pair. With url list, param sort and
                        // value hot the result is list?sort=hot; if the url is list?cat=1 it
                        // becomes list?cat=1&sort=hot. An empty param leaves the url unchanged and
                        // value is not used.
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

                        // 构建每日推荐的书籍

                        int maxCount = discover.getMaxCount();
                        List<ReaderBook> data = null;
                        // A maxCount above zero caps the result and presizes the list; zero or a
                        // negative value means no cap.
                        if (maxCount > 0) {
                            data = new ArrayList<>(maxCount);
                        } else {
                            data = new ArrayList<>();
                        }

                        for (int i = 0; i < books.size(); i++) {
                            // Example: maxCount 10 with 25 crawled books keeps the first 10;
                            // maxCount 0 keeps all 25.
                            if (maxCount > 0 && i >= maxCount) {
                                break;
                            }

                            Book book = books.get(i);
                            // Each ReaderBook gets one source describing where this result was
                            // found. Update time and last chapter are set only when the crawled
                            // text is non-empty, so otherwise they keep the ReaderSource defaults.
                            List<ReaderSource> sources = new ArrayList<>(1);
                            ReaderSource source = new ReaderSource();
                            source.setDomain(book.getDomain());
                            source.setName(book.getSource());
                            source.setLink(book.getLink());
                            if (!TextUtils.isEmpty(book.getUpdate())) {
                                source.setUpdateTime(book.getUpdate());
                            }
                            if (!TextUtils.isEmpty(book.getChapter())) {
                                source.setLastChapter(book.getChapter());
                            }
                            sources.add(source);

                            // The one-element source list is attached after ModelBuilder builds
                            // the book from the crawled fields.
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
