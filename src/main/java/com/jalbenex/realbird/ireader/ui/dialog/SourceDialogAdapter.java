/*
 * Binds reader sources to list rows, one row per source with a non-empty link, showing its last
 * chapter, name and update time. A selector icon appears on the row whose domain equals the
 * current domain. The constructor filters the given list into the adapter's own copy, and
 * setCurrentDomain and setItemClickListener are expected before rows are bound. A row click
 * records that source's domain as current and passes the source to the listener.
 */
package com.jalbenex.realbird.ireader.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.reader.model.ReaderSource;

import java.util.ArrayList;
import java.util.List;

public class SourceDialogAdapter extends RecyclerView.Adapter<SourceDialogAdapter.ViewHolder> {

    private Context context;
    private List<ReaderSource> sourceList;
    private OnItemClickListener listener;
    private String currentDomain;

    /**
     * Starts from an empty list, so the adapter shows no rows.
     */
    public SourceDialogAdapter(Context context) {
        this(context, new ArrayList<ReaderSource>());
    }

    public SourceDialogAdapter(Context context, List<ReaderSource> sourceList) {
        this.context = context;
        // Builds its own list, so later changes to the caller's list do not appear here; sources
        // with a null or empty link are dropped, e.g. three sources with one blank link give two
        // rows.
        this.sourceList = new ArrayList<>();
        for (ReaderSource source : sourceList) {
            if (!TextUtils.isEmpty(source.getLink())) {
                this.sourceList.add(source);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentDomain(String domain) {
        this.currentDomain = domain;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_dialog_source_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Reads the source by the holder's adapter position rather than the position argument.
        final ReaderSource source = getItem(holder.getAdapterPosition());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the field changes here; other rows' selectors reflect the new domain when
                // they are next bound.
                currentDomain = source.getDomain();
                if (listener != null) {
                    listener.onSourceItemClick(source);
                }
            }
        });
        holder.title.setText(source.getLastChapter());
        holder.source.setText(source.getName());
        holder.time.setText(context.getString(R.string.dialog_source_update_time, source.getUpdateTime()));

        // equals is called on the current domain, so setCurrentDomain must have been called before
        // rows are bound.
        if (currentDomain.equals(source.getDomain())) {
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.selector.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sourceList.size();
    }

    public ReaderSource getItem(int position) {
        // Returns null when the list is empty; otherwise the position must lie between 0 and size
        // minus one.
        return sourceList == null || sourceList.size() == 0 ? null : sourceList.get(position);
    }

    public interface OnItemClickListener {

        void onSourceItemClick(ReaderSource source);

    }

    /**
     * Looks up the row views once per inflated row; the click listener goes on the item_layout
     * view, not on the whole item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView title;
        private TextView time;
        private TextView source;
        private ImageView selector;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView.findViewById(R.id.item_layout);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.update_time);
            source = itemView.findViewById(R.id.source);
            selector = itemView.findViewById(R.id.selector);
        }

    }

}
