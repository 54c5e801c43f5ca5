package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.realbird.ireader.crawler.Crawler;
import com.jalbenex.realbird.ireader.crawler.TemplateManager;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.crawler.model.worker.SearchResult;
import com.jalbenex.realbird.ireader.crawler.model.worker.SearchWorker;
import com.jalbenex.realbird.ireader.model.Book;
import com.jalbenex.realbird.ireader.model.Keyword;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.ReaderUtils;
import com.jalbenex.realbird.reader.data.BookDatabase;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SourceRepository {

	private static final String TAG = "RealBird/CRAWLER";

	private BookDatabase bookDatabase;

	private ReaderConfigure readerConfigure;

	private TemplateManager templateManager;

	public SourceRepository(BookDatabase bookDatabase,
							ReaderConfigure readerConfigure,
							TemplateManager templateManager) {
		this.bookDatabase = bookDatabase;
		this.readerConfigure = readerConfigure;
		this.templateManager = templateManager;
	}

	/**
	 * 换源
	 */
	public Observable<ReaderBook> getSwitchSourceObservable(ReaderBook bookshelf, ReaderSource source) {
		// The passed bookshelf is changed in place at call time, before anyone subscribes.
		bookshelf.setSource(source.getName());
		bookshelf.setDomain(source.getDomain());
		bookshelf.setLink(source.getLink());
		bookshelf.setLastChapter(source.getLastChapter());
		bookshelf.setChapterCount(source.getChapterCount());
		bookshelf.setUpdateTime(source.getUpdateTime());
		return Observable.just(bookshelf)
				.map(new Function<ReaderBook, ReaderBook>() {
					@Override
					public ReaderBook apply(ReaderBook book) throws Exception {
						// The stored row is matched by title, author and local flag. With no match
						// nothing is updated, but the chapter list file is still deleted.
						ReaderBook exist = bookDatabase.readBook(book.getTitle(), book.getAuthor(), book.isLocal());
						if(exist != null) {
							BookUpdater bookUpdater = new BookUpdater.Builder(exist.getId())
									.addDomain(book.getDomain())
									.addLink(book.getLink())
									.addLastChapter(book.getLastChapter())
									.addChapterCount(book.getChapterCount())
									.addUpdateTime(book.getUpdateTime())
									.addUpdate(true) // 换源需要重新计算章节list
									.build();
							bookDatabase.updateBook(bookUpdater);
						}
						// 删除章节列表
						FileUtils.delete(new File(readerConfigure.getBookPath(book.getMd5(), book.isLocal())));
						return book;
					}
				});
	}

	/**
	 * 查找所有源。先去数据库查询，没有结果就爬虫，结果写入到数据库
	 */
	public Observable<List<ReaderSource>> getSearchObservable(Keyword keyword, ReaderBook bookshelf) {
		// Emits one list of sites to crawl and never calls onComplete, so each subscription gets
		// one final list without completion.
		return Observable.create(new ObservableOnSubscribe<List<Site>>() {
			@Override
			public void subscribe(ObservableEmitter<List<Site>> emitter) throws Exception {
				List<Site> searchSites = new ArrayList<>();
				List<Site> sites = templateManager.getSearchSites();
				Map<String, Site> map;
				// Both branches build the same domain-to-site map. On a duplicate domain the later
				// site wins.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					map = sites.stream().collect(Collectors.toMap(site -> site.domain, site -> site, (earlier, later) -> later));
				} else {
					map = new HashMap<>();
					for (Site site : sites) {
						map.put(site.domain, site);
					}
				}
				// Example: search sites are a, b and c, and the stored sources are a (fresh) and d
				// (no longer a site). a is skipped, d is removed from the database, and b and c,
				// still left in the map, are crawled.
				List<ReaderSource> savedSources = bookDatabase.readerSources(bookshelf.getId());
				if(savedSources != null && savedSources.size() != 0) {
					long now = System.currentTimeMillis();
					for (ReaderSource savedSource : savedSources) {
						// 源已失效不再查找
						Site site = map.get(savedSource.getDomain());
						if (site != null) {
							// 有效源只刷新过期的
							if (ReaderUtils.isReaderSourceNeedRefresh(now, savedSource.getRefreshTime())) {
								searchSites.add(site);
							}
						} else {
							// 失效源删除，起点源保留
							if(!savedSource.getDomain().equals("www.qidian.com")) {
								bookDatabase.removeSource(bookshelf.getId(), savedSource.getDomain());
							}
						}
						// Each stored domain leaves the map whether it was queued, skipped or
						// removed, so what remains are sites never crawled for this book.
						map.remove(savedSource.getDomain());
					}
					// 未爬虫的全部爬虫
					if (map.size() > 0) {
						for (Map.Entry<String, Site> entry : map.entrySet()) {
							searchSites.add(entry.getValue());
						}
					}
				} else {
					// With nothing stored, every search site is queued. Disabled or pathless sites
					// are dropped later, when the workers are built.
					searchSites.addAll(sites);
				}
				emitter.onNext(searchSites);
			}
		}).switchMap(new Function<List<Site>, ObservableSource<List<ReaderSource>>>() {
			@Override
			public ObservableSource<List<ReaderSource>> apply(List<Site> sites) throws Exception {
				// With nothing to crawl, the stored sources are emitted as they are.
				if(sites != null && sites.size() != 0) {
					List<SearchWorker> workers = new ArrayList<>();
					for (Site site : sites) {
						if (site.path != null && site.enable) {
							workers.add(new SearchWorker(keyword, site));
						}
					}
					// searchWorker emits one list per site. Flattening plus toList gathers them
					// into a single list once every crawl has finished.
					return searchWorker(workers)
							.flatMap(new Function<List<ReaderSource>, ObservableSource<ReaderSource>>() {
								@Override
								public ObservableSource<ReaderSource> apply(List<ReaderSource> readerSources) throws Exception {
									return Observable.fromIterable(readerSources);
								}
							})
							.toList()
							.map(new Function<List<ReaderSource>, List<ReaderSource>>() {
								@Override
								public List<ReaderSource> apply(List<ReaderSource> sources) throws Exception {
									// An empty crawl result is not saved; the stored sources are
									// emitted as they are.
									if(sources == null || sources.size() == 0) {
										sources = bookDatabase.readerSources(bookshelf.getId());
									} else {
										List<ReaderSource> saveSources = bookDatabase.readerSources(bookshelf.getId());
										if(saveSources == null || saveSources.size() == 0 || (saveSources.size() == 1 && saveSources.get(0).getDomain().equals("www.qidian.com"))) {
											List<ReaderSource> newSources = bookDatabase.saveSource(sources, bookshelf.getId());
											// 本地没有源或只有起点源时，把第一个有链接的非起点源设为当前源
											BookUpdater bookUpdater = null;
											for(ReaderSource source : newSources) {
												if(!"www.qidian.com".equals(source.getDomain())) {
													// Entries without a link are the per-site markers
													// from searchWorker for sites with no matching book,
													// so they cannot serve as a current source.
													if(TextUtils.isEmpty(source.getLink())) {
														continue;
													}
													bookshelf.setDomain(source.getDomain());
													bookshelf.setSource(source.getName());
													bookshelf.setLastChapter(source.getLastChapter());
													bookshelf.setUpdateTime(source.getUpdateTime());
													bookshelf.setLink(source.getLink());
													bookUpdater = new BookUpdater.Builder(bookshelf.getId())
															.addDomain(source.getDomain())
															.addLink(source.getLink())
															.addLastChapter(source.getLastChapter())
															.addUpdateTime(source.getUpdateTime())
															.build();
													break;
												}
											}
											if(bookUpdater != null) {
												bookDatabase.updateBook(bookUpdater);
											}
											sources = newSources;
										} else {
											// Otherwise the crawl result is saved, and whatever
											// saveSource returns is emitted.
											sources =  bookDatabase.saveSource(sources, bookshelf.getId());
										}
									}
									return sources;
								}
							})
							.toObservable();
				} else {
					// Emits the stored sources once and does not complete.
					return Observable.create(new ObservableOnSubscribe<List<ReaderSource>>() {
						@Override
						public void subscribe(ObservableEmitter<List<ReaderSource>> emitter) throws Exception {
							emitter.onNext(bookDatabase.readerSources(bookshelf.getId()));
						}
					});
				}
			}
		}).map(new Function<List<ReaderSource>, List<ReaderSource>>() {
			@Override
			public List<ReaderSource> apply(List<ReaderSource> sources) throws Exception {
				if(sources != null && sources.size() > 0) {
					List<ReaderSource> result = new ArrayList<>();
					ReaderSource qidianSource = null;
					for(ReaderSource source : sources) {
						if(source.getDomain().equals("www.qidian.com")) {
							qidianSource = source;
						} else {
							result.add(source);
						}
					}
					// 起点源放到最后
					if(qidianSource != null) {
						result.add(qidianSource);
					}
					return result;
				}
				return sources;
			}
		});
	}

	/**
	 * 此方法不转主线程，不用主线程爬虫
	 */
	private Observable<List<ReaderSource>> searchWorker(List<SearchWorker> workers) {
		// Each worker with a non-empty keyword is crawled on its own io thread through flatMap,
		// and the lists arrive in completion order.
		return Observable.fromIterable(workers)
				.filter(new Predicate<SearchWorker>() {
					@Override
					public boolean test(SearchWorker worker) throws Exception {
						return worker.keyword.getKeyword().length() > 0;
					}
				})
				.flatMap(new Function<SearchWorker, ObservableSource<SearchResult>>() {
					@Override
					public ObservableSource<SearchResult> apply(SearchWorker searchWorker) throws Exception {
						Logger.i(TAG, "nthpower: OUT SEARCH ===> thread: %s", Thread.currentThread().getName());
						return Observable.just(searchWorker)
								.observeOn(Schedulers.io())
								.map(new Function<SearchWorker, SearchResult>() {
									@Override
									public SearchResult apply(SearchWorker worker) throws Exception {
										Logger.i(TAG, "nthpower: IN SEARCH ===> site: %s, thread: %s", worker.site.domain, Thread.currentThread().getName());
										Site site = worker.site;
										Keyword keyword = worker.keyword;
										// The result carries the site's domain and name even when
										// no book is found, so a marker source can still be built
										// for the site.
										SearchResult searchResult = new SearchResult(site.domain, site.name, keyword.getKeyword(), keyword.getAuthor());
										List<Book> result = null;
										try {
											result = Crawler.search(site, keyword.getKeyword(), keyword.getPage());
										} catch (CommonException e) {
											e.printStackTrace();
										}
										// result is null when the crawl threw CommonException or
										// returned null. In that case no data is set on the search
										// result.
										if (result != null) {
											List<Book> books = new ArrayList<>();
											for (Book book : result) {
												// Only exact, case-sensitive matches on both title
												// and author count: for keyword title X with author
												// Y, a book X by Z is dropped.
												if (book.getTitle().equals(keyword.getKeyword()) && book.getAuthor().equals(keyword.getAuthor())) {
													books.add(book);
												}
											}
											searchResult.setData(books);
										}
										return searchResult;
									}
								});
					}
				})
				.map(new Function<SearchResult, List<ReaderSource>>() {
					@Override
					public List<ReaderSource> apply(SearchResult result) throws Exception {
						List<ReaderSource> sources = new ArrayList<>();
						// A null data list, as after a failed crawl, yields no source, so nothing
						// new is saved for that site.
						if(result.getData() == null) {
							return sources;
						}
						// One timestamp per site result becomes the refresh time of every source
						// built from it. isReaderSourceNeedRefresh later checks that time to
						// decide when the site is crawled again.
						long now = System.currentTimeMillis();
						List<Book> books = result.getData();
						if(books != null && books.size() != 0) {
							for(Book book : books) {
								ReaderSource source = new ReaderSource();
								source.setDomain(book.getDomain());
								source.setName(book.getSource());
								source.setLink(book.getLink());
								source.setUpdateTime(book.getUpdate());
								source.setRefreshTime(now);
								source.setLastChapter(book.getChapter());
								sources.add(source);
							}
						} else {
							// With no exact match, a marker source holding only domain, name and
							// refresh time is returned. Once saved, the site counts as checked and
							// is skipped until its refresh is due.
							ReaderSource source = new ReaderSource();
							source.setDomain(result.getDomain());
							source.setName(result.getSource());
							source.setRefreshTime(now);
							sources.add(source);
						}
						return sources;
					}
				});
	}
}
