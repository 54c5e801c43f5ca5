package com.jalbenex.realbird.ireader.ui.abs;

import androidx.appcompat.view.ActionMode;

/**
 * 在ActionMode.Callback 添加一些拓展功能接口
 */
public interface ActionModeCallback extends ActionMode.Callback {

    /**
     * 准备销毁ActionMode
     */
    void onPrepareDestroyActionMode(ActionMode mode);
}
