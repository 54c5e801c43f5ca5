/*
 * Stores the context and fragment manager passed to its constructor; the class declares nothing
 * else.
 */
package com.jalbenex.realbird.ireader.ui.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public class DialogHelper {
    private Context context;
    private FragmentManager manager;

    public DialogHelper(Context context, FragmentManager manager) {
        this.context = context;
        this.manager = manager;
    }
}
