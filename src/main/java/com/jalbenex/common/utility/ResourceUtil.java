/*
 * Converts sp sizes to whole pixels using the context's display metrics and font scale.
 */
package com.jalbenex.common.utility;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtil {

    /**
     * Scaled pixels to pixels under the current font scale, rounded.
     */
    public static int sp2px(Context context, int sp) {
        // Example: 14sp at density 2 and font scale 1 gives 28px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
