/*
 * Lists reading-history books with title, author, source and last-read date, and supports a
 * multi-select mode driven by an ActionModeHub. The selection is the hub's own list, taken once in
 * the constructor, so the adapter and the hub read and change the same selected books. A plain
 * click passes the book to the click listener unless action mode is on; in that mode it toggles
 * the book instead. A long click always toggles the book, then either defers to the long-click
 * listener or refreshes the hub's UI. Each toggle redraws every row, so the radio marks and their
 * visibility follow the selection and the mode.
 */
package com.jalbenex.realbird.ireader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.common.utility.DateUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.ActionModeHub;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.List;

/**
 * 浏览历史Adapter
 * <p>
 * 数据源/ 书籍列表
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    private OnHistoryItemClickListener clickListener;
    private OnHistoryItemLongClickListener longClickListener;
    private Context context;
    private static final String TAG = "RealBird/APP";
    private List<ReaderBook> bookList;
    /**
     * Must be non-null when passed to the constructor, because the constructor reads its selected
     * list.
     */
    private ActionModeHub<ReaderBook> actionModeHub;
    /**
     * The same object as actionModeHub.getSelectedList(), so changes made here are seen by the
     * hub.
     */
    private List<ReaderBook> selectedList;

    public interface OnHistoryItemClickListener {
        void onItemClick(ReaderBook book);
    }

    public interface OnHistoryItemLongClickListener {
        /**
         * @return true表示点击事件已经消费
         */
        boolean onItemLongClick(ReaderBook book);
    }

    /**
     * An empty bookList is allowed; rows then come only from later list changes.
     */
    public HistoryListAdapter(Context context, List<ReaderBook> bookList, ActionModeHub<ReaderBook> actionModeHub) {
        this.context = context;
        this.actionModeHub = actionModeHub;
        this.bookList = bookList;
        this.selectedList = actionModeHub.getSelectedList();
    }

    public void setBookList(List<ReaderBook> bookList) {
        this.bookList = bookList;
    }

    public void setHistoryItemClickListener(OnHistoryItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHistoryItemLongClickListener(OnHistoryItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the hub used for mode checks and UI updates; selectedList keeps the list taken from
     * the hub given to the constructor.
     */
    public void setActionModeHub(ActionModeHub<ReaderBook> actionModeHub) {
        this.actionModeHub = actionModeHub;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_history_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The book is captured as final so the click handlers below act on the book this row was
        // bound to.
        final ReaderBook book = getItem(holder.getAdapterPosition());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With action mode off and no click listener, the click does nothing.
                if (HistoryListAdapter.this.clickListener != null && !actionModeHub.isActionMode()) {
                    HistoryListAdapter.this.clickListener.onItemClick(book);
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
                // The toggle comes before the mode check, so the book is already in the selected
                // list when the long-click listener runs.
                updateChecked(book);
                notifyDataSetChanged();
                if (HistoryListAdapter.this.longClickListener != null && !actionModeHub.isActionMode()) {
                    // The listener's return value decides whether the long click counts as
                    // consumed; in action mode, or with no listener, it is always consumed.
                    return HistoryListAdapter.this.longClickListener.onItemLongClick(book);
                } else if (actionModeHub.isActionMode()) {
                    actionModeHub.updateActionModeUI();
                }
                return true;
            }
        });

        holder.title.setText(book.getTitle());
        // The selected state is membership in the shared list, and contains compares books with
        // their equals method.
        if (selectedList.size() > 0) {
            holder.radio.setSelected(selectedList.contains(book));
        } else {
            holder.radio.setSelected(false);
        }
        holder.author.setText(book.getAuthor());
        holder.source.setText(book.getSource());

        String lastReadDate;
        // The last-read value is formatted as year-month-day and inserted into the
        // history_last_read_time string.
        lastReadDate = DateUtils.dateConvert(book.getLastRead(), "yyyy-MM-dd");
        holder.lastRead.setText(context.getString(R.string.history_last_read_time, lastReadDate));
        // The radio mark is shown only in action mode, so it is hidden after the mode ends even
        // for books that are still selected.
        if (actionModeHub.isActionMode()) {
            holder.radio.setVisibility(View.VISIBLE);
        } else {
            holder.radio.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    public ReaderBook getItem(int position) {
        if (bookList == null || bookList.size() == 0) {
            return null;
        }
        return bookList.get(position);
    }

    /**
     * Toggles membership: a selected book is removed and any other book is added. A book is added
     * only when absent, so this method never creates duplicates.
     */
    public void updateChecked(ReaderBook book) {
        if (selectedList.contains(book)) {
            selectedList.remove(book);
        } else {
            selectedList.add(book);
        }
    }

    /**
     * Removes each selected book from the displayed list; selectedList is left unchanged and the
     * view is not notified.
     */
    public void deleteSelected() {
        if (selectedList.size() > 0) {
            for (ReaderBook book : selectedList) {
                bookList.remove(book);
            }
        }
    }

    /**
     * Replaces the shared selection with every displayed book, then redraws all rows.
     */
    public void selectAll() {
        selectedList.clear();
        selectedList.addAll(bookList);
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        selectedList.clear();
        notifyDataSetChanged();
    }

    /**
     * Compares sizes only: with 3 books shown and 3 selected it returns true, and likewise with 0
     * and 0.
     */
    public boolean isAllSelected() {
        return selectedList.size() == bookList.size();
    }

    /**
     * Looks up each row's views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private TextView title;

        private TextView author;

        private TextView source;

        private TextView lastRead;

        private View radioBackground;

        private ImageView radio;

        public ViewHolder(View view) {
            super(view);
            this.view = view.findViewById(R.id.item_layout);
            title = view.findViewById(R.id.title);
            author = view.findViewById(R.id.author);
            source = view.findViewById(R.id.source);
            lastRead = view.findViewById(R.id.last_read);
            radioBackground = view.findViewById(R.id.radio_background);
            radio = view.findViewById(R.id.radio);
        }
    }
}
