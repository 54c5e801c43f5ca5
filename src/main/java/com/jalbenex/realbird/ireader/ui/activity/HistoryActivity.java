/*
 * Lists books from reading history. A tap opens a book's detail page, and a long press enters a
 * custom action mode for choosing books to delete. HistoryPresenter reads history into bookList,
 * which HistoryListAdapter shares, and removes the selected books; results come back through the
 * IHistoryView callbacks. A ContentObserver on the book content uri reads history again whenever
 * that data changes. ActionModeHub holds the selection and the current mode, with this activity as
 * its listener. Its updates therefore reach updateActionModeUI, and leaving the mode resets the
 * hub to normal and clears the selection.
 */
package com.jalbenex.realbird.ireader.ui.activity;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.ActionModeHub;
import com.jalbenex.realbird.ireader.ui.abs.AbsContainerActivity;
import com.jalbenex.realbird.ireader.ui.abs.ActionModeCallback;
import com.jalbenex.realbird.ireader.ui.abs.IActionModeListener;
import com.jalbenex.realbird.ireader.ui.adapter.HistoryListAdapter;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.HistoryPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IHistoryView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.CustomActionMode;
import com.jalbenex.realbird.reader.data.field.DBField;
import com.jalbenex.realbird.reader.model.ReaderBook;
import com.jalbenex.realbird.reader.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读历史
 */
