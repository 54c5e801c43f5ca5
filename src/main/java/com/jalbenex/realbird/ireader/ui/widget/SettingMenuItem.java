/*
 * Builds one settings row from the SettingMenuItem attributes: title, hint, an icon or avatar, a
 * group summary, an arrow and a divider style. The constructor reads the attributes, inflates the
 * layout and sets each child's visibility once. Title and hint are each written to both a normal
 * view and a matching shadow view. Later setters change text or images but mostly not visibility.
 * The summary setters are the exception, since they also show the group header. isAvatar is fixed
 * at construction and decides which image view the icon setters and getIconView use. Click
 * listeners are attached to the inner background view rather than to the row itself.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbenex.realbird.ireader.R;

/**
 * 设置模块统一的条目
 */
public class SettingMenuItem extends ConstraintLayout {

    /**
     * Values of the menuDivider attribute. Any other number hides all divider views, the same as
     * DIVIDER_NONE.
     */
    private static final int DIVIDER_NONE = 0;
    private static final int DIVIDER_LINE = 1;
    private static final int DIVIDER_SHADOW = 2;

    /**
     * 菜单标题
     */
    private TextView titleView;
    /**
     * Receives the same text, color, size and icon as titleView.
     */
    private TextView titleShadowView;
    /**
     * 菜单提示
     */
    private TextView hintView;
    private TextView hintShadowView;
    /**
     * 菜单标题分组
     */
    private TextView summaryView;
    /**
     * 菜单图标
     */
    private ImageView iconView;
    /**
     * 向右箭头
     */
    private ImageView arrowView;
    /**
     * 用户头像
     */
    private CircleImageView avatarView;
    /**
     * 是否头像？
     */
    private boolean isAvatar;

    public SettingMenuItem(Context context) {
        this(context, null);
    }

