// Stand-in for the gateway framework's java.time helper, written from its callers in this project.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static String formatDate(LocalDate date) {
        return date.format(DATE);
    }

    public static String formatDate(LocalDateTime dateTime) {
        return dateTime.format(DATE);
    }

    public static String formatDate(LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String formatLocalDateTime(LocalDateTime dateTime, String pattern) {
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    /** reads a bank date: yyyyMMdd, yyyy-MM-dd or yyyy/MM/dd (a time part after the date is ignored) */
    public static LocalDate parserDate(String text) {
        String s = text.trim();
        if (s.length() >= 10 && !Character.isDigit(s.charAt(4))) {
            return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)),
                    Integer.parseInt(s.substring(8, 10)));
        }
        return LocalDate.parse(s.substring(0, 8), DATE);
    }
}
