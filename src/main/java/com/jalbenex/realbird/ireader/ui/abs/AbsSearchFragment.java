/*
 * Base for search fragments: the keyword comes from the EXTRA_DATA argument, and subclasses must
 * react to keyword changes.
 */
package com.jalbenex.realbird.ireader.ui.abs;

public abstract class AbsSearchFragment extends AbsContainerFragment {

    public String getKeyword() {
        return getArguments() == null ? null : getArguments().getString(EXTRA_DATA);
    }

    public abstract void notifyKeywordChange(String keyword);
}
