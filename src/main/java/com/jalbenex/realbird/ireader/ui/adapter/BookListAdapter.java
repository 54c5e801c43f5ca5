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
import com.jalbenex.realbird.ireader.GlideApp;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.widget.BookCoverView;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

/**
 * Search results: cover, title, author and description of each book. A row click passes the
 * book bound to that row to the listener.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ViewHolder> {

    private List<ReaderBook> bookList;
    private Context context;
    private OnItemClickListener listener;

    public BookListAdapter(Context context, List<ReaderBook> bookList) {
        this.bookList = bookList;
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_book_list_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReaderBook book = getItem(position);
        if (book == null) return;
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BookListAdapter.this.listener != null) {
                    BookListAdapter.this.listener.onItemClick(book);
                }
            }
        });

        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        holder.desc.setText(book.getDesc());
        // The title is drawn on the cover until a cover image arrives.
        holder.cover.setBookTitle(book.getTitle());
        holder.cover.setCover(R.drawable.book_cover);

        if (!TextUtils.isEmpty(book.getCover())) {
            GlideApp.with(context).load(Uri.parse(book.getCover()))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            holder.cover.setBookTitle(book.getTitle());
                            holder.cover.setCover(R.drawable.book_cover);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            holder.cover.setBookTitle("");
                            return false;
                        }
                    }).placeholder(R.drawable.book_cover).centerCrop()
                    .into(holder.cover.getCoverView());
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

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

        private TextView desc;

        private View view;

        ViewHolder(View view) {
            super(view);
            this.view = view.findViewById(R.id.item_layout);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            author = view.findViewById(R.id.author);
            desc = view.findViewById(R.id.desc);
        }
    }
}
