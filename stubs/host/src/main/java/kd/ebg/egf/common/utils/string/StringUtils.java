// Stand-in for the gateway framework's string helper, written from its callers in this project.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        return str.split(Pattern.quote(separator));
    }

    /** the text of a decrypted key or certificate file */
    public static String byteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
