/*
 * Callback interface, extending IMVPView, that receives the Version object resulting from a
 * version check.
 */
package com.jalbenex.realbird.ireader.ui.mvp.view;

import com.jalbenex.realbird.ireader.api.model.Version;
import com.jalbenex.realbird.ireader.ui.mvp.base.IMVPView;

public interface IVersionView extends IMVPView {

    void onVersionCheck(Version version);

}
