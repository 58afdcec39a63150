// Stand-in for the gateway framework's date helper, written from its callers in this project.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String formatDate(Date date) {
        return DateTimeUtils.formatter("yyyyMMdd").format(date);
    }

    public static String formatDateTime(Date date) {
        return DateTimeUtils.formatter("yyyyMMddHHmmss").format(date);
    }

    /** reads yyyyMMdd or yyyyMMddHHmmss */
    public static Date String2Date(String text) {
        String pattern = text != null && text.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMdd";
        SimpleDateFormat format = DateTimeUtils.formatter(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a date (" + pattern + "): " + text, e);
        }
    }

    public static Date preDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }
}
