/*
 * Binds each ReaderBook to a grid cell and keeps the selection in the ActionModeHub's own list,
 * which this adapter edits directly. The hub decides whether action mode is on, while this class
 * toggles entries and asks the hub to refresh its UI after each change. Every change to the
 * selection redraws all cells with notifyDataSetChanged.
 */
package com.jalbenex.realbird.ireader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalbenex.realbird.ireader.GlideApp;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.ActionModeHub;
import com.jalbenex.realbird.ireader.ui.widget.BookCoverView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

/**
 * 书架Adapter
 * <p>
 * Grid cells of the bookshelf: cover and title. In action mode a tap toggles the book in the
 * hub's selected list and the cell shows its check mark.
 */
public class BookGirdAdapter extends RecyclerView.Adapter<BookGirdAdapter.ViewHolder> {

    private OnBookshelfItemClickListener clickListener;
    private OnBookshelfItemLongClickListener longClickListener;
    private Context context;
    private List<ReaderBook> bookList;
    private ActionModeHub<ReaderBook> actionModeHub;
    private List<ReaderBook> selectedList;

    public interface OnBookshelfItemClickListener {
        void onItemClick(ReaderBook book);
    }

    public interface OnBookshelfItemLongClickListener {
        /**
         * @return true表示点击事件已经消费
         */
        boolean onItemLongClick(ReaderBook book);
    }

    /**
     * The list is kept by reference, so the caller's later changes show up once the adapter is
     * notified.
     */
    public BookGirdAdapter(Context context, List<ReaderBook> bookList, ActionModeHub<ReaderBook> actionModeHub) {
        this.context = context;
        this.actionModeHub = actionModeHub;
        this.bookList = bookList;
        // The hub's live list, so the hub's clear() also clears the marks here.
        this.selectedList = actionModeHub.getSelectedList();
    }

    public void setBookshelfItemClickListener(OnBookshelfItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBookshelfItemLongClickListener(OnBookshelfItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_bookshelf_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // book is captured at bind time, so both listeners act on the book this cell showed when
        // it was bound.
        final ReaderBook book = getItem(holder.getAdapterPosition());
        if (book == null) return;
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside action mode a click opens the book; in action mode it toggles the book.
                if (BookGirdAdapter.this.clickListener != null && !actionModeHub.isActionMode()) {
                    BookGirdAdapter.this.clickListener.onItemClick(book);
                } else if (actionModeHub.isActionMode()) {
                    updateChecked(book);
                    notifyDataSetChanged();
                    actionModeHub.updateActionModeUI();
                }
            }
        });

        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The pressed book is selected first, so it is marked when action mode starts.
                updateChecked(book);
                notifyDataSetChanged();
                // Outside action mode, the listener's answer is returned. With no listener set,
                // the book still stays marked and the press is consumed.
                if (BookGirdAdapter.this.longClickListener != null && !actionModeHub.isActionMode()) {
                    return BookGirdAdapter.this.longClickListener.onItemLongClick(book);
                } else if (actionModeHub.isActionMode()) {
                    actionModeHub.updateActionModeUI();
                }
                return true;
            }
        });

        holder.title.setText(book.getTitle());
        // A cell is checked when its book is in the shared list; the size test skips the contains
        // call when nothing is selected.
        holder.check.setSelected(selectedList.size() > 0 && selectedList.contains(book));
        // Outside action mode the mark is hidden, even if books are still in the list.
        holder.check.setVisibility(actionModeHub.isActionMode() ? View.VISIBLE : View.GONE);

        // Same cover handling as DiscoverAdapter: the title stays on the cover until an image
        // arrives.
        holder.cover.setBookTitle(book.getTitle());
        holder.cover.setCover(R.drawable.book_cover);
        if (!TextUtils.isEmpty(book.getCover())) {
            GlideApp.with(context).load(Uri.parse(book.getCover()))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // A failed load puts the default cover back with the title drawn on
                            // it; returning false lets Glide go on with its own failure handling.
                            holder.cover.setBookTitle(book.getTitle());
                            holder.cover.setCover(R.drawable.book_cover);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Once an image is ready the title text is cleared so it is not drawn
                            // over the cover, and returning false lets Glide still set the image
                            // into the view.
                            holder.cover.setBookTitle("");
                            return false;
                        }
                    }).placeholder(R.drawable.book_cover).centerCrop()
                    .into(holder.cover.getCoverView());
        } else {
            // A recycled cell drops any load of the earlier book still on its way.
            GlideApp.with(context).clear(holder.cover.getCoverView());
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    public ReaderBook getItem(int position) {
        // Returns null for a missing or empty list; any other position must lie in 0..size-1, or
        // get throws.
        if (bookList == null || bookList.size() == 0) {
            return null;
        }
        return bookList.get(position);
    }

    /**
     * Toggles membership. Both contains and remove rely on ReaderBook.equals.
     */
    public void updateChecked(ReaderBook book) {
        // Example: a book that is already selected is removed by a long press, so a second long
        // press on the same cell unmarks it.
        if (selectedList.contains(book)) {
            selectedList.remove(book);
        } else {
            selectedList.add(book);
        }
    }

    public void selectAll() {
        // Clearing first keeps books that were already selected from being added twice.
        selectedList.clear();
        selectedList.addAll(bookList);
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        selectedList.clear();
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Only counts are compared: with 10 books and 10 entries it is true. This holds only while
        // the list has no duplicates and contains only books from bookList.
        return selectedList.size() == bookList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private BookCoverView cover;

        private TextView title;

        private ImageView check;

        public ViewHolder(View view) {
            super(view);
            // The click listeners go on item_layout, not on the root view.
            this.view = view.findViewById(R.id.item_layout);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            check = view.findViewById(R.id.check);
        }
    }
}
