package com.jalbenex.realbird.ireader.data;

import com.jalbenex.realbird.ireader.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalbenex.realbird.ireader.api.listener.MetaData;
import com.jalbenex.realbird.ireader.api.listener.SampleResponseListener;
import com.jalbenex.realbird.ireader.bean.SearchHistory;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DatabaseOperatorTest {

    @Before
    public void runIoWorkInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static List<String> keywords() {
        List<String> keywords = new ArrayList<>();
        DatabaseOperator.getInstance().readSearchHistory(new SampleResponseListener<List<SearchHistory>>() {
            @Override
            public void onNext(List<SearchHistory> histories, MetaData metaData) {
                for (SearchHistory history : histories) {
                    keywords.add(history.getKeyword());
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Collections.sort(keywords);
        return keywords;
    }

    @Test
    public void savesReadsAndCleansSearchHistory() {
        DatabaseOperator operator = DatabaseOperator.getInstance();
        operator.saveSearchHistory("云");
        operator.saveSearchHistory("星");
        operator.saveSearchHistory("星");
        assertEquals(List.of("云", "星"), keywords());

        operator.cleanSearchHistory("星");
        assertEquals(List.of("云"), keywords());

        operator.cleanAllSearchHistory(null);
        assertEquals(List.of(), keywords());
    }
}
