/*
 * Shows the user's books in a four-column grid and lets them select and delete several at once
 * through an action mode. The presenter loads the bookshelf and calls back onRefreshBookshelf,
 * which pushes the books into a BookshelfViewModel scoped to the activity. Its LiveData observer
 * copies them into the list the adapter reads, switches between the empty and grid groups and
 * updates the count. A ContentObserver on the books content URI and onResume both ask the
 * presenter to refresh. A bound download service lets a delete first stop the selected books'
 * downloads, and an ActionModeHub holds the selection and mode shared by the adapter and the
 * action bar.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.common.Logger;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.service.IDownloadCallback;
import com.jalbenex.realbird.ireader.service.IDownloadService;
import com.jalbenex.realbird.ireader.ui.ActionModeHub;
import com.jalbenex.realbird.ireader.ui.abs.ActionModeCallback;
import com.jalbenex.realbird.ireader.ui.abs.BaseActivity;
import com.jalbenex.realbird.ireader.ui.abs.BaseFragment;
import com.jalbenex.realbird.ireader.ui.abs.IActionModeListener;
import com.jalbenex.realbird.ireader.ui.adapter.BookGirdAdapter;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.BookshelfPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IBookshelfView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.vm.BookshelfViewModel;
import com.jalbenex.realbird.ireader.ui.widget.CustomActionMode;
import com.jalbenex.realbird.reader.data.field.DBField;
import com.jalbenex.realbird.reader.model.ReaderBook;

import java.util.ArrayList;
import java.util.List;

public class BookshelfFragment extends BaseFragment implements BookGirdAdapter.OnBookshelfItemClickListener,
        BookGirdAdapter.OnBookshelfItemLongClickListener, IBookshelfView, ActionModeCallback, IActionModeListener {

    private static final String TAG = "RealBird/APP";

    private Group emptyGroup;
    private Group recyclerGroup;
    private TextView bookCountView;
    private RecyclerView recycler;
    private BookGirdAdapter adapter;
    /**
     * The one list the adapter reads; the LiveData observer clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<ReaderBook> readerBooks;
    private BookshelfViewModel viewModel;

    private BookshelfPresenter presenter;

    private CustomActionMode actionMode;
    /**
     * Shared with the adapter: it tracks whether the grid is in action mode and which books are
     * selected, and calls back updateActionModeUI on this fragment.
     */
    private ActionModeHub<ReaderBook> actionModeHub;

    /**
     * Guards bindDownloadService and unbindDownloadService so each bind is paired with a single
     * unbind.
     */
    private boolean isRemoteBind = false;
    /**
     * Null until the binding connects, and cleared again on disconnect or unbind; callers check it
     * before use.
     */
    private IDownloadService downloadService = null;
    /**
     * Runs on the main looper, so the presenter refresh happens on the UI thread. It is registered
     * with each view and unregistered in onDestroyView.
     */
    private ContentObserver bookshelfObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.i("RealBird/APP", "history observer, uri: %s", uri.toString());
            presenter.refreshBookshelf();
        }
    };


    /**
     * Registers the download callback when the service connects and unregisters it when it
     * disconnects; a RemoteException is only printed.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = IDownloadService.Stub.asInterface(service);
            try {
                // 注册回调
                downloadService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                downloadService.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                downloadService = null;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView first calls refreshBookshelf on it.
        presenter = new BookshelfPresenter(context, this);
        actionModeHub = new ActionModeHub<>();
        actionModeHub.setActionModeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);

        emptyGroup = view.findViewById(R.id.empty_group);
        recyclerGroup = view.findViewById(R.id.recycler_group);

        bookCountView = view.findViewById(R.id.count);
        // Shows a count of 0 until the LiveData observer delivers the books.
        bookCountView.setText(getString(R.string.bookshelf_count, 0));

        View searchView = view.findViewById(R.id.to_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextUtil.startSearchActivity(requireContext());
            }
        });

        // Scoped to the activity, so every fragment that asks from the same activity gets this
        // instance and its book list.
        viewModel = new ViewModelProvider(requireActivity()).get(BookshelfViewModel.class);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // resume with a new view.
        viewModel.getReadBooks().observe(getViewLifecycleOwner(), new Observer<List<ReaderBook>>() {
            @Override
            public void onChanged(List<ReaderBook> readerBooks) {
                // readerBooks is created further down in this method; LiveData only delivers once
                // the view lifecycle is started, after onCreateView returns.
                BookshelfFragment.this.readerBooks.clear();
                if (readerBooks != null) {
                    BookshelfFragment.this.readerBooks.addAll(readerBooks);
                }
                // Null or empty shows the empty group, otherwise the grid; e.g. 5 books show the
                // grid and a count of 5.
                if (readerBooks == null || readerBooks.size() == 0) {
                    emptyGroup.setVisibility(View.VISIBLE);
                    recyclerGroup.setVisibility(View.GONE);
                } else {
                    emptyGroup.setVisibility(View.GONE);
                    recyclerGroup.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                bookCountView.setText(getString(R.string.bookshelf_count, adapter.getItemCount()));
            }
        });

        recycler = view.findViewById(R.id.recycler);
        // Four columns: 10 books fill three rows, the last holding two.
        recycler.setLayoutManager(new GridLayoutManager(context, 4));
        readerBooks = new ArrayList<>();
        adapter = new BookGirdAdapter(context, readerBooks, actionModeHub);
        adapter.setBookshelfItemClickListener(this);
        adapter.setBookshelfItemLongClickListener(this);
        recycler.setAdapter(adapter);

        // Binds at most once per view because of isRemoteBind; onDestroyView unbinds.
        bindDownloadService();
        presenter.refreshBookshelf();

        if (bookshelfObserver != null) {
            // Passing true also reports changes to URIs below the books URI.
            requireContext().getContentResolver().registerContentObserver(
                    DBField.Book.CONTENT_URI, true, bookshelfObserver);
        }


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause; onResume starts a new refresh when the fragment returns.
        presenter.unsubscribe();
    }

    @Override
    public void onItemClick(ReaderBook book) {
        ContextUtil.startReaderActivity(context, book);
    }

    @Override
    public boolean onItemLongClick(ReaderBook book) {
        ((BaseActivity)requireActivity()).startSupportActionMode(this);
        return true;
    }

    @Override
    public void onRefreshBookshelf(List<ReaderBook> books) {
        // Results go through the ViewModel, so the LiveData observer in onCreateView updates the
        // grid.
        viewModel.setReaderBooks(books);
    }

    @Override
    public void onReadBook(ReaderBook book) {

    }

    @Override
    public void onStartLoad(int tag) {
        // Only TYPE_DELETE (deleting books) shows progress.
        switch (tag) {
            case BookshelfPresenter.TYPE_DELETE:
                showProgressDialog(R.string.alert_deleting);
                break;
        }
    }

    @Override
    public void onLoadError(int tag, int resId) {
        // The progress dialog is dismissed for every tag, although only TYPE_DELETE shows it.
        dismissProgressDialog();
        switch (tag) {
            case BookshelfPresenter.TYPE_DELETE:
                ToastUtils.show(requireContext(), resId);
                // A failed delete also ends action mode, which clears the selection through
                // onPrepareDestroyActionMode.
                if (actionModeHub.isActionMode()) {
                    actionMode.finish();
                }
                break;
        }
    }

    @Override
    public void onFinishLoad(int tag, boolean success) {

        dismissProgressDialog();
        switch (tag) {
            case BookshelfPresenter.TYPE_DELETE:
                ToastUtils.show(requireContext(), R.string.alert_delete_success);
                // Leaving action mode resets the hub to normal and redraws the grid without
                // selection marks.
                if (actionModeHub.isActionMode()) {
                    actionMode.finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Logger.i("RealBird/APP", "onCreateActionMode, mode: %s", mode);
        // The cast requires the mode created for this callback to be a CustomActionMode, which
        // supplies the navigation, menu and bottom menu used below.
        actionMode = (CustomActionMode) mode;
        actionMode.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMode.finish();
            }
        });
        actionMode.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_select_all) {
                    adapter.selectAll();
                } else if (itemId == R.id.menu_unselected) {
                    adapter.unSelectAll();
                }
                // Refreshes the title and menus after a select all or unselect all; returning
                // false leaves the event unhandled.
                actionModeHub.updateActionModeUI();
                return false;
            }
        });
        actionMode.setOnBottomMenuItemClickListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.menu_delete) {
                    delete();
                }
                return false;
            }
        });
        // The hub must be in action mode before updateActionModeUI, which only adjusts the menus
        // in that mode; returning true lets the mode start.
        actionModeHub.setCurrentMode(ActionModeHub.MODE.ACTION_MODE);
        actionModeHub.updateActionModeUI();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        ((BaseActivity)requireActivity()).onSupportActionModeStarted(mode);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onPrepareDestroyActionMode(ActionMode mode) {
        // Resets the mode and the selection, then redraws every cell so selection marks disappear.
        actionModeHub.setCurrentMode(ActionModeHub.MODE.NORMAL);
        actionModeHub.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((BaseActivity)requireActivity()).onSupportActionModeFinished(mode);
    }

    @Override
    public void updateActionModeUI() {
        // The title shows the selection count, e.g. three selected books put 3 into the selected
        // title string.
        actionMode.setTitle(getString(R.string.tool_bar_selected_title, actionModeHub.getSelectedList().size()));
        if (actionModeHub.isActionMode()) {
            // Exactly one of select all and unselect shows: unselect when every book is selected,
            // select all otherwise; delete stays disabled while nothing is selected.
            actionMode.getMenu().findItem(R.id.menu_unselected).setVisible(adapter.isAllSelected());
            actionMode.getMenu().findItem(R.id.menu_select_all).setVisible(!adapter.isAllSelected());
            actionMode.getBottomMenu().findItem(R.id.menu_delete).setEnabled(!(actionModeHub.getSelectedList().size() <= 0));
        }
    }

    private void delete() {
        // Asks for confirmation first; nothing is stopped or deleted if the user cancels.
        new CommonDialog.Builder(activity, getParentFragmentManager(), CommonDialog.STYLE.CONFIRM)
                .setTitle(R.string.alert_delete_title)
                .setMessage(R.string.dialog_bookshelf_alert_delete)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stops each selected book's download before the presenter deletes the
                        // books; a RemoteException for one book is printed and the loop goes on
                        // with the next.
                        for (int index = 0, size = actionModeHub.getSelectedList().size(); index< size; index++) {
                            long bookId = actionModeHub.getSelectedList().get(index).getId();
                            try {
                                // the service may not be connected yet
                                if (downloadService != null) downloadService.stop(bookId);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Progress and result come back through onStartLoad, onLoadError and
                        // onFinishLoad with TYPE_DELETE.
                        presenter.deleteBooks(actionModeHub.getSelectedList());
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .build()
                .show();
    }

    /**
     * Registered with the service on connect; every method body is empty, so download events
     * change nothing on this screen.
     */
    private IDownloadCallback callback = new IDownloadCallback.Stub() {

        @Override
        public void onStart(long bookId, int chapters) throws RemoteException {

        }

        @Override
        public void onFinish(long bookId, int status) throws RemoteException {

        }

        @Override
        public void onStop(long bookId, int status) throws RemoteException {

        }

        @Override
        public void onProgress(long bookId, int progress, int total) throws RemoteException {

        }

    };

    private void bindDownloadService() {
        if (!isRemoteBind) {
            // Binds through an action restricted to this app's package; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intentService = new Intent("com.jalbenex.realbird.ireader.ACTION_DOWNLOAD_SERVICE");
            intentService.setPackage("com.jalbenex.realbird.ireader");
            context.bindService(intentService, connection, Context.BIND_AUTO_CREATE);
            isRemoteBind = true;
        }
    }

    /**
     * Clears the service reference here because onServiceDisconnected is not called on a normal
     * unbind.
     */
    private void unbindDownloadService() {
        if (isRemoteBind) {
            context.unbindService(connection);
            downloadService = null;
            isRemoteBind = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes each time the fragment returns to the foreground, after the unsubscribe in
        // onPause.
        presenter.refreshBookshelf();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the service and removes the observer registered in onCreateView, so neither
        // outlives this view.
        unbindDownloadService();
        if (bookshelfObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(bookshelfObserver);
        }
    }
}
