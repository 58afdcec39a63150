// Stand-in for the gateway framework's AES helper, written from its callers in this project.
// AES/ECB/PKCS5Padding; the 128-bit key is the first 16 bytes of SHA-256 of the caller's key text.
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /** decrypts a stored base64 AES cipher text back to its plain text */
    public static String unencryptedDesEncrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("AES decryption failed: " + e.getMessage(), e);
        }
    }
}
