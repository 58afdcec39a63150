// Stand-in for the Cosmic platform's KSQL Base64 helper, written from its callers in this project.
package kd.bos.ksql.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String decodeToString(String data) {
        return new String(java.util.Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
