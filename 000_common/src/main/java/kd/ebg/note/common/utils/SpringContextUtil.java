/*
 * Caches one instance per class in a concurrent map; the first getBean call for a class creates it
 * through create, and later calls return the cached object.
 */
package kd.ebg.note.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 共享实例容器: 每个类一个实例, 首次取用时创建. 类自己有静态 getInstance() 单例时用它, 否则用无参构造.
 */
public class SpringContextUtil {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    public static <T> T getBean(Class<T> clazz) {
        return clazz.cast(BEANS.computeIfAbsent(clazz, SpringContextUtil::create));
    }

    private static Object create(Class<?> clazz) {
        try {
            try {
                Method getInstance = clazz.getMethod("getInstance");
                // Only a public static getInstance whose return type is the class or a subtype
                // counts; an inherited one that returns the superclass falls back to the
                // constructor.
                if (Modifier.isStatic(getInstance.getModifiers()) && clazz.isAssignableFrom(getInstance.getReturnType())) {
                    return getInstance.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // 没有单例方法, 用无参构造
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // This lets a private no-arg constructor be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // A failed creation stores nothing in the map, so a later getBean call retries.
            throw new IllegalStateException("cannot create bean " + clazz.getName(), e);
        }
    }
}
