/*
 * Formats the current time as text; Locale.US keeps the digits ASCII whatever the device's locale,
 * so names built from it stay alike.
 */
package jp.co.vellato.android.extension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeEx {

    /**
     * Formats the present local time with a SimpleDateFormat pattern, such as "yyyyMMddHHmmss".
     */
    public static String getPresentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
