/*
 * Shows a dialog listing a book's reader sources, with the current one marked. The Builder
 * collects the source list, current domain, click listener, context and fragment manager. build()
 * puts the list and domain into the arguments Bundle and assigns the rest straight to the new
 * dialog's fields. onCreateDialog reads the list and domain back from the arguments and hands
 * them, with the listener, to a SourceDialogAdapter in a vertical RecyclerView, which becomes the
 * view of an AlertDialog. show() relies on the manager from the Builder, so the dialog is meant to
 * be made through build().
 */
package com.jalbenex.realbird.ireader.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.reader.model.ReaderSource;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class SourceDialog extends DialogFragment {

    /**
     * onAttach overwrites the context the Builder assigned; it is used to inflate the layout, load
     * the divider resources and build the AlertDialog.
     */
    private Context context;
    /**
     * Only assigned by Builder.build() and only read by show().
     */
    private FragmentManager manager;
    private List<ReaderSource> sourceList;
    private String currentDomain;
    /**
     * A plain field, not stored in the arguments, passed to the adapter in onCreateDialog.
     */
    private SourceDialogAdapter.OnItemClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Drops the dialog title frame so the inflated layout is the whole content.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // The list and domain come from the arguments, which a dialog recreated by the fragment
        // manager keeps too.
        sourceList = requireArguments().getParcelableArrayList("source_list");
        currentDomain = requireArguments().getString("reader_source");

        View view = View.inflate(context, R.layout.include_dialog_source, null);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(context.getDrawable(R.drawable.divider_line));
        // Insets each divider by the common widget gap on the left and right only, so lines stop
        // short of the dialog edges.
        decoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0, context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recyclerView.addItemDecoration(decoration);
        // The adapter copies the list and keeps only sources with a non-empty link, so the dialog
        // can show fewer rows than sourceList holds.
        SourceDialogAdapter adapter = new SourceDialogAdapter(context, sourceList);
        adapter.setItemClickListener(listener);
        // The adapter compares each row's domain with this value to decide where the selector
        // shows.
        adapter.setCurrentDomain(currentDomain);
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Uses the stored manager and the fixed tag "source dialog"; it works on a dialog from
     * build(), where the manager was set.
     */
    public void show() {
        this.show(manager, "source dialog");
    }

    /**
     * Collects the values for one dialog; each setter returns the builder so calls can be chained,
     * and build() reads whatever was set.
     */
    public static class Builder {
        private Context context;
        private FragmentManager manager;
        private List<ReaderSource> sourceList;
        private String currentDomain;
        private SourceDialogAdapter.OnItemClickListener listener;

        public Builder(Context context, FragmentManager manager) {
            this.context = context;
            this.manager = manager;
        }

        public Builder setSourceList(List<ReaderSource> sourceList) {
            this.sourceList = sourceList;
            return this;
        }

        public Builder setCurrentDomain(String domain) {
            this.currentDomain = domain;
            return this;
        }

        public Builder setItemClickListener(SourceDialogAdapter.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The list and domain go to the arguments Bundle, which outlives the activity; the other
         * values are assigned to instance fields.
         */
        public SourceDialog build() {
            SourceDialog dialog = new SourceDialog();
            Bundle arguments = new Bundle();
            // Copies the list into a new ArrayList because the Bundle call takes one; the
            // ArrayList constructor throws on a null list, so setSourceList must be called before
            // build().
            arguments.putParcelableArrayList("source_list", new ArrayList<>(this.sourceList));
            arguments.putString("reader_source", this.currentDomain);
            dialog.setArguments(arguments);
            dialog.context = this.context;
            dialog.manager = this.manager;
            dialog.listener = this.listener;
            return dialog;
        }

    }
}
