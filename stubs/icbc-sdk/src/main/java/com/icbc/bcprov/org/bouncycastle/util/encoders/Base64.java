// Stand-in for the SDK's relocated BouncyCastle Base64 (com.icbc.bcprov.org.bouncycastle), handing on to commons-codec.
package com.icbc.bcprov.org.bouncycastle.util.encoders;

public class Base64 {

    public static byte[] encode(byte[] data) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(data);
    }
}
