// Stand-in for the gateway framework's date-time helper, written from its callers in this project.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String format(Date date, String pattern) {
        return formatter(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = formatter(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** the gateway works at China time (UTC+8), whatever the machine's zone */
    static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }
}
