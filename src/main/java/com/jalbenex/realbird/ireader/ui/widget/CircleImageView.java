/*
 * Only forwards its code and XML constructors to de.hdodenhof's CircleImageView, which does all
 * the drawing and attribute handling.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The avatar view: a round image, as the served de.hdodenhof.circleimageview draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
