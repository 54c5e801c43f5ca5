/*
 * Holds a list of ReaderBook for observers; setReadBooks pushes a new list via setValue, which
 * requires the main thread, and getReadBooks exposes the holder without its setter.
 */
package com.jalbenex.realbird.ireader.ui.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

public class DiscoverViewModel extends ViewModel {
    private MutableLiveData<List<ReaderBook>> readBooks = new MutableLiveData<>();

    public void setReadBooks(List<ReaderBook> readerBooks) {
        this.readBooks.setValue(readerBooks);
    }

    public LiveData<List<ReaderBook>> getReadBooks() {
        return readBooks;
    }
}
