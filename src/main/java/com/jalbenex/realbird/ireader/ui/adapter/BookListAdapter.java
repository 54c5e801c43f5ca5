/*
 * Only forwards the context and the list to DiscoverAdapter, so every row's binding and click
 * behaviour comes from there.
 */
package com.jalbenex.realbird.ireader.ui.adapter;

import android.content.Context;

import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

/**
 * Search results: the same rows as a category list (cover, title, author, description).
 */
public class BookListAdapter extends DiscoverAdapter {

    public BookListAdapter(Context context, List<ReaderBook> bookList) {
        super(context, bookList);
    }
}
