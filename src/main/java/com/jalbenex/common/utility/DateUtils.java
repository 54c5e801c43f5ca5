/*
 * Formats an epoch-millisecond timestamp as text with a pattern the caller gives.
 */
package com.jalbenex.common.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats epoch milliseconds with the pattern in the default time zone, for example
     * "yyyy-MM-dd".
     */
    public static String dateConvert(long time, String pattern) {
        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe and
        // none is shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(time));
    }
}
