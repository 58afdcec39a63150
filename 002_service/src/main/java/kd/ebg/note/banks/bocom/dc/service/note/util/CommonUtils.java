/*
 * Supplies the current local date from the system clock and default time zone as an eight-digit
 * yyyyMMdd string.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class CommonUtils {

    /**
     * 客户端当前日期 yyyyMMdd
     */
    public static String createClientTime() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
