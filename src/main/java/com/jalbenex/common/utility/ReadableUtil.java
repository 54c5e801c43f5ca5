/*
 * Formats byte counts as short human-readable strings and rounds a byte count up to a power-of-two
 * number of GiB. KiB, MiB and GiB are binary units (1024-based), while KB, MB and GB are decimal
 * thresholds (1000-based).
 */
package com.jalbenex.common.utility;

import java.util.Locale;

public class ReadableUtil {

    public static final int    KiB         = 1024;
    public static final int    MiB         = KiB * KiB;
    public static final int    GiB         = MiB * KiB;
    public static final int KB = 1000;
    public static final int MB = KB*KB;
    public static final int GB = KB*KB*KB;

    public static final String UNIT_BYTE   = "B";
    public static final String UNIT_KIB    = "KB";
    public static final String UNIT_MIB    = "MB";
    public static final String UNIT_GIB    = "GB";

    /**
     * Bounds used by getFlashTotalSize; the long arithmetic keeps 4 and 8 GiB from overflowing an
     * int.
     */
    private static final long   FOUR        = 4L * GiB;
    private static final long THREE = 3L*GiB;
    private static final long   EIGHT       = 8L * GiB;
    private static final long SIZE = GiB;
    private static final int MAX_POWER = 8;

    /**
     * 将文件实际尺寸转换成可视化字符串
     *
     * @param size
     * @return 字符串
     */
    public static String size(long size) {
        String result;
        if (size >= GiB) {
            // Example: 1,610,612,736 bytes is 1.5 GiB and prints "1.50 GB".
            result = String.format(Locale.ENGLISH, "%.2f " + UNIT_GIB, size / (float)GiB);
        } else if (size >= MiB) {
            float f = (float) size / MiB;
            // Values above 100 drop the decimal. Example: 150 MiB prints "150 MB", and 1.5 MiB
            // prints "1.5 MB".
            result = String.format(Locale.ENGLISH, f > 100 ? "%.0f " + UNIT_MIB : "%.1f " + UNIT_MIB, f);
        } else if (size >= KiB) {
            float f = (float) size / KiB;
            result = String.format(Locale.ENGLISH, f > 100 ? "%.0f " + UNIT_KIB : "%.1f " + UNIT_KIB, f);
        } else {
            result = String.format(Locale.ENGLISH, "%d " + UNIT_BYTE, size);
        }
        return result;
    }

    /**
     * 将文件实际尺寸转换成可视化字符串(以1000为单位切换阈值)
     *
     * @param size
     * @return 字符串
     */
    public static String sizeRound(long size) {
        String result;
        // The switch points are decimal, but division stays binary. Example: 1000 bytes reach the
        // KB branch and print "0.98 KB".
        if (size >= GB) {
            result = String.format(Locale.ENGLISH, "%.2f " + UNIT_GIB, size / (float)GiB);
        } else if (size >= MB) {
            float f = (float) size / MiB;
            result = String.format(Locale.ENGLISH, f > 100 ? "%.1f " + UNIT_MIB : "%.2f " + UNIT_MIB, f);
        } else if (size >= KB) {
            float f = (float) size / KiB;
            result = String.format(Locale.ENGLISH, f > 100 ? "%.1f " + UNIT_KIB : "%.2f " + UNIT_KIB, f);
        } else {
            result = String.format(Locale.ENGLISH, "%d " + UNIT_BYTE, size);
        }
        return result;
    }

    /**
     * 2^x * 1024 * 1024 * 1024
     *
     * @param size
     * @return
     */
    public static long getFlashTotalSize(long size) {
        long ret;

        // A size of exactly 3 GiB meets this first test and becomes 8 GiB; anything below 3 GiB
        // becomes 4 GiB.
        if (size >= THREE && size <= EIGHT) {
            ret = EIGHT;
        } else if (size <= THREE) {
            ret = FOUR;
        } else {
            // Covers 8 to 512 GiB, mapping each range [2^i, 2^(i+1)] GiB to its upper end.
            // Example: 20 GiB lies in [16, 32] and returns 32 GiB, and sizes above 512 GiB are
            // returned unchanged.
            for (int i = 3; i <= MAX_POWER; i++) {
                if (size >= SIZE * Math.pow(2, i) && size <= SIZE * Math.pow(2, i + 1)) {
                    ret = (long) (SIZE * Math.pow(2, i + 1));
                    return ret;
                }
            }
            ret = size;
        }

        return ret;
    }
}
