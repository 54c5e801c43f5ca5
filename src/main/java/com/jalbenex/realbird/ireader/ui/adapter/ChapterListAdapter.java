/*
 * Inflates one include_chapter_list_item row per Chapter, using the context given at construction,
 * and shows the chapter's title field. The click handler reads the holder's adapter position at
 * click time rather than at bind time, so the index stays current after notified inserts or
 * removals. With no listener set, clicks are ignored.
 */
package com.jalbenex.realbird.ireader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.model.Chapter;

import java.util.List;

/**
 * Chapter titles of a book's catalogue. A row click passes the chapter and its index.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {

    private Context context;
    private List<Chapter> chapterList;
    private OnItemClickListener listener;

    public ChapterListAdapter(Context context, List<Chapter> chapterList) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes appear after the adapter is
        // notified.
        this.chapterList = chapterList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_chapter_list_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position always comes from RecyclerView within 0..getItemCount()-1, which is the list's
        // size.
        final Chapter chapter = chapterList.get(position);
        holder.title.setText(chapter.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // chapter is the one captured at bind time, while the index is read now.
                    listener.onItemClick(chapter, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Receives the clicked chapter and its row position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(Chapter chapter, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}
