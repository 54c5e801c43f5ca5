/*
 * Tests how BookDatabase saves a book's sources and how it keeps and removes books, using the
 * single instance from BookDatabase.getInstance(). The first test saves one source for a book,
 * then a source for the same book and domain, then one for a new domain. After each step it checks
 * the number of sources saveSource returns and the last chapter stored for each domain. The second
 * test checks that a shelved book keeps its shelf time. It also checks that removing a book that
 * was never saved deletes nothing.
 */
package com.jalbenex.realbird.reader.data;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertEquals;

import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BookDatabaseTest {

    /**
     * Builds a source named after its domain, with a link on that domain. bookId is left unset, so
     * the test sets it before each single-source saveSource call.
     */
    private static ReaderSource source(String domain, String last) {
        ReaderSource source = new ReaderSource();
        source.setDomain(domain);
        source.setName(domain);
        source.setLink("http://" + domain + "/b1");
        source.setLastChapter(last);
        return source;
    }

    /**
     * Every call returns a new, unsaved book with the same fields, so each test saves its own
     * object.
     */
    private static ReaderBook book() {
        ReaderBook book = new ReaderBook();
        book.setTitle("星河拾遗");
        book.setAuthor("林秋白");
        book.setLink("http://127.0.0.1:8601/book/b1");
        book.setDomain("127.0.0.1:8601");
        return book;
    }

    @Test
    public void savingASourceOfAStoredDomainUpdatesItAndANewDomainAddsOne() {
        BookDatabase db = BookDatabase.getInstance();
        // The id read from the book saveBook returns is the key that ties the sources below, and
        // readerSource lookups, to this book.
        long id = db.saveBook(book()).getId();

        db.saveSource(Arrays.asList(source("127.0.0.1:8601", "第三章")), id);
        ReaderSource again = source("127.0.0.1:8601", "第四章");
        again.setBookId(id);
        // Same book and domain as the source saved above, so saveSource still returns one source
        // and the stored last chapter becomes the newer one.
        assertEquals(1, db.saveSource(again).size());
        assertEquals("第四章", db.readerSource(id, "127.0.0.1:8601").getLastChapter());

        ReaderSource other = source("127.0.0.1:8602", "第三章");
        other.setBookId(id);
        List<ReaderSource> sources = db.saveSource(other);
        // A second domain for the same book adds a source, giving two in the returned list.
        assertEquals(2, sources.size());
        assertEquals("第三章", db.readerSource(id, "127.0.0.1:8602").getLastChapter());
    }

    @Test
    public void aStoredBookKeepsItsShelfTimeAndRemovingAnUnsavedBookDeletesNothing() {
        BookDatabase db = BookDatabase.getInstance();
        ReaderBook book = book();
        book.setBookshelf(true);
        book.setBookshelfTime(1234L);
        long id = db.saveBook(book).getId();
        assertEquals(1234L, db.readBook(id).getBookshelfTime());

        // A new ReaderBook was never saved, so 0 books are removed. The shelf then holds just the
        // book saved above, and that count of 1 holds only if the database starts each test empty.
        assertEquals(0, db.removeBook(Arrays.asList(new ReaderBook())));
        assertEquals(1, db.readBookshelf().size());
    }
}
