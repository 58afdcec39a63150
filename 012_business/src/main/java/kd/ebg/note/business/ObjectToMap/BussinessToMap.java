/*
 * Flattens business objects into maps from field name to text by reflection. Each public method
 * picks the object or objects from its argument and runs toMap on each of them. toMap walks the
 * class and its superclasses, reading every non-static field and keeping only the values that
 * format can render. Null fields and types that format does not handle are left out of the map
 * entirely, so a missing key means null or unsupported.
 */
package kd.ebg.note.business.ObjectToMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 业务对象转成低代码组包用的字段表：字段名 -> 字符串值，日期按 dateStr 格式化
 */
public class BussinessToMap {

    public static List<Map<String, String>> getMapListPayable(List<NotePayableInfo> infos, String dateStr) {
        // infos must not be null; an empty list gives an empty result list.
        List<Map<String, String>> list = new ArrayList<>(infos.size());
        for (NotePayableInfo info : infos) {
            list.add(toMap(info, dateStr));
        }
        return list;
    }

    public static List<Map<String, String>> getMapListReceivable(List<NoteReceivableInfo> infos, String dateStr) {
        List<Map<String, String>> list = new ArrayList<>(infos.size());
        for (NoteReceivableInfo info : infos) {
            list.add(toMap(info, dateStr));
        }
        return list;
    }

    public static Map<String, String> getMapNoteDetail(BankNoteDetailRequestBody body, String dateStr) {
        return toMap(body, dateStr);
    }

    public static List<Map<String, String>> getMapNoteInfo(BankNoteInfoBody body, String dateStr) {
        // One map per detail, in the body's detail order; a null details list throws.
        List<Map<String, String>> list = new ArrayList<>(body.getDetails().size());
        for (NoteInfoDetail detail : body.getDetails()) {
            list.add(toMap(detail, dateStr));
        }
        return list;
    }

    public static Map<String, String> getMapSide(Detail detail, String dateStr) {
        return toMap(detail, dateStr);
    }

    private static Map<String, String> toMap(Object obj, String dateStr) {
        Map<String, String> map = new HashMap<>(64);
        // Walks up from the concrete class and stops before Object, so inherited fields are
        // included.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The subclass is visited first, so a subclass field hides a superclass field of
                // the same name.
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    // Needed because the fields are mostly private; an access failure is rethrown
                    // unchecked rather than skipped.
                    field.setAccessible(true);
                    String value = format(field.get(obj), dateStr);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /**
     * Returns null both for null and for any type not listed, e.g. a List or nested entity; toMap
     * then omits that key.
     */
    private static String format(Object value, String dateStr) {
        if (value == null) {
            return null;
        }
        if (value instanceof LocalDate) {
            // A new formatter per value; a dateStr with time letters, e.g. "yyyy-MM-dd HH:mm",
            // throws on a LocalDate because it has no hour field.
            return ((LocalDate) value).format(DateTimeFormatter.ofPattern(dateStr));
        }
        if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).format(DateTimeFormatter.ofPattern(dateStr));
        }
        if (value instanceof Date) {
            // java.util.Date values are formatted with a fresh SimpleDateFormat each time, in the
            // default time zone.
            return new SimpleDateFormat(dateStr).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // Plain notation avoids exponents: new BigDecimal("1E+3") gives "1000", not "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        return null;
    }
}
