// Stand-in for the gateway's codeless engine: the fields of a business object as name to text,
// written from its callers in this project.
package kd.ebg.egf.common.codeless.ParserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class ParserToMapUtil {

    /** Non-null, non-static fields of obj; dates written with datePattern, amounts as plain numbers. */
    public static Map<String, String> getCommonMap(Field[] fields, String datePattern, Object obj) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(obj);
            } catch (Exception e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            String text;
            if (value instanceof LocalDateTime) {
                text = ((LocalDateTime) value).format(DateTimeFormatter.ofPattern(datePattern));
            } else if (value instanceof LocalDate) {
                text = ((LocalDate) value).format(DateTimeFormatter.ofPattern(datePattern));
            } else if (value instanceof Date) {
                text = DateTimeUtils.format((Date) value, datePattern);
            } else if (value instanceof BigDecimal) {
                text = ((BigDecimal) value).toPlainString();
            } else {
                text = String.valueOf(value);
            }
            map.put(field.getName(), text);
        }
        return map;
    }
}
