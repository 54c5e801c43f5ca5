/*
 * Shows a cover image and a title, inflated from a layout into this ConstraintLayout. The
 * constructor reads the cover, title and title size from XML attributes, falling back to the
 * BookCover style, and applies them to the inflated views. setCover and setBookTitle change those
 * views later.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbenex.realbird.ireader.R;

public class BookCoverView extends ConstraintLayout {
    private ImageView coverView;
    private TextView titleView;

    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BookCoverView, defStyleAttr, R.style.BookCover);
        // The cover falls back to book_cover when no background is set.
        int background = a.getResourceId(R.styleable.BookCoverView_coverSrc,
                R.drawable.book_cover);
        String bookTitle = a.getString(R.styleable.BookCoverView_bookName);
        // Zero means no size was given; getDimensionPixelSize has already converted units, so 16sp
        // at a font scale of 2 arrives as 32 and is applied below as pixels.
        int titleSize = a.getDimensionPixelSize(R.styleable.BookCoverView_bookNameSize, 0);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.include_book_cover, this);
        // These lookups need the inflate above, and the setters further down rely on these fields
        // being filled.
        coverView = findViewById(R.id.background);
        titleView = findViewById(R.id.book_name);
        coverView.setImageResource(background);
        // An empty or missing title leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(bookTitle)) {
            titleView.setText(bookTitle);
        }
        if (titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
    }

    public void setCover(@DrawableRes int resid) {
        coverView.setImageResource(resid);
    }

    public void setCover(Drawable drawable) {
        coverView.setImageDrawable(drawable);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setBookTitle(String title) {
        titleView.setText(title);
    }
}
