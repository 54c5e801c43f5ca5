/*
 * Holds the state of a list's multi-select mode: whether it is active and which items are
 * selected, with the list created on first use. The listener is told to refresh only when
 * updateActionModeUI is called; changing the mode or the selection does not notify it.
 */
package com.jalbenex.realbird.ireader.ui;

import com.jalbenex.realbird.ireader.ui.abs.IActionModeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 处理多选模式数据
 */
public class ActionModeHub<T> {
    //当前模式
    private MODE currentMode = MODE.NORMAL;
    //选择数据表
    private List<T> selectedList;
    //多选状态监听接口
    private IActionModeListener actionModeListener;

    public void setActionModeListener(IActionModeListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    public void updateActionModeUI() {
        //通知多选父(容器)页面更新ui
        if (null != actionModeListener) {
            actionModeListener.updateActionModeUI();
        }
    }

    public MODE getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(MODE currentMode) {
        // Switching mode leaves the selection as it is; callers clear it themselves if needed.
        this.currentMode = currentMode;
    }

    public boolean isActionMode() {
        return currentMode == MODE.ACTION_MODE;
    }

    /**
     * Duplicates are kept: adding the same item twice stores it twice, and remove takes out one
     * occurrence at a time.
     */
    public void addData(T data) {
        if (null == selectedList)
            selectedList = new ArrayList<>();
        selectedList.add(data);
    }

    public void addAll(Collection<T> allList) {
        if (null == selectedList)
            selectedList = new ArrayList<>();
        selectedList.addAll(allList);
    }

    public void remove(T data) {
        if (null != selectedList)
            selectedList.remove(data);
    }

    public void clear() {
        if (null != selectedList)
            selectedList.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change the
     * selection.
     */
    public List<T> getSelectedList() {
        if (null == selectedList)
            selectedList = new ArrayList<>();
        return selectedList;
    }

    //状态
    public enum MODE {
        NORMAL,
        ACTION_MODE
    }
}
