/*
 * Shows a titled button inflated from a layout, with its title read from the interestTitle XML
 * attribute and no default style. Click listeners are registered on the inflated master_layout
 * child instead of on this container.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbenex.realbird.ireader.R;

public class InterestButton extends ConstraintLayout {
    private ImageView checkbox;

    public InterestButton(Context context) {
        this(context, null);
    }

    public InterestButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public InterestButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InterestButton,
                defStyleAttr, 0);
        // A missing attribute gives null, and setText then shows no text.
        String defText = a.getString(R.styleable.InterestButton_interestTitle);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.include_interest_button, this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(defText);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The layout inflated in the constructor must contain a master_layout view, or
        // findViewById returns null here.
        findViewById(R.id.master_layout).setOnClickListener(l);
    }
}
