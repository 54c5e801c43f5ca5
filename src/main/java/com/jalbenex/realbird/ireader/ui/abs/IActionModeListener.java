/*
 * Lets ActionModeHub ask its parent page to refresh the multi-select UI.
 */
package com.jalbenex.realbird.ireader.ui.abs;

public interface IActionModeListener {
    //更新多选界面信息
    void updateActionModeUI();
}
