// Stand-in for the gateway framework's stream helper, written from its callers in this project.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.context.RequestContextUtils;

public class IOUtils {

    /** Writes the whole message in the bank login's charset and flushes. */
    public static void sendFully(OutputStream os, String msg) throws IOException {
        os.write((msg == null ? "" : msg).getBytes(charset()));
        os.flush();
    }

    /** Reads the stream to its end and decodes it in the bank login's charset. */
    public static String readFully(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), charset());
    }

    private static Charset charset() {
        String name = RequestContextUtils.getCharset();
        if (name == null || name.trim().isEmpty()) {
            return StandardCharsets.UTF_8;
        }
        return Charset.forName(name.trim());
    }
}
