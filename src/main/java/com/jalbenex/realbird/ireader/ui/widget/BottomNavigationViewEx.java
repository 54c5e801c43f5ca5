/*
 * Adds helpers to the Material bottom bar. Label sizing walks the whole view tree collecting
 * TextViews, so it resizes every text inside the bar, not only the item labels. The bar always
 * holds its own selectedListener, which first asks the caller's listener and then moves an
 * attached ViewPager to the index of the selected item. A page change calls setCurrentItem, so the
 * bar and the pager follow each other in both directions.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomNavigationView with switches for label animation and shifting mode, a label text size and
 * a ViewPager kept in step with the selected item.
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    /**
     * The caller's listener; it is only called from selectedListener.
     */
    private OnItemSelectedListener listener;
    private ViewPager viewPager;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Without animation the selected label keeps the size of the others.
     */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            // Takes the smallest current label size: labels at 12px and at 14px (the selected one)
            // all become 12px. If no TextView is found, nothing is resized.
            float size = Float.MAX_VALUE;
            for (TextView label : findLabels(this, new ArrayList<TextView>())) {
                size = Math.min(size, label.getTextSize());
            }
            setLabelSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Shifting mode shows only the selected item's label; otherwise every label is shown.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_SELECTED : LABEL_VISIBILITY_LABELED);
    }

    /**
     * @param sp label text size in sp
     */
    public void setTextSize(float sp) {
        setLabelSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setCurrentItem(int index) {
        // index is a menu position, so 0 selects the first item; an index past the menu's size
        // makes getItem throw.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    /**
     * Selecting an item shows the page of the same position, and a page change selects its item.
     */
    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The super method is used because the override would store selectedListener as the
        // caller's listener, and selectedListener would then call itself.
        super.setOnItemSelectedListener(selectedListener);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the item runs selectedListener, which moves the pager to the page it
                // is already on.
                setCurrentItem(position);
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        // the caller's listener runs first, inside the one that also moves the pager
        this.listener = listener;
        super.setOnItemSelectedListener(selectedListener);
    }

    private final OnItemSelectedListener selectedListener = new OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // A caller's listener that returns false vetoes the selection: the pager stays where
            // it is and the item is not shown as selected.
            if (listener != null && !listener.onNavigationItemSelected(item)) {
                return false;
            }
            if (viewPager != null) {
                Menu menu = getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    // Items are matched by identity to find their index in the menu.
                    if (menu.getItem(i) == item) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
            return true;
        }
    };

    private void setLabelSize(int unit, float size) {
        for (TextView label : findLabels(this, new ArrayList<TextView>())) {
            label.setTextSize(unit, size);
        }
    }

    /**
     * Depth-first; everything is collected into the list passed in, and that list is returned.
     */
    private static List<TextView> findLabels(View view, List<TextView> labels) {
        if (view instanceof TextView) {
            labels.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findLabels(group.getChildAt(i), labels);
            }
        }
        return labels;
    }
}
