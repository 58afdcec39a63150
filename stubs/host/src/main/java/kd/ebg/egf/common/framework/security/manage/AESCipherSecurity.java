// Stand-in for the gateway framework's stored-cipher reader, written from its callers in this project.
// Stored data is "{version}cipherData"; data without the "{n}" prefix is version 0.
package kd.ebg.egf.common.framework.security.manage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AESCipherSecurity {

    private static final Pattern VERSIONED = Pattern.compile("^\\{(\\d+)\\}(.*)$", Pattern.DOTALL);

    public CipherInfo getCipherInfo(String data) {
        CipherInfo cipherInfo = new CipherInfo();
        Matcher m = data == null ? null : VERSIONED.matcher(data);
        if (m != null && m.matches()) {
            cipherInfo.setCipherVersion(Integer.parseInt(m.group(1)));
            cipherInfo.setCipherData(m.group(2));
        } else {
            cipherInfo.setCipherVersion(0);
            cipherInfo.setCipherData(data);
        }
        return cipherInfo;
    }
}
