/*
 * Provides a title bar with a back button, a search button, a delete button and a text editor,
 * styled by the SearchTitleBar attributes. A search can start from the search button or from the
 * keyboard's search action. Both paths trim the text, ignore a blank result and pass the keyword
 * to onSearchClick. Every text change toggles the delete button and passes the raw text to
 * onKeywordChange. The listener is read when each event fires, so it may be set or replaced at any
 * time, and while it is null events are dropped.
 */
package com.jalbenex.realbird.ireader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalbenex.realbird.ireader.R;

/**
 * 搜索组件
 */
public class SearchTitleBar extends ConstraintLayout {

    private ImageView deleteView;

    private EditText editor;

    /**
     * Null until setOnSearchListener is called, and every handler checks it before use.
     */
    private OnSearchListener searchListener;

    public SearchTitleBar(Context context) {
        this(context, null);
    }

    public SearchTitleBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SearchTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchTitleBar,
                defStyleAttr, R.style.SearchTitleBar);

        // Falls back to colorPrimaryDark when the attribute is absent from both the XML and the
        // default style.
        int backgroundColor = typedArray.getColor(R.styleable.SearchTitleBar_searchBarBackground, getResources().getColor(R.color.colorPrimaryDark));
        int homeIcon = typedArray.getResourceId(R.styleable.SearchTitleBar_searchBarHomeIcon, 0);
        typedArray.getResourceId(R.styleable.SearchTitleBar_searchBarSearcherIcon, 0);
        int deleteIcon = typedArray.getResourceId(R.styleable.SearchTitleBar_searchBarRemoveIcon, 0);

        typedArray.recycle();

        // Must come before the findViewById calls below, since those views exist only after
        // inflation.
        LayoutInflater.from(context).inflate(R.layout.include_search_bar, this);

        setBackgroundColor(backgroundColor);

        ImageView homeView = findViewById(R.id.home);
        // A resource id of 0 means the attribute was not given, so the layout's own image is kept.
        if (homeIcon > 0) {
            homeView.setImageResource(homeIcon);
        }
        homeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Only an Activity context goes back; any other context makes the click do
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        final TextView searchButton = findViewById(R.id.searcher);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    // Example: "  book " becomes "book", while input of only spaces becomes empty
                    // and triggers no callback.
                    String keyword = editor.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchListener.onSearchClick(keyword);
                    }
                }
            }
        });

        // These listeners use editor, which is assigned further down. They read it only when
        // clicked, after the constructor has finished.
        deleteView = findViewById(R.id.delete);
        if (deleteIcon > 0) {
            deleteView.setImageResource(deleteIcon);
        }
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = editor.getText();
                // Removes the last character only, so "abc" becomes "ab" through delete(2, 3).
                // Empty text is left as is.
                if (editable.length() > 0) {
                    editable.delete(editable.length() - 1, editable.length());
                }
            }
        });
        deleteView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears all text at once. Returning true consumes the long press, so the
                // single-character click does not also fire.
                editor.getText().clear();
                return true;
            }
        });

        editor = findViewById(R.id.editor);

        //手动点击软件盘上的"搜索"按钮时，进行搜素操作
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchListener != null) {
                        String keyword = editor.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            searchListener.onSearchClick(keyword);
                        }
                    }
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });

        //通过addTextChangedListener()在搜索框中文字改变时显示/隐藏清除搜索框的图标
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon is shown only while there is text. Its visibility before the
                // first change comes from the layout.
                if (s.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }

                if (searchListener != null) {
                    // Receives the untrimmed text, unlike onSearchClick, and fires even for an
                    // empty string.
                    searchListener.onKeywordChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void setSearchText(String text) {
        // Each setText fires the watcher. The listener first sees an empty keyword, then the new
        // text, and the delete icon follows each step.
        editor.setText("");
        editor.setText(text);
        // Places the cursor after the last character.
        editor.setSelection(editor.length());
    }

    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Both methods run on the UI thread from the view's event handlers.
     */
    public interface OnSearchListener {

        void onSearchClick(String keyword);

        void onKeywordChange(String keyword);
    }
}
