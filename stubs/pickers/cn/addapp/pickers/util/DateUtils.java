// Stand-in for the pickers library's DateUtils (cn.addapp.pickers.util), which the registry
// doesn't serve: formatDate(Date, pattern).
package cn.addapp.pickers.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
