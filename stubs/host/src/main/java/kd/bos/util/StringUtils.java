// Stand-in for the Cosmic platform's string helper, written from its callers in this project.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
