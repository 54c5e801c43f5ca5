/*
 * Holds the chapter list in LiveData; setChapters publishes a list with setValue on the main
 * thread, and each observer of getChapters then receives it, including observers added later.
 */
package com.jalbenex.realbird.ireader.ui.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalbenex.realbird.ireader.model.Chapter;

import java.util.List;

public class ChapterListViewModel extends ViewModel {
    private MutableLiveData<List<Chapter>> chapters = new MutableLiveData<>();

    public void setChapters(List<Chapter> chapters) {
        this.chapters.setValue(chapters);
    }

    public LiveData<List<Chapter>> getChapters() {
        return chapters;
    }
}
