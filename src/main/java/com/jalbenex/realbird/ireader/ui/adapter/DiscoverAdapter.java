/*
 * Shows a list of ReaderBook entries in a RecyclerView, one inflated row per book with title,
 * author, description and cover. The list is held by reference and swapped by setBookList, and a
 * row click hands the bound book to the registered listener. Binding loads the cover URI through
 * Glide, and the bundled cover drawable with the title drawn over it is shown when the URI is
 * empty or the load fails.
 */
package com.jalbenex.realbird.ireader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalbenex.common.Logger;
import com.jalbenex.realbird.ireader.GlideApp;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.widget.BookCoverView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; the one-argument constructor starts it as an empty ArrayList.
     */
    private List<ReaderBook> bookList;
    private Context context;
    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnItemClickListener listener;
    private static final String TAG = "RealBird/APP";

    public DiscoverAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public DiscoverAdapter(Context context, List<ReaderBook> bookList) {
        this.bookList = bookList;
        this.context = context;
    }

    /**
     * Only replaces the reference; the RecyclerView shows the new list once a notify method is
     * called on this adapter.
     */
    public void setBookList(List<ReaderBook> bookList) {
        this.bookList = bookList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.include_home_category_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem returns null for an empty list, and the row is then left as it was.
        final ReaderBook book = getItem(position);
        if (book == null) return;
        // A fresh listener is set at every bind, so a recycled row reports the book it shows now,
        // not the one it showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DiscoverAdapter.this.listener != null) {
                    DiscoverAdapter.this.listener.onItemClick(book);
                }
            }
        });

        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        holder.desc.setText(book.getDesc());
        // The title is drawn over the cover first, so it is visible while the image loads.
        holder.cover.setBookTitle(book.getTitle());

        // A null or empty cover string skips Glide and goes straight to the bundled cover.
        if (!TextUtils.isEmpty(book.getCover())) {
            GlideApp.with(context).load(Uri.parse(book.getCover()))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // On failure the title stays over the fallback drawable; returning
                            // false lets Glide still pass the failure to the target.
                            holder.cover.setBookTitle(book.getTitle());
                            holder.cover.setCover(R.drawable.book_cover);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Once a real image arrives the title overlay is cleared; returning
                            // false lets Glide set the drawable on the target as usual.
                            holder.cover.setBookTitle("");
                            return false;
                        }
                    }).placeholder(R.drawable.book_cover).centerCrop()
                    .into(holder.cover.getCoverView());
        } else {
            // A recycled row drops the earlier book's image and any load still on its way.
            GlideApp.with(context).clear(holder.cover.getCoverView());
            holder.cover.setCover(R.drawable.book_cover);
        }
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often during layout.
        Logger.i(TAG, "getItemCount: %d", bookList.size());
        return bookList.size();
    }

    /**
     * Returns null only for a null or empty list; any other position is taken to be in range.
     */
    private ReaderBook getItem(int position) {
        if (bookList == null || bookList.size() == 0) {
            return null;
        }
        return bookList.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(ReaderBook book);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private BookCoverView cover;

        private TextView title;

        private TextView author;

        private TextView source;

        private TextView desc;

        private View view;

        ViewHolder(View view) {
            super(view);
            // Clicks are set on the inner item_layout view, not on the row root.
            this.view = view.findViewById(R.id.item_layout);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            author = view.findViewById(R.id.author);
            desc = view.findViewById(R.id.desc);
        }
    }
}
