/*
 * Wraps android.util.Log so that each tag/message call is dropped unless the static DEBUG flag is
 * set. The varargs overloads build the message with String.format first. Separately, write appends
 * a timestamped line to a log file at the external storage root, and formatDateString supplies
 * that timestamp.
 */
package com.jalbenex.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    /**
     * Read on every call and both public and mutable, so changing it at runtime enables or
     * silences all v/d/i/e/w output at once; write does not consult it.
     */
    public static boolean DEBUG = true;

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }


    /**
     * Formatting happens only inside the DEBUG check, so disabled logging skips the String.format
     * cost. A msg whose format specifiers do not match args throws IllegalFormatException from
     * String.format.
     */
    public static void v(String tag, String msg, Object... args) {

        if (DEBUG) {
            Log.v(tag, String.format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.d(tag, String.format(Locale.getDefault(), msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.i(tag, String.format(Locale.getDefault(), msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.e(tag, String.format(Locale.getDefault(), msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.w(tag, String.format(Locale.getDefault(), msg, args));
        }
    }

    /**
     * Only appends to an existing file: if the file is absent the call returns silently, so disk
     * logging is turned on by creating that file. Each entry becomes "timestamp: content" followed
     * by CRLF. IO errors are printed and swallowed, never passed to the caller.
     */
    public static void write(String content) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/myosfilemanager.log");
        if (!file.exists()) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
            content = formatDateString(System.currentTimeMillis()) + ": " + content + "\r\n";
            fileOutputStream.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new formatter is built per call rather than sharing one SimpleDateFormat, which is not
     * thread-safe, across callers. Locale.ENGLISH keeps the output the same on any device locale,
     * while the default time zone still applies; for example, 0 gives 1970-01-01 00:00:00 under
     * UTC.
     */
    public static String formatDateString(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

}
