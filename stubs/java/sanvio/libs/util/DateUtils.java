// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.DateUtils.
package sanvio.libs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtils {
    /** Formats date with the SimpleDateFormat pattern; a null date gives "". */
    public static String FormatDate(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Parses the start of text with the SimpleDateFormat pattern (text after the pattern, such as
     * a time after "yyyy-MM-dd", is ignored). Null when text is null or does not match.
     */
    public static Date String2Date(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today's date in the given pattern. */
    public static String getToday(String pattern) {
        return FormatDate(pattern, new Date());
    }
}
