/*
 * Formats timestamps. Each call builds a new SimpleDateFormat in the default locale and time zone,
 * so no formatter is shared between callers.
 */
package com.obnetra.tpms.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
