// Stand-in for the gateway framework's field copier, written from its callers in this project.
package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FieldUtils {

    /** copies each non-null field of src into the field of dest with the same name and a fitting type */
    public static void fieldsCopy(Object src, Object dest) {
        Map<String, Field> destFields = new HashMap<>();
        for (Class<?> c = dest.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    destFields.putIfAbsent(f.getName(), f);
                }
            }
        }
        Set<String> copied = new HashSet<>();
        try {
            for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field from : c.getDeclaredFields()) {
                    Field to = destFields.get(from.getName());
                    if (to == null || Modifier.isStatic(from.getModifiers()) || !copied.add(from.getName())
                            || !(to.getType() == from.getType() || to.getType().isAssignableFrom(from.getType()))) {
                        continue;
                    }
                    from.setAccessible(true);
                    Object value = from.get(src);
                    if (value != null) {
                        to.setAccessible(true);
                        to.set(dest, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot copy fields of " + src.getClass().getName(), e);
        }
    }
}
