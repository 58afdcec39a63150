// Stand-in for the gateway framework's fixed-length formatter, written from its callers in this project.
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

public class StringFormater {

    /** pads (or cuts) str to len bytes in the given encoding; padLeft puts the pad chars in front */
    public static String formatLen(String str, int len, boolean padLeft, char pad, String encoding)
            throws UnsupportedEncodingException {
        String value = str == null ? "" : str;
        byte[] bytes = value.getBytes(encoding);
        if (bytes.length >= len) {
            return new String(bytes, 0, len, encoding);
        }
        StringBuilder padding = new StringBuilder();
        for (int i = bytes.length; i < len; i++) {
            padding.append(pad);
        }
        return padLeft ? padding + value : value + padding;
    }
}
