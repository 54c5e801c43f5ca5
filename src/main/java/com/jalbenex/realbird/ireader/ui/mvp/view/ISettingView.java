/*
 * Callback interface, extending IMVPView, reporting a boxed size value after storage cleanup.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;

public interface ISettingView extends IMVPView {

    void onCleanStorage(Long releaseSize);
}
