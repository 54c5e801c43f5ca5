/*
 * Shows one discover category as a titled section with a vertical list of up to six books and a
 * view with id more. The view is its own presenter callback. refresh caps the category at
 * MAX_COUNT, sets the title and hands the category to HomePresenter. onLoadResult then fills the
 * shared list, and onFinishLoad reveals the section, which stays hidden until then. Tapping a book
 * passes it, with a ReaderSource built from its fields, to ContextUtil.startBookDetailActivity.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.model.Discover;
import com.jalbenex.realbird.ireader.ui.adapter.DiscoverAdapter;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.HomePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IHomeView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.model.ReaderSource;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroupView extends ConstraintLayout implements DiscoverAdapter.OnItemClickListener, IHomeView {
    private static final String TAG = "RealBird/APP";
    private View masterView;
    private TextView titleView;
    private Context context;
    private HomePresenter presenter;
    private Discover discover;

    private DiscoverAdapter adapter;
    private List<ReaderBook> bookList;

    /**
     * Set on the category in refresh and also used as the list's initial capacity.
     */
    private static final int MAX_COUNT = 6;

    public CategoryGroupView(Context context) {
        this(context, null);
    }

    public CategoryGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CategoryGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.include_category_group_view, this);
        masterView = findViewById(R.id.master_layout);
        // Hidden until onFinishLoad, so nothing shows before the first load finishes.
        masterView.setVisibility(View.GONE);
        titleView = findViewById(R.id.title);
        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // discover is set only by refresh, so before the first refresh this click does
                // nothing.
                if (discover != null) {
                    ContextUtil.startCategoryActivity(context, discover);
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_line));
        // The left and right insets take the common widget gap; top and bottom are zero.
        decoration.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0,
                context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recyclerView.addItemDecoration(decoration);
        bookList = new ArrayList<>(MAX_COUNT);
        // The adapter gets this very list object, which is why onLoadResult refills it rather than
        // assigning a new one.
        adapter = new DiscoverAdapter(context, bookList);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The presenter reports back through this view's IHomeView methods.
        presenter = new HomePresenter(context, this);
    }

    @Override
    public void onItemClick(ReaderBook readBook) {
        // The source copies id, domain, name, link, update time and last chapter from the book, so
        // the started screen receives the book's own source fields alongside the book.
        ReaderSource source = new ReaderSource();
        source.setBookId(readBook.getId());
        source.setDomain(readBook.getDomain());
        source.setName(readBook.getSource());
        source.setLink(readBook.getLink());
        source.setUpdateTime(readBook.getUpdateTime());
        source.setLastChapter(readBook.getLastChapter());
        ContextUtil.startBookDetailActivity(context, readBook, source);
    }

    @Override
    public void onLoadResult(List<ReaderBook> bookList) {
        // Clearing first drops the previous category's books; the incoming list then replaces them
        // in full before the adapter redraws.
        this.bookList.clear();
        this.bookList.addAll(bookList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinishLoad(int type, boolean isEmpty) {
        // The section is shown after every finished load, an empty one included.
        masterView.setVisibility(View.VISIBLE);
    }

    public void refresh(Discover discover) {
        this.discover = discover;
        // The limit is set on the category before the category is handed to the presenter; calling
        // refresh again replaces the stored category and the title.
        discover.setMaxCount(MAX_COUNT);
        titleView.setText(discover.getName());
        presenter.discover(discover);
    }

    @Override
    public void onStartLoad(int type) {

    }

    @Override
    public void onLoadError(int type, int errorRes) {

    }
}
