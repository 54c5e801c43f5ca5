/*
 * Keeps a list of ReaderBook for observers: setReaderBooks publishes it through setValue, which
 * must be called on the main thread, and getReadBooks hands out the same holder as read-only
 * LiveData.
 */
package com.jalbenex.realbird.ireader.ui.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public class BookshelfViewModel extends ViewModel {
    private final MutableLiveData<List<ReaderBook>> readerBooks = new MutableLiveData<>();

    public void setReaderBooks(List<ReaderBook> readerBooks) {
        this.readerBooks.setValue(readerBooks);
    }

    public LiveData<List<ReaderBook>> getReadBooks() {
        return readerBooks;
    }
}
