/*
 * Runs crawler lookups off the main thread with RxJava and logs what they return: a keyword search
 * across the enabled search sites, the chapter list of a book source, and the text of one chapter.
 * Each public method wraps its input in a one-item Observable and makes the blocking Crawler call
 * on the io scheduler. The outcome goes to an observer on the Android main thread, which only logs
 * it. Site lists and per-domain book paths come from the shared TemplateManager, so they reflect
 * whatever template that manager last loaded.
 */
package com.jalbenex.realbird.ireader.crawler;

import android.content.Context;

import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.ETOApplication;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.crawler.model.worker.SearchWorker;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.ireader.model.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * web crawler service
 */
public class CrawlerService {

    private static final String TAG = "CrawlerService";

    private Context context;
    /**
     * Obtained from the application in the constructor; until its template is loaded, the lookups
     * below find no sites or paths.
     */
    private TemplateManager templateManager;

    public CrawlerService(Context context) {

        this.context = context;
        templateManager = ETOApplication.get(context).getTemplateManager();
    }

    public void search(Keyword keyword) {

        Observable.just(keyword).flatMap(new Function<Keyword, ObservableSource<SearchWorker>>() {

            @Override
            public ObservableSource<SearchWorker> apply(Keyword keyword) throws Exception {

                List<SearchWorker> workers = new ArrayList<>();

                // Null until the manager has loaded a template; in that case no workers are made
                // and the search ends with an empty list.
                List<Site> sites = templateManager.getSearchSites();

                if(sites != null && sites.size() > 0) {

                    for(Site site : sites) {

                        // Sites with no path or switched off are skipped, so each worker pairs the
                        // keyword with one usable site.
                        if(site.path != null && site.enable) workers.add(new SearchWorker(keyword, site));
                    }
                }

                return Observable.fromIterable(workers);
            }
        })
        .map(new Function<SearchWorker, List<Book>>() {

            @Override
            public List<Book> apply(SearchWorker worker) throws Exception {

                // Runs on the io thread. Every upstream source here is synchronous, so sites are
                // queried one after another. A throw from any one of them ends the whole search in
                // onError and drops the books already found.
                return Crawler.search(worker.site, worker.keyword.getKeyword(), worker.keyword.getPage());
            }
        })
        .flatMap(new Function<List<Book>, ObservableSource<Book>>() {

            @Override
            public ObservableSource<Book> apply(List<Book> books) throws Exception {

                // The toList below gathers every site's books into one list, so the observer gets
                // a single result only after the last site answers.
                return Observable.fromIterable(books);
            }
        })
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<List<Book>>() {

            private long startTime;

            @Override
            protected void onStart() {

                // Runs when subscribe is called, on the caller's thread, so the logged elapsed
                // time covers every site query plus the hop to the main thread.
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(List<Book> books) {

                for(Book b : books) Logger.i(TAG, "%s", b.toString());
                Logger.i(TAG, "elapsed time: %d", (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onError(Throwable e) {

                Logger.i(TAG, "search error: %s", e.getMessage());
            }
        });
    }

    public void chapters(Source source) {

        Observable.just(source).map(new Function<Source, List<Chapter>>() {

            @Override
            public List<Chapter> apply(Source source) throws Exception {

                // Finds the parsing rules by the source's domain; this is null when the template
                // is not loaded or has no entry for that domain.
                BookPath bookPath = templateManager.getBookPath(source.domain);

                // The whole list is emitted at once, so the observer gets one onNext and then
                // onComplete, or onError if the fetch throws.
                return Crawler.chapters(bookPath, source.link);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableObserver<List<Chapter>>() {

            @Override
            public void onNext(List<Chapter> chapters) {

                Logger.i(TAG, "chapter onNext, count: %d", chapters.size());

                for(Chapter c : chapters) Logger.i(TAG, c.toString());
            }

            @Override
            public void onError(Throwable e) {

                Logger.i(TAG, "chapter error: %s", e.getMessage());
            }

            @Override
            public void onComplete() {

                Logger.i(TAG, "chapter finish!");
            }
        });
    }

    public void content(Chapter chapter) {

        Observable.just(chapter).map(new Function<Chapter, String>() {

            @Override
            public String apply(Chapter chapter) throws Exception {

                // Same domain lookup as for chapters, keyed by the chapter's own domain.
                BookPath bookPath = templateManager.getBookPath(chapter.domain);

                return Crawler.content(bookPath, chapter.link);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableObserver<String>() {

            @Override
            public void onNext(String content) {

                Logger.i(TAG, "content onNext, content: %s", content);
            }

            @Override
            public void onError(Throwable e) {

                Logger.i(TAG, "content error: %s", e.getMessage());
            }

            @Override
            public void onComplete() {

                Logger.i(TAG, "chapter finish!");
            }
        });
    }
}
