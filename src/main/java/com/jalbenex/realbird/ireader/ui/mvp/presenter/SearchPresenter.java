/*
 * Turns keywords passed to search into one merged result list for the view. Each keyword goes
 * through a PublishSubject that debounces input and builds one SearchWorker for each enabled site
 * that has a path. Every site is crawled on its own io thread, and equal books are grouped into
 * ReaderBook entries that carry one ReaderSource per site that returned them. A single long-lived
 * observer gets each result on the main thread and drives the view's load callbacks. The wiring
 * happens once in the constructor, so search can be called any number of times afterwards.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.crawler.model.worker.SearchWorker;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.ireader.ui.mvp.ExceptionParser;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISearchView;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SearchPresenter extends BasePresenter<ISearchView> {

    private static final String TAG = "RealBird/CRAWLER";

    /**
     * Receives every keyword from search. It is never completed here, so the pipeline built on it
     * stays alive for the presenter's lifetime.
     */
    private PublishSubject<Keyword> publishSubject;

    public SearchPresenter(Context context, ISearchView view) {
        super(context, view);
        publishSubject = PublishSubject.create();
        // Keywords sent within 200 ms of each other collapse to the last one: search("a") at 0 ms
        // and search("ab") at 100 ms emit only "ab", at about 300 ms. switchMap then drops any
        // search still running when a newer keyword arrives, so its results never reach the view.
        publishSubject.debounce(200, TimeUnit.MILLISECONDS)
                .switchMap(new Function<Keyword, ObservableSource<List<ReaderBook>>>() {
                    @Override
                    public ObservableSource<List<ReaderBook>> apply(Keyword keyword) throws Exception {
                        List<SearchWorker> workers = new ArrayList<>();
                        // templateManager comes from the base class. A null or empty site list
                        // leaves workers empty, and that still yields one empty result list
                        // through toList.
                        List<Site> sites = templateManager.getSearchSites();
                        Logger.i(TAG, "read source sites finish, size: " + (sites == null ? "null" : sites.size()));
                        if (sites != null && sites.size() > 0) {
                            for(Site site : sites) {
                                // Disabled sites and sites without a path are never crawled.
                                if(site.path != null && site.enable) {
                                    workers.add(new SearchWorker(keyword, site));
                                }
                            }
                        }
                        return getSearchObservable(workers);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        subscribe(observer);
    }

    /**
     * Field initializers run before the constructor body, so this observer already exists when the
     * constructor subscribes it. It is shared by every search: onStart fires once, at that
     * subscription, while onNext and the manual onComplete fire once per finished search.
     */
    private DisposableObserver<List<ReaderBook>> observer = new DisposableObserver<List<ReaderBook>>() {
        private boolean isEmpty = false;

        @Override
        protected void onStart() {
            Logger.i(TAG, "search start");
            view.onStartLoad(0);
        }

        @Override
        public void onNext(List<ReaderBook> value) {
            Logger.i(TAG, "search result: %d", value.size());
            // Recorded here so the finish callback can tell the view whether this search found
            // anything.
            isEmpty = value.size() == 0;
            view.onLoadResult(value);
            // The upstream never completes while the subject lives, so each result ends its own
            // load cycle by calling onComplete directly. An empty list gives onFinishLoad(0,
            // true).
            onComplete();
        }

        @Override
        public void onError(Throwable e) {
            Logger.i(TAG, "search error: %s", e.getMessage());
            // The exception is mapped to an error code and then to a message resource for the
            // view. After onError, this observer receives nothing more from the pipeline.
            int errorCode = ExceptionParser.parse(e);
            int contentRes = ExceptionParser.parseMessage(errorCode);
            view.onLoadError(errorCode, contentRes);
        }

        @Override
        public void onComplete() {
            Logger.i(TAG, "search complete");
            view.onFinishLoad(0, isEmpty);
        }
    };

    public void search(Keyword keyword) {
        publishSubject.onNext(keyword);
    }

    private Observable<List<ReaderBook>> getSearchObservable(List<SearchWorker> workers) {
        // Drops workers whose keyword is empty and crawls the rest concurrently. The books from
        // every site are flattened into one stream, and toList waits for all crawls to finish
        // before a single list is emitted.
        return Observable.fromIterable(workers)
                .filter(new Predicate<SearchWorker>() {
                    @Override
                    public boolean test(SearchWorker worker) throws Exception {
                        return worker.keyword.getKeyword().length() > 0;
                    }
                })
                .flatMap(new Function<SearchWorker, ObservableSource<List<Book>>>() {
                    @Override
                    public ObservableSource<List<Book>> apply(SearchWorker searchWorker) throws Exception {
                        Logger.i(TAG, "time: %d, worker: %s", System.currentTimeMillis(), searchWorker.toString());
                        // observeOn(io) on each inner stream puts every crawl on its own io
                        // thread. Books arrive in completion order. A crawl that fails adds no
                        // books, so the other sites still answer and later searches still run.
                        return Observable.just(searchWorker)
                                .observeOn(Schedulers.io())
                                .map(new Function<SearchWorker, List<Book>>() {
                                    @Override
                                    public List<Book> apply(SearchWorker worker) throws Exception {
                                        try {
                                            return Crawler.search(worker.site, worker.keyword.getKeyword(), worker.keyword.getPage());
                                        } catch (CommonException e) {
                                            e.printStackTrace();
                                            return new ArrayList<>();
                                        }
                                    }
                                });
                    }
                })
                .flatMap(new Function<List<Book>, ObservableSource<Book>>() {
                    @Override
                    public ObservableSource<Book> apply(List<Book> books) throws Exception {
                        return Observable.fromIterable(books);
                    }
                })
                .toList()
                .map(new Function<List<Book>, List<ReaderBook>>() {
                    @Override
                    public List<ReaderBook> apply(List<Book> books) throws Exception {
                        // Books are grouped by Book equality, so equal books from different sites
                        // merge into one ReaderBook. Example: sites A and B both return an equal
                        // book, so the map holds one key whose list has A's source and then B's,
                        // in arrival order.
                        Map<Book, List<ReaderSource>> bookSources = new HashMap<>();
                        for(Book book : books) {
                            List<ReaderSource> sources = null;
                            if(bookSources.containsKey(book)) {
                                sources = bookSources.get(book);
                            }
                            if(sources == null) {
                                sources = new ArrayList<>();
                            }
                            ReaderSource source = new ReaderSource();
                            source.setDomain(book.getDomain());
                            source.setName(book.getSource());
                            source.setLink(book.getLink());
                            source.setUpdateTime(book.getUpdate());
                            source.setLastChapter(book.getChapter());
                            sources.add(source);
                            // HashMap.put keeps the first key object for equal keys, so each
                            // ReaderBook is built from the first copy that arrived.
                            bookSources.put(book, sources);
                        }
                        List<ReaderBook> result = new ArrayList<>();
                        // Result order follows HashMap iteration, not crawl order or site order.
                        Set<Book> set = bookSources.keySet();
                        for(Book book : set) {
                            ReaderBook readerBook = ModelBuilder.buildReaderBook(book);
                            readerBook.setSources(bookSources.get(book));
                            result.add(readerBook);
                        }
                        return result;
                    }
                })
                .toObservable();
    }

}
