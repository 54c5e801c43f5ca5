/*
 * Styles a text view as a rounded button whose background and text colour change while it is
 * pressed. Colours, corner radius and stroke come from XML attributes or a style as resource ids
 * and pixel sizes. They are turned into a StateListDrawable of two GradientDrawables and a
 * matching ColorStateList. The constructor also centres the text and makes the view clickable and
 * focusable; setTextStyle rebuilds only the background and the text colours.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalbenex.realbird.ireader.R;

public class BubbleButton extends AppCompatTextView {
    /**
     * Kept so setTextStyle and createColor can read resources after construction.
     */
    private Context context;

    public BubbleButton(Context context) {
        this(context, null);
    }

    public BubbleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleButton,
                defStyleAttr, R.style.BubbleButton_Theme);
        int cornerRadius = a.getDimensionPixelSize(R.styleable.BubbleButton_bubbleRadius, 0);
        // These colour values are resource ids, not colours; createDrawable and createColor
        // resolve them later.
        int bgColor = a.getResourceId(R.styleable.BubbleButton_bubbleBackground, R.color.theme_color);
        int bgColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleBackgroundPressed, R.color.theme_color_light);
        int textColor = a.getResourceId(R.styleable.BubbleButton_bubbleFontColor, android.R.color.white);
        int textColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleFontColorPressed, R.color.text_editor_hint_color);
        // A width of zero, the default, means no border is drawn, so the stroke colours may stay
        // 0.
        int strokeWidth = a.getDimensionPixelSize(R.styleable.BubbleButton_bubbleStrokeWidth, 0);
        int strokeColor = a.getResourceId(R.styleable.BubbleButton_bubbleStroke, 0);
        int strokeColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleStrokePressed, 0);
        a.recycle();
        StateListDrawable bgDrawable = new StateListDrawable();
        // The pressed state must be added before the empty state set: a StateListDrawable uses the
        // first entry that matches, and the empty set matches every state, so in the other order
        // the pressed look would never show.
        bgDrawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(cornerRadius, strokeWidth, bgColorPressed, strokeColorPressed));
        bgDrawable.addState(new int[]{}, createDrawable(cornerRadius, strokeWidth, bgColor, strokeColor));
        ColorStateList textStateList = createColor(textColorPressed, textColor);
        this.setGravity(Gravity.CENTER);
        this.setBackground(bgDrawable);
        this.setTextColor(textStateList);
        this.setClickable(true);
        this.setFocusable(true);
    }

    public void setTextStyle(@StyleRes int resId) {
        // Reads from the style resource alone, without attributes or a default style, so any
        // attribute the style omits falls back to the same defaults as the constructor.
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.BubbleButton);
        int cornerRadius = a.getDimensionPixelSize(R.styleable.BubbleButton_bubbleRadius, 0);
        int bgColor = a.getResourceId(R.styleable.BubbleButton_bubbleBackground, R.color.theme_color);
        int bgColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleBackgroundPressed, R.color.theme_color_light);
        int textColor = a.getResourceId(R.styleable.BubbleButton_bubbleFontColor, android.R.color.white);
        int textColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleFontColorPressed, R.color.text_editor_hint_color);
        int strokeWidth = a.getDimensionPixelSize(R.styleable.BubbleButton_bubbleStrokeWidth, 0);
        int strokeColor = a.getResourceId(R.styleable.BubbleButton_bubbleStroke, 0);
        int strokeColorPressed = a.getResourceId(R.styleable.BubbleButton_bubbleStrokePressed, 0);
        a.recycle();
        StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(cornerRadius, strokeWidth, bgColorPressed, strokeColorPressed));
        bgDrawable.addState(new int[]{}, createDrawable(cornerRadius, strokeWidth, bgColor, strokeColor));
        ColorStateList textStateList = createColor(textColorPressed, textColor);
        // Gravity, clickability and focus set by the constructor stay as they are.
        this.setBackground(bgDrawable);
        this.setTextColor(textStateList);
    }

    private Drawable createDrawable(int cornerRadius, int strokeWidth, int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The stroke is set only for a positive width, so strokeColor is resolved only then.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, getResources().getColor(strokeColor));
        }
        drawable.setColor(getResources().getColor(color));
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    private ColorStateList createColor(int pressedColor, int defaultColor) {
        // Index 0 holds the pressed state and index 1 the empty catch-all; as with the background,
        // the first matching row wins, so the pressed row must come first.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};
        int[] colors = new int[2];
        colors[0] = context.getResources().getColor(pressedColor);
        colors[1] = context.getResources().getColor(defaultColor);
        return new ColorStateList(states, colors);
    }
}
