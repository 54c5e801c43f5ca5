/*
 * Lists reader themes as colour swatches in a RecyclerView, painting each row with its theme's
 * background colour and showing a check mark on the selected row. The selection is held as a row
 * index; a click tells the OnThemeItemClickListener, moves the check to that row and redraws all
 * rows.
 */
package com.jalbenex.realbird.reader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.reader.R;
import com.jalbenex.realbird.reader.core.ReaderTheme;

import java.util.List;

public class ReaderThemeAdapter extends RecyclerView.Adapter<ReaderThemeAdapter.ViewHolder> {

    private Context context;
    /**
     * Index of the checked row; it starts at 0, so the first theme is checked until
     * setCurrentTheme or a click changes it.
     */
    private int currentChecked;
    private OnThemeItemClickListener listener;
    private List<ReaderTheme> themeList;

    public ReaderThemeAdapter(Context context, List<ReaderTheme> themeList) {
        this.context = context;
        this.themeList = themeList;
    }
    /**
     * Does not notify the RecyclerView, so rows keep their old content until a redraw.
     */
    public void setThemeList(List<ReaderTheme> themeList) {
        this.themeList = themeList;
    }

    public void setOnThemeItemClickListener(OnThemeItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the enum ordinal as the row index, so the check lands on the right row only when
     * themeList is in enum declaration order; it does not redraw by itself.
     */
    public void setCurrentTheme(ReaderTheme currentTheme) {
        this.currentChecked = currentTheme.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.include_reader_theme_item, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int index = holder.getAdapterPosition();
        // The theme comes from the bind position while the check test uses the adapter position
        // captured above; for a normal bind both are the same.
        final ReaderTheme theme = getItem(position);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(theme);
                    // The listener is told first, then the check moves; with no listener set, a
                    // click changes nothing.
                    currentChecked = index;
                    notifyDataSetChanged();
                }
            }
        });

        // getBackground is used as a colour resource id and resolved against this adapter's
        // context.
        int color = ContextCompat.getColor(context, theme.getBackground());
        holder.view.setBackground(new ColorDrawable(color));
        if (currentChecked == index) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return themeList.size();
    }

    /**
     * Returns null when the list is null or empty.
     */
    public ReaderTheme getItem(int position) {
        if (themeList == null || themeList.size() == 0) {
            return null;
        }
        return themeList.get(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView checked;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView.findViewById(R.id.theme_color_view);
            this.checked = itemView.findViewById(R.id.theme_checked);
        }
    }

    public interface OnThemeItemClickListener {
        void onItemClick(ReaderTheme theme);
    }
}
