/*
 * Performs SM2 public-key encryption with BouncyCastle on the sm2p256v1 curve and returns hex
 * text.
 */
package kd.ebg.note.banks.gdb.dc.services.util.encry;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

/**
 * 国密算法（BouncyCastle）
 */
public class SMUtils {

    /**
     * 用银行的 SM2 公钥（sm2p256v1 曲线上的点，十六进制，04 开头的非压缩形式，可省去 04）加密操作员密码
     *
     * @return 密文 C1C3C2 的十六进制（大写）
     */
    public static String sm2EncryptOperatorPwd(String publicKey, String pwd) throws InvalidCipherTextException {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        String hex = publicKey.trim();
        // A bare 128-character key holds only the 32-byte X and Y coordinates. Prefixing 04 gives
        // the 130-character uncompressed point that decodePoint expects, while other lengths pass
        // through unchanged. A null key fails at trim.
        if (hex.length() == 128) {
            hex = "04" + hex;
        }
        ECPublicKeyParameters key = new ECPublicKeyParameters(x9.getCurve().decodePoint(Hex.decode(hex)), new ECDomainParameters(x9));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // true selects encryption. The new SecureRandom makes the ciphertext differ on every call,
        // even for the same password.
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        byte[] data = pwd.getBytes(StandardCharsets.UTF_8);
        // Output is C1 (65 bytes), then C3 (32 bytes), then C2 (as long as the UTF-8 password).
        // For example, "abc" gives 100 bytes, which is 200 uppercase hex characters.
        return Hex.toHexString(engine.processBlock(data, 0, data.length)).toUpperCase();
    }
}
