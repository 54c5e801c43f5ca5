/*
 * Shows a book's chapters in a RecyclerView, marking each title with a loaded or unloaded icon
 * depending on whether its chapter text file exists and is non-empty, and highlighting the row at
 * currentChapter. The file path comes from ReaderConfigure using the book hash and each chapter's
 * hash, the same rule the reader presenter uses when saving chapter text. Clicks go to an
 * OnItemClickListener with the chapter and its position.
 */
package com.jalbenex.realbird.reader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.common.Logger;
import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.ReaderConfigure;
import com.jalbenex.realbird.reader.model.ReaderChapter;

import java.io.File;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {

    private static final String TAG = "RealBird/Reader";

    private Context context;
    private String bookMd5;
    private OnItemClickListener listener;
    private List<ReaderChapter> chapterList;
    private ReaderConfigure configure;

    /**
     * Adapter position of the highlighted row, first row by default; only setCurrentChapter
     * changes it.
     */
    private int currentChapter = 0;

    public ChapterListAdapter(Context context, String bookMd5, List<ReaderChapter> chapterList, ReaderConfigure configure) {
        this.context = context;
        this.bookMd5 = bookMd5;
        this.chapterList = chapterList;
        this.configure = configure;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the rows are not redrawn until
     * something else notifies it.
     */
    public void setChapterList(List<ReaderChapter> chapterList) {
        this.chapterList = chapterList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentChapter(int position) {
        Logger.i(TAG, "set current chapter, position: %d", position);
        currentChapter = position;
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the list object the adapter already holds, so the list given to the
     * constructor or setChapterList is modified, then redraws all rows.
     */
    public void refreshChapter(List<ReaderChapter> chapterList) {
        this.chapterList.clear();
        this.chapterList.addAll(chapterList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.include_reader_chapter_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is captured at bind time, so a click reports the chapter and position this
        // row was bound with.
        final int index = holder.getAdapterPosition();
        final ReaderChapter chapter = getItem(index);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(chapter, index);
                    // Redraws every row after the listener runs, so icons pick up chapter files
                    // written since the last bind; the highlight moves only if setCurrentChapter
                    // was called.
                    notifyDataSetChanged();
                }
            }
        });
        // Checks the file system on each bind, so a chapter saved by the content download shows as
        // loaded on the next redraw.
        Drawable drawable = isReadable(bookMd5, chapter.getMd5()) ? context.getDrawable(R.drawable.reader_selector_chapter_load) :
                context.getDrawable(R.drawable.reader_selector_chapter_unload);
        holder.title.setText(chapter.getTitle());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (index == currentChapter) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }
        Logger.i(TAG, "onBindViewHolder, index: %d, current: %d", index, currentChapter);
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Returns null when the list is null or empty.
     */
    public ReaderChapter getItem(int position) {
        if (chapterList == null || chapterList.size() == 0) {
            return null;
        }
        return chapterList.get(position);
    }

    private boolean isReadable(String bookHash, String chapterHash) {
        File file = new File(configure.getRemoteChapterFile(bookHash, chapterHash));
        return file.exists() && file.length() > 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView title;

        public ViewHolder(View view) {
            super(view);
            this.view = view.findViewById(R.id.chapter_item);
            this.title = view.findViewById(R.id.title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ReaderChapter chapter, int position);
    }
}
