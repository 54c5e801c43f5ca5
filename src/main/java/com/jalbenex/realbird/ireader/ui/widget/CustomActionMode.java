/*
 * Implements an action mode with two existing views instead of a system bar: a top view treated as
 * a Toolbar and a bottom view treated as a BottomNavigationViewEx. start slides both views in,
 * tints the bottom items and runs the create and prepare callbacks; invalidate reruns prepare.
 * finish slides both views out and reports destruction when the top animation starts and ends.
 * Title, subtitle and menu calls go straight to the top Toolbar, and the bottom menu and its
 * listener go to the bottom view.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.abs.ActionModeCallback;

public class CustomActionMode extends ActionMode {
    /**
     * May be null; every callback call below checks for it.
     */
    private ActionModeCallback callback;
    private Context context;
    private View customView;
    private View bottomView;

    public CustomActionMode(Context context, View customView, View bottomView, ActionModeCallback callback) {
        this.context = context;
        this.customView = customView;
        this.bottomView = bottomView;
        this.callback = callback;
    }

    public void start() {
        Animation topIn = AnimationUtils.loadAnimation(context, R.anim.top_in);
        customView.setVisibility(View.VISIBLE);
        customView.startAnimation(topIn);
        Animation bottomIn = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.startAnimation(bottomIn);
        // Rows are checked in order and the first match wins: enabled items take the selected
        // colour, items that are not checkable take the disable colour, and anything else takes
        // the normal colour.
        ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_checkable}, {}},
                new int[]{context.getResources().getColor(R.color.navigation_item_selected),
                        context.getResources().getColor(R.color.navigation_item_disable),
                        context.getResources().getColor(R.color.navigation_item_normal)});
        ((BottomNavigationViewEx) bottomView).setItemTextColor(colorStateList);
        ((BottomNavigationViewEx) bottomView).setItemIconTintList(colorStateList);
        if (callback != null) {
            // Both callbacks get a null menu, so they must reach menus through getMenu or
            // getBottomMenu.
            callback.onCreateActionMode(this, null);
            callback.onPrepareActionMode(this, null);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ((Toolbar) customView).setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        ((Toolbar) customView).setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        ((Toolbar) customView).setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        ((Toolbar) customView).setSubtitle(resId);
    }

    @Override
    public void setCustomView(View view) {
        // A null view is ignored and the current one kept; any replacement must be a Toolbar,
        // since the title, subtitle and menu methods cast it.
        if (view != null) {
            customView = view;
        }
    }

    @Override
    public void invalidate() {
        if (callback != null) {
            callback.onPrepareActionMode(this, null);
        }
    }

    @Override
    public void finish() {
        // The destroy callbacks hang on this animation, so they run only when a top view is
        // present.
        if (customView != null) {
            Animation topOut = AnimationUtils.loadAnimation(context, R.anim.top_out);
            topOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // onPrepareDestroyActionMode fires as the exit starts, while the top view is
                    // still visible.
                    if (callback != null) {
                        callback.onPrepareDestroyActionMode(CustomActionMode.this);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only after the animation ends, and onDestroyActionMode
                    // follows.
                    customView.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onDestroyActionMode(CustomActionMode.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            customView.startAnimation(topOut);
        }

        if (bottomView != null) {
            Animation bottomOut = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
            bottomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the bottom view waits for its own animation and is not tied to the
                    // callbacks.
                    bottomView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomView.startAnimation(bottomOut);
        }
    }

    @Override
    public Menu getMenu() {
        // This is the top Toolbar's menu, the one the callbacks must use, since they receive a
        // null menu.
        return ((Toolbar) customView).getMenu();
    }

    /**
     * The bottom view must be a BottomNavigationViewEx, or this cast throws ClassCastException.
     */
    public Menu getBottomMenu() {
        return ((BottomNavigationViewEx) bottomView).getMenu();
    }

    @Override
    public CharSequence getTitle() {
        return ((Toolbar) customView).getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return ((Toolbar) customView).getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        ((Toolbar) customView).setNavigationOnClickListener(listener);
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        ((Toolbar) customView).setOnMenuItemClickListener(listener);
    }

    public void setOnBottomMenuItemClickListener(BottomNavigationView.OnNavigationItemSelectedListener listener) {
        ((BottomNavigationViewEx) bottomView).setOnNavigationItemSelectedListener(listener);
    }
}
