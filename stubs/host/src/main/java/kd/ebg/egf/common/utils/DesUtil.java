// Stand-in for the gateway framework's DES helper, written from its callers in this project.
// A stored proxy certificate is encrypted with a key made from SHA-256(customID + certID):
// cipher version 0 is DES/ECB/PKCS5Padding (first 8 bytes), later versions DESede/ECB/PKCS5Padding (first 24 bytes).
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

    public static byte[] decryptProxyCert(byte[] data, String customID, int cipherVersion, String certID) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (customID + certID).getBytes(StandardCharsets.UTF_8));
            String algorithm = cipherVersion == 0 ? "DES" : "DESede";
            byte[] key = Arrays.copyOf(digest, cipherVersion == 0 ? 8 : 24);
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot decrypt certificate " + certID + ": " + e.getMessage(), e);
        }
    }
}
