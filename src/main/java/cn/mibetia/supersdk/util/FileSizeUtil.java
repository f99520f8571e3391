/*
 * Turns a byte count into a human-readable size with one decimal place.
 */
package cn.mibetia.supersdk.util;

import java.util.Locale;

public class FileSizeUtil {

    /**
     * 字节数转成一位小数的 KB/MB/GB，如 0 -> "0.0KB"，1572864 -> "1.5MB"
     */
    public static String format(long size) {
        // Locale.US keeps a dot as the decimal separator. Thresholds: 1536 -> "1.5KB", 1048575 ->
        // "1024.0KB", 1073741824 -> "1.0GB".
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }
}