    public SettingMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingMenuItem,
                defStyleAttr, R.style.SettingMenuItem);

        String title = typedArray.getString(R.styleable.SettingMenuItem_menuTitle);
        // 0 when the attribute is absent. The size is applied only when positive, so the layout's
        // default size is kept otherwise.
        int titleSize = typedArray.getDimensionPixelSize(R.styleable.SettingMenuItem_menuTitleSize, 0);
        int titleColor = typedArray.getColor(R.styleable.SettingMenuItem_menuTitleColor,
                getResources().getColor(R.color.text_color_setting_title, null));
        int titleIcon = typedArray.getResourceId(R.styleable.SettingMenuItem_menuTitleIcon, 0);

        String hint = typedArray.getString(R.styleable.SettingMenuItem_menuHint);
        // The hint size comes from the menuMinorTextSize attribute.
        int hintSize = typedArray.getDimensionPixelSize(R.styleable.SettingMenuItem_menuMinorTextSize, 0);
        int hintColor = typedArray.getColor(R.styleable.SettingMenuItem_menuHintColor,
                getResources().getColor(R.color.text_color_setting_hint, null));

        int icon = typedArray.getResourceId(R.styleable.SettingMenuItem_menuIcon, 0);
        String summary = typedArray.getString(R.styleable.SettingMenuItem_menuSummary);
        boolean arrow = typedArray.getBoolean(R.styleable.SettingMenuItem_menuWithArrow, false);

        isAvatar = typedArray.getBoolean(R.styleable.SettingMenuItem_menuHasAvatar, false);

        // Defaults to a plain line when the attribute is not set.
        int dividerLine = typedArray.getInt(R.styleable.SettingMenuItem_menuDivider, DIVIDER_LINE);

        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.include_settings_menu_item, this);

        // divider_layout is shown whenever either divider is used, with exactly one of line or
        // shadow visible inside it.
        if (dividerLine == DIVIDER_LINE) {
            findViewById(R.id.divider_layout).setVisibility(VISIBLE);
            findViewById(R.id.divider_line).setVisibility(VISIBLE);
            findViewById(R.id.divider_shadow).setVisibility(GONE);
        } else if (dividerLine == DIVIDER_SHADOW) {
            findViewById(R.id.divider_layout).setVisibility(VISIBLE);
            findViewById(R.id.divider_line).setVisibility(GONE);
            findViewById(R.id.divider_shadow).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.divider_layout).setVisibility(GONE);
            findViewById(R.id.divider_line).setVisibility(GONE);
            findViewById(R.id.divider_shadow).setVisibility(GONE);
        }

        titleView = findViewById(R.id.menu_title);
        titleShadowView = findViewById(R.id.menu_title_shadow);
        hintView = findViewById(R.id.menu_hint);
        hintShadowView = findViewById(R.id.menu_hint_shadow);
        summaryView = findViewById(R.id.menu_summary);
        iconView = findViewById(R.id.menu_icon);
        arrowView = findViewById(R.id.arrow);
        avatarView = findViewById(R.id.menu_avatar);

        // A null or empty title hides the view, and its color, size and icon are then skipped.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
            titleView.setTextColor(titleColor);
            if (titleSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            if (titleIcon > 0) {
                Drawable drawable = getResources().getDrawable(titleIcon, null);
                if (drawable != null) {
                    // setCompoundDrawables draws nothing without bounds, so the intrinsic size is
                    // set first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleShadowView.setText(title);
            titleShadowView.setVisibility(VISIBLE);
            titleShadowView.setTextColor(titleColor);
            if (titleSize > 0) {
                titleShadowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            if (titleIcon > 0) {
                // A separate getDrawable call gives the shadow view its own drawable object.
                Drawable drawable = getResources().getDrawable(titleIcon, null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleShadowView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        } else {
            titleShadowView.setVisibility(GONE);
        }

        // An icon id of 0 hides both image views. Otherwise isAvatar picks which one shows the
        // icon.
        if (icon > 0) {
            if (isAvatar) {
                avatarView.setImageResource(icon);
                avatarView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
            } else {
                iconView.setImageResource(icon);
                iconView.setVisibility(VISIBLE);
                avatarView.setVisibility(GONE);
            }
        } else {
            avatarView.setVisibility(GONE);
            iconView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
            hintView.setTextColor(hintColor);
            if (hintSize > 0) {
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
            }
            hintView.setVisibility(VISIBLE);
        } else {
            // Cleared so that getMenuHint returns an empty string when no hint was set.
            hintView.setText(null);
            hintView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(hint)) {
            hintShadowView.setText(hint);
            hintShadowView.setTextColor(hintColor);
            if (hintSize > 0) {
                hintShadowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
            }
            hintShadowView.setVisibility(VISIBLE);
        } else {
            hintShadowView.setText(null);
            hintShadowView.setVisibility(GONE);
        }

        // A summary shows group_title and hides group_title_shadow. Without a summary the two
        // swap.
        if (!TextUtils.isEmpty(summary)) {
            summaryView.setText(summary);
            summaryView.setVisibility(VISIBLE);
            findViewById(R.id.group_title_shadow).setVisibility(GONE);
            findViewById(R.id.group_title).setVisibility(VISIBLE);
        } else {
            summaryView.setText("");
            summaryView.setVisibility(GONE);
            findViewById(R.id.group_title_shadow).setVisibility(VISIBLE);
            findViewById(R.id.group_title).setVisibility(GONE);
        }

        if (arrow) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    /**
     * Reads the main hint view, not the shadow view.
     */
    public String getMenuHint() {
        return hintView.getText().toString();
    }

    public ImageView getIconView() {
        // Returns the view chosen by isAvatar, even when that view is hidden because no menuIcon
        // was set.
        return isAvatar ? avatarView : iconView;
    }

    public void setMenuTitle(int titleId) {
        // Only the text changes. A row built without a title keeps both title views GONE.
        titleShadowView.setText(titleId);
        titleView.setText(titleId);
    }

    public void setMenuTitle(String title) {
        titleShadowView.setText(title);
        titleView.setText(title);
    }

    public void setMenuHint(int hintId) {
        hintShadowView.setText(hintId);
        hintView.setText(hintId);
    }

    public void setMenuHint(String hint) {
        hintShadowView.setText(hint);
        hintView.setText(hint);
    }

    public void setMenuSummary(int summaryId) {
        summaryView.setText(summaryId);
        // Unlike the constructor, this shows the group header even when the summary is empty.
        findViewById(R.id.group_title_shadow).setVisibility(GONE);
        findViewById(R.id.group_title).setVisibility(VISIBLE);
    }

    public void setMenuSummary(String summary) {
        this.summaryView.setText(summary);
        findViewById(R.id.group_title_shadow).setVisibility(GONE);
        findViewById(R.id.group_title).setVisibility(VISIBLE);
    }

    public void setMenuHintGray(int hintId) {
        // Sets placeholder text, which is shown only while the hint view's text is empty. The
        // shadow view and the visibility stay unchanged.
        hintView.setHint(hintId);
    }

    public void setMenuHintGray(String hint) {
        hintView.setHint(hint);
    }

    public void setMenuIcon(int icon) {
        // The image goes to the view chosen at construction, without changing visibility. If no
        // menuIcon was set, that view stays GONE.
        if (isAvatar) {
            avatarView.setImageResource(icon);
        } else {
            iconView.setImageResource(icon);
        }
    }

    public void setMenuIcon(Drawable drawable) {
        if (isAvatar) {
            avatarView.setImageDrawable(drawable);
        } else {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setArrowVisibility(int visibility) {
        // Expects VISIBLE, INVISIBLE or GONE from View.
        arrowView.setVisibility(visibility);
    }

    public CharSequence getMenuTitle() {
        // Returns the main title's text. The shadow view holds the same text after each setter.
        return titleView.getText();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes to the background child, so clicks are handled there rather than on
        // this view.
        findViewById(R.id.background).setOnClickListener(listener);
    }
}