public class HistoryActivity extends AbsContainerActivity implements HistoryListAdapter.OnHistoryItemLongClickListener,
        HistoryListAdapter.OnHistoryItemClickListener, IActionModeListener, IHistoryView, ActionModeCallback {

    /**
     * Same instance the adapter holds; onReadHistory refills it in place.
     */
    private List<ReaderBook> bookList;
    private HistoryListAdapter adapter;
    private HistoryPresenter presenter;

    /**
     * Non-null only while the action mode is shown; onBackPressed uses this to close the mode
     * before leaving the screen.
     */
    private CustomActionMode actionMode;
    private ActionModeHub<ReaderBook> actionModeHub;

    /**
     * Built with a Handler on the thread that creates the activity, so onChange runs there.
     * onDestroy unregisters it and sets it to null.
     */
    private ContentObserver historyObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change under the book uri reloads the whole history list.
            presenter.readHistory();
        }
    };

    @Override
    public void onActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.setting_item_history_title);
    }

    @Override
    public void onCreateView(View container, Bundle savedInstanceState) {
        presenter = new HistoryPresenter(this, this);

        RecyclerView recycler = container.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        DividerDecoration divider = new DividerDecoration(context, RecyclerView.VERTICAL);
        divider.setDrawable(context.getDrawable(R.drawable.divider_line));
        divider.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0, context.getResources().getDimensionPixelSize(R.dimen.common_widget_gap), 0);
        recycler.addItemDecoration(divider);

        actionModeHub = new ActionModeHub<>();
        actionModeHub.setActionModeListener(this);
        bookList = new ArrayList<>();
        // The adapter gets the same hub as this activity, so selection state has a single owner.
        adapter = new HistoryListAdapter(context, bookList, actionModeHub);
        adapter.setHistoryItemClickListener(this);
        adapter.setHistoryItemLongClickListener(this);
        recycler.setAdapter(adapter);

        // The loading state stays until onReadHistory or a load callback switches to the list or
        // to an error.
        presenter.readHistory();
        updateUI(TYPE_LOADING);

        // With notifyForDescendants set to true, changes to child uris of the book uri also
        // trigger a reload.
        getContentResolver().registerContentObserver(DBField.Book.CONTENT_URI, true, historyObserver);
    }

    @Override
    public void onItemClick(ReaderBook readerBook) {
        ContextUtil.startBookDetailActivity(this, readerBook);
    }

    @Override
    public boolean onItemLongClick(ReaderBook readerBook) {
        // A long press always enters action mode and consumes the event; the pressed book is not
        // selected here.
        startSupportActionMode(this);
        return true;
    }

    /**
     * Uses CustomActionMode, shown in the layout's action_mode and action_mode_bottom views,
     * instead of the platform action mode. The normal toolbar is hidden while it is shown and
     * comes back in onDestroyActionMode.
     */
    @Override
    public ActionMode startSupportActionMode(ActionModeCallback callback) {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        actionMode = new CustomActionMode(this, findViewById(R.id.action_mode),
                findViewById(R.id.action_mode_bottom), callback);
        actionMode.start();
        return actionMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stores the mode passed in, so later calls work on the instance that is actually running.
        actionMode = (CustomActionMode) mode;
        actionMode.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                actionMode.finish();
            }
        });
        actionMode.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Select-all and unselect change only the adapter's selection; the hub call below
                // then refreshes the title and menu.
                switch (item.getItemId()) {
                    case R.id.menu_select_all:
                        adapter.selectAll();
                        break;
                    case R.id.menu_unselected:
                        adapter.unSelectAll();
                        break;
                }
                actionModeHub.updateActionModeUI();
                return false;
            }
        });
        actionMode.setOnBottomMenuItemClickListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Delete first asks for confirmation; nothing is removed until the dialog's OK
                // button.
                if (item.getItemId() == R.id.menu_delete) {
                    delete();
                }
                return false;
            }
        });
        // The hub must be in action mode before the update, or updateActionModeUI skips the menu
        // changes.
        actionModeHub.setCurrentMode(ActionModeHub.MODE.ACTION_MODE);
        actionModeHub.updateActionModeUI();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        actionMode = null;
    }

    @Override
    public void updateActionModeUI() {
        // The title shows the selected count; for example, 3 selected books fill the format string
        // with 3.
        actionMode.setTitle(getString(R.string.tool_bar_selected_title, actionModeHub.getSelectedList().size()));
        // Only one of select-all and unselect is visible: unselect when every row is selected.
        // Delete is enabled only when at least one book is selected.
        if (actionModeHub.isActionMode()) {
            actionMode.getMenu().findItem(R.id.menu_unselected).setVisible(adapter.isAllSelected());
            actionMode.getMenu().findItem(R.id.menu_select_all).setVisible(!adapter.isAllSelected());
            actionMode.getBottomMenu().findItem(R.id.menu_delete).setEnabled(actionModeHub.getSelectedList().size() > 0);
        }
    }

    @Override
    public void onPrepareDestroyActionMode(ActionMode mode) {
        // Returns the hub to normal mode with an empty selection, then redraws so rows drop their
        // selection state.
        actionModeHub.setCurrentMode(ActionModeHub.MODE.NORMAL);
        actionModeHub.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReadHistory(List<ReaderBook> books) {
        // With an empty history the error screen shows, but the list is still replaced, so old
        // rows disappear.
        if (books.size() == 0) {
            updateUI(TYPE_ERROR, R.string.result_data_error);
        } else {
            updateUI(TYPE_NORMAL);
        }
        bookList.clear();
        bookList.addAll(books);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartLoad(int type) {
        // TYPE_REMOVE_HISTORY is the delete operation, which matches the deleting text. Other types
        // show no dialog.
        if (type == HistoryPresenter.TYPE_REMOVE_HISTORY) {
            showProgressDialog(R.string.alert_deleting);
        }
    }

    @Override
    public void onLoadError(int type, int message) {
        // A failed delete closes the progress dialog, shows the message and leaves action mode. A
        // failure of any other type shows the message as the error screen.
        if (type == HistoryPresenter.TYPE_REMOVE_HISTORY) {
            dismissProgressDialog();
            ToastUtils.show(context, message);
            if (actionModeHub.isActionMode()) {
                actionMode.finish();
            }
        } else {
            updateUI(TYPE_ERROR, message);
        }
    }

    @Override
    public void onFinishLoad(int type, boolean isEmpty) {
        if (type == HistoryPresenter.TYPE_REMOVE_HISTORY) {
            dismissProgressDialog();

            ToastUtils.show(context, R.string.alert_delete_success);
            if (actionModeHub.isActionMode()) {
                actionMode.finish();
            }
        }
        // This runs for every type, so a delete that empties the history switches to the error
        // screen.
        if (isEmpty) {
            updateUI(TYPE_ERROR, R.string.result_data_error);
        } else {
            updateUI(TYPE_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (historyObserver != null) {
            // Unregistering stops reloads once the activity is gone.
            getContentResolver().unregisterContentObserver(historyObserver);
            historyObserver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the action mode; only a second back leaves the screen.
        if (actionMode != null) {
            actionMode.finish();
        } else {
            super.onBackPressed();
        }
    }

    private void delete() {
        new CommonDialog.Builder(context, getSupportFragmentManager(), CommonDialog.STYLE.CONFIRM).setTitle(R.string.alert_delete_title).setMessage(R.string.history_alert_delete).setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the hub's current selection to the presenter; the callbacks above handle
                // its TYPE_REMOVE_HISTORY results.
                presenter.removeHistory(actionModeHub.getSelectedList());
            }
        }).setNegativeButton(R.string.alert_cancel, null).build().show();
    }

    @Override
    public int filler() {
        // The layout must contain a view with the recycler id.
        return R.layout.include_recycler;
    }
}
