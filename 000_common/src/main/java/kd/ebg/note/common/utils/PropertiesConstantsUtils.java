/*
 * Looks up message constants in a Properties object built once, lazily, from every matching
 * classpath resource; getValue returns null for a key that appears in none of them.
 */
package kd.ebg.note.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 报文常量: 类路径上所有 note-constants.properties (UTF-8) 合并后的取值, 首次取值时加载.
 */
public class PropertiesConstantsUtils {

    private static final String RESOURCE = "note-constants.properties";

    private static volatile Properties constants;

    public static String getValue(String key) {
        return load().getProperty(key);
    }

    private static Properties load() {
        Properties result = constants;
        if (result != null) {
            return result;
        }
        synchronized (PropertiesConstantsUtils.class) {
            // Checked again under the lock, so threads that waited on the lock do not read the
            // files a second time.
            if (constants == null) {
                Properties props = new Properties();
                try {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    if (loader == null) {
                        loader = PropertiesConstantsUtils.class.getClassLoader();
                    }
                    Enumeration<URL> urls = loader.getResources(RESOURCE);
                    // Files load in the class loader's order, and a key in a later file overwrites
                    // the same key from an earlier one; if no file is found, the set stays empty.
                    while (urls.hasMoreElements()) {
                        try (InputStream in = urls.nextElement().openStream()) {
                            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException e) {
                    // On failure the field stays null, so the next call tries the load again.
                    throw new IllegalStateException("cannot read " + RESOURCE, e);
                }
                constants = props;
            }
            return constants;
        }
    }
}
