package com.jalbenex.realbird.reader.data;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbenex.realbird.ireader.model.Chapter;
import com.jalbenex.realbird.ireader.model.ModelBuilder;
import com.jalbenex.realbird.reader.data.updater.BookUpdater;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderChapter;
import com.jalbenex.realbird.reader.model.ReaderSource;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BookDatabaseTest {

    private static ReaderSource source(String domain, String last) {
        ReaderSource source = new ReaderSource();
        source.setDomain(domain);
        source.setName(domain);
        source.setLink("http://" + domain + "/b1");
        source.setLastChapter(last);
        return source;
    }

    @Test
    public void savesShelvesAndRemovesABookWithItsSourcesAndChapters() {
        BookDatabase db = BookDatabase.getInstance();
        ReaderBook book = new ReaderBook();
        book.setTitle("星河拾遗");
        book.setAuthor("林秋白");
        book.setLink("http://127.0.0.1:8601/book/b1");
        book.setDomain("127.0.0.1:8601");
        book.setLastRead(System.currentTimeMillis());
        long id = db.saveBook(book).getId();
        assertEquals(1, db.readHistory().size());
        assertTrue(db.readBookshelf().isEmpty());

        // the presenters look a book up by (title, author) before shelving it
        ReaderBook stored = db.readBook(book.getTitle(), book.getAuthor(), false);
        assertEquals(id, stored.getId());
        db.updateBook(new BookUpdater.Builder(id).addBookshelf(true).addBookshelfTime(System.currentTimeMillis()).build());
        List<ReaderBook> shelf = db.readBookshelf();
        assertEquals(Arrays.asList("星河拾遗"), Arrays.asList(shelf.get(0).getTitle()));
        assertTrue(db.readHistory().isEmpty());

        db.saveSource(Arrays.asList(source("127.0.0.1:8601", "第三章"), source("127.0.0.1:8602", "第三章")), id);
        ReaderSource again = source("127.0.0.1:8601", "第四章");
        again.setBookId(id);
        List<ReaderSource> sources = db.saveSource(again);
        assertEquals(2, sources.size());
        assertEquals("第四章", db.readerSource(id, "127.0.0.1:8601").getLastChapter());

        List<ReaderChapter> chapters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Chapter chapter = new Chapter();
            chapter.title = "第" + i + "章";
            chapter.link = "http://127.0.0.1:8601/book/b1/" + (i + 1);
            chapters.add(ModelBuilder.buildReaderChapter(id, i, book.getDomain(), chapter));
        }
        db.saveChapter(chapters);
        List<ReaderChapter> read = db.readerChapter(id);
        assertEquals(3, read.size());
        assertEquals("第2章", read.get(2).getTitle());

        assertEquals(1, db.removeBook(id));
        assertTrue(db.readBookshelf().isEmpty());
        assertTrue(db.readerSources(id).isEmpty());
        assertTrue(db.readerChapter(id).isEmpty());
    }
}
