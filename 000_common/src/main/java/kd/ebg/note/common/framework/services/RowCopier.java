/*
 * Makes a shallow copy by creating a new instance through the no-argument constructor and copying
 * every non-static field of the class and its superclasses. Referenced objects, such as lists, are
 * shared between the copy and the source rather than duplicated.
 */
package kd.ebg.note.common.framework.services;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 浅拷贝一行数据(所有实例字段), 让存储中的行与调用方手里的对象互不影响.
 */
final class RowCopier {

    private RowCopier() {
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T source) {
        try {
            Class<?> type = source.getClass();
            T target = (T) type.getDeclaredConstructor().newInstance();
            // Walks up the hierarchy because getDeclaredFields returns only one class's own
            // fields, private ones included.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(target, field.get(source));
                    }
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            // Reflective failures, such as a class without a no-argument constructor, surface as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
