/*
 * Holds the list of SearchHistory entries; setHistories publishes it with setValue, so it must run
 * on the main thread, and observers of getHistories get the latest list once active.
 */
package com.jalbenex.realbird.ireader.ui.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalbenex.realbird.ireader.bean.SearchHistory;

import java.util.List;

public class SearchHistoryViewModel extends ViewModel {
    private MutableLiveData<List<SearchHistory>> histories = new MutableLiveData<>();

    public void setHistories(List<SearchHistory> histories) {
        this.histories.setValue(histories);
    }

    public LiveData<List<SearchHistory>> getHistories() {
        return histories;
    }
}
